package com.cmcm.onews.event;

/**
 * The page in the detail WebView reported its content height, in dp.
 */
public class EventWebViewHeight extends NewsEvent {
    private final int height;

    public EventWebViewHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
