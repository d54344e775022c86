package com.cmcm.onews.event;

/**
 * The detail page's script sent new data (JSON) for the page shown in the WebView.
 */
public class EventWebViewUpdate extends NewsEvent {
    private final String data;

    public EventWebViewUpdate(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
