package com.drarivik.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.cmcm.ad.AdLoaderFactory;
import com.cmcm.cmadsdk.ads.INativeAd;
import com.cmcm.push.PushPreferences;
import com.cmcm.push.PushUrls;
import com.cmcm.push.gcm.sdk.GcmSdkHelper;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.content.widget.infobar.InfoBarController;
import com.drarivik.browser.data_manage.DataManager;
import com.drarivik.browser.data_manage.provider.keyword_sensitive.KeywordSensitiveProvider;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.home.view.HomeViewBase;
import com.drarivik.browser.http.NetworkStateObserver;
import com.drarivik.browser.imageblock.ImageBlocker;
import com.drarivik.browser.horoscope.HoroscopeEventHandler;
import com.drarivik.browser.local.LocaleChangedReceiver;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.model.impl.HistoryItem;
import com.drarivik.browser.peripheral_logic.frequently_visit_remind.FrequentlyVisitRemind;
import com.drarivik.browser.push.GCMReportService;
import com.drarivik.browser.push.PushReporter;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.screen.FullScreenStatus;
import com.drarivik.browser.screen.controller.IActivityController;
import com.drarivik.browser.ui.BrowserMainView;
import com.drarivik.browser.ui.BrowserRootView;
import com.drarivik.browser.ui.MenuItemFilter;
import com.drarivik.browser.ui.SlidingMenuSpec;
import com.drarivik.browser.ui.animation.HWSwitchAnimation;
import com.drarivik.browser.ui.animation.ParticleLaunchAnimator;
import com.drarivik.browser.utils.AppUpgradeManager;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.browser.view.DownloadDoneView;
import com.drarivik.browser.view.ParticleEffectView;
import com.drarivik.browser.view.controller.HomeController;
import com.drarivik.browser.view.impl.PageFindView;
import com.drarivik.browser.view.impl.menu.MenuDialog;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Vector;

import ks.cm.antivirus.privatebrowsing.adblock.PBAdBlocker;
import ks.cm.antivirus.privatebrowsing.matching.ResourceBlocker;

@SuppressLint("DefaultLocale")
public class MainController implements
        Command.Filter, KTabController.Delegate,
        KTabController.IKTabActionListener,
        FullScreenStatus.IFullScreenObserver,
        IActivityController,
        HWSwitchAnimation.Delegate {

    public static int sStartMode = 1;

    private Activity activity;
    private KTabController tabController;

    private static final FrameLayout.LayoutParams MATCH_PARENT_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private InfoBarController mInfoBarController;
    private HoroscopeEventHandler horoscopeController;
    private View backgroundView;
    private boolean isTabRestored;
    private HomeViewBase homeView;
    private ParticleLaunchAnimator mAnimationHelper;
    private BrowserMainView browserMainView;
    private BrowserRootView rootView;
    private PageFindView pageFindView;
    private HomeController mViewController;
    private Handler mHandler;
    Runnable hideRunnable;
    private boolean isInitialized;
    private boolean isStarted;
    private boolean isSearchIntentHandled;
    private NetworkStateObserver.NetworkStateListener mNetworkListener;
    private FrequentlyVisitRemind mFrequentRemind;
    private PBAdBlocker mAdBlocker;
    private ResourceBlocker mPrivateBrowsing;
    private long lastTime;
    private View bottomBarView;
    private boolean mSecondaryFlag;
    private ImageBlocker downloadStatusHelper;
    private StatusManager mHomeCard;
    private DownloadDoneView downloadDoneView;
    public boolean isExiting;
    private boolean created;
    private final BroadcastReceiver homeKeyReceiver;
    private boolean isResumed;
    private ClipboardManager clipboardManager;
    private EventBus mEventBus;

    private MenuDialog menuDialog;
    private Vector<HistoryItem> homeItems;
    private float mBrightness;
    //@page font size
    private ChangePageFontSizeCallBack fontSizeCallback;

    @Override
    public void setTranslationY2(float translationY2) {
        if (mViewController != null) {
            mViewController.setTranslationY(translationY2);
        }
    }

    @Override
    public void setContainerVisibility(int visibility) {
        if (mViewController != null) {
            mViewController.setVisibility(visibility);
        }
    }

    @Override
    public void setAnimating(boolean animating) {
        // Removing before posting keeps at most one hideRunnable pending, and every call restarts
        // its 1000 ms countdown.
        mHandler.removeCallbacks(hideRunnable);
        mHandler.postDelayed(hideRunnable, 1000L);
        // getPendingState returns this flag.
        isInitialized = animating;
    }

    public boolean getPendingState() {
        return this.isInitialized;
    }

    @Override
    public View getContentView() {
        return mViewController != null ? mViewController.getHomeView() : null;
    }

    private void dismissPendingView() {
        // The grid is only reset when it is in edit mode.
        if (mViewController != null && mViewController.isGridEditMode()) {
            mViewController.resetGridEditStatus();
        }
    }

    public void ensureInitialized() {
        // Creates the home view lazily on first need, and later calls do nothing.
        if (mViewController == null) {
            showHomeView();
        }
    }

    public HomeController getViewController() {
        return mViewController;
    }

    /**
     * @param url
     * @discription 检查是否是敏感词
     */
    public void checkSensitiveWord(final String url) {
        DataManager.isOnMainThread().getKeywordProvider().checkSensitiveWord(url,
                new KeywordSensitiveProvider.IsSensitiveWordCallback() {
                    @Override
                    public void onSensitiveWordChecked(boolean isSensitive) {
                        if (isSensitive) {
                            // The result is posted to mHandler so the info bar is only touched on
                            // the handler's thread, whatever thread delivers the callback.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mInfoBarController.onVisitUrl(url);
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The current tab is read when the runnable runs, so it may
                                    // differ from the tab that loaded url.
                                    if (tabController.getCurrentTab() != null
                                            && mFrequentRemind.isRemindUrl(tabController.getCurrentTab().getCurrentUrl())) {
                                        mInfoBarController.onTabLoaded(tabController.getCurrentTab());
                                    }
                                }
                            });
                        }
                    }
                }

        );
    }

    public void showInfoBar() {
        // The prompt is shown and sInfoBarShown set only once the main view exists.
        if (browserMainView != null) {
            mInfoBarController.showNightModePrompt(this.activity, browserMainView);
            AppEnvironment.sInfoBarShown = true;
        }
    }

    public boolean isMenuShowing() {
        return menuDialog != null && menuDialog.isShowing();
    }

    public void dismissMenu() {
        if (menuDialog != null) {
            menuDialog.dismissMenu();
        }
    }

    public String getTabSubtitle(KTab tab) {
        Context ctx = KApplication.getInstance();
        if (tab.isHomeOrLastHome()) {
            // Only home tabs get a subtitle, and every other tab gets null.
            return ctx.getResources().getString(R.string.o2);
        }

        return null;
    }

    public void onTabStart(KTab tab) {
    }

    public void onTabFinish(KTab tab) {
    }

    public void onTabReady(KTab tab) {

    }

    public void onTabDestroy(KTab tab) {
    }

    public void setViewVisible(boolean isVisible) {
        if (mViewController != null)
            mViewController.setDragBlocked(isVisible);
    }

    private void registerLocaleReceiver() {
        BrowserLog.info("MainController", "registerForKeyConfigChange");
        Context appContext = KApplication.getInstance().getApplicationContext();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        BroadcastReceiver configChange = new LocaleChangedReceiver();
        // Registered on the application context, so the receiver is tied to the process rather
        // than to this activity.
        appContext.registerReceiver(configChange, filter);

    }

    private void scheduleReport() {
        // An empty-id report is sent only when the upgrade flag is set.
        if (AppUpgradeManager.getInstance().getUpgradeFlag()) {
            sendEmptyRegId();
        }
    }

    private void scheduleDailyReport() {
        long now = System.currentTimeMillis();
        SettingsModel model = SettingsModel.getInstance();
        long nextAliveReportDueTime = model.getDueTimeNextAliveReport();
        // next alive report is due five hours later
        if (nextAliveReportDueTime == 0) {
            model.setDueTimeNextAliveReport(now + 18000000L);
        } else if (now >= nextAliveReportDueTime) {
            model.setDueTimeNextAliveReport(now + 18000000L);
            sendEmptyRegId();
        }
    }

    private void reportRegIdChange() {
        Context applicationContext = activity.getApplicationContext();
        if (!GcmSdkHelper.isGcmAvailable(applicationContext)) {
            return;
        }

        String regId = PushPreferences.getInstance(applicationContext).getRegId();
        String oldRegId = PushPreferences.getInstance(applicationContext).getPreviousRegId();

        // A report goes out only when both ids are non-empty and they differ, and it carries the
        // previous id, not the current one.
        if (!TextUtils.isEmpty(regId) && !TextUtils.isEmpty(oldRegId)) {
            if (!regId.equals(oldRegId)) {
                reportRegId(oldRegId);
            }
        }
    }


    private void reportRegId(final String regId) {
        sendRegIdIntent(regId);
    }

    private void sendRegIdIntent(final String regId) {
        final Context appContext = activity.getApplicationContext();
        // The intent is built and the service started from the ThreadManager task, not on the
        // calling thread. The extra "oregid" carries the id, or an empty string from
        // sendEmptyRegId.
        ThreadManager.postShortTaskDelay(2, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("oregid", regId);
                GCMReportService.startReportService(intent, appContext);
            }
        });
    }

    private void sendEmptyRegId() {
        sendRegIdIntent("");
    }

    private void syncPushId() {
        Context context = activity.getApplicationContext();
        String pushId = PushUrls.getStoredRegId(context);
        String browserPushId = SettingsModel.getInstance().getConfigMcc();

        boolean needSendPushId = false;
        boolean needUpdatePushId = true;
        // Three outcomes: the stored id is empty and a push id exists, so it is only stored; the
        // push id exists and differs, so it is stored (needUpdatePushId stays true) and then a
        // report is sent; otherwise, including an empty push id, nothing happens.
        if (TextUtils.isEmpty(browserPushId) && !TextUtils.isEmpty(pushId)) {
            needUpdatePushId = true;
        } else if (!TextUtils.isEmpty(pushId) && !pushId.equals(browserPushId)) {
            needSendPushId = true;
        } else {
            needUpdatePushId = false;
        }

        if (needUpdatePushId) {
            SettingsModel.getInstance().setConfigMcc(pushId);
        }

        if (needSendPushId) {
            sendEmptyRegId();
        }
    }

    private void reportPushClick(final Intent intent) {
        final String pushId = intent.getStringExtra("pushid");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                PushReporter reporter = PushReporter.create(getContext2());
                reporter.setPushId(pushId);
                reporter.setReportType(2);
                // isExiting is read when the thread runs, not when reportPushClick is called, so
                // the regid extra depends on the state at that later moment.
                if (isExiting) {
                    reporter.setRegId(intent.getStringExtra("regid"));
                }

                reporter.report();
            }
        }, "GCMReportNotiClicked");
        t.start();
    }

    public void initViews() {
        ViewStub splash = (ViewStub) rootView.findViewById(R.id.jx);
        if (splash != null) {
            splash.inflate();
        }


        View searchbar = rootView.findViewById(R.id.eh);
        mAnimationHelper.setSearchBarView(searchbar);

        View root = rootView.findViewById(R.id.k0);
        mAnimationHelper.setRootView(root);

        View topPanel = rootView.findViewById(R.id.jy);
        mAnimationHelper.setTopPanelView(topPanel);

        View bottomPanel = rootView.findViewById(R.id.jz);
        mAnimationHelper.setBottomPanelView(bottomPanel);

        ParticleEffectView particleView = (ParticleEffectView) rootView.findViewById(R.id.tm);
        mAnimationHelper.setParticleView(particleView);

        ImageView dropView = (ImageView) rootView.findViewById(R.id.n0);
        mAnimationHelper.setDropView(dropView);

        ImageView dropImageView = (ImageView) rootView.findViewById(R.id.nd);
        mAnimationHelper.setDropImageView(dropImageView);
    }

    public void refreshSettings(boolean init) {

        SettingsModel model = SettingsModel.getInstance();
        boolean clearHistory = model.isClearHistoryRecord();
        boolean clearPageCache = model.isClearPageCache();
        boolean clearLocation = model.isClearLocationInfo();
        boolean clearPwd = model.isClearPwd();
        boolean clearCookie = model.isClearCookie();

        // With init true every category is cleared, whatever the stored settings say.
        if (clearHistory || init) {
            model.clearBrowsingHistory();
        }

        if (clearPageCache || init) {
            model.clearCache2();
        }

        if (clearLocation || init) {
            model.clearLocationAccess();
        }

        if (clearPwd || init) {
            // Clearing passwords also clears saved form data.
            model.clearPasswords();
            model.clearFormData2();
        }

        if (clearCookie || init) {
            model.clearCookies();
        }

    }

    private class IntentRunnable implements Runnable {

        private Intent intent;

        IntentRunnable(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            handleStartIntent(intent);
        }
    }

    public static byte getSearchEngineId(String engineTitle) {
        byte engineId = 0;
        // Matching is exact and case-sensitive. An unknown title returns 0, and a null title
        // throws NullPointerException from the String switch.
        switch (engineTitle) {
            case "Google":
                engineId = 1;
                break;
            case "General search":
                engineId = 2;
                break;
            case "Yahoo":
                engineId = 3;
                break;
            case "Bing":
                engineId = 4;
                break;
            case "YouTube":
                engineId = 5;
                break;
            case "Amazon":
                engineId = 6;
                break;
            case "Yandex":
                engineId = 7;
                break;
            case "Baidu":
                engineId = 8;
                break;
            case "DuckDuckGo":
                engineId = 9;
                break;
            case "Naver":
                engineId = 10;
                break;
        }
        return engineId;
    }

    public WebView getCurrentWebView() {
        if (tabController != null) {
            KTab tab = tabController.getCurrentTab();
            if (tab != null) {
                KWebView kiwiView = tab.getActiveWebView();
                if (kiwiView != null) {
                    return kiwiView.getWebView();
                }
            }
        }
        // Null when any link from controller to tab to KWebView is missing.
        return null;
    }

    public EventBus getEventBus() {
        return mEventBus;
    }

    public void setToolbarVisibility(final int visibility) {
        if (backgroundView != null) {
            // Showing takes effect at once, while hiding is posted to the view's queue and runs
            // after work already queued there.
            if (visibility == View.VISIBLE) {
                backgroundView.setVisibility(visibility);
            } else {
                backgroundView.post(new Runnable() {
                    @Override
                    public void run() {
                        backgroundView.setVisibility(visibility);
                    }
                });
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getAdBlocker(int actual) {
        T ret = null;
        // Only 1 yields mAdBlocker, and every other value yields null. The cast is unchecked, so a
        // T that does not match fails with ClassCastException at the caller.
        switch (actual) {
            case 1:
                ret = (T) mAdBlocker;
                break;
            default:
                break;
        }
        return ret;
    }

    public ResourceBlocker getPrivateController() {
        return mPrivateBrowsing;
    }

    public boolean isAdBlockEnabled() {
        // Both the runtime flag and the user's adblock setting must be on.
        return isStarted && SettingsModel.getInstance().isAdblockOpen();
    }

    public void setBlockAds(boolean value) {
        if (isStarted != value) {
            isStarted = value;
        }
    }

    public void toggleAdBlock() {
        {
            // Filters are loaded only from status 0, and every other status leaves the blocker
            // untouched.
            switch (mAdBlocker.getLoadingStatus()) {
                case 0:
                    mAdBlocker.loadFilters(true);
                    break;
            }
        }
    }

    private int mTestDelay;

    public void loadTestWebs() {
        if (DebugLog.debugEnabled) {
            String delay = android.os.a.a_2.a("debug.armorfly.test_web_time", "");
            if (delay != null && delay != "") {
                try {
                    // The property holds seconds and is turned into milliseconds, so "5" gives
                    // 5000. If parsing fails, mTestDelay keeps its previous value.
                    mTestDelay = Integer.parseInt(delay) * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("TEST_WEB", "**** loadTestingWebs ****");
        java.util.ArrayList<String> testWebs = new java.util.ArrayList<String>();

        try {
            File testWebListFile = new File(
                    Environment.getExternalStorageDirectory(),
                    KApplication.getInstance().getPackageName() + "/adblock_test_web_list");

            if (null == testWebListFile || !testWebListFile.exists()) {
                DebugLog.log("TEST_WEB", "No test web list file");
                return;
            } else {
                DebugLog.logToConsole("TEST_WEB", "Load test web list file");
            }
            FileInputStream fis = new FileInputStream(testWebListFile);

            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            String nextLine;
            while ((nextLine = reader.readLine()) != null) {
                testWebs.add(nextLine);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        int delay = 0;
        // Cancels URLs still queued from an earlier run, so two runs never interleave. Each line
        // of the file is then sent as message 101 at a growing delay: with mTestDelay 5000 the
        // first three URLs go out at 0, 5000 and 10000 ms, and with mTestDelay 0 all go at once.
        mHandler.removeMessages(101);
        for (int i = 0; i < testWebs.size(); i++) {
            DebugLog.logToConsole("TEST_WEB", "request test web url:" + testWebs.get(i));
            mHandler.sendMessageDelayed(mHandler.obtainMessage(101, 0, 0, testWebs.get(i)), delay);
            delay += mTestDelay;
        }
    }

    public String getCurrentUrl() {
        if (tabController != null) {
            KTab tab = tabController.getCurrentTab();
            if (tab != null && !tab.isHomeOrLastHome()) {
                KWebView kiwiView = tab.getActiveWebView();
                if (kiwiView != null) {
                    WebView webView = kiwiView.getWebView();
                    if (webView != null) {
                        return webView.getUrl();
                    }
                }
            }
        }
        // Returns an empty string, never null, when there is no tab, the tab is home, or no
        // WebView or URL is available.
        return "";
    }

    public boolean isReady() {
        return created;
    }

    private Runnable delayedTask;
    private boolean mReceiverUnregistered;
    private byte[] lockBytes;
    private long lastActionTime;

    private void removeTempView() {
        try {
            mHandler.removeCallbacks(delayedTask);
            // Removing delayedTask first stops it from running after the bottom bar has been
            // detached.
            synchronized (lockBytes) {
                rootView.removeView(bottomBarView);
                // The flag makes sure the home key receiver is unregistered at most once. Any
                // exception from unregisterReceiver is swallowed here.
                if (!mReceiverUnregistered) {
                    mReceiverUnregistered = true;
                    try {
                        activity.unregisterReceiver(homeKeyReceiver);
                    } catch (Exception e) {
                    }
                }
                bottomBarView = null;
            }
        } catch (Exception e) {
            DebugLog.log("MainController", e.toString());
        }
    }

    private boolean fromSearch;

    public DownloadDoneView getDownloadDoneView() {
        return downloadDoneView;
    }

    public boolean isDownloadDone() {
        return isResumed;
    }

    private byte getSafeUrlType(String url) {
        byte b = 2;
        // Returns 1 when url contains the marker page and 2 otherwise. A null url throws
        // NullPointerException.
        if (url.contains("http://safety.example/webpage/unsafe.html")) {
            b = 1;
        }
        return b;
    }

    private INativeAd getNativeAd() {
        return AdLoaderFactory.getInstance().getLoader(BrowserConfig.getSplashChannelAb()).loadNativeAd();
    }

    public static boolean shouldShowAd(CommonPrefs prefs, boolean shouldSkipNewUser, int currentCount, int minCount
            , int currentShowTimes, int showTimes, boolean isOpen) {

        // An ad is shown only if the startup count has reached minCount, fewer than showTimes ads
        // were shown, the splash is open, and new users are either not skipped or are past the
        // avoid window. Example: count 3 of 3, shown 1 of 2, open, skip off gives true. With skip
        // on, first splash at hour 100, now hour 110 and 24 avoid hours gives false.
        if (currentCount >= minCount && currentShowTimes < showTimes) {
            if (isOpen) {
                if (!shouldSkipNewUser || (CommonUtils.getHoursSinceEpoch() - prefs.getFirstSplashTime()) >= BrowserConfig.getSplashNewUserAvoidHours()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Copies the current splash config into CommonPrefs so later startups read it from there.
     */
    private void applyAdConfig() {
        boolean isOpen = BrowserConfig.isSplashEnabled();
        int showTimes = BrowserConfig.getSplashPopupLimit();
        int minCount = BrowserConfig.getSplashPopupInterval();
        int retryCount = BrowserConfig.getSplashRetryCount();
        int timeoutMs = BrowserConfig.getSplashRequestTimeoutMs();

        CommonPrefs prefs = CommonPrefs.getInstance(activity);
        prefs.setSpAdSwitch(isOpen);
        prefs.setSpShowLimit(showTimes);
        prefs.setSpShowWhichStartup(minCount);
        prefs.setSpLoadRetryCount(retryCount);
        prefs.setSpLoadTimeoutMs(timeoutMs);
    }

    private static class ContentFrameLayout extends FrameLayout {
        MainController mOwner;
        private boolean mVideoMode;
        private VideoControllerPanel mVideoPanel;

        public ContentFrameLayout(Context context, MainController controller, boolean videoMode) {
            super(context);
            mOwner = controller;
            mVideoMode = videoMode;
            setBackgroundColor(context.getResources().getColor(R.color.ax));
        }

        public boolean isVideoMode() {
            return mVideoMode;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every touch is consumed, so it never reaches views beneath this layout.
            return true;
        }

        void addVideoView(View view) {
            // The panel is added after the video view so that the FrameLayout draws it on top.
            addView(view, MATCH_PARENT_PARAMS);
            if (mVideoMode) {
                mVideoPanel = new VideoControllerPanel(getContext());
                addView(mVideoPanel, MATCH_PARENT_PARAMS);
                mVideoPanel.setVideoView(view);
            }
        }

        void stopVideo() {
            // mVideoPanel exists only in video mode, so this guard and the one in isVideoPlaying
            // prevent a null dereference.
            if (mVideoMode) {
                mVideoPanel.resetBrightness();
            }
        }

        boolean isVideoPlaying() {
            if (mVideoMode) {
                return mVideoPanel.handleBack();
            }

            return false;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // In video mode BACK is consumed on both down and up. The custom view is hidden on up
            // only when the video panel did not handle the back itself.
            if (mVideoMode && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                int state = event.getAction();
                if (state == KeyEvent.ACTION_DOWN) {
                    event.startTracking();
                } else if (state == KeyEvent.ACTION_UP) {
                    if (!isVideoPlaying()) {
                        mOwner.hideCustomView();
                    }
                }
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }

        public void setVideoSource(String source) {
            mVideoPanel.setVideoTitle(source);
        }

    }


    //@page font size
    public interface ChangePageFontSizeCallBack {
        public void onFontSizeChanged(int changedSize);
    }

    /**
     * 扩展MainControler的各种UI状态
     */
    public enum SlidingMenuType {
        NORMAL(R.string.mq, new MenuItemFilter());


        String title = null;
        SlidingMenuSpec menuSpec = null;

        SlidingMenuType(int titleResId, SlidingMenuSpec menuSpec) {
            // The title is resolved from resources when the enum is first loaded, so KApplication
            // must already be available then.
            this.title = KApplication.getInstance()
                    .getResources().getString(titleResId);
            this.menuSpec = menuSpec;
        }

        public SlidingMenuSpec getMenuSpec() {
            return menuSpec;
        }
    }

    //页面类型
    public enum PageType {
        None,
        HomePage,
        WebPage,
        Address,
        Search;
        /**
         * Every page type uses the NORMAL menu.
         */
        private SlidingMenuType menuType = SlidingMenuType.NORMAL;

        public SlidingMenuType getMenuType() {
            return menuType;
        }
    }


}
