/*
 * Pairs a WebView with a URL string in private final fields set once at construction.
 */
package com.drarivik.browser.events;

import android.webkit.WebView;

public class WebViewRequest {
    private final WebView webView;
    private final String url;

    public WebViewRequest(WebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }
}
