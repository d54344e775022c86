package com.drarivik.browser;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alterel.security.util.NetworkUtil;
import com.cmcm.cmadsdk.adsdk.utils.AdEnableUtils;
import com.drarivik.android.app.CustomActivity;
import com.drarivik.browser.content.widget.infobar.InfoBarController;
import com.drarivik.browser.content.widget.promo.SearchEnginePromo;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.core.kandroidwebview.KAndroidWebViewOperateCookieDB;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.http.HttpException;
import com.drarivik.browser.http.HttpMsg;
import com.drarivik.browser.http.HttpRequestExecutor;
import com.drarivik.browser.model.IHistory;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.MenuReport;
import com.drarivik.browser.report.PermissionReport;
import com.drarivik.browser.report.ReportEvents;
import com.drarivik.browser.report.WebSecureScanReport;
import com.drarivik.browser.screen.BookmarkFavorites;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.FullScreenStatus;
import com.drarivik.browser.screen.controller.IActivityController;
import com.drarivik.browser.style.HomeViewStyle;
import com.drarivik.browser.tabswitch.MultiWindowController;
import com.drarivik.browser.ui.DefaultSlidingMenuSpec;
import com.drarivik.browser.ui.SlidingMenuSpec;
import com.drarivik.browser.ui.animation.HWSwitchAnimation;
import com.drarivik.browser.ui.widget.ToolBar;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.view.controller.HomeController;
import com.drarivik.browser.view.impl.AddressBar;
import com.drarivik.browser.view.impl.FullScreenTool;
import com.drarivik.browser.view.impl.PageFindView;
import com.drarivik.browser.view.impl.ShareHelper;
import com.drarivik.browser.view.impl.SmartInputPage;
import com.drarivik.logging.DebugLog;
import com.drarivik.download_refactor.handler.DownloadHandler;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("DefaultLocale")
public class MainController implements Command.Filter,
        KTabController.Delegate, KTabController.IKTabActionListener, FullScreenStatus.IFullScreenObserver, IActivityController,
    HWSwitchAnimation.Delegate {

    private static final String TAG = "MainController";

    public static int MODE_NORMAL = 1;

    private ViewGroup webContainer;
    private SmartInputPage smartInputPage;
    private HWSwitchAnimation switchAnimation;
    private HomeController mViewController;
    private View customView;
    private PageFindView pageFindView;
    private boolean hasHomePage;
    private View backgroundView;
    private View contentFrame;
    private boolean isInitialized;
    private boolean isPaused;
    private boolean fullScreen;
    private AddressBar addressBar;
    private ToolBar toolBar;
    private final int maxTabs;
    FullScreenStatus fullScreenStatus;
    private ArrayList<Command.Filter> filters;
    private Intent pendingIntent;
    private boolean isSearchIntentHandled;
    private float mBrightness;
    private long lastActionTime;
    private Handler mHandler;
    private String pendingUrl;
    private String pendingTitle;
    private int mTestDelay;
    private Activity activity;
    private IHistory history;
    private StatusManager mHomeCard;
    private DownloadHandler downloadHandler;
    private KTabController tabController;
    private int toolbarHeight;
    FullScreenTool fullScreenTool;
    private boolean fromSearch;
    private HttpRequestExecutor httpClient;

    private class HandleIntentRunnable implements Runnable {
        private Intent intent;

        HandleIntentRunnable(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            MainController.this.handleIntent(intent);
        }
    }

    /**
     * The title is resolved from KApplication resources when the enum is first loaded.
     * KApplication must therefore exist before MenuMode or PageType is first touched.
     */
    public enum MenuMode {
        NORMAL(com.telbenex.cc.R.string.mq, new DefaultSlidingMenuSpec());

        String title = null;
        SlidingMenuSpec menuSpec = null;

        MenuMode(int titleRes, SlidingMenuSpec spec) {
            title = KApplication.getInstance().getResources().getString(titleRes);
            menuSpec = spec;
        }

        public SlidingMenuSpec getMenuSpec() {
            return menuSpec;
        }
    }

    public enum PageType {
        None,
        HomePage,
        WebPage,
        Address,
        Search;

        /**
         * Every page type shares the single NORMAL menu mode.
         */
        private MenuMode menuMode = MenuMode.NORMAL;

        public MenuMode getMenuMode() {
            return menuMode;
        }
    }

    /**
     * Returns null if createTab yields no tab. With the background flag, the tab is created and
     * set to the home page, but the current tab, views and animation are left untouched.
     */
    private Tab openHomeTab(KTabController.TabInitData data) {
        Tab result = null;
        DebugLog.logToConsole("initlog", "openHomePage");

        ensureInitialized();
        final boolean backgroundFlag = data.isBackgroundFlag();
        final boolean alwaysNewTab = data.isAlwaysNewTabFlag();
        final boolean normalMode = MultiWindowController.isNormalTabMode();
        Tab tab = tabController.createTab(false, data.getTitle(),
                null, normalMode);

        if (tab != null) {

            if (addressBar != null) {
                addressBar.setTab(tab);
            }
            final Tab preTab = tabController.getCurrentTab();
            tabController.showHomePage(tab);

            if (!backgroundFlag) {
                final boolean prevTabIsHome = preTab != null && preTab.isHomeOrLastHome();

                // The home view's state is saved into the previous tab before restoreState(null)
                // below resets the shared home controller. Otherwise that tab would lose its home
                // state.
                if (prevTabIsHome) {
                    applySnapshot(preTab);
                }
                tabController.switchToTab(tab);

                // The switch animation needs an always-new-tab request, more than one tab, flag
                // 256 clear, and no switch already running.
                final boolean useHWSwitchAnimation = alwaysNewTab && tabController.getTabCount() != 1
                        && !data.hasFlag(256) && !isTabSwitching();

                Bitmap snapShot = null;
                // The snapshot is taken before showTab so it shows the outgoing page. A previous
                // home tab is captured from the home controller, not from its web view.
                if (useHWSwitchAnimation) {
                    if (!prevTabIsHome && preTab != null) {
                        snapShot = preTab.getActiveWebView().getBitmap((Bitmap.Config) null);
                    } else {
                        snapShot = mViewController.getScreenshot();
                    }
                }
                showTab(tab);
                mViewController.restoreState(null);
                switchToHomePage(false, true);
                if (useHWSwitchAnimation)
                    switchAnimation.animateEnter(snapShot);
            }

            result = tab;
        }
        return result;
    }

    private boolean isLoadUrlFromKBrowser(String url){
        // A null URL counts as not coming from KBrowser.
        if(url!=null){
            return url.startsWith("_load_url_from_kbrowser_");
        }
        return false;
    }

    private Tab openTab(KTabController.TabInitData data) {
        final Tab tab = tabController.getCurrentTab();
        Tab newTab = null;
        UrlData urlData = data.getUrlData();
        String origUrl = data.getTitle();
        final boolean fromSearchBox = data.hasFlag(64);
        final boolean reuseHomeTab = data.hasFlag(-2147482624);
        boolean alwaysNewTab = data.isAlwaysNewTabFlag();
        final boolean backgroundFlag = data.isBackgroundFlag();
        final boolean fromLauncher = data.isFromLauncherFlag();

        // In homepage or last homepage, always switch to web page
        if (fromSearchBox && tab != null && tab.isHomeOrLastHome() &&
                !tab.isHomeStateActive() && !tab.canUseHomeState()) {
            alwaysNewTab = false;
        }

        if (reuseHomeTab && tab != null && tab.isHomeOrLastHome()) {
            alwaysNewTab = false;
        }

        final boolean normalMode = MultiWindowController.isNormalTabMode();
        String type = "";
        if (urlData != null) {
            type = urlData.getDomain();
        }
        openIconDatabase();
        if (!alwaysNewTab && tab != null) {// reuse the current tab
            if (data.hasFlag(4)){
                tab.setTranslatePending(true);
            }
            if( tab.isHomeOrLastHome()  && tab.isHomeStateActive()) {
                tab.setRefreshPending(true);
            }
            tab.setHasDocumentLoaded(false);
            newTab = tab;
        } else {// open a new tab
            Tab parent = null;
            // The new tab gets no parent when opened from the launcher, for a URL starting with
            // the "_load_url_from_kbrowser_" prefix, or with flag -2147467264. In every other case
            // the current tab is the parent.
            if (!fromLauncher && !isLoadUrlFromKBrowser(origUrl) &&
                    !data.hasFlag(-2147467264)) {
                // Start a tab from the global context will result in no parent tab
                parent = tab;
            }
            newTab = tabController.createTabAfter(parent, false, origUrl, type, normalMode);
            if (addressBar != null) {
                addressBar.setTab(newTab);
            }
        }
        boolean shouldShowTab;
        if (newTab != null) {
            // This is read before showWebPage(newTab), so loadEntry receives the value from before
            // that call.
            final boolean wasHome = newTab.isHomeOrLastHome();
            tabController.showWebPage(newTab);
            newTab.setSlotState(fromLauncher);

            // The child link is only recorded for a genuinely new tab that was not opened from the
            // launcher or from KBrowser and has neither of the two flags.
            if(tab!=null && newTab!=tab && !fromLauncher && !newTab.isFromKBrowser()
                    && !data.hasFlag(-2147467264) && !data.hasFlag(-1073709056))
            {
                tab.addChildTab(newTab);
            }

            // A background tab is attached without being made current, so it is not shown here.
            if (backgroundFlag) {
                tabController.attachTab(newTab, false, false);
                shouldShowTab = false;
            } else {
                tabController.attachTab(newTab, true, false);

                tabController.switchToTab(newTab);
                // Launcher opens never report a search. Other opens report unless flag 4, 32 or
                // -2147467264 is set.
                boolean reportSearch = !data.hasFlag(4) && !data.hasFlag(32) && !data.hasFlag(-2147467264);
                showWebPage(fromLauncher ? false : reportSearch, alwaysNewTab, null);
                shouldShowTab = true;
            }
            // With flag -2147467264, the new tab inherits the current tab's mobile user-agent
            // choice.
            if (data.hasFlag(-2147467264) && tab != null){
                newTab.loadEntry(urlData, wasHome, normalMode, tab.isMobileUA(), data.hasFlag(8), fromSearchBox);
            }
            else{
                newTab.loadEntry(urlData, wasHome, normalMode, data.hasFlag(8), fromSearchBox);
            }
        } else {
            shouldShowTab = false;
        }

        if (shouldShowTab && newTab != null) {
            showTab(newTab);
        }

        // Flag 131076 takes precedence. The promo card and its address-bar launch counter only
        // advance when it is absent and flag 4 is set.
        if(data.hasFlag(131076)){
            newTab.setHomeRedirect(true);
        } else if (data.hasFlag(4)) {
            SearchEnginePromo.INSTANCE.setCardPending(true);
            SearchEnginePromo.INSTANCE.setLaunchFromAddressBarCount(
                SearchEnginePromo.INSTANCE.getLaunchFromAddressBarCount() + 1);
        }

        return newTab;
    }

    /**
     * This makes a network request and blocks until it finishes, so it is called from the worker
     * thread that sharePage2 starts. If a response arrives, the chosen link goes back through
     * mHandler, so openUrl runs on the handler's thread. If the request fails, nothing is shared
     * at all.
     */
    private void loadUrlWithFrameCheck(final String url) {
        if (httpClient != null) {
            final HttpMsg msg = httpClient.newMessage(url);
            msg.setListener(new HttpMsg.ListenerAdapter() {
                @Override
                public void onText(int arg1, HashMap<String, String> headers, int error, String data) {
                    boolean cmShare = true;
                    String loadData;
                    if (null != headers) {
                        if (headers.containsKey("X-Frame-Options")) {
                            loadData = url;
                            BrowserLog.debug(TAG, "X-Frame-Options enabled");
                        } else {
                            String promotionUrl = BrowserConfig.getSharePromotionUrl();
                            if (promotionUrl.equals("")) {
                                loadData = url;
                            } else {
                                String encodedUrl = URLEncoder.encode(url);
                                BrowserLog.debug(TAG, "X-Frame-Options disabled");
                                loadData = promotionUrl + encodedUrl;
                                cmShare = false;
                            }
                        }
                    } else {
                        loadData = url;
                    }
                    // The report is tagged PAGE_MAIN only when the raw URL is shared, and
                    // PAGE_OTHER when the promotion wrapper is used.
                    MenuReport.reportMenu(12, (cmShare ? MenuReport.PAGE_MAIN : MenuReport.PAGE_OTHER), loadData);

                    Looper.prepare();
                    final String targetUrl = loadData;

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            openUrl(targetUrl);
                        }
                    });
                }

                @Override
                public void onError(HttpException error) {
                    BrowserLog.error(TAG, "Exception: " + error.getMessage());
                }
            });
            try {
                httpClient.execute(msg);
            } catch (HttpException e) {
                e.printStackTrace();
            }
        } else {
            openUrl(url);
        }
    }

    /**
     * Despite its name, this shares rather than loads. The home page always shares the fixed store
     * link. A web page shares loadData with the current page title. If there is no current web
     * view, nothing happens.
     */
    private void openUrl (String loadData) {
        ShareHelper.setStyle(1);
        if (isCurrentHomePage()) {
            ShareHelper.shareText(activity, "https://play.google.com/store/apps/details?id=com.example.browser&referrer=utm_source%3Dcmb_homepage_share",
                    "", false);
        } else if (getCurrentWebView2() != null) {
            ShareHelper.shareText(activity, loadData, getPageTitle(), false);
        }
    }

    private void sharePage2() {
        if(isCurrentHomePage()) {
            ShareHelper.shareText(activity, "https://play.google.com/store/apps/details?id=com.example.browser&referrer=utm_source%3Dcmb_homepage_share",
                    "", false);
            MenuReport.reportMenu(12, MenuReport.PAGE_MAIN,
                    "https://play.google.com/store/apps/details?id=com.example.browser&referrer=utm_source%3Dcmb_homepage_share");
        } else if (getCurrentWebView2() != null) {
            final String url = getCurrentWebView2().getUrl();
            // The frame check needs the network, so it runs off the calling thread. When offline,
            // the raw URL is shared and reported as PAGE_MAIN immediately.
            if (NetworkUtil.isNetworkAvailable(activity)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadUrlWithFrameCheck(url);
                    }
                }).start();
            } else {
                openUrl(url);
                MenuReport.reportMenu(12, MenuReport.PAGE_MAIN, url);
            }
        }
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public Bitmap getScreenshot() {
        tabController.getCurrentTab();
        if(mViewController!=null)
            return mViewController.getScreenshot();
        else
            return null;
    }

    // ------------------------ TabController callbacks -----------------------------

    @Override
    public void showTab(Tab tab) {
        // A null tab is ignored. Settings are applied to the current tab, which may differ from
        // the tab just shown.
        if (tab != null) {
            final KWebView view = tab.getActiveWebView();
            tab.setVisible(true);
            if (view != null && webContainer != null) {
                webContainer.addView(view);
            }
            if (tabController.getCurrentTab() != null) {
                tabController.getCurrentTab().applySettings();
            }
            updateToolBarState();
        }
    }

    @Override
    public void showWebView(KWebView view) {
        if (webContainer != null) {
            webContainer.addView(view);
        }
    }

    public DownloadHandler getDownloadHandler() {
        return downloadHandler;
    }

    @Override
    public MainController getMainController() {
        return this;
    }

    @Override
    public void updateTabCount(int count) {
        if (toolBar != null) {
            toolBar.setMultiWindowCount(count);
        }
    }

    public void setPrivateBrowsing(boolean mode) {
        final boolean nightMode = SettingsModel.getInstance().isNightMode();
        // toolBar must already be set here; only addressBar is null-checked.
        toolBar.setSkin(mode , nightMode);

        if (addressBar != null) {
            addressBar.setIsPrivateBrowsing(mode);
        }
    }

    public void switchBrowsingMode(boolean mode) {
        if(fullScreenStatus.isFullScreenEnabled()) {
            fullScreenTool.setButtonShown(true);
        }
        // Cookies are synced before the cookie store switches modes, so the switch works on data
        // already written out.
        if(KAndroidWebViewOperateCookieDB.isSupportOperateCookieDB()) {
            BrowserEngine.getInstance().getCoreEnv().getCookieManager().sync();
            KAndroidWebViewOperateCookieDB.getInstance(getContext()).switchBrowingMode(mode);
        }
    }

    public void onSearchChanged(String beforeChange, String afterChange) {
        // Any search change closes a visible find view; both arguments are ignored.
        if (isFindViewVisible()) {
            refreshSearchView();
        }
    }

    private void applySnapshot(Tab tab) {
        if ( mViewController != null ) tab.setUserData(mViewController.saveState());
    }

    @Override
    public void onActionModeStarted(final ActionMode mode) {
        // Below API 23 only: the input page and find view are pushed down by the toolbar height
        // while an action mode is shown. onActionModeFinished must undo exactly these changes.
        if (Build.VERSION.SDK_INT < 23) {
            if (smartInputPage != null && smartInputPage instanceof View) {
                ((View) smartInputPage).setTranslationY(toolbarHeight);
                if (contentFrame != null) {
                    contentFrame.bringToFront();
                    contentFrame.setVisibility(View.VISIBLE);
                }
            }
            if (pageFindView != null && pageFindView instanceof View) {
                pageFindView.setTranslationY(toolbarHeight);
            }
        }
    }

    @Override
    public void onActionModeFinished(final ActionMode mode) {
        if (Build.VERSION.SDK_INT < 23) {
            // This reverses onActionModeStarted: offsets go back to 0, and the content frame is
            // hidden again.
            if (smartInputPage != null && smartInputPage instanceof View) {
                ((View) smartInputPage).setTranslationY(0.0F);
                if (contentFrame != null) {
                    contentFrame.setVisibility(View.GONE);
                }
            }
            if (pageFindView != null && pageFindView instanceof View) {
                pageFindView.setTranslationY(0.0F);
            }
        }
    }

    //======================== Command system ======================================
    public final void addFilter(Command.Filter filter) {
        filters.add(filter);
    }

    public final void removeFilter(Command.Filter filter) {
        filters.remove(filter);
    }

    /**
     * Filters run in registration order, and the first one whose accept returns true ends the
     * dispatch. In that case neither the built-in switch below nor any filter's handle runs. Each
     * case casts params positionally: 8 needs a TabInitData, 14 a String and a Boolean, and the
     * rest a String, Message or Integer at params[0]. A wrong type or a short array throws before
     * handle is reached.
     */
    public final void dispatchCommand(int cmd, Object... params) {
        for (Command.Filter f : filters) {
            if (f.accept(cmd, params))
                return;
        }
        switch (cmd) {
            case 1:
                reloadPage();
                break;
            case 2:
                reloadCurrentTab();
                break;
            case 3:
                onPageChanged();
                break;
            case 4:
                onPageStopped();
                break;
            case 5:
                onNewTab();
                break;
            case 6:
                onPageReturn();
                break;
            case 7:
                // Command 7 only reports while isInitialized is false.
                if (!isInitialized) {
                    reportActiveSession();
                }
                break;
            case 8:
                prepareTab((KTabController.TabInitData) params[0]);
                break;
            case 9:
                openUrlFromCommand((String) params[0]);
                break;
            case 10:
            // Commands 10, 11, 12 and 20 all go to the same handler, which passes the Message to
            // the current web view.
            case 11:
            case 12:
            case 20:
                sendMessageToView((Message) params[0]);
                break;
            case 13:
                openNewTabWithUrl((String) params[0]);
                break;
            case 14:
                requestStorageAndDownload((String) params[0], ((Boolean) params[1]).booleanValue());
                break;
            case 15:
                openSelectedUrl();
                break;
            case 16:
                saveCurrentPage2();
                break;
            case 17:
                shareTitleAndUrl();
                break;
            case 18:
                openPlainUrl((String) params[0]);
                break;
            case 19:
                openCurrentUrl();
                break;
            case 21:
                onMenuItemSelected(((Integer) params[0]).intValue());
                break;
            case 22:
                handleUrlAction((String) params[0]);
                break;
            case 23:
                openUrlSilently((String) params[0]);
                break;
            default:
                break;
        }
        // Every filter's handle runs after the built-in action, including for command codes the
        // switch ignores.
        for (Command.Filter f : filters)
            f.handle(cmd, params);
    }

    private void resetAddressBarState() {
        if (addressBar == null) return;

        if (addressBar.isTipShowing()) {
            addressBar.hideTip();
            ReportEvents.report(ReportEvents.TIP_CLOSE);
        }
        if (addressBar.isDownloadLayoutVisible()) {
            addressBar.setAddressBarDownloadLayoutVisibility(View.GONE);
            ReportEvents.report(ReportEvents.DOWNLOAD_CLOSE);
        }
    }

    private void applyNightMode(boolean night) {
        if (addressBar != null && addressBar.isDownloadLayoutVisible()) {
            addressBar.setAddressBarDownloadButtonNightMode(night);
        }

        if (backgroundView != null )
            backgroundView.setBackgroundColor( activity.getResources().getColor( HomeViewStyle.getResource(night ? 256 : 0, 4)));
    }

    private void onPageChanged() {
        boolean isLocal = true;
        final Tab tab = tabController.getCurrentTab();
        if (tab != null) {
            final String pageUrl = tab.getCurrentUrl();

            // A non-home page showing either warning page is handled as a loaded page with an
            // empty URL, which suppresses the type-3 report there. Type 4 is reported here
            // instead, and the normal page-change handling is skipped.
            if (!isCurrentHomePage() && null != pageUrl && (pageUrl.contains("http://pages.example/webpage/unsafe.html")
                    || pageUrl.contains("http://pages.example/webpage/risky.html"))) {
                onUrlLoaded2("");
                WebSecureScanReport.reportWebSecureScan(getSafeUrlType(pageUrl), (byte) 4, "");
                return ;
            }
        }

        resetAddressBarState();
        boolean canUse;
        // isLocal stays true only for a tab in STATE_LAST_HOME_PAGE. With no tab, canUse is true
        // and isLocal is false, so neither branch below runs.
        if (tab != null) {
            if (tab.getState() != Tab.TabState.STATE_LAST_HOME_PAGE) {
                isLocal = false;
            }
            canUse = tab.tryLoadHome();
        } else {
            canUse = true;
            isLocal = false;
        }
        if (addressBar != null && tab != null && canUse) {
            addressBar.setSecurityIcon(tab.getSecurityState().getLevel());
            fullScreenTool.setSecurityIcon(tab.getSecurityState().getLevel());
            pendingUrl = tab.getCurrentUrl();
            pendingTitle = "";
            if (pendingUrl == null) {
                pendingUrl = "";
            }
        }
        // When the home state cannot be loaded, pending URL and title are cleared. This happens
        // for a last-home tab, or for any tab that cannot use its home state.
        if (addressBar != null && tab != null && !canUse && (isLocal || !tab.canUseHomeState())) {
            resetInfoBar();
            pendingUrl = "";
            pendingTitle = "";
        }
        updateToolBarState();
    }

    public void onUrlLoaded2(String url) {
        resetAddressBarState();
        final Tab tab = tabController.getCurrentTab();
        String pageUrl = tab != null ? tab.getCurrentUrl() : null;
        final boolean canUse = tab != null ? tab.tryLoadHome() : true;

        if (addressBar != null && tab != null && canUse) {
            tab.tryLoadHome();
            addressBar.setSecurityIcon(tab.getSecurityState().getLevel());
            fullScreenTool.setSecurityIcon(tab.getSecurityState().getLevel());
            pendingUrl = tab.getCurrentUrl();
            pendingTitle = "";
            if (pendingUrl == null) {
                pendingUrl = "";
            }
        }

        updateToolBarState();

        // Type 3 is only reported for a non-empty URL, so the empty call from onPageChanged never
        // reports here.
        if( url != null && !url.isEmpty() && tab != null && tab.getCurrentUrl() != null) {
            WebSecureScanReport.reportWebSecureScan(getSafeUrlType(pageUrl), (byte) 3, BrowserWebViewClient.extractHost(url));
        }
    }

    public void onLoadError(String errorUrl){
        boolean isLocal = true;
        boolean canUse;
        resetAddressBarState();
        final Tab tab = tabController.getCurrentTab();
        String pageUrl = tab != null ? tab.getCurrentUrl() : null;
        if (tab != null) {
            if (tab.getState() != Tab.TabState.STATE_LAST_HOME_PAGE) {
                isLocal = false;
            }
            canUse = tab.tryLoadHome();
        } else {
            canUse = true;
            isLocal = false;
        }
        if (addressBar != null && tab != null && canUse) {
            addressBar.setSecurityIcon(tab.getSecurityState().getLevel());
            fullScreenTool.setSecurityIcon(tab.getSecurityState().getLevel());
            pendingUrl = tab.getCurrentUrl();
            pendingTitle = "";
            if (pendingUrl == null) {
                pendingUrl = "";
            }
        }

        // This follows the same rule as onPageChanged, but here the failed URL is also reopened in
        // a new tab.
        if (addressBar != null && tab != null && !canUse && (isLocal || !tab.canUseHomeState())) {
            openNewTabWithUrl(errorUrl);
            resetInfoBar();
            pendingUrl = "";
            pendingTitle = "";
        }
        updateToolBarState();
        // Unlike onUrlLoaded2, an empty errorUrl still reports; only null is skipped.
        if( errorUrl != null && tab != null && tab.getCurrentUrl() != null) {
            WebSecureScanReport.reportWebSecureScan(getSafeUrlType(pageUrl), (byte) 2, BrowserWebViewClient.extractHost(errorUrl));
        }
    }

    private void onPageStopped() {
        resetAddressBarState();

        final Tab tab = tabController.getCurrentTab();
        if (tab != null) {
            tab.refreshHomeState();
        }
        if (addressBar != null && tab != null) {
            addressBar.setSecurityIcon(tab.getSecurityState().getLevel());
            fullScreenTool.setSecurityIcon(tab.getSecurityState().getLevel());
        }
        updateToolBarState();
    }

    private void onNewTab() {
        resetAddressBarState();
        Tab tab = tabController.getCurrentTab();
        // Initialization happens before a replacement tab may be opened. A web tab is marked
        // closed, a home tab is left as it is, and pending URL and title are cleared in every
        // case.
        ensureInitialized();
        if (tab == null) {
            openUrlTab("", 0, -1, -2147479552, false);
            resetInfoBar();
        } else if (!tab.isHomeOrLastHome()) {
            tab.markClosed();
            updateToolBarState();
            resetInfoBar();
        }

        pendingUrl = "";
        pendingTitle = "";
    }

    public void setAddressBarVisible(boolean visible) {
        if (addressBar != null) {
            if (visible) {
                // Visibility only changes when it differs. Alpha is forced to 1 on show, so the
                // bar never becomes visible while transparent.
                if (addressBar.getVisibility() != View.VISIBLE) {
                    addressBar.setVisibility(View.VISIBLE);
                    addressBar.setAlpha(1.0f);
                }
            } else {
                if (addressBar.getVisibility() != View.GONE) {
                    addressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    private void resetInfoBar() {
        // The last visit URL is only cleared while the info bar has been shown fewer than 3 times.
        if (InfoBarController.Prefs.getShowTimes() < 3) {
            InfoBarController.Prefs.setLastVisitUrl("");
        }
    }

    private void onPageReturn() {
        toggleMenu(true);

        if (SettingsModel.getInstance().isToolbarHasRemind()) {
            SettingsModel.getInstance().clearToolbarRemind();
            toolBar.hideRedPoint();
        }
    }

    private void reportActiveSession() {
        // The animation starts whether or not a report follows.
        startTabSwitchAnimation();
        if (null != tabController.getCurrentTab()
                && tabController.getCurrentTab().getState() != Tab.TabState.STATE_WEB_PAGE) {
            // Whole seconds, truncated. 2500 ms gives 2, and anything under 1000 ms gives 0, so
            // nothing is reported.
            long interval = (System.currentTimeMillis() - lastActionTime) / 1000;
            if (interval > 0) {
                HashMap paramsMap = new HashMap();
                paramsMap.put("action", "2");
                paramsMap.put("source", fromSearch ? "2" : "3");
                paramsMap.put("browsing_time", "" + interval);
                paramsMap.put("others_site", "1");
                // Rounded half up to an integer, so 12.5 becomes "13". scrollpercentage is always
                // "0".
                paramsMap.put("scrollpixel", "" + new BigDecimal(mBrightness).setScale(0, BigDecimal.ROUND_HALF_UP));
                paramsMap.put("scrollpercentage", "" + new BigDecimal(0.0).setScale(0, BigDecimal.ROUND_HALF_UP));
                paramsMap.put("homepage_ad_enabled", AdEnableUtils.getHomepageAdEnabled());
                StatisticsReporter.reportEventWithOption("cmbrowser_active", paramsMap, true);
            }
        }
    }

    private void openUrlFromCommand(String url) {
        openUrl(url, false);
    }

    private void sendMessageToView(Message msg) {
        KWebView currentWebview = getCurrentWebView2();
        if (currentWebview != null) {
            currentWebview.requestFocusNodeHref(msg);
        }
    }

    private void openNewTabWithUrl(String url) {
        openTabWithReport(new UrlData(url), -2147483520, 0);
    }

    /**
     * Without storage permission, the download waits for the user's answer. A denial shows a toast
     * and nothing is downloaded.
     */
    private void requestStorageAndDownload(final String url, final boolean base64) {
        if (!BrowserActivity.getInstance().hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            PermissionReport.setSource((byte) 2);
            BrowserActivity.getInstance().requestPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                    new CustomActivity.PermissionGranLister() {
                        @Override
                        public void onPermissionResult(boolean allow) {
                            if (allow) {
                                downloadFile(url, base64);
                            } else {
                                Toast.makeText(BrowserActivity.getInstance(), com.telbenex.cc.R.string.s9, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } else {
            downloadFile(url, base64);
        }
    }

    /**
     * A current web view is required; its user agent and URL go with the download.
     */
    private void downloadFile(String url, boolean base64) {
        final KWebView mCurrentWebview = getCurrentWebView2();
        downloadHandler.download(activity, url, mCurrentWebview
                .getSettings().getUserAgentString(), mCurrentWebview.getUrl(), false, base64);
    }

    private void openSelectedUrl() {
        final Tab tab = getTabController().getCurrentTab();
        showPageInfo(tab, false);
    }

    private void saveCurrentPage2() {
        UrlData.extractHost(getCurrentWebView2().getUrl());
        BookmarkFavorites.getInstance(getContext()).flush();
    }

    private void shareTitleAndUrl() {
        reportScreenEvent(tabController.getCurrentTab().getActiveWebView().getTitle(),
                UrlData.extractHost(getCurrentWebView2().getUrl()));
    }

    private void openPlainUrl(String url) {
        ShareHelper.shareText(activity, url, null, false);
    }

    private void openUrlSilently(String url) {
        ShareHelper.shareText(activity, url, null, true);
    }

    private void openCurrentUrl() {
        ShareHelper.shareText(activity, getCurrentWebView2().getUrl(),
                getPageTitle(), false);
    }

    private void handleUrlAction(String url) {
        openUrlInTab(url);
    }

    public void refreshSearchView() {
        if (null != pageFindView) {
            pageFindView.close();
            getFullScreenStatus().applyFullScreenState(false);
        }
    }

    private void reloadPage() {
        final KWebView currentKWebView = getCurrentWebView2();
        // With no web view this does nothing. Otherwise a current tab is required to mark the
        // original URL for the next load.
        if (currentKWebView == null) {
            return;
        }

        currentKWebView.stopLoading();
        tabController.getCurrentTab().setUseOriginalUrl(true);
    }
}
