package com.cmcm.onews.sdk;

import android.net.http.SslError;
import android.os.Message;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

/**
 * Lets the host take the web detail page's client callbacks first. Each returns true when the
 * host handled the event, so the page skips its own handling.
 */
public interface IWebViewClientProxy {
    boolean handleUrlLoading(WebView view, String url);

    boolean handleFormResubmission(WebView view, Message dontResend, Message resend);

    boolean handleClientCertRequest(WebView view, ClientCertRequest request);

    boolean handleReceivedError(WebView view, int errorCode, String description, String failingUrl);

    boolean handleHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);

    boolean handleLoginRequest(WebView view, String realm, String account, String args);

    boolean handleSslError(WebView view, SslErrorHandler handler, SslError error);

    boolean handleJsAlert(WebView view, String url, String message, JsResult result);

    boolean handleJsConfirm(WebView view, String url, String message, JsResult result);

    boolean handleJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);

    boolean handleProgressChanged(WebView view, int newProgress);
}
