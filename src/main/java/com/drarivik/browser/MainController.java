package com.drarivik.browser;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.cmcm.cmadsdk.ads.INativeAd;
import com.drarivik.android.app.CustomActivity;
import com.drarivik.logging.DebugLog;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.content.widget.infobar.InfoBarController;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.core.glue.TabCacheSaver;
import com.drarivik.browser.core.glue.TabRestoreHelper;
import com.drarivik.browser.core.kandroidwebview.ElementWebView;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.home.view.HomeView;
import com.drarivik.browser.home.view.HomeViewBase;
import com.drarivik.browser.horoscope.HoroscopeEventHandler;
import com.drarivik.browser.http.HttpRequestExecutor;
import com.drarivik.browser.http.NetworkStateObserver;
import com.drarivik.browser.imageblock.ImageBlocker;
import com.drarivik.browser.model.IHistory;
import com.drarivik.browser.model.impl.HistoryItem;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.notification.SearchNotification;
import com.drarivik.browser.peripheral_logic.frequently_visit_remind.FrequentlyVisitRemind;
import com.drarivik.browser.report.OldUserGuideReport;
import com.drarivik.browser.report.PermissionReport;
import com.drarivik.browser.screen.BookmarkFavorites;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.FullScreenStatus;
import com.drarivik.browser.screen.VirusDownloadHandler;
import com.drarivik.browser.screen.controller.IActivityController;
import com.drarivik.browser.service.NotificationService;
import com.drarivik.browser.tabswitch.MultiWindowController;
import com.drarivik.browser.tabswitch.ThumbnailCache;
import com.drarivik.browser.ui.BrowserMainView;
import com.drarivik.browser.ui.BrowserRootView;
import com.drarivik.browser.ui.MenuItemFilter;
import com.drarivik.browser.ui.SlidingMenuSpec;
import com.drarivik.browser.ui.animation.HWSwitchAnimation;
import com.drarivik.browser.ui.animation.NotificationBanner;
import com.drarivik.browser.ui.animation.ParticleLaunchAnimator;
import com.drarivik.browser.ui.widget.ToastUtils;
import com.drarivik.browser.ui.widget.ToolBar;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.view.DownloadDoneView;
import com.drarivik.browser.view.controller.HomeController;
import com.drarivik.browser.view.controller.SecurityPageController;
import com.drarivik.browser.view.impl.AddressBar;
import com.drarivik.browser.view.impl.FullScreenTool;
import com.drarivik.browser.view.impl.KOfflinePagesSubMenuPopWindow;
import com.drarivik.browser.view.impl.PageFindView;
import com.drarivik.browser.view.impl.ShareHelper;
import com.drarivik.browser.view.impl.SmartInputPage;
import com.drarivik.browser.view.impl.menu.KMenuPopWindow;
import com.drarivik.browser.view.impl.menu.MenuDialog;
import com.drarivik.download_refactor.DownloadController;
import com.drarivik.download_refactor.DownloadInfo;
import com.drarivik.download_refactor.DownloadManagerImp;
import com.drarivik.download_refactor.handler.DownloadHandler;
import com.drarivik.safe.SafeService;
import com.telbenex.cc.R;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import ks.cm.antivirus.privatebrowsing.adblock.PBAdBlocker;
import ks.cm.antivirus.privatebrowsing.matching.ResourceBlocker;

@SuppressLint("DefaultLocale")
public class MainController implements Command.Filter, KTabController.Delegate, KTabController.IKTabActionListener,
        FullScreenStatus.IFullScreenObserver, IActivityController, HWSwitchAnimation.Delegate {

    /**
     * Wraps an intent so handleIntent can be posted to run later.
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

    public interface ChangePageFontSizeCallBack {
        void onChange(int fontSize);
    }

    /**
     * The title is read from resources when the enum is first used, so the application instance
     * must already exist by then.
     */
    public static enum SlidingMenuType{
    	
    	NORMAL (R.string.mq,new MenuItemFilter());
    	
    	String title = null;
    	SlidingMenuSpec menuSpec = null;
    	
    	private SlidingMenuType(int titleRes, SlidingMenuSpec menuSpec){
    		title = KApplication.getInstance().getResources().getString(titleRes);
    		this.menuSpec = menuSpec;
    	}
    	
    	public SlidingMenuSpec getMenuSpec(){
    		return menuSpec;
    	}
    }

	public static enum PageType {
		None, HomePage, WebPage, Address, Search;
		
		/**
		 * Every page type starts with the NORMAL sliding menu.
		 */
		private SlidingMenuType menuType = SlidingMenuType.NORMAL;
		public SlidingMenuType getMenuType() {
			return menuType;
		}
	}

	public static int MODE_NORMAL = 1;
	public static int MODE_PRIVATE = 2;
    private static int delayMS = 1000;
	/**
	 * One shared instance, filling the parent in both directions.
	 */
	private static final FrameLayout.LayoutParams MATCH_PARENT_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	private static boolean fraudPreventionEnabled = false;

	private ViewGroup webContainer;
    private SmartInputPage smartInputPage;
    private ParticleLaunchAnimator launchAnimator;
    private KOfflinePagesSubMenuPopWindow offlinePagesMenu;
    private HWSwitchAnimation switchAnimation;
	private boolean bookmarked;
	private Vector<HistoryItem> homeItems;
    private HomeController homeController;
    private MultiWindowController multiWindowController;
	private ContentFrameLayout contentLayout;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
	private int savedOrientation;
	private View backgroundView;
	private int savedSystemUiVisibility;
	private boolean isCustomViewShown;
	private PageFindView pageFindView;
	private long lastTime;
	private InputMethodManager inputMethodManager;
	private MenuDialog menuDialog;
	private boolean isInitialized;
	private boolean hasHomePage;
    private boolean isPaused;
    private ChangePageFontSizeCallBack fontSizeCallback;
    private View guideView;
	private DownloadDoneView downloadDoneView;
    private View downloadDesktopView;
    private boolean isResumed;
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
    private boolean isStarted;
	private boolean dataLoading;
	private BrowserRootView rootView;
    private AddressBar addressBar;
    private ToolBar toolBar;
	private final int maxTabs = 1000;
	private boolean overlayShown = false;
	FullScreenStatus fullScreenStatus = null;
	private ArrayList<Command.Filter> filters = new ArrayList<Command.Filter>();
	private String lastInput = "0";
	private boolean hasPendingLoad = false;
    private boolean isFirstLaunch = false;
	private TabRestoreHelper cleanupHelper = null;
	private boolean homeRequested = false;
	private boolean created = true;
	private Intent pendingIntent = null;
	private boolean isSearchIntentHandled = false;
	private FrequentlyVisitRemind mFrequentRemind = new FrequentlyVisitRemind();
	public boolean isExiting = true;
	private boolean guideShown = false;
    private float mBrightness = 0.0F;
	private long lastActionTime = 0L;
	public byte exitMode = 4;
    private byte[] lockBytes = new byte[0];
	private boolean needSaveState = false;
	private boolean needRestoreState = false;
	private boolean isSwitching = false;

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

    NotificationService.Listener notificationListener = new NotificationService.Listener() {
        @Override
        public void notify(int type, Object key, Object value) {
            // String.valueOf turns a null key into "null", which never matches. The value must be
            // a Boolean, or the cast throws.
            if (type == NotificationService.TYPE_SETTING_CHANGED && "fraud_prevention".equals(String.valueOf(key))) {
                fraudPreventionEnabled = (Boolean) value;
            }
        }
    };
    
    /**
     * Bound to the main looper, so every case below runs on the UI thread whichever thread posts
     * the message. 101 opens the String URL in msg.obj, 102 applies a link menu action, and 103
     * reports a finished download.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {   
                case 101 :
                {
	                DebugLog.logToConsole("TEST_WEB", "load test web url:" + msg.obj);
	                openTabWithReport(new UrlData((String) msg.obj), 4, 1);
	                break;
                }
                case 102 :
                {
                	
                	String url = msg.getData().getString("url");
                	if(TextUtils.isEmpty(url)){
                		return;
                	}
                	
                	HashMap<String, KWebView> linkMap = (HashMap)msg.obj;
                	KWebView webView = linkMap.get("_web_view_");
                	// Drops the action if the tab has changed since the menu was raised, so it
                	// never applies to another page. msg.obj must be a HashMap holding the
                	// originating view under "_web_view_".
                	if(getCurrentWebView() != webView){
                		return;
                	}
                	
                	// arg1 carries the string resource id of the chosen menu entry. Several ids
                	// share one action.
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
						loadUrl(url);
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
                	// msg.obj must be a non-null Boolean, or unboxing throws. True shows the done
                	// view. False asks the download manager for a message 2000 ms later.
                	boolean b = (Boolean)msg.obj;
                	if (b) {
                		downloadDoneView.setVisible(b);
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

    private KMenuPopWindow menuPopWindow = null;
    private String pendingUrl = "";
    private String pendingTitle = "";
    public int pendingTabIndex = -1;

    // Receives download state broadcasts from the download service
    private final BroadcastReceiver downloadServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing type extra defaults to -1 and reaches the unknown-type log branch. A
                // missing id arrives as -1.
                int type = intent.getIntExtra("download_broadcast_type", -1);
                long downloadId = intent.getLongExtra("download_id", -1L);
                if (type == 1) {
                    int reason = intent.getIntExtra("download_reason", -1);
                    int status = intent.getIntExtra("download_status", -1);
                    DownloadController.getInstance().manager.onStatusChanged(downloadId, status, reason);
                } else if (type == 2) {
                    long currentBytes = intent.getLongExtra("download_current_bytes", -1L);
                    long totalBytes = intent.getLongExtra("download_total_bytes", -1L);
                    long speedBytes = intent.getLongExtra("download_speed_bytes", -1L);
                    DownloadController.getInstance().manager.onProgressChanged(downloadId, currentBytes, totalBytes, speedBytes);
                } else if (type == 3) {
                    intent.getLongExtra("download_task_count", 0L);
                    intent.getBooleanExtra("download_task_count_param1", false);
                } else if (type == 4) {
                    boolean added = intent.getBooleanExtra("download_item_add_ret", false);
                    DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("download_item_info");
                    DownloadController.getInstance().manager.onItemAdded(added, downloadId, info);
                } else if (type == 5) {
                    boolean showBubble = intent.getBooleanExtra("download_red_bubble_show", false);
                    // While the download screen is on top, the stored bubble info is cleared
                    // instead of showing a bubble. With the toolbar hidden a tip is shown instead.
                    // Otherwise the toolbar bubble is shown and the shown flag is persisted.
                    if (showBubble) {
                        Activity topActivity = KApplication.getInstance().getTopActivity();
                        if (topActivity != null && topActivity.getLocalClassName()
                                .equals("com.drarivik.toolkit.download.DownloadActivity")) {
                            BrowserPrefs.getInstance(context).setDownloadBubbleInfo("");
                        } else if (isToolBarHidden()) {
                            showDownloadBubbleTip();
                        } else if (toolBar != null) {
                            toolBar.setDownloadBubbleVisible(true);
                            BrowserPrefs.getInstance(activity).setDownloadBubbleShown(true);
                        }
                    } else if (toolBar != null) {
                        toolBar.setDownloadBubbleVisible(showBubble);
                        BrowserPrefs.getInstance(activity).setDownloadBubbleShown(showBubble);
                    }
                } else if (type == 6) {
                    VirusDownloadHandler.showVirusResult((DownloadInfo) intent.getSerializableExtra("download_item_info"),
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

    private NetworkStateObserver.NetworkStateListener networkStateListener = new NetworkStateObserver.NetworkStateListener() {
        @Override
        public void onNetworkChanged(NetworkInfo info) {
            if (info != null) {
                // A null NetworkInfo is ignored. Otherwise the availability is forwarded and
                // logged.
                boolean available = info.isAvailable();
                onNetworkToggle(available);
                BrowserLog.d("MainController", "onNetworkToggle:" + available);
            }
        }
    };

    Runnable stopAnimatingRunnable = new Runnable() {
        @Override
        public void run() {
            setAnimating(false);
        }
    };

    private ClipboardManager.OnPrimaryClipChangedListener clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            try {
                // Any clipboard read failure is swallowed so it never escapes the system callback.
                BrowserUtils.checkClipboard(getContext(), null, "text/cmb.copy");
            } catch (Exception e) {}
        }
    };

    private boolean clipListenerAdded = false;
    private int mTestDelay = 8000;
    private boolean testUrlLoaded = false;

    private final BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        final String reasonKey = "reason";
        final String homeKey = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The system sends CLOSE_SYSTEM_DIALOGS with reason "homekey" when the home button is
            // pressed. The report is made only while the guide is visible.
            if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey") && guideView != null
                        && guideView.isShown()) {
                    OldUserGuideReport.report(5);
                }
            }
        }
    };

    private Runnable guideTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Report 6 is sent only if the guide is still on screen when the timeout fires. The
            // guide is removed either way.
            if (guideView != null && guideView.isShown()) {
                OldUserGuideReport.report(6);
            }
            removeGuideView();
        }
    };

    private boolean leftByHomeKey = false;

    private final BroadcastReceiver adHomeKeyReceiver = new BroadcastReceiver() {
        final String reasonKey = "reason";
        final String homeKey = "homekey";
        final String recentAppsKey = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                // Leaving through home or recents while an ad view exists sets leftByHomeKey, and
                // the receiver then unregisters itself. An unregister failure, such as a second
                // broadcast after removal, is ignored.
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

	private Activity activity;
	private SettingsModel appSettings;
	private IHistory history;
    private StatusManager mHomeCard;
    private DownloadHandler downloadHandler;
    KTabController tabController;
    private int toolbarHeight;
    FullScreenTool fullScreenTool;
    private boolean fromSearch;
    private SecurityPageController securityController;
    private InfoBarController mInfoBarController;
	private boolean isTabRestored;
    private EventBus mEventBus;
    private HttpRequestExecutor httpClient;

    /**
     * Field order matters here. The tab controller must exist before ThumbnailCache,
     * BookmarkFavorites and InfoBarController receive it. isExiting and fromSearch are set before
     * initMainView() runs.
     */
    public MainController(Activity a, Bundle savedInstanceState) {
        activity = a;
        if (savedInstanceState != null) {
            isFirstLaunch = true;
		}
        setAnimating(true);
		this.appSettings = SettingsModel.getInstance();
		this.history = BrowserEngine.getInstance().getAppDataManager().getHistory();
		SettingsModel.getInstance().setMainController(this);

		mHomeCard = new StatusManager(this);
		downloadHandler = new DownloadHandler(this);
		this.tabController = new KTabController(this);
		this.tabController.setDelegate(this);
		this.tabController.setActionListener(this);
		ThumbnailCache.getInstance().init(this.tabController, a);
		
		BookmarkFavorites.getInstance(getContext()).setTabController(tabController);

		// Resolves the theme's actionBarSize into pixels. For example, 56dp at density 3.0 gives
		// 168 px.
		TypedValue tv = new TypedValue();
		a.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, a.getResources().getDisplayMetrics());

        fullScreenTool = new FullScreenTool(activity, this);
        fullScreenStatus = new FullScreenStatus(this);
		fullScreenStatus.addObserver(this);
		fullScreenTool.setFullScreenStatus(fullScreenStatus);
		// fullScreenStatus is added to the filters before this controller, so it sits first in the
		// list.
		addFilter(fullScreenStatus);
		addFilter(this);
		
		// isExiting starts from the save-tabs setting rather than its field default.
		isExiting = AppEnvironment.isSaveTabsEnabled();
		fromSearch = isIntentHandled();

		initMainView();
		
		securityController = new SecurityPageController(this);
		SafeService.getInstance().addPhishingUrlListener(securityController);
		 
		NetworkStateObserver.register(activity.getApplicationContext());
        
        this.mInfoBarController = new InfoBarController(this, this.tabController);
        
        isTabRestored = false;

        if (this.appSettings.isNotificationSearch()) {
            SearchNotification.show();
        }
        
        mEventBus = new EventBus();
        httpClient = new HttpRequestExecutor();
        // The search-notification event is sent at most once. The reported flag is set even when
        // notification search is off, so turning it on later reports nothing.
        if (AppEnvironment.needReportSearchNotification()) {
        	if (SettingsModel.getInstance().isNotificationSearch()) {
        		HashMap<String, String> map = new HashMap<String, String>();
            	map.put("action", "1");
            	map.put("engine", "0");
            	StatisticsReporter.reportEventWithOption("cmbrowser_browsing_search", map, true);
			}
        	AppEnvironment.markSearchNotificationReported();
		}
	}
    
    public boolean hasLoadedTab() {
		// True only when a current tab exists and is not showing the home page.
		return getCurrentTab() != null && !getCurrentTab().isHomeOrLastHome();
	}
	
	public Tab getCurrentTab(){
    	// Returns null before the tab controller is set.
    	if (tabController!=null) {
    		return tabController.getCurrentTab();
		}
    	return null;
    }
    	
    public void refreshHomePage() {
    	// Nothing is done until the root view exists. The home view is built only once, while it
    	// is still null.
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

                    // If inflation fails the process is killed rather than left running without a
                    // home view.
                    try {
                   	 homeView = (HomeView) getActivity().getLayoutInflater().inflate(R.layout.c5, null);
        			} catch (Exception e) {
        				DebugLog.log("MainController", "inflate exception and kill self :" + e.toString());
                        android.os.Process.killProcess(android.os.Process.myPid());
        			}
        			// Inserted at index 0 so the home view sits beneath any other children of its
        			// root.
        			homeViewRoot.addView(homeView.getRootView(), 0);
    			 }
                // The home view is attached to the controller before the engine is told its data
                // changed and marked ready.
                homeController.setHomeView(homeView);
    			BrowserEngine.getInstance().notifyHomeDataChanged();
    			BrowserEngine.getInstance().markEngineReady();
		}
    }
    
    public final Handler getUiHandler(){
    	return uiHandler;
    }
    
    public boolean isMenuShowing(){
    	// True if either the menu dialog or the offline pages menu is on screen.
    	return (menuDialog!=null && menuDialog.isShowing()) || (offlinePagesMenu!=null && offlinePagesMenu.isShown());
    }
    
    public void saveWebPage() {
    	// Without storage permission the save is deferred to the permission result. A grant saves
    	// the page and a denial shows a toast. The report source is set before the request is
    	// made.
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

    private void saveCurrentPage() {
        Tab currentTab = getTabController().getCurrentTab();
        if (currentTab == null) {
			return;
		}
        // The home page cannot be saved. A page still loading is refused with a toast, and an page
        // already saved as an archive is not saved again.
        if (currentTab.isHomeOrLastHome()) {
            ToastUtils.showLongToast(activity, R.string.kz);
        } else {
            final KWebView webView = currentTab.getActiveWebView();
            if (currentTab.isFullyLoaded()) {
                if (isMhtPage(currentTab)) {
                    ToastUtils.showShortToast(activity, R.string.s_);
                } else {
                	String pageTitle = null ;
                	ElementWebView view = webView.getWebView();
			        if (view != null) {
			            pageTitle = view.getTitle();
			            String pageUrl = view.getUrl();
			            // With no page title, the host of the page URL becomes the file name base.
			            if (TextUtils.isEmpty(pageTitle) && !TextUtils.isEmpty(pageUrl)) {
							pageTitle = Uri.parse(pageUrl).getHost();
						}
			        }
                	view.saveWebArchive(buildMhtFileName(pageTitle), false, new ValueCallback<String>() {
                			
                		@Override
            			public void onReceiveValue(String value) {
							// An empty callback value means the archive was not written. Otherwise
							// only the part after the last separator is shown, so "dir/page.mht"
							// shows as "page.mht".
							if (!TextUtils.isEmpty(value)) {
								if (value.lastIndexOf(File.separator)>-1) {
									String fileName = value.substring(value.lastIndexOf(File.separator) + 1, value.length());
									downloadDoneView.setFileName(fileName);
								}else {
									downloadDoneView.setFileName(value);
								}
								downloadDoneView.setVisible(true);
								downloadDoneView.showTitleAndSize(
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
}
