/*
 * Holds the browsing state of one tab around a single KWebView: whether it shows the home page,
 * the last home page or a web page, its parent and child tabs, load progress, info bars, safety
 * level, translation and user agent. Page loads enter through loadEntry, which may swap in a
 * preloaded, fresh or safe view through replaceWebView. Back and forward go through HomePageState,
 * which chooses between webview history and the home pages and reports each move to the action
 * listener. The resumed flag decides whether the view is paused, whether saved state is restored
 * and whether the listener hears updates. saveState and toWebDataItem turn the tab into a bundle
 * and a WebHistoryItem2, and writeToBundle maps an item back using the same key pairing.
 */
package com.drarivik.browser;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebSettings;

import com.drarivik.browser.content.widget.infobar.InfoBar;
import com.drarivik.browser.content.widget.infobar.InfoBarContainer;
import com.drarivik.browser.core.apis.IKWebBackForwardList;
import com.drarivik.browser.core.apis.IKWebBackForwardListClient;
import com.drarivik.browser.core.apis.IKWebHistoryItem;
import com.drarivik.browser.core.apis.IKWebSettings;
import com.drarivik.browser.core.apis.IKWebViewProvider;
import com.drarivik.browser.core.apis.IKWebViewSaveState;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.core.glue.NightModeInjector;
import com.drarivik.browser.core.kandroidwebview.ElementWebView;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.env.EnvInfo;
import com.drarivik.browser.home.SearchHistoryTable;
import com.drarivik.browser.local.LocalUrls;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.model.impl.manager.UserAgentManager;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.DeviceUtils;
import com.drarivik.browser.content.widget.util.UrlUtils;
import com.drarivik.browser.view.controller.HomeController;
import com.drarivik.browser.webdata.IWebViewHistory;
import com.drarivik.browser.webdata.MultiWebViewHistory;
import com.drarivik.browser.webdata.PageHistoryData;
import com.drarivik.browser.webdata.WebHistoryItem2;
import com.drarivik.safe.SafeService;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.chromium.base.ThreadUtils;

public class KTab {

    /**
     * Blocks canTranslate while true. The field starts true, so a tab cannot translate until this
     * is cleared or startTranslate runs.
     */
    public void setTranslatePending(boolean translatePending) {
        this.translatePending = translatePending;
    }

    // 表示当前KTab是否可以进行翻译
    public boolean canTranslate() {
        // All three must hold: translation turned on, a non-empty target language and no pending
        // block. Before any language is set, the empty default keeps this false.
        return mTranslateEnabled && !mTranslateLanguage.isEmpty() && !translatePending;
    }

    public boolean isTranslateAvailable() {
        return mTranslateAvailable;
    }

    /**
     * Turning availability off also forgets the injected script. The next startTranslate then
     * injects it again instead of calling translatePage on a page that lacks it.
     */
    public void setTranslateAvailable(boolean translateAvailable) {
        this.mTranslateAvailable = translateAvailable;
        if (!this.mTranslateAvailable) {
            this.mScriptInjected = false;
        }
    }

    public boolean isTranslateEnabled() {
        return mTranslateEnabled;
    }

    /**
     * An empty argument keeps the previously set language. The page is touched only while
     * translation is available. The first call injects the script, and once mScriptInjected is
     * set, later calls run translatePage with the stored language directly.
     */
    public void startTranslate(String mLanguage) {
        if (!mLanguage.isEmpty()) {
            setTranslateLanguage(mLanguage);
        }
        mTranslateEnabled = true;
        translatePending = false;
        if (isTranslateAvailable()) {
            if (mScriptInjected) {
                getActiveWebView().loadUrl("javascript:translatePage('" + mTranslateLanguage + "')");
            } else {
                injectTranslateScript();
            }
        }
    }

    /**
     * Turning translation off reaches the page only when the script was injected; otherwise just
     * the flag changes.
     */
    public void stopTranslate() {
        mTranslateEnabled = false;
        if (mScriptInjected) {
            getActiveWebView().loadUrl("javascript:cancelTranslatePage()");
        }
    }

    public String getTranslateLanguage() {
        return mTranslateLanguage;
    }

    /**
     * The write is made under the tab's own monitor.
     */
    public void setTranslateLanguage(String language) {
        synchronized (this) {
            mTranslateLanguage = language;
        }
    }

    /**
     * The flag is set before the load, so a second startTranslate made before the script has run
     * calls translatePage rather than injecting again.
     */
    private void injectTranslateScript() {
        mScriptInjected = true;
        getActiveWebView()
                .loadUrl("javascript:translate_init_script = document.createElement('script'); translate_init_script.type = \"text/javascript\"; translate_init_script.src = 'liebiao/vendor/translate.js';document.body.appendChild(translate_init_script);");
    }

    /**
     * Hot sites turn on prefetch access in the bridge and set the cache mode to prefer cached
     * data; other pages only turn prefetch off. The bridge is null until replaceWebView creates
     * one for a view attached without restore. The start time recorded here is what onPageFinished
     * measures against.
     */
    public void onPageStarted(String url) {
        if (jsBridge != null) {
            if (UrlData.isHotSite(url)) {
                jsBridge.setPrefetchAccessibility(true);
                setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                jsBridge.setPrefetchAccessibility(false);
            }
        }
        pageStartTime = System.currentTimeMillis();

        if (webView != null) {
            webView.setUrlFrom(urlFrom);
        }
    }

    public void onPageFinished(String url) {

        // Timing is recorded only for the URL last stored by setLastUrl or shouldReloadUrl.
        // Example: start at 1000 ms and finish at 1450 ms gives 450 ms. If the clock reads earlier
        // than the start, elapsed is 0 and nothing is recorded.
        if (url != null && url.equals(lastUrl)) {
            long timePageFinished = System.currentTimeMillis();
            long elapsedTime = timePageFinished > pageStartTime ? timePageFinished - pageStartTime : 0;
            if (elapsedTime > 0) {
                LoadTimeCache.getInstance().recordTiming(url, elapsedTime);
            }
        }

        // On KitKat and later, a tab set to use the original URL reports that URL again, with a
        // null title, once the page finishes.
        if (DeviceUtils.isKitKatOrAbove()) {
            if (useOriginalUrl && stateListener != null) {
                stateListener.onUrlChanged(webView.getOriginalUrl(), null);
            }
        }

        // Passes the tab's urlFrom marker again, as onPageStarted does, so a change made during
        // the load reaches the view.
        if (webView != null) {
            webView.setUrlFrom(urlFrom);
        }
    }

    /**
     * One-shot. The first redirect after setHomeRedirect(true) saves the keyword taken from the
     * URL and clears the flag. In incognito mode nothing is saved and the flag stays set for a
     * later call.
     */
    public void notifyHomeRedirect(String url) {
        if (homeRedirect && !SettingsModel.getInstance().isIncognitoMode()) {
            homeRedirect = false;
            SearchHistoryTable.saveSearch(UrlUtils.extractKeyword(url), 1);
        }
    }

    public void setHomeRedirect(boolean homeRedirect) {
        this.homeRedirect = homeRedirect;
    }

    public void setLastUrl(String url) {
        lastUrl = url;
    }

    public String getLastUrl() {
        return lastUrl;
    }

    public Bundle getPendingBundle() {
        return pendingBundle;
    }

    /**
     * Boxed value as passed to the constructor; saveState unboxes it into the bundle.
     */
    public Boolean isCloseOnExit() {
        return closeOnExit;
    }

    public void setRestoreBundle(Bundle bundle) {
        this.restoreBundle = bundle;
    }

    public void setPendingBundle(Bundle bundle) {
        this.pendingBundle = bundle;
    }

    /**
     * urlFrom records where the tab's URL came from: 0 is the initial state, 1 follows
     * clearInitialState, and 2 is the history state, which is saved as isfromthirdapp. Turning the
     * history state off returns to 0, not 1.
     */
    public boolean isInitialState() {
        return urlFrom == 0;
    }

    public void clearInitialState() {
        urlFrom = 1;
    }

    public boolean isHistoryState() {
        return urlFrom == 2;
    }

    public void setHistoryState(boolean historyState) {
        if (historyState) {
            urlFrom = 2;
        } else {
            urlFrom = 0;
        }
    }

    /** A tab opened for another app closes when the user leaves it, back to that app. */
    public void setCloseOnExit(boolean closeOnExit) {
        this.closeOnExit = closeOnExit;
    }

    /** On a web page back always leads somewhere (the previous page or home). */
    public boolean canGoBack() {
        // Only the home page state depends on the view, where going back needs webview history.
        // Every other state, including none and last home, returns true.
        return !isHomePage() || (webView != null && webView.canGoBack());
    }

    /**
     * Forward means leaving a home page or stepping forward, so the decision is left to
     * HomePageState.canShowHome.
     */
    public boolean canGoForward() {
        return homeState.canShowHome();
    }

    public void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**
     * A sticky tab reports every progress update as a finished load and keeps its navigating flag
     * in clearNavigating.
     */
    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    /**
     * Any real page load, meaning a non-empty URL that is not a javascript URL, clears the
     * end-home marker and its saved history index. replaceWebView also fires this directly when a
     * preloaded view is attached.
     */
    private KWebView.UrlLoadListener urlLoadListener = new KWebView.UrlLoadListener() {

        @Override
        public void onUrlLoad(String url) {
            if (!TextUtils.isEmpty(url) && !url.startsWith("javascript")) {
                homeState.setHasEndHome(false);
            }
        }

    };

    private final KTabController tabController;
    private KTabController.IKTabStateChangedListener stateListener;

    // WebView current showing
    private KWebView webView;

    // The webview data to restore
    private Bundle restoreBundle;

    // Holds bundle until we create webview
    private Bundle pendingBundle;

    private HomePageState homeState;
    private boolean refreshPending = false;
    private boolean navigating = false;
    private boolean unusedFlag = false;
    private boolean visible = true;

    private KTab parentTab;
    private Vector<KTab> childTabs;

    private Object userData;
    private String referrer;
    private int progress = 0;
    private String lastTitle;
    private String lastUrl = null;
    private boolean restored = false;
    private int urlFrom;
    private long pageStartTime = 0;

    private boolean closed = false;

    private Boolean closeOnExit;
    private boolean hasDocumentLoaded;
    private KTabController.IKTabActionListener actionListener;

    private JsBridgeHandler jsBridge = null;

    private static Bitmap placeholderBitmap = null;

    private String appId;
    private String initialUrl;
    private boolean sticky = false;
    private String defaultUserAgent = null;

    /**
     * STATE_NONE is the state of a new tab until setState moves it. STATE_LAST_HOME_PAGE is the
     * end home shown after the webview history, reached through goToEndHome or a restored
     * isEndHome flag.
     */
    public static enum TabState {
        STATE_NONE,
        STATE_HOME_PAGE,
        STATE_WEB_PAGE,
        STATE_LAST_HOME_PAGE,
    }

    private TabState state = TabState.STATE_NONE;

    /**
     * Decides how back and forward move between webview history and the home pages. hasEndHome
     * with historyIndex records that an end home page sits after the history entry at that index.
     * endHomeShown covers the span of the end-home callback. Its state checks read the outer tab's
     * state field.
     */
    private final class HomePageState {
        public boolean hasEndHome = false;
        public int historyIndex = -1;
        private boolean endHomeShown = false;

        public HomePageState() {
        }

        public boolean isNotHome() {
            return !isHome();
        }

        /**
         * Whether the home page may be left for the web page.
         */
        synchronized public boolean canShowHome() {
            // First rule: on the home page with a real original URL, forward returns to that page.
            // An original URL of about:blank fails this, and the rules below decide.
            if (isHome()) {
                String original = getOriginalUrl();
                BrowserLog.debug("tabdbg", "original url : %s", original);
                if (isValidUrl(original)) {
                    return true;
                }
            }

            // With an end home recorded, forward is allowed unless that end home is already
            // showing; the view's own forward history is not consulted here.
            if (hasEndHome) {
                return !isLastHome() && !endHomeShown;
            }

            if (isHome() && isValidUrl(getOriginalUrl())) {
                return true;
            }

            // Last rule: fall back to the view's forward history.
            return webView != null && webView.canGoForward();
        }

        /**
         * Goes back in the webview history or falls back to the home page.
         */
        synchronized public boolean tryNavigateHome() {
            // From the end home, back returns to the web page and reports that no history step was
            // taken.
            if (isLastHome() || endHomeShown) {
                goToWebPage();
                return false;
            }

            if (webView != null) {
                // shouldReloadUrl runs first and may stop a load in progress and record lastUrl.
                // If it asks for no reload, or the view has no real original URL, back steps
                // through webview history when there is any. That step updates the user agent for
                // the target entry and flags a pending safety check when the current page is the
                // unsafe warning page. If it asks to reload a real page, the stopped load counts
                // as handled and true is returned.
                if (!shouldReloadUrl() || webView.getOriginalUrl() == null || webView.getOriginalUrl().equals("about:blank")) {
                    if (webView.canGoBack()) {
                        navigateHistory(true);

                        if (isUnsafeUrl(webView.getUrl())) {
                            setPendingSafeCheck(true);
                        }
                        webView.goBack();
                        return true;
                    }
                } else {
                    return true;
                }
            }

            // No history step was possible, so the listener is told the tab went back to home.
            // False is returned whether or not a listener is set.
            if (actionListener != null) {
                // urlFrom is read before onTabBackToHome so the third-app check reflects the state on
                // entry.
                boolean fromThirdApp = (urlFrom == 2);
                actionListener.onTabBackToHome(KTab.this);

                // A tab whose urlFrom was 2 on entry is not moved to the home state here.
                if (!fromThirdApp) {
                    setState(TabState.STATE_HOME_PAGE);
                }

            }
            return false;
        }

        /**
         * Update webview and ui state
         */
        synchronized public void updateHomeState() {
            // Nothing happens unless canShowHome allows it. With an end home: from home go to the
            // web page, otherwise step forward in history or, at its end, show the end home.
            // Without one: step forward when possible, else go to the web page. On home or without
            // a view, tryGoForward is not attempted.
            if (canShowHome()) {
                if (hasEndHome) {
                    if (isHome()) {
                        goToWebPage();
                        return;
                    }
                    if (webView != null) {
                        if (webView.canGoForward()) {
                            tryGoForward();
                        } else {
                            goToEndHome();
                        }
                    }
                } else if (webView == null || isHome() || !tryGoForward()) {
                    goToWebPage();
                }
            }
        }

        synchronized public void setHasEndHome(boolean hasHome) {
            // Setting the marker needs a view and a back-forward list. It then records the current
            // index as the point after which the end home sits and shows the end home at once. Any
            // other case, including false, clears the marker and resets the index to -1.
            if (hasHome && webView != null) {
                IKWebBackForwardList webForwardList = webView.copyBackForwardList();
                if (webForwardList != null) {
                    this.hasEndHome = hasHome;
                    this.historyIndex = webForwardList.getCurrentIndex();
                    goToEndHome();
                } else {
                    this.hasEndHome = false;
                    this.historyIndex = -1;
                }
            } else {
                this.hasEndHome = false;
                this.historyIndex = -1;
            }
        }

        synchronized public boolean isLastHome() {
            return KTab.this.state == TabState.STATE_LAST_HOME_PAGE;
        }

        synchronized public boolean isHome() {
            return KTab.this.state == TabState.STATE_HOME_PAGE;
        }

        synchronized public int getHistoryIndex() {
            return historyIndex;
        }

        /**
         * isEndHome is also saved as true during the end-home callback, before the state has
         * switched. restoreHomeStateFrom reads the same three keys.
         */
        synchronized public void saveHomeState(Bundle bundle) {
            if (bundle != null) {
                bundle.putBoolean("hasEndHome", hasEndHome);
                bundle.putBoolean("isEndHome", isLastHome() || endHomeShown);
                bundle.putInt("historyIndex", getHistoryIndex());
            }
        }

        /**
         * A null bundle changes nothing. The state can only move to last home here, never away
         * from it. It is assigned directly, so setState's view update does not run.
         */
        public void restoreHomeStateFrom(Bundle bundle) {
            if (bundle != null) {
                hasEndHome = bundle.getBoolean("hasEndHome", false);
                historyIndex = bundle.getInt("historyIndex", -1);

                boolean isEndHome = bundle.getBoolean("isEndHome", false);
                if (isEndHome) {
                    KTab.this.state = TabState.STATE_LAST_HOME_PAGE;
                }
            }
        }

        /**
         * endHomeShown is true only while onTabGoToEndHome runs. Any home-state query made from inside
         * that callback therefore sees the end home as already shown.
         */
        private void goToEndHome() {
            endHomeShown = true;
            actionListener.onTabGoToEndHome(KTab.this);
            endHomeShown = false;
            // The state switches only after the callback returns, so during the callback
            // isLastHome is still false and endHomeShown marks the end home instead.
            setState(TabState.STATE_LAST_HOME_PAGE);
        }

        private void goToWebPage() {
            // Without an action listener nothing changes, including the state. Otherwise any
            // pending refresh is dropped before the listener shows the page.
            if (actionListener != null) {
                setRefreshPending(false);
                actionListener.onTabGoToWebPage(KTab.this);
                setState(TabState.STATE_WEB_PAGE);
            }
        }

        /**
         * Moves forward only when history allows, updating the user agent for the target entry
         * first. A view must be attached, which updateHomeState checks before calling.
         */
        private boolean tryGoForward() {
            if (webView.canGoForward()) {
                navigateHistory(false);
                webView.goForward();
                return true;
            }
            return false;
        }
    }

    /**
     * Package-private. The tab starts with no view and in STATE_NONE, and initialUrl answers
     * getOriginalUrl until a view is attached.
     */
    KTab(KTabController controller, boolean closeOnExit, String appId, String url) {
        tabController = controller;
        webView = null;

        this.closeOnExit = closeOnExit;
        this.appId = appId;
        this.initialUrl = url;

        this.homeState = new HomePageState();
    }

    /**
     * Only a real change updates the view's pause state, so setting the current state again does
     * not pause or resume anything.
     */
    public void setState(TabState state) {
        if (state != this.state) {
            this.state = state;
            updateStateView();
        }
    }

    public TabState getState() {
        return this.state;
    }

    public boolean isHomeOrLastHome() {
        return isHomePage() || isLastHomePage();
    }

    public boolean isHomePage() {
        return state == TabState.STATE_HOME_PAGE;
    }

    public boolean isLastHomePage() {
        return state == TabState.STATE_LAST_HOME_PAGE;
    }

    /**
     * Starts false, so a new tab reports paused until onResume runs.
     */
    private boolean resumed;

    /**
     * This acts only when resumed is true, and it clears the flag, so repeated calls do nothing.
     * The view is paused only on a web page.
     */
    public void onPause() {
        if (resumed) {
            resumed = false;

            if (state == TabState.STATE_WEB_PAGE) {
                // In home states updateStateView keeps the view paused, so only the web page state
                // touches the view here.
                webView.pause();
            }

            tabController.getDelegate().getMainController().onTabPaused(KTab.this);
        }
    }

    /**
     * This acts only when resumed is false, and it sets the flag. isPaused reports the opposite of
     * this flag.
     */
    public void onResume() {
        if (!resumed) {
            resumed = true;

            if (state == TabState.STATE_WEB_PAGE) {
                webView.resume();
            }

            tabController.getDelegate().getMainController().onTabResumed(KTab.this);
        }
    }

    /**
     * @return Whether this tab is paused (not resumed)
     */
    public boolean isPaused() {
        return !resumed;
    }

    public void setHasDocumentLoaded(boolean hasDocumentLoaded) {
        this.hasDocumentLoaded = hasDocumentLoaded;
    }

    public boolean hasDocumentLoaded() {
        return hasDocumentLoaded;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setReferrer(String url) {
        referrer = url;
    }

    /**
     * The safe level of the controller's current tab, which need not be this tab, is reset to 2
     * before the load. With safe set, a safe view replaces the current one unless the entry's
     * domain is a local URL.
     */
    public void loadEntry(UrlData entry, boolean canUseCache, boolean dnt, boolean safe, boolean noCache) {
        if (tabController != null && tabController.getCurrentTab() != null) {
            tabController.getCurrentTab().getSecurityState().setSafeLevel(2);
        }

        if ((entry == null || entry.domain != null) || safe) {
            if (safe && (entry == null || !LocalUrls.isLocalUrl(entry.domain))) {
                switchToSafeView();
            }
        }

        // A preloaded view may answer the entry. Otherwise a fresh view is swapped in only when
        // cache use was allowed but no preloaded view was used, and the page loads into whichever
        // view is current. Example: canUseCache true with no preloaded match gives a fresh view,
        // while canUseCache false keeps the existing view.
        if (entry != null) {
            boolean restored = canRestoreCached(canUseCache, dnt, noCache, entry.domain);

            if (!restored) {
                if (canUseCache) {
                    switchToFreshView();
                }

                final ElementWebView elementWebView = webView.getWebView();
                if (elementWebView != null) {
                    elementWebView.getAdblockerState().reset();
                }

                // A DNT header of 1 is sent when the caller asks for it or the Do Not Track
                // setting is on.
                if (dnt || SettingsModel.getInstance().isDoNotTrack()) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("DNT", "1");
                    webView.loadUrlWithHeaders(entry.domain, entry.host, true, extraHeaders);
                } else {
                    webView.loadUrlWithUserFlag(entry.domain, entry.host, true);
                }

                // After the load starts, the view gets the urlFrom marker and the navigating flag
                // is cleared.
                webView.setUrlFrom(urlFrom);
                setNavigating(false);
            }
        }
    }

    /**
     * Only a non-mobile request changes the user agent, to a fixed string with the app version
     * appended, before the shared load path. A mobile request leaves the current agent in place.
     */
    public void loadEntryWithUa(UrlData entry, boolean canUseCache, boolean dnt, boolean isMobileUA, boolean safe, boolean noCache) {
        if(!isMobileUA) {
            setMobileUA(isMobileUA);
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_3) AppleWebKit/537.75.14 (KHTML, like Gecko) Version/7.0.3 Safari/7046A194A ABROWSERI/" + EnvInfo.getVersion());
        }
        loadEntry(entry, canUseCache, dnt, safe, noCache);
    }

    /**
     * Takes a preloaded view from the manager, if one exists, and attaches it with restore set, so
     * no new bridge is created. The attached view then gets night mode, a safety check of its URL
     * and a bookmark lookup.
     */
    private boolean restoreFromCache() {
        // Try to replace with pre-loaded if possible
        KWebView cachedWebView = PreloadWebViewManager.getInstance().takePreloadedView(tabController);
        if (cachedWebView != null) {
            attachView(cachedWebView, true);
            NightModeInjector.getInstance().applyNightMode(KTab.this.webView, SettingsModel.getInstance().isNightMode(), false);

            securityState.checkUrl(webView.getUrl());
            tabController.getDelegate().getMainController().isBookmarked(webView.getUrl());
            return true;
        }
        return false;
    }

    private boolean canRestoreCached(boolean canUseCache, boolean dnt, boolean noCache, String url) {
        // The conditions are checked in order, so restoreFromCache, which replaces the view, runs
        // only after every other condition passes, including the preload manager accepting the
        // target URL and the current original URL.
        return canUseCache && !noCache && !dnt
                && PreloadWebViewManager.isPreloadable(url, webView.getOriginalUrl()) && restoreFromCache();
    }

    /**
     * Fresh and safe views differ only in the second createWebView argument. Both start without
     * saved state and keep the tab's private browsing mode.
     */
    private void switchToFreshView() {
        KWebView newView = tabController.createWebView((IKWebViewSaveState) null, false, isPrivateBrowsing());
        attachView(newView, false);
        notifyTitleAndFavicon(webView);
    }

    private void switchToSafeView() {
        KWebView newView = tabController.createWebView((IKWebViewSaveState) null, true, isPrivateBrowsing());
        attachView(newView, false);
        notifyTitleAndFavicon(webView);
    }

    /**
     * The private browsing flag is copied from the old view before replaceWebView destroys it. The
     * new view is shown, the tab is reattached to the controller and the full screen status points
     * at the inner view. Translation is marked available without clearing the injected flag.
     */
    private void attachView(KWebView newView, boolean shouldRestore) {
        newView.setPrivateBrowingEnabled(webView.isPrivateBrowsingEnabled());
        replaceWebView(newView, true, shouldRestore);
        tabController.attachTab(this, true, true);
        tabController.getDelegate().getMainController().getFullScreenStatus().setWebView(webView.getWebView());

        notifyTitleAndFavicon(webView);
        setTranslateAvailable(true);
    }

    public void setNavigating(boolean navigating) {
        this.navigating = navigating;
    }

    /**
     * The ternary binds last, so the whole conjunction is its condition. The result is isNotHome
     * only when the load cannot be skipped, a fresh load is needed and homeState exists; otherwise
     * it is false.
     */
    public boolean canUseHomeState() {
        return !canSkipLoad() && needsFreshLoad() && homeState != null ? homeState.isNotHome() : false;
    }

    public void clearNavigating() {
        // A sticky tab keeps its navigating flag.
        if (!sticky) {
            setNavigating(false);
        }
    }

    /**
     * A skippable load is a child tab still in its initial state with no back history, whose tab
     * is neither closed nor on the end home.
     */
    private boolean canSkipLoad() {
        if (webView != null && !isLastHomePage() && !closed) {
            return isInitialState() && !webView.canGoBack() && getParentTab() != null;
        }
        return false;
    }

    /**
     * A fresh load is needed unless the tab is in the history state with a view that has no back
     * history and is not on the end home.
     */
    private boolean needsFreshLoad() {
        return !isHistoryState() || webView == null
                || webView.canGoBack() || isLastHomePage();
    }

    public boolean isHomeStateActive() {
        return homeState != null ? homeState.canShowHome() : false;
    }

    /**
     * Steps back to the first history entry, updating the user agent before each step, then marks
     * the controller dirty.
     */
    public void unwindBlockedPages() {
        while (webView != null
                && webView.canGoBack()) {
            navigateHistory(true);
            webView.goBack();
        }
        tabController.markDirty();
    }

    /**
     * Set by tryNavigateHome when it backs out of the unsafe warning page.
     */
    private boolean pendingSafeCheck = false;

    public void setPendingSafeCheck(boolean pendingSafeCheck) {
        this.pendingSafeCheck = pendingSafeCheck;
    }

    /**
     * Marks the controller dirty before navigating, whatever the outcome. Returns true only when a
     * history step or a stopped load stood in for going home.
     */
    public boolean tryLoadHome() {
        tabController.markDirty();
        return homeState.tryNavigateHome();
    }

    /**
     * Matches when the URL contains the fixed address of the unsafe warning page.
     */
    private boolean isUnsafeUrl(String url) {
        return url != null && url.contains("http://cb.browser.example/webpage/unsafe.html");
    }

    /**
     * Decides whether a partly loaded page should be stopped and reloaded. On KitKat and later
     * this needs view progress of at most 50, no pending refresh and tab progress other than 100;
     * for example, view 40 and tab 60 gives true. Earlier versions also need a lastUrl that
     * differs from the view's URL. On true the URL is saved to lastUrl and loading stops. Without
     * a view URL the answer is false.
     */
    private boolean shouldReloadUrl() {
        boolean shouldLoad = false;
        if (webView.getUrl() != null) {
            if (DeviceUtils.isKitKatOrAbove()) {
                shouldLoad = (webView.getProgress() > 50 || isRefreshPending() || progress == 100) ? false : true;
            } else {
                shouldLoad = (lastUrl == null || lastUrl.equals(webView.getUrl()) || isRefreshPending() || progress == 100) ? false : true;
            }

            if (shouldLoad) {
                lastUrl = webView.getUrl();
                webView.stopLoading();
            }
        }

        return shouldLoad;
    }

    /**
     * Marks the controller dirty before recomputing, then lets HomePageState step forward or move
     * between the home and web page states.
     */
    public void refreshHomeState() {
        tabController.markDirty();
        homeState.updateHomeState();
    }

    public void setActionListener(KTabController.IKTabActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * A non-null listener at once receives the settings, title, icon and progress of the current
     * view through applySettings.
     */
    public void setStateListener(KTabController.IKTabStateChangedListener stateListener) {
        this.stateListener = stateListener;
        if (this.stateListener != null) {
            applySettings();
        }
    }

    public String getAppId() {
        return appId;
    }

    /**
     * True only for app ids that start with the browser's own load-from-browser prefix; a null id
     * gives false.
     */
    public boolean isFromKBrowser() {
        return appId != null ? appId.startsWith("_load_url_from_kbrowser_") : false;
    }

    /**
     * Before a view is attached, the URL the tab was created with is returned.
     */
    public String getOriginalUrl() {
        return webView != null ? webView.getOriginalUrl() : initialUrl;
    }

    public boolean isPrivateBrowsing() {
        return webView != null ? webView.isPrivateBrowsingEnabled() : false;
    }

    /**
     * Retrieve browser tab webView.
     *
     * @return The webView of the specified browser tab.
     */
    public KWebView getWebView() {
        return webView;
    }

    /**
     * Same view as getWebView; the tab holds a single view.
     */
    public KWebView getActiveWebView() {
        return webView;
    }

    /**
     * This public replacement keeps the new view hidden and gives it a fresh bridge.
     */
    public void setWebView(KWebView webView) {
        replaceWebView(webView, false, false);
    }

    /**
     * A null new view leaves the tab unchanged. Otherwise the old view is fully detached and
     * destroyed before the new one is stored, whatever showNewView says. showNewView only decides
     * whether the new view is shown.
     */
    private void replaceWebView(KWebView newWebView, boolean showNewView, boolean restoreState) {
        if (newWebView != null) {
            if (this.webView != null) {
                // Teardown order: the old view loses its JS interfaces and clients and its
                // settings are unregistered, then it leaves the container and is destroyed, and
                // the bridge tied to it is dropped.
                this.webView.removeJsInterface("__injectionJavaScriptObject___");
                this.webView.removeJsInterface("searchBoxJavaBridge_");
                this.webView.setKWebViewClient(null);
                this.webView.setKWebViewDataClient(null);
                SettingsModel.getInstance().unregisterWebSettings(this.webView.getSettings());
                tabController.getDelegate().getMainController().getContainer().removeView(this.webView);
                this.webView.destroy();
                this.jsBridge = null;
            }

            if (showNewView) {
                tabController.getDelegate().getMainController().showWebView(newWebView);
            }

            this.webView = newWebView;

            // A view attached without restore gets a new bridge under the injection interface
            // name. A restored view gets no bridge and instead runs the load listener with a
            // non-javascript URL, which clears the end-home marker.
            if (this.webView != null) {
                this.webView.setUrlLoadListener(this.urlLoadListener);
                if (!restoreState) {
                    jsBridge = new JsBridgeHandler(KTab.this);
                    this.webView.addJsInterface(jsBridge, "com.drarivik.browser.KInjectionJavaScriptObject",
                            "__injectionJavaScriptObject___");
                } else {
                    this.urlLoadListener.onUrlLoad("http://www.google.com/");
                }
            }
            // The default user agent is read again for every new view.
            updateUserAgent();
        }
    }

    /**
     * Caches the view's default agent for applyUserAgent; with no view or no settings, a fixed
     * fallback string is kept.
     */
    private void updateUserAgent() {
        if (webView != null) {
            IKWebSettings settings = webView.getSettings();
            if (settings != null) {
                defaultUserAgent = settings.getDefaultUserAgent(null);
                return;
            }
        }
        defaultUserAgent = "Mozilla/5.0 (Linux; U; Android 4.1) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
    }

    /**
     * Removes the capture interface, and also the hierarchy listener when the inner view is a
     * ViewGroup.
     */
    public void releaseCapture() {
        if (webView != null) {
            webView.removeJsInterface("readyCapture");
            if (webView != null && webView.getInnerView() instanceof ViewGroup) {
                ((ViewGroup) webView.getInnerView()).setOnHierarchyChangeListener(null);
            }
        }
    }

    /**
     * A tab with an unconsumed pending bundle reports the bundle's URL first. An empty or missing
     * entry falls back to the view, and the result is null without a view.
     */
    public String getCurrentUrl() {
        String url = getUrlFromBundle();
        if (TextUtils.isEmpty(url)) {
            url = webView != null ? webView.getUrl() : null;
        }
        return url;
    }

    /**
     * A pending bundle answers with its title, or else its URL, never null, and stores the answer
     * in lastTitle. Otherwise the view's title is used: an empty title falls back to lastTitle,
     * and a non-empty one resets lastTitle to an empty string. Without a bundle or a view the
     * result is null.
     */
    public String getCurrentTitle() {
        String result = getTitleFromBundle();
        if (result == null && webView != null) {
            String title = webView.getTitle();
            if (TextUtils.isEmpty(title)){
                result = lastTitle;
            } else {
                lastTitle = "";
                result = title;
            }
        }
        return result;
    }

    /**
     * The restore bundle keeps the parent as an index into the controller's tab list, so the index
     * is updated or removed on every change of parent.
     */
    private void setParentTab(KTab tab) {
        parentTab = tab;

        // Save the correct KTabController index
        if (restoreBundle != null) {
            if (tab == null) {
                restoreBundle.remove("parentTab");
            } else {
                restoreBundle.putInt("parentTab", tabController.getTabIndex(tab));
            }
        }
    }

    /**
     * The child list is created on first use; adding a child also points it back at this tab.
     */
    public void addChildTab(KTab child) {
        if (childTabs == null) {
            childTabs = new Vector<KTab>();
        }

        childTabs.add(child);
        child.setParentTab(this);
    }

    /**
     * Only the link to the parent is cut; this tab's own children stay attached to it.
     */
    public void detachFromParent() {
        if (parentTab != null) {
            parentTab.childTabs.remove(this);
        }

        parentTab = null;
    }

    /**
     * Run when this tab goes away. It leaves its parent's list, its children join the
     * grandparent's list, and each child's parent becomes the grandparent. The second loop is what
     * sets a null parent when there is no grandparent, because addChildTab runs only when one
     * exists. This tab's own child list is not cleared.
     */
    void reparentChildren() {

        if (parentTab != null) {
            parentTab.childTabs.remove(this);

            if (childTabs != null) {
                for (KTab child : childTabs) {
                    parentTab.addChildTab(child);
                }
            }
        }

        if (childTabs != null) {
            for (KTab child : childTabs) {
                child.setParentTab(parentTab);
            }
        }
    }

    /**
     * @return The parent tab for this tab, or null
     */
    public KTab getParentTab() {
        return parentTab;
    }

    /**
     * Clears only when a view exists.
     */
    public void clearRefreshPending() {
        if (webView != null && isRefreshPending()) {
            setRefreshPending(false);
        }
    }

    public void setRefreshPending(boolean pending) {
        refreshPending = pending;
    }

    private boolean isRefreshPending() {
        return refreshPending;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object data) {
        userData = data;
    }

    /**
     * Applies the stored font size as text zoom and registers a callback that resizes this view
     * when the setting changes. The listener then gets the title and icon, and progress: a
     * finished view reports a state change at 100. Otherwise the stored progress is sent twice,
     * first as a progress update, then as a state update that reaches the listener only at 0 or
     * 100 or on a sticky tab.
     */
    public void applySettings() {
        final KWebView view = getActiveWebView();
        if (null != view) {
            view.getSettings().setTextZoom(SettingsModel.getInstance().getPageFontSize());
            BrowserActivity activity = BrowserActivity.getInstance();
            activity.getController().setFontSizeCallback(new MainController.ChangePageFontSizeCallBack() {
                // 每当设置页面中的字体大小改变时，回调这个函数
                @Override
                public void onFontSizeChanged(int newFontSize) {
                    view.getSettings().setTextZoom(newFontSize);
                }
            });
            //update state of tab's view
            notifyTitleAndFavicon(view);
            if (view.getProgress() >= 100) {
                updateProgress(false, 100);
            } else {
                updateProgress(true, progress);

                updateProgress(false, progress);
            }
        }
    }

    /**
     * Prefers the current back-forward entry's URL, title and favicon, falling back to its
     * original URL. Without a list, the view's own URL, original URL, title and favicon are used.
     * With a list but no current entry, only the URL is found, from the active view or else
     * lastUrl, and the title and icon stay null.
     */
    private void notifyTitleAndFavicon(KWebView view) {
        String url = null;
        String title = null;
        Bitmap icon = null;
        IKWebBackForwardList wbfList = view.copyBackForwardList();
        if (null == wbfList) {
            url = view.getUrl();
            if (TextUtils.isEmpty(url)) {
                url = view.getOriginalUrl();
            }
            title = view.getTitle();
            icon = view.getFavicon(view.getUrl());
        } else {
            IKWebHistoryItem item = wbfList.getCurrentItem();
            if (null != item) {
                url = item.getUrl();
                if (url == null) {
                    url = item.getOriginalUrl();
                }
                title = item.getTitle();
                icon = item.getFavicon();
            } else {
                url = getActiveWebView().getUrl();
                if (null == url && null != view) {
                    url = lastUrl;
                }
            }
        }

        if (stateListener != null) {
            stateListener.onUrlChanged(url, title);
            stateListener.onIconChanged(icon);
        }
    }

    /**
     * Progress only grows within a load. A value strictly between 0 and 100 is accepted when it is
     * above the stored one, while 0 or 100 is always accepted and resets loadRetries. Example:
     * stored 30 and new 20 is rejected, and a progress-only call reports 30 again. Progress-only
     * calls notify with the stored value; other calls notify only when accepted. A sticky tab
     * turns every call into an accepted state change at 100.
     */
    public void updateProgress(boolean progressOnly, int progress) {
        boolean accepted = false;
        if (sticky) {
            accepted = false;
            progressOnly = false;
            progress = 100;
        }


        if (progress != 0 && progress != 100) {
            if (this.progress < progress) {
                accepted = true;
                this.progress = progress;
            }
        } else {
            // Acknowledge the state change
            accepted = true;
            loadRetries = 0;
            this.progress = progress;
        }

        if (stateListener != null) {
            if (progressOnly) {
                stateListener.onProgressChanged(this.progress);
            } else if (accepted)
                stateListener.onStateChanged(this.progress);
        }
    }

    /**
     * Reset to 0 whenever progress reaches 0 or 100.
     */
    private int loadRetries;

    public void notifyPageChanged(String url, String title) {

        // Updates are sent only while isPaused is false. With useOriginalUrl the original URL
        // replaces the given one.
        if (stateListener != null && !isPaused()) {

            // Keep the URL in the omnibox when the app is using the original url
            if (useOriginalUrl) {
                url = webView.getOriginalUrl();
            }

            stateListener.onUrlChanged(url, title);
            // The bookmark lookup uses the view's current URL even when the original URL was
            // reported.
            tabController.getDelegate().getMainController().isBookmarked(webView.getUrl());
        }
    }

    /**
     * Passes the client straight to the view, so a view must be attached.
     */
    public void setBackForwardClient(IKWebBackForwardListClient backForwardClient) {
        webView.setWebBackForwardListClient(backForwardClient);
    }

    /**
     * False without a view.
     */
    public boolean isFullyLoaded() {
        KWebView activeWebView = getActiveWebView();
        return activeWebView != null ? activeWebView.getProgress() >= 100 : false;
    }

    /**
     * Home states always pause the view. On a web page the view resumes only when the resumed flag
     * is set.
     */
    private void updateStateView() {
        if (webView != null) {
            if (isHomeOrLastHome()) {
                webView.pause();
                tabController.getDelegate().getMainController().onTabViewPaused(KTab.this);
            } else {
                if (resumed) {
                    webView.resume();
                    tabController.getDelegate().getMainController().onTabViewResumed(KTab.this);

                } else {
                    webView.pause();
                    tabController.getDelegate().getMainController().onTabViewPaused(KTab.this);
                }
            }
        }
    }

    private InfoBar infoBar;

    /**
     * Picks a container by state and tip type. On a web page, the view's top container takes
     * security tips and its bottom container takes the rest; in home states, the home controller's
     * containers are used. A security tip sets the security state flag even if no bar ends up
     * added.
     */
    public boolean showInfoBar(InfoBar bar) {
        boolean result = false;
        if (webView != null && bar != null) {

            InfoBarContainer container = null;
            MainController mc = tabController.getDelegate().getMainController();
            if (!isHomeOrLastHome()) {
                if (bar.getType() == InfoBar.TipType.SecuritySiteTip) {
                    securityState.securityTipShown = true;
                    container = webView.getInfobarContainer();
                } else {
                    container = webView.getBottomInfobarContainer();
                }
            } else if (mc != null && mc.getViewController() != null) {
                if (bar.getType() == InfoBar.TipType.SecuritySiteTip) {
                    securityState.securityTipShown = true;
                    container = mc.getViewController().getContentInfoBarContainer();
                } else {
                    container = mc.getViewController().getInfoBarContainer();
                }
            }

            if (container != null) {
                // The previous bar goes to dismissLater, which acts only on save-password bars,
                // and the new bar becomes the tracked one before it is added. A privacy mode bar
                // is skipped when the container already holds one, which leaves the result false.
                dismissLater(infoBar);
                infoBar = bar;
                if (infoBar.getType() == InfoBar.TipType.PrivacyMode) {
                    if (!container.containsType(InfoBar.TipType.PrivacyMode)) {
                        result = container.addInfoBar(infoBar);
                    }
                } else {
                    result = container.addInfoBar(infoBar);
                }
            }
        }
        return result;
    }

    /**
     * Dismisses a save-password bar on the view's message queue rather than at once, and only if a
     * view is still attached when the task runs.
     */
    private void dismissLater(final InfoBar infoBar) {
        if (infoBar != null && webView != null) {
            if (infoBar.getType() == InfoBar.TipType.ConfirmSavePassword) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            infoBar.dismiss();
                        }
                    }
                });
            }
        }
    }

    /**
     * Save-password bars are removed by type from the bottom container, and a security tip clears
     * the shown flag. The tracked bar is forgotten in every case, including a night mode bar that
     * stays on screen.
     */
    public void removeInfoBar() {
        if (infoBar != null) {
            if (webView != null && webView.getBottomInfobarContainer() != null) {
                webView.getBottomInfobarContainer().removeInfoBarsOfType(InfoBar.TipType.ConfirmSavePassword);
            }
            if (infoBar.getType() == InfoBar.TipType.SecuritySiteTip) {
                securityState.securityTipShown = false;
            }
            // Night mode bars are left in place
            if (webView != null && infoBar.getType() != InfoBar.TipType.NightMode) {
                infoBar.dismiss();
            }
            infoBar = null;
        }
    }

    /**
     * The tracked bar is forgotten even when it is not a night mode bar, and such a bar is not
     * dismissed.
     */
    public void dismissNightModeInfoBar() {
        if (infoBar != null && webView != null && infoBar.getType() == InfoBar.TipType.NightMode) {
            infoBar.dismiss();
        }
        infoBar = null;
    }

    /**
     * Removes save-password bars by type, and also dismisses the tracked bar if it is of that
     * type.
     */
    public void dismissSavePasswordBar() {
        if (webView != null && webView.getBottomInfobarContainer() != null) {
            webView.getBottomInfobarContainer().removeInfoBarsOfType(InfoBar.TipType.ConfirmSavePassword);
        }
        if (infoBar != null && webView != null && infoBar.getType() == InfoBar.TipType.ConfirmSavePassword) {
            infoBar.dismiss();
            infoBar = null;
        }
    }

    /**
     * Requires an exact class match, so a subclass of clazz does not count. A null bar or class
     * gives false.
     */
    public boolean hasInfoBarOfClass(Class<?> clazz) {
        return infoBar != null && clazz != null ? infoBar.getClass().equals(clazz) : false;
    }

    private SecurityState securityState = new SecurityState();

    /**
     * Per-tab safety data: a level that starts at 2, the last checked URL with its SafeService
     * result, and flags for a shown security tip and a finished check. Level changes are pushed to
     * the state listener.
     */
    public class SecurityState {

        private int level = 2;
        private String checkedUrl = null;
        private int result = 0;
        private boolean securityTipShown = false;
        private boolean checkFinished = false;

        /**
         * A listener is told only on a real change and only while isPaused is false.
         */
        public void setSafeLevel(int level) {
            if (level != this.level) {
                this.level = level;
                if (!isPaused()) {
                    notifyStateChanged();
                }
            }
        }

        /**
         * Follows the same rule as setSafeLevel, with the target fixed at 2.
         */
        public void resetSafeLevel() {
            if (2 != level) {
                level = 2;
                if (!isPaused()) {
                    notifyStateChanged();
                }
            }
        }


        public int getSafeLevel() {
            return level;
        }

        private void setCheckedUrl(String url) {
            this.checkedUrl = url;
        }

        private void setSafeResult(int result) {
            this.result = result;
        }

        public int getSafeResult() {
            return result;
        }

        /**
         * With fraud prevention on, the URL is checked and stored with its result. With it off, a
         * level that SafeService does not count as a safe type triggers a check with null, which
         * clears the stored URL; a safe level leaves both unchanged.
         */
        public void checkUrl(String url) {
            if (SettingsModel.getInstance().isFraudPrevention()) {
                int result = SafeService.getInstance().checkUrl(url);
                setCheckedUrl(url);
                setSafeResult(result);
            } else if (!SafeService.isSafeType(getSafeLevel())) {
                int result = SafeService.getInstance().checkUrl((String)null);
                setCheckedUrl(null);
                setSafeResult(result);
            }
        }

        private void notifyStateChanged() {
            if (stateListener != null) {
                stateListener.onPageStateChanged(level);
            }
        }

        /**
         * Clears the tip and finished flags; the level and result are kept.
         */
        public void clearFlags() {
            securityTipShown = false;
            checkFinished = false;
        }

        public void markCheckFinished() {
            this.checkFinished = true;
        }

        public boolean isSecurityTipShown() {
            return securityTipShown;
        }

        public boolean isCheckFinished() {
            return checkFinished;
        }
    }

    private String mTranslateLanguage = "";
    private boolean mTranslateAvailable = false;
    private boolean mScriptInjected = false;
    private boolean mTranslateEnabled = false;
    private boolean translatePending = true;
    private boolean homeRedirect = false;

    public boolean isMobileUA() {
        return SettingsModel.getInstance().isWebViewMobileUa();
    }

    /** Flash content plays through the injected flash play script while its setting is on. */
    public boolean isFlashEnabled() {
        return SettingsModel.getInstance().isFlashPlaySupportEnable();
    }

    /** Reloads the page with the current settings, as the reload button does. */
    public void refresh() {
        if (getActiveWebView() != null) {
            getActiveWebView().reload(getLastUrl());
        }
    }

    /**
     * Needs an attached view.
     */
    public void setMobileUA(boolean isMobileUA) {
        webView.setMobileUserAgent(isMobileUA);
    }

    private boolean useOriginalUrl = false;

    public void setUseOriginalUrl(boolean use) {
        this.useOriginalUrl = use;
    }

    /**
     * mobileUa is the negation of the stored mobile setting and is passed to the view. When it is
     * false, the fixed agent string used by loadEntryWithUa is set; when true, the cached default
     * agent plus the version suffix. The page then reloads: the original URL with caching off if
     * there is one, else lastUrl. A settings event records the choice, with result 1 for the fixed
     * string and 2 for the default agent.
     */
    public void applyUserAgent(String url) {
        if (webView.getSettings() != null) {
            boolean mobileUa = !SettingsModel.getInstance().isWebViewMobileUa();
            webView.setMobileUserAgent(mobileUa);
            String ua;
            if (!mobileUa ) {
                ua = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_3) AppleWebKit/537.75.14 (KHTML, like Gecko) Version/7.0.3 Safari/7046A194A ABROWSERI/" + EnvInfo.getVersion();
                webView.getSettings().setUserAgentString(ua);
            } else {
                ua = defaultUserAgent + " ABROWSERI/" + EnvInfo.getVersion();
                webView.getSettings().setUserAgentString(ua);
            }


            if (!TextUtils.isEmpty(webView.getOriginalUrl())) {
                setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.loadUrl(webView.getOriginalUrl());
            } else {
                webView.reload(lastUrl);
            }

            webView.setUrlFrom(urlFrom);

            HashMap<String, String> reportMap = new HashMap<>();
            reportMap.put("action1", "14");
            reportMap.put("action2", "0");
            reportMap.put("action3", "0");
            reportMap.put("result", !mobileUa ? "1" : "2");
            ReportHelper.reportEvent("cmbrowser_setting", reportMap);
        }

    }

    public void setJsBridge(JsBridgeHandler jsBridge) {
        this.jsBridge = jsBridge;
    }

    /**
     * Reaches the settings through the view's provider; any missing link makes this do nothing.
     */
    public void setCacheMode(int mode) {
        if (webView != null) {
            IKWebViewProvider viewProvider = webView.getProvider();
            if (viewProvider != null) {
                IKWebSettings settings = viewProvider.getSettings();
                if (settings != null) {
                    settings.setCacheMode(mode);
                }
            }
        }
    }

    /**
     * Restore new tab from saved states.
     */
    public void restoreSavedState() {
        // The bundle is consumed only once a view exists and isPaused is false. Home states
        // restore just the home flags, not the page history.
        if (pendingBundle != null) {
            if (webView != null && !isPaused()) {
                // The home flags come from the outer bundle. A restored end-home flag changes the
                // state first, so that tab skips the history. Only the web page state replays the
                // saved history from tabbundle and then sends progress 0 as a progress-only
                // update.
                Bundle tabState = pendingBundle.getBundle("tabbundle");
                if (homeState != null) {
                    homeState.restoreHomeStateFrom(pendingBundle);
                }
                if (!isHomeOrLastHome()) {
                    webView.restoreState(tabState);
                    updateProgress(true, 0);
                }
                pendingBundle = null;
            }
        }
    }

    /**
     * Without a saved history bundle the tab counts as home; otherwise homePage decides. homePage
     * takes priority over isEndHome, and the web page state is used when neither is set.
     */
    public void restoreHomeState(Bundle state) {
        boolean isHome = true;
        if (state.getBundle("tabbundle") != null) isHome = state.getBoolean("homePage", false);

        boolean isEndHome = state.getBoolean("isEndHome", false);
        if (isHome) {
            setState(TabState.STATE_HOME_PAGE);
        } else if (isEndHome) {
            setState(TabState.STATE_LAST_HOME_PAGE);
        } else {
            setState(TabState.STATE_WEB_PAGE);
        }
    }

    /**
     * Save the current Tab status into the page history data.
     */
    public boolean saveState(PageHistoryData pageData) {

        // Adds exactly one item per call when a view exists: the pending bundle while it is still
        // unconsumed, else a newly built bundle, or null when the back list cannot be saved.
        // Without a view nothing is added and false is returned. The bundle used also becomes the
        // restore bundle.
        boolean result = false;
        KWebView activeView = getActiveWebView();
        if (activeView != null) {
            final Bundle pending = getPendingBundle();
            if (pending != null) {
                setRestoreBundle(pending);
                pageData.addItem(toWebDataItem(pending));
                result = true;
            } else {
                final Bundle bundle = new Bundle();
                int viewType = activeView.getWebViewType();

                // Only webview type 16 can save its back list
                final boolean success = viewType == 16 ?
                        saveBackList(activeView, bundle) : false;
                if (!success) {
                    pageData.addItem(null);
                } else {
                    // These key names are the ones toWebDataItem reads back and writeToBundle
                    // writes again.
                    bundle.putInt("webviewtype", viewType);
                    if (getCurrentUrl() != null) {
                        bundle.putString("currentUrl", getCurrentUrl());
                    }
                    if (getCurrentTitle() != null) {
                        bundle.putString("currentTitle", getCurrentTitle());
                    }
                    bundle.putBoolean("closeonexit", isCloseOnExit());
                    if (getAppId() != null) {
                        bundle.putString("appid", getAppId());
                    }
                    if (getOriginalUrl() != null) {
                        bundle.putString("originalUrl", getOriginalUrl());
                    }

                    if (getParentTab() != null) {
                        bundle.putInt("parentTab", tabController.getTabIndex(getParentTab()));
                    }

                    // homePage is true in either home state; the isEndHome flag written by
                    // saveHomeState tells which one.
                    bundle.putBoolean("homePage", isHomeOrLastHome());
                    bundle.putBoolean("HasDocumentLoaded", hasDocumentLoaded());
                    bundle.putBoolean("isfromthirdapp", isHistoryState());
                    bundle.putBoolean("isPrivateBrowsing", isPrivateBrowsing());
                    bundle.putBoolean("isMobileUA", isMobileUA());
                    bundle.putString("userAgent", getUserAgent());

                    if (homeState != null) {
                        homeState.saveHomeState(bundle);
                    }

                    KTab.this.setRestoreBundle(bundle);
                    pageData.addItem(toWebDataItem(bundle));
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Copies each bundle key into a WebHistoryItem2 field, using the pairing that writeToBundle
     * reverses: webviewtype to position, currentUrl to url, appid to original URL, originalUrl to
     * formatted URL, parentTab to scroll position, homePage to saved, and so on. Missing keys
     * default to type 16, home true, mobile UA true and history index -1. A null bundle gives
     * null.
     */
    private WebHistoryItem2 toWebDataItem(Bundle bundle) {
        WebHistoryItem2 dataItem = null;
        if (bundle != null) {
            dataItem = new WebHistoryItem2();
            dataItem.setPosition(bundle.getInt("webviewtype", 16));
            dataItem.setUrl(bundle.getString("currentUrl", ""));
            dataItem.setTitle(bundle.getString("currentTitle", ""));
            dataItem.setActive(bundle.getBoolean("closeonexit", false));
            dataItem.setOriginalUrl(bundle.getString("appid", ""));
            dataItem.setFormattedUrl(bundle.getString("originalUrl", ""));
            dataItem.setScrollPosition(bundle.getInt("parentTab", 0));
            dataItem.setSaved(bundle.getBoolean("homePage", true));
            dataItem.setPinned(bundle.getBoolean("HasDocumentLoaded", false));
            dataItem.setHidden(bundle.getBoolean("isfromthirdapp", false));
            dataItem.setNeedsRestore(bundle.getBoolean("isPrivateBrowsing", false));
            dataItem.setEnabled(bundle.getBoolean("isMobileUA", true));
            dataItem.setReferrer(bundle.getString("userAgent", ""));
            dataItem.setDirty(bundle.getBoolean("hasEndHome", false));
            dataItem.setRestored(bundle.getBoolean("isEndHome", false));
            dataItem.setLastScrollHint(bundle.getInt("historyIndex", -1));

            // The saved history is kept as a MultiWebViewHistory when tabbundle exists; otherwise
            // the state is null.
            Bundle historyBundle = bundle.getBundle("tabbundle");
            if (historyBundle == null) {
                dataItem.setState((IWebViewHistory) null);
            } else {
                dataItem.setState(MultiWebViewHistory.fromBundle(historyBundle));
            }
        }

        return dataItem;
    }

    /**
     * Success means the save call worked, not that anything was stored, because tabbundle is added
     * only for a non-empty list. A view lacking the saveState method yields false, which saveState
     * turns into a null item.
     */
    private boolean saveBackList(KWebView activeView, Bundle outState) {
        boolean success = false;
        if (activeView != null && outState != null) {
            try {
                Bundle tabState = new Bundle();
                final IKWebBackForwardList save = activeView.saveState(tabState);
                if (save != null && save.getSize() > 0) {
                    outState.putBundle("tabbundle", tabState);
                }
                success = true;
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                success = false;
            }
        }
        return success;
    }

    /**
     * Returns an empty string when there is no view or no settings.
     */
    private String getUserAgent() {
        String userAgent = "";
        KWebView activeView = getActiveWebView();
        if (activeView != null && activeView.getSettings() != null) {
            userAgent = activeView.getSettings().getUserAgentString();
        }
        return userAgent;
    }

    private String getTitleFromBundle() {
        String result = null;
        if (pendingBundle != null) {
            result = pendingBundle.getString("currentTitle", "");
            if (TextUtils.isEmpty(result)) {
                result = pendingBundle.getString("currentUrl", "");
            }
            lastTitle = result;
        }
        return result;
    }

    private String getUrlFromBundle() {
        String result = null;
        if (pendingBundle != null) {
            result = pendingBundle.getString("currentUrl", "");
        }
        return result;
    }

    public boolean isRestored() {
        return restored;
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    private boolean pendingPrompt = false;

    public boolean isPendingPrompt() {
        return pendingPrompt;
    }

    public void setPendingPrompt(boolean pendingPrompt) {
        this.pendingPrompt = pendingPrompt;
    }

    private boolean dirty = false;

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean handleJsPrompt(String message, JsPromptResult result) {
        return webView.handleJsPrompt(message, result);
    }

    /**
     * Reverses toWebDataItem. The history and main keys are written only when writeHistory
     * succeeds. The private browsing, mobile UA and user agent keys are written in every case, and
     * the result is always true.
     */
    public static boolean writeToBundle(WebHistoryItem2 item, Bundle newBundle) {
        if (writeHistory(item, newBundle)) {
            newBundle.putInt("webviewtype", item.getPosition());
            newBundle.putString("currentUrl", item.getUrl());
            newBundle.putString("currentTitle", item.getTitle());
            newBundle.putBoolean("closeonexit", item.isActive());
            newBundle.putString("appid", item.getOriginalUrl());
            newBundle.putString("originalUrl", item.getFormattedUrl());
            newBundle.putInt("parentTab", item.getScrollPosition());
            newBundle.putBoolean("homePage", item.isSaved());
            newBundle.putBoolean("HasDocumentLoaded", item.isPinned());
            newBundle.putBoolean("isfromthirdapp", item.isHidden());
            newBundle.putBoolean("hasEndHome", item.isDirty());
            newBundle.putBoolean("isEndHome", item.isRestored());
            newBundle.putInt("historyIndex", item.getLastScrollHint());
        }
        newBundle.putBoolean("isPrivateBrowsing", item.needsRestore());
        newBundle.putBoolean("isMobileUA", item.isEnabled());
        newBundle.putString("userAgent", item.getReferrer());
        return true;
    }

    /**
     * No stored history counts as success with nothing written. A MultiWebViewHistory reports its
     * own save result, and any other history type fails. A null item or bundle fails.
     */
    private static boolean writeHistory(WebHistoryItem2 dataItem, Bundle newBundle) {
        boolean success = false;
        if (dataItem != null && newBundle != null) {
            final IWebViewHistory stored = dataItem.getState();
            if (stored != null) {
                if (stored instanceof MultiWebViewHistory) {
                    MultiWebViewHistory multiHistory = (MultiWebViewHistory) stored;
                    success = multiHistory.saveTo(newBundle);
                }
            } else {
                success = true;
            }
        }
        return success;
    }

    /**
     * Before a back or forward step, updates the user agent to suit the target entry's URL, and
     * only for a view using the mobile agent. Example: at index 3 of a list of 5, back targets 2;
     * at index 0, back targets -1 and nothing changes.
     */
    private void navigateHistory(boolean back) {
        if (webView.isMobileUserAgent()) {
            Bundle outState = new Bundle();
            IKWebBackForwardList backForwardList = webView.saveState(outState);
            if (backForwardList != null) {
                int index = backForwardList.getCurrentIndex();
                if (index >= 0 && index < backForwardList.getSize()) {
                    if (back) {
                        --index;
                    } else {
                        ++index;
                    }
                    if (index >= 0 && index < backForwardList.getSize()) {
                        IKWebHistoryItem historyItem = backForwardList.getItemAtIndex(index);
                        UserAgentManager.getInstance().updateUserAgent(webView, historyItem.getUrl());
                    }
                }
            }
        }
    }

    /**
     * Closing sets the end-home marker. When the view has a history list, this records the current
     * index and shows the end home at once. canSkipLoad is false from then on.
     */
    public void markClosed() {
        closed = true;
        homeState.setHasEndHome(true);
    }

    /**
     * Null, empty and about:blank do not count as real URLs.
     */
    private boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && !"about:blank".equals(url);
    }

    /**
     * Walks from the controller through the delegate and the main controller to the home
     * controller, returning null when any link is missing.
     */
    public InfoBarContainer getInfoBarContainer() {
        InfoBarContainer result = null;
        if (tabController != null) {
            KTabController.Delegate delegate = tabController.getDelegate();
            if (delegate != null) {
                MainController controller = delegate.getMainController();
                if (controller != null) {
                    HomeController viewController = controller.getViewController();
                    if (viewController != null) {
                        result = viewController.getInfoBarContainer();
                    }
                }
            }
        }
        return result;
    }

    public SecurityState getSecurityState() {
        return securityState;
    }

    /**
     * 删除网页上的保存密码弹窗
     */
    public static void dismissSavePasswordOnUi() {
        // Static, so it can be called from any thread. The work is posted to the UI thread, where
        // the main controller's current tab, if any, drops its save-password bars.
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainController mainController = BrowserActivity.getInstance().getController();
                if (mainController != null) {
                    //获取当前tab
                    KTab currentTab = mainController.getTabController().getCurrentTab();
                    //关闭保存密码的弹窗
                    if (currentTab != null) {
                        currentTab.dismissSavePasswordBar();
                    }
                }
            }
        });

    }

}
