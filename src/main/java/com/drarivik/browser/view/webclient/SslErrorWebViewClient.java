/*
 * Forwards WebView SSL errors to an `IKWebViewClient` delegate, so that delegate decides whether
 * to proceed or cancel. If no delegate is set, the error is not forwarded.
 */
package com.drarivik.browser.view.webclient;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarivik.browser.core.apis.IKWebViewClient;

public class SslErrorWebViewClient extends WebViewClient {

    private IKWebViewClient delegate;

    public SslErrorWebViewClient(IKWebViewClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        if (delegate != null) {
            delegate.onReceivedSslError(sslErrorHandler, sslError);
        }
    }

}
