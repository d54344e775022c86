package com.cmcm.onews.event;

/**
 * Load progress (0-100) of a page in the detail WebView.
 */
public class PageProgressEvent extends NewsEvent {
    private final String url;
    private final int progress;

    public PageProgressEvent(String url, int progress) {
        this.url = url;
        this.progress = progress;
    }

    public String getUrl() {
        return url;
    }

    public int getProgress() {
        return progress;
    }
}
