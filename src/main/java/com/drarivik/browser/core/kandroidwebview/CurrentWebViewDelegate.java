/*
 * Forwards browser operations to one current ElementWebView, so callers keep a single object while
 * the view shown underneath is swapped. setCurrentWebView pauses the outgoing view and passes it
 * to WebViewRefCacher. It then calls replaceCurrentWebView, which resumes the incoming view and
 * wraps its WebSettings in a fresh KAndroidWebViewSettings, so the view and the settings wrapper
 * change together. Nearly every other method is a one-line pass-through to the current view. Only
 * findAll and findAllAsync check for a missing view; the rest expect one to be set.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.drarivik.browser.core.apis.IKOnScrollChangedListener;
import com.drarivik.browser.core.apis.IKWebSettings;
import com.drarivik.browser.core.apis.IKWebViewClient;
import com.drarivik.logging.DebugLog;

import java.util.Map;

/**
 * 管理当前显示的WebView，及对当前WebView的操作
 */
public class CurrentWebViewDelegate {
    /**
     * Wrapper built around the current view's WebSettings at each switch. getSettings hands out
     * this instance, so a reference kept across a switch still points at the old view's settings.
     */
    private KAndroidWebViewSettings mWebSettings;
    /**
     * Null only until the constructor's first setCurrentWebView call returns.
     */
    private ElementWebView mElementWebView;

    /**
     * The field is still null here, so the first setCurrentWebView skips pausing and caching and
     * goes straight to replacement.
     */
    public CurrentWebViewDelegate(ElementWebView webView) {
        setCurrentWebView(webView);
    }

    /**
     * The outgoing view is paused before it is handed to WebViewRefCacher and before the incoming
     * one resumes, so it has stopped by the time the new view takes over. Passing the view that is
     * already current pauses it, caches it and then resumes it again.
     */
    public void setCurrentWebView(ElementWebView webView) {
        if (mElementWebView != null) {
            mElementWebView.onPause();
            WebViewRefCacher.getInstance().addRef(mElementWebView);
        }
        replaceCurrentWebView(webView);
    }

    //直接替换当前webView
    public void replaceCurrentWebView(ElementWebView webView) {
        mElementWebView = webView;
        mElementWebView.onResume();
        mWebSettings = new KAndroidWebViewSettings(webView.getSettings());
    }

    /**
     * Reports the old size as 0 by 0, so setSize(1080, 1920) looks to the view like growth from
     * 0x0 to 1080x1920.
     */
    public void setSize(int width, int height) {
        mElementWebView.onSizeChanged(width, height, 0, 0);
    }

    public void addJavascriptInterface(Object object, String name) {
        mElementWebView.addJavascriptInterface(object, name);
    }

    public boolean canGoBack() {
        return mElementWebView.canGoBack();
    }

    public boolean canGoBackOrForward(int steps) {
        return mElementWebView.canGoBackOrForward(steps);
    }

    public boolean canGoForward() {
        return mElementWebView.canGoForward();
    }

    public boolean canZoomIn() {
        return mElementWebView.canZoomIn();
    }

    public boolean canZoomOut() {
        return mElementWebView.canZoomOut();
    }

    public Picture capturePicture() {
        return mElementWebView.capturePicture();
    }

    public void clearCache(boolean includeDiskFiles) {
        mElementWebView.clearCache(includeDiskFiles);
    }

    public void clearFormData() {
        mElementWebView.clearFormData();
    }

    // 不清除历史记录
    public void clearHistory() {
    }

    public void clearMatches() {
        mElementWebView.clearMatches();
    }

    public void clearSslPreferences() {
        mElementWebView.clearSslPreferences();
    }

    public void clearView() {
        mElementWebView.clearView();
    }

    /**
     * Any exception from the copy is swallowed and null is returned, so callers must handle a null
     * list.
     */
    public WebBackForwardList copyBackForwardList() {
        WebBackForwardList list = null;
        try {
            list = mElementWebView.copyBackForwardList();
        } catch (Exception e) {
        }
        return list;
    }

    public void destroy() {
        mElementWebView.destroy();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return mElementWebView.dispatchKeyEvent(event);
    }

    /**
     * With no current view this returns 0 matches instead of throwing; findAllAsync below likewise
     * does nothing in that case.
     */
    public int findAll(String find) {
        return mElementWebView != null ? mElementWebView.findAll(find) : 0;
    }

    @SuppressLint("NewApi")
    public void findAllAsync(String find) {
        if (mElementWebView != null) {
            mElementWebView.findAllAsync(find);
        }
    }

    public void findNext(boolean forward) {
        mElementWebView.findNext(forward);
    }

    public void flingScroll(int vx, int vy) {
        mElementWebView.flingScroll(vx, vy);
    }

    public SslCertificate getCertificate() {
        return mElementWebView.getCertificate();
    }

    public int getContentHeight() {
        return mElementWebView.getContentHeight();
    }

    public Bitmap getFavicon() {
        return mElementWebView.getFavicon();
    }

    public WebView.HitTestResult getHitTestResult() {
        return mElementWebView.getHitTestResult();
    }

    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        return mElementWebView.getHttpAuthUsernamePassword(host, realm);
    }

    public String getOriginalUrl() {
        return mElementWebView.getOriginalUrl();
    }

    public int getProgress() {
        return mElementWebView.getProgress();
    }

    /**
     * Returns the wrapper cached at the last switch rather than reading the view's settings on
     * each call.
     */
    public IKWebSettings getSettings() {
        return mWebSettings;
    }

    public float getScale() {
        return mElementWebView.getScale();
    }

    public String getTitle() {
        return mElementWebView.getTitle();
    }

    public String getUrl() {
        return mElementWebView.getUrl();

    }

    /**
     * Goes through setKWebViewClient, which takes the app's IKWebViewClient rather than a platform
     * WebViewClient.
     */
    public void setWebViewClient(IKWebViewClient webViewClient) {
        mElementWebView.setKWebViewClient(webViewClient);
    }

    public void goBack() {
        mElementWebView.goBack();
    }

    public void goForward() {
        mElementWebView.goForward();
    }

    public void goBackOrForward(int steps) {
        mElementWebView.goBackOrForward(steps);
    }

    public void loadData(String data, String mimeType, String encoding) {
        mElementWebView.loadData(data, mimeType, encoding);
    }

    public void loadDataWithBaseURL(String baseUrl, String data,
                                    String mimeType, String encoding, String historyUrl) {
        mElementWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding,
                historyUrl);
    }

    public void loadUrl(String url) {
        mElementWebView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> headers) {
        mElementWebView.loadUrl(url, headers);
    }

    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return mElementWebView.onCreateInputConnection(outAttrs);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return mElementWebView.onGenericMotionEvent(event);
    }

    public boolean onHoverEvent(MotionEvent event) {
        return mElementWebView.onHoverEvent(event);
    }

    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        mElementWebView.onInitializeAccessibilityEvent(event);
    }

    /**
     * Exceptions raised while filling the node info are logged through DebugLog and not rethrown,
     * so an accessibility query does not fail in the caller.
     */
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        try {
            mElementWebView.onInitializeAccessibilityNodeInfo(info);
        } catch (Exception e) {
            DebugLog.log("CurrentWebViewDelegate", e.toString());
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mElementWebView.onKeyDown(keyCode, event);
    }

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return mElementWebView.onKeyMultiple(keyCode, repeatCount, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mElementWebView.onKeyUp(keyCode, event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mElementWebView.onTouchEvent(event);
    }

    public boolean onTrackballEvent(MotionEvent event) {
        return mElementWebView.onTrackballEvent(event);
    }

    public boolean pageUp(boolean top) {
        return mElementWebView.pageUp(top);
    }

    public boolean pageDown(boolean bottom) {
        return mElementWebView.pageDown(bottom);
    }

    public void pauseTimers() {
        mElementWebView.pauseTimers();
    }

    @SuppressLint("NewApi")
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        return mElementWebView.performAccessibilityAction(action, arguments);
    }

    public boolean performLongClick() {
        return mElementWebView.performLongClick();
    }

    public void reload() {
        mElementWebView.reload();
    }

    public void removeJavascriptInterface(String name) {
        mElementWebView.removeJavascriptInterface(name);
    }

    public void requestFocusNodeHref(Message hrefMsg) {
        mElementWebView.requestFocusNodeHref(hrefMsg);
    }

    public void requestImageRef(Message msg) {
        mElementWebView.requestImageRef(msg);
    }

    public WebBackForwardList restoreState(Bundle inState) {
        return mElementWebView.restoreState(inState);
    }

    public void resumeTimers() {
        mElementWebView.resumeTimers();
    }

    public WebBackForwardList saveState(Bundle outState) {
        return mElementWebView.saveState(outState);
    }

    /**
     * This method and setWebChromeClient take the concrete KAndroid listener and client types, not
     * app interfaces like setWebViewClient.
     */
    public void setDownloadListener(KAndroidWebViewDownLoadListener listener) {
        mElementWebView.setDownloadListener(listener);
    }

    public void setInitialScale(int scaleInPercent) {
        mElementWebView.setInitialScale(scaleInPercent);
    }

    public void setNetworkAvailable(boolean networkUp) {
        mElementWebView.setNetworkAvailable(networkUp);
    }

    public void setScrollBarStyle(int style) {
        mElementWebView.setScrollBarStyle(style);
    }

    public boolean isPrivateBrowsingEnable() {
        return mElementWebView.isPrivateBrowsingEnabled();
    }

    public void setPrivateBrowsingEnabled(boolean status) {
        mElementWebView.setPrivateBrowsingEnabled(status);
    }

    public void stopLoading() {
        mElementWebView.stopLoading();
    }

    public boolean zoomIn() {
        return mElementWebView.zoomIn();
    }

    public boolean zoomOut() {
        return mElementWebView.zoomOut();
    }

    public Bitmap getDrawingCache() {
        return mElementWebView.getDrawingCache();
    }

    /**
     * Returns the live current view; a caller that keeps it past setCurrentWebView or
     * replaceCurrentWebView ends up holding the previous view.
     */
    public ElementWebView getWebView() {
        return mElementWebView;

    }

    /**
     * Pauses and resumes only the current view; views handed to WebViewRefCacher stay paused from
     * the switch.
     */
    public void onPause() {
        mElementWebView.onPause();
    }

    public void onResume() {
        mElementWebView.onResume();
    }

    public void setWebChromeClient(KAndroidWebViewChromeClient client) {
        mElementWebView.setWebChromeClient(client);
    }

    public void freeMemory() {
        mElementWebView.freeMemory();
    }

    public void setBackgroundColor(int color) {
        mElementWebView.setBackgroundColor(color);
    }

    public void setOnCreateContextMenuListener(View.OnCreateContextMenuListener listener) {
        mElementWebView.setOnCreateContextMenuListener(listener);
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mElementWebView.setOnLongClickListener(listener);
    }

    public void setOnTouchEventListener(ElementWebView.IKOnTouchEventListener listener) {
        mElementWebView.setOnTouchEventListener(listener);
    }

    public void setOnScrollChangedListener(IKOnScrollChangedListener onscrollchangedListener) {
        mElementWebView.setOnScrollChangedListener(onscrollchangedListener);

    }

    public int getScrollX() {
        return mElementWebView.getScrollX();
    }

    public int getScrollY() {
        return mElementWebView.getScrollY();
    }

    public int getMeasuredWidth() {
        return mElementWebView.getMeasuredWidth();
    }

    public int getMeasuredHeight() {
        return mElementWebView.getMeasuredHeight();
    }
    /**
     * Asks the current view for its own settings object, unlike getSettings, which returns the
     * wrapper this class built.
     */
    public KAndroidWebViewSettings getCurrentElementSettings(){
        return mElementWebView.getElementSettings();

    }

}
