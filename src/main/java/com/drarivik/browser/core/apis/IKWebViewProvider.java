/*
 * Engine-neutral web view contract that the browser drives. It exposes a generic View, the
 * concrete ElementWebView and its KAndroidWebViewFlipper container, and takes navigation, input,
 * find, JavaScript, cache and lifecycle calls. It also accepts the browser's client, data client,
 * download, find, scroll, touch and history listeners. Providers come from
 * IKWebViewFactory.createWebView. saveState and restoreState move history through a Bundle and
 * return a back/forward list.
 */
package com.drarivik.browser.core.apis;

import android.graphics.Bitmap;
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

import com.drarivik.browser.core.kandroidwebview.ElementWebView;
import com.drarivik.browser.core.kandroidwebview.KAndroidWebViewFlipper;

import java.util.Map;

public interface IKWebViewProvider {

    public boolean isPrivateBrowsingEnabled();

    public void setPrivateBrowsingEnabled(final boolean privateBrowsing);

    public void setWebBackForwardListClient(IKWebBackForwardListClient client);

    /**
     * Writes into the given Bundle and returns the list that was saved; restoreState reads from
     * its Bundle.
     */
    public IKWebBackForwardList saveState(final Bundle outState);

    public IKWebBackForwardList restoreState(final Bundle inState);

    public void setSize(final int w, final int h);

    public View getView();

    public ElementWebView getWebView();

    public void loadUrl(final String url);

    /**
     * Same as the single-argument load, plus extra request headers.
     */
    public void loadUrl(final String url,
                        final Map<String, String> additionalHttpHeaders);

    public void stopLoading();

    public void reload();

    public String getOriginalUrl();

    /**
     * Input is passed in by the host view; the return value says whether the provider consumed the
     * event.
     */
    public boolean onTouchEvent(final MotionEvent event);

    public boolean onKeyDown(final int keyCode, final KeyEvent event);

    public boolean onKeyUp(final int keyCode, final KeyEvent event);

    public void pauseTimers();

    public void resumeTimers();

    public void goBack();

    public void goForward();

    public boolean canGoBack();

    public boolean canGoForward();

    /**
     * The client set here is returned by getKWebViewClient.
     */
    public void setKWebViewClient(final IKWebViewClient client);

    public void setKWebViewDataClient(final IKWebViewDataClient client);

    public void setEmbeddedTitleBar(final View view);

    public void clearCache(final boolean includeDiskFiles);

    public void clearFormData();

    /**
     * Unlike the platform evaluateJavascript, no callback is taken, so no script result comes back
     * through this call.
     */
    public void evaluateJavascript(final String javascpipt,
                                   final boolean bReturn);

    public boolean onTrackballEvent(final MotionEvent event);

    public void requestFocusNodeHref(final Message msg);

    public int getProgress();

    public int getContentHeight();

    public void setVisibleView(final boolean visible);

    public void addJavascriptInterface(Object object, String name);

    public void removeJavascriptInterface(String name);

    public String getTitle();

    public String getUrl();

    public Bitmap getFavicon(String url);

    public void setDownloadListener(IKDownloadListener listener);

    public boolean onHoverEvent(MotionEvent event);

    public boolean onGenericMotionEvent(MotionEvent event);

    /**
     * Returns HitTestInfo, whose override lets a provider report a type and extra that differ from
     * the engine's own result.
     */
    public AbstractKWebView.HitTestInfo getHitTestResult();

    public void setFindListener(IKFindListener listener);

    /**
     * Like WebView, returns saved credentials as a string array for the host and realm.
     */
    public String[] getHttpAuthUsernamePassword(String host, String realm);

    public void setNetworkAvailable(boolean networkUp);

    public void clearMatches();

    public void destroy();

    public void freeMemory();

    /**
     * The flag has the same meaning as ICoreEnv.initialize's isNightMode.
     */
    public void switchBackgroundColor(final boolean isNight);

    public void setOnLongClickListener(
            final View.OnLongClickListener longClickListener);

    public void setOnCreateContextMenuListener(
            final View.OnCreateContextMenuListener createContextMenuListener
                       );

    public boolean performLongClick();

    public void onPause();

    public void onResume();

    public void setInitialScale(int scaleInPercent);

    public void setScrollBarStyle(int scrollBarStyle);

    public void setOnScrollChangedListener(IKOnScrollChangedListener scrollListener);

    /**
     * The listener type is nested in ElementWebView rather than defined in this package.
     */
    public void setOnTouchEventListener(ElementWebView.IKOnTouchEventListener listener);

    /**
     * findAllAsync starts a search and findNext steps through the matches; results reach the
     * IKFindListener set through setFindListener, and clearMatches removes them.
     */
    public void findNext(boolean forward);

    public void findAllAsync(String searchText);

    public float getScale();

    public KAndroidWebViewFlipper getWebViewContainer();

    public long getLastShownTimestamp();

    public IKWebSettings getSettings();

    public IKWebViewClient getKWebViewClient();

    public String getReferer();

    /**
     * Renders into a bitmap of the given width, height and config.
     */
    public Bitmap getBitmap(int width, int height, Bitmap.Config config, boolean equals);

    public boolean isInitialNavigation();

    /**
     * Reported as a plain int; the IKWebViewType interface declares no members.
     */
    public int getWebViewType();

    public InputConnection onCreateInputConnection(EditorInfo outAttrs);


    void onInitializeAccessibilityEvent(AccessibilityEvent event);

    void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info);

    boolean performAccessibilityAction(int action, Bundle arguments);

    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event);

    public boolean dispatchKeyEvent(KeyEvent event);

    public void loadData(String data, String mimeType, String encoding);

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    public SslCertificate getCertificate();

    public int getScrollY();

    /**
     * Returns a list without taking a Bundle, unlike saveState.
     */
    public IKWebBackForwardList copyBackForwardList();

    public int getMeasuredHeight();

}
