/*
 * Holds a WebView and a Message given at construction and returns that same Message from
 * getMessage for the window-creation parameters interface.
 */
package com.drarivik.browser.core.glue;

import android.os.Message;
import android.webkit.WebView;

import com.drarivik.browser.core.apis.IKCreateWindowParams;

public class WebCreateWindowParams implements IKCreateWindowParams {
    private WebView webView;
    private Message message;

    public WebCreateWindowParams(WebView webView, Message message) {
        this.webView = webView;
        this.message = message;
    }

    @Override
    public Message getMessage() {
        return message;
    }
}
