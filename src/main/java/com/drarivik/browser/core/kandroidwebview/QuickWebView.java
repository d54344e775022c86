/*
 * Presents a chain of ElementWebView instances as one browser view with a single back/forward
 * history. When jumpToNextWebView is called with an index at or past the current one, the page
 * opens in a fresh view appended after the current position. Navigation uses the current view's
 * own history first, then steps to a neighbouring view in the chain. Views are held through soft
 * references, and per-index state bundles from the saveState callback let a collected view be
 * rebuilt from an empty one when it is reached again. Listeners, clients and JavaScript interfaces
 * are applied to the current view through the delegate and remembered, so later views receive them
 * as well. mCurrentWebViewIndex, mElementWebViews and mElementStates share one index space and
 * must stay in step.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import com.drarivik.browser.base.ReflectionHelper;
import com.drarivik.browser.core.apis.AbstractKWebView;
import com.drarivik.browser.core.apis.IKDownloadListener;
import com.drarivik.browser.core.apis.IKOnScrollChangedListener;
import com.drarivik.browser.core.apis.IKWebViewClient;
import com.drarivik.browser.core.apis.IKWebViewDataClient;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.FullScreenStatus;
import com.drarivik.browser.utils.Assure;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.chromium.base.ThreadUtils;

/**
 * Implements QuickWebViewCallBack so that each ElementWebView it sets up can report page jumps,
 * blank pages and saved state back to this object.
 */
public class QuickWebView implements QuickWebViewCallBack {
	/**
	 * Stays null until the constructor builds it, after the first view is created, which is why
	 * setUpWebView checks for null.
	 */
	private QuickWebViewSettings mQWebViewSettings;
	private final CurrentWebViewDelegate mCurrentWebViewDelegate;
	private final ElementWebViewFactory mFactory;

	private final KAndroidWebViewFlipper mContainer;

	private Context mContext;

	/**
	 * Slot i holds the view whose setIndex value is i; a slot may hold a cleared reference after
	 * garbage collection, or a null one straight after restoreState.
	 */
	LinkedList<SoftReference<ElementWebView>> mElementWebViews = new LinkedList<SoftReference<ElementWebView>>();
	/**
	 * Bundles keyed by view index, filled by the saveState callback and by restoreState, and used
	 * to rebuild views whose references were cleared.
	 */
	HashMap<Integer, Bundle> mElementStates = new HashMap<Integer, Bundle>();

	/**
	 * Position in mElementWebViews of the view the delegate currently wraps, from 0 to size - 1.
	 */
	int mCurrentWebViewIndex = 0;

	private IKWebViewClient mWebViewClient;
	private IKWebViewDataClient mChromeClient;
	private IKDownloadListener mDownloadListener;
	private View.OnCreateContextMenuListener mOnCreateContextMenuListener;
	private View.OnLongClickListener mOnLongClickListener;
	private IKOnScrollChangedListener onScrollChangedListener;
	private ElementWebView.IKOnTouchEventListener onTouchEventListener;

	private HashMap<String, Object> mJSInterfacesMap = new HashMap<String, Object>();
	/**
	 * Left null when the activity, controller or status is unavailable at construction, so every
	 * use below checks for null.
	 */
	private FullScreenStatus mFullScreenStatus;

	public QuickWebView(Context context, ElementWebViewFactory factory,
			AbstractKWebView.WebViewConfig config) {
		mContext = context;
		mFactory = factory;

		// A private session starts from the factory's empty view instead of its next view; either
		// way setUpWebView appends it at index 0.
		ElementWebView elementWebView = null;
		if (config.getPrivateBrowsing()) {
			elementWebView = createNewEmptyWebView();
		} else {
			elementWebView = createNewWebView();
		}

		// The container and delegate are built only after the first view exists, because both take
		// that view.
		mContainer = new KAndroidWebViewFlipper(context);
		mContainer.addView(elementWebView);

		mCurrentWebViewDelegate = new CurrentWebViewDelegate(elementWebView);
		// Gets the same list object and delegate so it can reach the views, including ones created
		// later.
		mQWebViewSettings = new QuickWebViewSettings(mElementWebViews,
				mCurrentWebViewDelegate);
		setPrivateBrowsingEnabled(config.getRestoring());

		// Reads the full-screen status from the activity singleton only when every link in the
		// chain is present.
		if (BrowserActivity.getInstance() != null
				&& BrowserActivity.getInstance().getController() != null
				&& BrowserActivity.getInstance().getController().getFullScreenStatus() != null) {
			mFullScreenStatus = BrowserActivity.getInstance().getController()
					.getFullScreenStatus();
		}
	}

	public QuickWebViewSettings getSettings() {
		return mQWebViewSettings;
	}

	public KAndroidWebViewFlipper getWebViewContainer() {
		return mContainer;
	}

	public CurrentWebViewDelegate getCurrentWebViewDelegate() {
		return mCurrentWebViewDelegate;
	}

	private ElementWebView createNewWebView() {
		ElementWebView elementWebView = mFactory.getNextWebView();
		setUpWebView(elementWebView);
		return elementWebView;
	}

	private ElementWebView createNewEmptyWebView() {
		ElementWebView elementWebView = mFactory.createEmptyWebView();
		setUpWebView(elementWebView);
		return elementWebView;
	}

	/**
	 * Callback and listeners are set before addWebViewAtCurrentIndex assigns the index; copying
	 * the current settings is skipped for the very first view, while mQWebViewSettings is still
	 * null.
	 */
	private void setUpWebView(ElementWebView elementWebView) {
		QuickWebViewSettings.setUpDefaultSettings(mContext, elementWebView);
		QuickWebViewSettings.setWebViewTextZoom(elementWebView);
		elementWebView.setTabCallBack(this);
		setListenersIfAlreadySet(elementWebView);
		addWebViewAtCurrentIndex(elementWebView);
		if (mQWebViewSettings != null) {
			mQWebViewSettings.duplicateCurrentSettings(elementWebView);
		}
	}

	/**
	 * Reapplies each remembered listener; the chrome client and download listener get a new
	 * adapter for every view, and every stored JavaScript interface is added under its name.
	 */
	private void setListenersIfAlreadySet(ElementWebView elementWebView) {
		if (mWebViewClient != null) {
			elementWebView.setKWebViewClient(mWebViewClient);
		}
		if (mChromeClient != null) {
			elementWebView.setWebChromeClient(new KAndroidWebViewChromeClient(
					mChromeClient));
		}
		if (mDownloadListener != null) {
			elementWebView
					.setDownloadListener(new KAndroidWebViewDownLoadListener(
							mDownloadListener));
		}
		if (mOnCreateContextMenuListener != null) {
			elementWebView
					.setOnCreateContextMenuListener(mOnCreateContextMenuListener);
		}
		if (mOnLongClickListener != null) {
			elementWebView.setOnLongClickListener(mOnLongClickListener);
		}
		if (onTouchEventListener != null) {
			elementWebView.setOnTouchEventListener(onTouchEventListener);
		}
		if (onScrollChangedListener != null) {
			elementWebView.setOnScrollChangedListener(onScrollChangedListener);
		}
		for (String interfaceName : mJSInterfacesMap.keySet()) {
			elementWebView.addJavascriptInterface(
					mJSInterfacesMap.get(interfaceName), interfaceName);
		}
	}

	/**
	 * Dropping the views after the current index first makes the new view land at current + 1. For
	 * example, with current index 1 and size 4, views 2 and 3 are destroyed and the new one
	 * becomes index 2.
	 */
	private void addWebViewAtCurrentIndex(ElementWebView elementWebView) {
		removeWebViewAfterCurrentIndex();
		mElementWebViews.add(new SoftReference<ElementWebView>(elementWebView));
		elementWebView.setIndex(mElementWebViews.size() - 1);
	}

	/**
	 * Walks the whole list with a counter, destroys any live view past mCurrentWebViewIndex and
	 * removes its reference through the iterator so the list stays valid.
	 */
	private void removeWebViewAfterCurrentIndex() {
		int curIndex = 0;
		Iterator<SoftReference<ElementWebView>> iterator = mElementWebViews
				.iterator();
		while (iterator.hasNext()) {
			SoftReference<ElementWebView> webView = iterator.next();
			if (curIndex > mCurrentWebViewIndex) {
				ElementWebView eWebView = webView.get();
				if (eWebView != null) {
					eWebView.destroy();
				}
				iterator.remove();
			}
			curIndex++;
		}
	}

	// --------- API that delegate to current webview ----------

	public boolean canGoBack() {
		// True when the current view has its own history or an earlier view exists in the chain.
		return mCurrentWebViewDelegate.canGoBack()
				|| mCurrentWebViewIndex != 0;
	}

	public boolean canGoBackOrForward(int steps) {
		return mCurrentWebViewDelegate.canGoBackOrForward(steps);
	}

	/**
	 * The size check covers an empty list; with index 0 and size 1, only the view's own history
	 * counts.
	 */
	public boolean canGoForward() {
		return mCurrentWebViewDelegate.canGoForward()
				|| (mElementWebViews.size() != 0 && mCurrentWebViewIndex != mElementWebViews
						.size() - 1);
	}

	public void setWebViewClient(IKWebViewClient iKWebViewClient) {
		mCurrentWebViewDelegate.setWebViewClient(iKWebViewClient);
		this.mWebViewClient = iKWebViewClient;
	}

	public IKWebViewClient getKWebViewClient() {
		return this.mWebViewClient;
	}

	/**
	 * Must run on the UI thread. In-view history is used first, otherwise the chain steps to the
	 * previous view, and full-screen is then exited temporarily.
	 */
	public void goBack() {
		Assure.assureTrue(ThreadUtils.runningOnUiThread());
		if (mCurrentWebViewDelegate.canGoBack()) {
			mCurrentWebViewDelegate.goBack();
		} else {
			containerShowPrevious();
		}
		if (mFullScreenStatus != null) {
			mFullScreenStatus.tempExitFullScreen(true, true);
		}
	}

	/** 移除空白的历史纪录 **/
	public void removeLastHistory() {
		// Only the last entry is checked, and it is removed with its bundle only if its view is
		// still alive and its original URL is about:blank.
		SoftReference<ElementWebView> softReference = null;
		if (!mElementWebViews.isEmpty()) {
			softReference = mElementWebViews.getLast();
		}
		if (softReference != null) {
			ElementWebView eWebView = softReference.get();
			if (eWebView != null
					&& TextUtils.equals(eWebView.getOriginalUrl(), "about:blank")) {
				int index = mElementWebViews.size() - 1;
				mElementWebViews.removeLast();
				mElementStates.remove(new Integer(index));
			}
		}

	}

	private void containerShowPrevious() {
		// Does nothing at index 0; the index is lowered before syncing so the delegate picks up
		// the view at the new position.
		if (mCurrentWebViewIndex != 0) {
			mCurrentWebViewIndex--;
			syncCurrentDelegate();
			mContainer.showWebViewOnDirection(
					mCurrentWebViewDelegate.getWebView(),
					KAndroidWebViewFlipper.WaitingViewDirection.Previous);
		}
	}

	private void syncCurrentDelegate() {
		// Stays true only when the stored view was still referenced; a cleared slot is refilled
		// with an empty view restored from the saved bundle, and then the title report and scripts
		// are skipped.
		boolean restored = true;
		ElementWebView eWebView = mElementWebViews.get(mCurrentWebViewIndex)
				.get();
		if (eWebView == null) {
			restored = false;
			eWebView = getEmptyWebViewToRestore();
			eWebView.restoreState(getBundleAtIndex(mCurrentWebViewIndex));
		}

		mCurrentWebViewDelegate.setCurrentWebView(eWebView);
		if (restored) {
			if (mChromeClient != null) {
				mChromeClient.onReceivedTitle(mCurrentWebViewDelegate
						.getTitle());
			}

			// Runs this script in the reused page each time the delegate switches to a live view.
			mCurrentWebViewDelegate
					.loadUrl("javascript:if(window.__ks_onfind_video != undefined){postVideoFound(__ks_onfind_video);}");

			// A second script runs only when the current URL contains this page address.
			if (!TextUtils.isEmpty(mCurrentWebViewDelegate.getUrl())
					&& mCurrentWebViewDelegate.getUrl().contains(
							"v.m.liebao.cn/detail.php")) {
				mCurrentWebViewDelegate
						.loadUrl("javascript:if(typeof TSID != undefined){__kstvs_callback_history_change();}");
			}
		}

	}

	/**
	 * Replaces the slot at the current index instead of calling setUpWebView, which would drop the
	 * later views and append at the end.
	 */
	private ElementWebView getEmptyWebViewToRestore() {
		ElementWebView eWebView = mFactory.createEmptyWebView();
		eWebView.setIndex(mCurrentWebViewIndex);
		eWebView.setTabCallBack(this);
		setListenersIfAlreadySet(eWebView);
		mElementWebViews.set(mCurrentWebViewIndex,
				new SoftReference<ElementWebView>(eWebView));
		return eWebView;
	}

	/**
	 * Returns null when no bundle was saved for the index.
	 */
	private Bundle getBundleAtIndex(int index) {
		return mElementStates.get(new Integer(index));
	}

	public void goForward() {
		if (mCurrentWebViewDelegate.canGoForward()) {
			mCurrentWebViewDelegate.goForward();
		} else {
			// The same bound is checked again inside containerShowNext.
			if (mCurrentWebViewIndex != mElementWebViews.size() - 1) {
				containerShowNext();
			}
		}
	}

	private void containerShowNext() {
		if (mCurrentWebViewIndex + 1 < mElementWebViews.size()) {
			mCurrentWebViewIndex++;
			syncCurrentDelegate();
			mContainer.showWebViewOnDirection(
					mCurrentWebViewDelegate.getWebView(),
					KAndroidWebViewFlipper.WaitingViewDirection.Next);
		}
	}

	/**
	 * Moves only within the current view's own history, never across views in the chain.
	 */
	public void goBackOrForward(int steps) {
		mCurrentWebViewDelegate.goBackOrForward(steps);
	}

	public void setDownloadListener(IKDownloadListener iKDownloadListener) {
		mCurrentWebViewDelegate
				.setDownloadListener(new KAndroidWebViewDownLoadListener(
						iKDownloadListener));
		this.mDownloadListener = iKDownloadListener;
	}

	/**
	 * Pausing also toggles the full-screen status.
	 */
	public void onPause() {
		mCurrentWebViewDelegate.onPause();
		if (mFullScreenStatus != null) {
			mFullScreenStatus.toggleFullScreen();
		}
	}

	public void onResume() {
		mCurrentWebViewDelegate.onResume();
	}

	public void setWebChromeClient(IKWebViewDataClient iKWebViewDataClient) {
		mCurrentWebViewDelegate
				.setWebChromeClient(new KAndroidWebViewChromeClient(
						iKWebViewDataClient));
		this.mChromeClient = iKWebViewDataClient;
	}

	// -------------- QuickWebViewCallBack implementation ---------------

	@Override
	public void jumpToNextWebView(String url, int index) {
		// A caller at or past the current index gets a new view appended after the current one,
		// which drops any forward views, and the chain switches to it before loading. For example,
		// with current 2 and caller 2, the new view becomes index 3. A caller at current - 1 loads
		// in the current view; any other index only updates full-screen.
		if (index >= mCurrentWebViewIndex) {
			createNewWebView();
			containerShowNext();
			mCurrentWebViewDelegate.loadUrl(url);

		} else if (index == mCurrentWebViewIndex - 1) {
			mCurrentWebViewDelegate.loadUrl(url);
		}
		if (mFullScreenStatus != null
				&& mCurrentWebViewDelegate.getWebView() != null) {
			mFullScreenStatus.setWebView(mCurrentWebViewDelegate.getWebView());
		}
	}

	@Override
	public void onBlankCalled(ElementWebView elementWebView) {
		// Reacts only when the reporting view is the current one, and then steps back one view.
		if (elementWebView == mCurrentWebViewDelegate.getWebView()) {
			containerShowPrevious();
		}
	}

	@Override
	public void saveState(int index, Bundle bundle) {
		// A later bundle for the same index replaces the earlier one.
		mElementStates.put(new Integer(index), bundle);
	}

	public static final String BUNDLE_TAG = "liebao_save_state_tag";
	public static final String CUR_WEBVIEW_INDEX = "liebao_cur_webview_index";
	public static final String WEBVIEW_SIZE = "liebao_webview_size";

	/**
	 * For index 2 this returns BUNDLE_TAG followed by "2"; save and restore both use it, so the
	 * keys match.
	 */
	public static String getLieBaoStateBundleTag(int index) {
		return BUNDLE_TAG + index;
	}

	// -------------- Save and Restore ------------------------------

	public WebBackForwardList saveState(Bundle bundle) {
		// Writes the index and size, the live state of the current view, and the stored bundles of
		// the other views; an index with no stored bundle is put as null.
		bundle.putInt(CUR_WEBVIEW_INDEX, mCurrentWebViewIndex);
		bundle.putInt(WEBVIEW_SIZE, mElementWebViews.size());

		Bundle currentWebViewState = new Bundle();
		WebBackForwardList result = mCurrentWebViewDelegate
				.saveState(currentWebViewState);
		bundle.putBundle(getLieBaoStateBundleTag(mCurrentWebViewIndex),
				currentWebViewState);

		int size = mElementWebViews.size();
		for (int i = 0; i < size; i++) {
			if (i != mCurrentWebViewIndex) {
				bundle.putBundle(getLieBaoStateBundleTag(i),
						mElementStates.get(new Integer(i)));
			}
		}

		return result;
	}

	public WebBackForwardList restoreState(Bundle inState) {
		// Rebuilds the list with empty references and copies every bundle into mElementStates.
		// Only the view at the current index is created, shown and restored now; the others are
		// rebuilt in syncCurrentDelegate when reached.
		mCurrentWebViewIndex = inState.getInt(CUR_WEBVIEW_INDEX);
		int size = inState.getInt(WEBVIEW_SIZE);

		mElementWebViews.clear();

		WebBackForwardList result = null;

		for (int i = 0; i < size; i++) {

			// The slot must exist before getEmptyWebViewToRestore calls set on the current index.
			mElementWebViews.add(new SoftReference<ElementWebView>(null));
			Bundle elementState = inState.getBundle(getLieBaoStateBundleTag(i));
			mElementStates.put(new Integer(i), elementState);

			if (i == mCurrentWebViewIndex) {
				mCurrentWebViewDelegate.replaceCurrentWebView(getEmptyWebViewToRestore());
				mContainer.showWebViewOnDirection(
						mCurrentWebViewDelegate.getWebView(),
						KAndroidWebViewFlipper.WaitingViewDirection.Next);
				result = mCurrentWebViewDelegate.restoreState(elementState);
			}
		}

		// Stays null if the saved current index is not below the saved size.
		return result;
	}

	public void addJavascriptInterface(Object object, String interfaceName) {
		// Remembered first so later views get the interface too; reusing a name replaces the
		// stored object.
		mJSInterfacesMap.put(interfaceName, object);
		mCurrentWebViewDelegate.addJavascriptInterface(object, interfaceName);
	}

	public void setOnCreateContextMenuListener(
			View.OnCreateContextMenuListener onCreateContextMenuListener) {
		mOnCreateContextMenuListener = onCreateContextMenuListener;
		mCurrentWebViewDelegate
				.setOnCreateContextMenuListener(onCreateContextMenuListener);
	}

	public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
		mOnLongClickListener = onLongClickListener;
		mCurrentWebViewDelegate.setOnLongClickListener(onLongClickListener);
	}

	public void destroy() {
		// Only views still referenced are unregistered from the cache, stripped of callbacks and
		// destroyed.
		for (SoftReference<ElementWebView> webView : mElementWebViews) {
			ElementWebView eWebView = webView.get();
			if (eWebView != null) {
				WebViewRefCacher.getInstance().removeRef(eWebView);
				ReflectionHelper.clearWebViewCallbacks(eWebView);
				eWebView.destroy();
			}
		}
	}

	public void setOnScrollChangedListener(
			IKOnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
		mCurrentWebViewDelegate
				.setOnScrollChangedListener(onScrollChangedListener);
	}

	public void setOnTouchEventListener(
			ElementWebView.IKOnTouchEventListener onTouchEventListener) {
		this.onTouchEventListener = onTouchEventListener;
		mCurrentWebViewDelegate.setOnTouchEventListener(onTouchEventListener);
	}

	public void loadUrl(String url) {
		// Forward views are dropped only when the URL passes isValidUrl; if the check throws, they
		// are dropped anyway. Loading about:blank or the current URL keeps them.
		try {
			if (isValidUrl(url)) {
				removeWebViewAfterCurrentIndex();
			}
		} catch (Exception e) {
			removeWebViewAfterCurrentIndex();
		}
		mCurrentWebViewDelegate.loadUrl(url);
	}

	private boolean isValidUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		// Requires a non-blank URL that matches the web URL pattern and differs from the current
		// view's URL.
		return !TextUtils.equals("about:blank", url)
				&& Patterns.WEB_URL.matcher(url).matches()
				&& !TextUtils.equals(mCurrentWebViewDelegate.getUrl(), url);
	}

	/**
	 * This overload loads directly and never drops forward views.
	 */
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		mCurrentWebViewDelegate.loadUrl(url, additionalHttpHeaders);
	}

	public boolean isPrivateBrowsingEnabled() {
		return mQWebViewSettings.isPrivateBrowsingEnabled();
	}

	public void setPrivateBrowsingEnabled(boolean enable) {
		mQWebViewSettings.setPrivateBrowsingEnabled(enable);
	}

	@SuppressLint("NewApi")
	public void setFindListener(WebView.FindListener findListener) {
		if (mCurrentWebViewDelegate != null
				&& mCurrentWebViewDelegate.getWebView() != null) {
			mCurrentWebViewDelegate.getWebView().setFindListener(findListener);
		}
	};

}
