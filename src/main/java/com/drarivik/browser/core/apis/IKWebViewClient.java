/*
 * Page-loading callbacks that a backend forwards to the browser without a WebView argument. They
 * cover load start and finish, errors, key and URL overrides, scale changes, request interception,
 * form resubmission, history updates, SSL errors, login and HTTP auth requests, resource loads,
 * redirects and unhandled keys.
 */
package com.drarivik.browser.core.apis;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;

public interface IKWebViewClient {

    public void onPageStarted(String url, Bitmap favicon);

    public void onPageFinished(String url);

    public void onReceivedError(final int errorCode, final String description,
                                final String failingUrl);

    public boolean shouldOverrideKeyEvent(KeyEvent event);

    public boolean shouldOverrideUrlLoading(String url);

    public void onScaleChanged(float oldScale, float newScale);

    public WebResourceResponse shouldInterceptRequest(String url);

    public void onFormResubmission(Message dontResend, Message resend);

    public void doUpdateVisitedHistory(String url, boolean isReload);

    /**
     * The platform SslErrorHandler passed here decides whether the load goes on;
     * onProceededAfterSslError is a separate notification.
     */
    public void onReceivedSslError(final SslErrorHandler handler, final SslError error);

    public void onReceivedLoginRequest(String realm,
                                       String account, String args);

    public void onLoadResource(String url);

    public void onTooManyRedirects(Message cancelMsg,
                                   Message continueMsg);

    public void onUnhandledKeyEvent(KeyEvent event);

    public void onProceededAfterSslError(SslError error);
    
    /**
     * HTTP auth uses the engine-neutral IKHttpAuthHandler, while SSL errors still pass the
     * platform handler.
     */
    void onReceivedHttpAuthRequest(IKHttpAuthHandler authHand, String host, String realm);
    
}
