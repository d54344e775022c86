package com.drarivik.browser.view.impl;

/**
 * Page that closes or hides its keyboard. Listeners report URL, visibility and engine search
 * changes.
 */
public interface SmartInputPage {
    public abstract void dismissPage();
    public abstract void hideKeyboard();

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
