package com.news.session;

/**
 * Per-session UI settings: whether a pull shows the loading indicator.
 */
public class SessionSettings {
    private volatile boolean loadingShown;

    public void showLoading() {
        loadingShown = true;
    }

    public void hideLoading() {
        loadingShown = false;
    }

    public boolean isLoadingShown() {
        return loadingShown;
    }
}
