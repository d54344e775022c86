/*
 * Implements IKWebViewClient with no behaviour of its own, for code that needs a client object but
 * wants nothing done on callbacks. Every notification method has an empty body. The two
 * shouldOverride methods return false for any argument, and shouldInterceptRequest returns null,
 * so no substitute response is ever supplied.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;

import com.drarivik.browser.core.apis.IKHttpAuthHandler;
import com.drarivik.browser.core.apis.IKWebViewClient;

public class NullIKWebViewClient implements IKWebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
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
    public void onReceivedError(int errorCode, String description,
            String failingUrl) {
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
        return null;
    }

    @Override
    public void onTooManyRedirects(Message cancelMsg, Message continueMsg) {
    }

    /**
     * The handler is neither told to proceed nor to cancel here.
     */
    @Override
    public void onReceivedSslError(SslErrorHandler handler, SslError error) {
    }

    /**
     * No credentials and no cancel are passed to the handler.
     */
    @Override
    public void onReceivedHttpAuthRequest(IKHttpAuthHandler handler,
            String host, String realm) {
    }

    @Override
    public boolean shouldOverrideKeyEvent(KeyEvent event) {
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
