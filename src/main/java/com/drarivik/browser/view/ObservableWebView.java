/*
 * A WebView that reports every scroll change to one optional listener, plus EmptyWebViewClient, an
 * IKWebViewClient whose callbacks do nothing apart from a few fixed return values and cancelling
 * on SSL errors. Listeners receive the new and old scroll offsets after WebView has handled the
 * change itself.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.drarivik.browser.core.apis.IKHttpAuthHandler;
import com.drarivik.browser.core.apis.IKWebViewClient;

public class ObservableWebView extends WebView {
    /**
     * Only one listener is held; setting another replaces it, and null turns reporting off.
     */
    private OnScrollChangeListener scrollListener;

    public interface OnScrollChangeListener {
        public void onScrollChanged(WebView view, int l, int t, int oldl, int oldt);
    }

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The WebView's own handling runs before the listener is told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != scrollListener) {
            // l and t are the new horizontal and vertical offsets; oldl and oldt are the previous
            // ones.
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        scrollListener = listener;
    }

    public OnScrollChangeListener getOnScrollChangeListener() {
        return scrollListener;
    }

    /**
     * 空实现的IKWebViewClient，子类可按需Override
     */
    public static class EmptyWebViewClient implements IKWebViewClient {
        /**
         * Returns false for every URL.
         */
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

        /**
         * Returns null for every URL, so no response is supplied here.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(String url) {
            return null;
        }

        @Override
        public void onTooManyRedirects(Message cancelMsg, Message continueMsg) {
        }

        @Override
        public void onReceivedSslError(SslErrorHandler pHandler, SslError pSslError) {
            // Cancels on every SSL error, which tells the WebView to stop the affected request
            // instead of proceeding.
            pHandler.cancel();
        }

        @Override
        public void onReceivedHttpAuthRequest(IKHttpAuthHandler pHandler, String pHost,
                String pRealm) {
        }

        @Override
        public boolean shouldOverrideKeyEvent(KeyEvent pEvent) {
            // Returns false for every key event.
            return false;
        }

        @Override
        public void onUnhandledKeyEvent(KeyEvent pEvent) {
        }

        @Override
        public void onScaleChanged(float pOldScale, float pNewScale) {
        }

        @Override
        public void onReceivedLoginRequest(String pRealm, String arg, String pArgs) {
        }

    }

}
