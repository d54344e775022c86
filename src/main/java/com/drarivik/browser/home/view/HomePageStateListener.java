package com.drarivik.browser.home.view;

import android.os.Bundle;

/**
 * saveState returns an opaque object, and resetState restores from a Bundle.
 */
public interface HomePageStateListener {
    Object saveState();

    void resetState(Bundle savedInstanceState);
}
