package com.drarivik.browser.events;

/**
 * A url has been loaded in the current tab.
 */
public class UrlLoadedEvent {
    private final String url;

    public UrlLoadedEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
