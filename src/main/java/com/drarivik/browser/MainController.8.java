package com.drarivik.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.cmcm.cmadsdk.adsdk.utils.AdConfigUtils;
import com.cmcm.cmadsdk.utils.DeviceUtils;
import com.drarivik.browser.android.provider.BookmarksContract;
import com.drarivik.browser.core.glue.NightModeInjector;
import com.drarivik.browser.data_manage.provider.trending_searches.TrendingSearchesManager;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.events.BrowserEvent;
import com.drarivik.browser.env.LanguageCountry;
import com.drarivik.browser.ext.ExtManager;
import com.drarivik.browser.ext.ICMBExtension;
import com.drarivik.browser.ext.app_monitor.AppMonitorUtil;
import com.drarivik.browser.home.HomeScreenShotLoadManager;
import com.drarivik.browser.home.cache.FileCacheManager;
import com.drarivik.browser.horoscope.HoroscopeEventHandler;
import com.drarivik.browser.http.NetworkStateObserver;
import com.drarivik.browser.imageblock.ImageBlocker;
import com.drarivik.browser.launch.LaunchManager;
import com.drarivik.browser.launch.LaunchTracker;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.peripheral_logic.frequently_visit_remind.FrequentlyVisitRemind;
import com.drarivik.browser.push.PushManager;
import com.drarivik.browser.report.HomepageReport;
import com.drarivik.browser.report.OldUserGuideReport;
import com.drarivik.browser.report.QrCodeReport;
import com.drarivik.browser.report.UrlReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.FullScreenStatus;
import com.drarivik.browser.screen.controller.IActivityController;
import com.drarivik.browser.ui.BrowserRootView;
import com.drarivik.browser.ui.MenuItemFilter;
import com.drarivik.browser.ui.SlidingMenuSpec;
import com.drarivik.browser.ui.animation.HWSwitchAnimation;
import com.drarivik.browser.ui.animation.ParticleLaunchAnimator;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.utils.BackgroundExecutor;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.UrlUtils;
import com.drarivik.browser.view.controller.HomeController;
import com.drarivik.browser.view.impl.AddressBar;
import com.drarivik.browser.view.impl.PageFindView;
import com.drarivik.browser.webdata.PageHistoryData;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ks.cm.antivirus.privatebrowsing.adblock.PBAdBlocker;
import ks.cm.antivirus.privatebrowsing.matching.ResourceBlocker;
import org.chromium.base.ThreadUtils;

@SuppressLint("DefaultLocale")
public class MainController implements Command.Filter,
        KTabController.Delegate, KTabController.IKTabActionListener,
        FullScreenStatus.IFullScreenObserver,
        IActivityController, HWSwitchAnimation.Delegate {
    public static enum PageType {
        None, HomePage, WebPage, Address, Search;
        private SlidingMenuType menuType = SlidingMenuType.NORMAL;

        public SlidingMenuType getMenuType() {
            return menuType;
        }
    }

    public static enum SlidingMenuType {
        NORMAL(R.string.mq, new MenuItemFilter());

        String title = null;
        SlidingMenuSpec menuSpec = null;

        SlidingMenuType(int nameId, SlidingMenuSpec menuSpec) {
            title = KApplication.getInstance().getResources()
                    .getString(nameId);
            this.menuSpec = menuSpec;
        }

        public SlidingMenuSpec getMenuSpec() {
            return menuSpec;
        }
    }

    public static int sDefaultMode = 1;
    FullScreenStatus fullScreenStatus; // 全屏状态维护
    private boolean hasHomePage;
    private boolean mSecondaryFlag;
    private static boolean fraudPreventionEnabled = false;
    private static final FrameLayout.LayoutParams MATCH_PARENT_PARAMS = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    private com.drarivik.download_refactor.handler.DownloadHandler downloadHandler;
    private HomeController mViewController;
    private com.drarivik.browser.http.HttpRequestExecutor httpClient;
    private EventBus mEventBus;
    private boolean hasPendingLoad;
    private ParticleLaunchAnimator mAnimationHelper;
    private PageFindView pageFindView;
    private boolean bookmarked;
    private View bottomBarView;
    private boolean isCustomViewShown;
    private boolean created;
    private com.drarivik.browser.core.glue.TabCacheSaver mCleanHelper;
    private boolean mStarted;
    private com.drarivik.browser.core.glue.TabRestoreHelper cleanupHelper;
    private PBAdBlocker mAdBlocker;
    private ImageBlocker downloadStatusHelper;
    private ResourceBlocker mPrivateBrowsing;
    private HoroscopeEventHandler horoscopeController;
    private long lastActionTime;
    private Handler mHandler;
    private boolean isFirstLaunch;
    private KTabController tabController;
    public int lastResultCode;
    private boolean isInitialized;
    private NetworkStateObserver.NetworkStateListener mNetworkListener;
    public boolean isExiting;
    private boolean fullScreen;
    private boolean fromImrExt;
    private boolean tabsRestoreDone;
    private boolean dataLoading;
    private Runnable delayedTask;
    private String lastInput;
    private final BroadcastReceiver homeKeyReceiver;
    private Intent pendingIntent;
    private IntentRunnable intentTask;
    private FrequentlyVisitRemind mFrequentRemind;
    private ArrayList<Command.Filter> filters;
    private Activity activity;
    private AddressBar addressBar;
    private BrowserRootView rootView;
    private boolean fromSearch;

    private class IntentRunnable implements Runnable {
        private Intent intent;

        IntentRunnable(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            dispatchDelayedIntent(intent);
        }
    }

    private void reloadCurrentTab() {
        Tab tab = getTabController().getCurrentTab();
        if (tab != null) {
            tab.getActiveWebView().reloadUrl(tab.getLastUrl());
        }
    }

    private boolean isFindViewVisible() {
        return pageFindView != null && pageFindView.getVisibility() != View.GONE;
    }

    @Override
    public boolean accept(int commandId, Object... obj) {
        boolean flag = obj != null && obj.length > 1 ? ((Boolean) obj[1])
                .booleanValue() : true;
        if (isFindViewVisible() && flag) {
            refreshSearchView();
        }
        return false;
    }

    @Override
    public void handle(int commandId, Object... obj) {
    }

    @Override
    public void onFullScreenEntered() {
        setAddressBarVisible(hasLoadedTab());
    }

    @Override
    public void onFullScreenExited() {
        setAddressBarVisible(hasLoadedTab());
    }



    public void onTabChanged(Tab nextTab) {
        if (fullScreenStatus != null) {
            fullScreenStatus.setWebView(nextTab.getActiveWebView()
                    .getWebView());
        }
    }


    @SuppressLint("Assert")
    public final boolean isHomePageAction(final int id) {
        return PageType.HomePage.getMenuType().getMenuSpec()
                .isToggleMenuId(id);
    }

    private void saveScreenShot() {
        if (mViewController != null) {
            if (!SettingsModel.getInstance().isNightMode()) {
                HomeScreenShotLoadManager.getInstance().saveScreenshot(activity,
                        mViewController.getHomeView());
            }
        }
    }

    public final FullScreenStatus getFullScreenStatus() {
        return fullScreenStatus;
    }

    public final void exitFullScreen() {
        fullScreenStatus.handleHomePageTouch();
    }

    private void finishInitUI(boolean isNewIntent) {
        DebugLog.logToConsole("initlog","finishInitUI start");
        initContentView();
        boolean finalReady = com.drarivik.browser.core.glue.TabRestoreHelper.shouldRestoreSession(isFirstLaunch)
                || !isNewIntent;
        if(isExiting){
            finalReady = false;
        }

        if (finalReady) {
            showHomeView();
        } else {
            SettingsModel.getInstance().setNeedInitHomeView(false);
        }

        restoreTabsAsync(isFirstLaunch);
        LaunchTracker.trackStep(getClass().getSimpleName() + ",finishInitUI", 2);

        if (!dataLoading) {
            setAnimating(false);
        }
        DebugLog.logToConsole("initlog","finishInitUI end");

        CommonPrefs prefs = CommonPrefs.getInstance(activity);
        if (!prefs.isNewUserAfterMenuChange()) {
            final IntentFilter closeSystemDialogsFilter = new IntentFilter(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            activity.registerReceiver(homeKeyReceiver,
                    closeSystemDialogsFilter);

            bottomBarView = LayoutInflater.from(activity).inflate(
                    R.layout.dt, null);
            bottomBarView.findViewById(R.id.kg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeTempView();
                    lastResultCode = 2;
                    dispatchCommand(6,
                            new Object[] {
                                true
                            });
                    OldUserGuideReport.reportOldUserGuide(2);
                }
            });
            bottomBarView.findViewById(R.id.r7).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeTempView();
                    OldUserGuideReport.reportOldUserGuide(3);
                }
            });
            ((TextView)bottomBarView.findViewById(R.id.a23)).getPaint().setFakeBoldText(true);
            rootView.addView(bottomBarView, MATCH_PARENT_PARAMS);
            OldUserGuideReport.reportOldUserGuide(1);

            mHandler.postDelayed(delayedTask, 8000);
            prefs.setNewUserAfterMenuChange(true);
        }
    }

    private boolean isIntentAction(String action, Intent intent){
        return  intent != null && !TextUtils.isEmpty(intent.getAction()) &&
                intent.getAction().equals(action);
    }


    private void reportWebViewVersion(String value) {
        try {
            Context context = KApplication.getInstance().getApplicationContext();
            if (context != null) {
                Intent intent = new Intent(context, KBrowserService.class);
                intent.setAction("SET_CRASH_REPORT_WEBVIEW_VERSOIN");
                intent.putExtra("crash_webview_version",value);
                context.startService(intent);
            }
        } catch (Exception e) {
            DebugLog.log(MainController.class.getSimpleName(), e.toString());
        }
    }


    private void initDeferredComponents() {
        if (!mStarted) {
            mStarted = true;
            createMenu();
            mPrivateBrowsing = new ResourceBlocker();
            mAdBlocker = new PBAdBlocker(this);
            downloadStatusHelper = new ImageBlocker(this);
            horoscopeController = new HoroscopeEventHandler(this);

            if (BrowserConfig.getInstance().getArmorflyAdblockRule() > 0) {
                toggleAdBlock();
                setBlockAds(true);
            } else {
                setBlockAds(false);
            }

            LanguageCountry.getInstance().init();
            mFrequentRemind.start(getContext2());

            HomepageReport.reportHomepageOperation((byte) 1, (byte) 1);
            mAnimationHelper = new ParticleLaunchAnimator(MainController.this);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                            BrowserActivity.isForeground()) {
                        Thread.sleep(3000);
                        final PackageInfo packageInfo = getCurrentWebView().getContext().getPackageManager().getPackageInfo("", 0);
                        String webViewVersion = packageInfo.versionName;
                        int versionCode = packageInfo.versionCode;
                        com.cmcm.crash.CrashDependence.getInstance(KApplication
                                .getInstance()).setProcName(webViewVersion + "+" + versionCode);
                        reportWebViewVersion(webViewVersion + "+" + versionCode);
                    }
                    } catch (Exception e) {
                    }
                }
            }, "CrashWebViewVersion").start();
        }
        mEventBus.c(new BrowserEvent());
    }

    private void postInit() {
        if (hasPendingLoad) {
            return;
        }
        BrowserLog.info(MainController.class.getSimpleName(), "postInit");

        fraudPreventionEnabled = SettingsModel.getInstance()
                .isFraudPrevention();
        LaunchTracker.startStage(2);

        // 检测是否从Launcher点击进来
        // if app from launcher,delay the click action util ui is inited
        if (!isFirstLaunch && isOpenedFromLauncher()) {
            activity.getWindow()
                    .getDecorView()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    initDeferredComponents();
                                    handleIncomingIntent(activity.getIntent());
                                    initTabsAndServices();
                                }
                            });
                        }
                    });
        } else {
            initDeferredComponents();
            handleIncomingIntent(activity.getIntent());
            initTabsAndServices();
        }

        hasPendingLoad = true;

        handlePendingIntent();
        handleSearchWidgetClick();
        handleAssistIntent();

        TrendingSearchesManager.scheduleUpdate(false);

        configureThreadPool();
        LaunchTracker.endStage(0);
        checkExtensionUpgrade(KApplication.getInstance().getPackageName());
    }

    /**
     * 检查应用自身或扩展应用更新
     * @return 是否需要弹出提示
     */
    public boolean checkExtensionUpgrade (final String pkgName) {
        boolean showDialog = false;
        boolean isSelfUpgrade = false;

        String specialPkgName = KApplication.getInstance().getPackageName();
        if (pkgName.equals(specialPkgName)) {
            isSelfUpgrade = true;
            CommonPrefs prefs = CommonPrefs.getInstance(getContext2());
            if ("".equals(prefs.getExtSelfUpgradeVersion())) {
                return showDialog;
            }
        }
        ArrayList<ICMBExtension> extensions = ExtManager.getInstance().getExtensions();
        if (extensions == null || extensions.size() <= 0) {
            return showDialog;
        }

        boolean selfUpgrade = false;
        long extMinVer = 0;
        boolean extUpgrade = false;
        String minVerName = "";
        for (ICMBExtension ext : extensions) {
            int dotNumber = ext.getMinVersion().split("\\.").length;
            String version =  ext.getMinVersion();
            if (dotNumber <= 3) {
                version =  ext.getMinVersion() + ".0000";
            }

            long extVersion = AppMonitorUtil.parseVersionCode(version);

            if (ext.getType() != 1) {
                if ( extVersion > extMinVer) {
                    extMinVer = extVersion;
                    minVerName =  ext.getMinVersion();
                }
            }
        }

        if (isSelfUpgrade) {
            long localVer = AppMonitorUtil.parseVersionCode("");
            if (extMinVer > localVer) selfUpgrade = true;
        }

        ICMBExtension extension = ExtManager.getInstance().getExtensionByPackage(pkgName);
        if (extension != null) {
            BrowserLog.debug("MainController", "[MainController:checkToShowSelfUpgradeDialog] Ext app name: " + extension.getName()
                        + ", pkgName: " + extension.getPackageName()
                        + ", status: " + extension.getType());
            if (extension.getType() == 3) {
                extUpgrade = true;
                minVerName = extension.getVersion();
            }

        }

        if (selfUpgrade || extUpgrade) {
            showDialog = true;
            CommonPrefs prefs = CommonPrefs.getInstance(getContext2());
            prefs.setExtSelfUpgradeVersion("");

            final SmartDialog sd = new SmartDialog(getContext2());

            String msg = getContext2().getResources().getString(
                    R.string.iw, minVerName);
            int id = R.drawable.ki;
            if (!isSelfUpgrade) {
                msg = getContext2()
                        .getResources()
                        .getString(R.string.iy,
                                minVerName);
                id = R.drawable.kl;
            }

            sd.setContent(id, msg, new String[] {});
            sd.setListener(new SmartDialog.KSmartDialogListener() {
                @Override
                public void onDialogClosed(int which, boolean[] checked) {
                    if (which == 0) {
                        Intent intent = DeviceUtils.buildMarketIntent(
                                getContext2(), pkgName);
                        DeviceUtils.startActivitySafely(getContext2(), intent);

                        // 二维码自更接入
                        if (pkgName.equals("cmbrowser.ext.qrcode")) {
                            new QrCodeReport().setAction(2).report();
                        }
                    }
                    sd.dismiss();
                }
            });
            sd.showDialog();

            // 二维码自更接入
            if (pkgName.equals("cmbrowser.ext.qrcode")) {
                new QrCodeReport().setAction(1).report();
            }
        }

        return showDialog;
    }


    static void configureThreadPool() {
        if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor exec = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            exec.allowCoreThreadTimeOut(true);
            exec.setKeepAliveTime(2, TimeUnit.SECONDS);
        }
    }

    private void initTabsAndServices() {
        KTabController tabController = getTabController();
        if (tabController != null) {
            Tab tab = tabController.getCurrentTab();
            if (tab != null) {
                resumeTab(tab);

            }
            // 网页预读放在TabManager创建之后
            if (SettingsModel.getInstance().isPreloadWebsites()
                    && com.drarivik.browser.env.EnvInfo.isWifiNetwork(activity)) {
                PrefetchLoader.start();
            }
            com.drarivik.browser.env.EnvInfo.updateEnvInfo(activity);
            BrowserEngine.getInstance().stopInitializer();
            PushManager.init(KApplication.getInstance()); // 初始化Push
            registerLocaleReceiver();
            scheduleReport();
            scheduleDailyReport();
            reportRegIdChange();
            syncPushId();
            PreloadWebViewManager.getInstance().attach(this.tabController, activity);
            NightModeInjector.getInstance().init();
            sendEmptyRegId();
            if (isExiting) {
                sendEmptyRegId();
            }
            KBrowserService.setCopyToOpenEnabled(KApplication.getInstance(), true);
        }
    }

    private boolean isOpenedFromLauncher() {
        try {
            Intent intent = activity.getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    return action.equals(Intent.ACTION_MAIN)
                            || action.equals("com.drarivik.browser.action.MAIN");
                }
            }
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                DebugLog.log(MainController.class.getSimpleName(), "openFromLauncher getIntent" + e.toString());
            }
        }
        return false;
    }


    private void handlePendingIntent() {
        if (created) {
            created = false;
            if (pendingIntent != null) {

                if (intentTask != null) {
                    activity.getWindow().getDecorView()
                            .removeCallbacks(intentTask);
                }
                intentTask = new IntentRunnable(pendingIntent);
                activity.getWindow().getDecorView()
                        .postDelayed(intentTask, 200);

                pendingIntent = null;
            }
        }
    }

    private void handleSearchWidgetClick(){
        Intent intent = activity.getIntent();
        if (intent != null && "com.drarivik.browser.ACTION_SEARCH_WIDGET_CLICK".equals(intent.getAction()) &&
                addressBar != null){
            intent.setAction("");
            addressBar.sendTriggerReport(AddressBar.ClickSource.CLICK_WIDGET.ordinal());
        }
    }

    private void handleAssistIntent(){
        Intent intent = activity.getIntent();
        if (intent != null && Intent.ACTION_ASSIST.equals(intent.getAction()) &&
                addressBar != null){
            intent.setAction("");
            addressBar.sendTriggerReport(AddressBar.ClickSource.SLIDEUP_HOME_KEY.ordinal());
        }
    }

    private void restoreTabsAsync(final boolean isNewIntent) {
        boolean shouldRestoreSession = com.drarivik.browser.core.glue.TabRestoreHelper
                .shouldRestoreSession(isNewIntent);
        if (!shouldRestoreSession) {
            tabsRestoreDone = true;
            return;
        }

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final PageHistoryData cached = (PageHistoryData) FileCacheManager.getInstance().get("disk_cache_for_tabs");
                    if (cached != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (hasPendingLoad) {
                                    tabsRestoreDone = true;
                                    try {
                                        reloadIfSameUrl(cached);
                                    } catch(Exception exp) {
                                    }

                                }
                            }
                        });
                    }
                } catch (ClassCastException e) {
                    tabsRestoreDone = true;
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean reloadIfSameUrl(PageHistoryData data) {
        boolean reloadSuccessful = false;
        if (!PageHistoryData.isIcsOrLater()) {
            return reloadSuccessful;
        }

        if (hasSavedTabs(data)) {
            reloadSuccessful = restoreCoreTabs(data);
            if (reloadSuccessful) {
                applyRestoredTabs();
            }
        }
        return reloadSuccessful;
    }

    private boolean restoreCoreTabs(PageHistoryData data) {
        if (cleanupHelper == null) {
            cleanupHelper = new com.drarivik.browser.core.glue.TabRestoreHelper(this);
        }

        boolean logicFlag = cleanupHelper != null ? cleanupHelper.restoreTab(data) : false;
        return logicFlag;
    }

    private boolean hasSavedTabs(PageHistoryData data) {
        return (data != null) && (data.getCurrentIndex() > 0);
    }

    private void applyRestoredTabs() {
        handleLaunchIntent(pendingIntent);
        refreshCurrentTab();
    }

    private void initCoreGlue(boolean shouldRestore) {
        if (mCleanHelper == null) {
            mCleanHelper = new com.drarivik.browser.core.glue.TabCacheSaver(tabController);
        }
        mCleanHelper.setRetryEnabled(shouldRestore);
    }

    private void startUiInit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BrowserUtils.initSystemSettings(activity);
            }
        }, "UI-InitSysSetting").start();

        if (!isFirstLaunch && mSecondaryFlag && !dataLoading) {
            LaunchManager commandManager = new LaunchManager();
            commandManager
                    .attach(new LaunchManager.OnInitUIListener() {
                        @Override
                        public void onUiReady() {
                            finishInitUI(false);
                        }

                        @Override
                        public void onUiFinished() {
                            postInit();
                        }
                    }, rootView);
        } else {
            finishInitUI(fromSearch);
            postInit();
        }
    }

    private void handleIncomingIntent(Intent intent) {
        boolean shouldRestoreSession = com.drarivik.browser.core.glue.TabRestoreHelper
                .shouldRestoreSession(isFirstLaunch);
        if (shouldRestoreSession) {
            if (!isFirstLaunch) {
                pendingIntent = intent;
            }
        } else {
            handleLaunchIntent(intent);
        }
        if("com.drarivik.browser.action.EXT_RESULT".equals(intent.getAction())){
            handleExtResult(intent);
        }
    }

    private void handleExtResult(Intent extIntent){
        Uri uri = extIntent.getData();
        if(uri != null){
            BookmarksContract.recordUrl(getContext2().getContentResolver(), uri.toString(), "ext_qrcode", true);
            KTabController.TabBuilder builder = new KTabController.TabBuilder()
            .addFlags(-2147483632);
            UrlData urlData = new UrlData(uri.toString());
            builder.setEntity(urlData);
            
            QrCodeReport report = new QrCodeReport(3,0,0,0,urlData.getDomain());
            report.report();
            UrlReport.reportUrl(41, urlData.getDomain());
            dispatchCommand(8, new Object[] {builder});
        }
    }
    
    private void handleImrIntent(Intent intent) {
        fromImrExt = intent.getBooleanExtra("extra_from_imr_ext", false);
        if (!tabsRestoreDone) {
            pendingIntent = intent;
        } else {
            handleIntent(intent);
        }

        final HashMap<String, String> reportHash = new HashMap<String, String>();
        reportHash.put("action", "2");
        reportHash.put("source", fromSearch ? "2" : "3");
        reportHash.put("browsing_time", "0");
        reportHash.put("others_site", "0");
        reportHash.put("scrollpixel", "0");
        reportHash.put("scrollpercentage", "0");
        reportHash.put("homepage_ad_enabled", AdConfigUtils.getHomepageAdEnabled());
        StatisticsReporter.reportEventWithOption("cmbrowser_active", reportHash, true);

    }

    private void handleLaunchIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        fromImrExt = intent.getBooleanExtra("extra_from_imr_ext", false);

        pendingIntent = null;

        if (activity != null && intentTask != null) {
            activity.getWindow().getDecorView()
                    .removeCallbacks(intentTask);
            intentTask = null;
        }

        final HashMap<String, String> reportHash = new HashMap<String, String>();
        reportHash.put("action", "1");
        reportHash.put("source", fromSearch ? "2" : "3");
        reportHash.put("browsing_time", "0");
        reportHash.put("others_site", "0");
        reportHash.put("scrollpixel", "0");
        reportHash.put("scrollpercentage", "0");
        reportHash.put("homepage_ad_enabled", AdConfigUtils.getHomepageAdEnabled());
        StatisticsReporter.reportEventWithOption("cmbrowser_active", reportHash, true);
        reportIntentSource(intent);
        if(!isExiting || IntentUtils.isValidIntentTarget(activity, intent)){
            if(SettingsModel.getInstance().isRestoreTabOnStart()){
                if(hasPendingLoad){
                    if(getCurrentTab() == null){
                        handleIntent(intent);
                    }
                }else{
                    handleIntent(intent);
                }
            }else{
                handleIntent(intent);
            }
        }
    }

    private void reportIntentSource(Intent intent){
        if(IntentUtils.isDrarivikIntent(intent)){
            UrlReport.reportUrl(40, UrlUtils.parseIntentUrl(activity.getContentResolver(), intent).getDomain());
        }
    }

    @Override
    public void setTranslationX(float target) {
        if (mViewController != null) {
            mViewController.setTranslationX(target);
        }
    }

}
