package com.drarivik.browser;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.cmcm.cmadsdk.ads.INativeAd;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.entity.UrlPatterns;
import com.drarivik.browser.ext.ICMBExtension;
import com.drarivik.browser.home.data.HomeDataCache;
import com.drarivik.browser.home.data.SearchEngine;
import com.drarivik.browser.model.IBookmark;
import com.drarivik.browser.model.IHistory;
import com.drarivik.browser.model.impl.HistoryItem;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.DownloadCompleteReport;
import com.drarivik.browser.report.HomepageReport;
import com.drarivik.browser.report.HomepageReport2;
import com.drarivik.browser.report.MenuReport;
import com.drarivik.browser.report.OldUserGuideReport;
import com.drarivik.browser.report.SplashReport;
import com.drarivik.browser.screen.BookmarkFavorites;
import com.drarivik.browser.screen.Favorites;
import com.drarivik.browser.screen.FullScreenStatus;
import com.drarivik.browser.screen.VirusDownloadHandler;
import com.drarivik.browser.screen.controller.DefaultBrowserHelper;
import com.drarivik.browser.screen.controller.IActivityController;
import com.drarivik.browser.tabswitch.MultiWindowController;
import com.drarivik.browser.ui.BrowserRootView;
import com.drarivik.browser.ui.MenuItemFilter;
import com.drarivik.browser.ui.SlidingMenuSpec;
import com.drarivik.browser.ui.animation.HWSwitchAnimation;
import com.drarivik.browser.ui.animation.NotificationBanner;
import com.drarivik.browser.ui.widget.ToolBar;
import com.drarivik.browser.utils.AppLauncher;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.browser.utils.DisplayRotationHelper;
import com.drarivik.browser.utils.UrlUtils;
import com.drarivik.browser.view.DownloadDoneView;
import com.drarivik.browser.view.controller.HomeController;
import com.drarivik.browser.view.impl.AddressBar;
import com.drarivik.browser.view.impl.FullScreenTool;
import com.drarivik.browser.view.impl.KOfflinePagesSubMenuPopWindow;
import com.drarivik.browser.view.impl.PageFindView;
import com.drarivik.browser.view.impl.SmartInputPage;
import com.drarivik.browser.view.impl.UploadHandler;
import com.drarivik.browser.view.impl.menu.KMenuPopWindow;
import com.drarivik.browser.view.impl.menu.MenuDialog;
import com.drarivik.browser.widget.VoiceSearchHelper;
import com.drarivik.logging.DebugLog;
import com.drarivik.toolkit.ToolkitActivity;
import com.drarivik.util.log.LockedFileIo;
import com.telbenex.cc.R;
import java.util.HashMap;
import java.util.Vector;

@SuppressLint("DefaultLocale")
public class MainController implements Command.Filter,
        KTabController.Delegate, KTabController.IKTabActionListener,
        FullScreenStatus.IFullScreenObserver,
        IActivityController, HWSwitchAnimation.Delegate {

    FullScreenStatus fullScreenStatus;
    FullScreenTool fullScreenTool;
    private SettingsModel appSettings;
    private INativeAd nativeAd;
    private boolean bookmarked;
    private AddressBar addressBar;
    private RelativeLayout rootLayout;

    private boolean isPaused;
    private boolean isInitialized;
    private boolean hasPendingLoad;
    private boolean created;
    private boolean fromSearch;

    private ViewGroup webContainer;
    private Intent pendingIntent;
    private Vector<HistoryItem> homeItems;
    private BrowserRootView rootView;
    private Activity activity;
    private IHistory history;
    private OptionsMenuHandler mHomeCard;
    private KTabController tabController;
    private HomeController mViewController;
    private SmartInputPage smartInputPage;
    public static int MODE_NORMAL = 1;
    /**
     * A width and height of -1 is MATCH_PARENT in both directions; the one instance is shared by
     * every caller.
     */
    private static final FrameLayout.LayoutParams FULL_LAYOUT_PARAMS = new FrameLayout.LayoutParams(-1, -1);

    private boolean isOverlayShown;
    private ContentFrameLayout contentLayout;
    private boolean dataLoading;
    private View contentView;
    private KOfflinePagesSubMenuPopWindow offlinePagesMenu;
    private NotificationBanner animationController;
    private HWSwitchAnimation switchAnimation;
    private boolean isSearchIntentHandled;
    private View bottomBarView;
    private InputMethodManager inputMethodManager;
    private PageFindView pageFindView;

    private boolean mReceiverUnregistered;
    private final BroadcastReceiver receiver;
    private Runnable pendingRunnable;

    private boolean isCustomViewShown;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private int savedOrientation;
    private View overlayView;
    private int overlayFlags;
    private boolean isStartupDisplayCapped;
    private long lastTime;
    private MultiWindowController tabSwitchController;
    private ToolBar toolBar;
    private DownloadDoneView downloadDoneView;

    /**
     * Returns true whenever the input counts as a query, even when no search engine is set and
     * nothing opens; a null url, a URL or host-shaped input, or a matcher failure returns false.
     */
    private boolean handleSearchUrl(String url, Bundle appData, String refererInfo) {
        if (null != url) {
            String normalized = UrlUtils.normalize(url).trim();

            boolean matches;
            try {
                matches = Patterns.WEB_URL.matcher(normalized).matches();
            } catch (RuntimeException e) {
                return false;
            }

            // Input that is neither a web URL nor a host is treated as a search query.
            if (!matches
                    && !UrlPatterns.HOST_PATTERN.matcher(normalized).matches()
                    && UrlUtils.getUrlType(normalized) == 0) {
                SearchEngine curSe = appSettings.getCurrentSearchEngine();
                if (curSe != null) {
                    // The search URL is built from the raw url, not the normalized and trimmed
                    // text used for classification.
                    String searchUrl = curSe.getSearchUrlFor(url);
                    openTabWithReport(new UrlData(searchUrl), -2147483136, 0);
                }
                return true;
            }
        }

        return false;
    }

    private class IntentRunnable implements Runnable {

        private Intent intent;

        IntentRunnable(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            onNewIntent(intent);
        }
    }

    /**
     * The core environment is started here when the pending load is not ready, so results that
     * open tabs find it initialized; the bookmark state is refreshed at the end for every request
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!hasPendingLoad) {
            BrowserEngine.getInstance().getCoreEnv().initialize(activity, false);
        }
        postInit();
        switch (requestCode) {
            case 7:
            case 8: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The flags are checked in this order, so _click_ wins over _incognito_,
                        // which wins over _new_window_; the URL travels in the result intent's
                        // action. A null bundle opens nothing.
                        if (bundle.getBoolean("_click_", false)) {
                            rootView.setVisibility(View.INVISIBLE);
                            openTabWithReport(new UrlData(data.getAction()), -2147483584, 0);
                        } else if (bundle.getBoolean("_incognito_", false)) {
                            openInIncognito(data.getAction());
                        } else if (bundle.getBoolean("_new_window_", false)) {
                            openTabWithReport(new UrlData(data.getAction()), -2147483616, 0);
                        } else {
                            openTabWithReport(new UrlData(data.getAction()), 32, 0);
                        }
                    }
                }
                break;
            }
            case 12: {
                // The chooser is cleared once the result is delivered, so a later result with code
                // 12 is dropped instead of reaching the same handler.
                UploadHandler uploadHandle = LockedFileIo.getChooser();
                if (uploadHandle != null) {
                    uploadHandle.onActivityResult(requestCode, resultCode,
                            data);
                    LockedFileIo.clearChooser();
                }
                break;
            }
            case 13: {
                // Quick-access adding is re-enabled for every result code, including a cancel.
                mViewController.enableQuickAccessAdd();
                if (resultCode == Activity.RESULT_OK) {
                    dispatchIntent(data);
                }
                break;
            }
            case 14: {
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK result is expected to carry a non-null data intent here.
                    String address = data.getStringExtra("url");
                    if (!TextUtils.isEmpty(address)) {
                        updateAddressUrl(address);
                        openTabWithReport(new UrlData(address), 4, 0);
                    }
                }
                break;
            }
            case 17: {
                if (resultCode == 3) {
                    // Result code 3 ends the whole process, not just this activity.
                    System.exit(0);
                }
                break;
            }
            case 18: {
                String query = VoiceSearchHelper.parseResult(data);
                // A voice result that yields no query leaves the address bar and tabs unchanged.
                if (query != null) {
                    updateAddressUrl(query);
                    openTabWithReport(
                            new UrlData(query),
                            2048,
                            0);
                    if (smartInputPage != null) {
                        smartInputPage.showInput();
                    }
                }
                break;
            }
            case 21:
                HomepageReport.resetContentDisplay();
                break;
            default:
                break;
        }
        updateBookmarkState();
    }

    @Override
    public void onNewIntent(Intent aIntent) {

        // Until the pending load is ready, the intent is only stored; a second early intent
        // overwrites the first, so only the latest one is kept.
        if (hasPendingLoad) {
            fromSearch = IntentUtils.isValidIntentTarget(activity, aIntent);

            reportIntentSource(aIntent);

            // An intent for the page already shown reloads the current tab instead of opening a
            // new one. tab.getActiveWebView() below relies on isCurrentPageIntent returning false
            // when tab is null.
            if (created && IntentUtils.isDrarivikIntent(aIntent)) {
                KTab tab = tabController == null ? null : tabController.getCurrentTab();
                if (IntentUtils.isCurrentPageIntent(aIntent, tab)) {
                    hideSmartInput();
                    if (isTabSwitching()) {
                        showTabSwitcher();
                    }
                    tab.getActiveWebView().reload(tab.getLastUrl());
                    return;
                }
            }

            // A default-browser result takes precedence over all action handling below.
            if (DefaultBrowserHelper.handleDefaultBrowserResult(activity, aIntent)) {
                ToolkitActivity.launchForResult(activity, 3, R.layout.gc);
            } else {
                String action = aIntent.getAction();
                if (null != action) {
                    parseLaunchAction(action);
                    if (!Intent.ACTION_VIEW.equals(action)
                            && !AppLauncher.viewAction.equals(action)
                            && !Intent.ACTION_SEARCH.equals(action)
                            && !Intent.ACTION_MEDIA_SEARCH.equals(action)
                            && !Intent.ACTION_WEB_SEARCH.equals(action)) {

                        if ("com.drarivik.intent.action.nofity_manager_virus_onclick".equals(action)) {
                            VirusDownloadHandler.handleVirusNotifyClick(
                                    activity, aIntent.getExtras());
                        } else if ("com.drarivik.browser.ACTION_SEARCH_WIDGET_CLICK".equals(action)) {
                            if (addressBar != null) {
                                openBlankTab(true);
                                // An empty action matches none of these branches, so a later pass
                                // over the same Intent object does nothing.
                                aIntent.setAction("");
                                addressBar.sendTriggerReport(AddressBar.ClickSource.CLICK_WIDGET.ordinal());
                            }
                        } else if (Intent.ACTION_ASSIST.equals(action)) {
                            if (addressBar != null) {
                                openBlankTab(true);
                                aIntent.setAction("");
                                addressBar.sendTriggerReport(AddressBar.ClickSource.SLIDEUP_HOME_KEY.ordinal());
                            }
                        } else if ("com.drarivik.browser.ACTION_SEARCH_ON_NOTIFICATION_BAR".equals(action)) {
                            // This branch opens no tab; it only records the trigger, sets
                            // isSearchIntentHandled and reports the event.
                            if (addressBar != null) {
                                aIntent.setAction("");
                                addressBar.sendTriggerReport(AddressBar.ClickSource.CLICK_WIDGET.ordinal());
                                isSearchIntentHandled = true;

                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("action", "2");
                                map.put("engine", "0");
                                StatisticsReporter.reportEvent("cmbrowser_browsing_search", map);
                            }
                        } else if ("com.drarivik.browser.ACTION_SETTING_ON_NOTIFICATION_BAR".equals(action)) {
                            launchSearchSetting(aIntent);
                        } else if ("com.drarivik.intent.action.action_open_offline_page".equals(action)) {
                            Uri data = aIntent.getData();
                            // An offline-page intent without data is ignored.
                            if (data != null) {
                                KTabController.TabBuilder builder = new KTabController.TabBuilder()
                                        .addFlags(-2147483632);
                                builder.setEntity(new UrlData(data.toString()));
                                dispatchCommand(8, new Object[] { builder});
                            }
                        } else if ("com.drarivik.browser.action.EXT_RESULT".equals(action)) {
                            handleExtResult(aIntent);
                        }

                    } else {

                        // VIEW and search intents first drop any pending view, then go to
                        // handleImrIntent unless isUrlIntent already opened a search.
                        dismissPendingView();

                        if (!isUrlIntent(aIntent)) {
                            handleImrIntent(aIntent);
                        }
                    }
                }
            }

        } else {
            pendingIntent = aIntent;
        }
    }

    private void launchSearchSetting(Intent aIntent) {
        ToolkitActivity.launchForResult(activity, 20, R.layout.gl);
        aIntent.setAction("");

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "7");
        map.put("engine", "0");
        StatisticsReporter.reportEvent("cmbrowser_browsing_search", map);
    }

    /**
     * Returns true only when handleSearchUrl turned the text into a search query; a real web URL,
     * a null intent, a call before the pending load, or an action other than VIEW or the three
     * search actions all give false, and onNewIntent then hands the intent to handleImrIntent.
     */
    private boolean isUrlIntent(Intent aIntent) {
        if (aIntent == null) {
            return false;
        }

        if (!hasPendingLoad) {
            return false;
        }

        String action = aIntent.getAction();
        String url = null;
        if ("android.intent.action.VIEW".equals(action)) {
            Uri data = aIntent.getData();
            if (data == null) {
                return false;
            }

            url = data.toString();
        } else if ("android.intent.action.SEARCH".equals(action)
                || "android.intent.action.MEDIA_SEARCH".equals(action)
                || "android.intent.action.WEB_SEARCH".equals(action)) {
            url = aIntent.getStringExtra("query");
        }

        Bundle appData;
        try {
            appData = aIntent.getBundleExtra("app_data");
        } catch (RuntimeException | OutOfMemoryError e) {
            return false;
        }
        String refererInfo = aIntent.getStringExtra("intent_extra_data_key");
        return handleSearchUrl(url, appData, refererInfo);
    }

    /**
     * Does nothing when no view has focus.
     */
    public void hideKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Cookie sync stops even when the tab has no web view; resumeTab, by contrast, expects a
     * non-null web view.
     */
    private void pauseTab(KTab tab) {
        BrowserEngine.getInstance().getCoreEnv().getCookieManager().stopSync();
        if (tab.getActiveWebView() != null) {
            tab.getActiveWebView().pauseTimers();
        }
    }

    public void resumeTab(KTab tab) {
        BrowserEngine.getInstance().getCoreEnv().getCookieManager().startSync();
        tab.getActiveWebView().resumeTimers();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (isCustomViewShown) {
            AppLauncher.resetLauncher();
            isCustomViewShown = false;
        }
        if (addressBar != null) {
            addressBar.hideTip();
        }
        if (menuDialog != null) {
            menuDialog.onConfigurationChanged(newConfig);
        }
        // Window settings are reapplied after a configuration change before the fullscreen tool is
        // repositioned against the new size.
        DisplayRotationHelper.getInstance().applyWindowSettings(activity.getWindow());
        fullScreenTool.refreshPosition();
    }

    @Override
    public void onDestroy() {
        tabController.freeWebViewCache();
    }

    public boolean isTabActive(KTab tab) {
        // A null tab counts as inactive.
        return tab != null ? tab.isHomeOrLastHome() : false;
    }

    public void refreshTab(KTab tab) {
        if (tab != null && tab.getActiveWebView() != null) {
            openBlankTab(false);
            tab.detachFromParent();
            updateToolBarState();
        }
    }

    /**
     * The loading view is removed even for null data; null data keeps the previous homeItems, and
     * the method returns false without a view controller.
     */
    public boolean onHomeDataLoaded(HomeDataCache data) {
        DebugLog.logToConsole("initlog", "onHomeDataLoadFinished");
        removeDataLoadingView();
        if (data != null) {
            homeItems = data.getCards();
        }
        return mViewController != null ? mViewController.setHomeData(data) : false;
    }

    private void removeDataLoadingView() {
        // The dataLoading flag makes removal run once; later calls do nothing.
        if (dataLoading) {
            BrowserLog.info("MainController", "removeView DataLoadingView");
            rootView.removeView(rootView.findViewById(R.id.lx));
            dataLoading = false;
            setAnimating(false);
        }
    }

    public boolean setTabList(Vector<HistoryItem> list) {
        this.homeItems = list;
        if (mViewController != null)
            mViewController.updateHistory(list);
        return true;
    }

    public void refreshHome() {
        if (mViewController != null)
            mViewController.onHomeShown();
    }

    public void openUrl(String url, boolean isNew) {
        // With isNew true the url is ignored and a blank tab opens.
        if (isNew) {
            openBlankTab(false);
        } else {
            openTabWithReport(new UrlData(url), Integer.MIN_VALUE,
                    0);
        }
    }

    public void openInIncognito(String url) {
        // The normal tab mode is saved before the incognito tab opens; private browsing is
        // switched on only after the tab is created.
        MultiWindowController.saveNormalTabMode(true);
        openTabWithReport(new UrlData(url),
                -1073709056,
                0);
        setPrivateBrowsing(true);
        switchBrowsingMode(true);
    }

    public void refreshCurrentTab() {
        showTab(tabController.getCurrentTab());

        KTab tab = tabController.getCurrentTab();
        // A drag on the fullscreen tool over a home tab is ended by leaving fullscreen
        // temporarily.
        if (tab != null && tab.isHomeOrLastHome() && fullScreenTool.isDragging()) {
            fullScreenStatus.tempExitFullScreen(true, true);
        }
    }

    public void removeTabView(KTab tab) {
        if (tab != null) {
            KWebView w = tab.getActiveWebView();
            // Only a visible tab's web view is detached, and it is marked invisible first.
            if (w != null && tab.isVisible()) {
                tab.setVisible(false);
                if (null != webContainer) {
                    webContainer.removeView(w);
                }
            }
        }
    }

    public void resumeWebView() {
        if (null != tabController) {
            KWebView currentWebView = tabController.getCurrentWebView();
            if (null != currentWebView) {
                currentWebView.clearCache(true);
            }
        }
    }

    public void pauseWebView() {
        if (null != tabController) {
            KWebView currentWebView = tabController.getCurrentWebView();
            if (null != currentWebView) {
                currentWebView.clearFormData();
            }
        }
    }

    public void setBookmarked(boolean isBookmarked) {
        if (addressBar != null) {
            bookmarked = isBookmarked;
            Favorites favorite = BookmarkFavorites.getInstance(getContext2());
            favorite.setPageInfo(
                    addressBar.getUrl(),
                    addressBar.getTitle());
            favorite.setFavorited(bookmarked);
        }
    }

    public void updateBookmarkState() {
        if (addressBar != null) {
            isBookmarked(addressBar.getUrl());
        }
    }

    /**
     * Returns the bookmarked field as it stands when addBookmark returns; the field is set from
     * the bookmark listener callback, not from this method. The home page is never reported as
     * bookmarked.
     */
    public boolean isBookmarked(String url) {
        if (isCurrentHomePage()) {
            return false;
        }

        KWebView tw = getCurrentWebView2();
        if (tw != null) {
            // An empty url falls back to the web view URL, then to the tab's original URL; only
            // the host is kept, so the check is per host.
            if (url == null || url.length() == 0) {
                url = tw.getUrl();
                if (url == null) {
                    url = tabController.getCurrentTab()
                            .getOriginalUrl();
                }
            }
            url = UrlData.extractHost(url);
            addBookmark(url, getPageTitle());
            return bookmarked;
        }

        return false;
    }

    private void addBookmark(final String url, String title) {
        // A null host clears the bookmarked state instead of adding anything.
        if (url == null) {
            setBookmarked(false);
            return;
        }

        if (title == null) {
            title = url;
        }
        final String bookmarkTitle = title;
        final IBookmark bookmark = BrowserEngine.getInstance().getAppDataManager().getBookmarks();
        // The listener removes itself after the first update for this url; updates for other urls
        // leave it registered.
        bookmark.addActionListener(new IBookmark.BookmarkActionAdapter() {
            @Override
            public void onBookmarkUpdated(IBookmark.Bookmark b, boolean added) {
                if (url.equals(b.url)) {
                    bookmark.removeActionListener(this);
                    setBookmarked(added);
                }
            }
        });

        IBookmark.Bookmark b = new IBookmark.Bookmark(false);
        b.title = bookmarkTitle;
        b.url = UrlUtils.normalize(url);
        bookmark.addBookmark(b);
    }

    public boolean isFavorite() {
        return BookmarkFavorites.getInstance(getContext2()).isFavorited();
    }

    public void updateAddressUrl(String url) {
        // A null or empty url leaves the address bar unchanged.
        if (addressBar != null && !TextUtils.isEmpty(url)) {
            addressBar.setDisplayUrl(url);
        }
    }

    public String getPageTitle() {
        String title;
        if (isCurrentHomePage()) {
            // The home page gets a fixed title from resources; without an address bar the title is
            // empty.
            title = getContext2().getString(R.string.ns);
        } else {
            title = getAddressBar() == null ? "" : getAddressBar().getTitle();
        }

        return title;
    }

    public String getPageDomain() {
        String domain;
        domain = CommonUtils.extractDomain((getAddressBar() == null ? "" : getAddressBar().getUrl()));
        return domain;
    }

    public enum SlidingMenuType {
        /**
         * The title is read once, when the enum is first used, so the application instance and its
         * resources must exist by then.
         */
        NORMAL(R.string.mq, new MenuItemFilter());

        String title = null;
        SlidingMenuSpec menuSpec = null;

        SlidingMenuType(int resId, SlidingMenuSpec spec) {
            title = KApplication.getInstance().getResources().getString(resId);
            menuSpec = spec;
        }

        public SlidingMenuSpec getMenuSpec() {
            return menuSpec;
        }
    }

    public enum PageType {
        None, HomePage, WebPage, Address, Search;
        /**
         * Every page type shares the NORMAL menu.
         */
        private SlidingMenuType menuType = SlidingMenuType.NORMAL;

        public SlidingMenuType getMenuType() {
            return menuType;
        }
    }

    private void showMenuOrLoad() {
        if (mViewController != null && mViewController.isGridEditMode()) {
            return;
        }

        // Do not show the menu while a custom view is shown.
        if (customView != null) {
            return;
        }

        // lastResultCode is set to 3 only when a dialog exists and is hidden; showSettingsMenu
        // passes it to MenuReport.setFromSource.
        if (menuDialog != null && !menuDialog.isShowing()) {
            lastResultCode = 3;
        }
        dispatchCommand(6, new Object[] {});
    }

    /**
     * Each press closes only the first open item in this order: the splash content view, the
     * download-done view, the bottom bar, grid edit mode, the find view, the custom view, smart
     * input, the toolbar, the menus, the tab switcher; command 3 runs only when none of them is
     * open.
     */
    private void handleBackPress() {
        if (null != contentView) {
            rootView.removeView(contentView);
            unlockOrientation();
            contentView = null;
            SplashReport.reportSplashscreen(4, false);
        } else {
            if (isCurrentHomePage()) {
                HomepageReport2.report(HomepageReport2.ACTION_1, HomepageReport2.ACTION_15);
            }
            if (downloadDoneView != null && downloadDoneView.isVisible()) {
                downloadDoneView.setVisible(false);
                downloadDoneView.notifyVisibility(false);
                DownloadCompleteReport.reportDownloadComplete(5,
                        downloadDoneView.getFileName());
            } else {
                if (getTabController() != null && getTabController().getCurrentTab() != null) {
                    // Runs on every press that gets past the download-done view, before the branch
                    // below is picked.
                    getTabController().getCurrentTab().dismissSavePasswordBar();
                }
                if (bottomBarView != null) {
                    removeTempView();
                    OldUserGuideReport.reportOldUserGuide(4);
                } else if (mViewController != null && mViewController.isGridEditMode()) {
                    mViewController.resetGridEditStatus();
                } else if (isFindViewVisible()) {
                    refreshSearchView();
                } else if (customView != null) {
                    // While a video is playing, back is consumed with no effect, and the custom
                    // view stays up.
                    if (!contentLayout.isVideoPlaying()) {
                        hideCustomView();
                    }
                } else if (smartInputPage != null) {
                    smartInputPage.showInput();
                } else if (toolBar != null && toolBar.isActive()) {
                    toolBar.collapse();
                } else if (isMenuShowing2()) {
                    MenuReport.reportMenuIfSet(16);
                    dismissPopups();
                } else if (tabSwitchController != null && isTabSwitching()) {
                    if (tabSwitchController.isNormalWindowState()) {
                        showTabSwitcher();
                        updateToolBarState();
                    }
                } else {
                    dispatchCommand(3, new Object[] {});
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        // Before initialization, while a load is pending, a touch clears isPaused and is reported
        // as not handled.
        if (!isInitialized && hasPendingLoad) {
            isPaused = false;
            return false;
        }

        return true;
    }

    @Override
    public boolean onKeyDown(KeyEvent event) {
        // Key and motion events are claimed only once initialization has finished.
        return isInitialized;
    }

    @Override
    public boolean onKeyUp(KeyEvent event) {
        return isInitialized;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return isInitialized;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return isInitialized;
    }

    public void dismissMenuAndClear() {
        dismissPopups();
        // Clearing the reference makes the next createMenu build a new dialog with fresh
        // listeners.
        menuDialog = null;
    }

    public void dismissPopups() {
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }

        if (offlinePagesMenu != null && offlinePagesMenu.isMenuShowing()) {
            offlinePagesMenu.dismiss();
        }
    }

    private KMenuPopWindow menuPopWindow;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return mHomeCard.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return mHomeCard.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mHomeCard.onContextItemSelected(item);
    }

    public void buildContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        mHomeCard.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateContextMenu(Menu menu) {
        BrowserLog.debug("MainController", "onOptionsMenuClosed");
    }

    public BrowserRootView getRootView() {
        return rootView;
    }

    private void showSettingsMenu() {
        if (isTabSwitching()) {
            return;
        }
        prepareMenu();
        MenuReport.setFromSource(lastResultCode);
        if (menuDialog != null) {
            menuDialog.show();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action1", "10");
        map.put("action2", "0");
        map.put("action3", "0");
        map.put("result", "0");
        StatisticsReporter.reportEvent("cmbrowser_setting", map);

        fullScreenStatus.tempExitFullScreen(true, true);
    }

    private void prepareMenu() {
        createMenu();
    }

    public void setMenuPopWindow(KMenuPopWindow popWindow) {
        this.menuPopWindow = popWindow;
    }

    public void createMenu() {
        // The dialog and its listeners are created once and reused until dismissMenuAndClear drops
        // it.
        if (menuDialog == null) {
            menuDialog = new MenuDialog(this);
            menuDialog.setMenuDialogListener(new KMenuPopWindow.KMenuDialogListener() {

                @Override
                public void onMenuItemClick(final int menuId,
                        ICMBExtension cmbExtension) {
                    handleMenuAction(menuId, cmbExtension);
                }
            });
            menuDialog.setBottomClickListener(new KMenuPopWindow.IMenuBottomClickListener() {
                @Override
                public void onBottomItemClick(int itemId) {
                    switch (itemId) {
                        // toggleMenu depends only on whether the dialog is showing, so the flag
                        // passed in each case has no effect on it.
                        case 1:
                            MenuReport.reportMenuIfSet(13);
                            toggleMenu(false);
                            ToolkitActivity.launchForResult(activity, 3, R.layout.gc);
                            break;
                        case 2:
                            MenuReport.reportMenuIfSet(15);
                            toggleMenu(true);
                            break;
                        case 3:
                            MenuReport.reportMenuIfSet(14);
                            toggleMenu(false);
                            toggleSideSwitch(true);
                            break;
                        default:
                            break;
                    }
                }
            });

        }

    }

    private void toggleMenu(boolean flag) {
        // A showing dialog is dismissed; otherwise the keyboard is hidden and the settings menu
        // shown.
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        } else {
            resetInputState();
        }
    }

    private void resetInputState() {
        // The keyboard is hidden before the menu is shown.
        hideKeyboard();
        showSettingsMenu();
        isPaused = false;
    }

    private MenuDialog menuDialog;
    public int lastResultCode;

    public void initOfflinePagesMenu() {
        // One popup at a time: it starts hidden, and on item selection it is removed and nulled so
        // the next call builds a new one.
        if (offlinePagesMenu == null) {
            offlinePagesMenu = new KOfflinePagesSubMenuPopWindow(getActivity(), this);
            if (rootView != null) {
                rootView.addView(offlinePagesMenu);
            }

            offlinePagesMenu
                    .setKMenuDialogListener(new KOfflinePagesSubMenuPopWindow.KMenuDialogListener() {

                        @Override
                        public void onMenuItemSelected(final int featureId) {
                            if (rootView != null) {
                                rootView.removeView(offlinePagesMenu);
                                offlinePagesMenu = null;
                            }
                        }

                    });
            offlinePagesMenu.setVisibility(View.GONE);
        }
    }

    private void showMenuOnUiThread() {
        // Runs on the UI thread because it touches views; initOfflinePagesMenu guarantees
        // offlinePagesMenu is set, but menuDialog must already exist.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initOfflinePagesMenu();
                offlinePagesMenu.show();
                menuDialog.dismiss();
            }
        });
    }
}
