package com.drarivik.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.content.widget.infobar.InfoBarController;
import com.drarivik.browser.content.widget.site.SiteItem;
import com.drarivik.browser.core.glue.TabCacheSaver;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.events.AppExitEvent;
import com.drarivik.browser.ext.ExtensionManager;
import com.drarivik.browser.ext.ICMBExtension;
import com.drarivik.browser.ext.IRequest;
import com.drarivik.browser.ext.OnRequestLaunchListener;
import com.drarivik.browser.model.IHistory;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.peripheral_logic.frequently_visit_remind.FrequentlyVisitRemind;
import com.drarivik.browser.report.FbvdReport;
import com.drarivik.browser.report.MenuClickReport;
import com.drarivik.browser.report.QrCodeReport;
import com.drarivik.browser.screen.FullScreenStatus;
import com.drarivik.browser.screen.ScreenCapture;
import com.drarivik.browser.screen.controller.IActivityController;
import com.drarivik.browser.shortcut.ShortcutHelper;
import com.drarivik.browser.tabswitch.MultiWindowController;
import com.drarivik.browser.ui.BrowserRootView;
import com.drarivik.browser.ui.SlidingMenuSpec;
import com.drarivik.browser.ui.animation.HWSwitchAnimation;
import com.drarivik.browser.ui.animation.ParticleLaunchAnimator;
import com.drarivik.browser.ui.widget.ToastUtil;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.view.controller.HomeController;
import com.drarivik.browser.view.draggrid.DragGridViewController;
import com.drarivik.browser.view.impl.AddressBar;
import com.drarivik.browser.view.impl.FullScreenTool;
import com.drarivik.browser.view.impl.PageFindView;
import com.drarivik.browser.view.impl.menu.KMenuPopWindow;
import com.drarivik.browser.view.impl.menu.MenuDialog;
import com.drarivik.browser.view.impl.menu.MenuItemChecker;
import com.drarivik.logging.DebugLog;
import com.drarivik.toolkit.QuickSiteSelfDefineView;
import com.drarivik.toolkit.ToolkitActivity;
import com.drarivik.toolkit.download.DownloadActivity;
import com.telbenex.cc.R;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.HashMap;

import ks.cm.antivirus.privatebrowsing.adblock.PBAdBlocker;

@SuppressLint("DefaultLocale")
public class MainController implements Command.Filter, KTabController.Delegate,
		KTabController.IKTabActionListener, FullScreenStatus.IFullScreenObserver,
		IActivityController, HWSwitchAnimation.Delegate {
	public static int MODE_NORMAL = 1;
	private static int defaultDelayMs = 1000;
	/**
	 * A single params instance is shared by every custom-view container.
	 */
	private static final FrameLayout.LayoutParams MATCH_PARENT_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Wraps handleIntent so it can be posted and run later.
	 */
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

	private final BroadcastReceiver dialogCloseReceiver;

	private ArrayList<Command.Filter> filters;

	public enum PageType {
		None,
		HomePage,
		WebPage,
		Address,
		Search;

		private SlidingMenuType menuType = SlidingMenuType.NORMAL;

		public SlidingMenuType getMenuType() {
			return menuType;
		}
	};

	public interface ChangePageFontSizeCallBack {
		void onFontSizeChanged(int currentSize);
	}

	public enum SlidingMenuType {
		/**
		 * The title is read from the application's resources when the enum is first loaded, so
		 * KApplication must be set up by then.
		 */
		NORMAL(com.telbenex.cc.R.string.mq, new com.drarivik.browser.ui.MenuItemFilter());
		String title = null;

		SlidingMenuType(int titleId, SlidingMenuSpec menuFilter) {
			this.title = KApplication.getInstance().getResources()
					.getString(titleId);
			this.menuSpec = menuFilter;
		};

		SlidingMenuSpec menuSpec = null;

		public SlidingMenuSpec getMenuSpec() {
			return menuSpec;
		}

	}

	private boolean isPaused;

	private boolean findModeActive;

	private Activity activity;
	private ViewGroup webContainer;
	private BrowserRootView rootView;

	private KTabController tabController;
	private KMenuPopWindow menuPopWindow;

	FullScreenStatus fullScreenStatus;
	FullScreenTool fullScreenTool;

	private AddressBar addressBar;
	private TabCacheSaver mCleanHelper;

	private InputMethodManager inputMethodManager;

	private IHistory history;
	private UiController uiController;

	private boolean isOverlayShown;

	private String pendingTitle;
	private String pendingUrl;
	private EventBus mEventBus;

	private FrequentlyVisitRemind mFrequentRemind;

	private View backgroundView;
	private boolean fullScreen;

	private boolean isResumed;
	private boolean killOnExit;
	private long lastTime;

	private MenuDialog menuDialog;
	private boolean quitDirectly;
	public byte exitMode;
	private ChangePageFontSizeCallBack fontSizeCallback;

	private PageFindView pageFindView;

	private void onMenuItemClick(int itemId, ICMBExtension extension) {
		// Items not allowed on the home page show a toast and return here, leaving the menu open.
		if (!MenuItemChecker.isAvailableOnHome(itemId)) {
			Tab tab = getTabController().getCurrentTab();
			if (tab != null && tab.isHomeOrLastHome()) {
				ToastUtil.show(getContext2(), R.string.kz);
				return;
			}
		}
		SettingsModel settings = SettingsModel.getInstance();
		switch (itemId) {
			case 1:
				ToolkitActivity.launch(activity, 8, R.layout.a8);
				break;
			case 2:
				ToolkitActivity.launch(activity, 8, R.layout.d);
				break;
			case 3: {
				Intent intent = new Intent(activity, DownloadActivity.class);
				intent.putExtra("extra_from", DownloadActivity.FromType.CMB.ordinal());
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
				intent.putExtra(ADBlockActivity.EXTRA_SOURCE, 2);
				activity.startActivity(intent);
				break;
			}
			case 8:
				showFindInPage();
				break;
			case 9:
				ScreenCapture.getInstance(getContext2()).start();
				break;
			case 10:
				openBookmarks();
				break;
			case 11:
				clearBrowsingData();
				break;
			case 12:
				if (fontSizeCallback != null) {
					// Font size moves in steps of 10 and stays within 50..200. For example, 60
					// becomes 50, and 50 stays at 50. The size is changed only when a callback is
					// registered.
					if (SettingsModel.getInstance().getFontSize() <= 50) {
						fontSizeCallback.onFontSizeChanged(50);
					} else {
						SettingsModel.getInstance().setFontSize(
								SettingsModel.getInstance().getFontSize() - 10);
						fontSizeCallback.onFontSizeChanged(SettingsModel.getInstance().getFontSize());
					}
					MenuClickReport.report(191);
				}
				break;
			case 13:
				if (fontSizeCallback != null) {
					fontSizeCallback.onFontSizeChanged(100);
				}
				// The reset to 100 is saved even without a callback, unlike the step items.
				SettingsModel.getInstance().setFontSize(100);
				MenuClickReport.report(193);
				break;
			case 14:
				if (fontSizeCallback != null) {
					if (SettingsModel.getInstance().getFontSize() >= 200) {
						fontSizeCallback.onFontSizeChanged(200);
					} else {
						SettingsModel.getInstance().setFontSize(
								SettingsModel.getInstance().getFontSize() + 10);
						fontSizeCallback.onFontSizeChanged(SettingsModel.getInstance().getFontSize());
					}
					MenuClickReport.report(192);
				}
				break;
			// Share closes the menu itself and returns, skipping the dismiss at the end.
			case 15:
				sharePage();
				closeMenu();
				return;
			case 16:
				// The theme change is applied before the night-mode setting is flipped.
				applyThemeChange();
				if (settings.isNightMode()) {
					settings.setNightMode(false);
					break;
				}
				settings.setNightMode(true);
				break;
			case 17:
				addBookmark();
				break;
			case 18:
				openHistory();
				break;
			case 19:
				openSettings();
				break;
			case 21:
				if (addressBar != null) {
					new QuickSiteSelfDefineView(getContext2()).show(addressBar.getUrl(), addressBar.getTitle());
				}
				break;
			case 22:
				if (addressBar != null) {
					DragGridViewController.addSite(this, SiteItem.fromUrl(addressBar.getUrl()));
				}
				break;
			case 24:
				showPageInfo();
				break;
			case 27:
				ShortcutHelper.createShortcut(getContext2(), true);
				break;
			case 31:
				openTool(itemId);
				MenuClickReport.report(40);
				break;
			case 32:
				savePage();
				break;
			default:
				// extension menu items
				if (itemId >= 1001 && itemId <= 2001) {
					if (!handleExtension(extension.getId())) {
						ExtensionManager.getInstance().launch(KApplication.getInstance(), 1, null, extension,
								new OnRequestLaunchListener() {
									@Override
									public void onRequestLaunched(int status, IRequest request) {
										BrowserLog.debug("MainController", "Error status: " + status);
										if (status == -1 && extension.getId().equals("cmbrowser.ext.qrcode")) {
											new QrCodeReport(2, 3, 99, 0, "").report();
										}
									}
								});
						if (extension.getId().equals("cmbrowser.ext.qrcode")) {
							new QrCodeReport(2, 3, 11, 0, "").report();
						}
						break;
					}
					if (extension.getId().equals("cmbrowser.ext.qrcode")) {
						new QrCodeReport(2, 3, 22, 0, "").report();
					}
				}
				break;
		}
		// The font items keep the menu open so they can be pressed repeatedly.
		if (itemId != 14 && itemId != 12 && itemId != 13 && menuDialog != null) {
			menuDialog.dismiss();
		}
	}

	public void setFontSizeCallback(ChangePageFontSizeCallBack fontSizeCallback) {
		this.fontSizeCallback = fontSizeCallback;
	}

	private void toggleSideSwitch(boolean hdmi) {
		applyToggle(hdmi);
	}

	private void applyToggle(boolean hdmi) {
		cleanAndQuit(SettingsModel.getInstance().isClearHistoryExit(), hdmi);
	}

	private boolean exitToastShown;

	/**
	 * The first exit attempt with the "ask again" preference set and hdmi false only shows a toast
	 * and returns. Because exitToastShown stays true afterwards, the next call goes on to quit. An
	 * hdmi call, or an unset preference, quits on the first call.
	 */
	private void cleanAndQuit(boolean clear, boolean hdmi) {
		boolean isDontShow = CommonPrefs.getInstance(
				getContext2()).isAskAgainCheck();
		if (exitToastShown || hdmi || !isDontShow) {
			exitToastShown = true;
		} else {
			exitToastShown = true;
			Toast.makeText(activity, R.string.qm, Toast.LENGTH_LONG).show();
			return;
		}
		// History is cleared before the dialog is shown, so it is already gone even if the user
		// then cancels the dialog.
		if (clear) {
			SettingsModel.getInstance().clearBrowsingHistory();
		}
		if (quitDirectly) {
			saveAndExit();
		} else {
			// The dialog is shown only when the preference is unset. If it cannot be shown, the
			// app exits directly, so a quit request is never silently dropped.
			if (!isDontShow) {
				if (!showCleanDialog()) {
					saveAndExit();
				}
			} else {
				saveAndExit();
			}
		}
		BrowserPrefs.getInstance(KApplication.getInstance()).setAppQuit(true,
				true);
	}

	private void saveAndExit() {
		// The exit event is posted before exitApp(), so subscribers run before the tabs are saved
		// or the process exits.
		mEventBus.post(new AppExitEvent());
		exitApp();
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// cleanwindow_pop 2 marks an exit that happened without the clean dialog.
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

	public void runAfterAnimation(final Runnable runnable) {
		mAnimationHelper
				.startAnimation(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// The runnable runs before the root view is hidden.
						runnable.run();
						mAnimationHelper.hideRootView();
					}
				});
	}

	/**
	 * Returns true only once the dialog is on screen. Callers take false to mean "exit without
	 * asking".
	 */
	private boolean showCleanDialog() {
		if (activity == null || activity.isFinishing()) {
			return false;
		}
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		try {
			// The custom layout is set only after show(), which installs the AlertDialog's own
			// content, so the layout is not overwritten.
			dialog.show();
		} catch (Exception e) {
			DebugLog.log("MainController", e.toString());
			return false;
		}

		final Window window = dialog.getWindow();

		window.setContentView(R.layout.au);

		// A one-element array lets the anonymous listeners set this flag from inside their
		// callbacks.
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
		dontShowDialogCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored preference on every tap. The icon shows the new state: l3 when
				// checked, l4 when not.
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
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This must be set before cancel(), because cancel() fires the cancel listener,
				// which would otherwise report the tap as a plain dismissal.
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
								// donotask is 1 when the preference is set and 2 when not.
								// cleanquit is 1 for this button and 2 for the other one, and
								// cancelit is 2 for either.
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
			public void onCancel(DialogInterface arg0) {
				// Only a cancel not caused by either button is reported as cancelled (cancelit 1,
				// cleanquit 0).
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

	public void exitApp() {
		UrlData.reset();
		// Without tab restore the process exits at once. With it, the tabs are saved in mode 3
		// before the activity finishes.
		if (!SettingsModel.getInstance().isRestoreTabOnStart()) {
			AppEnvironment.exit(0);
		} else {
			closeTabs(3, true);
		}
		activity.finish();
		killOnExit = true;
	}

	private void closeTabs(int mode, boolean var) {
		// The saver is created lazily on first use and then reused, bound to the current
		// tabController.
		if (mCleanHelper == null) {
			mCleanHelper = new TabCacheSaver(tabController);
		}

		mCleanHelper.saveTab(mode, var);
	}

	public void dispatchIntent(Intent intent) {
		if (mViewController != null) {
			mViewController.addQuickSite(intent);
		}
	}

	public void addTab(Tab tab, String url, Bitmap favicon) {
		getFullScreenStatus().onPageFinished(tab, url, favicon);
		isBookmarked(url);

		if (!fullScreen) {
			tab.getActiveWebView().setNetworkAvailable(false);

		}

		rootView.setVisibility(View.VISIBLE);

	}

	public void onTabPageChanged(Tab tab) {
		if (tab != null) {
			if (!findModeActive) {

				updateInfoBar(tab);

				if (SettingsModel.getInstance().isAddShortcutEnabled()) {
					showRemindInfo(tab);
				}
			}
			// onUrlLoaded sets this flag, so the first page change after a URL load skips the info
			// bar update. The flag is then cleared for later changes.
			findModeActive = false;
		}
	}

	public void onUrlChanged(String url) {

	}

	private void updateInfoBar(Tab tab) {
		String title = tab.getCurrentTitle();
		String sensitiveWord = SettingsModel.getInstance().getSearchWord();

		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(sensitiveWord)
				&& title.contains(sensitiveWord)) {

			// pendingTitle and pendingUrl must be non-null here. The sensitive-word check runs
			// only when the word differs from the last one handled.
			if (!pendingTitle.equals(sensitiveWord)
					&& SettingsModel.getInstance().isSafeGoogleSearchSxDetector()) {
				checkSensitiveWord(sensitiveWord);
			}
			pendingTitle = sensitiveWord;

		} else {
			String url = tab.getCurrentUrl();
			if (!TextUtils.isEmpty(url)) {
				// The info bar is told about a URL only when it differs from the last one, so
				// reloads of the same URL are ignored.
				if (!pendingUrl.equals(url)) {
					mInfoBarController.onPageUrlChanged(url);
					pendingUrl = url;
				}
			}
		}
	}

	private void showRemindInfo(Tab tab) {
		String url = tab.getCurrentUrl();

		BrowserLog.info("MainController", "showRemindInfoBar url=" + url);
		String title = tab.getCurrentTitle();
		String sensitiveWord = SettingsModel.getInstance()
				.getSearchWord();
		// Reminders apply only to URLs the frequent-visit helper accepts. A sensitive-word title
		// takes priority over the tab-loaded bar.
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

	public void updateSecurityIcon() {
		Tab tab = tabController.getCurrentTab();
		// Nothing is updated until both the address bar and a current tab exist. The full-screen
		// tool mirrors the address bar's security level.
		if (addressBar == null || tab == null) {
			return;
		}
		addressBar.setSecurityIcon(tab.getSecurityState().getLevel());
		fullScreenTool.setMode(tab.getSecurityState().getLevel());
	}

	public void onUrlLoaded(String url) {
		updateSecurityIcon();
		onUrlChanged(url);
		findModeActive = true;
	}

	private ContentFrameLayout contentLayout;
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private int savedOrientation;
	private HWSwitchAnimation switchAnimation;

	private HomeController mViewController;
	private View mToolkitView;
	private ParticleLaunchAnimator mAnimationHelper;
	private InfoBarController mInfoBarController;
	private PBAdBlocker mAdBlocker;

	public void showCustomView(View view, boolean isVideo, int orientation,
			final WebChromeClient.CustomViewCallback callback) {
		// A second custom view, or an inactive window, is refused by calling onCustomViewHidden at
		// once, so the caller is never left waiting.
		if (customView != null || !activity.getWindow().isActive()) {
			callback.onCustomViewHidden();
			return;
		}
		isResumed = true;
		// The current orientation is saved so hideCustomView can restore it after the requested
		// one is applied.
		savedOrientation = activity.getRequestedOrientation();
		Window window = activity.getWindow();
		if (window != null && !activity.isFinishing()) {
			FrameLayout coverView = (FrameLayout) window.getDecorView();
			contentLayout = new ContentFrameLayout(activity, this, isVideo);
			contentLayout.addVideoView(view);
			coverView.addView(contentLayout, MATCH_PARENT_PARAMS);
			contentLayout.setKeepScreenOn(true);
		}
		customView = view;

		setFullScreenFlag(true);

		customViewCallback = callback;

		if (tabSwitchController != null) {
			tabSwitchController.setGlVisible(false);
		}
		tabController.getCurrentWebView().getWebViewContainer()
				.setVisibility(View.GONE);

		try {
			activity.setRequestedOrientation(orientation);
		} catch (Exception e) {
			DebugLog.log("MainController", e.toString());
		}
		// This timestamp is read by checkVideoPlayTime when the view is hidden.
		lastTime = System.currentTimeMillis();
	}

	public void hideCustomView() {
		if (customView == null) {
			return;
		}

		isResumed = false;
		tabController.getCurrentWebView().getWebViewContainer()
				.setVisibility(View.VISIBLE);
		tabSwitchController.setGlVisible(true);
		if (contentLayout != null) {
			if (contentLayout.isVideoMode()) {
				checkVideoPlayTime();
			}
			contentLayout.stopVideo();
		}
		if (fullScreenStatus.isFullScreenEnabled()) {
			fullScreenStatus.toggleFullScreen();
		} else {
			setFullScreenFlag(false);
		}

		// The fields are cleared in finally, so a failing removal or callback still lets the next
		// showCustomView through.
		FrameLayout coverView = (FrameLayout) activity.getWindow().getDecorView();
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

	private void checkVideoPlayTime() {
		long curren = System.currentTimeMillis();
		BrowserLog.info("MainController", "checkVideoPlayTime:" + (curren - lastTime));
		// If the view is hidden within defaultDelayMs of being shown, the current URL is handed
		// over as the video source. For example, shown at t and hidden at t+800 gives 800 <= 1000,
		// so it is set. At t+1200 it is not.
		if (lastTime != 0 && (curren - lastTime) <= defaultDelayMs) {
			if (getTabController() != null) {
				Tab currentTab = getTabController().getCurrentTab();
				if (currentTab != null) {
					contentLayout.setVideoSource(currentTab.getCurrentUrl());
				}
			}
		}
	}

	public void setFullScreenFlag(boolean isFullScreen) {
		Window window = activity.getWindow();
		// The flags are changed on the attributes object and then written back with setAttributes,
		// which applies them.
		WindowManager.LayoutParams attrs = window.getAttributes();

		if (isFullScreen) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			if (customView != null) {
				// View.VISIBLE is 0, the same value as SYSTEM_UI_FLAG_VISIBLE, so this clears any
				// system UI hide flags when leaving full screen.
				customView.setSystemUiVisibility(View.VISIBLE);
			} else {
				if (rootView != null) {
					try {
						rootView.setSystemUiVisibility(View.VISIBLE);
					} catch (Exception e) {
						DebugLog.log("MainController", "Exception " + e.toString());
					}
				}
			}
		}

		window.setAttributes(attrs);
	}

	private boolean isOverlayDismissal;
	private MultiWindowController tabSwitchController;

	private Handler handler;

	@SuppressLint("InflateParams")
	public View getToolkitView() {
		// The view is inflated once, without a parent, and reused on later calls.
		if (mToolkitView == null) {
			mToolkitView = LayoutInflater.from(getContext2()).inflate(
					R.layout.h6, null);
		}
		return mToolkitView;
	}

	public void switchTab(int index) {
		// Pending work runs before the tab changes. Selecting the current index only resumes the
		// tab.
		runPendingTask();
		int originIndex = tabController.getCurrentIndex();
		Tab originTab = tabController.getCurrentTab();
		Tab tab = originTab;
		if (index != originIndex) {
			tab = tabController.getTab(index);
			if (tab != null) {
				tabController.switchToTab(tab);
			}
		} else if (tab != null) {
			tab.onResume();
		}
		if (tab != null && tab.isHomeOrLastHome()) {
			DebugLog.logToConsole("initlog", "switchTab");
			// exitMode 4 marks a switch that landed on the home page.
			exitMode = 4;
			switchToHomePage(false, true);
		} else {
			showWebPage(false, false, null);
		}

		Tab currentTab = tabController.getCurrentTab();
		if (mViewController != null && currentTab != null) {
			// The saved user data is applied once and then cleared, so it is not restored again on
			// a later switch.
			mViewController.restoreState(currentTab.getUserData());
			currentTab.setUserData(null);
			if (tabController != null) {
				// no visit infobar when opened from the search widget or assist
				boolean isFromeSearch = "com.drarivik.browser.ACTION_SEARCH_WIDGET_CLICK"
						.equals(activity.getIntent().getAction())
						|| Intent.ACTION_ASSIST.equals(activity.getIntent()
								.getAction());
				// No visit bar is added when the activity was started from the search widget or an
				// assist intent.
				if (!isFromeSearch) {
					tabController
							.getCurrentTab()
							.addInfoBar(
									com.drarivik.browser.content.widget.infobar.InfoBar
											.createUrlVisitBar(activity));
				}
			}

		}
	}

	private void switchTabWithAnimation(boolean isaddhometabnull,
			boolean isaddnewtab, Bitmap bmp) {
		// The animation runs only when requested and no tab switch is in progress. Otherwise the
		// web container is shown at once, its offset reset, and the home view hidden.
		if (isaddhometabnull && !isTabSwitching()) {
			Tab currentTab = tabController.getCurrentTab();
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
}
