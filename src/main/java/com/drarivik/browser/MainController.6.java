package com.drarivik.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.data_manage.provider.quick_access.HomeNavAppPromotionUtil;
import com.drarivik.browser.home.view.HomeView;
import com.drarivik.browser.home.view.HomeViewBase;
import com.drarivik.browser.home_card.TipsCardResourceMap;
import com.drarivik.browser.home_card.TipsCardUtil;
import com.drarivik.browser.model.IHistory;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.model.impl.HistoryItem;
import com.drarivik.browser.report.HomepageReport;
import com.drarivik.browser.report.CardReport;
import com.drarivik.browser.screen.FullScreenStatus;
import com.drarivik.browser.screen.ScreenStateHelper;
import com.drarivik.browser.screen.controller.IActivityController;
import com.drarivik.browser.tabswitch.MultiWindowController;
import com.drarivik.browser.ui.BrowserRootView;
import com.drarivik.browser.ui.MenuItemFilter;
import com.drarivik.browser.ui.SlidingMenuSpec;
import com.drarivik.browser.ui.animation.HWSwitchAnimation;
import com.drarivik.browser.ui.widget.ToolBar;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.UrlUtils;
import com.drarivik.browser.view.controller.HomeController;
import com.drarivik.browser.view.impl.AddressBar;
import com.drarivik.browser.view.impl.FullScreenTool;
import com.drarivik.browser.view.impl.SmartInputPage;
import com.drarivik.browser.view.impl.menu.MenuDialog;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.content.widget.infobar.InfoBar;
import com.drarivik.browser.content.widget.promo.TabRestoreDialog;
import com.drarivik.logging.DebugLog;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Vector;

@SuppressLint("DefaultLocale")
public class MainController implements Command.Filter, KTabController.Delegate,
		KTabController.IKTabActionListener, FullScreenStatus.IFullScreenObserver, IActivityController,
		HWSwitchAnimation.Delegate {
	public static int MODE_NORMAL = 1;
	private Activity activity;
	private BrowserRootView rootView;
	private View contentView;
	private HomeViewBase homeView;
	private SmartInputPage smartInputPage;
	private ViewGroup webContainer;
	private AddressBar addressBar;
	private ToolBar toolBar;
	private Handler mHandler;
	private KTabController tabController;
	private HomeController mViewController;
	private HWSwitchAnimation switchAnimation;
	private Vector<HistoryItem> homeItems;
	private MultiWindowController tabSwitchController;
	private SettingsModel appSettings;
	private final int maxTabCount;
	private IHistory history;
	private boolean hasHomePage;
	private Handler handler;
	private static final FrameLayout.LayoutParams MATCH_PARENT_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	public byte exitMode;
	private long lastActionTime;
	private MenuDialog menuDialog;
	private String lastInput;
	private boolean fromSearch;
	private boolean fullScreen;
	FullScreenStatus fullScreenStatus;
	FullScreenTool fullScreenTool;
	private boolean isInitialized;
	private boolean isTabRestored;
	private int maxTabs;
	private Runnable pendingRunnable;
	private boolean killOnExit;
	private boolean hasPendingLoad;
	private boolean created;
	private boolean isSearchIntentHandled;
	private boolean isPaused;
	private boolean homeRequested;
	private float mBrightness;
	private MenuHandler menuHandler;

	public enum PageType {
		None, HomePage, WebPage, Address, Search;
		/**
		 * Every page type starts with the NORMAL menu type, and nothing here changes it.
		 */
		private SlidingMenuType menuType = SlidingMenuType.NORMAL;

		public SlidingMenuType getMenuType() {
			return menuType;
		}
	}

	public enum SlidingMenuType {
		NORMAL(com.telbenex.cc.R.string.mq, new MenuItemFilter());

		String title = null;
		SlidingMenuSpec menuSpec = null;

		/**
		 * The title is resolved when the enum class initializes, so KApplication must exist before
		 * the first access.
		 */
		SlidingMenuType(int titleResId, SlidingMenuSpec menuSpec) {
			this.title = KApplication.getInstance().getResources()
					.getString(titleResId);
			this.menuSpec = menuSpec;
		}

		public SlidingMenuSpec getMenuSpec() {
			return this.menuSpec;
		}
	}

	private void showWebPage(boolean fullAnimation, boolean wasOnWeb,
			Bitmap snapshot) {
		switchTabWithAnimation(fullAnimation, wasOnWeb, snapshot);
		if (addressBar != null)
			addressBar.setPageType(PageType.WebPage, true);

		KTab tab = tabController.getCurrentTab();
		if (null != tab) {
			tab.applySettings();
			if (tab.getSecurityState() != null) {
				addressBar.setSecurityIcon(tab.getSecurityState().getLevel());
				fullScreenTool.setMode(tab.getSecurityState().getLevel());
			}
		}
		updateBookmarkState();
		updateToolBarState();
		resetOrientation();
		if (mViewController != null)
			mViewController.enterHomePage(false);

	}

	private class IntentRunnable implements Runnable {
		private Intent intent;

		IntentRunnable(Intent intent) {
			this.intent = intent;
		}

		@Override
		public void run() {
			startIntent(intent);
		}
	}
	private void setOverlayVisible(boolean visible, boolean animated) {
		// The home controller's visibility follows animated, while the web container's follows
		// visible.
		int visibility = visible ? View.VISIBLE : View.INVISIBLE;
		int translatedVisibility = animated ? View.VISIBLE : View.INVISIBLE;
		if (this.mViewController != null)
			this.mViewController.setVisibility(translatedVisibility);

		if (this.webContainer != null)
			this.webContainer.setVisibility(visibility);

	}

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

	private void switchToHomePage(boolean fullAnimation, boolean wasOnWeb) {
		// While homeRequested is set, message 1 is not posted again. A showing default tip
		// consumes the call by resetting the tip instead.
		if ((this.mViewController != null) && !homeRequested) {
			if(this.mViewController.isDefaultTipShowing()){
				this.mViewController.resetDefaultTip();
			}else {
				homeRequested = true;
				handler.sendEmptyMessageDelayed(1, 500);
			}
		}
		DebugLog.logToConsole("MainController","switchToHomePage animation = " + fullAnimation+" leftIn = "+wasOnWeb);
		// This timestamp is read by openTabWithReport to compute the browsing time.
		this.lastActionTime = System.currentTimeMillis();
		if (this.switchAnimation != null) {
			this.switchAnimation.cancelAnimations();
		}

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
			this.addressBar.setSecurityIcon(2);
		}
		fullScreenTool.setMode(2);

		this.fullScreenStatus.onBackgroundTap();
		this.fullScreenTool.makeInvisible();

		updateBookmarkState();
		updateToolBarState();

		if (contentView == null) {
			resetOrientation();
		}

		KTab tab = tabController.getCurrentTab();
		if (tab != null) {
			mViewController.restoreState(tab.getUserData());
			tab.removeInfoBar();
			Intent intent = activity.getIntent();
			String action = intent.getAction();
			// Search widget and assist launches get no URL visit bar.
			if (!"com.drarivik.browser.ACTION_SEARCH_WIDGET_CLICK".equals(action)
					&& !Intent.ACTION_ASSIST.equals(action)) {
				tab.setUserData(InfoBar.createUrlVisitBar(activity));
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
		if (this.smartInputPage != null)
			this.smartInputPage.showInput();
	}

	public void handleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		UrlData url = UrlUtils.fromIntent(activity.getContentResolver(), intent);
		boolean bUrlIsFile = isExternalViewIntent(intent);
		KTab tab = null;
		// An external view intent for the URL already open in the current tab reloads that tab and
		// does not create a new one.
		if (bUrlIsFile && (reloadIfSameUrl(url))) {
			tab = tabController.getCurrentTab();
		} else {
			boolean isFromAd = IntentUtils.isDrarivikIntent(intent);

			int flags = 0x80000010;
			if (bundle != null)
				hideSmartInput();
			try {
				if (bundle != null
						&& bundle
								.containsKey("_load_url_from_kbrowser_")) {
					Object key = bundle
							.get("_load_url_from_kbrowser_");
					// A null extra value throws here. The generic catch below logs it, and the
					// flags stay at the default.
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

			if ((tabSwitchController != null) && (tabSwitchController.isActive())) {
				tabSwitchController.closeGallery();
			}
			KTabController.TabBuilder builder = new KTabController.TabBuilder();
			if (bUrlIsFile) {
				flags |= 268435456;
			}

			// Copied so that a notification launch can replace the flags for this tab only. Both
			// the helper bit from the extras and the external-view bit are dropped in that case.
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
			tab = createTab(builder.setEntity(url).addFlags(tabFlags));
			if ((isFromAd) && (tab != null)) {
				tab.markPending();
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
				addressBar.setTab(tab);
		}
	}

	public void openBlankTab(boolean fullAnimation) {
		// Integer.MIN_VALUE is 0x80000000, the same high bit that openUrlTab always sets.
		openTabWithReport(null, fullAnimation ? Integer.MIN_VALUE : 0, 0);
	}

	public KTab openUrlTab(String url, int parentId, int index,int extra, boolean newAnimation) {
		int extraFlags = 0x80000000 | extra;
		KTab tab = null;
		if (newAnimation) {
			extraFlags |= 0x40000000;
		}
		tab = openTabWithReport(new UrlData(url), extraFlags, 3);

		return tab;
	}

	public void openCopyTab(boolean newAnimation) {
		KTab currentTab = tabController.getCurrentTab();
		String url = currentTab.getCurrentUrl();

		// A home tab copies as an empty URL. A web tab with no URL falls back to the address bar
		// text.
		if (!currentTab.isHomeOrLastHome() && TextUtils.isEmpty(url)) {
			url = addressBar.getUrl();
		} else if (currentTab.isHomeOrLastHome()) {
			url = "";
		}
		// Both values carry 0x80004000. The 0x40000000 bit is added only when newAnimation is
		// false, which is the reverse of openUrlTab.
		int extraFlags = newAnimation ? 0x80004000 : 0xC0004000;
		// The copy is opened before the current tab is removed, so the tab list is never empty in
		// between.
		openTabWithReport(new UrlData(url), extraFlags, 0);
		removeTab(currentTab);
		showTab(tabController.getTabCountByMode(true));
		switchBrowsingMode(newAnimation);

		if (newAnimation && !TextUtils.isEmpty(url))
			history.addHistory(null, url, 0L, "", null, null);
	}

	@Override
	public void onTabCreated(KTab tab) {
		if (tab != null) {
			boolean ret;
			if (!tab.isHistoryState() && tab.isInitialState()
					&& !tab.canUseHomeState()) {
				// A fresh tab with no history and no home state is discarded, and focus returns to
				// its parent. The snapshot is taken before removal so the exit animation can show
				// the old content.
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

			if (tab.isHistoryState()) {
				// If the task went to the background, the switch to the home page below is
				// skipped.
				ret = !tryMoveTaskToBack(tab);
			} else {
				ret = true;
			}
			if (ret) {
				if ((tab != null) && (tab.isHomeOrLastHome()))
					toggleSideSwitch(false);
				else {
					this.exitMode = 3;
					switchToHomePage(true, true);
				}
			}

			resetOrientation();
		}
	}

	@Override
	public void onTabClosed(KTab tab) {
		if (tab != null) {
			if (tab.isHomeOrLastHome()) {
				showWebPage(true, false, null);
			}

			resetOrientation();
		}
	}

	@Override
	public void onTabFocused(KTab tab) {
		if (!tab.isHomeOrLastHome()) {
			this.exitMode = 3;
			switchToHomePage(true, false);
			updateToolBarState();
		}
	}

	/**
	 * moveTaskToBack runs before any tab changes. If it throws, false is returned and the tabs are
	 * left untouched.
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
			// The tab before the removed one gets the focus, for example 3 gives 2. Index 0 stays
			// at 0.
			int toIndex = -1;
			int total = this.tabController.getNormalTabCount();
			if (total > 1) {
				int cur = this.tabController.getTabIndex(tab);
				if (cur == 0)
					toIndex = 0;
				else {
					toIndex = cur - 1;
				}
			}
			removeTabInternal(tab, toIndex, total != 1);
			// Removing the last normal tab opens a blank one, so the normal tab list is not left
			// empty.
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
		// -1 is SCREEN_ORIENTATION_UNSPECIFIED, which releases any orientation lock.
		activity.setRequestedOrientation(-1);
	}

	private boolean isExternalViewIntent(Intent intent) {
		boolean res = false;
		if (intent != null) {
			boolean actionView = Intent.ACTION_VIEW.equals(intent.getAction())
					&& (intent.getData() != null);
			boolean fromDrarivik = IntentUtils.isDrarivikIntent(intent);

			if (actionView && !fromDrarivik) {
				String pkg = KApplication.getInstance().getPackageName();
				// An intent with no target package also counts as external.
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

	private void deselectAllTabs() {
		if (this.tabController != null) {
			int count = this.tabController.getTabCount();
			for (int i = 0; i < count; i++) {
				KTab tab = this.tabController.getTab(i);
				if (tab != null) {
					tab.setSelected(false);
				}
			}
		}
	}

	private void updateScreenState(String key, String value) {
		ScreenStateHelper.getInstance(getContext2()).update(key, value);
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		return this.menuHandler.handleMenuItem(item);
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

	public void removeTab(KTab tab) {
		removeTabAt(tab, -1);
	}

	public void removeTabAt(KTab tab, int toIndex) {
		removeTabInternal(tab, toIndex, false);
	}

	/**
	 * When the current tab is removed, toIndex is looked up after the removal, so it indexes the
	 * shortened list. With toIndex -1 it resolves to 1 only when the removed tab was first and
	 * more than one tab existed, and to 0 otherwise.
	 */
	public void removeTabInternal(KTab tab, int toIndex, boolean isSwitch) {
		if (tab != null) {
			int index = this.tabController.getTabIndex(tab);
			int curIndex = this.tabController.getCurrentIndex();
			if (index == curIndex) {
				int id = 0;
				if ((toIndex == -1) && (index == 0)
						&& (this.tabController.getTabCount() > 1)) {
					id = index + 1;
				}
				if (toIndex == -1)
					toIndex = id;

				this.tabController.removeTab(tab);
				KTab toTab = this.tabController.getTab(toIndex);
				if (toTab == null) {
					this.tabController.switchToTab(null);
				} else {
					this.tabController.switchToTab(toTab);
					showTab(toTab);

					if ((isTabActive(toTab)) && (!isSwitch)
							&& (!isTabSwitching())) {
						openEmptyTab(false);
					}
				}
			} else {
				this.tabController.removeTab(tab);

				// Removing a tab before the current one shifts the current index down. For
				// example, current 4 and removed 1 give 3, unless the caller supplied toIndex.
				if (index < curIndex) {
					if (toIndex == -1)
						toIndex = curIndex - 1;
					this.tabController.setCurrentIndex(toIndex);
				}
			}
		}
	}

	public void setFullScreen(boolean fullScreen) {
		// Only an actual change is propagated.
		if (fullScreen != this.fullScreen) {
			this.fullScreen = fullScreen;
			setNetworkAvailable2(fullScreen);
		}
	}

	public boolean isTabSwitching() {
		return this.tabSwitchController != null ? this.tabSwitchController
				.isActive() : false;
	}

	public boolean hasSmartInput() {
		return this.smartInputPage != null;
	}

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
			this.webContainer.setVisibility(hasContent ? 0 : 4);
	}

	public void updateScreenOrientation() {
		int orientation = this.activity.getResources().getConfiguration().orientation;

		int rotation = this.activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int naturalPortrait = 9;
		int naturalLandscape = 8;
		// Reverse portrait (9) and reverse landscape (8) are not available up to API 8, so plain
		// portrait (1) and landscape (0) are used there.
		if (Build.VERSION.SDK_INT <= 8) {
			naturalPortrait = 1;
			naturalLandscape = 0;
		}
		// This locks the current orientation. Configuration orientation 1 is portrait and 2 is
		// landscape. Rotations of 180 and 270 map to the reverse variants.
		switch (rotation) {
		case Surface.ROTATION_0:
		case Surface.ROTATION_90:
			if (orientation == 1)
				this.activity.setRequestedOrientation(1);
			else if (orientation == 2)
				this.activity.setRequestedOrientation(0);
			break;
		case Surface.ROTATION_180:
		case Surface.ROTATION_270:
			if (orientation == 1)
				this.activity.setRequestedOrientation(naturalPortrait);
			else if (orientation == 2) {
				this.activity.setRequestedOrientation(naturalLandscape);
			}

			break;
		}
	}

	public void unlockOrientation() {
		this.activity.setRequestedOrientation(-1);
	}

	public void lockPortrait() {
		this.activity.setRequestedOrientation(1);
	}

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

			// tab.onPause is deferred 300 ms so the gallery can show first. runPendingTask can run
			// it earlier, and the runnable clears itself, so it runs at most once.
			this.pendingRunnable = new Runnable() {
				@Override
				public void run() {
					tab.onPause();
					MainController.this.pendingRunnable = null;
				}
			};
			this.mHandler.postDelayed(this.pendingRunnable, 300L);

			updateScreenOrientation();

			this.tabSwitchController.showGallery();
		}
	}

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

			// The gallery opens for web mode unless the current tab is on the home page.
			this.tabSwitchController.showGalleryForMode(!isOnHome);
			if(!MultiWindowController.isNormalTabMode())
				resetInfoBar();
			
			HashMap<String ,String> map = new HashMap<String , String>();
			map.put("action1", "17");
			map.put("action2", "0");
			map.put("action3", "0");
			// The result is "2" in normal tab mode and "1" otherwise.
			map.put("result", MultiWindowController.isNormalTabMode() ? "2" :"1");
			StatisticsReporter.reportEvent("cmbrowser_setting", map);
		}

	}
	public void resetHomeState() {
		if (this.mViewController != null)
			this.mViewController.refreshHomePage();
		runPendingTask();
		updateToolBarState();
		unlockOrientation();
		if (this.fullScreenStatus.isFullScreenEnabled())
			this.fullScreenTool.setButtonShown(true);
	}

	private void runPendingTask() {
		if (this.pendingRunnable != null) {
			// The callback is removed before running so onPause does not fire a second time from
			// the handler.
			this.mHandler.removeCallbacks(this.pendingRunnable);
			this.pendingRunnable.run();
		}
	}

	public void getContentBounds(Rect out) {
		// This check runs only when assertions are enabled.
		assert (out != null);
		int top = getAddressBarHeight();
		int bottom = getToolBarHeight();
		// For example, a 1080x1920 root with a 150 address bar and a 144 toolbar gives (0, 150,
		// 1080, 1776). A null address bar counts as height 0.
		out.set(0, top, this.rootView.getWidth(), this.rootView.getHeight()
				- bottom);
	}

	private int getAddressBarHeight() {
		return addressBar != null ? this.addressBar.getHeight() : 0;
	}

	private int getToolBarHeight() {
		return toolBar.getHeight();
	}

	public KTab openTabWithReport(UrlData data, int flags, int reportAction) {
		byte eingine_id = -1;
		SharedPreferences preferences = getContext2()
				.getSharedPreferences("is_user_type_to_search", 4);
		boolean isUser = preferences.getBoolean("isUser", false);
		String currentSearchEngine = this.appSettings.getCurrentSearchEngine()
				.getShortName();
		eingine_id = getSearchEngineId(currentSearchEngine);

		if ((data != null) && (data.domain != null)
				&& (!data.domain.startsWith("file://"))) {
			long now = System.currentTimeMillis();
			// The time is in whole seconds, so 2500 ms gives 2. Anything under 1000 ms gives 0 and
			// skips the report.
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
										4));
				map.put("scrollpercentage",
						"" + new BigDecimal(0.0D).setScale(0, 4));
				map.put("homepage_ad_enabled", com.cmcm.cmadsdk.adsdk.utils.a_2.a());

				StatisticsReporter.reportEventWithOption(
						"cmbrowser_active", map, true);
			}
		}

		HashMap reportMap = new HashMap();
		reportMap.put("action", isUser ? "5" : "6");
		reportMap.put("engine", "" + (int) eingine_id);
		StatisticsReporter.reportEvent("cmbrowser_browsing_search", reportMap);

		boolean shouldReportUrl = BrowserConfig.isUrlReportEnabled();

		if ((shouldReportUrl) && (data != null) && (data.getDomain() != null)) {
			// The WebView URL setting is switched off whenever a URL report is sent.
			SettingsModel.getInstance().setWebViewUrlEnabled(false);
			HashMap map = new HashMap();
			map.put("action", "" + reportAction);
			map.put("url", data.getDomain());
			map.put("version", "2");
			StatisticsReporter.reportEvent("cmbrowser_url", map);
		}
		KTabController.TabBuilder tb = new KTabController.TabBuilder().setEntity(data).addFlags(flags);
		return createTab(tb);
	}

	/**
	 * The tab is read back from the builder, so the result depends on the command handling having
	 * stored one.
	 */
	private KTab createTab(KTabController.TabBuilder builder) {
		dispatchCommand(8, builder,
				Boolean.valueOf(!builder.isFlag29Set()));
		return builder.getTab();
	}

	private void prepareTab(KTabController.TabBuilder builder) {
		resetAddressBarState();

		// A builder with no active entity that does not match flag 8 opens the home tab.
		boolean res = (!builder.hasActiveEntity())
				&& (!builder.matchesFlags(8));
		KTab tab = null;
		if (res)
			tab = openHomeTab(builder);
		else {
			tab = openTab(builder);
		}
		updateToolBarState();
		// maxTabs keeps the peak tab count and never decreases here.
		if (this.maxTabs < this.tabController.getTabCount())
			this.maxTabs = this.tabController.getTabCount();
		if (builder != null)
			builder.setTab(tab);
		// isTabRestored is one-shot: only the first tab created after it is set gets resumed.
		if ((this.isTabRestored) && (tab != null)) {
			resumeTab(tab);
			this.isTabRestored = false;
		}

		if (contentView == null) {
			resetOrientation();
		}

		// The restore guide is shown only for builders with the high flag set and only when more
		// than one tab exists.
		if ((builder.isHighFlagSet()) && (tabController.getTabCount() > 1)
				&& (TabRestoreDialog.GuideHelper.shouldShow())) {
			TabRestoreDialog.GuideHelper.show(activity);
		}
	}

	public KTab switchToPreviousTab() {
		ensureInitialized();

		KTab newTab = null;
		MultiWindowController.isNormalTabMode();
		KTab oldTab = this.tabController.getCurrentTab();
		if (oldTab != null) {
			KTab curTab = this.tabController.getCurrentTab();
			this.tabController.showHomePage(oldTab);
			boolean isHomeState = (curTab != null)
					&& (curTab.isHomeOrLastHome());
			// The snapshot is applied before switching, while the home state is still current.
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
}
