package com.drarivik.browser.home.view;

import android.os.Bundle;

/**
 * saveState returns an opaque object, and restoreState restores from a Bundle.
 */
public interface HomePageStateListener {
    Object saveState();

    void restoreState(Bundle savedInstanceState);
}
