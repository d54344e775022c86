/*
 * Adapts WebViewClient callbacks for navigation, loading, errors, SSL, auth, keys and scale to an
 * IKWebViewClient by dropping the WebView argument and forwarding the rest. Unlike the chrome
 * client, no method checks the delegate for null, so the constructor argument must be non-null or
 * the first callback throws. Two callbacks do extra work: a load error resets the view's cache
 * mode, and request interception falls back to the base class when the delegate declines.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarivik.browser.core.apis.IKWebViewClient;

class KAndroidWebViewClient extends WebViewClient {
	
    private IKWebViewClient mKWebViewClient;
	
	public KAndroidWebViewClient(IKWebViewClient kwebViewClient) {
		mKWebViewClient = kwebViewClient;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return mKWebViewClient.shouldOverrideUrlLoading(url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		mKWebViewClient.onPageStarted(url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		mKWebViewClient.onPageFinished(url);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		mKWebViewClient.onLoadResource(url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		if(view != null && view.getSettings() != null){
			// Any cache mode set earlier, such as one preferring cached content, is replaced with
			// LOAD_DEFAULT before the error is reported. Later loads in this view therefore follow
			// normal cache rules.
			view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		
		mKWebViewClient.onReceivedError(errorCode, description, failingUrl);
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend,
			Message resend) {
		mKWebViewClient.onFormResubmission(dontResend, resend);
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url,
			boolean isReload) {
		mKWebViewClient.doUpdateVisitedHistory(url, isReload);
	}

	public void onProceededAfterSslError(WebView view, SslError error) {
		mKWebViewClient.onProceededAfterSslError(error);
	}

	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		WebResourceResponse response = mKWebViewClient.shouldInterceptRequest(url);
		// A null from the delegate means it supplied no response. The base implementation then
		// decides, and its null lets WebView fetch the URL itself.
		if (response == null) {
			response = super.shouldInterceptRequest(view, url);
		}
		return response;
	}

	@Deprecated
	public void onTooManyRedirects(WebView view, Message cancelMsg,
			Message continueMsg) {
		mKWebViewClient.onTooManyRedirects(cancelMsg, continueMsg);
	}

	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		mKWebViewClient.onReceivedSslError(handler, error);
	}

	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		// The platform handler is wrapped, so the delegate answers through
		// KAndroidWebViewAuthHandlerImpl rather than through the WebView type.
		mKWebViewClient.onReceivedHttpAuthRequest(
				new KAndroidWebViewAuthHandlerImpl(handler), host, realm);
	}

	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return mKWebViewClient.shouldOverrideKeyEvent(event);
	}

	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		mKWebViewClient.onUnhandledKeyEvent(event);
	}

	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		mKWebViewClient.onScaleChanged(oldScale, newScale);

	}

	public void onReceivedLoginRequest(WebView view, String realm,
			String account, String args) {
		mKWebViewClient.onReceivedLoginRequest(realm, account, args);
	}

}
