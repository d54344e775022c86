package com.cmcm.onews.event;

/**
 * The detail WebView loaded its template: the data (JSON) it reported and the font size to show
 * the text in.
 */
public class WebLoadEvent extends NewsEvent {
    private final String data;
    private final int value;

    public WebLoadEvent(String data, int value) {
        this.data = data;
        this.value = value;
    }

    public String getData() {
        return data;
    }

    public int getValue() {
        return value;
    }
}
