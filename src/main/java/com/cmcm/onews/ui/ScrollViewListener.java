/*
 * Callback for scroll changes of an ObservableScrollView, receiving both the new and the previous
 * offsets.
 */
package com.cmcm.onews.ui;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
