/*
 * Adapts the IKWebViewProvider interface onto a QuickWebView built from the supplied config. Calls
 * are split between two targets: the QuickWebView handles navigation, settings, clients, listeners
 * and state save or restore, and the CurrentWebViewDelegate it hands out handles page content,
 * input, zoom, find and data loading. Platform results such as back-forward lists, hit tests and
 * history items are wrapped in this package's adapter types before being returned. Some features
 * depend on the API level, page capture blocks the caller on the UI thread, and a number of
 * members are empty stubs that return false, null or 0.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.http.SslCertificate;
import android.os.Build;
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
import android.webkit.WebBackForwardListClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import com.drarivik.browser.core.apis.AbstractKWebView;
import com.drarivik.browser.core.apis.IKDownloadListener;
import com.drarivik.browser.core.apis.IKFindListener;
import com.drarivik.browser.core.apis.IKOnScrollChangedListener;
import com.drarivik.browser.core.apis.IKWebBackForwardList;
import com.drarivik.browser.core.apis.IKWebBackForwardListClient;
import com.drarivik.browser.core.apis.IKWebSettings;
import com.drarivik.browser.core.apis.IKWebViewClient;
import com.drarivik.browser.core.apis.IKWebViewDataClient;
import com.drarivik.browser.core.apis.IKWebViewProvider;
import com.drarivik.browser.core.apis.IKWebViewSaveState;
import com.drarivik.browser.utils.ReflectUtils;
import com.drarivik.browser.utils.ScreenUtils2;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

import org.chromium.base.ThreadUtils;

public class KAndroidWebView implements IKWebViewProvider {
    private Context mContext;
    /**
     * Container view taken from the QuickWebView; page capture draws it, and getWebViewContainer
     * returns it.
     */
    private KAndroidWebViewFlipper mWebViewContainer;
    /**
     * Receives navigation, settings, client and listener calls; it is also the source of the
     * container and the delegate.
     */
    private QuickWebView mWebView;
    /**
     * Stays null until setFindListener runs; it is read only on the pre-API-16 path of
     * findAllAsync.
     */
    private IKFindListener mIKFindListener = null;

    private ElementWebViewFactory mElementWebViewFactory;
    /**
     * Receives most per-page calls; the whole class dereferences it without null checks, apart
     * from findAllAsync.
     */
    private CurrentWebViewDelegate mCurrentWebViewDelegate;

    /**
     * The QuickWebView must be built first, because the container and the delegate are both read
     * from it; this class never reassigns the three fields afterwards.
     */
    public KAndroidWebView(AbstractKWebView.WebViewConfig config) {
        mContext = config.getContext();
        mElementWebViewFactory = config.getWebViewFactory();
        mWebView = new QuickWebView(mContext, mElementWebViewFactory, config);
        mWebViewContainer = mWebView.getWebViewContainer();
        mCurrentWebViewDelegate = mWebView.getCurrentWebViewDelegate();
    }

    @Override
    public void setSize(int width, int height) {
        mCurrentWebViewDelegate.setSize(width, height);
    }

    @Override
    public void addJavascriptInterface(Object obj, String interfaceName) {
        mWebView.addJavascriptInterface(obj, interfaceName);
    }

    @Override
    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public boolean canGoBackOrForward(int steps) {
        return mWebView.canGoBackOrForward(steps);
    }

    @Override
    public boolean canGoForward() {
        return mWebView.canGoForward();
    }

    public boolean canZoomIn() {
        return mCurrentWebViewDelegate.canZoomIn();
    }

    public boolean canZoomOut() {
        return mCurrentWebViewDelegate.canZoomOut();
    }

    public Picture capturePicture() {
        return mCurrentWebViewDelegate.capturePicture();
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        mCurrentWebViewDelegate.clearCache(includeDiskFiles);
    }

    @Override
    public void clearFormData() {
        mCurrentWebViewDelegate.clearFormData();
    }

    public void clearHistory() {
        mCurrentWebViewDelegate.clearHistory();
    }

    @Override
    public void clearMatches() {
        mCurrentWebViewDelegate.clearMatches();
    }

    public void clearSslPreferences() {
        mCurrentWebViewDelegate.clearSslPreferences();
    }

    public void clearView() {
        mCurrentWebViewDelegate.clearView();
    }

    /**
     * A null platform list yields null here, not a wrapper around null, so callers must check for
     * null.
     */
    @Override
    public IKWebBackForwardList copyBackForwardList() {
        WebBackForwardList webBackForwardList = mCurrentWebViewDelegate.copyBackForwardList();
        if(webBackForwardList != null) {
            return new KAndroidWebViewBackForwardList(webBackForwardList);
        }else{
            return null;
        }
    }

    @Override
    public void destroy() {
        mWebView.destroy();
    }

    /**
     * Any Exception thrown by the delegate is printed, and the event is reported as not handled
     * (false).
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        try{
            result = mCurrentWebViewDelegate.dispatchKeyEvent(event);
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    public void emulateShiftHeld() {
    }

    /**
     * On API 16 and above, the match count arrives later through the listener registered in
     * setFindListener. Below API 16, the synchronous findAll count is passed to the stored
     * listener at once, and highlighting is then forced on.
     */
    @Override
    public void findAllAsync(String find) {

        if (null != mCurrentWebViewDelegate) {
            if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
                mCurrentWebViewDelegate.findAllAsync(find);
            } else {

                // findAllAsync is unavailable before API 16; use the synchronous findAll
                int matchCount = mCurrentWebViewDelegate.findAll(find);

                if(mIKFindListener != null){
                    mIKFindListener.onFindMatchCount(matchCount);
                }

                // Must run after findAll, so the matches just found get highlighted.
                fixedFindAllHighLight();
            }
        }
    }

    /**
     * fix findAll highlight not work bug
     */
    private void fixedFindAllHighLight(){
        try {
            Method[] methods = android.webkit.WebView.class.getDeclaredMethods();
            for(Method method:methods){
                if(method.getName().equals("setFindIsUp")){
                    method.setAccessible(true);
                    method.invoke(mWebView, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void findNext(boolean forward) {
        mCurrentWebViewDelegate.findNext(forward);
    }

    public String findAddress(String addr) {
        return WebView.findAddress(addr);
    }
    /**
     * The listener is stored for the pre-16 path and, on API 16 and above, is also registered on
     * mWebView inside a KAndroidWebViewFindListener. On 16+ a null listener is still wrapped and
     * registered.
     */
    @Override
    public void setFindListener(IKFindListener listener) {
        mIKFindListener = listener;
        if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT && null != mWebView) {
            mWebView.setFindListener(new KAndroidWebViewFindListener(
                    listener));
        }
    }

    public boolean savePicture(Bundle b, File dest) {
        return false;
    }

    public boolean restorePicture(Bundle b, File src) {
        return false;
    }

    public void flingScroll(int vx, int vy) {
        mCurrentWebViewDelegate.flingScroll(vx, vy);
    }

    @Override
    public SslCertificate getCertificate() {
        return mCurrentWebViewDelegate.getCertificate();
    }

    @Override
    public int getContentHeight() {
        return mCurrentWebViewDelegate.getContentHeight();
    }

    @Override
    public int getScrollY() {
        return mCurrentWebViewDelegate.getScrollY();
    }

    @Override
    public int getMeasuredHeight() {
        return mCurrentWebViewDelegate.getMeasuredHeight();
    }

    @Override
    public Bitmap getFavicon(String url) {
        return mCurrentWebViewDelegate.getFavicon();
    }

    public boolean faviconIsValid() {
        return false;
    }

    /**
     * Converts the platform hit test into HitTestInfo; when the delegate has no result, this
     * returns null.
     */
    @Override
    public AbstractKWebView.HitTestInfo getHitTestResult() {
        WebView.HitTestResult result = mCurrentWebViewDelegate.getHitTestResult();
        if (null != result)
            return new AbstractKWebView.HitTestInfo(result);
        return null;
    }

    @Override
    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        return  mCurrentWebViewDelegate.getHttpAuthUsernamePassword(host, realm);

    }

    @SuppressWarnings("deprecation")
    @Override
    public String getOriginalUrl() {
        return mCurrentWebViewDelegate.getOriginalUrl();
    }

    @Override
    public int getProgress() {
        return mCurrentWebViewDelegate.getProgress();
    }

    @Override
    public IKWebSettings getSettings() {
        return mWebView.getSettings();
    }

    @Override
    public float getScale() {
        return mCurrentWebViewDelegate.getScale();
    }

    @Override
    public String getTitle() {
        return mCurrentWebViewDelegate.getTitle();
    }

    @Override
    public String getUrl() {
        return mCurrentWebViewDelegate.getUrl();
    }

    @Override
    public View getView() {
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public IKWebViewClient getKWebViewClient() {
        return mWebView.getKWebViewClient();
    }

    /**
     * A null client is ignored, so the previously set client stays in place.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setKWebViewClient(IKWebViewClient kWebViewClient) {
        if (null != kWebViewClient) {
            mWebView.setWebViewClient(kWebViewClient);
        }
    }

    /**
     * Any Exception from navigating back is printed and swallowed, so callers get no signal that
     * it failed.
     */
    @Override
    public void goBack() {
        try{
            mWebView.goBack();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void goForward() {
        mWebView.goForward();
    }

    public void goBackOrForward(int step) {
        mWebView.goBackOrForward(step);
    }

    public void onHideHandles() {
    }

    public boolean hasSelection() {
        return false;
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        mCurrentWebViewDelegate.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType,
                                    String encoding, String historyUrl) {
        mCurrentWebViewDelegate.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Only NullPointerException is caught here; other exceptions propagate, and the overload that
     * takes headers catches nothing.
     */
    @Override
    public void loadUrl(String url) {
        try{
            mWebView.loadUrl(url);
        }catch(NullPointerException e){
            e.printStackTrace();
        }

    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        mWebView.loadUrl(url, headers);
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return mCurrentWebViewDelegate.onCreateInputConnection(outAttrs);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mCurrentWebViewDelegate.onGenericMotionEvent(event);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return mCurrentWebViewDelegate.onHoverEvent(event);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        mCurrentWebViewDelegate.onInitializeAccessibilityEvent(event);

    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        mCurrentWebViewDelegate.onInitializeAccessibilityNodeInfo(info);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mCurrentWebViewDelegate.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return mCurrentWebViewDelegate.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mCurrentWebViewDelegate.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mCurrentWebViewDelegate.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return mCurrentWebViewDelegate.onTrackballEvent(event);
    }

    @Override
    public boolean isInitialNavigation() {
        // True only when the delegate's history holds at most one entry. A null list gives
        // false.
        WebBackForwardList history = mCurrentWebViewDelegate.copyBackForwardList();
        return null != history
                && 1 >= history.getSize();
    }

    public boolean pageUp(boolean top) {
        return mCurrentWebViewDelegate.pageUp(top);
    }

    public boolean pageDown(boolean bottom) {
        return mCurrentWebViewDelegate.pageDown(bottom);
    }

    @Override
    public void pauseTimers() {
        mCurrentWebViewDelegate.pauseTimers();
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        return mCurrentWebViewDelegate.performAccessibilityAction(action, arguments);
    }

    @Override
    public boolean performLongClick() {
        return mCurrentWebViewDelegate.performLongClick();
    }

    @Override
    public void reload() {
        mCurrentWebViewDelegate.reload();
    }

    @Override
    public void removeJavascriptInterface(String interfaceName) {
        mCurrentWebViewDelegate.removeJavascriptInterface(interfaceName);
    }

    @Override
    public void requestFocusNodeHref(Message hrefMsg) {
        mCurrentWebViewDelegate.requestFocusNodeHref(hrefMsg);
    }

    /**
     * @Description: 请求当前View的Url
     * @param msg 当前View的UrlMsg
     */
    public void requestImageRef(Message msg) {
        mCurrentWebViewDelegate.requestImageRef(msg);
    }

    /**
     * Wraps whatever mWebView returns; the wrapper also accepts a null list, and then reports size
     * 0 and null items.
     */
    @Override
    public IKWebBackForwardList restoreState(Bundle inState) {
        return new KAndroidWebViewBackForwardList(mWebView.restoreState(inState));
    }

    @Override
    public void resumeTimers() {
        mCurrentWebViewDelegate.resumeTimers();
    }


    /**
     * Same wrapping as restoreState; a null list from mWebView still yields a non-null wrapper.
     */
    @Override
    public IKWebBackForwardList saveState(Bundle outState) {
        return new KAndroidWebViewBackForwardList(mWebView.saveState(outState));
    }

    public IKWebViewSaveState saveState() {
        return null;
    }

    @Override
    public void setEmbeddedTitleBar(View layout) {

    }

    /**
     * A null listener is ignored, so the previously set download listener is kept.
     */
    @Override
    public void setDownloadListener(IKDownloadListener listener) {
        if(listener != null){
            mWebView.setDownloadListener(listener);
        }
    }

    @Override
    public void setInitialScale(int scaleInPercent) {
        mCurrentWebViewDelegate.setInitialScale(scaleInPercent);
    }

    @Override
    public void setNetworkAvailable(boolean networkUp) {
        mCurrentWebViewDelegate.setNetworkAvailable(networkUp);
    }

    @Override
    public void setScrollBarStyle(int style) {
            mCurrentWebViewDelegate.setScrollBarStyle(style);
    }

    public boolean isVisibleView() {
        return false;
    }
    @Override
    public boolean isPrivateBrowsingEnabled() {
        return mWebView.isPrivateBrowsingEnabled();
    }
    @Override
    public void setPrivateBrowsingEnabled(boolean privateBrowsingEnabled) {
        mWebView.setPrivateBrowsingEnabled(privateBrowsingEnabled);
    }
    @Override
    public void setVisibleView(boolean visible) {

    }

    @Override
    public void stopLoading() {
        mCurrentWebViewDelegate.stopLoading();
    }

    public boolean zoomIn() {
        return mCurrentWebViewDelegate.zoomIn();
    }

    public boolean zoomOut() {
        return mCurrentWebViewDelegate.zoomOut();
    }
    @Override
    public int getWebViewType() {
        return 16;
    }

    public void destroySaveState() {

    }

    public Bitmap getVisiblePageBitmap() {
            return mCurrentWebViewDelegate.getDrawingCache();
    }

    /**
     * Delegates to the private overload; the captured image depends on preference and on the
     * container's current size and scroll.
     */
    @Override
    public Bitmap getBitmap(int maxSelectedWidth, int maxSelectedHeight, Bitmap.Config preference,
                            boolean hasShowed) {
        return getBitmap(preference);
    }

    /**
     * runOnUiThreadBlocking returns only after the runnable has finished, so mBitmap is already
     * set or left null when it is read below.
     */
    private Bitmap getBitmap(Bitmap.Config preference) {
        GetBitmapRunnable bitmapRunnable = new GetBitmapRunnable(mWebViewContainer, preference);
        ThreadUtils.runOnUiThreadBlocking(bitmapRunnable);
        // Null when the container is null, has zero width, or could not be drawn.
        return bitmapRunnable.mBitmap;
    }

    /**
     * Holds its result in mBitmap, which the caller reads after the blocking run; each capture
     * uses a fresh instance.
     */
    private class GetBitmapRunnable implements Runnable {
        KAndroidWebViewFlipper webview = null;
        public Bitmap mBitmap;
        Bitmap.Config preference = null;
        public GetBitmapRunnable(KAndroidWebViewFlipper webview, Bitmap.Config preference) {
            this.webview = webview;
            this.preference = preference;
        }
        @Override
        public void run() {
            // A zero width is skipped, because createBitmap rejects it; mBitmap then stays null.
            if (webview != null && webview.getWidth() > 0) {
                try {
                    int screenHeight = ScreenUtils2.getScreenHeight();
                    // The height is capped at the screen height; for example, a 1080x5000
                    // container on a 2340-pixel-high screen gives a 1080x2340 bitmap, and a
                    // container 1800 high gives 1800. A container height of 0 makes createBitmap
                    // throw, which is caught below.
                    int height = Math.min(webview.getHeight(), screenHeight);
                    // Falls back to RGB_565 when no config is given.
                    mBitmap = Bitmap.createBitmap(webview.getWidth(), height, preference != null ? preference
                            : Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(mBitmap);
                    // Fills the bitmap with white first, so any area the view does not paint comes
                    // out white.
                    canvas.drawColor(Color.WHITE);
                    // Shifts by the negative scroll offsets, so the scrolled-to region lands at
                    // the bitmap's origin.
                    canvas.translate(-webview.getScrollX(), -webview.getScrollY());
                    webview.draw(canvas);
                } catch (Throwable e) {
                    if (null != mBitmap) {
                        mBitmap.recycle();
                        mBitmap = null;
                    }
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isLoadingAndRenderingDone() {
        return false;
    }

    public void onPopupBlockStateChanged() {

    }

    public String referrer() {
        return null;
    }

    public void setOutWebView(IKWebViewProvider iotherWebView) {

    }

    public boolean isSavedAndViewDestroyed() {
        return false;
    }

    @Override
    public long getLastShownTimestamp() {
        return 0;
    }

    @Override
    public String getReferer() {
        return null;
    }

    public boolean isNativeScrolling() {
        return false;
    }

    public void updateTopControlsState(boolean canShowAndHideControl, boolean animated,
                                       boolean forceUpdateTopControlsState) {

    }

    public void initFromRestoreIfNeeded() {

    }


    @Override
    public KAndroidWebViewFlipper getWebViewContainer() {
        return mWebViewContainer;
    }


    @Override
    public ElementWebView getWebView() {
        return mCurrentWebViewDelegate.getWebView();
    }

    @Override
    public void onPause() {
        try{
            mWebView.onPause();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try{
            mWebView.onResume();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setKWebViewDataClient(IKWebViewDataClient kWebViewDataClient) {
        mWebView.setWebChromeClient(kWebViewDataClient);
    }

    /**
     * Acts only on API 16 to 18, where it reaches the delegate's WebViewClassic by reflection; on
     * other levels it does nothing. Any reflection failure is printed, and the client is then not
     * installed.
     */
    @Override
    public void setWebBackForwardListClient(final IKWebBackForwardListClient webBackForwardListClient) {

        if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> webViewClassicClass = ReflectUtils.findClass("android.webkit.WebViewClassic");
                Method fromWebView = ReflectUtils.findMethod(webViewClassicClass, "fromWebView",
                        WebView.class);
                Method setWebBackForwardListClient = ReflectUtils.findMethod(webViewClassicClass,
                        "setWebBackForwardListClient", WebBackForwardListClient.class);
                // fromWebView is static, hence the null receiver; it is given the delegate's
                // current ElementWebView.
                Object classic = fromWebView.invoke(null, mCurrentWebViewDelegate.getWebView());
                // Adapts each platform callback to the client, wrapping every WebHistoryItem in a
                // new KAndroidWebViewHistoryItem.
                setWebBackForwardListClient.invoke(classic, new WebBackForwardListClient() {

                    @Override
                    public void onNewHistoryItem(WebHistoryItem item) {
                        webBackForwardListClient
                                .onHistoryItemAdded(new KAndroidWebViewHistoryItem(item));
                    }

                    @Override
                    public void onIndexChanged(WebHistoryItem item, int index) {
                        webBackForwardListClient.onHistoryIndexChanged(
                                new KAndroidWebViewHistoryItem(item), index);
                    }
                });
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setOnCreateContextMenuListener(
            View.OnCreateContextMenuListener contextMenuListener) {
        mWebView.setOnCreateContextMenuListener(contextMenuListener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        mWebView.setOnLongClickListener(onLongClickListener);
    }

    /**
     * Passes the call on only below KitKat; on newer levels it does nothing.
     */
    @Override
    public void freeMemory() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mCurrentWebViewDelegate.freeMemory();
        }

    }

    /**
     * Both branches run the script as a javascript: URL on the delegate, so no value comes back;
     * for example, script "a()" loads "javascript:a()". With sync set it runs on the calling
     * thread; otherwise it is posted to the UI thread. Errors are printed in both cases.
     */
    @Override
    public void evaluateJavascript(final String script, boolean sync) {
        if (sync) {
            try {
                mCurrentWebViewDelegate.loadUrl("javascript:" + script);
            }catch (Throwable th){
                th.printStackTrace();
            }
        } else {
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                   try {
                       mCurrentWebViewDelegate.loadUrl("javascript:" + script);
                   }catch (Throwable th){
                       th.printStackTrace();
                   }
                }
            });
        }
    }

    public void removeLastHitory() {
        mWebView.removeLastHistory();
    }

    /**
     * Night mode sets a black background on the delegate; otherwise it sets white.
     */
    @Override
    public void switchBackgroundColor(boolean nightMode) {

        if (nightMode) {
            mCurrentWebViewDelegate.setBackgroundColor(Color.parseColor("#000000"));
        } else {
            mCurrentWebViewDelegate.setBackgroundColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public void setOnScrollChangedListener(IKOnScrollChangedListener listener){
        mWebView.setOnScrollChangedListener(listener);
    }


    @Override
    public void setOnTouchEventListener(ElementWebView.IKOnTouchEventListener listener){
        mWebView.setOnTouchEventListener(listener);
    }
}
