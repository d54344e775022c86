package com.drarivik.browser.view.impl;

/**
 * Page whose input can be shown or hidden. Listeners report URL, visibility and engine search
 * changes.
 */
public interface SmartInputPage {
    public abstract void showInput();
    public abstract void hideInput();

    public interface OnPageStateChangedListener {
        public void onPageUrlChanged(String url, boolean isConfirmed);
        public void onPageHidden();
        public void onPageShown();
        public void onPageCleared();
    }

    public interface OnEngineSearchChangeListener {
        public void onEngineSearchChanged(String text, int engineIndex);
    }
}
