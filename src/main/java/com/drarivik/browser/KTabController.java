/*
 * Keeps the browser's ordered list of tabs, the index of the current tab, and separate counts of
 * private and normal tabs. Adding a tab builds a web view through the engine's factory, enables
 * JavaScript, registers its settings and script bindings, and reports thumbnail and tab-count
 * changes through ThumbDelegate and Delegate. Switching pauses the old tab, wires clients, a
 * download listener and the shared state listener onto the new tab, then shows it. State events
 * from the attached tab are relayed to every registered IKTabStateChangedListener. saveState
 * writes the non-private tabs into a PageHistoryData, and restoreState rebuilds them through a
 * Bundle holding one nested bundle per tab. Delegate and ThumbDelegate must be set before tabs are
 * added, because those paths call them without null checks.
 */
package com.drarivik.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarivik.browser.core.apis.IKDownloadListener;
import com.drarivik.browser.core.apis.IKWebSettings;
import com.drarivik.browser.core.apis.IKWebViewFactory;
import com.drarivik.browser.core.apis.IKWebViewProvider;
import com.drarivik.browser.core.apis.IKWebViewSaveState;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.home.HomeScreenShotLoadManager;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.screen.FullScreenStatus;
import com.drarivik.browser.service.NotificationService;
import com.drarivik.browser.tabswitch.MultiWindowController;
import com.drarivik.browser.tabswitch.ThumbnailCache;
import com.drarivik.browser.utils.ListenerList;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.webdata.PageHistoryData;
import com.drarivik.browser.webdata.WebHistoryItem2;
import com.drarivik.browser.webui_interface.ScriptBindDispatcher;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subscribes to the secondary notification channel in the constructor and unsubscribes in
 * removeAllTabs, so notify only runs between those two calls.
 */
public class KTabController implements NotificationService.Listener {
	private Delegate delegate;
	private ThumbDelegate thumbDelegate;
	private IKTabActionListener actionListener;
	/**
	 * List order is the display order: currentIndex and every ThumbDelegate index refer to
	 * positions in this list.
	 */
	private ArrayList<KTab> tabs = new ArrayList<KTab>(100);
	private IKWebViewFactory webViewFactory;
	/**
	 * Static, so the limit is shared by every controller, and addTab raises it to 100 once the
	 * warning has been shown.
	 */
	private static int maxTabCount = 20;
	/**
	 * Incremented in addTab and decremented in removeTab by the tab's private flag; removeAllTabs
	 * resets both counts to zero.
	 */
	private int normalTabCount = 0;
	private int privateTabCount = 0;
	/**
	 * -1 means no current tab, and getTab returns null for it.
	 */
	private int currentIndex = -1;
	private MainController mainController;
	
	private ListenerList <IKTabStateChangedListener> listeners = new ListenerList<IKTabStateChangedListener>();
	
	KTabController(MainController mainController) {
		NotificationService.getInstance().addListener(
				NotificationService.CHANNEL_SECONDARY, this);
		webViewFactory = BrowserEngine.getInstance().getCoreEnv().getWebViewFactory();
        this.mainController = mainController;
	}

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

	public Delegate getDelegate() {
		return delegate;
	}

	public void setThumbDelegate(ThumbDelegate delegate) {
		this.thumbDelegate = delegate;
	}

	public void setActionListener(IKTabActionListener listener) {
		this.actionListener = listener;
	}

	/**
	 * Unlike getActiveWebView below, this returns the view even while the tab shows its home
	 * state.
	 */
	public KWebView getCurrentWebView() {
		KTab tab = getTab(currentIndex);
		return (null == tab) ? null : tab.getActiveWebView();
	}
	
	public Bitmap getCurrentScreenshotBitmap() {
		return delegate.getScreenshot();
	}
    
    public Bitmap getCurrentScreenshot() {
        Bitmap bitmap = null;
        KWebView currentWebView = getCurrentWebView();
        if (currentWebView != null) {
            bitmap = currentWebView.getBitmap((Bitmap.Config) null);
        }
        return bitmap;
    }

	/**
	 * Returns null when the current tab is on its home page, so callers only get a view that is
	 * showing a web page.
	 */
	KWebView getActiveWebView() {
		KTab tab = getTab(currentIndex);
		return (tab == null) || tab.isHomeOrLastHome() ? null : tab.getActiveWebView();
	}

	/**
	 * Any out-of-range position, including the -1 "no current tab" value, yields null instead of
	 * throwing.
	 */
	public KTab getTab(int position) {
		return (position >= 0 && position < tabs.size()) ? tabs.get(position) : null;
	}

	public KTab getCurrentTab() {
		return getTab(currentIndex);
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}
	
	
	/**
	 * No range check; closeTab and closeTabAt call this to shift the index down after removing a
	 * tab that sat before the current one.
	 */
	void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public int getTabIndex(KTab tab) {
		return tabs.indexOf(tab);
	}

	/**
	 * Inserts the new tab just after parent when parent is in the list and is not the last tab;
	 * otherwise it appends. Example: with 5 tabs and parent at index 2, the tab goes to index 3
	 * and insertThumb(3) shifts the later thumbnails; if parent is at index 4, the tab is appended
	 * at 5 and updateThumb(5) is called.
	 */
	KTab addTab(KTab parent, boolean closeOnExit, String appId, String url, IKWebViewSaveState src, 
            boolean ignoreTabLimit, boolean isPrivateTab) {
		final int tabCount = getTabCount();
            
        // The parent's info bar is cleared before the child tab takes focus.
        if(parent != null){
            parent.removeInfoBar();
        }
		// maximum number of opened tabs
		if(maxTabCount - 1 == tabCount){
			Toast.makeText(delegate.getMainController().getContext(), 
					delegate.getMainController().getContext().getResources().getString(R.string.wn), Toast.LENGTH_LONG).show();
			maxTabCount = 100;
		} else if (100 == tabCount) {
            return null;
        }
		KTab tab = new KTab(this, closeOnExit, appId, url);		
		if (parent != null && tab != parent) {
			int idx = getTabIndex(parent);
			if ((idx >= 0) && (idx + 1 < getTabCount())) {
				tabs.add(idx+1, tab);
				thumbDelegate.insertThumb(idx + 1);
			} else {
				tabs.add(tab);
				thumbDelegate.updateThumb(tabs.size() -1);
			}
		} else {
			tabs.add(tab);
			thumbDelegate.updateThumb(tabs.size() -1);
		}
		
		if(isPrivateTab){
			privateTabCount++;
		} else{
			normalTabCount++;
		}
		
		// The count sent to the delegate is chosen by MultiWindowController's current mode, not by
		// isPrivateTab.
		int tabCountByMode;
		if(MultiWindowController.isNormalTabMode()){
			tabCountByMode = privateTabCount;
		} else{
			tabCountByMode = normalTabCount;
		}
		
		tab.setWebView(createWebView(src, ignoreTabLimit, isPrivateTab));
		tab.setActionListener(actionListener);
		
		delegate.updateTabCount(tabCountByMode);
		
		// New tabs start paused; only setActiveTab resumes a tab and makes it current.
		tab.onPause();
		markDirty();
		return tab;
	}

	KTab createTab(boolean closeOnExit, String appId, String url, boolean isPrivateTab) {
		return addTab(null /* parent == null, so we are appending a tab */, 
                closeOnExit, appId, url, null, false, isPrivateTab);
	}

	KTab createTabAfter(KTab parent, boolean closeOnExit, String appId, String url, boolean isPrivateTab) {
		return addTab(parent, closeOnExit, appId, url, null, false, isPrivateTab);
	}

	/**
	 * Clears currentIndex when the current tab is removed, so the caller must choose the next
	 * active tab. Returns false only for a null tab.
	 */
	public boolean removeTab(KTab tab) {
		if (tab == null) {
			return false;
		}
		
		if (getCurrentTab() == tab) {
			currentIndex = -1;
			tab.onPause();
		}
		
		// destroy this tab
		if (tab.getActiveWebView() != null) {
			destroyTabWebView(tab);
		}
		
		// reparent children
		tab.reparentChildren();
		
		// The thumbnail index must be read before the list removal, because getTabIndex returns -1
		// once the tab is gone.
		thumbDelegate.removeThumb(getTabIndex(tab));
		tabs.remove(tab);
		boolean isPrivateTab = false;
		if(tab != null){
			isPrivateTab = tab.isPrivateBrowsing();
		} 
		
		if(isPrivateTab){
			privateTabCount--;
		} else{
			normalTabCount--;
		}
		
		// The updated count is reported for the removed tab's own mode.
		int tabCountByMode;
		if(isPrivateTab){
			tabCountByMode = privateTabCount;
		} else{
			tabCountByMode = normalTabCount;
		}
		
		delegate.updateTabCount(tabCountByMode);
		
		markDirty();
		
		return true;
	}

	/**
	 * Destroys every web view, then clears the list, counters and thumbnails, and stops listening
	 * for notifications.
	 */
	void removeAllTabs() {
		for (KTab tab : tabs) {
			destroyTabWebView(tab);
		}
		tabs.clear();
		
		normalTabCount = 0;
		privateTabCount = 0;
		thumbDelegate.clearThumbs();

		markDirty();
		NotificationService.getInstance().removeListener(
				NotificationService.CHANNEL_SECONDARY, this);
	}
	
	public int getTabCount() {
		return tabs.size();
	}
	
	public int getTabCountByMode(boolean isPrivateTab){
		int tabCount = 0;
		
		if (isPrivateTab) {
			tabCount = privateTabCount;
		} else {
			tabCount = normalTabCount;
		}
		
		return tabCount;
	}
	
	public int getNormalTabCount() {
		return normalTabCount;
	}

	/**
	 * Frees memory and the non-disk cache of the current web view only, then asks the VM for a
	 * garbage collection.
	 */
	void freeWebViewCache() {
		BrowserLog.warn("TabControl", "Free WebView cache");
		KWebView webView = getCurrentWebView();
		if (webView != null) {
			webView.freeMemory();
			webView.clearCache(false);
		}
		System.gc();
	}
	
	/**
	 * Releases capture and unregisters the settings from SettingsModel (pairing createWebView's
	 * register) before detaching the view from the container and destroying it; the tab is then
	 * left without a web view.
	 */
	private void destroyTabWebView(KTab tab) {
		if (tab.getActiveWebView() != null) {
			tab.releaseCapture();
			SettingsModel.getInstance().unregisterWebSettings(tab.getActiveWebView().getSettings());

			delegate.getMainController().getContainer().removeView(tab.getActiveWebView());
			tab.getActiveWebView().destroy();
			tab.setWebView(null);
		}
	}
	
    @SuppressLint("SetJavaScriptEnabled")
	KWebView createWebView(IKWebViewSaveState state, boolean ignoreTabLimit, boolean isPrivateTab) {
		KWebView webView = createWebViewInstance(delegate.getContext(), state, ignoreTabLimit, isPrivateTab);
        IKWebSettings settings = webView.getSettings();
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            
            SettingsModel.getInstance().registerWebSettings(settings);
        }
        
		ScriptBindDispatcher.registerJavaScript(webView);
		
		return webView;
	}
	
	private KWebView createWebViewInstance(Context context, IKWebViewSaveState state, boolean ignoreTabLimit, 
	        boolean isPrivateTab) {
	    // The engine's provider does the rendering; KWebView wraps it so the rest of the app uses
	    // one type.
	    IKWebViewProvider provider = webViewFactory.createWebView(context, state, ignoreTabLimit, isPrivateTab);
	    KWebView webView = new KWebView(context);
	    webView.setProvider(provider);
	    return webView;
	}
	
	public boolean switchToTab(KTab tab) {
		return setActiveTab(tab, false);
	}
	
	/**
	 * Re-selecting the current tab does nothing unless force is true. Otherwise the previous tab
	 * loses the state listener, is paused and its thumbnail refreshed. A target that has a web
	 * view is attached, resumed, indexed and shown, and its pending state is restored. A null
	 * target, or one without a view, leaves no current tab and returns false.
	 */
	public boolean setActiveTab(KTab tab , boolean force){
		boolean answer = true;
		KTab currentTab = getTab(currentIndex);
		
		if (tab != null && currentTab == tab && !force) {
			return answer;
		}
		
		if(currentTab != null) {
			BrowserLog.debug("TabControl", "put previous tab window background");

			currentTab.setStateListener(null);
			currentTab.onPause();
			thumbDelegate.updateThumb(currentIndex);
		}

		if (tab != null && tab.getActiveWebView() != null) {
	        attachTab(tab, true, false);
			
			tab.onResume();
			
			// Uses indexOf rather than a passed index, so the index is correct even after earlier
			// removals have shifted the list.
			currentIndex = tabs.indexOf(tab);
			
			delegate.showWebView(tab.getActiveWebView());
			FullScreenStatus fullScreenStatus = delegate.getMainController().getFullScreenStatus();
			if(fullScreenStatus != null){
				fullScreenStatus.setWebView(tab.getActiveWebView().getWebView());
			}
			delegate.getMainController().onTabChanged(tab);
			tab.restoreSavedState();
			markDirty();
		} else {
			currentIndex = -1;
			answer = false;
		}
	
		return answer;
	}

	/**
	 * The state listener is set or cleared before the view check, so it changes even when this
	 * returns false. A new BrowserWebViewClient is installed only when none exists or force is
	 * true, while the download listener is replaced on every call.
	 */
	public boolean attachTab(final KTab tab, boolean attach, boolean force) {
		if (attach) {
			tab.setStateListener(stateListener);
		} else {
			tab.setStateListener(null);
		}

		final KWebView view = tab.getActiveWebView();
		if (view == null) {
			return false;
		}

		if ((view.getKWebViewClient() == null) || force) {
			BrowserWebViewClient webViewClient = new BrowserWebViewClient(delegate.getMainController(), tab);
			view.setKWebViewClient(webViewClient);
			view.setKWebViewDataClient(webViewClient);
		}
        
        view.setDownloadListener(new IKDownloadListener() {
            
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    String cookie, long contentLength) {
                // The page URL is sent as referer unless the download URL is the page itself, in
                // which case an empty referer is sent.
                String referer = view.getUrl();
                if(url.equals(referer)) {
                    referer = "";
                }
                delegate.getMainController().getDownloadHandler().startDownload(
                        KApplication.getInstance().getCurrentActivity(), 
                        url, userAgent, contentDisposition, mimetype, contentLength, 
                        referer, view.isPrivateBrowsingEnabled(), false);
            }//end -onDownloadStart
        });

		return true;
	}

	/**
	 * When the current tab is closed, its left neighbour becomes active, or the right one if it
	 * was first. Example: closing current tab 0 of 3 selects the tab at 1, which sits at 0 after
	 * removal; setActiveTab finds that index by lookup.
	 */
	public void closeTabAt(int index) {
		int currIndex = getCurrentIndex();
		
		KTab tab = getTab(index);
		if (null == tab) {
			return;
		}
		if (index == currIndex) {
			//switch to the nearest tab
			int nearestIdx = 0;
			if (index > 0) {
				nearestIdx = index - 1;
			} else {
				nearestIdx = index + 1;
			}
			KTab newTab = getTab(nearestIdx);
			// Removing first sets currentIndex to -1, so setActiveTab sees no previous tab and
			// does not pause the removed one a second time.
			removeTab(tab);
			if (null == newTab) {
				setActiveTab(null, false);
			} else {
				setActiveTab(newTab, false);
				delegate.showTab(newTab);
			}
		} else {
			//directly remove this tab out of tabcontroller
			removeTab(tab);
			// Closing a tab before the current one shifts the current index down: closing 1 while
			// 3 is current leaves 2 current.
			if (index < currIndex) {
				currIndex--;
				setCurrentIndex(currIndex);
			}
		}
	}

	/**
	 * When the current tab is closed and others exist, the tab at index 1 is chosen if index 0 is
	 * closed, and otherwise the tab at index 0. The switch happens before removal. Example:
	 * closing current tab 0 switches to 1, then removal shifts it to 0. If it is the only tab,
	 * removeTab leaves no current tab.
	 */
	public void closeTab(KTab tab) {
		if (null == tab) {
			return;
		}

		int idx = getTabIndex(tab);
		int currIdx = getCurrentIndex();
		if (idx == currIdx) {
			// switch to next tab
			if(getTabCount() > 1){
				int nextIdx = 0;
				KTab next;
				if (idx == 0) {
					nextIdx = idx + 1;
					next = getTab(nextIdx);
				} else {
					next = getTab(0);
				}
				switchToTab(next);
				delegate.showTab(next);
			}
			removeTab(tab);
			if (idx < getCurrentIndex()) {
				setCurrentIndex(getCurrentIndex() - 1);
			}
		} else {
			removeTab(tab);
			if (idx < currIdx) {
				currIdx--;
				setCurrentIndex(currIdx);
			}
		}
	}

	/**
	 * Blocked pages are unwound before the state change so the tab's history ends at the home
	 * page.
	 */
	public void showHomePage(KTab tab) {
		if (tab != null) {
			tab.unwindBlockedPages();
			tab.setState(KTab.TabState.STATE_HOME_PAGE);
			markDirty();
		}
	}

	public boolean showWebPage(KTab tab) {
		if (tab == null) {
			return false;
		}

		tab.setState(KTab.TabState.STATE_WEB_PAGE);
		markDirty();
		return true;
	}

	/**
	 * One shared instance, attached only to the active tab by attachTab, fans each event out to
	 * the registered listeners. Each callback brackets iteration with beginTraversal/endTraversal
	 * inside try/finally, so the traversal is closed even if a listener throws; null entries are
	 * skipped.
	 */
	private IKTabStateChangedListener stateListener = new IKTabStateChangedListener() {
		@Override
		public void onUrlChanged(String url, String origUrl) {
			listeners.beginTraversal();
			try {
				Iterator<IKTabStateChangedListener> it = listeners.iterator();
				for(IKTabStateChangedListener listener=null;it != null && it.hasNext();) {
					listener = it.next();
					if (listener != null) {
						listener.onUrlChanged(url, origUrl);
					}
				}
			} finally {
			listeners.endTraversal();
			}
		}

		@Override
		public void onProgressChanged(int progress) {
			listeners.beginTraversal();
			try {
				Iterator<IKTabStateChangedListener> it = listeners.iterator();
				for(IKTabStateChangedListener listener=null;it != null && it.hasNext();) {
					listener = it.next();
					if (listener != null) {
						listener.onProgressChanged(progress);
					}
				}
			} finally {
			listeners.endTraversal();
			}
		}

		@Override
		public void onStateChanged(int status) {
			listeners.beginTraversal();
			try {
				Iterator<IKTabStateChangedListener> it = listeners.iterator();
				for(IKTabStateChangedListener listener=null;it != null && it.hasNext();) {
					listener = it.next();
					if (listener != null) {
						listener.onStateChanged(status);
					}
				}
			} finally {
			listeners.endTraversal();
			}
		}

		@Override
		public void onIconChanged(Bitmap favicon) {
			listeners.beginTraversal();
			try {
				Iterator<IKTabStateChangedListener> it = listeners.iterator();
				for(IKTabStateChangedListener listener=null;it != null && it.hasNext();) {
					listener = it.next();
					if (listener != null) {
						listener.onIconChanged(favicon);
					}
				}
			} finally {
			listeners.endTraversal();
			}
		}
		@Override
		public void onPageStateChanged(int pageState) {
			listeners.beginTraversal();
			try {
				Iterator<IKTabStateChangedListener> it = listeners.iterator();
				for(IKTabStateChangedListener listener=null;it != null && it.hasNext();) {
					listener = it.next();
					if (listener != null) {
						listener.onPageStateChanged(pageState);
					}
				}
			} finally {
			listeners.endTraversal();
			}
			
		}
	};

	public void addStateListener(IKTabStateChangedListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Set by every structural or state change here and cleared only when a caller calls
	 * clearDirty, so readers can tell whether tab state changed since they last cleared it.
	 */
	private boolean dirty = false;

	public void markDirty() {
		dirty = true;
	}

	public void clearDirty() {
		dirty = false;
	}

	public boolean isDirty() {
		return dirty;
	}
	
	/**
	 * Accumulates flags by OR, plus an optional tab and UrlData entity, for callers that open
	 * tabs.
	 */
	public static class TabBuilder {
		private int flags = 0;
		private KTab tab = null;
		private UrlData entity = null;
		
		private String title;
		/**
		 * @param entity the entity to set
		 */
		public TabBuilder setEntity(final UrlData entity) {
			this.entity = entity;
			return this;
		}
		public TabBuilder addFlags(int flag) {
			flags |= flag;
			return this;
		}
		
		/**
		 * @return the entity
		 */
		public UrlData getEntity() {
			return entity;
		}
		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}
		/**
		 * @param tab the tab to set
		 */
		public void setTab(final KTab tab) {
			this.tab = tab;
		}
		/**
		 * @return the tab
		 */
		public KTab getTab() {
			return tab;
		}
		
		/**
		 * check if high bit is set 
		 */
		public boolean isHighFlagSet() {
			// Masking bit 31 yields a negative int, so the test compares against Integer.MIN_VALUE
			// instead of the mask.
			return Integer.MIN_VALUE == (flags & 0x80000000);
		}
		/**
		 * Tests bit 28 alone; isFlag29Set tests bit 29.
		 */
		public boolean isFlag28Set() {
			return (flags & 0x10000000) == 0x10000000;
		}
		public boolean isFlag29Set() {
			return (flags & 0x20000000) == 0x20000000;
		}
		/**
		 * False for a null entity and for one that reports itself empty.
		 */
		public boolean hasActiveEntity() {
			return null != entity && !entity.isEmpty();
		}
		/**
		 * True when every bit of flag is set: hasFlag(0x80000040) needs both bits.
		 */
		public boolean hasFlag(int flag) {
			return (flags & flag) == flag;
		}
		/**
		 * Compares only the low 24 bits. Example: flags 0x10000005 matches 0x00000005, because bit
		 * 28 is masked off.
		 */
		public boolean matchesFlags(int flag) {
			return (flags & 0xffFFFF) == (flag & 0xffFFFF);
		}
	}
	
	/**
	 * During restoreState, holds how many tabs existed before the restore began. A non-zero value
	 * stops the restored active tab from being switched to and keeps the private/normal mode
	 * unchanged.
	 */
	private int pendingRestoreCount = 0;

	/**
	 * Skips private tabs and shifts the current index down for each private tab at or before it.
	 * The tab count is stored with setCurrentIndex and the current position with setStepCount,
	 * which restoreState reads back in the same roles. Example: tabs [normal, private, normal]
	 * with current 1 (private) sets needsRestore, so current becomes added-1 = 1.
	 */
	public void saveState(PageHistoryData entity) {
		boolean needsRestore = false;
		
		int count = getTabCount();
		int current = getCurrentIndex();
		int added = 0;
		
		for (int k = 0; k < count; ++k) {
			KTab tab = getTab(k);
			if (tab != null && tab.isPrivateBrowsing()) {
				if (current >= k) {
					if (k == getCurrentIndex()) {
						needsRestore = true;
					}
					current--;
				}
			} else {
				if (saveTab(tab, entity)) {
					added++;
				}
			}
		}

		entity.setCurrentIndex(added);
		// Also clamps when a tab failed to save; with no saved tabs, current becomes -1, which
		// restoreState rejects.
		if (needsRestore || current >= added) {
			current = added - 1;
		}
		entity.setStepCount(current);
	}

	/**
	 * Rejects data with no items, an item count that differs from the stored tab count, or a
	 * current index out of range. When the new-user restore setting has changed, a blank tab is
	 * opened unless some item is marked saved; the last such item then becomes the current tab.
	 */
	public boolean restoreState(PageHistoryData entity) {
		
		Bundle bundle = new Bundle();
		int numTabs = entity.getCurrentIndex();
		int currentTab = entity.getStepCount();
		List<WebHistoryItem2> items = entity.getItems();

		if (items == null || items.size() == 0) {
			return false;
		}
		
		boolean openNewTab = false;
		if (items.size() != numTabs) {
			return false;
		}

		if (currentTab < 0 || currentTab >= numTabs) {
			return false;
		}
		if (SettingsModel.getInstance().isNewUserTabRestoreChanged()) {
			openNewTab = true;
			for (int i = 0; i < numTabs; ++i) {
				WebHistoryItem2 item = items.get(i);
				if (item.isSaved()) {
					openNewTab = false;
					currentTab = i;
				}
			}
		}

		bundle.putInt("numTabs", numTabs);
		bundle.putInt("currentTab", currentTab);
		
		pendingRestoreCount = tabs == null ? 0 : tabs.size();

		WebHistoryItem2 current = items.get(currentTab);
		// The private/normal mode follows the current item only when the controller had no tabs
		// before restoring.
		if (pendingRestoreCount == 0 && current != null) {
			MultiWindowController.saveNormalTabMode(current.needsRestore());
			mainController.getAddressBar().setIsPrivateBrowsing(current.needsRestore());
		}
		
		for (int i = 0; i < numTabs; ++i) {
			WebHistoryItem2 item = items.get(i);
			if (item == null) {
				// A null item still gets a key with a null bundle, so restoreTab receives null and
				// skips that slot.
				bundle.putBundle("webview" + i, null);
				continue;
			}
			Bundle data = new Bundle();
			KTab.writeToBundle(item, data);
			bundle.putBundle("webview" + i, data);
		}
		restoreTabs(bundle);
		pendingRestoreCount = 0;
		if (openNewTab) {
		    mainController.openBlankTab(true);
		}

		return true;
	}

	// Functions
	private boolean saveTab(KTab tab, PageHistoryData entity) {
		if (tab == null || tab.getActiveWebView() == null) {
			return false;
		}
		return tab.saveState(entity);
	}

	private boolean restoreTabs(Bundle tabsBundle) {
		if(tabsBundle == null){
			return false;
		} 

		return restoreAllTabs(tabsBundle);
	}

	/**
	 * The tab is added with the limit check bypassed and its private flag read from the bundle.
	 * With a "tabbundle" and a web view, a non-mobile UA flag and any saved user agent are
	 * applied. The active tab's state is restored at once, with a home-page fallback on
	 * NoSuchMethodError; inactive tabs keep a pending bundle that setActiveTab restores later.
	 */
	private boolean restoreTab(Bundle tabBundle, boolean active) {
		if (null != tabBundle) {
			KTab tab = addTab(null, false, "", "", null, true, 
                    null != tabBundle ? tabBundle.getBoolean("isPrivateBrowsing", false) : false);
			if (tab != null) {
			    tab.restoreHomeState(tabBundle);
				if (active && pendingRestoreCount == 0) {
					switchToTab(tab);
				} else {
					tab.onPause();
				}
				
				Bundle pendingBundle = null == tabBundle ? null : tabBundle.getBundle("tabbundle");
				if (pendingBundle != null) {
					KWebView webView = tab.getActiveWebView();
					if (webView != null) {
                        boolean isMobileUA = null == tabBundle || tabBundle.getBoolean("isMobileUA", true);
						
                        if (!isMobileUA) {
                            tab.setMobileUA(isMobileUA);
                        }
                        
						String currentUserAgent = tabBundle.getString("userAgent", "");
						if (!TextUtils.isEmpty(currentUserAgent)
								&& webView.getSettings() != null) {
							webView.getSettings().setUserAgentString(currentUserAgent);
						}
						if (active) {
							if (pendingRestoreCount == 0 && null != tabBundle) {
								final boolean isPrivate = tabBundle.getBoolean("isPrivateBrowsing", false);
								MultiWindowController.saveNormalTabMode(isPrivate);
								mainController.getAddressBar().setIsPrivateBrowsing(isPrivate);
							}
							try {
								tab.setPendingBundle(tabBundle);
								tab.restoreSavedState();
							} catch (NoSuchMethodError e) {
								e.printStackTrace();
								tab.setState(KTab.TabState.STATE_HOME_PAGE);
							}

						} else {
							tab.setPendingBundle(tabBundle);
						}
						thumbDelegate.updateThumb(getTabIndex(tab));
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Restores each slot in order, marking the one equal to "currentTab" active, and refreshes the
	 * last tab's thumbnail after each addition. The shared base home screenshot is recycled once
	 * all tabs are restored.
	 */
	private boolean restoreAllTabs(Bundle tabsBundle) {
		int numberOfTabs = null == tabsBundle ? -1 : tabsBundle.getInt("numTabs", -1);
		boolean restored = false;
		if (numberOfTabs != -1) {
			int activeTab = tabsBundle.getInt("currentTab", -1);
			for (int i = 0; i < numberOfTabs; i++) {
				Bundle bundle = tabsBundle.getBundle("webview" + i);
				restoreTab(bundle, i == activeTab);
				updateLastTabThumbnail();
				restored = true;
			}
			HomeScreenShotLoadManager.recycleBaseHome();
		}
		return restored;
	}	
	
	/**
	 * When the last tab is in a home state, its thumbnail is filled from the base home screenshot
	 * under the fixed home title.
	 */
	private void updateLastTabThumbnail() {
	    final int tabCount = getTabCount();
		if (tabCount > 0) {
			KTab tab = getTab(tabCount - 1);
			if (tab != null && tab.isHomeOrLastHome()) {
				Bitmap bmp = HomeScreenShotLoadManager.getInstance().getBaseScreenshot();
				if (null != bmp){
					String title = delegate.getContext().getString(R.string.o2);
					ThumbnailCache.getInstance().putThumbnail(tabCount - 1, title, bmp);
				}
			}
		}
	}
	
	@Override
	public void notify(int channel, Object arg, Object arg2) {
		if (NotificationService.CHANNEL_SECONDARY == channel) {
			boolean night = (Boolean) arg;
			KWebView view = getCurrentWebView();
			if(view != null){
				view.applyBackgroundColor(night, true);
			}
			
			for(int i = 0;i < tabs.size(); i++){
				if(i != currentIndex && tabs.get(i) != null && tabs.get(i).getActiveWebView() != null){
					tabs.get(i).getActiveWebView().applyBackgroundColor(night, false);
				}
			}
		} 
	}
	
	// Interfaces
	public interface Delegate {
		Context getContext();
		void updateTabCount(int count);
		void showWebView(KWebView kwebView);
		void showTab(KTab tab);
		Bitmap getScreenshot();
		MainController getMainController();
	}
	
	/**
	 * Every index passed here is a position in the tabs list at the time of the call.
	 */
	public interface ThumbDelegate {
		void clearThumbs();
		void updateThumb(int index);
		void insertThumb(int index);
		void removeThumb(int index);
	}

	public interface IKTabActionListener {
		void onTabBackToHome(KTab tab);
		void onTabGoToWebPage(KTab tab);
		void onTabGoToEndHome(KTab tab);
	}
	
	public interface IKTabStateChangedListener {
		void onIconChanged(Bitmap favicon);
		void onStateChanged(int state);
		void onProgressChanged(int progress);
		void onUrlChanged(String url, String title);
		void onPageStateChanged(int pageState);
	}
}
