package com.cmcm.onews.event;

/**
 * A page in the detail WebView finished loading.
 */
public class PageFinishedEvent extends NewsEvent {
    private final String url;

    public PageFinishedEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
