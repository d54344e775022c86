/*
 * Runs the browser's main screen. It builds the layout, owns the KTabController, and turns launch
 * intents, key presses, menu picks and activity lifecycle calls into tab opening, home and web
 * page switching, and analytics reports. Most navigation goes through dispatchCommand. It offers
 * each command to the registered filters (FullScreenStatus, then this controller) and runs its own
 * handler only when no filter accepts it; command 8 carries a TabBuilder whose flag bits openTab
 * and openHomeTab read. Start-up runs in a fixed order: the constructor inflates the main frame,
 * onCreate calls startUiInit, finishInitUI inflates the content and home view, and postInit sets
 * hasPendingLoad. After that, onResume, onNewIntent and tab restore do their work instead of
 * parking intents in pendingIntent. Shared fields decide how back presses, touches and menus
 * behave, among them mPopup (address popup), contentView (splash ad), customView (full-screen
 * video) and isAnimating.
 */
package com.drarivik.browser;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alterel.security.util.NetworkUtil;
import com.cmcm.ad.AdLoaderFactory;
import com.cmcm.ad.AdPolicy;
import com.cmcm.ad.AdScene;
import com.cmcm.cmadsdk.ads.INativeAd;
import com.cmcm.cmadsdk.adsdk.utils.AdSdkUtils;
import com.cmcm.cmadsdk.utils.DeviceUtils;
import com.cmcm.push.PushPreferences;
import com.cmcm.push.PushUrls;
import com.cmcm.push.gcm.sdk.GcmSdkHelper;
import com.drarivik.android.app.CustomActivity;
import com.drarivik.base.chooser.ChooseView;
import com.drarivik.logging.DebugLog;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.android.provider.BookmarksContract;
import com.drarivik.browser.android.provider.BrowserProvider;
import com.drarivik.browser.content.widget.infobar.InfoBar;
import com.drarivik.browser.content.widget.infobar.InfoBarController;
import com.drarivik.browser.content.widget.promo.SearchEnginePromo;
import com.drarivik.browser.content.widget.promo.TabRestoreDialog;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.core.glue.NightModeInjector;
import com.drarivik.browser.core.glue.TabCacheSaver;
import com.drarivik.browser.core.glue.TabRestoreHelper;
import com.drarivik.browser.core.kandroidwebview.ElementWebView;
import com.drarivik.browser.core.kandroidwebview.KAndroidWebViewOperateCookieDB;
import com.drarivik.browser.data_manage.DataManager;
import com.drarivik.browser.data_manage.provider.keyword_sensitive.KeywordSensitiveProvider;
import com.drarivik.browser.data_manage.provider.quick_access.HomeNavAppPromotionUtil;
import com.drarivik.browser.data_manage.provider.trending_searches.TrendingSearchesManager;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.utils.UrlPatterns;
import com.drarivik.browser.env.AppEnv;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.env.LanguageCountry;
import com.drarivik.browser.events.AppPauseEvent;
import com.drarivik.browser.events.AppResumeEvent;
import com.drarivik.browser.events.AppExitEvent;
import com.drarivik.browser.events.BrowserEvent;
import com.drarivik.browser.ext.ExtManager;
import com.drarivik.browser.ext.ICMBExtension;
import com.drarivik.browser.ext.IRequest;
import com.drarivik.browser.ext.OnRequestLaunchListener;
import com.drarivik.browser.ext.app_monitor.AppMonitorUtil;
import com.drarivik.browser.home.HomeScreenShotLoadManager;
import com.drarivik.browser.home.cache.FileCacheManager;
import com.drarivik.browser.home.data.HomeDataCache;
import com.drarivik.browser.home.data.SearchEngine;
import com.drarivik.browser.home.view.HomeView;
import com.drarivik.browser.home.view.HomeViewBase;
import com.drarivik.browser.home_card.TipsCardResourceMap;
import com.drarivik.browser.home_card.TipsCardUtil;
import com.drarivik.browser.horoscope.HoroscopeEventHandler;
import com.drarivik.browser.http.HttpException;
import com.drarivik.browser.http.HttpMsg;
import com.drarivik.browser.http.HttpRequestExecutor;
import com.drarivik.browser.http.NetworkStateObserver;
import com.drarivik.browser.imageblock.ImageBlocker;
import com.drarivik.browser.launch.LaunchManager;
import com.drarivik.browser.launch.LaunchTracker;
import com.drarivik.browser.local.LocaleChangedReceiver;
import com.drarivik.browser.model.IBookmark;
import com.drarivik.browser.model.IHistory;
import com.drarivik.browser.model.impl.DownloadPathProvider;
import com.drarivik.browser.model.impl.HistoryItem;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.notification.SearchNotification;
import com.drarivik.browser.peripheral_logic.frequently_visit_remind.FrequentlyVisitRemind;
import com.drarivik.browser.pbnews.NewsController;
import com.drarivik.browser.promote.PromoteManager;
import com.drarivik.browser.promote.scene.PromoteScene;
import com.drarivik.browser.push.GCMReportService;
import com.drarivik.browser.push.PushInitializer;
import com.drarivik.browser.push.PushStatReporter;
import com.drarivik.browser.recommend.RecommendManager;
import com.drarivik.browser.report.AdReport;
import com.drarivik.browser.report.CardReport;
import com.drarivik.browser.report.DownloadCompleteReport;
import com.drarivik.browser.report.FbvdReport;
import com.drarivik.browser.report.HomepageReport;
import com.drarivik.browser.report.HomepageReport2;
import com.drarivik.browser.report.MenuClickReport;
import com.drarivik.browser.report.MenuReport;
import com.drarivik.browser.report.NakedModeReport;
import com.drarivik.browser.report.OldUserGuideReport;
import com.drarivik.browser.report.PermissionReport;
import com.drarivik.browser.report.QrCodeReport;
import com.drarivik.browser.report.ReportEvents;
import com.drarivik.browser.report.SearchReport;
import com.drarivik.browser.report.SplashReport;
import com.drarivik.browser.report.UrlReport;
import com.drarivik.browser.report.WebSecureScanReport;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.screen.BookmarkFavorites;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.Favorites;
import com.drarivik.browser.screen.FullScreenStatus;
import com.drarivik.browser.screen.ScreenCapture;
import com.drarivik.browser.screen.ScreenStateHelper;
import com.drarivik.browser.screen.TranslateHelper;
import com.drarivik.browser.screen.VirusDownloadHandler;
import com.drarivik.browser.screen.controller.DefaultBrowserHelper;
import com.drarivik.browser.screen.controller.IActivityController;
import com.drarivik.browser.service.NotificationService;
import com.drarivik.browser.style.HomeViewStyle;
import com.drarivik.browser.tabswitch.MultiWindowController;
import com.drarivik.browser.tabswitch.ThumbnailCache;
import com.drarivik.browser.ui.BrowserMainView;
import com.drarivik.browser.ui.BrowserRootView;
import com.drarivik.browser.ui.KAndroidWebViewHolder;
import com.drarivik.browser.ui.MenuItemFilter;
import com.drarivik.browser.ui.SlidingMenuSpec;
import com.drarivik.browser.ui.animation.HWSwitchAnimation;
import com.drarivik.browser.ui.animation.NotificationBanner;
import com.drarivik.browser.ui.animation.ParticleLaunchAnimator;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.ui.widget.ToastUtil;
import com.drarivik.browser.ui.widget.ToastUtils;
import com.drarivik.browser.ui.widget.ToolBar;
import com.drarivik.browser.ui.widget.ToolBarController;
import com.drarivik.browser.utils.AppLauncher;
import com.drarivik.browser.utils.AppUpgradeManager;
import com.drarivik.browser.utils.BackgroundExecutor;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.browser.utils.DisplayRotationHelper;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.content.widget.util.UrlUtils;
import com.drarivik.browser.utils.VideoDownloadUtils;
import com.drarivik.browser.view.DownloadDoneView;
import com.drarivik.browser.view.ParticleEffectView;
import com.drarivik.browser.view.controller.HomeController;
import com.drarivik.browser.view.controller.SecurityPageController;
import com.drarivik.browser.view.draggrid.DragGridViewController;
import com.drarivik.browser.view.impl.AddressBar;
import com.drarivik.browser.view.impl.FullScreenTool;
import com.drarivik.browser.view.impl.KOfflinePagesSubMenuPopWindow;
import com.drarivik.browser.view.impl.PageFindView;
import com.drarivik.browser.view.impl.ShareHelper;
import com.drarivik.browser.view.impl.SmartAddressBarPopup;
import com.drarivik.browser.view.impl.SmartInputPage;
import com.drarivik.browser.view.impl.UploadHandler;
import com.drarivik.browser.view.impl.menu.KMenuPopWindow;
import com.drarivik.browser.view.impl.menu.MenuDialog;
import com.drarivik.browser.view.impl.menu.MenuItemMapper;
import com.drarivik.browser.webdata.PageHistoryData;
import com.drarivik.browser.widget.VoiceSearchHelper;
import com.drarivik.download_refactor.DownloadController;
import com.drarivik.download_refactor.DownloadInfo;
import com.drarivik.download_refactor.DownloadUtils;
import com.drarivik.download_refactor.DownloadManagerImp;
import com.drarivik.download_refactor.handler.DownloadHandler;
import com.drarivik.safe.SafeService;
import com.drarivik.toolkit.QuickSiteSelfDefineView;
import com.drarivik.toolkit.ToolkitActivity;
import com.drarivik.toolkit.download.DownloadActivity;
import com.drarivik.util.log.LockedFileIo;
import com.telbenex.cc.R;

import de.greenrobot.event.EventBus;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.chromium.base.ApiCompatibilityUtils;
import org.chromium.base.ThreadUtils;

import ks.cm.antivirus.privatebrowsing.adblock.PBAdBlocker;
import ks.cm.antivirus.privatebrowsing.matching.ResourceBlocker;

@SuppressLint("DefaultLocale")
public class MainController implements Command.Filter, KTabController.Delegate, KTabController.IKTabActionListener,
        FullScreenStatus.IFullScreenObserver, IActivityController, HWSwitchAnimation.Delegate {

    /**
     * Delivers a stored intent to handleIntent. handlePendingIntent posts one on the decor view
     * with a 200 ms delay and keeps it in intentTask, so handleLaunchIntent and onDestroy can
     * cancel it before it runs.
     */
    private class IntentRunnable implements Runnable {
        private Intent intent;

        IntentRunnable(Intent intent) {
            this.intent = intent;
        }

        @Override
        public void run() {
            handleIntent(intent);
        }
    }

    //@page font size
    public interface ChangePageFontSizeCallBack {
        /**
         * Called by menu items 12, 13 and 14 with the page font size after the change. With no
         * callback set, items 12 and 14 change nothing, while item 13 still stores 100.
         */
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
            // Enum constants are created when the enum class first loads, so the title is read
            // from KApplication's resources at that moment and the application instance must
            // already exist.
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
         * Every page type shares the NORMAL sliding menu. isHomePageAction asks its MenuItemFilter
         * whether a menu id may run while the home page is showing.
         */
        private SlidingMenuType menuType = SlidingMenuType.NORMAL;

        public SlidingMenuType getMenuType() {
            return menuType;
        }
    }

	public static int MODE_NORMAL = 1;
	public static int MODE_PRIVATE = 2;
    private static int delayMS = 1000;
	private static final FrameLayout.LayoutParams MATCH_PARENT_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	/**
	 * Static, so every controller in the process shares one value. postInit loads it from the
	 * settings, and notificationListener updates it when the fraud_prevention setting changes.
	 */
	private static boolean fraudPreventionEnabled = false;

	/**
	 * Holds the web views of the tabs on screen. showTab and showWebView add views to it, and
	 * removeTabView takes them out again.
	 */
	private ViewGroup webContainer;
    private ParticleLaunchAnimator launchAnimator;
    private KOfflinePagesSubMenuPopWindow offlinePagesMenu;
    private HWSwitchAnimation switchAnimation;
	private boolean bookmarked;
	private Vector<HistoryItem> homeItems;
    private MultiWindowController multiWindowController;
	private ContentFrameLayout contentLayout;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
	private int savedOrientation;
	private View backgroundView;
	private int savedSystemUiVisibility;
	private boolean isSharing;
	private long lastTime;
	private InputMethodManager inputMethodManager;
	private MenuDialog menuDialog;
	/**
	 * Read by the key, motion and dispatch handlers, which return it as their result, and by
	 * onTouchEvent. Command 7 skips its report while it is true.
	 */
	private boolean isAnimating;
	private boolean hasHomePage;
    private boolean isPaused;
    //@page font size
    private ChangePageFontSizeCallBack fontSizeCallback;
    private View guideView;
	private DownloadDoneView downloadDoneView;
    private View downloadDesktopView;
    private boolean customViewActive;
	/**
	 * Removes the new-user guide bar 8000 ms after finishInitUI posts it on uiHandler;
	 * removeTempView cancels it when the bar goes earlier.
	 */
	private Runnable delayedTask;
	private TabCacheSaver tabCacheSaver;
    private BrowserMainView mainView;
    private ClipboardManager clipboardManager;
    private HomeViewBase homeView;
    private NotificationBanner notificationBanner;
    private View toolkitView;
    private PBAdBlocker adBlocker;
    private ImageBlocker imageBlocker;
    private ResourceBlocker resourceBlocker;
    private HoroscopeEventHandler horoscopeHandler;
    private INativeAd nativeAd;
    private View adView;
    private RelativeLayout adContainer;
	private boolean mStarted;
    private boolean blockAds;
	/**
	 * True while the data loading view inflated by initMainView is on screen.
	 * removeDataLoadingView clears it, and finishInitUI leaves isAnimating set while it holds.
	 */
	private boolean dataLoading;
	private BrowserRootView rootView;
    private AddressBar addressBar;
    private ToolBar toolBar;
	/**
	 * Largest tab count prepareTab has seen.
	 */
	private int maxTabs;
	private boolean overlayShown = false;
	FullScreenStatus fullScreenStatus = null;
	/**
	 * Command filters in registration order. dispatchCommand asks them to accept before its own
	 * handling and calls their handle method after it.
	 */
	private ArrayList<Command.Filter> filters = new ArrayList<Command.Filter>();
	private String lastInput = "0";
	/**
	 * Set to true at the end of postInit's first run. Until then onNewIntent parks intents in
	 * pendingIntent and onResume skips its deferred work; afterwards postInit returns at once on
	 * later calls.
	 */
	private boolean hasPendingLoad = false;
    /**
     * Set when the controller is built with saved state, meaning the activity was recreated. It
     * turns off the data guide, the screenshot start path and the launcher-deferred init in
     * postInit.
     */
    private boolean isFirstLaunch = false;
	private TabRestoreHelper tabRestoreHelper = null;
	private boolean homeRequested = false;
	/**
	 * Starts true. handlePendingIntent clears it and posts any parked intent; onPause sets it
	 * again and detaches listeners only on that true-to-false-to-true transition.
	 */
	private boolean inBackground = true;
	/**
	 * An intent waiting for the UI or for tab restore. handlePendingIntent, handleLaunchIntent and
	 * onDestroy clear it.
	 */
	private Intent pendingIntent = null;
	/**
	 * Set once onNewIntent has opened the address popup for the notification-bar search action.
	 * onResume relaunches the activity with that action only while it is false.
	 */
	private boolean isSearchIntentHandled = false;
	private FrequentlyVisitRemind mFrequentRemind = new FrequentlyVisitRemind();
	/**
	 * Starts from AppEnvironment.isSaveTabsEnabled() in the constructor. When true it suppresses
	 * the data guide and the home view in finishInitUI, limits handleLaunchIntent to valid intent
	 * targets, and makes onDestroy set the exit flag.
	 */
	public boolean isExiting = true;
	private boolean guideShown = false;
    private float mBrightness = 0.0F;
	private long lastActionTime = 0L;
	/**
	 * parseLaunchAction sets 4 for the notification-bar search action and 1 for any other
	 * non-empty action. onTabBackToHome and onTabGoToEndHome set 3, and the other home switches
	 * set 4.
	 */
	public byte exitMode = 4;
    /**
     * Zero-length array used only as the monitor in removeTempView.
     */
    private byte[] lockBytes = new byte[0];
	private boolean needSaveState = false;
	private boolean needRestoreState = false;
	private boolean isSwitching = false;

    /**
     * Message 1 arrives 500 ms after onResume or switchToHomePage first requests the home page
     * while no default tip is showing; it reads the reminder preference.
     */
    private Handler prefsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (CommonPrefs.getInstance(activity).isReminderEnabled()) {}
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered on CHANNEL_TERTIARY in onCreate and removed in onDestroy. The value is cast to
     * Boolean, so that key must always be posted with a Boolean.
     */
    NotificationService.Listener notificationListener = new NotificationService.Listener() {
        @Override
        public void notify(int type, Object key, Object value) {
            if (type == NotificationService.TYPE_SETTING_CHANGED && "fraud_prevention".equals(String.valueOf(key))) {
                fraudPreventionEnabled = (Boolean) value;
            }
        }
    };
    
    /**
     * Bound to the main looper, so runnables posted from worker threads (the share frame check,
     * the sensitive word callback) run on the UI thread. Message 101 loads a test URL, 102 carries
     * a link menu action and 103 a download-done state.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {   
                // Sent by loadTestWebs, one message per listed URL. Each opens with flags 4, the
                // same flags the address popup uses for typed input that was not autocompleted.
                case 101 :
                {
	                DebugLog.logToConsole("TEST_WEB", "load test web url:" + msg.obj);
	                openTabWithReport(new UrlData((String) msg.obj), 4, 1);
	                break;
                }
                // The URL travels in the data bundle and the originating web view in a map under
                // "_web_view_". The action is dropped when the current web view is no longer that
                // one, so a stale link menu cannot act on another page. arg1 is the string
                // resource id of the chosen item.
                case 102 :
                {
                	
                	String url = msg.getData().getString("url");
                	if(TextUtils.isEmpty(url)){
                		return;
                	}
                	
                	HashMap<String, KWebView> linkMap = (HashMap)msg.obj;
                	KWebView webView = linkMap.get("_web_view_");
                	if(getCurrentKWebView() != webView){
                		return;
                	}
                	
                	switch (msg.arg1)
					{
					case R.string.f5:
						BrowserUtils.copyToClipboard(activity, url);
						break;
					case R.string.fc:
					case R.string.fo:
						openInIncognito(url);
						break;
					case R.string.fj:
					case R.string.fn:
						openInBackgroundWithBanner(url);
						break;
					case R.string.fp:
						openUrl(url, false);
						break;
					case R.string.fu:
						if (activity!=null) {
							ShareHelper.shareText(activity, url, null, false);
						}	
						break;
					default:
						break;
					}
                	break;
                }
                case 103 :
                {
                	// obj must be a Boolean. true shows the download-done view; false asks the
                	// download manager to schedule its own message after 2000 ms.
                	boolean showDoneView = (Boolean)msg.obj;
                	if (showDoneView) {
                		downloadDoneView.setVisible(showDoneView);
					}else {
						DownloadManagerImp downloadManager = DownloadController.getInstance().manager;
						downloadManager.scheduleMessage(2000L);
					}
                	break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Last URL given to the info bar controller and last sensitive word checked. updateInfoBar and
     * showRemindInfo compare against them so the same page or word is not handled twice; page
     * changes and new tabs reset both to empty.
     */
    private KMenuPopWindow menuPopWindow = null;
    private String pendingUrl = "";
    private String pendingTitle = "";
    public int pendingTabIndex = -1;

    // Receives download state broadcasts from the download service
    private final BroadcastReceiver downloadServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The type extra selects the payload: 1 a download result, 2 byte progress, 4 a
                // task added or updated, 5 the toolbar bubble, 6 the virus dialog. A missing type
                // defaults to -1 and is logged as unknown.
                int type = intent.getIntExtra("download_broadcast_type", -1);
                long downloadId = intent.getLongExtra("download_id", -1L);
                if (type == 1) {
                    int reason = intent.getIntExtra("download_reason", -1);
                    int status = intent.getIntExtra("download_status", -1);
                    DownloadController.getInstance().manager.onDownloadResult(downloadId, status, reason);
                } else if (type == 2) {
                    long currentBytes = intent.getLongExtra("download_current_bytes", -1L);
                    long totalBytes = intent.getLongExtra("download_total_bytes", -1L);
                    long speedBytes = intent.getLongExtra("download_speed_bytes", -1L);
                    DownloadController.getInstance().manager.reportBytes(downloadId, currentBytes, totalBytes, speedBytes);
                } else if (type == 3) {
                    intent.getLongExtra("download_task_count", 0L);
                    intent.getBooleanExtra("download_task_count_param1", false);
                } else if (type == 4) {
                    boolean added = intent.getBooleanExtra("download_item_add_ret", false);
                    DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("download_item_info");
                    DownloadController.getInstance().manager.onTaskUpdated(added, downloadId, info);
                } else if (type == 5) {
                    boolean showBubble = intent.getBooleanExtra("download_red_bubble_show", false);
                    // When a bubble is requested there are three cases. If the download screen is
                    // on top, the remind flag is cleared because the user already sees the
                    // downloads. If the toolbar is hidden, a toast stands in for the bubble.
                    // Otherwise the bubble and the stored remind flag are both set.
                    if (showBubble) {
                        Activity topActivity = KApplication.getInstance().getTopActivity();
                        if (topActivity != null && topActivity.getLocalClassName()
                                .equals("com.drarivik.toolkit.download.DownloadActivity")) {
                            BrowserPrefs.getInstance(context).setToolbarMenuHasRemind(false);
                        } else if (!isToolbarVisible()) {
                            showDownloadBubbleTip();
                        } else if (toolBar != null) {
                            toolBar.setDownloadBubbleVisible(true);
                            BrowserPrefs.getInstance(activity).setToolbarMenuHasRemind(true);
                        }
                    } else if (toolBar != null) {
                        toolBar.setDownloadBubbleVisible(showBubble);
                        BrowserPrefs.getInstance(activity).setToolbarMenuHasRemind(showBubble);
                    }
                } else if (type == 6) {
                    VirusDownloadHandler.showVirusDialog((DownloadInfo) intent.getSerializableExtra("download_item_info"),
                            intent.getBooleanExtra("virus_status_desisopen", false));
                } else {
                    DebugLog.log("ServiceBroadcast", "Service broadcast type unknown:" + type);
                }
            } catch (Exception e) {
                if (DebugLog.debugEnabled) {
                    DebugLog.log("ServiceBroadcast", "exception " + e.toString());
                }
            }
        }
    };

    private IntentRunnable intentRunnable = null;

    /**
     * Added in onResume and removed in onPause when the app goes to the background. A null
     * NetworkInfo is ignored, so the current web view only hears about real state reports.
     */
    private NetworkStateObserver.NetworkStateListener networkStateListener = new NetworkStateObserver.NetworkStateListener() {
        @Override
        public void onNetworkChanged(NetworkInfo info) {
            if (info != null) {
                boolean available = info.isAvailable();
                setNetworkAvailable(available);
                BrowserLog.debug("MainController", "onNetworkToggle:" + available);
            }
        }
    };

    Runnable stopAnimatingRunnable = new Runnable() {
        @Override
        public void run() {
            setAnimating(false);
        }
    };

    /**
     * Added in onResume and removed in onPause. It runs on each primary clip change, and any
     * exception from the clipboard check is dropped.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            try {
                BrowserUtils.checkClipboard(getContext(), null, "text/cmb.copy");
            } catch (Exception e) {}
        }
    };

    private boolean clipListenerAdded = false;
    /**
     * Gap in ms between test URLs in loadTestWebs, 8000 by default. A debug system property can
     * override it, given in seconds.
     */
    private int mTestDelay = 8000;
    private boolean testUrlLoaded = false;

    /**
     * Registered in finishInitUI together with the new-user bottom bar and unregistered in
     * removeTempView. A home key press while guideView is shown is reported with code 5.
     */
    private final BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        final String reasonKey = "reason";
        final String homeKey = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey") && guideView != null
                        && guideView.isShown()) {
                    OldUserGuideReport.reportOldUserGuide(5);
                }
            }
        }
    };

    /**
     * Removes the guide view and reports code 6 if it was still shown when the timeout fired.
     */
    private Runnable guideTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (guideView != null && guideView.isShown()) {
                OldUserGuideReport.reportOldUserGuide(6);
            }
            removeGuideView();
        }
    };

    private boolean leftByHomeKey = false;

    /**
     * Registered in showSplashAd while the splash ad is up. On a home or recent-apps close reason
     * with adView set, it records leftByHomeKey and unregisters itself. onDestroy also tries to
     * unregister it and ignores the failure if it is already gone.
     */
    private final BroadcastReceiver adHomeKeyReceiver = new BroadcastReceiver() {
        final String reasonKey = "reason";
        final String homeKey = "homekey";
        final String recentAppsKey = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && (reason.equals("homekey") || reason.equals("recentapps"))
                        && adView != null) {
                    leftByHomeKey = true;
                    try {
                        activity.unregisterReceiver(this);
                    } catch (Exception e) {}
                }
            }
        }
    };

	/**
	 * activity and mActivity are set to the same Activity in the constructor, and the code below
	 * uses both.
	 */
	private Activity activity;
	private SettingsModel appSettings;
	private IHistory history;
    private ContextMenuHelper contextMenuHelper;
    private DownloadHandler downloadHandler;
    KTabController tabController;
    /**
     * Theme action bar size in pixels, computed in the constructor. It sizes the content frame and
     * shifts popups during action modes below API 23.
     */
    private int toolbarHeight;
    FullScreenTool fullScreenTool;
    private boolean fromSearch;
    private SecurityPageController securityController;
    private InfoBarController mInfoBarController;
	private boolean isTabRestored;
    private EventBus mEventBus;
    private NewsController mNewsController;
    private HttpRequestExecutor httpClient;

    /**
     * Builds the tab controller and the helpers that need this controller, registers the command
     * filters, and inflates the main frame. The rest of the UI comes later through onCreate.
     */
    public MainController(Activity a, Bundle savedInstanceState) {
        activity = mActivity = a;
        if (savedInstanceState != null) {
            isFirstLaunch = true;
		}
        // Input is blocked from the start because the key and motion handlers return isAnimating;
        // finishInitUI or removeDataLoadingView clears it once the UI is ready.
        setAnimating(true);
		this.appSettings = SettingsModel.getInstance();
		this.history = BrowserEngine.getInstance().getAppDataManager().getHistory();
		SettingsModel.getInstance().setMainController(this);

		contextMenuHelper = new ContextMenuHelper(this);
		downloadHandler = new DownloadHandler(this);
		this.tabController = new KTabController(this);
		this.tabController.setDelegate(this);
		this.tabController.setActionListener(this);
		ThumbnailCache.getInstance().init(this.tabController, a);
		
		BookmarkFavorites.getInstance(getContext()).setTabController(tabController);

		// Resolves the theme's action bar size and converts the dimension to pixels for this
		// display. For example, 56dp at density 3.0 gives 168 pixels.
		TypedValue tv = new TypedValue();
		a.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, a.getResources().getDisplayMetrics());

        fullScreenTool = new FullScreenTool(activity, this);
        fullScreenStatus = new FullScreenStatus(this);
		fullScreenStatus.addObserver(this);
		fullScreenTool.setFullScreenStatus(fullScreenStatus);
		// Order matters: dispatchCommand asks fullScreenStatus before this controller, and the
		// first filter whose accept returns true stops the command.
		addFilter(fullScreenStatus);
		addFilter(this);
		
		isExiting = AppEnvironment.isSaveTabsEnabled();
		// Depends on the activity's launch intent. The value goes to the screenshot check in
		// initMainView, chooses report source "2" over "3", and suppresses reportAdStats.
		fromSearch = isIntentHandled();

		// Runs after fromSearch and isFirstLaunch are set, because the screenshot and guide
		// decisions inside it read both.
		initMainView();
		
		securityController = new SecurityPageController(this);
		// The security page controller hears about phishing URLs from SafeService until onDestroy
		// removes it.
		SafeService.getInstance().addPhishingUrlListener(securityController);
		 
		NetworkStateObserver.register(activity.getApplicationContext());
        
        this.mInfoBarController = new InfoBarController(this, this.tabController);
        
        isTabRestored = false;

        if (this.appSettings.isNotificationSearch()) {
            SearchNotification.show();
        }
        
        // The event bus exists only from here on, so nothing earlier in the constructor may post
        // to it. Pause, resume, exit and browser events go through it to subscribers such as
        // NewsController.
        mEventBus = new EventBus();
        httpClient = new HttpRequestExecutor();
        // Reported once per AppEnvironment marker, with action 1 only if notification search is
        // on. The marker is then set so later launches skip the report.
        if (AppEnvironment.needReportSearchNotification()) {
        	if (SettingsModel.getInstance().isNotificationSearch()) {
        		HashMap<String, String> map = new HashMap<String, String>();
            	map.put("action", "1");
            	map.put("engine", "0");
            	ReportHelper.reportEventWithOption("cmbrowser_browsing_search", map, true);
			}
        	AppEnvironment.markSearchNotificationReported();
		}
	}
    
    /**
     * True only for a current tab that is neither home nor last home. refreshHomePage and the full
     * screen callbacks show the address bar exactly when this holds.
     */
    public boolean hasLoadedTab() {
		return getCurrentTab() != null && !getCurrentTab().isHomeOrLastHome();
	}
	
	public KTab getCurrentTab(){
    	if (tabController!=null) {
    		return tabController.getCurrentTab();
		}
    	return null;
    }
    	
    /**
     * Builds the home view once. While homeView is null it sets the bottom margin to the toolbar
     * dimension, clears leftover children, inflates the home layout and hands it to the
     * HomeController. An inflation failure is logged and the process is killed.
     */
    public void refreshHomePage() {
    	if (rootView==null) {
    		return;
		}
    	setAddressBarVisible(hasLoadedTab());
    	if (homeView == null) {
    			RelativeLayout homeViewRoot = (RelativeLayout) rootView.findViewById(R.id.lw);
    			if (homeViewRoot != null) {
        			 FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) homeViewRoot
        								.getLayoutParams();
                    	params.setMargins(0, 0, 0, (int) activity
        												.getResources()
        												.getDimension(R.dimen.bv));
                       	homeViewRoot.setLayoutParams(params);
            			if (homeViewRoot.getChildCount() > 0 )  {
            				homeViewRoot.removeAllViews();
            			}
                   if (homeView!=null) {
    				   homeView.onDestroy();
    			   }

                    try {
                   	 homeView = (HomeView) getActivity().getLayoutInflater().inflate(R.layout.c5, null);
        			} catch (Exception e) {
        				DebugLog.log("MainController", "inflate exception and kill self :" + e.toString());
                        android.os.Process.killProcess(android.os.Process.myPid());
        			}
        			homeViewRoot.addView(homeView.getRootView(), 0);
    			 }
                // mViewController must already exist here; showHomeView creates it before calling
                // this method. The engine is then told the home data changed and that it is ready.
                mViewController.setHomeView(homeView);
    			BrowserEngine.getInstance().notifyHomeDataChanged();
    			BrowserEngine.getInstance().markEngineReady();
		}
    }
    
    public final Handler getUiHandler(){
    	return uiHandler;
    }
    
    public boolean isMenuShowing(){
    	return (menuDialog!=null && menuDialog.isShowing()) || (offlinePagesMenu!=null && offlinePagesMenu.isShown());
    }
    
    /**
     * Saving needs external storage. Without the permission it is requested (report source 4) and
     * saving resumes from the callback, or a toast explains the refusal.
     */
    public void saveWebPage() {
    	if (!BrowserActivity.getInstance().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
    		PermissionReport.setSource((byte) 4);
			BrowserActivity.getInstance().requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
					new CustomActivity.PermissionGranLister() {
						@Override
						public void onPermissionResult(boolean result) {
							if (result) {
								saveCurrentPage();
							} else {
								Toast.makeText(BrowserActivity.getInstance(), R.string.s9,
										Toast.LENGTH_LONG).show();
							}
						}
					});
		} else {
			saveCurrentPage();
		}
    }

    /**
     * Refuses on the home page (toast kz) and on a page that has not finished loading (toast oe).
     * An already saved .mht page is not saved again (toast s_).
     */
    private void saveCurrentPage() {
        KTab currentTab = getTabController().getCurrentTab();
        if (currentTab == null) {
			return;
		}
        if (currentTab.isHomeOrLastHome()) {
            ToastUtils.showLongToast(activity, R.string.kz);
        } else {
            final KWebView webView = currentTab.getActiveWebView();
            if (currentTab.isFullyLoaded()) {
                if (isMhtPage(currentTab)) {
                    ToastUtils.showShortToast(activity, R.string.s_);
                } else {
                	// The title falls back to the URL's host when the page has none, and
                	// buildMhtFileName turns a null title into "untitled".
                	String pageTitle = null ;
                	ElementWebView view = webView.getWebView();
			        if (view != null) {
			            pageTitle = view.getTitle();
			            String pageUrl = view.getUrl();
			            if (TextUtils.isEmpty(pageTitle) && !TextUtils.isEmpty(pageUrl)) {
							pageTitle = Uri.parse(pageUrl).getHost();
						}
			        }
                	view.saveWebArchive(buildMhtFileName(pageTitle), false, new ValueCallback<String>() {
                			
                		@Override
            			public void onReceiveValue(String value) {
							if (!TextUtils.isEmpty(value)) {
								if (value.lastIndexOf(File.separator)>-1) {
									String fileName = value.substring(value.lastIndexOf(File.separator) + 1, value.length());
									downloadDoneView.setFileName(fileName);
								}else {
									downloadDoneView.setFileName(value);
								}
								downloadDoneView.setVisible(true);
								downloadDoneView.showTitleAndAction(
			                			R.string.hg, R.string.x4);
							}else {
								ToastUtils.showShortToast(activity, R.string.sa);
							}
            			}
                	});
                }
            } else {
                ToastUtils.showShortToast(activity, R.string.oe);
            }
        }
    }

    private HomeController mViewController;
    private MultiWindowController tabSwitchController;
    private boolean useHomeScreenshot;
    private ChangePageFontSizeCallBack fontSizeCallBack;
    private View maskView;
    private Runnable pendingRunnable;
    private BrowserMainView browserMainView;
    private View contentFrame;
    private ImageBlocker downloadStatusHelper;
    private HoroscopeEventHandler horoscopeController;
    private View contentView;
    private RelativeLayout rootLayout;
    private boolean savedFullScreen;
    private boolean findModeActive;
    private IntentRunnable intentTask;
    private com.drarivik.browser.http.HttpManager httpManager;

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
     * Separators in the title become underscores so the title cannot name a subdirectory, and the
     * result is trimmed. For example, "a/b " becomes "a_b.mht"; uniqueFilePath then picks the path
     * inside the download directory.
     */
    private String buildMhtFileName(String title) {
        if (TextUtils.isEmpty(title)) {
            title = "untitled";
        }
        title = title.replaceAll(File.separator, "_").trim();
        title += ".mht";

        return DownloadUtils.uniqueFilePath(title, DownloadPathProvider.getDownloadDir(null));
    }

    /**
     * Opens the toolkit file list filtered to offline pages with request code 25.
     */
    public static void openOfflinePages(Activity activity) {
        Bundle args = new Bundle();
        args.putString("file_category_index", "offline_pages");
        ToolkitActivity.launchWithOptions(activity, R.layout.dl, args, 25);
    }

    /**
     * Reached through command 21. Ids that the home menu filter accepts run anywhere; any other id
     * on the home page only shows the kz toast.
     */
    private void onMenuItemSelected(int id) {
        // ！！必须处于非首页模式才能执行以下操作
        boolean canExecute = true;
        if (!isHomePageAction(id)) {
            KTab currentTab = getTabController().getCurrentTab();
            if (currentTab != null && currentTab.isHomeOrLastHome()) {
                canExecute = false;
            }
        }
        if (!canExecute) {
            ToastUtils.showCachedShortToast(getContext(), R.string.kz);
        } else {
            // The same map is filled per case and reported under cmbrowser_setting. action1 names
            // the feature (19 night mode, 16 find in page, 20 group link), and for night mode
            // result is 1 when it is now on and 2 when off.
            HashMap<String, String> statisticsMapOfPush = new HashMap<String, String>();
            switch (id) {
                case R.string.ik:
                case R.string.k9:
                    toggleFullScreen();
                    break;
                case R.string.a9:
                case R.string.qp:
                    BookmarkFavorites.getInstance(getContext()).toggleFavorite();
                    break;
                case R.string.il:
                case R.string.w9:
                    dismissOverlays();
                    break;
                case R.string.o3:
                    toggleNightMode();
                    boolean isNightMode = SettingsModel.getInstance().isNightMode();
                    statisticsMapOfPush.put("action1", "19");
                    statisticsMapOfPush.put("action2", "0"); // 默认都为0
                    statisticsMapOfPush.put("action3", "0");
                    statisticsMapOfPush.put("result", isNightMode ? "1" : "2");
                    ReportHelper.reportEvent("cmbrowser_setting", statisticsMapOfPush);
                    break;
                case R.string.vk:
                    shareLinkAndReport();
                    break;
                case R.string.wr:
                    hideTranslateBar();
                    break;
                case R.string.wv:
                    translateCurrentPage();
                    break;
                case R.string.jx:
                    showFindInPage();
                    statisticsMapOfPush.put("action1", "16");
                    statisticsMapOfPush.put("action2", "0"); // 默认都为0
                    statisticsMapOfPush.put("action3", "0");
                    statisticsMapOfPush.put("result", "0");
                    ReportHelper.reportEvent("cmbrowser_setting", statisticsMapOfPush);
                    break;
                case R.string.tg:
                    openUrl("https://www.facebook.com/groups/000000000000000/", false);

                    statisticsMapOfPush.put("action1", "20");
                    statisticsMapOfPush.put("action2", "0"); // 默认都为0
                    statisticsMapOfPush.put("action3", "0");
                    statisticsMapOfPush.put("result", "0");
                    ReportHelper.reportEvent("cmbrowser_setting", statisticsMapOfPush);
                    break;
                case R.string.w4:
                case R.string.w6:
                    applyUserAgentToAllTabs();
                    break;
                case R.string.tc:
                    sharePage();
                    break;
            }
        }
    }

    /**
     * Flips the stored night flag and repaints the background. Turning night off also clears the
     * flag that records the infobar turned it on. Info bars are refreshed, and the new state (true
     * only when switched on) is posted on the secondary channel.
     */
    public void toggleNightMode() {
        boolean nightMode = false;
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
        NotificationService.getInstance().postEvent(NotificationService.CHANNEL_SECONDARY, Boolean.valueOf(nightMode), null);
    }

    /**
     * Hides the full screen button and any incognito tips, then opens the tab switcher through
     * toggleTabSwitcher.
     */
    public void dismissOverlays() {
        if (fullScreenStatus.isFullScreenEnabled()) {
            fullScreenTool.setButtonShown(false);
        }
        if (SettingsModel.getInstance().isShowIncognitoTips()) {
            SettingsModel.getInstance().hideIncognitoTips();
        }

        toggleTabSwitcher();
    }

    /**
     * The current tab takes the address bar URL and every other tab reapplies its own current URL.
     * An exception stops the loop for the remaining tabs and is only logged.
     */
    public void applyUserAgentToAllTabs() {
        if (tabController != null && tabController.getCurrentTab() != null) {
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

    private void shareLinkAndReport() {
        // 清除浏览数据
        shareCurrentPageLink();

        // 统计
        HashMap<String, String> statisticsMapOfStayTime = new HashMap<String, String>();
        statisticsMapOfStayTime.put("action1", "12");
        statisticsMapOfStayTime.put("action2", "0"); // 默认都为0
        statisticsMapOfStayTime.put("action3", "0");
        statisticsMapOfStayTime.put("result", "0");
        ReportHelper.reportEvent("cmbrowser_setting", statisticsMapOfStayTime);
    }

    /**
     * The share title falls back to the URL when the page title is empty or still a loading
     * placeholder, so the placeholder never becomes the title.
     */
    private void sharePage() {
        // 分享
        String loading = getActivity().getResources().getText(R.string.wl).toString();
        KWebView currentWebView = getCurrentKWebView();
        String subject = null;
        String url = null;
        String Title = null;
        if (currentWebView != null) {
            subject = currentWebView.getTitle();
            url = currentWebView.getUrl();
            Title = subject;
            if (TextUtils.isEmpty(subject) || subject.equals("__title_bar_loading__")
                    || subject.equals(loading)) {
                Title = url;
            }

            AppLauncher.sharePageContent(
                    currentWebView, getActivity(), Title, url);

            // Marks a share in progress; onConfigurationChanged resets the sharing state once when
            // this is set.
            isSharing = true;
            HashMap<String, String> statisticsMapOfShare = new HashMap<String, String>();
            statisticsMapOfShare.put("action1", "13");
            statisticsMapOfShare.put("action2", "0"); // 默认都为0
            statisticsMapOfShare.put("action3", "0");
            statisticsMapOfShare.put("result", "0");
            ReportHelper.reportEvent("cmbrowser_setting", statisticsMapOfShare);
        }
    }

    private void translateCurrentPage() {

        // Both this and hideTranslateBar do nothing without a current web view.
        if (getCurrentKWebView() != null) {
            TranslateHelper.onTranslateClick(getCurrentKWebView().getUrl());
        }
    }

    private void hideTranslateBar() {

        if (getCurrentKWebView() != null) {
            TranslateHelper.dismissTranslateBar();
        }
    }

    /**
     * Turning naked mode on disables images and enables ad block and its bubble; turning it off
     * reverses all three. The current web view reapplies its settings immediately.
     */
    private void toggleReadMode() {
        boolean naked = !SettingsModel.getInstance().isNakedModeSwitch();

        SettingsModel.getInstance().setLoadImages(!naked);
        SettingsModel.getInstance().setAdblockOpen(naked);
        SettingsModel.getInstance().setAdblockWidgetBubbleOpen(naked);
        SettingsModel.getInstance().setNakedModeSwitch(naked);
        WebView currentWebView = getCurrentWebView();
        if (currentWebView instanceof ElementWebView) {
            ((ElementWebView) currentWebView).resetSettings();
        }

        ToastUtils.showShortToast(getContext(),
                naked ? R.string.e8 : R.string.e7);
        // The report place is "home" while the home controller is visible, otherwise the last URL
        // that showed a toast.
        NakedModeReport.reportNakedMode(naked ? (byte) 1 : (byte) 2,
                CommonPrefs.getInstance(getContext()).getBlockedImageCount(), 0, (byte) 0,
                null != mViewController && mViewController.getVisibility() == View.VISIBLE ?
                        "home" : CommonPrefs.getInstance(getContext()).getLastToastUrl());
        if (!naked) { // 关闭无图模式时覆写点击数
            CommonPrefs.getInstance(getContext()).setBlockedImagePageInterval(0);
            ImageBlocker.applyBlockedCount(true, 0);
        }
    }

    /**
     * The find bar view is inflated on first use. Page scrolling stays locked until closeFindView
     * unlocks it, and the report result is 2 in full screen and 1 otherwise.
     */
    private void showFindInPage() {
        if (mPageFindView == null) {
            initPageFindView();
        }
        mPageFindView.show(getCurrentKWebView());

        getFullScreenStatus().setScrollLocked(true);

        KWebView cw = getCurrentKWebView();
        if (cw != null) {
            HashMap<String, String> statisticsMapOfShare = new HashMap<String, String>();
            statisticsMapOfShare.put("action1", "18");
            statisticsMapOfShare.put("action2", "0"); // 默认都为0
            statisticsMapOfShare.put("action3", "0");
            statisticsMapOfShare.put("result", fullScreenStatus.isFullScreenEnabled() ? "2" : "1");
            ReportHelper.reportEvent("cmbrowser_setting", statisticsMapOfShare);
        }
    }

    private void toggleFullScreen() {

        fullScreenStatus.switchFullScreenMode();
    }

    /**
     * Compares a fixed data version of 1 with the stored one. For example, a stored 0 stores 1 and
     * returns true once; a stored 1 returns false. Exiting or recreated starts never show the
     * guide.
     */
    private boolean shouldShowGuide() {
        if (isExiting || isFirstLaunch) {
            return false;
        }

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
            // The full screen window flag is set before setContentView, so the first layout pass
            // already sees it.
            setFullScreenFlag(true);
        }

        try {
            activity.setContentView(R.layout.af);
        } catch (Exception e) {
            DebugLog.log("MainController", "inflate browser_mainview exception and kill app " + e.toString());
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        rootView = (BrowserRootView) activity.findViewById(R.id.vz);
        activity.getWindow().setBackgroundDrawableResource(R.drawable.fs);

        HomeScreenShotLoadManager mgr = HomeScreenShotLoadManager.getInstance();
        // Whether start-up may paint the saved home screenshot first depends on recreation and on
        // fromSearch.
        useHomeScreenshot = mgr.canUseScreenshot(activity, isFirstLaunch, fromSearch);

        // Widget and assist launches open the address popup at once, so they never use the
        // screenshot background.
        if (isIntentAction("com.drarivik.browser.ACTION_SEARCH_WIDGET_CLICK", activity.getIntent()) ||
                isIntentAction("android.intent.action.ASSIST", activity.getIntent())) {
            useHomeScreenshot = false;
        }

        // On the guide path a data loading view is inflated over the root and input stays blocked
        // until onHomeDataLoaded removes it through removeDataLoadingView.
        if (shouldShowGuide()) {
            BrowserLog.info("MainController", "ShowDataLoadingView");
            dataLoading = true;
            activity.getLayoutInflater()
                    .inflate(
                            R.layout.by, rootView, true);

            setAnimating(true);
        } else if (useHomeScreenshot) {
            mgr.applyScreenshotBackground(activity, rootView);
        }

    }

    /**
     * Called from finishInitUI. It inflates the content into the root created by initMainView and
     * wires the address bar, toolbar, web container and tab switcher. An inflation failure kills
     * the process.
     */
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

        // With a saved session and home allowed, the toolbar shows the saved history index as the
        // tab count when it is positive; otherwise the count starts at 1.
        if (AppEnvironment.hasSavedSession() && shouldShowHome()) {
            int windowNum = AppEnvironment.getSavedHistoryIndex();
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
        // One-shot layout listener. In portrait day mode it captures the toolbar bitmap as the
        // footer of the screenshot start, then removes itself so it runs once.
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

        // Outside full screen the web container gets top and bottom margins of the action bar and
        // toolbar dimensions; in full screen it keeps the layout's margins.
        if (!SettingsModel.getInstance().isFullScreen()) {
            int actionBarHeight = (int) activity.getResources()
                    .getDimension(R.dimen.a4);
            webContainerParams.setMargins(0, actionBarHeight, 0, toolBarHeight);
            webContainer.setLayoutParams(webContainerParams);
        }

        // The bottom frame that the switch animation moves always gets both margins, whatever the
        // full screen setting.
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

        // Style 256 selects the night palette and 0 the day palette; HomeViewStyle.getResource
        // with slot 4 gives the background color resource.
        int style = SettingsModel.getInstance().isNightMode() ? 256 : 0;
        tabSwitchController = new MultiWindowController();
        tabSwitchController.init(this, rootView, browserMainView);

        contentFrame = browserMainView.findViewById(R.id.h);
        contentFrame.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtils2.getScreenWidth(),
                toolbarHeight));

        style = HomeViewStyle.getResource(style, 4);
        backgroundView.setBackgroundColor(activity.getResources()
                .getColor(style));

        // The debug flag shows the splash H5 and ad only once, because it is cleared right after.
        if (KApplication.debugFlag) {
            showSplashH5();
            showSplashAd();
            KApplication.debugFlag = false;
        }

        downloadDoneView = new DownloadDoneView(this);

        // The window background set in initMainView is dropped once the content is in place.
        activity.getWindow().setBackgroundDrawable(null);
        SplashReport.reportSplashscreen(7, false);
    }

    private void showSplashH5() {
        PromoteScene scene = PromoteManager.getInstance().getScene(PromoteManager.PromoteSceneType.splash_h5);
        if (scene != null) {
            scene.onPromote(getContext());
        }
    }

    /**
     * Decides whether a splash ad is shown on this start from per-day counters in CommonPrefs,
     * then inflates it with a skip button and click tracking.
     */
    private void showSplashAd() {
        int whichStartup = 0;
        int showTimes = 0;
        boolean showIt = false;

        CommonPrefs prefs = CommonPrefs.getInstance(activity);
        // The ad is skipped only when the splash switch is off and ad policy also disables it; in
        // every other case the counters are read.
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
                // Counters are kept per day. On a new day the startup index resets to 1, today's
                // shows and retries to 0 and the group to 1, and all are stored.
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
                // For example, a limit of 3, group 2, retry count 1 and maximum retries 2 give
                // true; group 4 would give false.
                boolean withinLimits = startGroup <= prefs.getSpShowLimit() && retryCount <= maxRetry;
                // The ad is tried when this startup index has reached the configured startup and
                // today's shows are below the limit. For example, with configured startup 3 and
                // limit 2, starts 1 and 2 skip, and no ad is tried after two shows.
                if (shouldShowAd(prefs, false, whichStartup,
                        prefs.getSpShowWhichStartup(), showTimes, prefs.getSpShowLimit(), withinLimits)) {
                    // New users get an ad only after the configured number of hours since their
                    // first splash time.
                    if (newUserAfterAddingSplash) {
                        if (CommonUtils.getHoursSinceEpoch() - prefs.getFirstSplashTime()
                                >= BrowserConfig.getSplashNewUserAvoidHours()) {
                            nativeAd = getNativeAd();
                            reportAdStats(nativeAd);
                        }
                    } else {
                        nativeAd = getNativeAd();
                        reportAdStats(nativeAd);
                    }
                    // An ad with no title or no body is dropped here, so it counts as a
                    // miss for the retry bookkeeping below.
                    if (nativeAd != null &&
                            (TextUtils.isEmpty(nativeAd.getTitle()) || TextUtils.isEmpty(nativeAd.getBody()))) {
                        nativeAd = null;
                    }
                    // A filled ad resets retries and moves to the next group. A miss moves on only
                    // after maxRetry misses: with a maximum of 2, misses go 1, 2, then the third
                    // miss resets to 0 and advances the group.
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
            // The startup index advances and is stored on every start that gets past the switch
            // check, whether or not an ad shows.
            whichStartup++;
            prefs.setWhichSplash(whichStartup);
        }

        if (showIt) {
            // Undoes that increment so the reports carry this start's index; for example, stored 3
            // reports 2.
            whichStartup--;
            contentView = ((ViewStub) rootView.findViewById(R.id.ai)).inflate();
            contentView.setOnClickListener(null);

            // Orientation stays locked while the ad covers the screen. The skip button, an ad
            // click and a back press remove the ad and unlock it.
            lockPortrait();

            TextView skip = (TextView) contentView.findViewById(R.id.g8);
            skip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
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
                AdReport.reportAdWithReserve(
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
                        AdReport.reportAdWithReserve((byte) 4, 5,
                                nativeAd.getAdType(), String.valueOf(BrowserConfig.getSplashChannelAb()), "new_ad");

                        SplashReport.reportSplashscreen(5, false);
                    }
                };
                nativeAd.setClickListener(clickListener);
            }
            // Lets adHomeKeyReceiver record leaving by home or recent apps while the ad is up.
            IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            activity.registerReceiver(adHomeKeyReceiver, intentFilter);
        }
    }

    private Activity mActivity;

    private AddressBar mAddressBar;


    private PageFindView mPageFindView;

    private View mToolkitView;
    private boolean mInitDone;
    private boolean isOverlayShown;

    /**
     * Set by exitApp. onDestroy then closes the databases and kills the process.
     */
    private boolean killOnExit;
    private long mTimeMillis;
    private boolean mIsPaused;

    private int mToolbarHeight;

    private boolean isShowInfoBar;
    private ClipboardManager mClipboardManager;
    private SmartInputPage mPopup;
    private boolean mIsTabRestored;

    private ImageBlocker mImageBlocker;


    private NotificationBanner mNotificationBanner;

    /**
     * Both reports are skipped for intent launches. The first carries the ms since the stored
     * browser start time; for example, a start at 1000 and now 4500 gives 3500.
     */
    private void reportAdStats(INativeAd inativead) {

        if (!fromSearch) {
            AdReport.reportAdWithReserve((byte) 13,
                    5, "",
                    String.valueOf(BrowserConfig.getSplashChannelAb()),
                    inativead != null ? "ok_has_ad" : "",
                    String.valueOf(System.currentTimeMillis() - CommonPrefs.getInstance(mActivity).getStartBrowserTime()));
            AdReport.reportAdWithReserve((byte) 5,
                    5, "",
                    String.valueOf(BrowserConfig.getSplashChannelAb()),
                    inativead != null ? "ok_has_ad" : "");
        }
    }

    /**
     * 显示首页
     */
    private void showHomeView() {
        // Creates the HomeController once, reports the search source and builds the home view
        // through refreshHomePage; nothing is built before rootView exists.
        SettingsModel.getInstance().setNeedInitHomeView(true);

        if (rootView != null) {
            if (mViewController == null) {
                mViewController = new HomeController(this);
            }

            HashMap<String, String> options = new HashMap<>();

            SearchReport.reportSearchWithFrom((byte) 7, (byte) 2);

            refreshHomePage();
        }
    }

    /**
     * Home shows on recreation, for any exit type other than 2 and 4, or when restoring tabs on
     * start is on. For example, exit type 2 with restore off gives false.
     */
    private boolean shouldShowHome() {
        int state = AppEnv.getExitType();
        return isFirstLaunch || state != 2 && state != 4 || SettingsModel.getInstance().isRestoreTabOnStart();
    }

    /**
     * The view stub inflates once; afterwards mPageFindView is set and showFindInPage skips this
     * method.
     */
    private void initPageFindView() {
        ViewStub pageFindViewStub = (ViewStub) rootView.findViewById(R.id.a2g);
        View pageFindViewContainer = pageFindViewStub.inflate();
        mPageFindView = (PageFindView) pageFindViewContainer.findViewById(R.id.a2h);
        mPageFindView.setListener(new PageFindView.OnPageFindListener() {

            @Override
            public void onDone() {
                closeFindView();
            }
        });
    }

    /**
     * Opens the icon database at most once, guarded by hasHomePage, in the private "icons"
     * directory; onDestroy closes it.
     */
    private void openIconDatabase() {
        if (!hasHomePage) {
            hasHomePage = true;
            BrowserEngine.getInstance().getCoreEnv().getWebIconDatabase().open(mActivity.getDir("icons", Context.MODE_PRIVATE).getPath());
        }
    }

    public final AddressBar getAddressBar() { return addressBar; }

    public KTabController getTabController() {
        return tabController;
    }

    @Override
    public ViewGroup getContainer() {
        return webContainer;
    }

    /**
     * Ignored while the tab switcher is open. An existing popup is refreshed instead of rebuilt;
     * otherwise menus are dismissed and a new popup is inflated, added over the root and only then
     * initialised.
     */
    @SuppressLint("InflateParams")
    public void showAddressPopup(Bundle arguments) {
        if (isTabSwitching()) {
            return;
        }

        if (mPopup != null) {
            if (mPopup instanceof SmartAddressBarPopup) {
                ((SmartAddressBarPopup) mPopup).refresh(arguments);
            }
        } else {
            dismissPopups();

            final SmartAddressBarPopup popup = (SmartAddressBarPopup) LayoutInflater.from(getContext()).inflate(R.layout.l, null);
            mPopup = popup;
            popup.setActivity(mActivity);
            popup.setOnPageStateChangedListener(new SmartInputPage.OnPageStateChangedListener() {

                @Override
                public void onPageUrlChanged(String url, boolean autoComplete) {
                    // Submissions act only after postInit. The shared preference records that the
                    // user typed, which openTabWithReport reads to choose search report action 5
                    // over 6. Autocompleted input uses flags 131076, typed input flags 4.
                    if (hasPendingLoad) {
                        updateAddressUrl(url);
                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("is_user_type_to_search", Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("isUser", true).commit();
                        openTabWithReport(new UrlData(url),
                                autoComplete ? 131076 : 4,
                                1);
                    }
                }

                // The home controller hides under the popup and becomes visible again when the
                // popup hides, but only if the current page is home.
                @Override
                public void onPageShown() {
                    if (mViewController != null) {
                        mViewController.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onPageHidden() {
                    if (isCurrentHomePage()) {
                        if (mViewController != null) {
                            mViewController.setVisibility(View.VISIBLE);
                        }
                    }

                    if (popup != null) {
                        popup.updateSearchEngine();
                    }
                    if (mViewController != null) {
                        mViewController.onHomeShown();
                    }
                }

                // Removes the popup from the root and clears mPopup, so the next showAddressPopup
                // builds a new one.
                @Override
                public void onPageCleared() {
                    if (rootView.indexOfChild(popup) != -1) {
                        try {
                            rootView.removeView(popup);
                        } catch (Exception e) {
                            //don't care
                        }
                    }
                    mPopup = null;
                }
            });
            TrendingSearchesManager.report(13, 0, 0);
            // The popup fills the root because it is added with MATCH_PARENT parameters.
            rootView.addView(popup, MATCH_PARENT_PARAMS);
            popup.init(arguments);
        }
    }

    /**
     * Confirm with option 0 opens a second dialog, and option 0 there opens the market page for
     * the URL the first dialog reported.
     */
    private void showConfirmDialog(int itemId) {
        SmartDialog dialog = new SmartDialog(mActivity);
        dialog.setupDialogNoSubtitle(20, null, null, null);
        dialog.setConfirmDialogListener(new SmartDialog.ConfirmDialogListener() {

            @Override
            public void onConfirm(int which, final String url, String type) {
                if (which == 0) {
                    final SmartDialog dialog = new SmartDialog(mActivity);
                    dialog.setupIconListDialog(R.drawable.kl, mActivity.getResources().getString(R.string.ix), new String[]{});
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

    /**
     * Request code 18 brings the recognised text back through onActivityResult.
     */
    public void startVoiceSearch() {
        VoiceSearchHelper.startRecognition(mActivity, 18);
    }

    /** Without the user's consent (GDPR) nothing is reported, as in ReportHelper. */
    public boolean isReportDisabled() {
        return !BrowserPrefs.getInstance(activity).isPolicyGdprEnable();
    }

    /**
     * 当前首页是否显示
     */
    public boolean isCurrentHomePage() {
        if (tabController == null) {
            return false;
        }
        return isHomeTab(tabController.getCurrentTab());
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Walks from the tab to its active KWebView to the platform WebView, and returns null at the
     * first missing link.
     */
    public WebView getCurrentWebView() {
        if (tabController != null) {
            KTab tab = tabController.getCurrentTab();
            if (tab != null) {
                KWebView kWebView = tab.getActiveWebView();
                if (kWebView != null) {
                    return kWebView.getWebView();
                }
            }
        }
        return null;
    }

    public KWebView getCurrentKWebView() {
        return tabController != null ? tabController.getCurrentWebView() : null;
    }

    /**
     * The banner stub inflates on first use; later calls reuse the same NotificationBanner.
     */
    public void showNotificationBanner(String channelId) {
        if (mNotificationBanner == null) {
            ViewStub notificationStub = (ViewStub) rootView.findViewById(R.id.tc);
            View notificationView = notificationStub.inflate();
            mNotificationBanner = new NotificationBanner(notificationView);
        }
        mNotificationBanner.show(null, channelId);
    }

    /**
     * Back and menu are only tracked on key down. The action happens in onKeyUp, and only for a
     * tracked press that was not cancelled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                VideoDownloadUtils.isNewDownload(null, "", "");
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
    public boolean onKeyUp(int keyCode, KeyEvent event) {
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

    /**
     * Like openInBackground, the flags set the high bit and bit 29, so the tab opens behind the
     * current one; the banner tells the user it opened.
     */
    public void openInBackgroundWithBanner(String url) {
        openTabWithReport(new UrlData(url), -1610547200, 0);
        showNotificationBanner(null);
    }

    /** The splash ad covers the screen. */
    public boolean isHomeAdShowing() {
        return contentView != null && contentView.isShown();
    }

    public Context getActivityContext() {
        return activity;
    }

    public HomeViewBase getHomeView() {
        return homeView;
    }

    public boolean isIncognitoMode() {
        return SettingsModel.getInstance().isIncognitoMode();
    }

    public boolean isNoImageMode() {
        return SettingsModel.getInstance().isNoImageMode();
    }

    /** A new tab that is not switched to (the high bit asks for a new tab, 0x20000000 keeps it behind). */
    public KTab openInBackground(String url) {
        return openTabWithReport(new UrlData(url), 0xA0000000, 0);
    }

    public boolean post(Runnable task) {
        return uiHandler.post(task);
    }

    public boolean isToolbarVisible() {
        return toolBar != null && toolBar.getVisibility() == View.VISIBLE;
    }

    /** A finished download while the toolbar, and so its bubble, is hidden. */
    private void showDownloadBubbleTip() {
        ToastUtils.showCachedShortToast(getContext(), R.string.download_bubble_tip);
    }

    private void removeGuideView() {
        uiHandler.removeCallbacks(guideTimeoutRunnable);
        if (guideView != null) {
            if (guideView.getParent() instanceof ViewGroup) {
                ((ViewGroup) guideView.getParent()).removeView(guideView);
            }
            guideView = null;
        }
    }

    /**
     * Only the current tab's web view is told; other tabs keep their last network state.
     */
    public void setNetworkAvailable(boolean networkAvailable) {
        KWebView webView = tabController.getCurrentWebView();
        if (webView != null) {
            webView.setNetworkAvailable(networkAvailable);
        }
    }

    public void reloadCurrentPage() {
        showWebPage(false, false, null);
    }

    @SuppressLint("InflateParams")
    public void showPageInfo(KTab tab, boolean mainFrame) {
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.et, null);
        KWebView webView = tab.getWebView();
        String url = null;
        String title = null;
        if (webView == null) {
            url = tab.getCurrentUrl();
            title = tab.getCurrentTitle();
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
        smartDialog.setupDialogNoSubtitle(0, title + "\n" + url, null, new String[]{getContext().getString(R.string.d6)});
        smartDialog.setDialogListener(new SmartDialog.KSmartDialogListener() {

            @Override
            public void onDialogClosed(int which, boolean isChecked[]) {
            }
        });
        smartDialog.show();
    }


    public void stopLoading() {
        KTab tab = tabController.getCurrentTab();
        if (tab != null) {
            tab.stopLoading();
        }
    }

    public void updateToolBarState() {
        KTab tab = tabController.getCurrentTab();
        if (toolBar != null && tab != null) {
            final String url = tab.getCurrentUrl();
            // Back stays enabled on a warning URL even when the tab has no history, so back is
            // available there. The home button is disabled on the home page.
            if (!isCurrentHomePage() && url != null && SafeService.getInstance().isWarningUrl(url)) {
                toolBar.setBackwardEnabled(true);
            } else {
                toolBar.setBackwardEnabled(tab.canGoBack());
            }
            toolBar.setForwardEnabled(tab.canGoForward());
            toolBar.setHomeButtonEnable(!tab.isHomePage());
        }
    }

    /**
     * 更新标题，写数据库
     *
     * @param url   URL
     * @param title 标题
     */
    public void updateTitle(String url, String title) {

        // The history entry is updated under the value UrlData.extractHost returns for the URL. An
        // open tab switcher refreshes its cards so the new title shows.
        BrowserLog.debug("MainController", "updateTitle url : %s title : %s", url, title);
        url = UrlData.extractHost(url);
        history.updateUrl(title, url, null, null);
        if (isTabSwitching()) {
            tabSwitchController.refreshTabs();
        }
    }

    /**
     * A null thumbnail leaves the history entry untouched.
     */
    public void updateThumbnail(String url, Bitmap thumbnail) {
        if (thumbnail != null) {
            history.updateUrlWithIcon(null, url, thumbnail, null, null);
        }
    }

    /**
     * Returns null when there is no current web view (the NullPointerException is caught) or when
     * the capture runs out of memory.
     */
    public Bitmap getVisibleBitmap() {
        Bitmap bitmap = null;
        try {
            bitmap = tabController.getCurrentWebView().getBitmap((Bitmap.Config) null);
        } catch (OutOfMemoryError error) {
            DebugLog.log("MainController", "getCurrentWebPageVisibleBitmap OutOfMemoryError");
        } catch (NullPointerException error) {
            DebugLog.log("MainController", "getCurrentWebPageVisibleBitmap NullPointerException");
        }
        return bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logToConsole("initlog", "MC create start");
        mInitDone = false;
        // The engine is given this controller and then initialised from the saved state, and both
        // happen before startUiInit builds the UI.
        BrowserEngine.getInstance().setMainController(this);
        BrowserEngine.getInstance().initEnv(savedInstanceState);
        NotificationService.getInstance().addListener(NotificationService.CHANNEL_TERTIARY, notificationListener);
        startUiInit();
        // The launch action is parsed after the UI is built, so for a non-empty action its
        // exitMode value is the one that stands.
        parseLaunchAction(mActivity.getIntent().getAction());

        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telbenex.cc.action_broadcast");
        // Download service broadcasts reach downloadServiceReceiver from here until onDestroy
        // unregisters it.
        getContext().registerReceiver(downloadServiceReceiver, intentFilter);

        DebugLog.logToConsole("initlog", "MC create end");

        // Ad settings are copied into CommonPrefs after UI init, so a splash decision made earlier
        // in this start used values stored by a previous run.
        applyAdConfig();

    }

    /**
     * A null or empty action leaves exitMode unchanged.
     */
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
    public void onDestroy() {
        //服务，网络管理
        NotificationService.getInstance().removeListener(NotificationService.CHANNEL_TERTIARY, notificationListener);
        // Copy-to-open is switched off together with the listeners; initTabsAndServices and
        // onResume switch it on.
        KBrowserService.setCopyToOpenEnabled(KApplication.getInstance(), false);

        if (homeView != null) {
            homeView.onDestroy();
        }

        ChooseView.dismissChooser();
        ChooseView.clearChooser();

        ThreadUtils.removeCallbacksAndMessages();
        resetInfoBar();

        SafeService.getInstance().removePhishingUrlListener(securityController);
        NetworkStateObserver.unregister(mActivity.getApplicationContext());

        // Marks the current tab's progress as complete (not loading, 100).
        KTab tab = tabController.getCurrentTab();
        if (tab != null) {
            tab.updateProgress(false, 100);
        }

        if (tabRestoreHelper != null) {
            tabRestoreHelper.detach();
        }

        mAddressBar = null;

        // The parked intent and any delayed intent task are dropped, so nothing runs on this
        // window after it is destroyed.
        pendingIntent = null;
        if (intentTask != null) {
            if (mActivity != null) {
                mActivity.getWindow().getDecorView().removeCallbacks(intentTask);
            }
            intentTask = null;
        }

        // The home screenshot is refreshed before the controller reference is dropped.
        if (mViewController != null) {
            mViewController.refreshScreenShot();
            mViewController = null;
        }

        // All tabs are removed before the settings forget this controller.
        tabController.removeAllTabs();
        SettingsModel.getInstance().clearMainController(this);

        BrowserEngine.getInstance().getCoreEnv().getWebIconDatabase().close();

        //同时要将fullScreen标志位还原
        getFullScreenStatus().releaseScrollController();

        // Only this controller leaves the filter list; fullScreenStatus stays registered.
        removeFilter(this);
        if (isExiting) {
            AppEnv.setExitFlag(true);
        }
        // killOnExit is set only by exitApp. The browser databases are closed and then the process
        // is killed.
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


            // Unregister failures for receivers that were never registered, or are already gone,
            // are ignored.
            try {
                getContext().unregisterReceiver(downloadServiceReceiver);
            } catch (Exception e) {
                //don't care
            }
            try {
                activity.unregisterReceiver(adHomeKeyReceiver);
            } catch (Exception e) {
                //don't care
            }
            if (bottomBarView != null) {
                removeTempView();
            }

        // The engine detaches this controller only when postInit ran.
        if (hasPendingLoad) {
            hasPendingLoad = false;
            BrowserEngine.getInstance().detachController(this, mActivity);
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {
        // The tab cache saver is created if needed, with retry off. The overlay removal below runs
        // only while isOverlayShown is set.
        initCoreGlue(false);
        if (isOverlayShown) {
            rootView.removeView(contentView);
            contentView = null;

            isOverlayShown = false;
            unlockOrientation();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves tabs with stop flag 2 without waiting (sync false); exitApp saves with 3 and
        // waits.
        saveTabs(2, false);
    }

    @Override
    public void onPause() {
        mIsPaused = false;

        dismissPendingView();
        if (mViewController != null) {
            mViewController.enterHomePage(false);
        }

        if (mPopup != null) {
            mPopup.hideKeyboard();
        }

        // On API 19 the custom view is hidden only after the current tab has paused; on other
        // versions it is hidden first. On API 19 with no current tab it stays up.
        boolean keepCustomView = (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT);

        if (customView != null && !keepCustomView) {
            hideCustomView();
        }

        KTab tab = tabController.getCurrentTab();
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

        // In normal tab mode the cookie store is switched with false before the app leaves the
        // foreground.
        if (MultiWindowController.isNormalTabMode()) {
            switchBrowsingMode(false);
        }

        // The web view pauses and the tab switcher's GL rendering stops; onResume resumes GL.
        if (tabSwitchController != null) {
            if (getCurrentKWebView() != null) {
                getCurrentKWebView().pause();
            }
            tabSwitchController.pauseGl();
        }

        // This work runs only on the first pause after a resume, because inBackground guards it.
        if (!inBackground) {
            inBackground = true;

            LoadTimeCache.getInstance().clearIfLarge();

            NetworkStateObserver.removeListener(networkStateListener);

            if (mClipboardManager != null) {
                mClipboardManager.removePrimaryClipChangedListener(clipChangedListener);
            }

            if (mEventBus != null) {
                mEventBus.post(new AppPauseEvent());
            }
        }
    }

    @Override
    public void onResume() {
        HomepageReport2.report(HomepageReport2.ACTION_9, HomepageReport2.SOURCE_RESUME);
        // The network listener is re-added on every resume, matching its removal on the background
        // transition in onPause.
        NetworkStateObserver.addListener(networkStateListener);
        KTab tab = tabController.getCurrentTab();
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

        fullScreenStatus.onHomeTouchCheck();

        // The clipboard service is fetched again on each resume and the listener attached;
        // failures are only logged.
        try {
            mClipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            mClipboardManager.addPrimaryClipChangedListener(clipChangedListener);
        } catch (Exception e) {
            DebugLog.log("MainController", e.toString());
        }

        Intent intent = mActivity.getIntent();
        String action = intent.getAction();
        // An unhandled notification-bar search relaunches BrowserActivity with the same action, so
        // onNewIntent opens the address popup and sets isSearchIntentHandled.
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
            launchSearchSetting(intent);
        }

        // The active report is skipped while lastActionTime is still 0. The new timestamp restarts
        // the browsing time that openTabWithReport and reportActiveSession measure.
        if (lastActionTime > 0) {
            HashMap<String, String> input = new HashMap<>();
            input.put("action", "2");
            input.put("source", fromSearch ? "2" : "3");
            input.put("browsing_time", "0");
            input.put("others_site", "0");
            input.put("scrollpixel", "0");
            input.put("scrollpercentage", "0");
            input.put("homepage_ad_enabled", AdSdkUtils.getHomepageAdEnabled());
            ReportHelper.reportEventWithOption(
                    "cmbrowser_active",
                    input, true);
        }
        lastActionTime = System.currentTimeMillis();
        mActivity.sendBroadcast(new Intent("com.telbenex.cc.action.ENTER_APP_EVENT"));
        // Work from here on needs postInit to have run: parked intents are posted, the tab cache
        // saver gets retry on, and resume events go out.
        if (hasPendingLoad) {
            handlePendingIntent();
            initCoreGlue(true);
            boolean needShowToToolBar = false;
            if ("com.drarivik.browser.ACTION_SEARCH_WIDGET_CLICK".equals(action) ||
                    Intent.ACTION_ASSIST.equals(action)) {
                needShowToToolBar = true;
            }

            // The URL visit helper bar appears on the current tab unless the activity was opened
            // from the search widget or assist.
            if (tabController != null && tabController.getCurrentTab() != null && !needShowToToolBar) {
                tabController.getCurrentTab().showInfoBar(InfoBar.createUrlVisitHelperBar(mActivity));
            }
            if (hasPendingLoad && !isExiting && AppEnv.showInfoBarOnResume) {
                showInfoBar();
            }
            // Copy-to-open is enabled on a later pass of the UI thread instead of during onResume
            // itself.
            ThreadUtils.postOnUiThread(new Runnable() {

                @Override
                public void run() {
                    KBrowserService.setCopyToOpenEnabled(getContext(), true);
                }
            });
            if (mEventBus != null) {
                mEventBus.post(new AppResumeEvent());
            }

            RecommendManager.getInstance().preload();

            // On the home page the view's element visibility is rebuilt, the operation reported
            // and app promotions checked.
            if (isCurrentHomePage()) {
                if (homeView != null && homeView instanceof HomeView) {
                    HomeView homeView = (HomeView) this.homeView;
                    homeView.initElementShowStatus();//恢复界面元素显示状态
                    homeView.updateElementShowStatus(false);
                }
                HomepageReport.reportHomepageOperation((byte) 1, (byte) 4);

                HomeNavAppPromotionUtil.getInstance().checkAndInsertPromotion();

            }

            if (!hasPendingLoad) {
                DebugLog.logToConsole("initlog", "onResume()");
                exitMode = 4;
                TrendingSearchesManager.scheduleUpdate(false);
            }
            // Same home request rule as switchToHomePage: a showing default tip is reset;
            // otherwise one delayed preference check is sent, and homeRequested stops repeats.
            if (mViewController != null && isCurrentHomePage()) {
                if (!homeRequested) {
                    if (mViewController.isDefaultTipShowing()) {
                        mViewController.resetDefaultTip();
                    } else {
                        homeRequested = true;
                        prefsHandler.sendEmptyMessageDelayed(1, 500L);
                    }
                }
            }
        }
    }

    private static final FrameLayout.LayoutParams FULL_LAYOUT_PARAMS = new FrameLayout.LayoutParams(-1, -1);
    private View bottomBarView;

    private boolean mReceiverUnregistered;
    private View overlayView;
    private int overlayFlags;
    private boolean isStartupDisplayCapped;

    /**
     * Returns true only when the input is taken as a search: normalized text that is neither a web
     * URL, a host, nor a known URL type opens the current engine's search URL for the raw input.
     * For example, "cheap flights" is searched and "example.com" returns false.
     */
    private boolean handleSearchUrl(String url, Bundle appData, String refererInfo) {
        if (null != url) {
            String normalized = UrlUtils.normalize(url).trim();

            boolean matches;
            try {
                // A matcher failure returns false, so the caller treats the input as a page to
                // open.
                matches = Patterns.WEB_URL.matcher(normalized).matches();
            } catch (RuntimeException e) {
                return false;
            }

            // Input that is neither a web URL nor a host is treated as a search query.
            if (!matches
                    && !UrlPatterns.HOST_PATTERN.matcher(normalized).matches()
                    && UrlUtils.getUrlType(normalized) == 0) {
                // With no current engine nothing opens, yet true is still returned and the input
                // is not opened as a URL either.
                SearchEngine curSe = appSettings.getCurrentSearchEngine();
                if (curSe != null) {
                    String searchUrl = curSe.getSearchUrlFor(url);
                    openTabWithReport(new UrlData(searchUrl), -2147483136, 0);
                }
                return true;
            }
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If a result arrives before postInit, the core environment is initialised first; postInit
        // then runs and returns at once when it already ran.
        if (!hasPendingLoad) {
            BrowserEngine.getInstance().getCoreEnv().initialize(activity, false);
        }
        postInit();
        switch (requestCode) {
            case 7:
            // Request codes 7 and 8 come from toolkit screens; menu items 1 and 2 launch with 8.
            // The result's action string is the URL to open.
            case 8: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // A "_click_" result hides the root until onPageStarted makes it visible
                        // again.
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
                // The file chooser waiting in LockedFileIo gets the result once and is then
                // cleared.
                UploadHandler uploadHandle = LockedFileIo.getChooser();
                if (uploadHandle != null) {
                    uploadHandle.onActivityResult(requestCode, resultCode,
                            data);
                    LockedFileIo.clearChooser();
                }
                break;
            }
            // Quick access adding is enabled again whatever the result; a successful result adds
            // the returned site.
            case 13: {
                mViewController.enableQuickAccessAdd();
                if (resultCode == Activity.RESULT_OK) {
                    dispatchIntent(data);
                }
                break;
            }
            case 14: {
                if (resultCode == Activity.RESULT_OK) {
                    String address = data.getStringExtra("url");
                    if (!TextUtils.isEmpty(address)) {
                        updateAddressUrl(address);
                        openTabWithReport(new UrlData(address), 4, 0);
                    }
                }
                break;
            }
            case 17: {
                // Result code 3 from request 17 ends the process.
                if (resultCode == 3) {
                    System.exit(0);
                }
                break;
            }
            case 18: {
                // Recognised speech opens like voice input (flags 2048), and any address popup is
                // closed.
                String query = VoiceSearchHelper.parseResult(data);
                if (query != null) {
                    updateAddressUrl(query);
                    openTabWithReport(
                            new UrlData(query),
                            2048,
                            0);
                    if (mPopup != null) {
                        mPopup.dismissPage();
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
        // The bookmark state is refreshed after every result, because the returned screen may have
        // changed the page.
        updateBookmarkState();
    }

    @Override
    public void onNewIntent(Intent aIntent) {

        // Before postInit the intent is parked in pendingIntent instead of being handled.
        if (hasPendingLoad) {
            // fromSearch is recomputed from the new intent, so later reports use its source.
            fromSearch = IntentUtils.isValidIntentTarget(activity, aIntent);

            reportIntentSource(aIntent);

            // A drarivik intent for the page already shown, arriving while the app is in the
            // background, reloads that page instead of opening a tab.
            if (inBackground && IntentUtils.isDrarivikIntent(aIntent)) {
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

            // A default browser result opens the toolkit screen with request code 3.
            if (DefaultBrowserHelper.handleDefaultBrowserResult(activity, aIntent)) {
                ToolkitActivity.launchForResult(activity, 3, R.layout.gc);
            } else {
                String action = aIntent.getAction();
                if (null != action) {
                    parseLaunchAction(action);
                    // Actions other than view and search are handled by name. The widget, assist
                    // and notification paths clear this intent's action so reading it again does
                    // not open the popup twice.
                    if (!Intent.ACTION_VIEW.equals(action)
                            && !AppLauncher.viewAction.equals(action)
                            && !Intent.ACTION_SEARCH.equals(action)
                            && !android.provider.MediaStore.INTENT_ACTION_MEDIA_SEARCH.equals(action)
                            && !Intent.ACTION_WEB_SEARCH.equals(action)) {

                        if ("com.drarivik.intent.action.nofity_manager_virus_onclick".equals(action)) {
                            VirusDownloadHandler.handleVirusNotifyClick(
                                    activity, aIntent.getExtras());
                        } else if ("com.drarivik.browser.ACTION_SEARCH_WIDGET_CLICK".equals(action)) {
                            if (addressBar != null) {
                                openBlankTab(true);
                                aIntent.setAction("");
                                addressBar.showAddressPopup(AddressBar.ClickSource.CLICK_WIDGET.ordinal());
                            }
                        } else if (Intent.ACTION_ASSIST.equals(action)) {
                            if (addressBar != null) {
                                openBlankTab(true);
                                aIntent.setAction("");
                                addressBar.showAddressPopup(AddressBar.ClickSource.SLIDEUP_HOME_KEY.ordinal());
                            }
                        } else if ("com.drarivik.browser.ACTION_SEARCH_ON_NOTIFICATION_BAR".equals(action)) {
                            if (addressBar != null) {
                                aIntent.setAction("");
                                addressBar.showAddressPopup(AddressBar.ClickSource.CLICK_WIDGET.ordinal());
                                isSearchIntentHandled = true;

                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("action", "2");
                                map.put("engine", "0");
                                ReportHelper.reportEvent("cmbrowser_browsing_search", map);
                            }
                        } else if ("com.drarivik.browser.ACTION_SETTING_ON_NOTIFICATION_BAR".equals(action)) {
                            launchSearchSetting(aIntent);
                        } else if ("com.drarivik.intent.action.action_open_offline_page".equals(action)) {
                            Uri data = aIntent.getData();
                            if (data != null) {
                                // Offline pages open through command 8 with their own flags, like
                                // extension results.
                                KTabController.TabBuilder builder = new KTabController.TabBuilder()
                                        .addFlags(-2147483632);
                                builder.setEntity(new UrlData(data.toString()));
                                dispatchCommand(8, new Object[] { builder});
                            }
                        } else if ("com.drarivik.browser.action.EXT_RESULT".equals(action)) {
                            handleExtResult(aIntent);
                        }

                    } else {

                        // For view and search actions, grid edit mode is left first. Input that
                        // isUrlIntent did not open as a search goes to handleImrIntent as a page.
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

    /**
     * Opens search settings with request code 20, clears the intent action so it is not acted on
     * twice, and reports action 7.
     */
    private void launchSearchSetting(Intent aIntent) {
        ToolkitActivity.launchForResult(activity, 20, R.layout.gl);
        aIntent.setAction("");

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "7");
        map.put("engine", "0");
        ReportHelper.reportEvent("cmbrowser_browsing_search", map);
    }

    /**
     * Returns true only when the intent's text was opened as a search. A VIEW intent without data,
     * an unreadable app_data bundle, or input that looks like a URL returns false, and onNewIntent
     * then opens it as a page.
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

    public void hideKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Cookie syncing stops and the active web view's timers pause; resumeTab reverses both.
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
        // A share in progress is reset once on a configuration change.
        if (isSharing) {
            AppLauncher.resetSharing();
            isSharing = false;
        }
        if (addressBar != null) {
            addressBar.hideTip();
        }
        if (menuDialog != null) {
            menuDialog.onConfigurationChanged(newConfig);
        }
        // Window settings are reapplied for the new rotation and the full screen tool repositions.
        DisplayRotationHelper.getInstance().applyWindowSettings(activity.getWindow());
        fullScreenTool.refreshPosition();
    }

    @Override
    public void onLowMemory() {
        tabController.freeWebViewCache();
    }

    public boolean isHomeTab(KTab tab) {
        // A null tab is no home tab.
        return tab != null ? tab.isHomeOrLastHome() : false;
    }

    /**
     * A blank tab opens first, then the given tab's view is detached and the toolbar updated.
     */
    public void refreshTab(KTab tab) {
        if (tab != null && tab.getActiveWebView() != null) {
            openBlankTab(false);
            tab.detachFromParent();
            updateToolBarState();
        }
    }

    /**
     * The loading view goes away first. The cards are kept in homeItems for later home switches,
     * and the result is whatever the home controller returns.
     */
    public boolean onHomeDataLoaded(HomeDataCache data) {
        DebugLog.logToConsole("initlog", "onHomeDataLoadFinished");
        removeDataLoadingView();
        if (data != null) {
            homeItems = data.getCards();
        }
        return mViewController != null ? mViewController.setHomeData(data) : false;
    }

    /**
     * Runs once per loading view: dataLoading stops a second removal, and clearing it also lifts
     * the input block set in initMainView.
     */
    private void removeDataLoadingView() {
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

    /**
     * With isNew a blank tab opens through openBlankTab(false). Otherwise the URL opens with only
     * the high bit set (Integer.MIN_VALUE), as a new tab in front.
     */
    public void openUrl(String url, boolean isNew) {
        if (isNew) {
            openBlankTab(false);
        } else {
            openTabWithReport(new UrlData(url), Integer.MIN_VALUE,
                    0);
        }
    }

    /**
     * Tab mode is stored with true before the tab opens, as menu item 8 does when turning
     * incognito on. Toolbar, address bar and cookie store then switch to private.
     */
    public void openInIncognito(String url) {
        MultiWindowController.saveNormalTabMode(true);
        openTabWithReport(new UrlData(url),
                -1073709056,
                0);
        setPrivateBrowsing(true);
        switchBrowsingMode(true);
    }

    /**
     * Showing home while the full screen tool is being dragged also leaves full screen
     * temporarily.
     */
    public void refreshCurrentTab() {
        showTab(tabController.getCurrentTab());

        KTab tab = tabController.getCurrentTab();
        if (tab != null && tab.isHomeOrLastHome() && fullScreenTool.isDragging()) {
            fullScreenStatus.tempExitFullScreen(true, true);
        }
    }

    /**
     * Only a tab marked visible has its web view detached, and it is marked invisible first.
     */
    public void removeTabView(KTab tab) {
        if (tab != null) {
            KWebView webView = tab.getActiveWebView();
            if (webView != null && tab.isVisible()) {
                tab.setVisible(false);
                if (null != webContainer) {
                    webContainer.removeView(webView);
                }
            }
        }
    }

    public void clearCurrentWebViewCache() {
        if (null != tabController) {
            KWebView currentWebView = tabController.getCurrentWebView();
            if (null != currentWebView) {
                currentWebView.clearCache(true);
            }
        }
    }

    public void clearCurrentWebViewFormData() {
        if (null != tabController) {
            KWebView currentWebView = tabController.getCurrentWebView();
            if (null != currentWebView) {
                currentWebView.clearFormData();
            }
        }
    }

    /**
     * Nothing changes without an address bar. Otherwise the favorites state takes the address
     * bar's URL and title with the new flag.
     */
    public void setBookmarked(boolean isBookmarked) {
        if (addressBar != null) {
            bookmarked = isBookmarked;
            Favorites favorite = BookmarkFavorites.getInstance(getContext());
            favorite.setPageInfo(
                    addressBar.getUrl(),
                    addressBar.getTitle());
            favorite.setFavorited(bookmarked);
        }
    }

    /**
     * Starts an asynchronous check; the result comes back through setBookmarked.
     */
    public void updateBookmarkState() {
        if (addressBar != null) {
            isBookmarked(addressBar.getUrl());
        }
    }

    /**
     * Returns the bookmarked field as it stands when checkBookmarked returns; the field is set from
     * the bookmark listener callback, not from this method. The home page is never reported as
     * bookmarked.
     */
    public boolean isBookmarked(String url) {
        if (isCurrentHomePage()) {
            return false;
        }

        KWebView webView = getCurrentKWebView();
        if (webView != null) {
            // The URL falls back in order: the argument, the web view's URL, then the tab's
            // original URL.
            if (url == null || url.length() == 0) {
                url = webView.getUrl();
                if (url == null) {
                    url = tabController.getCurrentTab()
                            .getOriginalUrl();
                }
            }
            url = UrlData.extractHost(url);
            checkBookmarked(url, getPageTitle());
            return bookmarked;
        }

        return false;
    }

    private void checkBookmarked(final String url, String title) {
        // A null host clears the bookmarked state instead of checking anything.
        if (url == null) {
            setBookmarked(false);
            return;
        }

        if (title == null) {
            title = url;
        }
        final String bookmarkTitle = title;
        final IBookmark bookmark = BrowserEngine.getInstance().getAppDataManager().getBookmarks();
        // The listener removes itself only when the checked URL matches after normalizing, so
        // answers for other URLs checked at the same time are ignored. For example, a check for
        // a.com ignores a callback for b.com.
        bookmark.addActionListener(new IBookmark.BookmarkActionAdapter() {
            @Override
            public void onBookmarkChecked(IBookmark.Bookmark b, boolean exists) {
                if (UrlUtils.normalize(url).equals(b.url)) {
                    bookmark.removeActionListener(this);
                    setBookmarked(exists);
                }
            }
        });

        IBookmark.Bookmark b = new IBookmark.Bookmark(false);
        b.title = bookmarkTitle;
        b.url = UrlUtils.normalize(url);
        bookmark.checkBookmarked(b);
    }

    public boolean isFavorite() {
        return BookmarkFavorites.getInstance(getContext()).isFavorited();
    }

    public void updateAddressUrl(String url) {
        if (addressBar != null && !TextUtils.isEmpty(url)) {
            addressBar.setDisplayUrl(url);
        }
    }

    /**
     * The home page uses a fixed string; otherwise the address bar title, or an empty string
     * without an address bar.
     */
    public String getPageTitle() {
        String title;
        if (isCurrentHomePage()) {
            title = getContext().getString(R.string.ns);
        } else {
            title = getAddressBar() == null ? "" : getAddressBar().getTitle();
        }

        return title;
    }

    public String getCurrentDomain() {
        return CommonUtils.extractDomain((getAddressBar() == null ? "" : getAddressBar().getUrl()));
    }

    /**
     * Does nothing in grid edit mode or while a custom view is up. Command 6 then reaches
     * onPageReturn, which toggles the menu.
     */
    private void showMenuOrLoad() {
        if (mViewController != null && mViewController.isGridEditMode()) {
            return;
        }

        // Do not show the menu while a custom view is shown.
        if (customView != null) {
            return;
        }

        // Code 3 marks the menu as opened by the menu key; showSettingsMenu passes it to
        // MenuReport.
        if (menuDialog != null && !menuDialog.isShowing()) {
            lastResultCode = 3;
        }
        dispatchCommand(6, new Object[] {});
    }

    private void handleBackPress() {
        // The splash ad takes the first back press: it is removed, orientation unlocked and back
        // reported with code 4.
        if (null != contentView) {
            rootView.removeView(contentView);
            unlockOrientation();
            contentView = null;
            SplashReport.reportSplashscreen(4, false);
        } else {
            if (isCurrentHomePage()) {
                HomepageReport2.report(HomepageReport2.ACTION_1, HomepageReport2.ACTION_15);
            }
            // A visible download-done view is the next layer to close, and the close is reported
            // with the file name.
            if (downloadDoneView != null && downloadDoneView.isVisible()) {
                downloadDoneView.setVisible(false);
                downloadDoneView.notifyVisibility(false);
                DownloadCompleteReport.reportDownloadComplete(5,
                        downloadDoneView.getFileName());
            } else {
                if (getTabController() != null && getTabController().getCurrentTab() != null) {
                    getTabController().getCurrentTab().dismissSavePasswordBar();
                }
                // Back closes one layer at a time in this order: guide bar, grid edit, find bar,
                // custom view (unless the video panel handled back), address popup, expanded
                // toolbar, menus, tab switcher. With none open, command 3 lets the tab try to load
                // its home state.
                if (bottomBarView != null) {
                    removeTempView();
                    OldUserGuideReport.reportOldUserGuide(4);
                } else if (mViewController != null && mViewController.isGridEditMode()) {
                    mViewController.resetGridEditStatus();
                } else if (isFindViewVisible()) {
                    closeFindView();
                } else if (customView != null) {
                    if (!contentLayout.isVideoPlaying()) {
                        hideCustomView();
                    }
                } else if (mPopup != null) {
                    mPopup.dismissPage();
                } else if (toolBar != null && toolBar.isActive()) {
                    toolBar.collapse();
                } else if (isMenuShowing()) {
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
    public boolean onTouchEvent(MotionEvent event) {
        // While not animating and a load is pending, a touch clears isPaused and is reported
        // as not handled.
        if (!isAnimating && hasPendingLoad) {
            isPaused = false;
            return false;
        }

        return true;
    }

    @Override
    public boolean onKeyDown(KeyEvent event) {
        // Key and motion events are claimed only while a switch animation runs.
        return isAnimating;
    }

    @Override
    public boolean onKeyUp(KeyEvent event) {
        return isAnimating;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return isAnimating;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return isAnimating;
    }

    /**
     * Dropping the dialog makes createMenu build a new one the next time it runs.
     */
    public void dismissMenuAndClear() {
        dismissPopups();
        menuDialog = null;
    }

    public void dismissPopups() {
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }

        if (offlinePagesMenu != null && offlinePagesMenu.isMenuShown()) {
            offlinePagesMenu.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return contextMenuHelper.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return contextMenuHelper.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return contextMenuHelper.onContextItemSelected(item);
    }

    public void buildContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        contextMenuHelper.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        BrowserLog.debug("MainController", "onOptionsMenuClosed");
    }

    public BrowserRootView getRootView() {
        return rootView;
    }

    /**
     * Ignored while the tab switcher is open. The menu is created if needed, the open source
     * passed from lastResultCode, action1 10 reported, and full screen left temporarily.
     */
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
        ReportHelper.reportEvent("cmbrowser_setting", map);

        fullScreenStatus.tempExitFullScreen(true, true);
    }

    private void prepareMenu() {
        createMenu();
    }

    public void setMenuView(KMenuPopWindow popWindow) {
        this.menuPopWindow = popWindow;
    }

    /**
     * Builds the menu dialog once. Item clicks go to onMenuItemClick; bottom item 1 opens settings
     * with request 3, 2 toggles the menu, and 3 quits through quit(true), which skips the exit
     * toast.
     */
    public void createMenu() {
        if (menuDialog == null) {
            menuDialog = new MenuDialog(this);
            menuDialog.setMenuDialogListener(new KMenuPopWindow.KMenuDialogListener() {

                @Override
                public void onMenuItemClick(final int menuId,
                        ICMBExtension cmbExtension) {
                    MainController.this.onMenuItemClick(menuId, cmbExtension);
                }
            });
            menuDialog.setBottomClickListener(new KMenuPopWindow.IMenuBottomClickListener() {
                @Override
                public void onBottomItemClick(int itemId) {
                    switch (itemId) {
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
                            quit(true);
                            break;
                        default:
                            break;
                    }
                }
            });

        }

    }

    private void toggleMenu(boolean flag) {
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        } else {
            hideKeyboardAndShowMenu();
        }
    }

    private void hideKeyboardAndShowMenu() {
        hideKeyboard();
        showSettingsMenu();
        isPaused = false;
    }
    /**
     * Open source for MenuReport: 3 after the menu key, 2 after the guide bar button.
     */
    public int lastResultCode;

    /**
     * The offline pages menu is added hidden. After a selection it is removed and cleared, so the
     * next use builds a new one.
     */
    public void initOfflinePagesMenu() {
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

    /**
     * Runs on the UI thread because the offline pages view is added to the root. It builds that
     * view if needed and replaces the main menu with it.
     */
    private void showMenuOnUiThread() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initOfflinePagesMenu();
                offlinePagesMenu.show();
                menuDialog.dismiss();
            }
        });
    }

	private static int defaultDelayMs = 1000;

	private class HandleIntentTask implements Runnable {
		private Intent intent;

		HandleIntentTask(Intent intent) {
			this.intent = intent;
		}

		@Override
		public void run() {
			MainController.this.handleIntent(intent);
		}
	}
	private TabCacheSaver mTabCacheSaver;
	private boolean fullScreen;
	private boolean quitDirectly;

	private void onMenuItemClick(int itemId, ICMBExtension extension) {
		// Items that MenuItemMapper does not support are refused on the home page with a toast.
		// The rest run, and the menu then closes except after the three font size items, so those
		// can be pressed again.
		if (!MenuItemMapper.isSupported(itemId)) {
			KTab tab = getTabController().getCurrentTab();
			if (tab != null && tab.isHomeOrLastHome()) {
				ToastUtils.showShortToast(getContext(), R.string.kz);
				return;
			}
		}
		SettingsModel settings = SettingsModel.getInstance();
		switch (itemId) {
			case 1:
				ToolkitActivity.launchForResult(activity, 8, R.layout.a8);
				break;
			case 2:
				ToolkitActivity.launchForResult(activity, 8, R.layout.d);
				break;
			case 3: {
				Intent intent = new Intent(activity, DownloadActivity.class);
				intent.putExtra("extra_from", DownloadActivity.DownloadSource.CMB.ordinal());
				try {
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.n, R.anim.m);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 7: {
				Intent intent = new Intent(activity, ADBlockActivity.class);
				intent.putExtra(ADBlockActivity.SOURCE_EXTRA, 2);
				activity.startActivity(intent);
				break;
			}
			case 18:
				showFindInPage();
				break;
			case 19:
				ScreenCapture.getInstance(getContext()).start();
				break;
			case 8: {
				// Switched as openInIncognito switches it, without opening a tab.
				boolean incognito = !settings.isIncognitoMode();
				MultiWindowController.saveNormalTabMode(incognito);
				setPrivateBrowsing(incognito);
				switchBrowsingMode(incognito);
				break;
			}
			case 11:
				shareLinkAndReport();
				break;
			case 12:
				// Decrease steps down by 10 while above 50; for example, 60 gives 50, and at 50
				// the size stays. Nothing is stored without a callback.
				if (fontSizeCallback != null) {
					if (SettingsModel.getInstance().getPageFontSize() <= 50) {
						fontSizeCallback.onFontSizeChanged(50);
					} else {
						SettingsModel.getInstance().setPageFontSize(
								SettingsModel.getInstance().getPageFontSize() - 10);
						fontSizeCallback.onFontSizeChanged(SettingsModel.getInstance().getPageFontSize());
					}
					MenuClickReport.report(191);
				}
				break;
			case 13:
				if (fontSizeCallback != null) {
					fontSizeCallback.onFontSizeChanged(100);
				}
				SettingsModel.getInstance().setPageFontSize(100);
				MenuClickReport.report(193);
				break;
			case 14:
				if (fontSizeCallback != null) {
					if (SettingsModel.getInstance().getPageFontSize() >= 200) {
						fontSizeCallback.onFontSizeChanged(200);
					} else {
						SettingsModel.getInstance().setPageFontSize(
								SettingsModel.getInstance().getPageFontSize() + 10);
						fontSizeCallback.onFontSizeChanged(SettingsModel.getInstance().getPageFontSize());
					}
					MenuClickReport.report(192);
				}
				break;
			case 15:
				toggleFullScreen();
				break;
			// The new look is applied with the flipped value, then the stored flag is flipped to
			// match.
			case 10:
				applyNightMode(!settings.isNightMode());
				if (settings.isNightMode()) {
					settings.setNightMode(false);
					break;
				}
				settings.setNightMode(true);
				break;
			case 9:
				BookmarkFavorites.getInstance(getContext()).toggleFavorite();
				break;
			case 16:
				settings.setFlashPlaySupportEnable(!settings.isFlashPlaySupportEnable());
				break;
			case 17:
				showMenuOnUiThread();
				break;
			case 21:
				if (addressBar != null) {
					new QuickSiteSelfDefineView(getContext()).showEditDialog(addressBar.getUrl(), addressBar.getTitle());
				}
				break;
			case 22:
				if (addressBar != null) {
					DragGridViewController.removeNavigatorItem(this, addressBar.getUrl());
				}
				break;
			case 24:
				showPageInfo(getTabController().getCurrentTab(), false);
				break;
			case 27:
				AppLauncher.addShortcut(getContext());
				break;
			case 31:
				showConfirmDialog(itemId);
				MenuClickReport.report(40);
				break;
			case 32:
				toggleReadMode();
				break;
			default:
				// extension menu items
				if (itemId >= 1001 && itemId <= 2001) {
					// Extension ids from 1001 to 2001 launch the extension unless an upgrade
					// dialog is needed. For the QR code extension, code 11 reports a launch, 99 a
					// failed launch (status -1) and 22 that the upgrade dialog was shown.
					if (!checkExtensionUpgrade(extension.getPackageName())) {
						ExtManager.getInstance().launchExtension(KApplication.getInstance(), 1, null, extension,
								new OnRequestLaunchListener() {
									@Override
									public void onRequestLaunched(int status, IRequest request) {
										BrowserLog.debug("MainController", "Error status: " + status);
										if (status == -1 && extension.getPackageName().equals("cmbrowser.ext.qrcode")) {
											new QrCodeReport(2, 3, 99, 0, "").report();
										}
									}
								});
						if (extension.getPackageName().equals("cmbrowser.ext.qrcode")) {
							new QrCodeReport(2, 3, 11, 0, "").report();
						}
						break;
					}
					if (extension.getPackageName().equals("cmbrowser.ext.qrcode")) {
						new QrCodeReport(2, 3, 22, 0, "").report();
					}
				}
				break;
		}
		// Font size items keep the menu open; every other item closes it.
		if (itemId != 14 && itemId != 12 && itemId != 13 && menuDialog != null) {
			menuDialog.dismiss();
		}
	}

	public void setFontSizeCallback(ChangePageFontSizeCallBack fontSizeCallback) {
		this.fontSizeCallback = fontSizeCallback;
	}

	private void quit(boolean fromMenu) {
		quitWithClearHistorySetting(fromMenu);
	}

	/**
	 * Whether history is cleared on the way out follows the clear-history-on-exit setting.
	 */
	private void quitWithClearHistorySetting(boolean fromMenu) {
		cleanAndQuit(SettingsModel.getInstance().isClearHistoryExit(), fromMenu);
	}

	private boolean exitToastShown;

	/**
	 * The first exit attempt with the "ask again" preference set and fromMenu false only shows a toast
	 * and returns. Because exitToastShown stays true afterwards, the next call goes on to quit.
	 * A fromMenu call, or an unset preference, quits on the first call.
	 */
	private void cleanAndQuit(boolean clear, boolean fromMenu) {
		boolean isDontShow = CommonPrefs.getInstance(
				getContext()).isAskAgainCheck();
		if (exitToastShown || fromMenu || !isDontShow) {
			exitToastShown = true;
		} else {
			exitToastShown = true;
			Toast.makeText(activity, R.string.qm, Toast.LENGTH_LONG).show();
			return;
		}
		// History is cleared before the exit path is chosen, whichever path follows.
		if (clear) {
			SettingsModel.getInstance().clearBrowsingHistory();
		}
		if (quitDirectly) {
			saveAndExit();
		} else {
			// showCleanDialog returns false when the activity is finishing or the dialog fails to
			// show, and the app then exits without asking.
			if (!isDontShow) {
				if (!showCleanDialog()) {
					saveAndExit();
				}
			} else {
				saveAndExit();
			}
		}
		// The quit is recorded once the exit path has started, even when the clean dialog is shown
		// and then cancelled.
		BrowserPrefs.getInstance(KApplication.getInstance()).setAppQuit(true,
				true);
	}

	/**
	 * The exit event goes out before the activity finishes, then the no-dialog path is reported
	 * (cleanwindow_pop 2).
	 */
	private void saveAndExit() {
		mEventBus.post(new AppExitEvent());
		exitApp();
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("cleanwindow_pop", "2");
		paramMap.put("donotask", "0");
		paramMap.put("cleanquit", "0");
		paramMap.put("cancelit", "0");
		ReportHelper.reportEvent("cmbrowser_cleanquit", paramMap);
		if (quitDirectly) {
			byte bytetype = 3;
			FbvdReport.reportQuitAction(bytetype);
		}
	}

	/**
	 * Runs the task when the exit animation ends and then hides the animated root.
	 * mAnimationHelper is created in initDeferredComponents.
	 */
	public void runAfterAnimation(final Runnable runnable) {
		mAnimationHelper
				.startAnimation(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						runnable.run();
						mAnimationHelper.hideRootView();
					}
				});
	}

	/**
	 * Shows the clean-on-exit dialog and returns true once it is on screen. The buttons and the
	 * cancel listener do the exit and the reporting.
	 */
	private boolean showCleanDialog() {
		if (activity == null || activity.isFinishing()) {
			return false;
		}
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		try {
			dialog.show();
		} catch (Exception e) {
			DebugLog.log("MainController", e.toString());
			return false;
		}

		final Window window = dialog.getWindow();

		window.setContentView(R.layout.au);

		// The buttons set this before cancel(), so onCancel reports only a cancel by back or an
		// outside touch.
		final boolean[] handled = { false };

		((TextView) window.findViewById(R.id.k2)).setText("- "
				+ activity.getResources().getString(com.telbenex.cc.R.string.tz) + "\n- "
				+ activity.getResources().getString(com.telbenex.cc.R.string.u1) + "\n- "
				+ activity.getResources().getString(com.telbenex.cc.R.string.tr) + "\n- "
				+ activity.getResources().getString(com.telbenex.cc.R.string.u2) + "\n- "
				+ activity.getResources().getString(com.telbenex.cc.R.string.u3) + "\n- "
				+ activity.getResources().getString(com.telbenex.cc.R.string.ts));

		View dontShowDialogCheckBox = window.findViewById(R.id.k1);
		final ImageView tipVisbility = (ImageView) window.findViewById(R.id.ht);
		// Toggles the ask-again preference and its icon; every report reads the preference when it
		// is sent, giving donotask 1 when checked and 2 otherwise.
		dontShowDialogCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean ischecked = !CommonPrefs.getInstance(
						activity).isAskAgainCheck();

				if (ischecked) {
					tipVisbility.setImageResource(R.drawable.l3);
					CommonPrefs.getInstance(
							activity).setAskAgainCheck(true);
				} else {
					tipVisbility.setImageResource(R.drawable.l4);
					CommonPrefs.getInstance(
							activity).setAskAgainCheck(false);
				}
			}
		});

		TextView btnNo = ((TextView) window.findViewById(R.id.gu));
		// After the exit animation, every data kind is cleared through refreshSettings(true)
		// before the app exits; reported as cleanquit 1.
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handled[0] = true;
				dialog.cancel();
				mAnimationHelper
						.startAnimation(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								refreshSettings(true);
								exitApp();
								AppEnvironment.exit(0);
								byte bytetype = (byte) (CommonPrefs.getInstance(
										activity).isAskAgainCheck() ? 1
										: 2);
								HashMap<String, String> paramMap = new HashMap<String, String>();
								paramMap.put("cleanwindow_pop", "1");
								paramMap.put("donotask", "" + bytetype);
								paramMap.put("cleanquit", "1");
								paramMap.put("cancelit", "2");
								ReportHelper.reportEvent(
										"cmbrowser_cleanquit", paramMap);
							}
						});

			}
		});

		TextView btnYes = ((TextView) window.findViewById(R.id.fb));
		// Exits at once without clearing data; reported as cleanquit 2.
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handled[0] = true;
				dialog.cancel();
				exitApp();
				byte bytetype = (byte) (CommonPrefs.getInstance(
						activity).isAskAgainCheck() ? 1 : 2);
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("cleanwindow_pop", "1");
				paramMap.put("donotask", "" + bytetype);
				paramMap.put("cleanquit", "2");
				paramMap.put("cancelit", "2");
				ReportHelper.reportEvent("cmbrowser_cleanquit", paramMap);
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (!handled[0]) {
					byte bytetype = (byte) (CommonPrefs.getInstance(
							activity).isAskAgainCheck() ? 1 : 2);
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("cleanwindow_pop", "1");
					paramMap.put("donotask", "" + bytetype);
					paramMap.put("cleanquit", "0");
					paramMap.put("cancelit", "1");
					ReportHelper.reportEvent("cmbrowser_cleanquit", paramMap);
				}
			}
		});

		return true;
	}

	/**
	 * Without restore-on-start the environment exit runs. With it, tabs are saved synchronously
	 * with flag 3 so they exist on the next start. killOnExit then makes onDestroy end the
	 * process.
	 */
	public void exitApp() {
		UrlData.reset();
		if (!SettingsModel.getInstance().isRestoreTabOnStart()) {
			AppEnvironment.exit(0);
		} else {
			saveTabs(3, true);
		}
		activity.finish();
		killOnExit = true;
	}

	/**
	 * The saver is created on first use and is the same instance that initCoreGlue configures.
	 */
	private void saveTabs(int stopFlag, boolean sync) {
		if (mTabCacheSaver == null) {
			mTabCacheSaver = new TabCacheSaver(tabController);
		}

		mTabCacheSaver.saveTab(stopFlag, sync);
	}

	public void dispatchIntent(Intent intent) {
		if (mViewController != null) {
			mViewController.addQuickSite(intent);
		}
	}

	/**
	 * Full screen state and the bookmark check follow the new URL. The root becomes visible again
	 * in case a "_click_" result had hidden it.
	 */
	public void onPageStarted(KTab tab, String url, Bitmap favicon) {
		getFullScreenStatus().onPageStarted(tab, url, favicon);
		isBookmarked(url);

		// Outside full screen the starting tab's web view is told the network is unavailable.
		// setFullScreen passes its own flag through setNetworkAvailable.
		if (!fullScreen) {
			tab.getActiveWebView().setNetworkAvailable(false);

		}

		rootView.setVisibility(View.VISIBLE);

	}

	/**
	 * onUrlLoaded sets findModeActive, so the first page change after a URL load skips the info
	 * bar work once and clears the flag.
	 */
	public void onTabPageChanged(KTab tab) {
		if (tab != null) {
			if (!findModeActive) {

				updateInfoBar(tab);

				if (SettingsModel.getInstance().isAddShortcutEnabled()) {
					showRemindInfo(tab);
				}
			}
			findModeActive = false;
		}
	}

	public void onUrlChanged(String url) {

	}

	/**
	 * A title containing the search word triggers one sensitive word check per word when the safe
	 * search detector is on. Otherwise each new URL goes to the info bar controller once. For
	 * example, title "weather today" with word "weather" is checked once.
	 */
	private void updateInfoBar(KTab tab) {
		String title = tab.getCurrentTitle();
		String sensitiveWord = SettingsModel.getInstance().getSearchWord();

		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(sensitiveWord)
				&& title.contains(sensitiveWord)) {

			if (!pendingTitle.equals(sensitiveWord)
					&& SettingsModel.getInstance().isSafeGoogleSearchSxDetector()) {
				checkSensitiveWord(sensitiveWord);
			}
			pendingTitle = sensitiveWord;

		} else {
			String url = tab.getCurrentUrl();
			if (!TextUtils.isEmpty(url)) {
				if (!pendingUrl.equals(url)) {
					mInfoBarController.onPageUrlChanged(url);
					pendingUrl = url;
				}
			}
		}
	}

	/**
	 * Only URLs that FrequentlyVisitRemind marks as remind URLs go further; the same word rule
	 * applies, otherwise the tab is offered to the info bar controller.
	 */
	private void showRemindInfo(KTab tab) {
		String url = tab.getCurrentUrl();

		BrowserLog.info("MainController", "showRemindInfoBar url=" + url);
		String title = tab.getCurrentTitle();
		String sensitiveWord = SettingsModel.getInstance()
				.getSearchWord();
		if (mFrequentRemind.isRemindUrl(url)) {
			if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(sensitiveWord)
					&& title.contains(sensitiveWord)) {
				if (!pendingTitle.equals(sensitiveWord)
						&& SettingsModel.getInstance().isSafeGoogleSearchSxDetector()) {
					checkSensitiveWord(sensitiveWord);
				}
				pendingTitle = sensitiveWord;

			} else {
				mInfoBarController.onTabLoaded(tab);
			}
		}
	}

	/**
	 * Address bar and full screen tool show the same safe level, taken from the current tab's
	 * security state.
	 */
	public void updateSecurityIcon() {
		KTab tab = tabController.getCurrentTab();
		if (addressBar == null || tab == null) {
			return;
		}
		addressBar.setSecurityIcon(tab.getSecurityState().getSafeLevel());
		fullScreenTool.setSafeLevel(tab.getSecurityState().getSafeLevel());
	}

	public void onUrlLoaded(String url) {
		updateSecurityIcon();
		onUrlChanged(url);
		findModeActive = true;
	}
	private ParticleLaunchAnimator mAnimationHelper;
	private PBAdBlocker mAdBlocker;

	/**
	 * Only one custom view at a time, and only while the window is active; a refused request tells
	 * the callback the view is already hidden. The orientation saved here is restored by
	 * hideCustomView.
	 */
	public void showCustomView(View view, boolean isVideo, int orientation,
			final WebChromeClient.CustomViewCallback callback) {
		if (customView != null || !activity.getWindow().isActive()) {
			callback.onCustomViewHidden();
			return;
		}
		customViewActive = true;
		savedOrientation = activity.getRequestedOrientation();
		Window window = activity.getWindow();
		if (window != null && !activity.isFinishing()) {
			FrameLayout coverView = (FrameLayout) window.getDecorView();
			// The cover layout sits on the decor view above the whole activity and keeps the
			// screen on while it is shown.
			contentLayout = new ContentFrameLayout(activity, this, isVideo);
			contentLayout.addVideoView(view);
			coverView.addView(contentLayout, MATCH_PARENT_PARAMS);
			contentLayout.setKeepScreenOn(true);
		}
		customView = view;

		setFullScreenFlag(true);

		customViewCallback = callback;

		// GL rendering of the tab switcher and the tab's web view container are hidden under the
		// custom view.
		if (tabSwitchController != null) {
			tabSwitchController.setGlVisible(false);
		}
		tabController.getCurrentWebView().getWebViewContainer()
				.setVisibility(View.GONE);

		// Failures to apply the requested orientation are only logged.
		try {
			activity.setRequestedOrientation(orientation);
		} catch (Exception e) {
			DebugLog.log("MainController", e.toString());
		}
		lastTime = System.currentTimeMillis();
	}

	/**
	 * Does nothing without a custom view. The steps undo showCustomView in reverse: containers
	 * visible, video stopped, full screen state restored, view removed, orientation restored.
	 */
	public void hideCustomView() {
		if (customView == null) {
			return;
		}

		customViewActive = false;
		tabController.getCurrentWebView().getWebViewContainer()
				.setVisibility(View.VISIBLE);
		tabSwitchController.setGlVisible(true);
		if (contentLayout != null) {
			if (contentLayout.isVideoMode()) {
				checkVideoPlayTime();
			}
			contentLayout.stopVideo();
		}
		// With full screen mode enabled, FullScreenStatus toggles the window state; otherwise only
		// the flag set by showCustomView is cleared.
		if (fullScreenStatus.isFullScreenEnabled()) {
			fullScreenStatus.toggleFullScreen();
		} else {
			setFullScreenFlag(false);
		}

		FrameLayout coverView = (FrameLayout) activity.getWindow().getDecorView();
		// The finally block clears the fields even if the callback throws, so a later
		// showCustomView is accepted.
		try {
			coverView.removeView(contentLayout);
			customViewCallback.onCustomViewHidden();
		} catch (Exception e) {
			DebugLog.log("MainController", "hideCustomView onCustomViewHidden exception");
		} finally {
			customViewCallback = null;
			contentLayout = null;
			customView = null;
		}

		activity.setRequestedOrientation(savedOrientation);
	}

	/**
	 * A video closed within defaultDelayMs (1000 ms) of opening gets the page URL as its title.
	 * For example, closing at 800 ms sets it and at 1500 ms does not.
	 */
	private void checkVideoPlayTime() {
		long curren = System.currentTimeMillis();
		BrowserLog.info("MainController", "checkVideoPlayTime:" + (curren - lastTime));
		if (lastTime != 0 && (curren - lastTime) <= defaultDelayMs) {
			if (getTabController() != null) {
				KTab currentTab = getTabController().getCurrentTab();
				if (currentTab != null) {
					contentLayout.setVideoSource(currentTab.getCurrentUrl());
				}
			}
		}
	}

	/**
	 * Sets or clears FLAG_FULLSCREEN on the window attributes and applies them with one
	 * setAttributes call.
	 */
	public void setFullScreenFlag(boolean isFullScreen) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();

		if (isFullScreen) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			if (customView != null) {
				// This clears any system UI hide flags when leaving full screen.
				customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			} else {
				if (rootView != null) {
					try {
						rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					} catch (Exception e) {
						DebugLog.log("MainController", "Exception " + e.toString());
					}
				}
			}
		}

		window.setAttributes(attrs);
	}

	private boolean isOverlayDismissal;

	/**
	 * The toolkit view is inflated once and reused.
	 */
	@SuppressLint("InflateParams")
	public View getToolkitView() {
		if (mToolkitView == null) {
			mToolkitView = LayoutInflater.from(getContext()).inflate(
					R.layout.h6, null);
		}
		return mToolkitView;
	}

	public void switchTab(int index) {
		// A delayed tab pause from startTabSwitchAnimation runs now, before the switch, instead of
		// on the new tab's time.
		runPendingTask();
		int originIndex = tabController.getCurrentIndex();
		KTab originTab = tabController.getCurrentTab();
		KTab tab = originTab;
		// A different index switches tabs; the same index only resumes the current tab.
		if (index != originIndex) {
			tab = tabController.getTab(index);
			if (tab != null) {
				tabController.switchToTab(tab);
			}
		} else if (tab != null) {
			tab.onResume();
		}
		// Home tabs go through switchToHomePage with exitMode 4 and web tabs through showWebPage,
		// both without animation.
		if (tab != null && tab.isHomeOrLastHome()) {
			DebugLog.logToConsole("initlog", "switchTab");
			exitMode = 4;
			switchToHomePage(false, true);
		} else {
			showWebPage(false, false, null);
		}

		KTab currentTab = tabController.getCurrentTab();
		// The home state saved in the tab's user data is restored and then dropped. The visit
		// helper bar shows unless the launch came from the search widget or assist.
		if (mViewController != null && currentTab != null) {
			mViewController.restoreState(currentTab.getUserData());
			currentTab.setUserData(null);
			if (tabController != null) {
				// no visit infobar when opened from the search widget or assist
				boolean isFromeSearch = "com.drarivik.browser.ACTION_SEARCH_WIDGET_CLICK"
						.equals(activity.getIntent().getAction())
						|| Intent.ACTION_ASSIST.equals(activity.getIntent()
								.getAction());
				if (!isFromeSearch) {
					tabController
							.getCurrentTab()
							.showInfoBar(
									com.drarivik.browser.content.widget.infobar.InfoBar
											.createUrlVisitHelperBar(activity));
				}
			}

		}
	}

	/**
	 * When the first flag is set and the switcher is closed, the overlay shows and the switch
	 * animation either slides in the snapshot (second flag) or plays the return. Otherwise the web
	 * container shows at x 0 and the home view hides.
	 */
	private void switchTabWithAnimation(boolean isaddhometabnull,
			boolean isaddnewtab, Bitmap bmp) {
		if (isaddhometabnull && !isTabSwitching()) {
			KTab currentTab = tabController.getCurrentTab();
			setOverlayVisible(true, false);
			if (switchAnimation != null) {
				if (isaddnewtab) {
					switchAnimation.animateOverlay(currentTab, bmp,
							!currentTab.isHomeOrLastHome());
				} else {
					switchAnimation.animateReturn(currentTab);
				}
			}
		} else {
			if (webContainer != null) {
				webContainer.setVisibility(View.VISIBLE);
				webContainer.setTranslationX(0);
			}
			if (mViewController != null) {
				mViewController.setVisibility(View.INVISIBLE);
			}
		}
	}
	/**
	 * Also reapplies the tab's settings and security icons, refreshes bookmark and toolbar state,
	 * and releases the orientation lock.
	 */
	private void showWebPage(boolean fullAnimation, boolean wasOnWeb,
			Bitmap snapshot) {
		switchTabWithAnimation(fullAnimation, wasOnWeb, snapshot);
		if (addressBar != null)
			addressBar.setPageType(PageType.WebPage, true);

		KTab tab = tabController.getCurrentTab();
		if (null != tab) {
			tab.applySettings();
			if (tab.getSecurityState() != null) {
				addressBar.setSecurityIcon(tab.getSecurityState().getSafeLevel());
				fullScreenTool.setSafeLevel(tab.getSecurityState().getSafeLevel());
			}
		}
		updateBookmarkState();
		updateToolBarState();
		resetOrientation();
		if (mViewController != null)
			mViewController.enterHomePage(false);

	}
	/**
	 * The web container follows visible and the home view follows animated. For example, (true,
	 * false) shows web and hides home, and (false, true) shows home and hides web.
	 */
	private void setOverlayVisible(boolean visible, boolean animated) {
		int visibility = visible ? View.VISIBLE : View.INVISIBLE;
		int translatedVisibility = animated ? View.VISIBLE : View.INVISIBLE;
		if (this.mViewController != null)
			this.mViewController.setVisibility(translatedVisibility);

		if (this.webContainer != null)
			this.webContainer.setVisibility(visibility);

	}

	/**
	 * Only a HomeView rebuilds and reports its element visibility; any home view refreshes the app
	 * promotion.
	 */
	private void updateHomeView() {
		if (this.homeView != null) {
			if ((this.homeView instanceof HomeView)) {
				HomeView v = (HomeView) this.homeView;
				v.initElementShowStatus();
				v.updateElementShowStatus(false);
				HomepageReport
						.reportHomepageOperation((byte) 1, (byte) 3);
			}
			HomeNavAppPromotionUtil.getInstance().refreshPromotion();
		}
	}

	/**
	 * Runs the same home request rule as onResume, records the time for browsing-time reports, and
	 * cancels any running switch animation.
	 */
	private void switchToHomePage(boolean fullAnimation, boolean wasOnWeb) {
		if ((this.mViewController != null) && !homeRequested) {
			if(this.mViewController.isDefaultTipShowing()){
				this.mViewController.resetDefaultTip();
			}else {
				homeRequested = true;
				prefsHandler.sendEmptyMessageDelayed(1, 500);
			}
		}
		DebugLog.logToConsole("MainController","switchToHomePage animation = " + fullAnimation+" leftIn = "+wasOnWeb);
		this.lastActionTime = System.currentTimeMillis();
		if (this.switchAnimation != null) {
			this.switchAnimation.cancelAnimations();
		}

		// ensureInitialized creates mViewController if missing, since the lines below use it
		// without a null check.
		ensureInitialized();

		if ((fullAnimation) && (!this.isTabSwitching()))
			this.switchAnimation.animateSwitch(
					this.tabController.getCurrentTab(), wasOnWeb);
		else {
			setOverlayVisible(false, true);
			this.mViewController.setTranslationX(0.0F);
			this.mViewController.setTranslationY(0.0F);
		}

		this.mViewController.updateHistory(this.homeItems);

		this.mViewController.enableQuickAccessAdd();
		this.mViewController.onHomeIdle();

		if (this.addressBar != null) {
			this.addressBar.setPageType(PageType.HomePage, true);
			// The home page shows safe level 2 in both the address bar and the full screen tool.
			this.addressBar.setSecurityIcon(2);
		}
		fullScreenTool.setSafeLevel(2);

		this.fullScreenStatus.onBackgroundTap();
		this.fullScreenTool.makeInvisible();

		updateBookmarkState();
		updateToolBarState();

		// Orientation stays locked while the splash ad is up.
		if (contentView == null) {
			resetOrientation();
		}

		KTab tab = tabController.getCurrentTab();
		// The home state saved in the tab is restored, any info bar removed, and the visit helper
		// bar shown unless the launch came from the search widget or assist.
		if (tab != null) {
			mViewController.restoreState(tab.getUserData());
			tab.removeInfoBar();
			Intent intent = activity.getIntent();
			String action = intent.getAction();
			if (!"com.drarivik.browser.ACTION_SEARCH_WIDGET_CLICK".equals(action)
					&& !Intent.ACTION_ASSIST.equals(action)) {
				tab.showInfoBar(InfoBar.createUrlVisitHelperBar(activity));
			}
		}

		if (this.mViewController != null)
			this.mViewController.enterHomePage(true);
		updateHomeView();
		reportTipsCard();
	}

	private void reportTipsCard (){
		if(TipsCardUtil.isTipsCardEnabled()){
			CardReport.reportCard(TipsCardResourceMap.resolveCardFlag(1,1),(byte) 1);
		}
	}

	public void hideSmartInput() {
		if (this.mPopup != null)
			this.mPopup.dismissPage();
	}

	/**
	 * An external VIEW of the URL already shown only reloads. Otherwise a new tab is built from
	 * the intent's URL, and the address bar registers it.
	 */
	public void handleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		UrlData url = UrlData.fromIntent(activity.getContentResolver(), intent);
		boolean bUrlIsFile = isExternalViewIntent(intent);
		KTab tab = null;
		if (bUrlIsFile && (reloadIfSameUrl(url))) {
			tab = tabController.getCurrentTab();
		} else {
			boolean isFromAd = IntentUtils.isDrarivikIntent(intent);

			// Default flags; loads marked as coming from the URL visit helper switch to
			// 0x80000400.
			int flags = 0x80000010;
			if (bundle != null)
				hideSmartInput();
			try {
				if (bundle != null
						&& bundle
								.containsKey("_load_url_from_kbrowser_")) {
					Object key = bundle
							.get("_load_url_from_kbrowser_");
					if (key.equals("_load_url_from_kbrowser_url_visit_helper_")) {
						flags = 0x80000400;
					}
				}
			} catch (BadParcelableException e) {
				BrowserLog.verbose("MainController", "extra data error! "
						+ e.toString());
			} catch (Exception e) {
				BrowserLog.verbose("MainController", "extra data error! "
						+ e.toString());
			}

			// An open tab gallery closes before the new tab opens.
			if ((tabSwitchController != null) && (tabSwitchController.isActive())) {
				tabSwitchController.closeGallery();
			}
			KTabController.TabBuilder builder = new KTabController.TabBuilder();
			// Bit 28 (268435456) is added for external views; openTab reads it as fromLauncher and
			// marks the tab to close on exit.
			if (bUrlIsFile) {
				flags |= 268435456;
			}

			int tabFlags = flags;
			try {
				if (intent
						.getBooleanExtra("com.drarivik.browser.ACTION_NOTIFY_NOTIFICATION",
								false)) {
					// A tab opened from a notification keeps the default flags.
					tabFlags = 0x80000010;
					reportPushClick(intent);
				}
			} catch (Exception e) {
				DebugLog.log("MainController",
						"getBooleanExtra error! " + e.toString());
			}
			// A notification launch has already reset the flags to the default, dropping the
			// helper and bit 28 additions. The builder then goes through command 8.
			tab = createTab(builder.setEntity(url).addFlags(tabFlags));
			// Tabs opened from drarivik intents get a pending prompt.
			if ((isFromAd) && (tab != null)) {
				tab.setPendingPrompt(true);
			}
		}

		if (null != tab) {
			KWebView webView = tab.getActiveWebView();
			if (null != webView) {
				BrowserLog.debug("MainController", "default text encoding:"
						+ webView.getSettings()
								.getDefaultTextEncodingName());
			}

			if (addressBar != null)
				addressBar.registerTab(tab);
		}
	}

	/**
	 * With null data and no flag 8, prepareTab opens a home tab. With animation the high bit asks
	 * for a new tab in front.
	 */
	public void openBlankTab(boolean fullAnimation) {
		openTabWithReport(null, fullAnimation ? Integer.MIN_VALUE : 0, 0);
	}

	/**
	 * Always sets the high bit plus extra, adds 0x40000000 when newAnimation is set, and reports
	 * action 3.
	 */
	public KTab openUrlTab(String url, int parentId, int index,int extra, boolean newAnimation) {
		int extraFlags = 0x80000000 | extra;
		KTab tab = null;
		if (newAnimation) {
			extraFlags |= 0x40000000;
		}
		tab = openTabWithReport(new UrlData(url), extraFlags, 3);

		return tab;
	}

	/**
	 * Reopens the current page in a tab of the other browsing mode and closes the original. A home
	 * page copies as an empty URL, and a web page with no URL falls back to the address bar.
	 */
	public void openCopyTab(boolean newAnimation) {
		KTab currentTab = tabController.getCurrentTab();
		String url = currentTab.getCurrentUrl();

		if (!currentTab.isHomeOrLastHome() && TextUtils.isEmpty(url)) {
			url = addressBar.getUrl();
		} else if (currentTab.isHomeOrLastHome()) {
			url = "";
		}
		// The two flag sets differ only in bit 30 (0x40000000).
		int extraFlags = newAnimation ? 0x80004000 : 0xC0004000;
		openTabWithReport(new UrlData(url), extraFlags, 0);
		removeTab(currentTab);
		// The toolbar count then shows the tabs that getTabCountByMode(true) returns.
		updateTabCount(tabController.getTabCountByMode(true));
		switchBrowsingMode(newAnimation);

		if (newAnimation && !TextUtils.isEmpty(url))
			history.addHistory(null, url, 0L, "", null, null);
	}

	/**
	 * A fresh tab with no history that was opened from a parent closes and hands back to the
	 * parent with an exit animation. Otherwise a history-state tab tries to move the task back. If
	 * that fails, or for other tabs, a home tab quits and a web tab goes home with exitMode 3.
	 */
	@Override
	public void onTabBackToHome(KTab tab) {
		if (tab != null) {
			boolean ret;
			if (!tab.isHistoryState() && tab.isInitialState()
					&& !tab.canUseHomeState()) {
				KTab parent = tab.getParentTab();
				if (parent != null) {
					Bitmap background = getVisibleBitmap();
					removeTabView(tab);
					this.tabController.removeTab(tab);
					this.tabController.switchToTab(parent);
					showTab(parent);
					if (parent.isHomeOrLastHome())
						switchToHomePage(false, true);
					else {
						showWebPage(false, false, null);
					}
					this.switchAnimation.animateExit(background);
					return;
				}
			}

			// ret is true when the task did not move back, or when the tab is not in history
			// state.
			if (tab.isHistoryState()) {
				ret = !tryMoveTaskToBack(tab);
			} else {
				ret = true;
			}
			if (ret) {
				if ((tab != null) && (tab.isHomeOrLastHome()))
					quit(false);
				else {
					this.exitMode = 3;
					switchToHomePage(true, true);
				}
			}

			resetOrientation();
		}
	}

	/**
	 * Only a home tab switches the screen to web mode here, with animation.
	 */
	@Override
	public void onTabGoToWebPage(KTab tab) {
		if (tab != null) {
			if (tab.isHomeOrLastHome()) {
				showWebPage(true, false, null);
			}

			resetOrientation();
		}
	}

	/**
	 * A web tab that reaches the end of its history goes home with animation and exitMode 3.
	 */
	@Override
	public void onTabGoToEndHome(KTab tab) {
		if (!tab.isHomeOrLastHome()) {
			this.exitMode = 3;
			switchToHomePage(true, false);
			updateToolBarState();
		}
	}

	/**
	 * Returns whether the task moved back; any failure returns false before tabs change.
	 * Afterwards every tab is hidden, and a normal tab is also closed.
	 */
	private boolean tryMoveTaskToBack(KTab tab) {
		if ((tab == null) || (this.activity == null)
				|| (this.tabController == null))
			return false;
		boolean success = false;
		try {
			success = this.activity.moveTaskToBack(true);
		} catch (Exception e) {
			DebugLog.log("MainController", "moveTaskToBack " + e.toString());
			return false;
		}
		if (tab.isPrivateBrowsing() || tab.canUseHomeState()) {
			deselectAllTabs();
		} else {
			deselectAllTabs();
			int toIndex = -1;
			int total = this.tabController.getNormalTabCount();
			// With more than one normal tab, the tab to the left becomes current, or index 0 when
			// the first tab closes. For example, closing index 2 selects 1.
			if (total > 1) {
				int cur = this.tabController.getTabIndex(tab);
				if (cur == 0)
					toIndex = 0;
				else {
					toIndex = cur - 1;
				}
			}
			// The last normal tab is replaced by a blank tab instead of leaving none.
			removeTabInternal(tab, toIndex, total != 1);
			if (total == 1)
				openUrlTab("", 0, -1, 0, false);
			else {
				switchTab(toIndex);
			}
		}

		return success;
	}

	public void openEmptyTab(boolean fullAnimation) {
		openBlankTab(fullAnimation);
	}

	private void resetOrientation() {
		// This releases any orientation lock.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * True for a VIEW intent with data that is not a drarivik intent and is not addressed to this
	 * app's package.
	 */
	private boolean isExternalViewIntent(Intent intent) {
		boolean res = false;
		if (intent != null) {
			boolean actionView = Intent.ACTION_VIEW.equals(intent.getAction())
					&& (intent.getData() != null);
			boolean fromDrarivik = IntentUtils.isDrarivikIntent(intent);

			if (actionView && !fromDrarivik) {
				String pkg = KApplication.getInstance().getPackageName();
				res = null == pkg || !pkg.equals(intent.getPackage());
			}
		}
		return res;
	}

	private boolean isIntentHandled() {
		Activity activity = this.activity;
		if (activity == null)
			return false;
		Intent intent = activity.getIntent();
		return IntentUtils.isValidIntentTarget(activity, intent);
	}

	private boolean reloadIfSameUrl(UrlData url) {
		if ((url == null) || (TextUtils.isEmpty(url.getDomain()))) {
			return false;
		}
		String domain = url.getDomain();

		KTab tab = this.tabController.getCurrentTab();
		if ((tab == null) || (tab.isHomeOrLastHome()))
			return false;
		String originUrl = tab.getOriginalUrl();
		if ((domain != null) && (domain.endsWith("/"))) {
			domain = domain.substring(0, domain.length() - 1);
		}
		if ((originUrl != null) && (originUrl.endsWith("/"))) {
			originUrl = originUrl.substring(0, originUrl.length() - 1);
		}

		if ((domain == null) || (domain.equals(originUrl))) {
			hideSmartInput();
			tab.getActiveWebView().reload(tab.getLastUrl());
			return true;
		}
		return false;
	}

	/**
	 * Every tab is marked invisible; their web views stay where they are.
	 */
	private void deselectAllTabs() {
		if (this.tabController != null) {
			int count = this.tabController.getTabCount();
			for (int i = 0; i < count; i++) {
				KTab tab = this.tabController.getTab(i);
				if (tab != null) {
					tab.setVisible(false);
				}
			}
		}
	}

	private void updateScreenState(String key, String value) {
		ScreenStateHelper.getInstance(getContext()).update(key, value);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return this.contextMenuHelper.onOptionsItemSelected(item);
	}

	public boolean startIntentIfNeeded(Intent intent, int requestCode) {
		return this.activity.startActivityIfNeeded(intent, requestCode);
	}

	public ToolBar getToolBar() {
		return toolBar;
	}

	public void openNewTabWithAnimation(boolean withAnimation) {
		this.exitMode = 4;
		openUrlTab("", 0, -1, 0x80001000, withAnimation);
	}

	/**
	 * toIndex -1 lets removeTabInternal pick the next tab.
	 */
	public void removeTab(KTab tab) {
		removeTabAt(tab, -1);
	}

	public void removeTabAt(KTab tab, int toIndex) {
		removeTabInternal(tab, toIndex, false);
	}

	/**
	 * When the current tab is removed, toIndex is looked up after the removal, so it indexes the
	 * shortened list. With toIndex -1 it resolves to 0, which after removing a first tab is the
	 * tab that followed it.
	 */
	public void removeTabInternal(KTab tab, int toIndex, boolean isSwitch) {
		if (tab != null) {
			int index = this.tabController.getTabIndex(tab);
			int curIndex = this.tabController.getCurrentIndex();
			if (index == curIndex) {
				int id = 0;
				if ((toIndex == -1) && (index == 0)
						&& (this.tabController.getTabCount() > 1)) {
					id = index;
				}
				if (toIndex == -1)
					toIndex = id;

				// The tab is removed before toIndex is read, so the index refers to the shortened
				// list. With no tab there, nothing becomes current.
				this.tabController.removeTab(tab);
				KTab toTab = this.tabController.getTab(toIndex);
				if (toTab == null) {
					this.tabController.switchToTab(null);
				} else {
					this.tabController.switchToTab(toTab);
					showTab(toTab);

					// Landing on a home tab outside an explicit switch, with the tab switcher
					// closed, also calls openEmptyTab(false).
					if ((isHomeTab(toTab)) && (!isSwitch)
							&& (!isTabSwitching())) {
						openEmptyTab(false);
					}
				}
			} else {
				// Removing a tab left of the current one moves the current index down by one, or
				// to toIndex. For example, current 3 with tab 1 removed becomes 2; a tab to the
				// right leaves it alone.
				this.tabController.removeTab(tab);

				if (index < curIndex) {
					if (toIndex == -1)
						toIndex = curIndex - 1;
					this.tabController.setCurrentIndex(toIndex);
				}
			}
		}
	}

	/**
	 * Acts only on a change; the web view's network state is set to the new full screen value.
	 */
	public void setFullScreen(boolean fullScreen) {
		if (fullScreen != this.fullScreen) {
			this.fullScreen = fullScreen;
			setNetworkAvailable(fullScreen);
		}
	}

	public boolean isTabSwitching() {
		return this.tabSwitchController != null ? this.tabSwitchController
				.isActive() : false;
	}

	public boolean hasSmartInput() {
		return this.mPopup != null;
	}

	/**
	 * The switcher handles the swipe up, and the web container stays visible only while the
	 * current tab shows a web page.
	 */
	public void showTabSwitcher() {
		setOverlayVisible(true, true);
		if (this.tabSwitchController != null) {
			this.tabSwitchController.handleSwipeUp();
		}
		boolean hasContent = true;
		KTab tab = this.tabController.getCurrentTab();
		if ((tab == null) || (tab.isHomeOrLastHome()))
			hasContent = false;
		if (this.webContainer != null)
			this.webContainer.setVisibility(hasContent ? View.VISIBLE : View.INVISIBLE);
	}

	public void updateScreenOrientation() {
		int orientation = this.activity.getResources().getConfiguration().orientation;

		int rotation = this.activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int naturalPortrait = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		int naturalLandscape = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		// Reverse portrait and reverse landscape are not available up to FROYO, so plain
		// portrait and landscape are used there.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			naturalPortrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			naturalLandscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		// This locks the current orientation. Rotations of 180 and 270 map to the reverse
		// variants.
		switch (rotation) {
		case Surface.ROTATION_0:
		case Surface.ROTATION_90:
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
				this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
				this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case Surface.ROTATION_180:
		case Surface.ROTATION_270:
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
				this.activity.setRequestedOrientation(naturalPortrait);
			else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				this.activity.setRequestedOrientation(naturalLandscape);
			}

			break;
		}
	}

	public void unlockOrientation() {
		this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public void lockPortrait() {
		this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Does nothing while the switcher is open or when the tab has no web view. A home tab's state
	 * is saved first, and the tab's pause is posted 300 ms later.
	 */
	private void startTabSwitchAnimation() {
		if (!this.tabSwitchController.isActive()) {
			final KTab tab = this.tabController.getCurrentTab();
			if ((tab == null) || (tab.getActiveWebView() == null)) {
				return;
			}
			
			if (tab.isHomeOrLastHome()) {
				applySnapshot(tab);
			}

            if(mViewController != null){
               mViewController.enterHomePage(false);
            }

			// The runnable clears pendingRunnable itself, so runPendingTask can run it early
			// exactly once.
			this.pendingRunnable = new Runnable() {
				@Override
				public void run() {
					tab.onPause();
					MainController.this.pendingRunnable = null;
				}
			};
			this.uiHandler.postDelayed(this.pendingRunnable, 300L);

			// Orientation is locked to the current rotation while the gallery is up;
			// resetHomeState and resetOrientation release it.
			updateScreenOrientation();

			this.tabSwitchController.showGallery();
		}
	}

	/**
	 * Opens the gallery for web mode when the tab shows a web page and for home mode otherwise.
	 * Outside normal tab mode the info bar memory resets, and the report result is 2 in normal
	 * mode and 1 otherwise.
	 */
	private void toggleTabSwitcher() {
		if (!this.tabSwitchController.isActive()) {
			final KTab tab = this.tabController.getCurrentTab();
			if ((tab == null) || (tab.getActiveWebView() == null)) {
				return;
			}
			boolean isOnHome = tab.isHomeOrLastHome();
			if (isOnHome) {
				applySnapshot(tab);
			}

            if(mViewController != null){
               mViewController.enterHomePage(false);
            }

			updateScreenOrientation();

			this.tabSwitchController.showGalleryForMode(!isOnHome);
			if(!MultiWindowController.isNormalTabMode())
				resetInfoBar();
			
			HashMap<String ,String> map = new HashMap<String , String>();
			map.put("action1", "17");
			map.put("action2", "0");
			map.put("action3", "0");
			map.put("result", MultiWindowController.isNormalTabMode() ? "2" :"1");
			ReportHelper.reportEvent("cmbrowser_setting", map);
		}

	}
	/**
	 * Runs any delayed tab pause first, then refreshes the toolbar, unlocks orientation and shows
	 * the full screen button when full screen is enabled.
	 */
	public void resetHomeState() {
		if (this.mViewController != null)
			this.mViewController.refreshHomePage();
		runPendingTask();
		updateToolBarState();
		unlockOrientation();
		if (this.fullScreenStatus.isFullScreenEnabled())
			this.fullScreenTool.setButtonShown(true);
	}

	/**
	 * The callback is removed from the handler before running, so it does not run a second time
	 * later.
	 */
	private void runPendingTask() {
		if (this.pendingRunnable != null) {
			this.uiHandler.removeCallbacks(this.pendingRunnable);
			this.pendingRunnable.run();
		}
	}

	/**
	 * The area between the address bar and the toolbar. For example, a 1080x1920 root with a 150
	 * address bar and a 144 toolbar gives (0, 150, 1080, 1776).
	 */
	public void getContentBounds(Rect out) {
		assert (out != null);
		int top = getAddressBarHeight();
		int bottom = getToolBarHeight();
		out.set(0, top, this.rootView.getWidth(), this.rootView.getHeight()
				- bottom);
	}

	private int getAddressBarHeight() {
		return addressBar != null ? this.addressBar.getHeight() : 0;
	}

	private int getToolBarHeight() {
		return toolBar.getHeight();
	}

	/**
	 * Every tab opening in this controller ends here. It reports the search event, a browsing-time
	 * active event, and the URL when enabled, then builds the tab through createTab.
	 */
	public KTab openTabWithReport(UrlData data, int flags, int reportAction) {
		byte eingine_id = -1;
		SharedPreferences preferences = getContext()
				.getSharedPreferences("is_user_type_to_search", Context.MODE_MULTI_PROCESS);
		boolean isUser = preferences.getBoolean("isUser", false);
		String currentSearchEngine = this.appSettings.getCurrentSearchEngine()
				.getShortName();
		eingine_id = getSearchEngineId(currentSearchEngine);

		// The time report skips file URLs and needs at least one whole second since
		// lastActionTime; for example, 2500 ms counts as 2.
		if ((data != null) && (data.domain != null)
				&& (!data.domain.startsWith("file://"))) {
			long now = System.currentTimeMillis();
			long delta = (now - this.lastActionTime) / 1000L;
			if (delta > 0L) {
				HashMap map = new HashMap();
				map.put("action", "2");
				map.put("source", this.fromSearch ? "2" : "3");
				map.put("browsing_time", "" + delta);
				map.put("others_site", "1");
				map.put("scrollpixel",
						""
								+ new BigDecimal(this.mBrightness).setScale(0,
										BigDecimal.ROUND_HALF_UP));
				map.put("scrollpercentage",
						"" + new BigDecimal(0.0D).setScale(0, BigDecimal.ROUND_HALF_UP));
				map.put("homepage_ad_enabled", AdSdkUtils.getHomepageAdEnabled());

				ReportHelper.reportEventWithOption(
						"cmbrowser_active", map, true);
			}
		}

		// Action 5 when the user typed in the popup and 6 otherwise, with the engine id from
		// getSearchEngineId.
		HashMap reportMap = new HashMap();
		reportMap.put("action", isUser ? "5" : "6");
		reportMap.put("engine", "" + eingine_id);
		ReportHelper.reportEvent("cmbrowser_browsing_search", reportMap);

		boolean shouldReportUrl = BrowserConfig.isUrlReportEnabled();

		// When URL reporting is enabled, the web view URL flag in the settings is turned off and
		// the domain reported with this report action.
		if ((shouldReportUrl) && (data != null) && (data.getDomain() != null)) {
			SettingsModel.getInstance().setWebViewUrlEnabled(false);
			HashMap map = new HashMap();
			map.put("action", "" + reportAction);
			map.put("url", data.getDomain());
			map.put("version", "2");
			ReportHelper.reportEvent("cmbrowser_url", map);
		}
		return createTab(new KTabController.TabBuilder().setEntity(data).addFlags(flags));
	}

	/**
	 * Command 8 carries the builder plus a Boolean that is false for background tabs (bit 29), so
	 * accept leaves the find bar open for those. prepareTab stores the created tab back in the
	 * builder.
	 */
	private KTab createTab(KTabController.TabBuilder builder) {
		dispatchCommand(8, builder,
				Boolean.valueOf(!builder.isFlag29Set()));
		return builder.getTab();
	}

	private void prepareTab(KTabController.TabBuilder builder) {
		resetAddressBarState();

		// No URL and no flag 8 opens a home tab; anything else goes through openTab.
		boolean res = (!builder.hasActiveEntity())
				&& (!builder.matchesFlags(8));
		KTab tab = null;
		if (res)
			tab = openHomeTab(builder);
		else {
			tab = openTab(builder);
		}
		updateToolBarState();
		if (this.maxTabs < this.tabController.getTabCount())
			this.maxTabs = this.tabController.getTabCount();
		if (builder != null)
			builder.setTab(tab);
		// A tab created right after a restore gets its cookie sync and timers resumed once.
		if ((this.isTabRestored) && (tab != null)) {
			resumeTab(tab);
			this.isTabRestored = false;
		}

		if (contentView == null) {
			resetOrientation();
		}

		// A new-tab request while more than one tab exists may show the restore dialog, as
		// TabRestoreDialog decides.
		if ((builder.isHighFlagSet()) && (tabController.getTabCount() > 1)
				&& (TabRestoreDialog.INSTANCE.shouldShowRestoreDialog())) {
			TabRestoreDialog.INSTANCE.showRestoreDialog(activity);
		}
	}

	/**
	 * Turns the current tab into a home page in place, switches back to it and shows the home
	 * screen; returns the tab, or null without one.
	 */
	public KTab switchCurrentTabToHome() {
		ensureInitialized();

		KTab newTab = null;
		MultiWindowController.isNormalTabMode();
		KTab oldTab = this.tabController.getCurrentTab();
		if (oldTab != null) {
			KTab curTab = this.tabController.getCurrentTab();
			this.tabController.showHomePage(oldTab);
			boolean isHomeState = (curTab != null)
					&& (curTab.isHomeOrLastHome());
			if (isHomeState) {
				applySnapshot(curTab);
			}
			this.tabController.switchToTab(oldTab);
			showTab(oldTab);
			this.mViewController.restoreState(null);
			switchToHomePage(false, true);
			newTab = oldTab;
		}
		return newTab;
	}

    private static final String TAG = "MainController";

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

    public enum MenuMode {
        NORMAL(com.telbenex.cc.R.string.mq, new MenuItemFilter());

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

    /**
     * Creates a home tab in the current mode and registers it with the address bar. With bit 29
     * set it stays in the background; otherwise it becomes current and the home screen shows.
     */
    private KTab openHomeTab(KTabController.TabBuilder data) {
        KTab result = null;
        DebugLog.logToConsole("initlog", "openHomePage");

        ensureInitialized();
        final boolean backgroundFlag = data.isFlag29Set();
        final boolean alwaysNewTab = data.isHighFlagSet();
        final boolean normalMode = MultiWindowController.isNormalTabMode();
        KTab tab = tabController.createTab(false, data.getTitle(),
                null, normalMode);

        if (tab != null) {

            if (addressBar != null) {
                addressBar.registerTab(tab);
            }
            final KTab preTab = tabController.getCurrentTab();
            tabController.showHomePage(tab);

            if (!backgroundFlag) {
                final boolean prevTabIsHome = preTab != null && preTab.isHomeOrLastHome();

                if (prevTabIsHome) {
                    applySnapshot(preTab);
                }
                tabController.switchToTab(tab);

                // The enter animation runs only for new-tab requests when other tabs exist, flag
                // 256 is absent and the switcher is closed.
                final boolean useHWSwitchAnimation = alwaysNewTab && tabController.getTabCount() != 1
                        && !data.hasFlag(256) && !isTabSwitching();

                // The snapshot is the previous web page's bitmap, or the home screenshot when the
                // previous tab was home.
                Bitmap snapShot = null;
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
        if(url!=null){
            return url.startsWith("_load_url_from_kbrowser_");
        }
        return false;
    }

    /**
     * Reuses the current tab unless a new tab is requested, then attaches, shows and loads the
     * entry. Background requests attach the tab without switching to it.
     */
    private KTab openTab(KTabController.TabBuilder data) {
        final KTab tab = tabController.getCurrentTab();
        KTab newTab = null;
        UrlData urlData = data.getEntity();
        String origUrl = data.getTitle();
        final boolean fromSearchBox = data.hasFlag(64);
        final boolean reuseHomeTab = data.hasFlag(-2147482624);
        boolean alwaysNewTab = data.isHighFlagSet();
        final boolean backgroundFlag = data.isFlag29Set();
        final boolean fromLauncher = data.isFlag28Set();

        // In homepage or last homepage, always switch to web page
        if (fromSearchBox && tab != null && tab.isHomeOrLastHome() &&
                !tab.isHomeStateActive() && !tab.canUseHomeState()) {
            alwaysNewTab = false;
        }

        // These flags reuse a home tab instead of opening a new one.
        if (reuseHomeTab && tab != null && tab.isHomeOrLastHome()) {
            alwaysNewTab = false;
        }

        final boolean normalMode = MultiWindowController.isNormalTabMode();
        String type = "";
        if (urlData != null) {
            type = urlData.getDomain();
        }
        openIconDatabase();
        // A reused tab keeps its identity: flag 4 marks translation pending, an active home state
        // marks a refresh, and document-loaded is reset.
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
            // Tabs from the launcher, internal "_load_url_from_kbrowser_" titles and this flag
            // start without a parent.
            KTab parent = null;
            if (!fromLauncher && !isLoadUrlFromKBrowser(origUrl) &&
                    !data.hasFlag(-2147467264)) {
                // Start a tab from the global context will result in no parent tab
                parent = tab;
            }
            newTab = tabController.createTabAfter(parent, false, origUrl, type, normalMode);
            if (addressBar != null) {
                addressBar.registerTab(newTab);
            }
        }
        boolean shouldShowTab;
        if (newTab != null) {
            final boolean wasHome = newTab.isHomeOrLastHome();
            tabController.showWebPage(newTab);
            newTab.setCloseOnExit(fromLauncher);

            // A new tab is linked as a child of the previous one unless it came from the launcher
            // or the browser itself, or carries either excluded flag.
            if(tab!=null && newTab!=tab && !fromLauncher && !newTab.isFromKBrowser()
                    && !data.hasFlag(-2147467264) && !data.hasFlag(-1073709056))
            {
                tab.addChildTab(newTab);
            }

            // Background tabs are attached without showing. Foreground tabs become current and
            // switch to web mode, animated unless opened from the launcher or from a search,
            // bookmark-like or UA-copy flag.
            if (backgroundFlag) {
                tabController.attachTab(newTab, false, false);
                shouldShowTab = false;
            } else {
                tabController.attachTab(newTab, true, false);

                tabController.switchToTab(newTab);
                boolean reportSearch = !data.hasFlag(4) && !data.hasFlag(32) && !data.hasFlag(-2147467264);
                showWebPage(fromLauncher ? false : reportSearch, alwaysNewTab, null);
                shouldShowTab = true;
            }
            // Loads with the previous tab's mobile UA setting when the UA-copy flag is set.
            if (data.hasFlag(-2147467264) && tab != null){
                newTab.loadEntryWithUa(urlData, wasHome, normalMode, tab.isMobileUA(), data.hasFlag(8), fromSearchBox);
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

        // Autocomplete input marks the tab as a home redirect; plain typed input (flag 4) counts
        // toward the search engine promo.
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
     * thread that shareCurrentPageLink starts. If a response arrives, the chosen link goes back through
     * mHandler, so shareUrl runs on the handler's thread. If the request fails, nothing is shared
     * at all.
     */
    private void shareUrlWithFrameCheck(final String url) {
        if (httpClient != null) {
            final HttpMsg msg = httpClient.newMessage(url);
            msg.setListener(new HttpMsg.ListenerAdapter() {
                @Override
                public void onText(int statusCode, HashMap<String, String> headers, int totalSize, String responseText) {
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
                    // cmShare is false only for the promotion link, which is reported as the other
                    // page.
                    MenuReport.reportMenu(12, (cmShare ? MenuReport.PAGE_MAIN : MenuReport.PAGE_OTHER), loadData);

                    Looper.prepare();
                    final String targetUrl = loadData;

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            shareUrl(targetUrl);
                        }
                    });
                }

                // A failed request is only logged; nothing is shared.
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
            shareUrl(url);
        }
    }

    /**
     * The home page always shares the fixed store
     * link. A web page shares loadData with the current page title. If there is no current web
     * view, nothing happens.
     */
    private void shareUrl (String loadData) {
        ShareHelper.setStyle(1);
        if (isCurrentHomePage()) {
            ShareHelper.shareText(activity, "https://play.google.com/store/apps/details?id=com.example.browser&referrer=utm_source%3Dcmb_homepage_share",
                    "", false);
        } else if (getCurrentKWebView() != null) {
            ShareHelper.shareText(activity, loadData, getPageTitle(), false);
        }
    }

    /**
     * The home page shares the store link at once. A web page is checked for framing on a worker
     * thread when the network is up, and its raw URL is shared directly when offline.
     */
    private void shareCurrentPageLink() {
        if(isCurrentHomePage()) {
            ShareHelper.shareText(activity, "https://play.google.com/store/apps/details?id=com.example.browser&referrer=utm_source%3Dcmb_homepage_share",
                    "", false);
            MenuReport.reportMenu(12, MenuReport.PAGE_MAIN,
                    "https://play.google.com/store/apps/details?id=com.example.browser&referrer=utm_source%3Dcmb_homepage_share");
        } else if (getCurrentKWebView() != null) {
            final String url = getCurrentKWebView().getUrl();
            if (NetworkUtil.isNetworkAvailable(activity)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        shareUrlWithFrameCheck(url);
                    }
                }).start();
            } else {
                shareUrl(url);
                MenuReport.reportMenu(12, MenuReport.PAGE_MAIN, url);
            }
        }
    }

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
    public void showTab(KTab tab) {
        // Marks the tab visible, adds its web view to the container, reapplies the current tab's
        // settings and refreshes the toolbar.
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

    /**
     * The toolbar's window counter shows the given count when a toolbar exists.
     */
    @Override
    public void updateTabCount(int count) {
        if (toolBar != null) {
            toolBar.setMultiWindowCount(count);
        }
    }

    /**
     * The toolbar skin depends on both private mode and night mode; the address bar follows
     * private mode.
     */
    public void setPrivateBrowsing(boolean mode) {
        final boolean nightMode = SettingsModel.getInstance().isNightMode();
        toolBar.setSkin(mode , nightMode);

        if (addressBar != null) {
            addressBar.setIsPrivateBrowsing(mode);
        }
    }

    /**
     * The full screen button returns when full screen is enabled. Where the cookie database can be
     * operated, cookies are synced before it switches mode.
     */
    public void switchBrowsingMode(boolean mode) {
        if(fullScreenStatus.isFullScreenEnabled()) {
            fullScreenTool.setButtonShown(true);
        }
        if(KAndroidWebViewOperateCookieDB.isSupportOperateCookieDB()) {
            BrowserEngine.getInstance().getCoreEnv().getCookieManager().sync();
            KAndroidWebViewOperateCookieDB.getInstance(getContext()).switchBrowingMode(mode);
        }
    }

    /** The search engines changed: an open address popup shows the new current engine. */
    public void onSearchEngineChanged() {
        if (mPopup instanceof SmartAddressBarPopup) {
            ((SmartAddressBarPopup) mPopup).updateSearchEngine();
        }
    }

    /**
     * Any search text change closes an open find bar.
     */
    public void onSearchChanged(String beforeChange, String afterChange) {
        if (isFindViewVisible()) {
            closeFindView();
        }
    }

    /**
     * Saves the home controller's state into the tab; switchTab and switchToHomePage read it back
     * with restoreState.
     */
    private void applySnapshot(KTab tab) {
        if ( mViewController != null ) tab.setUserData(mViewController.saveState());
    }

    @Override
    public void onActionModeStarted(final ActionMode mode) {
        // Below API 23 the popup and the find bar move down by toolbarHeight while an action mode
        // runs, and the content frame comes to the front; onActionModeFinished moves them back to
        // 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (mPopup != null && mPopup instanceof View) {
                ((View) mPopup).setTranslationY(toolbarHeight);
                if (contentFrame != null) {
                    contentFrame.bringToFront();
                    contentFrame.setVisibility(View.VISIBLE);
                }
            }
            if (mPageFindView != null && mPageFindView instanceof View) {
                mPageFindView.setTranslationY(toolbarHeight);
            }
        }
    }

    @Override
    public void onActionModeFinished(final ActionMode mode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (mPopup != null && mPopup instanceof View) {
                ((View) mPopup).setTranslationY(0.0F);
                if (contentFrame != null) {
                    contentFrame.setVisibility(View.GONE);
                }
            }
            if (mPageFindView != null && mPageFindView instanceof View) {
                mPageFindView.setTranslationY(0.0F);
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
     * The first filter whose accept returns true ends the command, skipping both the built-in
     * handler and every handle call.
     */
    public final void dispatchCommand(int cmd, Object... params) {
        for (Command.Filter filter : filters) {
            if (filter.accept(cmd, params))
                return;
        }
        // Built-in handlers: 1 stop, 2 reload, 3 page changed, 4 page stopped, 5 new tab, 6 menu,
        // 7 switcher and report, 8 open tab from a builder, 9 and 13 open URL, 14 download, 15 to
        // 19 page info, favorite, title save and sharing, 21 menu item, 22 incognito link, 23
        // share with toast.
        switch (cmd) {
            case 1:
                stopLoadingCurrentPage();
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
                // Command 7 only reports while isAnimating is false.
                if (!isAnimating) {
                    reportActiveSession();
                }
                break;
            case 8:
                prepareTab((KTabController.TabBuilder) params[0]);
                break;
            case 9:
                openUrlFromCommand((String) params[0]);
                break;
            case 10:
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
                showCurrentPageInfo();
                break;
            case 16:
                toggleCurrentPageFavorite();
                break;
            case 17:
                saveTitleAndHost();
                break;
            case 18:
                shareLink((String) params[0]);
                break;
            case 19:
                shareCurrentUrl();
                break;
            case 21:
                onMenuItemSelected(((Integer) params[0]).intValue());
                break;
            case 22:
                openLinkInIncognito((String) params[0]);
                break;
            case 23:
                shareLinkWithToast((String) params[0]);
                break;
            default:
                break;
        }
        // Each filter's handle runs after the built-in handling, in registration order.
        for (Command.Filter filter : filters)
            filter.handle(cmd, params);
    }

    /**
     * Closes the address bar tip and download layout if shown, reporting each close.
     */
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

    /**
     * The address bar's download button and the background color follow the night flag given, not
     * the stored setting.
     */
    private void applyNightMode(boolean night) {
        if (addressBar != null && addressBar.isDownloadLayoutVisible()) {
            addressBar.setAddressBarDownloadButtonNightMode(night);
        }

        if (backgroundView != null )
            backgroundView.setBackgroundColor( activity.getResources().getColor( HomeViewStyle.getResource(night ? 256 : 0, 4)));
    }

    private void onPageChanged() {
        boolean isLastHome = true;
        final KTab tab = tabController.getCurrentTab();
        if (tab != null) {
            final String pageUrl = tab.getCurrentUrl();

            // A non-home page showing either warning page is handled as leaving the unsafe page with an
            // empty URL, which suppresses the type-3 report there. Type 4 is reported here
            // instead, and the normal page-change handling is skipped.
            if (!isCurrentHomePage() && null != pageUrl && (pageUrl.contains("http://pages.example/webpage/unsafe.html")
                    || pageUrl.contains("http://pages.example/webpage/risky.html"))) {
                stopVisitingUnsafePage("");
                WebSecureScanReport.reportWebSecureScan(getSafeUrlType(pageUrl), (byte) 4, "");
                return ;
            }
        }

        // Address bar tips close before the tab tries to go to its home state.
        resetAddressBarState();
        boolean canUse;
        // isLastHome stays true only for a tab in STATE_LAST_HOME_PAGE. With no tab, canUse is true
        // and isLastHome is false, so neither branch below runs.
        if (tab != null) {
            if (tab.getState() != KTab.TabState.STATE_LAST_HOME_PAGE) {
                isLastHome = false;
            }
            // tryLoadHome reports whether the tab could go to its home state. When it could, the
            // security icon and pending URL follow the tab.
            canUse = tab.tryLoadHome();
        } else {
            canUse = true;
            isLastHome = false;
        }
        if (addressBar != null && tab != null && canUse) {
            addressBar.setSecurityIcon(tab.getSecurityState().getSafeLevel());
            fullScreenTool.setSafeLevel(tab.getSecurityState().getSafeLevel());
            pendingUrl = tab.getCurrentUrl();
            pendingTitle = "";
            if (pendingUrl == null) {
                pendingUrl = "";
            }
        }
        // When it could not, and the tab is a last home page or has no home state, the info bar
        // memory and pending values reset.
        if (addressBar != null && tab != null && !canUse && (isLastHome || !tab.canUseHomeState())) {
            resetInfoBar();
            pendingUrl = "";
            pendingTitle = "";
        }
        updateToolBarState();
    }

    public void stopVisitingUnsafePage(String url) {
        resetAddressBarState();
        final KTab tab = tabController.getCurrentTab();
        String pageUrl = tab != null ? tab.getCurrentUrl() : null;
        // With no tab the load is treated as done and nothing changes.
        final boolean canUse = tab != null ? tab.tryLoadHome() : true;

        if (addressBar != null && tab != null && canUse) {
            tab.tryLoadHome();
            addressBar.setSecurityIcon(tab.getSecurityState().getSafeLevel());
            fullScreenTool.setSafeLevel(tab.getSecurityState().getSafeLevel());
            pendingUrl = tab.getCurrentUrl();
            pendingTitle = "";
            if (pendingUrl == null) {
                pendingUrl = "";
            }
        }

        updateToolBarState();

        // The report needs a non-empty URL and a tab that still has a URL. Type 1 is used when the
        // page is the unsafe warning and 2 otherwise.
        if( url != null && !url.isEmpty() && tab != null && tab.getCurrentUrl() != null) {
            WebSecureScanReport.reportWebSecureScan(getSafeUrlType(pageUrl), (byte) 3, BrowserWebViewClient.extractHost(url));
        }
    }

    /**
     * Takes the tab back like onPageChanged; when the home state is not usable, the unsafe URL
     * opens again in a new tab.
     */
    public void continueVisitingUnsafePage(String unsafeUrl){
        boolean isLastHome = true;
        boolean canUse;
        resetAddressBarState();
        final KTab tab = tabController.getCurrentTab();
        String pageUrl = tab != null ? tab.getCurrentUrl() : null;
        if (tab != null) {
            if (tab.getState() != KTab.TabState.STATE_LAST_HOME_PAGE) {
                isLastHome = false;
            }
            canUse = tab.tryLoadHome();
        } else {
            canUse = true;
            isLastHome = false;
        }
        if (addressBar != null && tab != null && canUse) {
            addressBar.setSecurityIcon(tab.getSecurityState().getSafeLevel());
            fullScreenTool.setSafeLevel(tab.getSecurityState().getSafeLevel());
            pendingUrl = tab.getCurrentUrl();
            pendingTitle = "";
            if (pendingUrl == null) {
                pendingUrl = "";
            }
        }

        // This follows the same rule as onPageChanged, but here the unsafe URL is also reopened in
        // a new tab.
        if (addressBar != null && tab != null && !canUse && (isLastHome || !tab.canUseHomeState())) {
            openNewTabWithUrl(unsafeUrl);
            resetInfoBar();
            pendingUrl = "";
            pendingTitle = "";
        }
        updateToolBarState();
        // Unlike stopVisitingUnsafePage, an empty unsafeUrl still reports; only null is skipped.
        if( unsafeUrl != null && tab != null && tab.getCurrentUrl() != null) {
            WebSecureScanReport.reportWebSecureScan(getSafeUrlType(pageUrl), (byte) 2, BrowserWebViewClient.extractHost(unsafeUrl));
        }
    }

    /**
     * The tab recomputes its home state, and the security icon and toolbar follow it.
     */
    private void onPageStopped() {
        resetAddressBarState();

        final KTab tab = tabController.getCurrentTab();
        if (tab != null) {
            tab.refreshHomeState();
        }
        if (addressBar != null && tab != null) {
            addressBar.setSecurityIcon(tab.getSecurityState().getSafeLevel());
            fullScreenTool.setSafeLevel(tab.getSecurityState().getSafeLevel());
        }
        updateToolBarState();
    }

    private void onNewTab() {
        resetAddressBarState();
        KTab tab = tabController.getCurrentTab();
        ensureInitialized();
        // With no tab a blank tab opens. A web tab is marked closed instead, and a home tab is
        // left as it is.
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

    /**
     * Showing sets alpha to 1; hiding uses GONE, so the bar takes no layout space.
     */
    public void setAddressBarVisible(boolean visible) {
        if (addressBar != null) {
            if (visible) {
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

    /**
     * The last visit URL clears only while the info bar has been shown fewer than 3 times; from 3
     * shows on it is kept.
     */
    private void resetInfoBar() {
        if (InfoBarController.Prefs.getShowTimes() < 3) {
            InfoBarController.Prefs.setLastVisitUrl("");
        }
    }

    /**
     * Toggles the menu, and a pending toolbar reminder is cleared together with its red point.
     */
    private void onPageReturn() {
        toggleMenu(true);

        if (SettingsModel.getInstance().isToolbarHasRemind()) {
            SettingsModel.getInstance().clearToolbarRemind();
            toolBar.hideRedPoint();
        }
    }

    /**
     * Opens the tab switcher, and outside web page state reports the whole seconds since
     * lastActionTime when at least one has passed.
     */
    private void reportActiveSession() {
        startTabSwitchAnimation();
        if (null != tabController.getCurrentTab()
                && tabController.getCurrentTab().getState() != KTab.TabState.STATE_WEB_PAGE) {
            long interval = (System.currentTimeMillis() - lastActionTime) / 1000;
            if (interval > 0) {
                HashMap paramsMap = new HashMap();
                paramsMap.put("action", "2");
                paramsMap.put("source", fromSearch ? "2" : "3");
                paramsMap.put("browsing_time", "" + interval);
                paramsMap.put("others_site", "1");
                paramsMap.put("scrollpixel", "" + new BigDecimal(mBrightness).setScale(0, BigDecimal.ROUND_HALF_UP));
                paramsMap.put("scrollpercentage", "" + new BigDecimal(0.0).setScale(0, BigDecimal.ROUND_HALF_UP));
                paramsMap.put("homepage_ad_enabled", AdSdkUtils.getHomepageAdEnabled());
                ReportHelper.reportEventWithOption("cmbrowser_active", paramsMap, true);
            }
        }
    }

    private void openUrlFromCommand(String url) {
        openUrl(url, false);
    }

    /**
     * Commands 10, 11, 12 and 20 hand their Message to the current web view's
     * requestFocusNodeHref.
     */
    private void sendMessageToView(Message msg) {
        KWebView currentWebview = getCurrentKWebView();
        if (currentWebview != null) {
            currentWebview.requestFocusNodeHref(msg);
        }
    }

    private void openNewTabWithUrl(String url) {
        openTabWithReport(new UrlData(url), -2147483520, 0);
    }

    /**
     * Downloads need external storage. Without it the permission is requested (report source 2)
     * and the download continues from the callback.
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
     * The user agent and referring page come from the current web view.
     */
    private void downloadFile(String url, boolean base64) {
        final KWebView mCurrentWebview = getCurrentKWebView();
        downloadHandler.download(activity, url, mCurrentWebview
                .getSettings().getUserAgentString(), mCurrentWebview.getUrl(), false, base64);
    }

    private void showCurrentPageInfo() {
        final KTab tab = getTabController().getCurrentTab();
        showPageInfo(tab, false);
    }

    private void toggleCurrentPageFavorite() {
        UrlData.extractHost(getCurrentKWebView().getUrl());
        BookmarkFavorites.getInstance(getContext()).toggleFavorite();
    }

    /**
     * Stores the current page title as the key and its host as the value in the screen state.
     */
    private void saveTitleAndHost() {
        updateScreenState(tabController.getCurrentTab().getActiveWebView().getTitle(),
                UrlData.extractHost(getCurrentKWebView().getUrl()));
    }

    private void shareLink(String url) {
        ShareHelper.shareText(activity, url, null, false);
    }

    private void shareLinkWithToast(String url) {
        ShareHelper.shareText(activity, url, null, true);
    }

    private void shareCurrentUrl() {
        ShareHelper.shareText(activity, getCurrentKWebView().getUrl(),
                getPageTitle(), false);
    }

    private void openLinkInIncognito(String url) {
        openInIncognito(url);
    }

    public void closeFindView() {
        if (null != mPageFindView) {
            mPageFindView.close();
            getFullScreenStatus().setScrollLocked(false);
        }
    }

    private void stopLoadingCurrentPage() {
        final KWebView currentKWebView = getCurrentKWebView();
        if (currentKWebView == null) {
            return;
        }

        currentKWebView.stopLoading();
        tabController.getCurrentTab().setUseOriginalUrl(true);
    }

    public static int sDefaultMode = 1;
    private ResourceBlocker mResourceBlocker;
    private boolean fromImrExt;
    private boolean tabsRestoreDone;

    /**
     * Reloads using the tab's last URL.
     */
    private void reloadCurrentTab() {
        KTab tab = getTabController().getCurrentTab();
        if (tab != null) {
            tab.getActiveWebView().reload(tab.getLastUrl());
        }
    }

    private boolean isFindViewVisible() {
        return mPageFindView != null && mPageFindView.getVisibility() != View.GONE;
    }

    @Override
    public boolean accept(int commandId, Object... obj) {
        // The second parameter, when it exists, decides whether an open find bar closes; without
        // it, it closes. accept returns false, so every command goes on.
        boolean flag = obj != null && obj.length > 1 ? ((Boolean) obj[1])
                .booleanValue() : true;
        if (isFindViewVisible() && flag) {
            closeFindView();
        }
        return false;
    }

    @Override
    public void handle(int commandId, Object... obj) {
    }

    /**
     * Both full screen transitions show the address bar exactly when a web page is loaded.
     */
    @Override
    public void onFullScreenEntered() {
        setAddressBarVisible(hasLoadedTab());
    }

    @Override
    public void onFullScreenExited() {
        setAddressBarVisible(hasLoadedTab());
    }



    /**
     * The full screen status follows the web view of the tab that becomes current.
     */
    public void onTabChanged(KTab nextTab) {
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

    /**
     * The home screenshot is saved only in day mode, so the screenshot start paints a day image.
     */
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

    /**
     * Builds the content, decides whether the home view shows now, starts the tab restore and
     * lifts the input block unless the data loading view is still up.
     */
    private void finishInitUI(boolean isNewIntent) {
        DebugLog.logToConsole("initlog","finishInitUI start");
        initContentView();
        // The home view shows when a session restore is due or for a normal start, but never while
        // exiting.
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

        // isFirstLaunch decides whether a session restore is due.
        restoreTabsAsync(isFirstLaunch);
        LaunchTracker.trackStep(getClass().getSimpleName() + ",finishInitUI", 2);

        if (!dataLoading) {
            setAnimating(false);
        }
        DebugLog.logToConsole("initlog","finishInitUI end");

        // The new-user bottom bar shows once ever, because the preference is set right away. It is
        // removed by either button, by back, or by delayedTask after 8000 ms.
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
                    // Opens the menu through command 6 with open source 2.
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

            delayedTask = new Runnable() {
                @Override
                public void run() {
                    removeTempView();
                }
            };
            uiHandler.postDelayed(delayedTask, 8000);
            prefs.setNewUserAfterMenuChange(true);
        }
    }

    private boolean isIntentAction(String action, Intent intent){
        return  intent != null && !TextUtils.isEmpty(intent.getAction()) &&
                intent.getAction().equals(action);
    }


    /**
     * Sends the version string to KBrowserService for crash reports; failures are only logged.
     */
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


    /**
     * Runs its setup once, guarded by mStarted, but posts a BrowserEvent on every call.
     */
    private void initDeferredComponents() {
        if (!mStarted) {
            mStarted = true;
            createMenu();
            mResourceBlocker = new ResourceBlocker();
            mAdBlocker = new PBAdBlocker(this);
            downloadStatusHelper = new ImageBlocker(this);
            horoscopeController = new HoroscopeEventHandler(this);

            // A positive ad block rule loads the filters and enables ad blocking; otherwise
            // blocking stays off.
            if (BrowserConfig.getInstance().getArmorflyAdblockRule() > 0) {
                toggleAdBlock();
                setBlockAds(true);
            } else {
                setBlockAds(false);
            }

            LanguageCountry.getInstance().init();
            mFrequentRemind.start(getContext());

            HomepageReport.reportHomepageOperation((byte) 1, (byte) 1);
            mAnimationHelper = new ParticleLaunchAnimator(MainController.this);

            // A background thread waits 3 s, then tags crash reports with the WebView version; it
            // runs below API 26 or while the browser is in the foreground, and any failure is
            // dropped.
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
        mEventBus.post(new BrowserEvent());
    }

    /**
     * Runs once, after the UI exists. It finishes start-up: deferred components, the launch
     * intent, tab services, then parked intents and widget or assist popups.
     */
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
            // From the launcher these steps run two posts later, first on the decor view and then
            // on uiHandler, so they come after hasPendingLoad is set below.
            activity.getWindow()
                    .getDecorView()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            uiHandler.post(new Runnable() {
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

        // From here on onNewIntent, onResume and the restore callback do their full work.
        hasPendingLoad = true;

        // An intent parked before this point is posted now. One parked by the deferred launcher
        // path waits for applyRestoredTabs or a later pause and resume.
        handlePendingIntent();
        handleSearchWidgetClick();
        handleAssistIntent();

        TrendingSearchesManager.scheduleUpdate(false);

        // Idle AsyncTask pool threads may now die after 2 s.
        configureThreadPool();
        LaunchTracker.endStage(0);
        checkExtensionUpgrade(KApplication.getInstance().getPackageName());
    }

    /**
     * 检查应用自身或扩展应用更新
     * @return 是否需要弹出提示
     */
    public boolean checkExtensionUpgrade (final String pkgName) {
        // Returns whether an upgrade dialog was shown for the app itself or for the extension with
        // this package.
        boolean showDialog = false;
        boolean isSelfUpgrade = false;

        String specialPkgName = KApplication.getInstance().getPackageName();
        // For the app itself, nothing is checked unless a self-upgrade version has been stored.
        if (pkgName.equals(specialPkgName)) {
            isSelfUpgrade = true;
            CommonPrefs prefs = CommonPrefs.getInstance(getContext());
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
        // Minimum versions with up to three parts get ".0000" appended before parsing; for
        // example, "5.2.1" becomes "5.2.1.0000". The highest minimum among extensions whose type
        // is not 1 is kept.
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
            // An extension of type 3 needs an upgrade, and its own version is shown in the
            // message.
            if (extension.getType() == 3) {
                extUpgrade = true;
                minVerName = extension.getVersion();
            }

        }

        if (selfUpgrade || extUpgrade) {
            showDialog = true;
            CommonPrefs prefs = CommonPrefs.getInstance(getContext());
            // The stored self-upgrade version is cleared, so the dialog shows once for it.
            prefs.setExtSelfUpgradeVersion("");

            final SmartDialog sd = new SmartDialog(getContext());

            String msg = getContext().getResources().getString(
                    R.string.iw, minVerName);
            int id = R.drawable.ki;
            if (!isSelfUpgrade) {
                msg = getContext()
                        .getResources()
                        .getString(R.string.iy,
                                minVerName);
                id = R.drawable.kl;
            }

            sd.setupIconListDialog(id, msg, new String[] {});
            sd.setDialogListener(new SmartDialog.KSmartDialogListener() {
                @Override
                public void onDialogClosed(int which, boolean[] checked) {
                    if (which == 0) {
                        Intent intent = DeviceUtils.buildMarketIntent(
                                getContext(), pkgName);
                        DeviceUtils.startActivitySafely(getContext(), intent);

                        // 二维码自更接入
                        if (pkgName.equals("cmbrowser.ext.qrcode")) {
                            new QrCodeReport().setAction(2).report();
                        }
                    }
                    sd.dismiss();
                }
            });
            sd.showSafely();

            // 二维码自更接入
            if (pkgName.equals("cmbrowser.ext.qrcode")) {
                new QrCodeReport().setAction(1).report();
            }
        }

        return showDialog;
    }


    /**
     * Only applies when AsyncTask's pool is a ThreadPoolExecutor; core threads may then time out
     * after 2 s idle.
     */
    static void configureThreadPool() {
        if (AsyncTask.THREAD_POOL_EXECUTOR instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor exec = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            exec.allowCoreThreadTimeOut(true);
            exec.setKeepAliveTime(2, TimeUnit.SECONDS);
        }
    }

    /**
     * Resumes the current tab and then starts, in order, prefetch (on Wi-Fi when enabled),
     * environment info, downloads, push, the locale receiver and the push id reports.
     */
    private void initTabsAndServices() {
        KTabController tabController = getTabController();
        if (tabController != null) {
            KTab tab = tabController.getCurrentTab();
            if (tab != null) {
                resumeTab(tab);

            }
            // 网页预读放在TabManager创建之后
            if (SettingsModel.getInstance().isPreloadWebsites()
                    && com.drarivik.browser.env.EnvInfo.isWifiNetwork(activity)) {
                PrefetchLoader.start();
            }
            com.drarivik.browser.env.EnvInfo.updateEnvInfo(activity);
            BrowserEngine.getInstance().initDownloadServices();
            PushInitializer.init(KApplication.getInstance()); // 初始化Push
            registerLocaleReceiver();
            scheduleReport();
            scheduleDailyReport();
            reportRegIdChange();
            syncPushId();
            // The preload manager attaches after the tab controller exists.
            PreloadWebViewManager.getInstance().attach(this.tabController, activity);
            NightModeInjector.getInstance().init();
            sendEmptyRegId();
            if (isExiting) {
                sendEmptyRegId();
            }
            KBrowserService.setCopyToOpenEnabled(KApplication.getInstance(), true);
        }
    }

    /**
     * True for MAIN or the app's own main action; any failure reading the intent gives false.
     */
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


    /**
     * Works only on the first call after the app returns from the background. A parked intent is
     * posted 200 ms later, replacing any earlier task.
     */
    private void handlePendingIntent() {
        if (inBackground) {
            inBackground = false;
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

    /**
     * The action is cleared before the popup opens, so a later pass over the same intent does not
     * open it again.
     */
    private void handleSearchWidgetClick(){
        Intent intent = activity.getIntent();
        if (intent != null && "com.drarivik.browser.ACTION_SEARCH_WIDGET_CLICK".equals(intent.getAction()) &&
                addressBar != null){
            intent.setAction("");
            addressBar.showAddressPopup(AddressBar.ClickSource.CLICK_WIDGET.ordinal());
        }
    }

    private void handleAssistIntent(){
        Intent intent = activity.getIntent();
        if (intent != null && Intent.ACTION_ASSIST.equals(intent.getAction()) &&
                addressBar != null){
            intent.setAction("");
            addressBar.showAddressPopup(AddressBar.ClickSource.SLIDEUP_HOME_KEY.ordinal());
        }
    }

    /**
     * The cache is read on a background thread and applied on the UI thread only after postInit.
     * tabsRestoreDone is set when no restore is due, on a cast failure, or on the UI thread before
     * restoring.
     */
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
                                        restoreSavedTabs(cached);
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

    /**
     * Needs API 14 or later and a saved current index above 0; for example, a saved index of 0
     * counts as nothing saved.
     */
    private boolean restoreSavedTabs(PageHistoryData data) {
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

    /**
     * The restore helper is created on first use; onDestroy detaches it.
     */
    private boolean restoreCoreTabs(PageHistoryData data) {
        if (tabRestoreHelper == null) {
            tabRestoreHelper = new com.drarivik.browser.core.glue.TabRestoreHelper(this);
        }

        return tabRestoreHelper != null ? tabRestoreHelper.restoreTab(data) : false;
    }

    private boolean hasSavedTabs(PageHistoryData data) {
        return (data != null) && (data.getCurrentIndex() > 0);
    }

    /**
     * The parked launch intent is handled after the restore, so it opens on top of the restored
     * tabs.
     */
    private void applyRestoredTabs() {
        handleLaunchIntent(pendingIntent);
        refreshCurrentTab();
    }

    /**
     * The saver is shared with saveTabs, and retry follows the argument: on from onResume, off
     * from onStart.
     */
    private void initCoreGlue(boolean shouldRestore) {
        if (mTabCacheSaver == null) {
            mTabCacheSaver = new com.drarivik.browser.core.glue.TabCacheSaver(tabController);
        }
        mTabCacheSaver.setRetryEnabled(shouldRestore);
    }

    /**
     * System settings load on a worker thread. A normal screenshot start waits for LaunchManager
     * to report UI ready before finishInitUI and postInit; otherwise both run at once.
     */
    private void startUiInit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BrowserUtils.initSystemSettings(activity);
            }
        }, "UI-InitSysSetting").start();

        if (!isFirstLaunch && useHomeScreenshot && !dataLoading) {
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

    /**
     * When a session restore is due, the intent is parked (except on recreation) for
     * handlePendingIntent or applyRestoredTabs. Otherwise it is handled now. Extension results are
     * handled in either case.
     */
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

    /**
     * The QR result URL is recorded in visited history, reported, and opened through command 8.
     */
    private void handleExtResult(Intent extIntent){
        Uri uri = extIntent.getData();
        if(uri != null){
            BookmarksContract.updateVisitedHistory(getContext().getContentResolver(), uri.toString(), "ext_qrcode", true);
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
    
    /**
     * Until the tab restore is done the intent is parked; afterwards it opens at once. Either way
     * an active event is reported.
     */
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
        reportHash.put("homepage_ad_enabled", AdSdkUtils.getHomepageAdEnabled());
        ReportHelper.reportEventWithOption("cmbrowser_active", reportHash, true);

    }

    /**
     * Handles an intent once: the parked copy and any delayed task are cleared first so it cannot
     * run twice.
     */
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
        reportHash.put("homepage_ad_enabled", AdSdkUtils.getHomepageAdEnabled());
        ReportHelper.reportEventWithOption("cmbrowser_active", reportHash, true);
        reportIntentSource(intent);
        // When restoring on start after postInit, the intent opens only if no tab exists. Before
        // postInit, or without restore, it always opens.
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

    /**
     * Only drarivik intents are reported, with the domain of their URL.
     */
    private void reportIntentSource(Intent intent){
        if(IntentUtils.isDrarivikIntent(intent)){
            UrlReport.reportUrl(40, UrlData.fromIntent(activity.getContentResolver(), intent).getDomain());
        }
    }

    @Override
    public void setTranslationX(float target) {
        if (mViewController != null) {
            mViewController.setTranslationX(target);
        }
    }

    public static int sStartMode = 1;
    Runnable hideRunnable;

    @Override
    public void setTranslationY(float y) {
        if (mViewController != null) {
            mViewController.setTranslationY(y);
        }
    }

    public boolean isVideoDownloadEnabled() {
        return com.drarivik.browser.utils.DeviceUtils.isMediaDownloadEnabled();
    }

    @Override
    public void setContainerVisibility(int visibility) {
        if (mViewController != null) {
            mViewController.setVisibility(visibility);
        }
    }

    @Override
    public void setAnimating(boolean animating) {
        // Each call restarts the 1000 ms delay of hideRunnable on uiHandler.
        uiHandler.removeCallbacks(hideRunnable);
        uiHandler.postDelayed(hideRunnable, 1000L);
        // isAnimating() returns this flag.
        isAnimating = animating;
    }

    public boolean isAnimating() {
        return this.isAnimating;
    }

    @Override
    public View getContentView() {
        return mViewController != null ? mViewController.getHomeView() : null;
    }

    /**
     * Leaves grid edit mode on the home page if it is active.
     */
    private void dismissPendingView() {
        if (mViewController != null && mViewController.isGridEditMode()) {
            mViewController.resetGridEditStatus();
        }
    }

    public void ensureInitialized() {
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
        // The result may come on another thread, so both outcomes post to uiHandler. A sensitive
        // word goes to the info bar; otherwise the current tab gets the remind check when it is
        // shown.
        DataManager.getInstance().getKeywordProvider().checkSensitiveWord(url,
                new KeywordSensitiveProvider.IsSensitiveWordCallback() {
                    @Override
                    public void onResult(boolean isSensitive) {
                        if (isSensitive) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mInfoBarController.onVisitUrl(url);
                                }
                            });
                        } else {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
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

    /**
     * Shows the night mode prompt over the main view and records that an info bar was shown.
     */
    public void showInfoBar() {
        if (browserMainView != null) {
            mInfoBarController.showNightModePrompt(this.activity, browserMainView);
            AppEnvironment.sInfoBarShown = true;
        }
    }

    /** A rate dialog the user opened himself was closed: the menu it came from closes with it. */
    public void onRateDismissed() {
        if (menuDialog != null) {
            menuDialog.dismissMenu();
        }
    }

    /**
     * Home tabs get a fixed subtitle and web tabs none.
     */
    public String getTabSubtitle(KTab tab) {
        Context ctx = KApplication.getInstance();
        if (tab.isHomeOrLastHome()) {
            return ctx.getResources().getString(R.string.o2);
        }

        return null;
    }

    public void onTabPaused(KTab tab) {
    }

    public void onTabResumed(KTab tab) {
    }

    public void onTabViewPaused(KTab tab) {

    }

    public void onTabViewResumed(KTab tab) {
    }

    public void setHomeDragBlocked(boolean blocked) {
        if (mViewController != null)
            mViewController.setDragBlocked(blocked);
    }

    /**
     * Static, so the receiver is registered once per process on the application context and
     * survives activity recreation.
     */
    private static BroadcastReceiver localeReceiver;

    private void registerLocaleReceiver() {
        if (localeReceiver != null) {
            return;
        }
        BrowserLog.info("MainController", "registerForKeyConfigChange");
        Context appContext = KApplication.getInstance().getApplicationContext();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        BroadcastReceiver configChange = new LocaleChangedReceiver();
        appContext.registerReceiver(configChange, filter);
        localeReceiver = configChange;

    }

    private void scheduleReport() {
        if (AppUpgradeManager.getInstance().getUpgradeFlag()) {
            sendEmptyRegId();
        }
    }

    /**
     * The alive report is due every five hours (18000000 ms). A due time of 0 sets the first one
     * without reporting; a passed due time reports and sets the next.
     */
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

    /**
     * A previous id is reported only when both ids exist and they differ.
     */
    private void reportRegIdChange() {
        Context applicationContext = activity.getApplicationContext();
        if (!GcmSdkHelper.isGcmAvailable(applicationContext)) {
            return;
        }

        String regId = PushPreferences.getInstance(applicationContext).getRegId();
        String oldRegId = PushPreferences.getInstance(applicationContext).getPreviousRegId();

        if (!TextUtils.isEmpty(regId) && !TextUtils.isEmpty(oldRegId)) {
            if (!regId.equals(oldRegId)) {
                reportRegId(oldRegId);
            }
        }
    }


    private void reportRegId(final String regId) {
        sendRegIdIntent(regId);
    }

    /**
     * The report service starts on the data thread with the given id as "oregid".
     */
    private void sendRegIdIntent(final String regId) {
        final Context appContext = activity.getApplicationContext();
        ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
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

    /**
     * An empty browser copy takes the push id. A different non-empty push id is stored and also
     * triggers a report. Any other case changes nothing.
     */
    private void syncPushId() {
        Context context = activity.getApplicationContext();
        String pushId = PushUrls.getStoredRegId(context);
        String browserPushId = SettingsModel.getInstance().getConfigMcc();

        boolean needSendPushId = false;
        boolean needUpdatePushId = true;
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

    /**
     * The click is reported on its own thread with type 2; the registration id is added only when
     * isExiting is set.
     */
    private void reportPushClick(final Intent intent) {
        final String pushId = intent.getStringExtra("pushid");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                PushStatReporter reporter = PushStatReporter.getInstance(getContext());
                reporter.setPushId(pushId);
                reporter.setReportType(2);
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

    /**
     * With init every data kind is cleared; otherwise only the kinds enabled in the settings.
     * Passwords also clear form data.
     */
    public void refreshSettings(boolean init) {

        SettingsModel model = SettingsModel.getInstance();
        boolean clearHistory = model.isClearHistoryRecord();
        boolean clearPageCache = model.isClearPageCache();
        boolean clearLocation = model.isClearLocationInfo();
        boolean clearPwd = model.isClearPwd();
        boolean clearCookie = model.isClearCookie();

        if (clearHistory || init) {
            model.clearBrowsingHistory();
        }

        if (clearPageCache || init) {
            model.clearCache();
        }

        if (clearLocation || init) {
            model.clearLocationAccess();
        }

        if (clearPwd || init) {
            model.clearPasswords();
            model.clearFormData();
        }

        if (clearCookie || init) {
            model.clearCookies();
        }

    }

    /**
     * Names outside this list map to 0; for example, "Bing" gives 4.
     */
    public static byte getSearchEngineId(String engineTitle) {
        byte engineId = 0;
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

    public EventBus getEventBus() {
        return mEventBus;
    }

    /**
     * The news feed controller that the home news card and news pages share, made on first use
     * over this controller's event bus.
     */
    public NewsController getNewsController() {
        if (mNewsController == null) {
            mNewsController = new NewsController(mEventBus);
        }
        return mNewsController;
    }

    private com.drarivik.browser.home.view.news.NewsController mHomeNewsController;

    /**
     * The controller of the home page's news list and detail pages, made on first use.
     */
    public com.drarivik.browser.home.view.news.NewsController getHomeNewsController() {
        if (mHomeNewsController == null) {
            mHomeNewsController = new com.drarivik.browser.home.view.news.NewsController(browserMainView, this);
        }
        return mHomeNewsController;
    }

    /**
     * Opens the home page's news list over the home page of the current tab.
     */
    public void openNewsList() {
        getHomeNewsController().openNewsList(getCurrentTab());
    }

    /**
     * Showing takes effect at once; hiding is posted, so it happens after the current frame's
     * work.
     */
    public void setToolbarVisibility(final int visibility) {
        if (backgroundView != null) {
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
    public <T> T getAdBlocker(int type) {
        T ret = null;
        switch (type) {
            case 1:
                ret = (T) mAdBlocker;
                break;
            default:
                break;
        }
        return ret;
    }

    public ResourceBlocker getResourceBlocker() {
        return mResourceBlocker;
    }

    /**
     * Blocking needs both the runtime switch and the ad block setting.
     */
    public boolean isAdBlockEnabled() {
        return blockAds && SettingsModel.getInstance().isAdblockOpen();
    }

    public void setBlockAds(boolean value) {
        if (blockAds != value) {
            blockAds = value;
        }
    }

    /**
     * Filters load only when the blocker reports status 0; other states are left alone.
     */
    public void toggleAdBlock() {
        {
            switch (mAdBlocker.getLoadingStatus()) {
                case 0:
                    mAdBlocker.loadFilters(true);
                    break;
            }
        }
    }

    /**
     * With debug logging on, a system property can set the gap in seconds. The list file is read
     * line by line as UTF-8, and each URL is scheduled one gap after the previous.
     */
    public void loadTestWebs() {
        if (DebugLog.debugEnabled) {
            String delay = android.os.SystemProperties.get("debug.armorfly.test_web_time", "");
            if (delay != null && delay != "") {
                try {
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
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                String nextLine;
                while ((nextLine = reader.readLine()) != null) {
                    testWebs.add(nextLine);
                }
                reader.close();
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Earlier scheduled test URLs are dropped first. For example, three URLs at the default
        // gap open at 0, 8000 and 16000 ms.
        int delay = 0;
        uiHandler.removeMessages(101);
        for (int i = 0; i < testWebs.size(); i++) {
            DebugLog.logToConsole("TEST_WEB", "request test web url:" + testWebs.get(i));
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(101, 0, 0, testWebs.get(i)), delay);
            delay += mTestDelay;
        }
    }

    /**
     * Returns an empty string on home pages or when any link to the platform WebView is missing.
     */
    public String getCurrentUrl() {
        if (tabController != null) {
            KTab tab = tabController.getCurrentTab();
            if (tab != null && !tab.isHomeOrLastHome()) {
                KWebView kWebView = tab.getActiveWebView();
                if (kWebView != null) {
                    WebView webView = kWebView.getWebView();
                    if (webView != null) {
                        return webView.getUrl();
                    }
                }
            }
        }
        return "";
    }

    public boolean isInBackground() {
        return inBackground;
    }

    /**
     * Cancels the timeout, removes the bar and unregisters the home key receiver once;
     * mReceiverUnregistered keeps that second step from running twice.
     */
    private void removeTempView() {
        try {
            uiHandler.removeCallbacks(delayedTask);
            synchronized (lockBytes) {
                rootView.removeView(bottomBarView);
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

    public DownloadDoneView getDoneView() {
        return downloadDoneView;
    }

    public boolean isCustomViewActive() {
        return customViewActive;
    }

    /**
     * Type 1 for the unsafe warning page and 2 for any other page.
     */
    private byte getSafeUrlType(String url) {
        byte type = 2;
        if (url.contains("http://safety.example/webpage/unsafe.html")) {
            type = 1;
        }
        return type;
    }

    private INativeAd getNativeAd() {
        return AdLoaderFactory.getInstance().getLoader(BrowserConfig.getSplashChannelAb()).pollAd();
    }

    /**
     * True when the current count has reached the minimum, the shows are under the limit, and the
     * flag is open; new users can be held back for the configured hours. For example, current 2,
     * minimum 2, shows 0 and limit 1 give true.
     */
    public static boolean shouldShowAd(CommonPrefs prefs, boolean shouldSkipNewUser, int currentCount, int minCount
            , int currentShowTimes, int showTimes, boolean isOpen) {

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
     * Copies the splash settings from BrowserConfig into CommonPrefs, where showSplashAd reads
     * them.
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

    /**
     * Full-screen cover for a page's custom view. In video mode a control panel sits over the
     * video, and the back key goes through the panel before hideCustomView.
     */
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

        /**
         * Takes every touch, so nothing under the custom view receives it.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }

        void addVideoView(View view) {
            addView(view, MATCH_PARENT_PARAMS);
            if (mVideoMode) {
                mVideoPanel = new VideoControllerPanel(getContext());
                addView(mVideoPanel, MATCH_PARENT_PARAMS);
                mVideoPanel.setVideoView(view);
            }
        }

        void stopVideo() {
            if (mVideoMode) {
                mVideoPanel.resetBrightness();
            }
        }

        /**
         * True when the video panel handled back itself; then the custom view stays.
         */
        boolean isVideoPlaying() {
            if (mVideoMode) {
                return mVideoPanel.handleBack();
            }

            return false;
        }

        /**
         * In video mode back is tracked on down and acted on at up, where the view hides unless
         * the panel handled it. Other keys follow the normal path.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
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
}
