/*
 * Adapts the platform WebViewClient to the app's IKWebViewClient by passing each SSL error and its
 * handler to the wrapped client; when no client was given, the error is not handled here.
 */
package com.drarivik.browser.view.ssl;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarivik.browser.core.apis.IKWebViewClient;

public class SslErrorWebViewClient extends WebViewClient {

    private IKWebViewClient webClient = null;

    public SslErrorWebViewClient(IKWebViewClient client) {
        webClient = client;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
        if (webClient != null) {
            webClient.onReceivedSslError(handler, error);
        }

    }

 
}
