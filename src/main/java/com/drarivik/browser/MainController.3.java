package com.drarivik.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.cmcm.cmadsdk.adsdk.utils.AdConfigUtils;
import com.cmcm.cmadsdk.ads.INativeAd;
import com.cmcm.cmadsdk.utils.DeviceUtils;
import com.drarivik.base.chooser.ChooseView;
import com.drarivik.browser.android.provider.BrowserProvider;
import com.drarivik.browser.content.widget.infobar.InfoBar;
import com.drarivik.browser.core.glue.CleanupHelper;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.data_manage.provider.quick_access.HomeNavAppPromotionUtil;
import com.drarivik.browser.data_manage.provider.trending_searches.TrendingSearchesManager;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.env.AppEnv;
import com.drarivik.browser.event.AppPauseEvent;
import com.drarivik.browser.event.AppResumeEvent;
import com.drarivik.browser.home.view.HomeView;
import com.drarivik.browser.home.view.HomeViewBase;
import com.drarivik.browser.http.NetworkStateObserver;
import com.drarivik.browser.imageblock.ImageBlocker;
import com.drarivik.browser.model.IHistory;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.recommend.RecommendManager;
import com.drarivik.browser.report.AdReport;
import com.drarivik.browser.report.HomepageReport;
import com.drarivik.browser.report.HomepageReport2;
import com.drarivik.browser.report.SearchReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.FullScreenStatus;
import com.drarivik.browser.screen.controller.IActivityController;
import com.drarivik.browser.service.NotificationService;
import com.drarivik.browser.tabswitch.TabSwitchController;
import com.drarivik.browser.ui.BrowserRootView;
import com.drarivik.browser.ui.MenuItemFilter;
import com.drarivik.browser.ui.SlidingMenuSpec;
import com.drarivik.browser.ui.animation.HWSwitchAnimation;
import com.drarivik.browser.ui.animation.NotificationBanner;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.ui.widget.ToolBar;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.VideoDownloadUtils;
import com.drarivik.browser.view.controller.HomeController;
import com.drarivik.browser.view.controller.SecurityPageController;
import com.drarivik.browser.view.impl.AddressBar;
import com.drarivik.browser.view.impl.PageFindView;
import com.drarivik.browser.view.impl.SmartAddressBarPopup;
import com.drarivik.browser.view.impl.SmartInputPage;
import com.drarivik.browser.widget.VoiceSearchHelper;
import com.drarivik.logging.DebugLog;
import com.drarivik.safe.SafeService;
import com.telbenex.cc.R;

import de.greenrobot.event.EventBus;
import java.util.HashMap;
import org.chromium.base.ThreadUtils;

@SuppressLint("DefaultLocale")
public class MainController implements Command.Filter,
        KTabController.Delegate,
        KTabController.IKTabActionListener,
        FullScreenStatus.IFullScreenObserver,
        IActivityController, HWSwitchAnimation.Delegate {

    public static int MODE_NORMAL = 1;

    private Activity mActivity;

    private static final FrameLayout.LayoutParams MATCH_PARENT_PARAMS =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    private BrowserRootView mRootView;

    private HomeController mViewController;
    private AddressBar mAddressBar;
    private ToolBar mToolBar;

    private final BroadcastReceiver mNotificationReceiver;

    private PageFindView mPageFindView;
    private boolean hasHomePage;

    private View mToolkitView;

    private View customView;

    private View contentView;

    private boolean isStarted;
    private boolean isInitialized;
    private boolean mInitDone;
    private boolean created;

    private boolean hasPendingLoad;
    private IntentRunnable intentTask;
    private Runnable delayedTask;
    private boolean isOverlayShown;
    private boolean homeRequested;

    private Intent pendingIntent;

    public boolean isExiting;
    public byte exitMode;

    private boolean killOnExit;

    private boolean isSearchIntentHandled;
    private long lastActionTime;
    private long mTimeMillis;
    private boolean mIsPaused;
    private boolean fromSearch;

    private final BroadcastReceiver broadcastReceiver;

    FullScreenStatus mFullScreenStatus;
    private NetworkStateObserver.NetworkStateListener mNetworkListener;
    private ViewGroup mWebContainer;
    private int mToolbarHeight;

    private boolean isShowInfoBar;
    private ClipboardManager mClipboardManager;
    private SmartInputPage mPopup;
    private ClipboardManager.OnPrimaryClipChangedListener clipChangeListener;
    private EventBus eventBus;

    private boolean isFirstLaunch;
    NotificationService.Listener notificationListener;
    private SecurityPageController mSecurityController;
    private IHistory mHistory;
    private boolean mIsTabRestored;

    private ImageBlocker mImageBlocker;

    private HomeViewBase mHomeView;   // 首页view

    private int mTestDelay;

    private NotificationBanner animationController;

    private TabSwitchController tabSwitchController;
    private KTabController tabController;
    private BrowserUiHelper mUiHelper;
    private CleanupHelper cleanupHelper;
    private Handler handler;

    private class IntentRunnable implements Runnable {
        private Intent intent;

        IntentRunnable(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            MainController.this.handleIntent(intent);
        }
    }

    public enum PageType {
        None,

        HomePage,

        WebPage,

        Address,

        Search;

        private SlidingMenuType menuType = SlidingMenuType.NORMAL;

        public SlidingMenuType getMenuType() {
            return this.menuType;
        }
    }

    public enum SlidingMenuType {
        NORMAL(R.string.mq, new MenuItemFilter());

        String title = null;
        SlidingMenuSpec menuSpec = null;

        SlidingMenuType(int titleId, SlidingMenuSpec spec) {
            this.title = KApplication.getInstance().getResources().getString(titleId);
            this.menuSpec = spec;
        }

        public SlidingMenuSpec getMenuSpec() {
            return this.menuSpec;
        }
    }

    private void reportAdStats(INativeAd inativead) {

        if (!fromSearch) {
            AdReport.reportAdWithReserve2((byte) 13,
                    5, "",
                    String.valueOf(BrowserConfig.getSplashChannelAb()),
                    inativead != null ? "ok_has_ad" : "",
                    String.valueOf(System.currentTimeMillis() - CommonPrefs.getInstance(mActivity).getStartBrowserTime()));
            AdReport.reportAdWithReserve1((byte) 5,
                    5, "",
                    String.valueOf(BrowserConfig.getSplashChannelAb()),
                    inativead != null ? "ok_has_ad" : "");
        }
    }

    /**
     * 显示首页
     */
    private void showHomeView() {
        SettingsModel.getInstance().setNeedInitHomeView(true);

        if (mRootView != null) {
            if (mViewController == null) {
                mViewController = new HomeController(this);
            }

            HashMap<String, String> options = new HashMap<>();

            SearchReport.reportSearchWithFrom((byte) 7, (byte) 2);

            refreshHomePage();
        }
    }

    private boolean shouldShowHome() {
        int state = AppEnv.getExitType();
        return isFirstLaunch || state != 2 && state != 4 || SettingsModel.getInstance().isRestoreTabOnStart();
    }

    private void initPageFindView() {
        ViewStub pageFindViewStub = (ViewStub) mRootView.findViewById(R.id.a2g);
        View pageFindViewContainer = pageFindViewStub.inflate();
        mPageFindView = (PageFindView) pageFindViewContainer.findViewById(R.id.a2h);
        mPageFindView.setListener(new PageFindView.OnPageFindListener() {

            @Override
            public void onClose() {
                refreshSearchView();
            }
        });
    }

    private void openIconDatabase() {
        if (!hasHomePage) {
            hasHomePage = true;
            BrowserEngine.getInstance().getCoreEnv().getWebIconDatabase().open(mActivity.getDir("icons", 0).getPath());
        }
    }

    public final AddressBar getAddressBar() { return mAddressBar; }

    public KTabController getTabController() {
        return tabController;
    }

    @Override
    public ViewGroup getContainer() {
        return mWebContainer;
    }

    @SuppressLint("InflateParams")
    public void showAddressPopup(Bundle arguments) {
        if (isTabSwitching()) {
            return;
        }

        if (mPopup != null) {
            if (mPopup instanceof SmartAddressBarPopup) {
                ((SmartAddressBarPopup) mPopup).updateArguments(arguments);
            }
        } else {
            dismissPopups();

            final SmartAddressBarPopup popup = (SmartAddressBarPopup) LayoutInflater.from(getContext2()).inflate(R.layout.l, null);
            mPopup = popup;
            popup.setActivity(mActivity);
            popup.setOnPageStateChangedListener(new SmartInputPage.OnPageStateChangedListener() {

                @Override
                public void onSubmit(String url, boolean autoComplete) {
                    if (hasPendingLoad) {
                        updateAddressUrl(url);
                        SharedPreferences sharedPreferences = getContext2().getSharedPreferences("is_user_type_to_search", Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("isUser", true).commit();
                        openTabWithReport(new UrlData(url),
                                autoComplete ? 131076 : 4,
                                1);
                    }
                }

                @Override
                public void onShown() {
                    if (mViewController != null) {
                        mViewController.setHomeVisibility(4);
                    }
                }

                @Override
                public void onHidden() {
                    if (isCurrentHomePage()) {
                        if (mViewController != null) {
                            mViewController.setHomeVisibility(0);
                        }
                    }

                    if (popup != null) {
                        popup.refreshSearchEngine();
                    }
                    if (mViewController != null) {
                        mViewController.onHomeShown();
                    }
                }

                @Override
                public void onClosed() {
                    if (mRootView.indexOfChild(popup) != -1) {
                        try {
                            mRootView.removeView(popup);
                        } catch (Exception e) {
                            //don't care
                        }
                    }
                    mPopup = null;
                }
            });
            TrendingSearchesManager.report(13, 0, 0);
            mRootView.addView(popup, MATCH_PARENT_PARAMS);
            popup.applyArguments(arguments);
        }
    }

    private void showConfirmDialog(int b) {
        SmartDialog dialog = new SmartDialog(mActivity);
        dialog.setContent(20, null, null, null);
        dialog.setConfirmListener(new SmartDialog.ConfirmDialogListener() {

            @Override
            public void onConfirm(int which, final String url, String type) {
                if (which == 0) {
                    final SmartDialog dialog = new SmartDialog(mActivity);
                    dialog.setIconContent(R.drawable.kl, mActivity.getResources().getString(R.string.ix), new String[]{});
                    dialog.setDialogListener(new SmartDialog.KSmartDialogListener() {

                        @Override
                        public void onDialogClosed(int which, boolean isChecked[]) {
                            if (which == 0) {
                                Intent intent = DeviceUtils.buildMarketIntent(mActivity, url);
                                DeviceUtils.startActivitySafely(mActivity, intent);
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
        dialog.show();
    }

    public void showNotice() {
        VoiceSearchHelper.startRecognition(mActivity, 18);
    }

    /**
     * 当前首页是否显示
     */
    public boolean isCurrentHomePage() {
        if (tabController == null) {
            return false;
        }
        return isTabActive(tabController.getCurrentTab());
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * 获取当前的 KWebView
     *
     * @return KWebView
     */
    public KWebView getCurrentWebView() {
        return tabController.getCurrentWebView();
    }

    public void showAnimationPanel(String channelId) {
        if (animationController == null) {
            ViewStub mNotificationStub = (ViewStub) mRootView.findViewById(R.id.tc);
            View mNotificationView = mNotificationStub.inflate();
            animationController = new NotificationBanner(mNotificationView);
        }
        animationController.show(null, channelId);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                VideoDownloadUtils.isNewDownload((Context) null, "", "");
                event.startTracking();
                return true;
            case KeyEvent.KEYCODE_MENU:
                event.startTracking();
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.isTracking() && !event.isCanceled()) {
                    handleBackPress();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if (event.isTracking() && !event.isCanceled()) {
                    showMenuOrLoad();
                    return true;
                }
                break;
        }
        return false;
    }

    public void loadUrl(String url) {
        openTabWithReport(new UrlData(url), -1610547200, 0);
        showAnimationPanel((String) null);
    }

    public void setNetworkAvailable2(boolean networkAvailable) {
        KWebView webView = tabController.getFrontWebView();
        if (webView != null) {
            webView.setNetworkAvailable(networkAvailable);
        }
    }

    public void reloadCurrentPage() {
        showWebPage(false, false, null);
    }

    @SuppressLint("InflateParams")
    public void showPageInfo(Tab tab, boolean mainFrame) {
        View customView = LayoutInflater.from(getContext2()).inflate(R.layout.et, null);
        KWebView webView = tab.getWebView();
        String url = null;
        String title = null;
        if (webView == null) {
            url = tab.getUrl();
            title = tab.getTitle();
        } else {
            url = webView.getUrl();
            title = webView.getTitle();
        }

        if (url == null) {
            url = "";
        }

        if (title == null) {
            title = "";
        }


        ((TextView) customView.findViewById(R.id.be)).setText(url);
        ((TextView) customView.findViewById(R.id.zq)).setText(title);

        SmartDialog smartDialog = new SmartDialog(mActivity);
        smartDialog.setStyle(3);
        smartDialog.setContent(0, title + "\n" + url, null, new String[]{getContext2().getString(R.string.d6)});
        smartDialog.setDialogListener(new SmartDialog.KSmartDialogListener() {

            @Override
            public void onDialogClosed(int which, boolean isChecked[]) {
            }
        });
        smartDialog.show();
    }


    public void stopLoading() {
        Tab tab = tabController.getCurrentTab();
        if (tab != null) {
            tab.stopLoading();
        }
    }

    public void updateToolBarState() {
        Tab tab = tabController.getCurrentTab();
        if (mToolBar != null && tab != null) {
            final String url = tab.getUrl();
            if (!isCurrentHomePage() && url != null && SafeService.getInstance().isWarningUrl(url)) {
                mToolBar.setBackwardEnabled(true);
            } else {
                mToolBar.setBackwardEnabled(tab.canGoBack());
            }
            mToolBar.setForwardEnabled(tab.canGoForward());
            mToolBar.setHomeButtonEnable(!tab.isHomePage());
        }
    }

    /**
     * 更新标题，写数据库
     *
     * @param url   URL
     * @param title 标题
     */
    public void updateTitle(String url, String title) {

        BrowserLog.debug("MainController", "updateTitle url : %s title : %s", url, title);
        url = UrlData.extractHost(url);
        mHistory.updateHistoryTitle(title, url, null, null);
        if (isTabSwitching()) {
            tabSwitchController.refreshTabs();
        }
    }

    public void updateThumbnail(String url, Bitmap thumbnail) {
        if (thumbnail != null) {
            mHistory.updateHistoryIcon(null, url, thumbnail, null, null);
        }
    }

    public Bitmap getVisibleBitmap() {
        Bitmap bitmap = null;
        try {
            bitmap = tabController.getCurrentWebView().captureVisibleBitmap((Bitmap.Config) null);
        } catch (OutOfMemoryError error) {
            DebugLog.log("MainController", "getCurrentWebPageVisibleBitmap OutOfMemoryError");
        } catch (NullPointerException error) {
            DebugLog.log("MainController", "getCurrentWebPageVisibleBitmap NullPointerException");
        }
        return bitmap;
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        DebugLog.logToConsole("initlog", "MC create start");
        mInitDone = false;
        BrowserEngine.getInstance().setMainController(this);
        BrowserEngine.getInstance().initEnv(outstate);
        NotificationService.getInstance().addListener(NotificationService.CHANNEL_TERTIARY, notificationListener);
        startUiInit();
        parseLaunchAction(mActivity.getIntent().getAction());

        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telbenex.cc.action_broadcast");
        getContext2().registerReceiver(broadcastReceiver, intentFilter);

        DebugLog.logToConsole("initlog", "MC create end");

        applyAdConfig();

    }

    private void parseLaunchAction(String action) {
        if (action!=null && !action.isEmpty()) {
            switch (action) {
                case "com.drarivik.browser.ACTION_SEARCH_ON_NOTIFICATION_BAR":  //打开浏览器的方式是经由notification bar
                    exitMode = 4;
                    break;
                default:
                    exitMode = 1;
                    break;
            }
        }
    }

    @Override
    public void onCreate() {
        //服务，网络管理
        NotificationService.getInstance().removeListener(NotificationService.CHANNEL_TERTIARY, notificationListener);
        KBrowserService.setCopyToOpenEnabled(KApplication.getInstance(), false);

        if (mHomeView != null) {
            mHomeView.onDestroy();
        }

        ChooseView.dismissChooser();
        ChooseView.clearChooser();

        ThreadUtils.removeCallbacksAndMessages();
        resetInfoBar();

        SafeService.getInstance().removeObserver(mSecurityController);
        NetworkStateObserver.unregister(mActivity.getApplicationContext());

        Tab tab = tabController.getCurrentTab();
        if (tab != null) {
            tab.updateProgress(false, 100);
        }

        if (cleanupHelper != null) {
            cleanupHelper.detach();
        }

        mAddressBar = null;

        pendingIntent = null;
        if (intentTask != null) {
            if (mActivity != null) {
                mActivity.getWindow().getDecorView().removeCallbacks(intentTask);
            }
            intentTask = null;
        }

        if (mViewController != null) {
            mViewController.refreshScreenShot();
            mViewController = null;
        }

        tabController.removeAllTabs();
        SettingsModel.getInstance().clearMainController(this);

        BrowserEngine.getInstance().getCoreEnv().getWebIconDatabase().close();

        //同时要将fullScreen标志位还原
        getFullScreenStatus().refreshFullScreen();

        removeFilter(this);
        if (isExiting) {
            AppEnv.setExitFlag(true);
        }
        if (killOnExit) {
            killOnExit = false;
            NetworkStateObserver.clearListeners();
            try {
                BrowserProvider.getDatabaseHelper(mActivity).getReadableDatabase().close();
                BrowserProvider.getDatabaseHelper(mActivity).getWritableDatabase().close();
            } catch (Exception e) {
                //DO NOT CARE
            }
            Process.killProcess(Process.myPid());
            System.exit(0);
            mActivity.getParent().finish();
        }


            try {
                getContext2().unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                //don't care
            }

        if (hasPendingLoad) {
            hasPendingLoad = false;
            BrowserEngine.getInstance().release(this, mActivity);
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {
        initCoreGlue(false);
        if (isOverlayShown) {
            mRootView.removeView(contentView);
            contentView = null;

            isOverlayShown = false;
            unlockOrientation();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        closeTabs(2, false);
    }

    @Override
    public void onResume2() {
        mIsPaused = false;

        dismissPendingView();
        if (mViewController != null) {
            mViewController.enterHomePage(false);
        }

        if (mPopup != null) {
            mPopup.hideInput();
        }

        boolean keepCustomView = (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT);

        if (customView != null && !keepCustomView) {
            hideCustomView();
        }

        Tab tab = tabController.getCurrentTab();
        if (tab != null) {
            tab.onPause();
            if (customView != null && keepCustomView) {
                hideCustomView();
            }
            pauseTab(tab);
            mIsTabRestored = true;
        } else {
            tab = tabController.getTab(0);
            if (tab != null) {
                pauseTab(tab);
            }
        }
        saveScreenShot();

        if (TabSwitchController.isNormalTabMode()) {
            switchBrowsingMode(false);
        }

        if (tabSwitchController != null) {
            if (getContentWebView() != null) {
                getContentWebView().onPause();
            }
            tabSwitchController.pauseGl();
        }

        if (!created) {
            created = true;

            LoadTimeCache.getInstance().clearIfLarge();

            NetworkStateObserver.removeListener(mNetworkListener);

            if (mClipboardManager != null) {
                mClipboardManager.removePrimaryClipChangedListener(clipChangeListener);
            }

            if (eventBus != null) {
                eventBus.c(new AppPauseEvent());
            }
        }
    }

    @Override
    public void onPause2() {
        HomepageReport2.report(HomepageReport2.ACTION_9, HomepageReport2.SOURCE_RESUME);
        NetworkStateObserver.addListener(mNetworkListener);
        Tab tab = tabController.getCurrentTab();
        if (tab != null) {
            tab.onResume();
            resumeTab(tab);
            mIsTabRestored = false;
        }

        if (mViewController != null) {
            mViewController.onHomeShown();
        }


        if (tabSwitchController != null) {
            tabSwitchController.resumeGl();
        }

        hideKeyboard();

        mFullScreenStatus.onHomeTouchCheck();

        try {
            mClipboardManager = (ClipboardManager) getContext2().getSystemService(Context.CLIPBOARD_SERVICE);
            mClipboardManager.addPrimaryClipChangedListener(clipChangeListener);
        } catch (Exception e) {
            DebugLog.log("MainController", e.toString());
        }

        Intent intent = mActivity.getIntent();
        String action = intent.getAction();
        if ("com.drarivik.browser.ACTION_SEARCH_ON_NOTIFICATION_BAR".equals(action) && !isSearchIntentHandled) {
            Intent newIntent = new Intent(mActivity, BrowserActivity.class);
            newIntent.setAction("com.drarivik.browser.ACTION_SEARCH_ON_NOTIFICATION_BAR");
            if (!(mActivity instanceof Activity)) {
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                mActivity.startActivity(newIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("com.drarivik.browser.ACTION_SETTING_ON_NOTIFICATION_BAR".equals(action)) {
            handleSettingIntent(intent);
        }

        if (lastActionTime > 0) {
            HashMap<String, String> input = new HashMap<>();
            input.put("action", "2");
            input.put("source", fromSearch ? "2" : "3");
            input.put("browsing_time", "0");
            input.put("others_site", "0");
            input.put("scrollpixel", "0");
            input.put("scrollpercentage", "0");
            input.put("homepage_ad_enabled", AdConfigUtils.getHomepageAdEnabled());
            ReportHelper.reportEventWithOption(
                    "cmbrowser_active",
                    input, true);
        }
        lastActionTime = System.currentTimeMillis();
        mActivity.sendBroadcast(new Intent("com.telbenex.cc.action.ENTER_APP_EVENT"));
        if (hasPendingLoad) {
            handlePendingIntent();
            initCoreGlue(true);
            boolean needShowToToolBar = false;
            if ("com.drarivik.browser.ACTION_SEARCH_WIDGET_CLICK".equals(action) ||
                    Intent.ACTION_ASSIST.equals(action)) {
                needShowToToolBar = true;
            }

            if (tabController != null && tabController.getCurrentTab() != null && !needShowToToolBar) {
                tabController.getCurrentTab().addInfoBar(InfoBar.createUrlVisitBar(mActivity));
            }
            if (hasPendingLoad && !isExiting && AppEnv.showInfoBarOnResume) {
                showInfoBar();
            }
            ThreadUtils.postOnUiThread(new Runnable() {

                @Override
                public void run() {
                    KBrowserService.setCopyToOpenEnabled(getContext2(), true);
                }
            });
            if (eventBus != null) {
                eventBus.c(new AppResumeEvent());
            }

            RecommendManager.getInstance().preload();

            if (isCurrentHomePage()) {
                if (mHomeView != null && mHomeView instanceof HomeView) {
                    HomeView homeView = (HomeView) mHomeView;
                    homeView.initElementShowStatus();//恢复界面元素显示状态
                    homeView.updateElementShowStatus(false);
                }
                HomepageReport.reportHomepageOperation((byte) 1, (byte) 4);

                HomeNavAppPromotionUtil.getInstance().refresh();

            }

            if (!hasPendingLoad) {
                DebugLog.logToConsole("initlog", "onResume()");
                exitMode = 4;
                TrendingSearchesManager.scheduleUpdate(false);
            }
            if (mViewController != null && isCurrentHomePage()) {
                if (!homeRequested) {
                    if (mViewController.isBackgroundReady()) {
                        mViewController.showBackground();
                    } else {
                        homeRequested = true;
                        handler.sendEmptyMessageDelayed(1, 500L);
                    }
                }
            }
        }
    }
}
