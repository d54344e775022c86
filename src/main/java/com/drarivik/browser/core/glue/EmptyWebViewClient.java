/*
 * A do-nothing implementation of the web view client callbacks. Every notification is accepted and
 * dropped, and every query returns a fixed answer whatever its arguments. It can be installed
 * wherever a client object is required but no reaction is wanted.
 */
package com.drarivik.browser.core.glue;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;

import com.drarivik.browser.core.apis.IKHttpAuthHandler;
import com.drarivik.browser.core.apis.IKWebViewClient;

public class EmptyWebViewClient implements IKWebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Answers false for every URL, so this client claims none of them.
        return false;
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public void onLoadResource(String url) {
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onFormResubmission(Message dontResend, Message resend) {
    }

    @Override
    public void doUpdateVisitedHistory(String url, boolean isReload) {
    }

    @Override
    public void onProceededAfterSslError(SslError error) {
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(String url) {
        // Returns null for every request, so no replacement response is ever supplied.
        return null;
    }

    @Override
    public void onTooManyRedirects(Message cancelMsg, Message continueMsg) {
    }

    @Override
    public void onReceivedSslError(SslErrorHandler handler, SslError error) {
    }

    @Override
    public void onReceivedHttpAuthRequest(IKHttpAuthHandler handler, String host,
                                          String realm) {
    }

    @Override
    public boolean shouldOverrideKeyEvent(KeyEvent event) {
        // Answers false for every key event, as the URL hook does for URLs.
        return false;
    }

    @Override
    public void onUnhandledKeyEvent(KeyEvent event) {
    }

    @Override
    public void onScaleChanged(float oldScale, float newScale) {
    }

    @Override
    public void onReceivedLoginRequest(String realm, String account, String args) {
    }
}
