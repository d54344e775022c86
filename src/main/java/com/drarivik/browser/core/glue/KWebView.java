/*
 * Wraps a pluggable web view provider behind one view class. Most public methods forward to the
 * provider and, while none is set, do nothing or answer a fixed default such as false, 0, null or
 * -1. setProvider should come first: getWebViewContainer, setFocus, getInnerView, getReferer and
 * the scroll and touch listener setters assume a provider is already set. Around the provider the
 * class keeps its own state: a user-entered flag, an ad-block flag, mobile user agent and
 * smart-changed flags, two info bar containers, and a URL load listener told about every load. A
 * JsBridge handles script calls on platform levels without native JavaScript interfaces, and URL
 * loads refresh the user agent through UserAgentManager before reaching the provider.
 */
package com.drarivik.browser.core.glue;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.JsPromptResult;

import com.drarivik.browser.BrowserWebViewClient;
import com.drarivik.browser.content.widget.infobar.InfoBarContainer;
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
import com.drarivik.browser.core.kandroidwebview.ElementWebView;
import com.drarivik.browser.core.kandroidwebview.KAndroidWebViewFlipper;
import com.drarivik.browser.model.impl.manager.UserAgentManager;

import java.util.Map;

public class KWebView extends AbstractKWebView implements ViewGroup.OnHierarchyChangeListener, ViewTreeObserver.OnGlobalFocusChangeListener {
    /**
     * Set from the enter argument at the end of each URL load. loadUrl passes false, so only an
     * explicit true or setUserEnter raises it.
     */
    private boolean userEnter = false;
    /**
     * Cleared by back, forward, reload and every URL load not starting with javascript:, so an
     * enabled state lasts only until the next such navigation.
     */
    private boolean adBlockEnabled = false;

    /**
     * Holds handlers only on levels without native JavaScript interfaces; handleJsPrompt feeds it
     * the prompt text.
     */
    private JsBridge jsBridge = new JsBridge();
    private UrlLoadListener urlLoadListener;

    private boolean mobileUserAgent = true;
    private boolean smartChanged = false;
    private final InfoBarContainer infobarContainer;
    private final InfoBarContainer bottomInfobarContainer;
    /**
     * Null until setProvider; most methods check it before forwarding.
     */
    IKWebViewProvider provider;

    public interface UrlLoadListener {
        void onUrlLoad(String originalUrl);
    }

    /**
     * No web content is added here; it arrives as a child view when setProvider is called.
     */
    public KWebView(Context context) {
        super(context);
        infobarContainer = new InfoBarContainer(context, this, false);
        // Both containers use this view as their host; only the bottom one is switched to bottom
        // gravity.
        bottomInfobarContainer = new InfoBarContainer(context, this, false);
        bottomInfobarContainer.setGravity(Gravity.BOTTOM);
    }


    public void setProvider(IKWebViewProvider provider) {
        this.provider = provider;
        // The provider must be stored before this call because getWebViewContainer reads it.
        // Android's addView throws if the container already has a parent.
        addView(getWebViewContainer());
    }

    public IKWebViewProvider getProvider() {
        return this.provider;
    }

    public InfoBarContainer getInfobarContainer() {
        return infobarContainer;
    }

    public InfoBarContainer getBottomInfobarContainer() {
        return bottomInfobarContainer;
    }

    public boolean getUserEnter() {
        return userEnter;
    }

    public void setUserEnter(boolean enter) {
        userEnter = enter;
    }

    public boolean isPrivateBrowsingEnabled() {
        // Without a provider, private browsing reports false and setting it is ignored, the same
        // default-or-skip pattern used by the forwarding methods below.
        return provider != null ? provider.isPrivateBrowsingEnabled() : false;
    }

    public void setPrivateBrowingEnabled(boolean enabled) {
        if (provider != null) {
            provider.setPrivateBrowsingEnabled(enabled);
        }
    }

    @Override
    public ElementWebView getWebView() {
        if (provider != null) {
            return provider.getWebView();
        } else {
            return null;
        }

    }

    /**
     * Assumes the provider already holds a web view when one is set.
     */
    public void setUrlFrom(int urlFrom) {
        if (provider != null) {
            provider.getWebView().setUrlFrom(urlFrom);
        }
    }

    public KAndroidWebViewFlipper getWebViewContainer() {
        return provider.getWebViewContainer();
    }

    public void setVisibleView(boolean visible) {
        if (provider != null) {
            provider.setVisibleView(visible);
        }
    }

    public void setFocus() {
        // Focus goes to the inner web view unless the provider reports type 1. This method also
        // assumes a provider is set.
        if (provider.getWebViewType() != 1) {
            if (getWebView() != null) {
                getWebView().requestFocus();
            }
        }
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
    }

    public long getLastShownTimestamp() {
        // -1 stands for no provider.
        return provider != null ? provider.getLastShownTimestamp() : -1;
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // nothing done
    }

    public int getWebViewType() {
        // 0 is reported when no provider is set.
        return provider != null ? provider.getWebViewType() : 0;
    }

    public void addJsInterface(IKJs2JavaHandler handler, String className, String mappingName) {
        // With native support, the handler is exposed to page script under mappingName through the
        // provider. Below that level, it is registered in the JsBridge under className and reached
        // through prompt calls.
        if (JsBridge.nativeSupported) {
            if (provider != null) {
                provider.addJavascriptInterface(handler, mappingName);
            }

        } else {
            jsBridge.registerHandler(className, handler);
        }
    }

    public boolean handleJsPrompt(String message, JsPromptResult result) {
        // The bridge confirms result on every path, returning true only when the prompt carried a
        // Boolean sync flag.
        return jsBridge.handlePrompt(message, result);
    }

    public boolean canGoBack() {
        return provider != null ? provider.canGoBack() : false;
    }

    public boolean canGoForward() {
        return provider != null ? provider.canGoForward() : false;
    }

    public void setSize(int width, int height) {
        if (provider != null) {
            provider.setSize(width, height);
        }
    }

    public void clearCache(boolean includeDiskFiles) {
        if (provider != null) {
            provider.clearCache(includeDiskFiles);
        }
    }

    public void clearFormData() {
        if (provider != null) {
            provider.clearFormData();
        }
    }

    public void clearMatches() {
        if (provider != null) {
            provider.clearMatches();
        }
    }

    public IKWebBackForwardList copyBackForwardList() {
        return provider != null ? provider.copyBackForwardList() : null;
    }

    public void destroy() {
        if (provider != null) {
            provider.destroy();
        }
    }

    public boolean isInitialNavigation() {
        return provider != null ? provider.isInitialNavigation() : false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return provider != null ? provider.dispatchKeyEvent(event) : false;
    }

    public void findAllAsync(String find) {
        if (provider != null) {
            provider.findAllAsync(find);
        }
    }

    public void setFindListener(IKFindListener listener) {
        if (provider != null) {
            provider.setFindListener(listener);
        }
    }

    public void findNext(boolean forward) {
        if (provider != null) {
            provider.findNext(forward);
        }
    }

    public void evaluateJavascript(String script, boolean flag) {
        if (provider != null) {
            provider.evaluateJavascript(script, flag);
        }
    }

    public Bitmap getBitmap(Bitmap.Config config) {
        return provider == null ? null : provider.getBitmap(0, 0, config, false);
    }

    public SslCertificate getCertificate() {
        return provider != null ? provider.getCertificate() : null;
    }

    public int getContentHeight() {
        return provider != null ? provider.getContentHeight() : 0;
    }

    public int getContentScrollY() {
        return provider != null ? provider.getScrollY() : 0;
    }

    public int getContentMeasuredHeight() {
        return provider != null ? provider.getMeasuredHeight() : 0;
    }

    public Bitmap getFavicon(String url) {
        return provider != null ? provider.getFavicon(url) : null;
    }

    public HitTestInfo getHitTestResult() {
        return provider != null ? provider.getHitTestResult() : null;
    }

    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        return provider != null ? provider.getHttpAuthUsernamePassword(host, realm) : null;
    }

    public String getOriginalUrl() {
        return provider != null ? provider.getOriginalUrl() : null;
    }

    public int getProgress() {
        return provider != null ? provider.getProgress() : 0;
    }

    public IKWebSettings getSettings() {
        return provider != null ? provider.getSettings() : null;
    }

    public float getScale() {
        return provider != null ? provider.getScale() : 0;
    }

    public String getTitle() {
        return provider != null ? provider.getTitle() : null;
    }

    public String getUrl() {
        return provider != null ? provider.getUrl() : null;
    }

    public IKWebViewClient getKWebViewClient() {
        return provider != null ? provider.getKWebViewClient() : null;
    }

    public void setWebBackForwardListClient(IKWebBackForwardListClient client) {
        if (provider != null) {
            provider.setWebBackForwardListClient(client);
        }

    }

    public void goBack() {
        // Going back drops any ad-block enablement, even when no provider is set; goForward does
        // the same.
        adBlockEnabled = false;
        if (provider != null) {
            provider.goBack();
        }

    }

    public void goForward() {
        adBlockEnabled = false;
        if (provider != null) {
            provider.goForward();
        }

    }

    public void loadData(String data, String mimeType, String encoding) {
        if (provider != null) {
            provider.loadData(data, mimeType, encoding);
        }

    }

    public void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (provider != null) {
            provider.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }

    }

    public void loadUrlWithUserFlag(String url, String extra, boolean enter) {
        // A null url is turned into an empty string so the prefix test and the listener never see
        // null.
        if (url == null) {
            url = "";
        }
        // javascript: URLs keep the ad-block flag; every other URL, including "", clears it.
        if (!url.startsWith("javascript:")) {
            adBlockEnabled = false;
        }

        // The agent is chosen from the target URL before the provider is asked to load it.
        UserAgentManager.getInstance().updateUserAgent(this, url);

        if (provider != null) {
            provider.loadUrl(url);
        }

        // userEnter and the listener are updated even without a provider, and the listener gets
        // the normalized URL, e.g. "" for a null argument.
        userEnter = enter;
        notifyUrlLoad(url);
    }

    /**
     * Same steps as loadUrlWithUserFlag, except the headers map goes to the provider with the URL.
     */
    public void loadUrlWithHeaders(String url, String extra, boolean enter, Map<String, String> headers) {
        if (url == null) {
            url = "";
        }
        if (!url.startsWith("javascript:")) {
            adBlockEnabled = false;
        }

        UserAgentManager.getInstance().updateUserAgent(this, url);

        if (provider != null) {
            provider.loadUrl(url, headers);
        }

        userEnter = enter;
        notifyUrlLoad(url);
    }


    public void loadUrl(String url) {
        // Treats the load as not user-entered, so userEnter becomes false.
        loadUrlWithUserFlag(url, null, false);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo info) {

        return provider != null ? provider.onCreateInputConnection(info) : null;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        return provider != null ? provider.onGenericMotionEvent(event) : false;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {

        return provider != null ? provider.onHoverEvent(event) : false;
    }

    @Override
    public void onInitializeAccessibilityEvent(
            AccessibilityEvent event) {
        if (provider != null) {
            provider.onInitializeAccessibilityEvent(event);
        }

    }

    @Override
    public void onInitializeAccessibilityNodeInfo(
            AccessibilityNodeInfo info) {
        if (provider != null) {
            provider.onInitializeAccessibilityNodeInfo(info);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return provider != null ? provider.onKeyDown(keyCode, event) : false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return provider != null ? provider.onKeyMultiple(keyCode, repeatCount, event) : false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return provider != null ? provider.onKeyUp(keyCode, event) : false;
    }

    public void pause() {
        if (provider != null) {
            provider.onPause();
        }

    }

    public void resume() {
        if (provider != null) {
            provider.onResume();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return provider != null ? provider.onTouchEvent(event) : false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return provider != null ? provider.onTrackballEvent(event) : false;
    }

    public void pauseTimers() {
        if (provider != null) {
            provider.pauseTimers();
        }

    }

    @Override
    @SuppressLint({"Override"})
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        return provider != null ? provider.performAccessibilityAction(action, arguments) : false;
    }

    @Override
    public boolean performLongClick() {
        return provider != null ? provider.performLongClick() : false;
    }

    public void reload(String url) {
        // With a provider but no current URL, a non-empty url is loaded fresh through loadUrl,
        // which also notifies the listener and clears userEnter. Otherwise the user agent is
        // refreshed for the current URL and the provider reloads. Example: getUrl() null and url
        // "" take the reload path.
        adBlockEnabled = false;
        if (provider != null) {
            if (getUrl() == null && !TextUtils.isEmpty(url)) {
                loadUrl(url);
            } else {
                UserAgentManager.getInstance().updateUserAgent(this, getUrl());
                provider.reload();
            }
        }
    }

    public void removeJsInterface(String className) {
        // Below native support, className is not used for lookup: every JsBridge handler is
        // cleared.
        if (JsBridge.nativeSupported) {
            if (provider != null) {
                provider.removeJavascriptInterface(className);
            }
        } else {
            jsBridge.clearHandlers();
        }
    }

    public void requestFocusNodeHref(Message hrefMsg) {
        if (provider != null) {
            provider.requestFocusNodeHref(hrefMsg);
        }
    }

    public IKWebBackForwardList restoreState(Bundle inState) {
        return provider != null ? provider.restoreState(inState) : null;
    }

    public void resumeTimers() {
        if (provider != null) {
            provider.resumeTimers();
        }
    }

    public IKWebBackForwardList saveState(Bundle outState) {
        return provider != null ? provider.saveState(outState) : null;
    }

    public void setEmbeddedTitleBar(View titleBar) {
        if (provider != null) {
            provider.setEmbeddedTitleBar(titleBar);
        }
    }

    public void setDownloadListener(IKDownloadListener listener) {
        if (provider != null) {
            provider.setDownloadListener(listener);
        }
    }

    public void setInitialScale(int scaleInPercent) {
        if (provider != null) {
            provider.setInitialScale(scaleInPercent);
        }
    }

    public void setNetworkAvailable(boolean networkUp) {
        if (provider != null) {
            provider.setNetworkAvailable(networkUp);
        }
    }

    @Override
    public void setScrollBarStyle(int style) {
        if (provider != null) {
            provider.setScrollBarStyle(style);
        }

    }

    /**
     * The client receives only the listener held at this moment, so setUrlLoadListener must come
     * first for a BrowserWebViewClient to see it; later listener changes do not reach it.
     */
    public void setKWebViewClient(IKWebViewClient client) {
        if (provider != null) {
            provider.setKWebViewClient(client);
            if (client instanceof BrowserWebViewClient) {
                ((BrowserWebViewClient) client).setUrlLoadListener(this.urlLoadListener);
            }
        }
    }

    public void setKWebViewDataClient(IKWebViewDataClient client) {
        if (provider != null) {
            provider.setKWebViewDataClient(client);
        }
    }

    public void stopLoading() {
        if (provider != null) {
            provider.stopLoading();
        }
    }

    /**
     * Unlike most methods here, this and getReferer assume a provider is set.
     */
    public View getInnerView() {
        return provider.getView();
    }

    public String getReferer() {
        return provider.getReferer();
    }

    public void freeMemory() {
        if (provider != null) {
            provider.freeMemory();
        }

    }

    public void setAdBlockEnabled(boolean enabled) {
        adBlockEnabled = enabled;
    }

    public void setMobileUserAgent(boolean enabled) {
        mobileUserAgent = enabled;
    }

    public boolean isMobileUserAgent() {
        return mobileUserAgent;
    }

    public boolean getSmartChaged() {
        return smartChanged;
    }

    public void setSmartChanged(boolean changed) {
        smartChanged = changed;
    }

    /**
     * Affects later loads through notifyUrlLoad, and any client passed to setKWebViewClient
     * afterwards.
     */
    public void setUrlLoadListener(UrlLoadListener urlLoadListener) {
        this.urlLoadListener = urlLoadListener;
    }

    public UrlLoadListener getUrlLoadListener() {
        return this.urlLoadListener;
    }

    /**
     * Switches the provider's background first, then applies night mode through NightModeInjector,
     * which runs even with no provider.
     */
    public void applyBackgroundColor(boolean nightModeSetting, boolean nightEnvironmentChanged) {

        if (provider != null) {
            provider.switchBackgroundColor(nightModeSetting);
        }

        NightModeInjector.getInstance().applyNightMode(this, nightModeSetting, nightEnvironmentChanged);
    }

    @Override
    public void setOnCreateContextMenuListener(OnCreateContextMenuListener listener) {
        if (provider != null) {
            provider.setOnCreateContextMenuListener(listener);
        }
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        if (provider != null) {
            provider.setOnLongClickListener(listener);
        }
    }

    /**
     * Called after each URL load with the normalized URL; does nothing when no listener is set.
     */
    private void notifyUrlLoad(String originalUrl) {
        if (this.urlLoadListener != null) {
            urlLoadListener.onUrlLoad(originalUrl);
        }
    }

    /**
     * Assumes a provider is set, as does the touch listener setter below.
     */
    public void setOnScrollChangedListener(IKOnScrollChangedListener listener) {
        provider.setOnScrollChangedListener(listener);
    }

    public void setOnTouchEventListener(ElementWebView.IKOnTouchEventListener listener) {
        provider.setOnTouchEventListener(listener);
    }

}
