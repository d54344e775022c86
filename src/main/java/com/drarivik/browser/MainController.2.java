package com.drarivik.browser;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cmcm.ad.AdPolicy;
import com.cmcm.ad.AdScene;
import com.cmcm.cmadsdk.ads.INativeAd;
import com.drarivik.browser.content.widget.infobar.InfoBarController;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.core.kandroidwebview.ElementWebView;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.home.HomeScreenShotLoadManager;
import com.drarivik.browser.imageblock.ImageBlocker;
import com.drarivik.browser.model.IHistory;
import com.drarivik.browser.model.impl.DownloadPathProvider;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.peripheral_logic.frequently_visit_remind.FrequentlyVisitRemind;
import com.drarivik.browser.promote.PromoteManager;
import com.drarivik.browser.promote.scene.PromoteScene;
import com.drarivik.browser.report.AdReport;
import com.drarivik.browser.report.NakedModeReport;
import com.drarivik.browser.report.SplashReport;
import com.drarivik.browser.screen.BookmarkFavorites;
import com.drarivik.browser.screen.FullScreenStatus;
import com.drarivik.browser.screen.TranslateHelper;
import com.drarivik.browser.screen.controller.IActivityController;
import com.drarivik.browser.service.NotificationService;
import com.drarivik.browser.tabswitch.MultiWindowController;
import com.drarivik.browser.style.HomeViewStyle;
import com.drarivik.browser.ui.BrowserMainView;
import com.drarivik.browser.ui.BrowserRootView;
import com.drarivik.browser.ui.DefaultSlidingMenuSpec;
import com.drarivik.browser.ui.KAndroidWebViewHolder;
import com.drarivik.browser.ui.SlidingMenuSpec;
import com.drarivik.browser.ui.animation.HWSwitchAnimation;
import com.drarivik.browser.ui.widget.ToastUtils;
import com.drarivik.browser.ui.widget.ToolBar;
import com.drarivik.browser.ui.widget.ToolBarController;
import com.drarivik.browser.utils.AppLauncher;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.browser.utils.DisplayRotationHelper;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.view.DownloadDoneView;
import com.drarivik.browser.view.impl.AddressBar;
import com.drarivik.browser.view.impl.FullScreenTool;
import com.drarivik.browser.view.impl.PageFindView;
import com.drarivik.browser.view.impl.menu.KMenuPopWindow;
import com.drarivik.logging.DebugLog;
import com.drarivik.download_refactor.DownloadFileUtils;
import com.drarivik.toolkit.ToolkitActivity;
import com.telbenex.cc.R;
import java.io.File;
import java.util.HashMap;

import org.chromium.base.ApiCompatibilityUtils;

@SuppressLint("DefaultLocale")
public class MainController implements
        Command.Filter,
        KTabController.Delegate,
        KTabController.IKTabActionListener,
        FullScreenStatus.IFullScreenObserver,
        IActivityController,
        HWSwitchAnimation.Delegate {
    static public int MODE_NORMAL = 1;
    static public int MODE_PRIVATE = 2;

    /**
     * -1 is MATCH_PARENT for both width and height.
     */
    private static final FrameLayout.LayoutParams MATCH_PARENT_PARAMS = new FrameLayout.LayoutParams(-1, -1);

    private ViewGroup webContainer;
    private HWSwitchAnimation switchAnimation;
    private com.drarivik.browser.view.controller.HomeController mViewController;
    private MultiWindowController tabSwitchController;
    private int savedOrientation;
    private boolean isCustomViewShown;
    private PageFindView pageFindView;
    private InputMethodManager inputMethodManager;
    private boolean mSecondaryFlag;
    private ChangePageFontSizeCallBack fontSizeCallBack;
    private View maskView;
    private DownloadDoneView downloadDoneView;
    private View backgroundView;
    private boolean isStarted;
    private Runnable pendingRunnable;
    private BrowserMainView browserMainView;
    private View contentFrame;
    private com.drarivik.browser.imageblock.ImageBlocker downloadStatusHelper;
    private com.drarivik.browser.horoscope.HoroscopeEventHandler horoscopeController;
    private INativeAd nativeAd;
    private View contentView;
    private RelativeLayout rootLayout;
    private boolean savedFullScreen;
    private BrowserRootView rootView;
    private AddressBar addressBar;
    private ToolBar toolBar;
    FullScreenStatus mFullScreenStatus;
    private boolean isFirstLaunch;
    private Intent pendingIntent;
    private boolean dataLoading;
    private FrequentlyVisitRemind mFrequentRemind;
    public boolean isExiting;
    private float mBrightness;
    private long lastActionTime;
    private boolean findModeActive;
    private boolean isResumed;
    private boolean mStarted;
    private Handler handler;
    private Handler mHandler;
    private KMenuPopWindow menuPopWindow;
    private String pendingUrl;
    private String pendingTitle;
    private final BroadcastReceiver appReceiver;
    private IntentRunnable intentTask;
    private ClipboardManager.OnPrimaryClipChangedListener clipChangeListener;
    private boolean isTabRestored;
    private final BroadcastReceiver dialogCloseReceiver;
    private Activity activity;
    private IHistory history;
    private BrowserModel mModel;
    private com.drarivik.download_refactor.handler.DownloadHandler downloadHandler;
    private KTabController tabController;
    private int toolbarHeight;
    FullScreenTool fullScreenTool;
    private boolean fromSearch;
    private InfoBarController mInfoBarController;
    private boolean isInitialized;
    private com.drarivik.browser.http.HttpManager httpManager;

    /**
     * Holds an intent so it can be run later through runQueuedIntent.
     */
    private class IntentRunnable implements Runnable {
        private Intent intent;

        IntentRunnable(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            runQueuedIntent(intent);
        }
    }

    public enum SlidingMenuType {
        NORMAL(R.string.mq, new DefaultSlidingMenuSpec());

        String title = null;
        SlidingMenuSpec spec = null;

        SlidingMenuType(int titleRes, SlidingMenuSpec spec) {
            // The title is resolved when the enum is first loaded, so KApplication.getInstance()
            // must already return the application by then.
            title = KApplication.getInstance().getResources().getString(titleRes);
            this.spec = spec;
        }

        public SlidingMenuSpec getSpec() {
            return spec;
        }
    }

    public enum PageType {
        None,
        HomePage,
        WebPage,
        Address,
        Search;

        /**
         * Every page type currently uses the NORMAL sliding menu.
         */
        private SlidingMenuType menuType = SlidingMenuType.NORMAL;

        public SlidingMenuType getMenuType() {
            return menuType;
        }
    }

    public boolean isCurrentPageMht() {
        return isMhtPage(getTabController().getCurrentTab());
    }

    private boolean isMhtPage(KTab tab) {
        if (null == tab || tab.isHomeOrLastHome()) {
            return false;
        }

        String url = tab.getCurrentUrl();
        return !TextUtils.isEmpty(url) &&
                (url.startsWith("file://") || url.startsWith("/storage")) && url.endsWith(".mht");
    }

    /**
     * An empty title becomes "untitled". Separators are replaced so the title cannot name a
     * subdirectory, for example " a/b " becomes "a_b.mht". The name is then passed to
     * uniqueFilePath with the download directory.
     */
    private String buildMhtFileName(String title) {
        if (TextUtils.isEmpty(title)) {
            title = "untitled";
        }
        title = title.replaceAll(File.separator, "_").trim();
        title += ".mht";

        return DownloadFileUtils.uniqueFilePath(title, DownloadPathProvider.getDownloadDir(null));
    }

    public static void openOfflinePages(Activity activity) {
        Bundle args = new Bundle();
        args.putString("file_category_index", "offline_pages");
        ToolkitActivity.launchWithOptions(activity, R.layout.dl, args, 25);
    }

    private void onMenuItemSelected(int id) {
        // ！！必须处于非首页模式才能执行以下操作
        boolean canExecute = true;
        // Actions that are not home-page actions are refused with a toast while the current tab is
        // home. With no current tab they run.
        if (!isHomePageAction(id)) {
            KTab currentTab = getTabController().getCurrentTab();
            if (currentTab != null && currentTab.isHomeOrLastHome()) {
                canExecute = false;
            }
        }
        if (!canExecute) {
            ToastUtils.showCachedShortToast(getContext2(), R.string.kz);
        } else {
            HashMap<String, String> statisticsMapOfPush = new HashMap<String, String>();
            switch (id) {
                case R.string.ik:
                case R.string.k9:
                    toggleFullScreen();
                    break;
                case R.string.a9:
                case R.string.qp:
                    BookmarkFavorites.getInstance(getContext2()).toggleFavorite();
                    break;
                case R.string.il:
                case R.string.w9:
                    dismissOverlays();
                    break;
                case R.string.o3:
                    toggleNightMode();
                    boolean isNightMode = SettingsModel.getInstance().isNightMode();
                    // Report fields. action1 identifies the menu action, action2 and action3 are
                    // 0, and result is 1 for night mode on and 2 for off.
                    statisticsMapOfPush.put("action1", "19");
                    statisticsMapOfPush.put("action2", "0"); // 默认都为0
                    statisticsMapOfPush.put("action3", "0");
                    statisticsMapOfPush.put("result", isNightMode ? "1" : "2");
                    StatisticsReporter.reportEvent("cmbrowser_setting", statisticsMapOfPush);
                    break;
                case R.string.vk:
                    clearBrowsingData();
                    break;
                case R.string.wr:
                    takeScreenshot();
                    break;
                case R.string.wv:
                    saveScreenshot();
                    break;
                case R.string.jx:
                    showFindInPage();
                    statisticsMapOfPush.put("action1", "16");
                    statisticsMapOfPush.put("action2", "0"); // 默认都为0
                    statisticsMapOfPush.put("action3", "0");
                    statisticsMapOfPush.put("result", "0");
                    StatisticsReporter.reportEvent("cmbrowser_setting", statisticsMapOfPush);
                    break;
                case R.string.tg:
                    openUrl("https://www.facebook.com/groups/000000000000000/", false);

                    statisticsMapOfPush.put("action1", "20");
                    statisticsMapOfPush.put("action2", "0"); // 默认都为0
                    statisticsMapOfPush.put("action3", "0");
                    statisticsMapOfPush.put("result", "0");
                    StatisticsReporter.reportEvent("cmbrowser_setting", statisticsMapOfPush);
                    break;
                case R.string.w4:
                case R.string.w6:
                    reloadAllTabs();
                    break;
                case R.string.tc:
                    sharePage();
                    break;
            }
        }
    }

    public void toggleNightMode() {
        boolean nightMode = false;
        // Turning night mode off also clears the flag recording that it was switched from the info
        // bar.
        if (SettingsModel.getInstance().isNightMode()) {
            SettingsModel.getInstance().setNightMode(false);
            applyNightMode(false);
            if (SettingsModel.getInstance().isSwitchNightModeFromInfobar()) {
                SettingsModel.getInstance().setSwitchNightModeFromInfobar(false);
            }
        } else {
            SettingsModel.getInstance().setNightMode(true);
            applyNightMode(true);
            nightMode = true;
        }
        if (mInfoBarController != null) {
            mInfoBarController.refreshTabs();
        }
        // Subscribers receive the new night mode state as a Boolean.
        NotificationService.getInstance().postEvent(NotificationService.CHANNEL_SECONDARY, Boolean.valueOf(nightMode), null);
    }

    public void dismissOverlays() {
        // The full screen button is hidden only while full screen is enabled.
        if (mFullScreenStatus.isFullScreenEnabled()) {
            fullScreenTool.setButtonShown(false);
        }
        if (SettingsModel.getInstance().isShowIncognitoTips()) {
            SettingsModel.getInstance().hideIncognitoTips();
        }

        toggleTabSwitcher();
    }

    public void reloadAllTabs() {
        if (tabController != null && tabController.getCurrentTab() != null) {
            // The current tab uses the address bar URL, and the others use their own current URL.
            // One exception stops the loop, so later tabs are not updated.
            try {
                tabController.getCurrentTab().applyUserAgent(addressBar.getUrl());
                for (int i = 0; i < tabController.getTabCount(); i++) {
                    if (i != tabController.getCurrentIndex()) {
                        tabController.getTab(i).applyUserAgent(tabController.getTab(i).getCurrentUrl());
                    }
                }
            } catch (Exception e) {
                DebugLog.log("MainController", e.toString());
            }
        }
    }

    private void clearBrowsingData() {
        // 清除浏览数据
        sharePage2();

        // 统计
        HashMap<String, String> statisticsMapOfStayTime = new HashMap<String, String>();
        statisticsMapOfStayTime.put("action1", "12");
        statisticsMapOfStayTime.put("action2", "0"); // 默认都为0
        statisticsMapOfStayTime.put("action3", "0");
        statisticsMapOfStayTime.put("result", "0");
        StatisticsReporter.reportEvent("cmbrowser_setting", statisticsMapOfStayTime);
    }

    private void sharePage() {
        // 分享
        String loading = getActivity().getResources().getText(R.string.wl).toString();
        KWebView currentWebView = getCurrentWebView2();
        String subject = null;
        String url = null;
        String Title = null;
        if (currentWebView != null) {
            subject = currentWebView.getTitle();
            url = currentWebView.getUrl();
            Title = subject;
            // The URL is shared as the title when the page title is empty, the loading placeholder
            // or the loading string.
            if (TextUtils.isEmpty(subject) || subject.equals("__title_bar_loading__")
                    || subject.equals(loading)) {
                Title = url;
            }

            AppLauncher.sharePageContent(
                    currentWebView, getActivity(), Title, url);

            // This is set only when a page was actually shared.
            isCustomViewShown = true;
            HashMap<String, String> statisticsMapOfShare = new HashMap<String, String>();
            statisticsMapOfShare.put("action1", "13");
            statisticsMapOfShare.put("action2", "0"); // 默认都为0
            statisticsMapOfShare.put("action3", "0");
            statisticsMapOfShare.put("result", "0");
            StatisticsReporter.reportEvent("cmbrowser_setting", statisticsMapOfShare);
        }
    }

    private void saveScreenshot() {

        // Both this and takeScreenshot do nothing without a current web view.
        if (getCurrentWebView2() != null) {
            TranslateHelper.onTranslateClick(getCurrentWebView2().getUrl());
        }
    }

    private void takeScreenshot() {

        if (getCurrentWebView2() != null) {
            TranslateHelper.dismissTranslateBar();
        }
    }

    private void toggleReadMode() {
        // Naked mode turns image loading off and ad blocking on. Leaving it reverses both.
        boolean naked = !SettingsModel.getInstance().isNakedModeSwitch();

        SettingsModel.getInstance().setLoadImages(!naked);
        SettingsModel.getInstance().setAdblockOpen(naked);
        SettingsModel.getInstance().setAdblockWidgetBubbleOpen(naked);
        SettingsModel.getInstance().setNakedModeSwitch(naked);
        WebView currentWebView = getCurrentWebView();
        // Only ElementWebView picks up the new settings immediately.
        if (currentWebView instanceof ElementWebView) {
            ((ElementWebView) currentWebView).resetSettings();
        }

        ToastUtils.showShortToast(getContext2(),
                naked ? R.string.e8 : R.string.e7);
        NakedModeReport.reportNakedMode(naked ? (byte) 1 : (byte) 2,
                CommonPrefs.getInstance(getContext2()).getBlockedImageCount(), 0, (byte) 0,
                null != mViewController && mViewController.getVisibility() == View.VISIBLE ?
                        "home" : CommonPrefs.getInstance(getContext2()).getLastToastUrl());
        // Leaving naked mode resets the blocked image interval and applies a count of 0.
        if (!naked) { // 关闭无图模式时覆写点击数
            CommonPrefs.getInstance(getContext2()).setBlockedImagePageInterval(0);
            ImageBlocker.applyBlockedCount(true, 0);
        }
    }

    private void showFindInPage() {
        // The find view is created on first use.
        if (pageFindView == null) {
            initPageFindView();
        }
        pageFindView.show(getCurrentWebView2());

        getFullScreenStatus().applyFullScreenState(true);

        KWebView cw = getCurrentWebView2();
        if (cw != null) {
            HashMap<String, String> statisticsMapOfShare = new HashMap<String, String>();
            statisticsMapOfShare.put("action1", "18");
            statisticsMapOfShare.put("action2", "0"); // 默认都为0
            statisticsMapOfShare.put("action3", "0");
            // result is 2 when full screen is enabled after the find view is shown, and 1
            // otherwise.
            statisticsMapOfShare.put("result", mFullScreenStatus.isFullScreenEnabled() ? "2" : "1");
            StatisticsReporter.reportEvent("cmbrowser_setting", statisticsMapOfShare);
        }
    }

    private void toggleFullScreen() {

        mFullScreenStatus.switchFullScreenMode();
    }

    private boolean shouldShowGuide() {
        if (isExiting || isFirstLaunch) {
            return false;
        }

        // Current home data version. The guide shows only while this exceeds the stored version,
        // and storing it makes the check false from then on. It is never shown on first launch or
        // while exiting.
        int cur = 1;

        int pre = SettingsModel.getInstance().getCurHomeDataVersion();

        if (cur > pre) {
            SettingsModel.getInstance().setCurHomeDataVersion(cur);
            return true;
        } else {
            return false;
        }
    }

    private void initMainView() {
        // main frame
        if (SettingsModel.getInstance().isFullScreen()) {
            setFullScreenFlag(true);
        }

        // A failed inflate kills the process, so the findViewById calls below never run against a
        // missing layout.
        try {
            activity.setContentView(R.layout.af);
        } catch (Exception e) {
            DebugLog.log("MainController", "inflate browser_mainview exception and kill app " + e.toString());
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        rootView = (BrowserRootView) activity.findViewById(R.id.vz);
        activity.getWindow().setBackgroundDrawableResource(R.drawable.fs);

        HomeScreenShotLoadManager mgr = HomeScreenShotLoadManager.getInstance();
        mSecondaryFlag = mgr.canUseScreenshot(activity, isFirstLaunch, fromSearch);

        // Launches from the search widget or the assist action never use the cached home
        // screenshot.
        if (isIntentAction("com.drarivik.browser.ACTION_SEARCH_WIDGET_CLICK", activity.getIntent()) ||
                isIntentAction("android.intent.action.ASSIST", activity.getIntent())) {
            mSecondaryFlag = false;
        }

        // shouldShowGuide also writes the new version. The loading view is therefore inflated only
        // on the first qualifying launch, and the screenshot background is then not applied.
        if (shouldShowGuide()) {
            BrowserLog.info("MainController", "ShowDataLoadingView");
            dataLoading = true;
            activity.getLayoutInflater()
                    .inflate(
                            R.layout.by, rootView, true);

            setAnimating(true);
        } else if (mSecondaryFlag) {
            mgr.applyScreenshotBackground(activity, rootView);
        }

    }

    private void initContentView() {
        DebugLog.logToConsole("initlog", "inflate browser_mainview_content start");
        try {
            // main content frame
            activity.getLayoutInflater()
                    .inflate(
                            R.layout.ag, rootView, true);
        } catch (Exception e) {
            DebugLog.log("MainController", "inflate browser_mainview_content exception and kill app " + e.toString());
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        DebugLog.logToConsole("initlog", "inflate browser_mainview_content end");

        browserMainView = (BrowserMainView) rootView.findViewById(R.id.eh);

        // address bar
        addressBar = (AddressBar) rootView
                .findViewById(R.id.bf);
        addressBar.setPageType(PageType.HomePage, false);
        addressBar.setTabControl(tabController);
        addressBar.setMainController(this);

        backgroundView = rootView.findViewById(R.id.bg);

        // full screen tool
        fullScreenTool.bindViews();

        // tool bar
        toolBar = (ToolBar) rootView
                .findViewById(R.id.a01);
        toolBar.initViews();

        // Only a positive window count replaces the toolbar's default. When multi-window is off,
        // or home is not to be shown, the toolbar shows 1.
        if (AppEnvironment.isMultiWindowEnabled() && shouldShowHome()) {
            int windowNum = AppEnvironment.getMultiWindowCount();
            if (windowNum > 0) {
                toolBar.setMultiWindowCount(windowNum);
            }
        } else {
            toolBar.setMultiWindowCount(1);
        }
        toolBar.refreshRedPoint();
        ToolBarController toolBarController = new ToolBarController();
        toolBarController.setMainController(this);
        toolBar.setToolBarNavigateListener(toolBarController);
        // Runs once: captures the toolbar as the footer bitmap on the first layout, only in
        // portrait and not in night mode, then removes itself.
        toolBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        if (!DisplayRotationHelper.getInstance().isLandscape(activity)) {
                            if (!SettingsModel.getInstance().isNightMode()) {
                                Bitmap bitmap = HomeScreenShotLoadManager.getInstance().captureView(toolBar);
                                HomeScreenShotLoadManager.getInstance().setFooterBitmap(activity, bitmap);
                            }
                        }
                        ApiCompatibilityUtils.removeOnGlobalLayoutListener(toolBar, this);
                    }
                });

        // Main content frame
        webContainer = (KAndroidWebViewHolder) rootView.findViewById(R.id.a2n);

        FrameLayout.LayoutParams webContainerParams = (FrameLayout.LayoutParams) webContainer
                .getLayoutParams();
        int toolBarHeight = (int) activity.getResources()
                .getDimension(R.dimen.bv);

        // In full screen the web container keeps its layout margins. Otherwise it is inset by the
        // action bar above and the toolbar below. The frame R.id.cf always gets these insets.
        if (!SettingsModel.getInstance().isFullScreen()) {
            int actionBarHeight = (int) activity.getResources()
                    .getDimension(R.dimen.a4);
            webContainerParams.setMargins(0, actionBarHeight, 0, toolBarHeight);
            webContainer.setLayoutParams(webContainerParams);
        }

        FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) rootView
                .findViewById(R.id.cf)
                .getLayoutParams();
        int actionBarHeight = (int) activity.getResources()
                .getDimension(R.dimen.a4);
        bottomParams.setMargins(0, actionBarHeight, 0, toolBarHeight);
        rootView.findViewById(R.id.cf).setLayoutParams(
                bottomParams);

        switchAnimation = new HWSwitchAnimation(rootView.findViewById(R.id.cf),
                rootView.findViewById(R.id.cg), this, activity);

        tabController.addStateListener(fullScreenTool);
        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // 256 marks night mode for HomeViewStyle.getResource.
        int style = SettingsModel.getInstance().isNightMode() ? 256 : 0;
        tabSwitchController = new MultiWindowController();
        tabSwitchController.init(this, rootView, browserMainView);

        contentFrame = browserMainView.findViewById(R.id.h);
        contentFrame.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtils2.getScreenWidth(),
                toolbarHeight));

        style = HomeViewStyle.getResource(style, 4);
        backgroundView.setBackgroundColor(activity.getResources()
                .getColor(style));

        // debugFlag is cleared after use, so the H5 splash and the splash ad are tried at most
        // once per process from here.
        if (KApplication.debugFlag) {
            showSplashH5();
            showSplashAd();
            KApplication.debugFlag = false;
        }

        downloadDoneView = new DownloadDoneView(this);

        // Clears the window background set in initMainView now that the content views are in
        // place.
        activity.getWindow().setBackgroundDrawable(null);
        SplashReport.reportSplashscreen(7, false);
    }

    private void showSplashH5() {
        PromoteScene scene = PromoteManager.getInstance().getScene(PromoteManager.PromoteSceneType.splash_h5);
        if (scene != null) {
            scene.onPromote(getContext2());
        }
    }

    private void showSplashAd() {
        int whichStartup = 0;
        int showTimes = 0;
        boolean showIt = false;

        CommonPrefs prefs = CommonPrefs.getInstance(activity);
        // The splash is skipped only when the switch is off and ads are also disabled for this
        // browser. Either one alone still lets it through.
        if (!prefs.isSpAdSwitch() &&
                AdPolicy.isAdDisabledForDefaultBrowser(1)) {
            // no splash ad this time
        } else {
            boolean newUserAfterAddingSplash = SettingsModel.getInstance().isNewUserAfterAddingSplash();
            {
                int today = CommonUtils.getDaysSinceEpoch();
                int maxRetry = prefs.getSpLoadRetryCount();
                int startGroup;
                int retryCount;
                int lastSplashTime = prefs.getLastSplashTime();
                // Counters are kept per day. On the first launch of a new day they are reset to
                // startup 1, 0 shows, group 1 and 0 retries, and written back at once so later
                // launches that day resume from them.
                if (today == lastSplashTime) {
                    whichStartup = prefs.getWhichSplash();
                    showTimes = prefs.getSplashShowTimesToday();
                    startGroup = prefs.getStartGroup();
                    retryCount = prefs.getRetryCount();
                } else {
                    whichStartup = 1;
                    showTimes = 0;
                    startGroup = 1;
                    retryCount = 0;
                    prefs.setLastSplashTime(today);
                    prefs.setSplashShowTimesToday(showTimes);
                    prefs.setStartGroup(startGroup);
                    prefs.setRetryCount(retryCount);
                }
                // Any further show needs both a group within the daily show limit and retries
                // within the allowed count. Once startGroup passes the limit, no more splash ads
                // are fetched today.
                boolean withinLimits = startGroup <= prefs.getSpShowLimit() && retryCount <= maxRetry;
                if (shouldShowAd(prefs, false, whichStartup,
                        prefs.getSpShowWhichStartup(), showTimes, prefs.getSpShowLimit(), withinLimits)) {
                    if (newUserAfterAddingSplash) {
                        // New users get no splash ad until the configured number of hours has
                        // passed since their first splash time. Both values are in hours since the
                        // epoch.
                        if (CommonUtils.getHoursSinceEpoch() - prefs.getFirstSplashTime()
                                >= BrowserConfig.getSplashNewUserAvoidHours()) {
                            nativeAd = getNativeAd();
                            reportAdStats(nativeAd);
                        }
                    } else {
                        nativeAd = getNativeAd();
                        reportAdStats(nativeAd);
                    }
                    // An ad with no title or no call-to-action is dropped here, so it counts as a
                    // miss for the retry bookkeeping below.
                    if (nativeAd != null &&
                            (TextUtils.isEmpty(nativeAd.getTitle()) || TextUtils.isEmpty(nativeAd.getCallToAction()))) {
                        nativeAd = null;
                    }
                    // Retry bookkeeping. A loaded ad ends the current group. A miss retries the
                    // same group until retryCount reaches maxRetry, then gives up and moves to the
                    // next group. With maxRetry 2, misses take retryCount 0 to 1 to 2, and the
                    // third miss resets it to 0 and advances startGroup.
                    if (nativeAd != null) {
                        showIt = true;
                        retryCount = 0;
                        startGroup++;
                    } else if (retryCount >= maxRetry) {
                        retryCount = 0;
                        startGroup++;
                    } else {
                        retryCount++;
                    }
                    if (showIt) {
                        showTimes++;
                        prefs.setSplashShowTimesToday(showTimes);
                    }
                    prefs.setStartGroup(startGroup);
                    prefs.setRetryCount(retryCount);
                }
            }
            // whichStartup is advanced and saved on every pass through this branch, whether or not
            // an ad was shown.
            whichStartup++;
            prefs.setWhichSplash(whichStartup);
        }

        if (showIt) {
            // The stored counter was already advanced for the next startup, so step back to report
            // the startup that is showing now. On a fresh day 1 is reported while 2 is saved.
            whichStartup--;
            // setOnClickListener makes the view clickable even with a null listener, so taps on
            // the splash are consumed here and never reach the page underneath.
            contentView = ((ViewStub) rootView.findViewById(R.id.ai)).inflate();
            contentView.setOnClickListener(null);

            // Portrait is held while the splash is up. Every path that removes contentView must
            // call unlockOrientation and null contentView, as the skip and ad-click handlers do.
            lockPortrait();

            TextView skip = (TextView) contentView.findViewById(R.id.g8);
            skip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    rootView.removeView(contentView);
                    unlockOrientation();
                    contentView = null;

                    SplashReport.reportSplashscreen(3, false);
                }
            });

            rootLayout = (RelativeLayout) contentView.findViewById(R.id.a8);
            if (nativeAd != null) {
                SplashReport.reportSplashscreen(2, false);

                // 上报展现
                AdReport.reportAdWithReserve3(
                        (byte) 3, 5, nativeAd.getAdType(),
                        String.valueOf(BrowserConfig.getSplashChannelAb()), "new_ad",
                        String.valueOf(whichStartup), String.valueOf(showTimes));
                nativeAd.registerView(rootLayout, AdScene.SPLASH);

                INativeAd.IAdOnClickListener clickListener = new INativeAd.IAdOnClickListener() {

                    @Override
                    public void onAdClick(INativeAd ad) {
                        rootView.removeView(contentView);
                        unlockOrientation();
                        contentView = null;
                        // 上报点击
                        AdReport.reportAdWithReserve1((byte) 4, 5,
                                nativeAd.getAdType(), String.valueOf(BrowserConfig.getSplashChannelAb()), "new_ad");

                        SplashReport.reportSplashscreen(5, false);
                    }
                };
                nativeAd.setClickListener(clickListener);
            }
            // The receiver is registered only when a splash was actually shown.
            IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            activity.registerReceiver(dialogCloseReceiver, intentFilter);
        }
    }

}
