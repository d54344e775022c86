/*
 * Exposes one IKWebSettings view over several ElementWebView instances: almost every getter and
 * setter forwards to whatever settings the CurrentWebViewDelegate reports as current, looked up
 * afresh on each call, so switching the current view needs no resync here. Private browsing, user
 * agent and text zoom differ: the value is first set on the current view, then read back and
 * copied to every still-reachable view in the shared soft-reference list. Static helpers give a
 * new view its user agent and text zoom from SettingsModel, and duplicateCurrentSettings copies
 * private mode and user agent onto a given view.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.content.Context;

import com.drarivik.browser.core.apis.IKWebSettings;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.utils.BrowserLog;

import java.lang.ref.SoftReference;
import java.util.LinkedList;

public class QuickWebViewSettings implements IKWebSettings {
    /**
     * Queried on every call instead of caching a settings object, so each call acts on the view
     * that is current at that moment.
     */
    CurrentWebViewDelegate mCurrentWebViewDelegate;
    /**
     * Held by reference, not copied, so views the caller adds later are reached by the broadcasts;
     * entries cleared by the garbage collector are skipped but never removed here.
     */
    LinkedList<SoftReference<ElementWebView>> mElementWebViews;

    public QuickWebViewSettings(LinkedList<SoftReference<ElementWebView>> elementWebViews, CurrentWebViewDelegate currentWebViewDelegate) {
        mCurrentWebViewDelegate = currentWebViewDelegate;
        mElementWebViews = elementWebViews;
    }

    /**
     * Configures only the given view and broadcasts nothing; the user agent comes from
     * SettingsModel at call time, so a later change to the mobile/desktop choice needs this to run
     * again or a setUserAgentString call.
     */
    public static void setUpDefaultSettings(Context context, ElementWebView elementWebView) {
        final IKWebSettings elementSettings = elementWebView.getElementSettings();

        // When mobile UA is on, the engine's default string is used; otherwise a fixed desktop
        // Safari-style string replaces it.
        String userAgent = SettingsModel.getInstance().isWebViewMobileUa() ? elementSettings.getDefaultUserAgent(context)
                : "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_3) AppleWebKit/537.75.14 (KHTML, like Gecko) Version/7.0.3 Safari/7046A194A";
        // Appended after the ternary, so the token is present in both the mobile and desktop
        // strings.
        userAgent += " ABROWSERI/1";
        elementSettings.setUserAgentString(userAgent);
    }

    /**
     * Applies SettingsModel's page font size as the text zoom of this one view; other views are
     * untouched.
     */
    public static void setWebViewTextZoom(ElementWebView elementWebView) {
        elementWebView.getElementSettings().setTextZoom(SettingsModel.getInstance().getPageFontSize());
    }

    /**
     * Reports only the current view's state; the other views are assumed to match because the
     * setter below broadcasts.
     */
    public boolean isPrivateBrowsingEnabled() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().isPrivateBrowsingEnabled();
    }

    /**
     * @param flag 设置 私密浏览状态开/闭
     */
    public void setPrivateBrowsingEnabled(boolean flag) {
        // The current view is set first because the loop below copies the value read back from its
        // settings, not the flag itself.
        mCurrentWebViewDelegate.getCurrentElementSettings().setPrivateBrowsingEnabled(flag);
        for (SoftReference<ElementWebView> sr : mElementWebViews) {
            ElementWebView elementWebView = sr.get();
            if (elementWebView != null) {
                // Goes through ElementWebView.setPrivateBrowsingEnabled rather than its settings
                // object, as duplicateCurrentSettings does; a view whose soft reference was
                // cleared is skipped.
                elementWebView.setPrivateBrowsingEnabled(mCurrentWebViewDelegate.getCurrentElementSettings().isPrivateBrowsingEnabled());
            }
        }
    }

    /**
     * The font family accessors from here on read and write only the current view; other views
     * keep their own fonts.
     */
    public void setStandardFontFamily(String font) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setStandardFontFamily(font);
    }

    public String getStandardFontFamily() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().getStandardFontFamily();
    }

    public void setFixedFontFamily(String font) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setFixedFontFamily(font);
    }

    public String getFixedFontFamily() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().getFixedFontFamily();
    }

    public void setSansSerifFontFamily(String font) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setSansSerifFontFamily(font);
    }

    public String getSansSerifFontFamily() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().getSansSerifFontFamily();
    }

    public void setSerifFontFamily(String font) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setSerifFontFamily(font);
    }

    public String getSerifFontFamily() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().getSerifFontFamily();
    }

    public void setCursiveFontFamily(String font) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setCursiveFontFamily(font);
    }

    public String getCursiveFontFamily() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().getCursiveFontFamily();
    }

    public void setFantasyFontFamily(String font) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setFantasyFontFamily(font);
    }

    public String getFantasyFontFamily() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().getFantasyFontFamily();
    }

    /**
     * Font sizes are passed through as given, with no range check here, and only to the current
     * view.
     */
    @Override
    public void setMinimumFontSize(int size) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setMinimumFontSize(size);
    }

    public int getMinimumFontSize() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().getMinimumFontSize();
    }

    @Override
    public void setMinimumLogicalFontSize(int size) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setMinimumLogicalFontSize(size);
    }

    public int getMinimumLogicalFontSize() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().getMinimumLogicalFontSize();
    }

    @Override
    public void setDefaultFontSize(int size) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setDefaultFontSize(size);
    }

    public int getDefaultFontSize() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().getDefaultFontSize();
    }

    @Override
    public void setDefaultFixedFontSize(int size) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setDefaultFixedFontSize(size);
    }

    public int getDefaultFixedFontSize() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().getDefaultFixedFontSize();
    }

    @Override
    public void setJavaScriptEnabled(boolean flag) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setJavaScriptEnabled(flag);
    }

    public boolean getJavaScriptEnabled() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().getJavaScriptEnabled();
    }

    @Override
    public void setLoadsImagesAutomatically(boolean flag) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setLoadsImagesAutomatically(flag);
    }

    @Override
    public boolean getLoadsImagesAutomatically() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().getLoadsImagesAutomatically();
    }

    public void setPluginsEnabled(boolean flag) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setPluginsEnabled(flag);
    }

    @Override
    public void setPluginState(PluginState state) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setPluginState(state);
    }

    public PluginState getPluginState() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().getPluginState();
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    public boolean getJavaScriptCanOpenWindowsAutomatically() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().getJavaScriptCanOpenWindowsAutomatically();
    }

    public void setDefaultTextEncodingName(String encoding) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setDefaultTextEncodingName(encoding);
    }

    @Override
    public String getDefaultTextEncodingName() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().getDefaultTextEncodingName();
    }

    @Override
    public void setUserAgentString(String ua) {
        // Set on the current view first so the broadcast below can read back what its settings
        // actually hold.
        mCurrentWebViewDelegate.getCurrentElementSettings().setUserAgentString(ua);
        // broadcast
        for (SoftReference<ElementWebView> sr : mElementWebViews) {
            ElementWebView webView = sr.get();
            if (webView != null) {
                // Each live view receives the current view's stored string rather than the
                // argument, so all views end up agreeing with the current one.
                webView.getElementSettings().setUserAgentString(mCurrentWebViewDelegate.getCurrentElementSettings().getUserAgentString());
            }
        }
    }

    @Override
    public String getUserAgentString() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().getUserAgentString();
    }

    @Override
    public void setSupportZoom(boolean support) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setSupportZoom(support);
    }


    public boolean supportZoom() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().supportZoom();
    }

    @Override
    public void setLayoutAlgorithm(LayoutAlgorithm layoutAlgorithm) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setLayoutAlgorithm(layoutAlgorithm);
    }

    @Override
    public void setLoadWithOverviewMode(boolean overview) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setLoadWithOverviewMode(overview);
    }

    public boolean getLoadWithOverviewMode() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().getLoadWithOverviewMode();
    }

    @Override
    public void setUseWideViewPort(boolean use) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setUseWideViewPort(use);
    }

    public boolean getUseWideViewPort() {
        return mCurrentWebViewDelegate.getCurrentElementSettings().getUseWideViewPort();
    }

    public void setNeedInitialFocus(boolean flag) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setNeedInitialFocus(flag);
    }

    public void setSupportMultipleWindows(boolean support) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setSupportMultipleWindows(support);
    }

    @Override
    public void setAllowFileAccess(boolean allow) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setAllowFileAccess(allow);
    }

    public void setDefaultZoom(ZoomDensity zoom) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setDefaultZoom(zoom);
    }

    public void setLightTouchEnabled(boolean enabled) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setLightTouchEnabled(enabled);
    }

    @Override
    public void setSaveFormData(boolean save) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setSaveFormData(save);
    }

    @Override
    public void setSavePassword(boolean save) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setSavePassword(save);
    }

    @Override
    public void setAppCacheEnabled(boolean flag) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setAppCacheEnabled(flag);
    }

    @Override
    public void setDatabaseEnabled(boolean flag) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setDatabaseEnabled(flag);
    }

    @Override
    public void setDomStorageEnabled(boolean flag) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setDomStorageEnabled(flag);
    }

    public void setGeolocationEnabled(boolean flag) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setGeolocationEnabled(flag);
    }

    public void setAppCacheMaxSize(long appCacheMaxSize) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setAppCacheMaxSize(appCacheMaxSize);
    }

    @Override
    public void setAppCachePath(String appCachePath) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setAppCachePath(appCachePath);
    }

    @Override
    public void setDatabasePath(String databasePath) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setDatabasePath(databasePath);
    }

    @Override
    public void setGeolocationDatabasePath(String geolocationDatabasePath) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setGeolocationDatabasePath(geolocationDatabasePath);
    }

    /**
     * Interface method; forwards to the same setSupportMultipleWindows call as the non-override
     * method above.
     */
    @Override
    public void setSupportMultiWindows(boolean supportMultiWindows) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setSupportMultipleWindows(supportMultiWindows);
    }

    @Override
    public void setCacheMode(int mode) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setCacheMode(mode);
    }

    @Override
    public void setTextZoom(int textZoom) {
        // Logs each requested zoom under the "webviewdbg" tag before it is applied.
        BrowserLog.debug("webviewdbg", "setTextZoom : %d", textZoom);
        // Set on the current view before the loop, which reads the zoom back from it.
        mCurrentWebViewDelegate.getCurrentElementSettings().setTextZoom(textZoom);
        for (SoftReference<ElementWebView> sr : mElementWebViews) {
            ElementWebView elementWebView = sr.get();
            if (elementWebView != null) {
                // Other views receive the value reported by getWebViewTextZoom on the current
                // settings, not the textZoom argument directly.
                elementWebView.getElementSettings().setTextZoom(mCurrentWebViewDelegate.getCurrentElementSettings().getWebViewTextZoom());
            }
        }
    }

    @Override
    public void setBlockNetworkImage(boolean block) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setBlockNetworkImage(block);
    }

    @Override
    public String getDefaultUserAgent(Context context) {
        return mCurrentWebViewDelegate.getCurrentElementSettings().getDefaultUserAgent(context);
    }

    @Override
    public void setAllowFileAccessFromFileURLs(boolean allow) {
        mCurrentWebViewDelegate.getCurrentElementSettings().setAllowFileAccessFromFileURLs(allow);
    }

    /**
     * Copies only private mode and user agent; fonts, zoom, JavaScript and other settings on the
     * target stay as they were, and the target is not added to the shared list.
     */
    public void duplicateCurrentSettings(ElementWebView targetWebView) {
        targetWebView.setPrivateBrowsingEnabled(mCurrentWebViewDelegate.getCurrentElementSettings().isPrivateBrowsingEnabled());
        targetWebView.getElementSettings().setUserAgentString(mCurrentWebViewDelegate.getCurrentElementSettings().getUserAgentString());
    }
}
