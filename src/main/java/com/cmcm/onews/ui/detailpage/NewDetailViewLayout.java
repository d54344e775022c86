/*
 * Builds and drives a news detail screen: a scroll view holding a web view for the article, with
 * share, ad, like, tag and related-news sections below it, plus overlays for loading, errors, a
 * speed-up prompt, a privacy/copy panel and a menu. Callers pick a news item with loadNews; the
 * content controller renders it into the web view, and one second later a message on the content
 * handler calls refreshNews, which fills the share bar, ad and related list. Web view callbacks
 * come back through this class, which forwards them to the behavior listener only while the layout
 * is active. Two handlers keep separate message codes: one for content and refresh work, one for a
 * 30-second load timeout. The active, pageFinished and related-buffer flags are shared between
 * these paths, and destroyLayout must run last to drop listeners, pending messages and the web
 * view.
 */
package com.cmcm.onews.ui.detailpage;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.onews.ad.NativeAdProvider;
import com.cmcm.onews.event.EventBus2;
import com.cmcm.onews.event.WebLoadEvent;
import com.cmcm.onews.event.ContentMessage;
import com.cmcm.onews.event.NewsEvent;
import com.cmcm.onews.event.IEventListener;
import com.cmcm.onews.fragment.ContentController;
import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.sdk.NewsSdk;
import com.cmcm.onews.sdk.NewsUISdk;
import com.cmcm.onews.sdk.OnewsResources.Colors;
import com.cmcm.onews.sdk.OnewsResources.Dimens;
import com.cmcm.onews.sdk.OnewsResources.Drawables;
import com.cmcm.onews.sdk.OnewsResources.Ids;
import com.cmcm.onews.sdk.OnewsResources.Layouts;
import com.cmcm.onews.sdk.OnewsResources.Strings;
import com.cmcm.onews.sdk.SdkLogger;
import com.cmcm.onews.theme.ColorResolver;
import com.cmcm.onews.ui.NewsOnePageDetailActivity;
import com.cmcm.onews.ui.ObservableScrollView;
import com.cmcm.onews.ui.ScrollViewListener;
import com.cmcm.onews.ui.ShareBarStyler;
import com.cmcm.onews.ui.report.ContentRecorder;
import com.cmcm.onews.ui.detailpage.customstyle.BaseDetailViewStyle;
import com.cmcm.onews.ui.detailpage.customstyle.ILoadErrorView;
import com.cmcm.onews.ui.widget.ONewsSdkRelatedView;
import com.cmcm.onews.util.AppInstallUtil;
import com.cmcm.onews.util.CategoryUtil;
import com.cmcm.onews.util.DimenUtil;
import com.cmcm.onews.util.DisplayInfo;
import com.cmcm.onews.util.NetworkUtil;
import com.cmcm.onews.util.share.ShareHelper;
import com.cmcm.onews.util.template.WebViewPool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A RelativeLayout whose child overlays are stacked in the order initViews adds them, so views
 * added later draw above the scroll view. It also serves as event-bus listener, scroll listener
 * and web view listener for its own web view.
 */
public class NewDetailViewLayout extends RelativeLayout implements IEventListener, ScrollViewListener, NewDetailWebView.WebViewBehaviorListener {

	interface OnTagsClickListener {
		void onTagsClick();
	}

	/**
	 * onReady fires when a started URL is a normal page, and onFailed fires when it is an error
	 * page; other URLs trigger neither.
	 */
	interface OnPageReadyListener {

		void onReady();
		void onFailed();

	}

	/**
	 * Receives the content id of a related item the user tapped, after that item has been marked
	 * read.
	 */
	interface OnRelatedNewsClickListener {
		void onRelatedNewsClick(String contentId);
	}

	/**
	 * Content handler shared by the web view, the content controller and this layout. Its message
	 * codes are separate from LayoutHandler's: code 1 here carries content, while code 1 there is
	 * the timeout. It holds the layout weakly, so pending delayed messages do not keep a discarded
	 * layout alive.
	 */
	public static class NewsDetailHandler extends Handler {
		WeakReference<NewDetailViewLayout> layoutRef;

		public NewsDetailHandler(NewDetailViewLayout layout){
			this.layoutRef = new WeakReference<NewDetailViewLayout>(layout);
		}

		@Override
		public void handleMessage(Message msg) {
			NewDetailViewLayout layout = this.layoutRef.get();
			// If the layout has been collected, the message is dropped without any work.
			if (layout == null) return;
			switch (msg.what) {
			// Carries a ContentMessage; update messages patch existing content, and others replace
			// it wholesale. A null payload is ignored.
			case 1:
				ContentMessage contentMsg = (ContentMessage) msg.obj;
				if (contentMsg != null) {
					if(contentMsg.isUpdate()){
						layout.contentController.updateContent(
								contentMsg.getId(), contentMsg.getData());
					}else{
						layout.contentController.setContent(
								contentMsg.getId(), contentMsg.getData());
					}
				}
				break;
			// Original-page news only clears the loading state. Other news loads its original URL
			// into the web view and tells the read-source listener.
			case 3:
				if (DetailPageUtil.opensOriginalPage(layout.news)) {
					layout.notifyBehaviorShown(false);
				} else {
					layout.webView.loadUrlTracked(layout.news.getOriginalUrl(), true);
					layout.notifyReadSource(layout.news);
				}
				break;
			case 4:
				// The payload is a height in density-independent units, scaled by screen density.
				// For example, 500 at density 2 gives a 1000 px tall web view that is as wide as
				// the screen.
				int height = (Integer)msg.obj;
				layout.webView.setLayoutParams(new LinearLayout.LayoutParams(layout.getResources().getDisplayMetrics().widthPixels, (int)(layout.getResources().getDisplayMetrics().density * height)));
				break;
			// Sent by postLoadDelay one second after renderContent, so share bar, ad and related
			// news are built only after the content render has been queued.
			case 6:
				layout.refreshNews(layout.news);
				break;
			case 7:
				layout.notifyDetailLoaded();
				break;
			}
		}
	}




	public interface OnReadSourceClickListener{
		void onReadSourceClick();
	}

	/**
	 * Outer listener that receives touch, page, scroll, font, like and loading events from this
	 * layout. URL and page-progress events are forwarded only while active is true.
	 */
	public interface DetailLayoutBehaviorListener{
		void onTouch(MotionEvent event);
		void onPageLoaded(WebView webView, String url, boolean success);
		void onPageError();
		void onUrlLoaded(String url);
		boolean onUrlOverride(String url);
		void onPageStarted(String url);
		void onPageLoadFinished();
		void onScrollDown();
		void onSpeedUpClick();
		void onRelatedTabChanged(int state,int relatedInfoCount);
		void onFontChanged();
		void onRetry();
		void onSpeedUpToggle(boolean isNormalToJump);
		void onLikeStateUpdated(boolean requiresBackRefresh);
		void onContentReady();
		void onLoadingState(boolean showLoading);
		void onReachBottom();
	}

	/**
	 * Timeout handler bound to the main looper, so its callbacks run on the UI thread no matter
	 * which thread posts to it. Its only code, 1, is sent by startTimeoutTimer and removed by
	 * cancelTimeoutTimer.
	 */
	private static class LayoutHandler extends Handler {

        private WeakReference<NewDetailViewLayout> layoutRef;

        public LayoutHandler(NewDetailViewLayout layout) {
            super(Looper.getMainLooper());
            this.layoutRef = new WeakReference<NewDetailViewLayout>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (layoutRef != null) {
                NewDetailViewLayout layout = layoutRef.get();
                if (layout != null) {
					// Delegates to the layout only while it is still reachable; otherwise the
					// timeout is silently discarded.
					layout.handleInternalMessage(msg);
                }
            }
        }
    }

	private TextView categoryView;

	private LinearLayout tagsContainer;

	/**
	 * Passed to each related-news view and required by loadAd, so with images off no ad is
	 * requested.
	 */
	private boolean showImage;

	/**
	 * Gates forwarding of onUrlLoaded, onUrlOverride, onPageStarted and onPageLoadFinished to the
	 * behavior listener; showSpeedUpContent turns it on.
	 */
	private boolean active = false;
	/**
	 * Set by onPageLoadFinished and cleared by onUrlLoaded; while it is true, onPageStarted is not
	 * forwarded.
	 */
	private boolean pageFinished = false;
	private Context context;

	/* speed up header and speed up view */
	private DetailViewSpeedUpHeader speedUpHeader;
	private View speedUpView;

	/* loading view */
	private View loadingPage;
	private WebProgressBar progressBar;
	private View loadingContent;


	/* data related to content */
	private ONews news;


	/* content web view and other related data */
	private NewDetailWebView webView;
	/**
	 * Root of the article content. It is added first, so every overlay added afterwards draws on
	 * top of it.
	 */
	private ObservableScrollView scrollView;
	private BackPressHelper backPressHandler;

	private ContentController contentController;
	/**
	 * Holds a NewsDetailHandler created in initWebView before the web view and content controller,
	 * which both receive it.
	 */
	private Handler handler;

	/* content related views */

	private LinearLayout sharedLayout;
	private RelativeLayout adLayout;
	private LinearLayout relatedNewsLayout;
	private LinearLayout relateRootLayout;
	private View relatedNoVideoLayout;
	private LinearLayout likeLayout;
	private LinearLayout tagsLayout;
	private View spaceHolder;

	private LinearLayout backListLayout;

	/* listeners and callbacks */
	private DetailLayoutBehaviorListener behaviorListener;
	private OnTagsClickListener tagsClickListener;
	private DetailViewHeaderBar.OnHeaderBarClickListener headerBarClickListener;
	private OnRelatedNewsClickListener relatedNewsClickListener;
	private OnPageReadyListener pageReadyListener;
	private ScrollViewListener scrollViewListener;
	private OnReadSourceClickListener readSourceClickListener;

	/* error view */
    private ILoadErrorView errorView;

	/* news related data */
	private boolean adLoaded;
    /**
     * Set when a refresh finds no buffered related news, so related news that arrives later
     * through setRelatedList is shown at once instead of waiting.
     */
    private boolean relatedPending;
	/**
	 * Holds related news between setRelatedList and the next flush; it is cleared after each
	 * render so the same list is not added twice.
	 */
	private List<ONews> relatedBuffer = new ArrayList<>();

	/**
	 * First recorded info per content id; later values for the same id are ignored. It is read
	 * when reporting a like in the slot scenario.
	 */
	private Map<String, String> contentInfoMap = new HashMap<>();

	/**
	 * Last URL passed to onUrlOverride that was not a share link; the privacy panel's copy button
	 * puts it on the clipboard.
	 */
	private String copyUrl = null;

	/**
	 * Ensures the "tags reached" state (1) is reported once per setTagsVisible call; until then,
	 * each scroll reports state 2.
	 */
	private boolean relatedReported = false;

	/* header bar and menu view */
	private DetailViewHeaderBar headerBar;
	private View menuLayout;
	private LinearLayout menuContainer;

	private ONewsScenario scenario;

	/**
	 * Size of the last related list rendered, or 0 when none; reported with each
	 * onRelatedTabChanged call.
	 */
	private int relatedNewsCount;

	private LayoutHandler messageHandler = new LayoutHandler(this);

	private DetailConfig config;

	/**
	 * One lazily created client shared by both progress bars, so loading progress updates the
	 * speed-up header and the loading page together.
	 */
	private WebChromeClient webChromeClient = null;

	/**
	 * Registers with the event bus here, so destroyLayout must be called to unregister. Building
	 * views needs the config, which getConfig checks for null.
	 */
	public NewDetailViewLayout(Context context, DetailConfig config) {
		super(context);
		this.context = context;
		this.config = config;
		EventBus2.getInstance().register(this);
		initViews(context);
	}

	/**
	 * Requires inflateLikeView to have run, since likeAmount and likeImage exist only after the
	 * like stub is inflated.
	 */
	private void setLikedStyle() {
		likeAmount.setTextColor(getResources().getColorStateList(Colors.onews_detail_like_amount_select));
		likeImage.setSelected(true);
	}

	private void setUnlikedStyle() {
		likeAmount.setTextColor(getResources().getColorStateList(Colors.onews_detail_like_amount_normal));
		likeImage.setSelected(false);
	}

	private ImageView likeImage;
	private TextView likeAmount;
	private TextView plusOne;

	/**
	 * Fades the plus-one label in over 400 ms and back out over 400 ms, 800 ms in all. Its
	 * visibility stays VISIBLE with alpha left at 0.
	 */
	private void playPlusOneAnimation() {
		ObjectAnimator animShowOut = ObjectAnimator.ofFloat(plusOne,"Alpha",0f,1f);
		animShowOut.setDuration(400);
		ObjectAnimator animHidOut = ObjectAnimator.ofFloat(plusOne, "Alpha", 1f, 0);
		animHidOut.setDuration(400);
		AnimatorSet backSet = new AnimatorSet();
		backSet.playSequentially(animShowOut, animHidOut);
		backSet.start();
	}

	/**
	 * Forwards a back action to the outer header bar listener when nothing else consumed it.
	 */
	private void fireHeaderBarAction() {
		if (headerBarClickListener != null) {
			headerBarClickListener.onBackClick();
		}
	}

	/**
	 * Returns false whenever the speed-up view is enabled in the config. Otherwise it returns true
	 * for pinned video news or news that opens its original page. A true result skips the load
	 * timeout and shows only a progress bar over the visible page while loading.
	 */
	private boolean needsSpeedUp() {
		if (getConfig().isSpeedUpViewEnabled()) {
			return false;
		}
		if (hasVideoContent()) {
			return true;
		}
		if (DetailPageUtil.opensOriginalPage(news)) {
			return true;
		}

		return false;
	}

	/**
	 * Copies the field into a local before the null check and reads.
	 */
	private boolean hasVideoContent() {
		ONews tempNews = news;
		return tempNews != null && tempNews.isPinned() && tempNews.isVideo();
	}

	/**
	 * Returns true only if the back-press helper exists and is active, after letting it handle the
	 * back action.
	 */
	private boolean handleBackPress() {
		if (backPressHandler != null) {
			if (backPressHandler.isActive()) {
				backPressHandler.handleBack(this);
				return true;
			}
		}
		return false;
	}

	/**
	 * The order matters: reset the controller, load the template, load content for the current id,
	 * render, then schedule the one-second refresh of the sections below the article.
	 */
	private void renderContent() {
		contentController.reset();
		contentController.loadTemplate();
		contentController.loadContent(news.getContentId());
		contentController.render();
		postLoadDelay();
	}

	/**
	 * Marks the controller ready and resets it on every call, but renders only if the web view
	 * page is ready; otherwise it renders nothing here.
	 */
	private void showLoadedContent() {
		spaceHolder.setVisibility(View.GONE);
		contentController.setReady(true);
		contentController.reset();
		contentController.setShowImage(showImage);
		if (webView.isPageReady()) {
			renderContent();
		}
	}

	/**
	 * Used for video news: skips content rendering and goes straight to building share bar, ad and
	 * related sections, but only once the page is ready.
	 */
	private void showContentWithoutLoad() {
		spaceHolder.setVisibility(View.GONE);
		if (webView.isPageReady()) {
			refreshNews(news);
		}
	}

	private void notifyDetailLoaded() {
		if (behaviorListener != null) {
			behaviorListener.onContentReady();
		}
	}

	/**
	 * Reports the ad as shown once per loaded ad: adLoaded blocks repeats until loadAd clears it.
	 * If no listener is registered, the flag stays false and the next scroll tries again.
	 */
	private void loadAdIfVisible() {
		if (!adLoaded && adLayout != null && adLayout.getChildCount() > 0) {
			NativeAdProvider.IADListener listener = NativeAdProvider.getInstance().getListener();
			if (listener != null) {
				listener.onAdShown();
				adLoaded = true;
			}

		}
	}

	private void bindSpeedUpWebChrome() {
		if (speedUpHeader != null) {
			setupWebChromeClient();
		}
	}

	/**
	 * Creates the shared client only once but reattaches it on every call, so calling it from both
	 * loading view and speed-up header setup is harmless. Null checks let it run before either
	 * progress bar exists.
	 */
	private void setupWebChromeClient() {
		if (webChromeClient == null) {
			webChromeClient = new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					if (speedUpHeader != null) {
						speedUpHeader.getProgressBar().updateProgress(newProgress);
					}
					if (progressBar != null) {
						progressBar.updateProgress(newProgress);
					}
				}
			};
		}
		webView.setWebChromeClient(webChromeClient);
	}

	/**
	 * The order matters: initWebView creates the scroll view that findViews searches and the web
	 * view that setupWebChromeClient attaches to. Each later init adds an overlay above the
	 * earlier ones.
	 */
	private void initViews(Context context) {
		initWebView(context);
		initErrorView(context);
		findViews();
		initLoadingView(context);
		initSpeedUpView(context);
		initHeaderBar();
		initSpeedUpHeader();
		initPrivacyView(context);
		initMenuView(context);
	}



	/**
	 * Measures the text at 12 scaled pixels with a fresh paint and adds 40 dp of padding
	 * allowance. On a 1080 px screen at 3 px per dp, text measuring 980 px gives 980 + 120 = 1100
	 * ≥ 1080, so it counts as overflowing. A null view returns false.
	 */
	private boolean isTextOverflow(TextView textView ) {
		int screenWidth = DimenUtil.getScreenWidth();
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(12f * context.getResources().getDisplayMetrics().scaledDensity);
		return textView != null && textView.getText().toString() != null
				&& (int) textPaint.measureText(textView.getText().toString()) + DimenUtil.dpToPx(30 + 10) >= screenWidth;
	}

	private void initWebView(Context context) {
		scrollView = (ObservableScrollView) LayoutInflater.from(context).inflate(
				Layouts.onews__fragment_news_detail, null);
		scrollView.setBackgroundColor(Color.WHITE);
		scrollView.setScrollViewListener(this);

		LayoutParams fragParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Leaves room for the header bar above the content; every full-screen overlay uses the
		// same top margin.
		fragParam.topMargin = DetailViewHeaderBar.heightFor(getConfig());

		addView(scrollView, fragParam);

		handler = new NewsDetailHandler(this);

		webView = new NewDetailWebView(this.context, handler);
		backPressHandler = new BackPressHelper();
		webView.setNeedInterceptParent(false);
		webView.setNeedInterceptParentViews(scrollView);
        DetailPageUtil.setScrollbarThumb(webView, context, Drawables.onews_sdk_scrollbar_thumb);
        DetailPageUtil.setScrollbarTrack(webView, context, Drawables.onews_sdk_scrollbar_track);
		// The scroll bar size setter on the view is used only from API 16; older releases go
		// through the utility instead.
		if (Build.VERSION.SDK_INT >= 16) {
			webView.setScrollBarSize(context.getResources().getDimensionPixelSize(Dimens.onews_sdk_detail_scroll_bar_size));
		} else {
			DetailPageUtil.setScrollbarSize(webView, context.getResources().getDimensionPixelSize(Dimens.onews_sdk_detail_scroll_bar_size));
		}
		webView.setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
		// The controller writes content into this web view and posts back through the same
		// handler, so the handler must exist before this line.
		contentController = new ContentController(this.context, webView, handler);
		webView.setViewBehaviorListener(this);


		LinearLayout frameLayout = (LinearLayout) scrollView.findViewById(Ids.webviewLayout);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		frameLayout.addView(webView, layoutParams);
	}
	/**
	 * Does nothing for a null or empty list; otherwise it rebuilds the related list from scratch,
	 * removing previous children first.
	 */
	private void addRelatedNews(List<ONews> relatedList, final ONews onews) {
		if(relatedList != null && relatedList.size() > 0){
			relatedNewsLayout.removeAllViews();
			relatedNewsLayout.setVisibility(View.VISIBLE);
			relateRootLayout.setVisibility(View.VISIBLE);
			if (!getConfig().isRelatedNewsCompact()) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, DimenUtil.dpToPx(20), 0, 0);

				relateRootLayout.setLayoutParams(params);
			}
			relatedNoVideoLayout.setVisibility(View.GONE);
			relatedNewsLayout.setOrientation(LinearLayout.VERTICAL);
			relatedNewsLayout.setPadding(DimenUtil.dpToPx(0), DimenUtil.dpToPx(0), DimenUtil.dpToPx(0),DimenUtil.dpToPx(0));
			// When the opened news is video, only video items are listed; otherwise every item is
			// listed.
			boolean isSameCategory = DetailPageUtil.isVideoNews(onews);

			for(int i = 0; i < relatedList.size() ; i++){
				final ONews news = relatedList.get(i);

				// Each accepted item becomes a tappable view that marks itself read, recolors its
				// text and reports its content id.
				if (!isSameCategory || DetailPageUtil.isVideoNews(news)) {
					final ONewsSdkRelatedView relatedView = new ONewsSdkRelatedView(NewsSdk.LEGACY_INSTANCE.getContext(),news,showImage);

					relatedView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							news.setIsRead(1);
							relatedView.applyTextColors();
							relatedNewsClickListener.onRelatedNewsClick(news.getContentId());
						}
					});
					relatedNewsLayout.addView(relatedView);

					// A divider follows each added item unless the item is at the last index of
					// the input list.
					if (i != relatedList.size() - 1) {
						View dividerView = View.inflate(NewsSdk.LEGACY_INSTANCE.getContext(), Layouts.onews_fragment_related_news_list_divider, null);
						relatedNewsLayout.addView(dividerView);
					}
				}
			}
			// If filtering dropped every item, the no-video placeholder is shown instead of an
			// empty list.
			if(relatedNewsLayout.getChildCount() == 0){
				relatedNoVideoLayout.setVisibility(View.VISIBLE);
				relatedNewsLayout.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * The retry callback reloads the web view and then notifies the behavior listener. The error
	 * overlay starts hidden.
	 */
	private void initErrorView(Context context){
		errorView = getConfig().getViewStyle().createLoadErrorView(context, new BaseDetailViewStyle.OnClickLoadErrorRetry() {
			@Override
			public void onRetry() {
				webView.reload();
				behaviorListener.onRetry();
			}
		});

		LayoutParams fragParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		fragParam.topMargin = DetailViewHeaderBar.heightFor(getConfig());

		addView(errorView.getLoadErrorView(), fragParam);
		errorView.hideError();
	}
	/**
	 * Path for video news: renders immediately instead of buffering. An empty or null list shows
	 * the placeholder and sets the count to 0.
	 */
	private void setRelatedNews(List<ONews> relatedList,final ONews onews) {
		relatedBuffer.clear();

		if(relatedList != null && relatedList.size() > 0){
			relateRootLayout.setVisibility(View.VISIBLE);
			relatedNoVideoLayout.setVisibility(View.GONE);
			relatedNewsLayout.setVisibility(View.VISIBLE);
			relatedBuffer.addAll(relatedList);
			addRelatedNews(relatedList, onews);
			// The count is the size of the input list, taken before filtering in addRelatedNews.
			relatedNewsCount = relatedBuffer.size();
			relatedBuffer.clear();
		}else {
			relateRootLayout.setVisibility(View.VISIBLE);
			relatedNoVideoLayout.setVisibility(View.VISIBLE);
			relatedNewsLayout.setVisibility(View.GONE);
			relatedNewsCount = 0;
		}
	}

	private void notifyBehaviorShown(boolean shown) {
		if (behaviorListener != null) {
			behaviorListener.onLoadingState(shown);
		}
	}

	/**
	 * Only built when the config enables it. Tapping its button hides the view before notifying
	 * the listener; it starts hidden.
	 */
	private void initSpeedUpView(Context context) {
		if (getConfig().isSpeedUpViewEnabled()) {
			speedUpView = getConfig().getViewStyle().createSpeedUpView(context, new BaseDetailViewStyle.OnClickSpeedUpBtnListener() {
				@Override
				public void onSpeedUpClick() {
					speedUpView.setVisibility(View.GONE);
					if (behaviorListener != null) {
						behaviorListener.onSpeedUpClick();
					}
				}
			});
			LayoutParams fragParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			fragParam.topMargin = DetailViewHeaderBar.heightFor(getConfig());

			addView(speedUpView, fragParam);
			speedUpView.setVisibility(View.GONE);
		}
	}

	/**
	 * Loading overlay with a progress bar and a content placeholder; showViewState chooses which
	 * of the two is visible. It starts hidden.
	 */
	private void initLoadingView(Context context) {
		loadingPage = LayoutInflater.from(context).inflate(Layouts.onews_feed_detail_page_loading_layout, null);
		progressBar = (WebProgressBar) loadingPage.findViewById(Ids.progress_bar);
		loadingContent = loadingPage.findViewById(Ids.loading_page);

		LayoutParams fragParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		fragParam.topMargin = DetailViewHeaderBar.heightFor(getConfig());

		addView(loadingPage, fragParam);
		loadingPage.setVisibility(View.GONE);
		// Binds the shared chrome client only if the inflated layout actually contains a progress
		// bar.
		if (progressBar != null) {
			setupWebChromeClient();
		}
	}
	/**
	 * Reports the share action, sets the activity's static share flag, then shares the title with
	 * the web view's share URL through the chosen package name or "more".
	 */
	private void shareToApp(String packageName) {
        WebViewPool.reportAction(4, news.getContentId());
		NewsOnePageDetailActivity.shareInProgress = true;
		ShareHelper.share(NewsSdk.LEGACY_INSTANCE.getContext(), packageName, news.getTitle(), getDetailWebView().getShareUrl(), "");
	}

	/**
	 * Panel with a copy-link button and a back-to-list button, added above the earlier overlays
	 * and starting hidden.
	 */
	private void initPrivacyView(final Context context) {
		privacyView = LayoutInflater.from(context).inflate(Layouts.onews_detail_privacy_layout, null);
		copyView = (LinearLayout) privacyView.findViewById(Ids.copy);
		copySuccessIcon = (ImageView) privacyView.findViewById(Ids.copy_url_successful);
		backListLayout = (LinearLayout) privacyView.findViewById(Ids.back_list);

		copySuccessIcon.setVisibility(View.GONE);

		copyView.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
		        android.content.ClipboardManager cmb = (android.content.ClipboardManager) context
		                .getSystemService(Context.CLIPBOARD_SERVICE);
		        // Copies the last URL recorded by onUrlOverride, which is null if none was
		        // recorded yet. The config's toast handler is used when one is set; otherwise a
		        // standard Toast is shown.
		        cmb.setText(copyUrl);
		        copySuccessIcon.setVisibility(View.VISIBLE);
				if (getConfig().getToastHandler() == null) {
					Toast.makeText(context, context.getResources().getString(Strings.detail_copy_successful_text), Toast.LENGTH_SHORT).show();
				} else {
					getConfig().getToastHandler().showToast(context, context.getResources().getString(Strings.detail_copy_successful_text));
				}
			}
		});

		backListLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				headerBarClickListener.onCloseClick();

			}
		});

		LayoutParams fragParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		fragParam.topMargin = DetailViewHeaderBar.heightFor(getConfig());

		addView(privacyView, fragParam);
		privacyView.setVisibility(View.GONE);
	}

	/**
	 * Requests an ad only with images on, the network available, a news item given, an ad
	 * container present, and news that does not open its original page. The container is always
	 * repainted with the theme background, even when no ad is requested.
	 */
	private void loadAd(ONews onews) {
		boolean networkConnected = NetworkUtil.isNetworkAvailable(context);
		// Clears the previous ad and the shown flag before asking the provider, so loadAdIfVisible
		// can report the new ad once.
		if (showImage && networkConnected && onews != null && adLayout != null && !DetailPageUtil.opensOriginalPage(onews)) {
			Map<String, String> bundle = new HashMap<String, String>();
			SdkLogger.debug("cpid" + onews.getCpid());
			SdkLogger.debug("newsid" + onews.getContentId());
			bundle.put("cpid", onews.getCpid());
			bundle.put("newsid", onews.getContentId());
			String pendingInfo = onews.getPendingInfo();
			if (null != pendingInfo) {
				bundle.put("NewsAdSource", pendingInfo);
			}

			adLayout.removeAllViews();
			adLoaded = false;
			SdkLogger.debug("liufan  show ad: appendAdView");
			NativeAdProvider.getInstance().showAd(adLayout, bundle);

			// Reports whether the provider added a view during the call: a child present gives "1"
			// in the second argument, otherwise "0".
			if (adLayout.getChildCount() > 0) {
				ContentRecorder.reportAd(getONewsScenario(), "1", "1", "1");
			} else {
				ContentRecorder.reportAd(getONewsScenario(), "1", "0", "1");
			}
		}
		setAdBackground();
	}

	/**
	 * Turns a share-scheme URL into an ACTION_SEND intent aimed at one fixed package, carrying the
	 * URL's "text" query parameter. It returns true for such URLs even when starting the activity
	 * fails, since exceptions are swallowed, so the web view never loads them.
	 */
	private boolean handleWhatsAppShare(String url) {
		if (!TextUtils.isEmpty(url) && url.startsWith("whatsapp://send")) {
			try {
				Uri uri = Uri.parse(url);
				String text = uri.getQueryParameter("text");

				Intent whatsAppIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				whatsAppIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

				whatsAppIntent.setPackage("com.whatsapp");

				whatsAppIntent.setType("text/plain");
				whatsAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(whatsAppIntent);
			} catch (Exception e) {
			}
			return true;
		}
		return false;
	}

	/**
	 * Menu overlay that spans the area below the header bar. Tapping outside its items resets the
	 * header's menu icon state and hides the overlay. It starts hidden.
	 */
	private void initMenuView(final Context context) {
		menuLayout = LayoutInflater.from(context).inflate(Layouts.onews_feeds_layout_header_bar_menu, null);
		menuContainer = (LinearLayout) menuLayout
				.findViewById(Ids.menu_container);

		LayoutParams fragParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		fragParam.topMargin = DetailViewHeaderBar.heightFor(getConfig());
		addView(menuLayout, fragParam);

		menuLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				headerBar.updateMenuSelection(DetailViewHeaderBar.IconState.ICON_STATE_ACTIVE_NORMAL);
				hideHeaderBar();

			}
		});

		menuLayout.setVisibility(View.GONE);
	}

	/**
	 * News that disallows ads hides the container. Otherwise, an ad is loaded and shown only when
	 * ads are enabled and the news has no third-party ads; in any other case visibility is left as
	 * it was.
	 */
	private void updateAdVisibility(ONews onews) {
		if (adLayout != null && !DetailPageUtil.allowsAd(onews)) {
			adLayout.setVisibility(View.GONE);
		}else if (adLayout != null && getConfig().isAdEnabled()  && onews.hasNoThirdAds()){
			loadAd(onews);
			adLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every view setup path goes through here, so a null config fails fast with a
	 * RuntimeException.
	 */
	private DetailConfig getConfig() {
		if (config == null) {
			throw new RuntimeException("Please set the config instance");
		}
		return config;
	}

	private ONewsScenario getONewsScenario() {
		return scenario;
	}

	private int getRelatedNewsCount() {
		return relatedNewsCount;
	}

	/**
	 * Called on each refresh. If setRelatedList has already supplied items, they are rendered and
	 * the buffer is cleared. If not, the pending flag makes the next setRelatedList render at
	 * once.
	 */
	private void flushRelatedNews(ONews onews) {
		if (relatedBuffer.size() == 0) {
			relatedPending = true;
			relatedNewsCount = 0;
		} else {
			addRelatedNews(relatedBuffer, onews);
			relatedNewsCount = relatedBuffer.size();
			relatedBuffer.clear();
		}
	}

	private void notifyReadSource(ONews news) {
		if (readSourceClickListener != null) {
			readSourceClickListener.onReadSourceClick();
		}
	}

	/**
	 * Sends code 1 to the main-looper handler after 30 s unless speed-up mode applies;
	 * onPageStarted or onPageLoadFinished removes it before it fires.
	 */
	private void startTimeoutTimer() {
		if (!needsSpeedUp() && messageHandler != null) {
			messageHandler.sendEmptyMessageDelayed(1, 30 * 1000);
		}
	}

	private void cancelTimeoutTimer() {
		if (messageHandler != null) {
			messageHandler.removeMessages(1);
		}
	}

	/**
	 * Uses only the first category, and adds nothing when the category has no display name. A tap
	 * goes to the tags listener and the config's tag listener with kind 1, and only if both are
	 * set.
	 */
	private void setCategory(List<String> categories){
		if (categories == null || categories.size() == 0) {
			return;
		}

		final String category = categories.get(0);
		final String showCategory = CategoryUtil.getCategoryName(context, category);
		if(showCategory != null) {
			categoryView = new TextView(context);
			categoryView.setText(showCategory);
			categoryView.setTextSize(12f);
			// Long names are limited to one line with an ellipsis at the end, using the same width
			// test as keywords.
			if (isTextOverflow(categoryView)) {
				categoryView.setSingleLine();
				categoryView.setEllipsize(TextUtils.TruncateAt.END);
			}

			categoryView.setBackgroundResource(Drawables.onews_detail_tags_bg);
			categoryView.setPadding(DimenUtil.dpToPx(10), DimenUtil.dpToPx(5), DimenUtil.dpToPx(10), DimenUtil.dpToPx(5));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.rightMargin = DimenUtil.dpToPx(10);
			categoryView.setLayoutParams(layoutParams);
			categoryView.setTextColor(context.getResources().getColor(Colors.onews_tag_text_color));

			categoryView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getConfig().getTagClickListener() != null) {
						if (tagsClickListener != null) {
							tagsClickListener.onTagsClick();
							getConfig().getTagClickListener().onTagClick(showCategory, category, 1);
						}
					}
				}
			});

			tagsContainer.addView(categoryView);
		}
	}
	/**
	 * With no keywords, it still attaches the container holding the category chip, so the category
	 * alone is shown.
	 */
	private void setKeyword(List<String> keywords) {
		if (keywords == null || keywords.size() == 0) {
			tagsLayout.addView(tagsContainer);
			return;
		}

		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(12f * context.getResources().getDisplayMetrics().scaledDensity);

		int textWidth = 0;
		// The category chip, if one was built, counts toward the first row's width.
		if (categoryView != null) {
			textWidth = (int) textPaint.measureText(categoryView.getText().toString());
		}
		int screenWidth = DimenUtil.getScreenWidth();
		LinearLayout containerTemp1 = null;
		LinearLayout containerTemp2 = null;


		int textNameWidth = 0;
		// At most three keywords are shown, however many the news carries.
		for (int i = 0; i < keywords.size() && i < 3; i++) {
			TextView keywordView = new TextView(context);
			keywordView.setTextSize(12f);
			final String keyword = keywords.get(i);
			keywordView.setText(keyword);

			if (isTextOverflow(keywordView)) {
				keywordView.setSingleLine();
				keywordView.setEllipsize(TextUtils.TruncateAt.END);
			}

			keywordView.setBackgroundResource(Drawables.onews_detail_tags_bg);
			keywordView.setPadding(DimenUtil.dpToPx(10), DimenUtil.dpToPx(5), DimenUtil.dpToPx(10), DimenUtil.dpToPx(5));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.rightMargin = DimenUtil.dpToPx(10);
			keywordView.setLayoutParams(layoutParams);
			keywordView.setTextColor(context.getResources().getColor(Colors.onews_tag_text_color));

			// Widths add up across keywords, so each placement accounts for all earlier chips plus
			// the category. At 3 px per dp on a 1080 px screen, with a 100 px category and
			// keywords of 200, 300 and 400 px, the totals are 525, 915 and 1405. The first two
			// stay on row one, and the third goes to the second row.
			textNameWidth += (int) textPaint.measureText(keywordView.getText().toString());

			// tags that do not fit the first row go to a second or third row
			if (textWidth + textNameWidth + DimenUtil.dpToPx(45 + 30 * (i + 1)) >= screenWidth
					&& textWidth + textNameWidth + DimenUtil.dpToPx(45 + 30 * (i + 1)) < 2 * screenWidth) {
				if (containerTemp1 == null) {
					containerTemp1 = new LinearLayout(context);
					containerTemp1.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					layoutParams1.topMargin = DimenUtil.dpToPx(10);
					containerTemp1.setLayoutParams(layoutParams1);
				}
				containerTemp1.addView(keywordView);
			} else if (textWidth + textNameWidth + DimenUtil.dpToPx(50 + 30 * (i + 1)) >= 2 * screenWidth) {
				if (containerTemp2 == null) {
					containerTemp2 = new LinearLayout(context);
					containerTemp2.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					layoutParams2.topMargin = DimenUtil.dpToPx(10);
					containerTemp2.setLayoutParams(layoutParams2);
				}
				containerTemp2.addView(keywordView);
			} else {
				tagsContainer.addView(keywordView);
			}

			keywordView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getConfig().getTagClickListener() != null) {
						if (tagsClickListener != null) {
							tagsClickListener.onTagsClick();
							getConfig().getTagClickListener().onTagClick(keyword, "0", 2);
						}
					}
				}
			});
		}

		// Rows are attached top to bottom; the first row is always attached, even when every
		// keyword went to a lower row.
		if (containerTemp1 == null && containerTemp2 == null) {
			tagsLayout.addView(tagsContainer);
		} else if (containerTemp1 != null && containerTemp2 == null) {
			tagsLayout.addView(tagsContainer);
			tagsLayout.addView(containerTemp1);
		} else {
			tagsLayout.addView(tagsContainer);
			if (containerTemp1 != null) {
				tagsLayout.addView(containerTemp1);
			}
			tagsLayout.addView(containerTemp2);
		}
	}

	/**
	 * Built only when the config enables it. Its back button goes through showSpeedUpContent, and
	 * its toggle is forwarded to the behavior listener. It starts hidden.
	 */
	private void initSpeedUpHeader() {
		if (getConfig().isSpeedUpHeaderEnabled()) {
			if (speedUpHeader == null) {
				speedUpHeader = new DetailViewSpeedUpHeader(context);
				speedUpHeader.setClickListener(new DetailViewSpeedUpHeader.OnSpeedUpHeaderClickListener() {
					@Override
					public void onBackClick() {
						showSpeedUpContent();
					}

					@Override
					public void onSpeedUpToggle(boolean isNormalToJump) {
						if (behaviorListener != null) {
							behaviorListener.onSpeedUpToggle(isNormalToJump);
						}
					}
				});
			}
			addView(speedUpHeader.getRootView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			bindSpeedUpWebChrome();
			speedUpHeader.getRootView().setVisibility(View.GONE);
		}
	}

	/**
	 * Built only when enabled: four menu entries, each a label with an index and a value. Back
	 * goes through showSpeedUpContent, and close is forwarded to the outer header listener if set.
	 * The bar starts hidden.
	 */
	private void initHeaderBar() {
		if (getConfig().isHeaderBarEnabled()) {
			if (headerBar == null) {
				headerBar = new DetailViewHeaderBar(context, this);
				headerBar.addMenuItem(context.getResources().getString(Strings.detail_view_btn_small), 1, 12);
				headerBar.addMenuItem(context.getResources().getString(Strings.detail_view_btn_normal), 2, 14);
				headerBar.addMenuItem(context.getResources().getString(Strings.detail_view_btn_large), 3, 16);
				headerBar.addMenuItem(context.getResources().getString(Strings.detail_view_btn_x_large), 4, 18);
				headerBar.setClickListener(new DetailViewHeaderBar.OnHeaderBarClickListener() {
					@Override
					public void onBackClick() {
						showSpeedUpContent();
					}

					@Override
					public void onCloseClick() {
						if (headerBarClickListener != null) {
							headerBarClickListener.onCloseClick();
						}
					}
				});
			}
			addView(headerBar.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			headerBar.getView().setVisibility(View.GONE);
		}
	}

	/**
	 * Requires initWebView first, since every section is looked up inside the inflated scroll
	 * view. All sections start hidden until content arrives.
	 */
	private void findViews() {
		sharedLayout = (LinearLayout) scrollView.findViewById(Ids.shared_layout);
		relateRootLayout = (LinearLayout) scrollView.findViewById(Ids.relate_root_layout);
		relatedNewsLayout = (LinearLayout) scrollView.findViewById(Ids.relatednews_layout);
		relatedNoVideoLayout = scrollView.findViewById(Ids.relate_news_no_video_recommend_layout);
		likeStub = (ViewStub) scrollView.findViewById(Ids.like_stub);
		tagsStub = (ViewStub) scrollView.findViewById(Ids.tags_stub);
		spaceHolder = scrollView.findViewById(Ids.spaceholder);
		adLayout = (RelativeLayout) scrollView.findViewById(Ids.ad_layout);
		adLayout.setVisibility(GONE);
		relatedNoVideoLayout.setVisibility(View.GONE);
		relateRootLayout.setVisibility(View.GONE);
		sharedLayout.setVisibility(View.GONE);
		spaceHolder.setVisibility(View.GONE);
	}

	private ViewStub likeStub;
	private ViewStub tagsStub;
	/**
	 * A ViewStub can be inflated only once, so the likeLayout null check guards repeated calls and
	 * the child views are looked up a single time.
	 */
	private void inflateLikeView() {
		if (likeLayout == null) {
			View likeView = likeStub.inflate();
			likeLayout = (LinearLayout) likeView.findViewById(Ids.news_like);
			likeAmount = (TextView) likeView.findViewById(Ids.like_amount);
			likeImage = (ImageView) likeView.findViewById(Ids.like_image);
			plusOne = (TextView) likeView.findViewById(Ids.plus_one);
		}
	}


	private void inflateTagsView(){
		if(tagsLayout == null){
			View tagsView = tagsStub.inflate();
			tagsLayout = (LinearLayout) tagsView;
		}
	}
	private View privacyView;
	private ImageView copySuccessIcon;
	private LinearLayout copyView;

	/**
	 * Paints the ad container with the current theme's background colour.
	 */
	private void setAdBackground() {
		adLayout.setBackgroundColor(ColorResolver.getColor(Colors.onews_sdk_background_normal_white));
	}
	/**
	 * Builds the share bar only when sharing is enabled in the config and preloading is enabled in
	 * the SDK.
	 */
	private void initShareBar() {
		if (getConfig().isShareEnabled() && NewsUISdk.INSTANCE_ALIAS.isPreloadEnabled()) {
			// Clears the previous bar so repeated refreshes do not stack duplicate share rows.
			sharedLayout.removeAllViews();
			sharedLayout.setVisibility(View.VISIBLE);
			ShareBarStyler shareBarColor = new ShareBarStyler();
			LinearLayout sharedContainer = (LinearLayout) View.inflate(NewsSdk.LEGACY_INSTANCE.getContext(), Layouts.onews__detail_share_icon, null);
			sharedContainer.setOrientation(LinearLayout.HORIZONTAL);

			shareBarColor.applyStyle(sharedContainer, 8);

			sharedContainer.setPadding(NewsSdk.INSTANCE.getContext().getResources().getDimensionPixelSize(Dimens.onews_sdk_detail_margin), DimenUtil.dpToPx(8), NewsSdk.INSTANCE.getContext().getResources().getDimensionPixelSize(Dimens.onews_sdk_detail_margin), DimenUtil.dpToPx(8));

			ImageView facebook = (ImageView) sharedContainer.findViewById(Ids.facebook_icon);
			ImageView twitter = (ImageView) sharedContainer.findViewById(Ids.twitter_icon);
			ImageView whatsapp = (ImageView) sharedContainer.findViewById(Ids.whatsapp_icon);
			ImageView hike = (ImageView) sharedContainer.findViewById(Ids.hikemesseger_icon);
			ImageView google = (ImageView) sharedContainer.findViewById(Ids.google_icon);
			ImageView more = (ImageView) sharedContainer.findViewById(Ids.more_icon);


			// Each app icon is made visible only if its app is installed; the "more" entry keeps
			// whatever visibility the layout gives it.
			if (AppInstallUtil.isInstalled(NewsSdk.LEGACY_INSTANCE.getContext(), "com.facebook.katana")) {
				facebook.setVisibility(View.VISIBLE);
			}

			if (AppInstallUtil.isInstalled(NewsSdk.LEGACY_INSTANCE.getContext(), "com.twitter.android")) {
				twitter.setVisibility(View.VISIBLE);
			}

			if (AppInstallUtil.isInstalled(NewsSdk.LEGACY_INSTANCE.getContext(), "com.whatsapp")) {
				whatsapp.setVisibility(View.VISIBLE);
			}

			if (AppInstallUtil.isInstalled(NewsSdk.LEGACY_INSTANCE.getContext(), "com.bsb.hike")) {
				hike.setVisibility(View.VISIBLE);
			}

			if (AppInstallUtil.isInstalled(NewsSdk.LEGACY_INSTANCE.getContext(), "com.google.android.apps.plus")) {
				google.setVisibility(View.VISIBLE);
			}

			shareBarColor.applyStyle(sharedContainer, 0);

			facebook.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareToApp("com.facebook.katana");
				}
			});
			twitter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareToApp("com.twitter.android");
				}
			});

			google.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareToApp("com.google.android.apps.plus");
				}
			});

			hike.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareToApp("com.bsb.hike");
				}
			});

			whatsapp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareToApp("com.whatsapp");
				}
			});

			more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareToApp("more");
				}
			});

			sharedLayout.addView(sharedContainer);
		}
	}

	/**
	 * Lets the web view size to its content inside the scroll view and clears the flag set by
	 * setWebViewHeight. It does nothing before the web view has layout params.
	 */
	public void resetWebViewHeight() {
		if(webView != null){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
			if(layoutParams != null){
				layoutParams.height = LayoutParams.WRAP_CONTENT;
				webView.requestLayout();
				webView.setNeedInterceptParent(false);
			}
		}
	}

	/**
	 * Fixes the web view to the given pixel height and sets the intercept flag that
	 * resetWebViewHeight clears.
	 */
	public void setWebViewHeight(int height) {
		if(webView != null){
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
			if(layoutParams != null){
				layoutParams.height = height;
				webView.requestLayout();
				webView.setNeedInterceptParent(true);
			}
		}

	}

	public void callJs(int arrowItem, String itemValue) {
		if(webView != null){
			webView.handleError(arrowItem,itemValue);
		}
	}


	/**
	 * Runs on the main looper when the 30-second timeout fires: the page is treated as finished,
	 * the current page is reloaded and then loading is stopped.
	 */
	public void handleInternalMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                onPageLoadFinished();
                webView.reloadCurrent();
                webView.stopLoading();
                break;
            }
        }
	}
	
	
	/**
	 * Forwards the touch to the behavior listener, then closes the header menu so it collapses on
	 * any touch in the content.
	 */
	@Override
	public void onTouch(MotionEvent ev) {

		if (behaviorListener != null) {
			behaviorListener.onTouch(ev);
		}
		hideHeaderOnTouch();
	}

	@Override
	public void onPageLoaded(WebView webView, String url, boolean result) {
		if (behaviorListener != null) {
			behaviorListener.onPageLoaded(webView, url, result);
		}
	}

	void bindNews(ONews news) {

		webView.loadNativeNews(news);
	}

	/**
	 * The behavior listener always hears onLikeStateUpdated(false), even when nothing is shown
	 * because the news is null or likes are hidden.
	 */
	public void bindLikeState(final ONews news, boolean needShowLike) {
		if (behaviorListener != null) {
			behaviorListener.onLikeStateUpdated(false);
		}
		if (news == null || !needShowLike) {
			return;
		}

		// A like count that cannot be parsed becomes 0 and does not stop the view from being
		// built.
		long tempL = 0;
		try {
			tempL = Long.parseLong(news.getLikeCount());
		} catch (Exception e) {
			e.printStackTrace();
		}
		final long likeNum = tempL;

		inflateLikeView();
		likeStub.setVisibility(View.VISIBLE);
		// For news where isLiked is true, the count shown is one higher than the stored one.
		// Counts cap at 99999, and a non-numeric count is read as 0. Example: a stored "41" shows
		// 42.
		if (news.isLiked()) {
			setLikedStyle();
			if (likeNum >= 99999) {
				likeAmount.setText(String.valueOf(99999));
			} else {
				likeAmount.setText(String.valueOf(likeNum + 1));
			}
		} else {
			setUnlikedStyle();
			if (likeNum >= 99999) {
				likeAmount.setText(String.valueOf(99999));
			} else {
				likeAmount.setText(news.getLikeCount());
			}
		}

		// Taps toggle the liked state, working from the count currently on screen rather than the
		// stored one. A shown 42 becomes 41 on unlike or 43 on like, and shown counts of 99999 or
		// more stay at 99999.
		likeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long likeNum1 = 0;
				try {
					likeNum1 = Long.parseLong(likeAmount.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (news.isLiked()) {
					setUnlikedStyle();
					if (likeNum1 >= 99999) {
						likeAmount.setText(String.valueOf(99999));
					} else {
						likeAmount.setText(String.valueOf(likeNum1 - 1));
					}
					// Slot-scenario news is updated and reported with a slot scenario built from
					// the current scenario's level. Likes also carry the recorded content info for
					// this id.
					if (DetailPageUtil.usesSlotScenario(news)) {
						news.updateLiked(ONewsScenario.ofSlot(getONewsScenario().getLevel()), false);
					} else {
						news.updateLiked(getONewsScenario(), false);
					}
				} else {
					setLikedStyle();
					plusOne.setVisibility(View.VISIBLE);
					playPlusOneAnimation();
					if (likeNum1 >= 99999) {
						likeAmount.setText(String.valueOf(99999));
					} else {
						likeAmount.setText(String.valueOf(likeNum1 + 1));
					}
					if (DetailPageUtil.usesSlotScenario(news)) {
						news.updateLiked(ONewsScenario.ofSlot(getONewsScenario().getLevel()), true);

						ContentRecorder.reportLike(news, ONewsScenario.ofSlot(getONewsScenario().getLevel()),contentInfoMap.get(news.getContentId()));
					} else {
						news.updateLiked(getONewsScenario(), true);

						ContentRecorder.reportLike(news, getONewsScenario(), null);
					}
				}
				if (getConfig().getLikeClickListener() != null) {
					getConfig().getLikeClickListener().onLikeClick(news);
				}
				behaviorListener.onLikeStateUpdated(true);
			}
		});
	}

	/**
	 * Replaces the config after construction; views already built keep the layout choices made
	 * with the constructor's config.
	 */
	public void setScenario(ONewsScenario scenario, DetailConfig config) {
		this.scenario = scenario;
		this.config = config;
	}

	void setPageReadyListener(OnPageReadyListener listener) {
		pageReadyListener = listener;
	}

	enum ViewState{

		WEBVIEW,ERROR_VIEW,LOADING_VIEW,PRIVACY_VIEW

	}

	public interface OnViewActionListener {
		void onViewAction();
		void onViewActionChanged(boolean newState);
	}

	/**
	 * The error and web view states hide the scroll view with alpha 0, keeping it laid out.
	 * PRIVACY_VIEW sets it to GONE and shows the privacy panel without touching the error or
	 * loading overlays.
	 */
	void showViewState(ViewState state) {
		switch (state) {
			case WEBVIEW:
				scrollView.setAlpha(1);
				errorView.hideError();
				loadingPage.setVisibility(View.GONE);
				break;
			case ERROR_VIEW:
				scrollView.setAlpha(0);
				errorView.showError(ILoadErrorView.LoadErrorType.NO_NETWORK);
				loadingPage.setVisibility(View.GONE);
				break;
			// In speed-up mode the page stays visible under a thin progress bar. Otherwise the
			// page is hidden behind the full loading placeholder.
			case LOADING_VIEW:
				errorView.hideError();
				loadingPage.setVisibility(View.VISIBLE);
				if (needsSpeedUp()) {
					scrollView.setAlpha(1);
					progressBar.setVisibility(View.VISIBLE);
					loadingContent.setVisibility(View.GONE);
				} else {
					scrollView.setAlpha(0);
					progressBar.setVisibility(View.GONE);
					loadingContent.setVisibility(View.VISIBLE);
				}
				break;
			case PRIVACY_VIEW:
				scrollView.setVisibility(View.GONE);
				privacyView.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * A new URL clears pageFinished and starts the timeout before the URL is forwarded, so the
	 * timer runs even while the layout is inactive.
	 */
	@Override
	public void onUrlLoaded(String url) {
		pageFinished = false;
		startTimeoutTimer();

		if (this.active) {


			if (behaviorListener != null) {
				behaviorListener.onUrlLoaded(url);
			}
		}
	}

	/**
	 * Share-scheme URLs are handled here and never reach the listener or copyUrl. Other URLs are
	 * saved for the copy button, and the listener decides only while active; otherwise the web
	 * view keeps the URL.
	 */
	@Override
	public boolean onUrlOverride(String url) {
		if (handleWhatsAppShare(url)) {
			return true;
		}
		copyUrl = url;
		if (this.active) {
			if (behaviorListener != null) {
				return behaviorListener.onUrlOverride(url);
			}
		}
		return false;
	}

	/**
	 * Video news is rendered at once. Other news is buffered until refreshNews flushes it, or
	 * flushed at once if a refresh already ran with nothing to show. A null list is ignored for
	 * non-video news.
	 */
	void setRelatedList(List<ONews> related, ONews onews) {
		if (DetailPageUtil.isVideoNews(onews)) {
			setRelatedNews(related, onews);
		} else {
			if (related != null) {
				relatedBuffer.clear();
				relatedBuffer.addAll(related);
				if (relatedPending) {
					flushRelatedNews(onews);
				}
			}
		}
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Shows the menu overlay; the header bar view itself is toggled by setShowHeaderBar.
	 */
	public void showHeaderBar() {
		menuLayout.setVisibility(View.VISIBLE);
	}

	void bindWebNews(ONews news) {
		webView.loadVideoNews(news);
	}

	/**
	 * Rebuilds the tag rows from the news' categories and keywords, then resets the one-time "tags
	 * reached" report for the next scroll.
	 */
	public void setTagsVisible(ONews news, boolean visible) {
		if (news == null) {
			return;
		}
		// Hiding reports state 0 with the related count and returns without changing the tag
		// views.
		if (visible== false) {
			if (behaviorListener != null) {
				behaviorListener.onRelatedTabChanged(0,getRelatedNewsCount());
			}
			return;
		}

		List<String> keywords = news.getKeywordList();
		List<String> categories= news.getCategoryList();
		// With no keywords and no categories, nothing is reported or shown.
		if ((keywords == null || keywords.size() == 0) && (categories == null || categories.size() == 0)) {
			return;
		}
		if (behaviorListener != null) {
			behaviorListener.onRelatedTabChanged(2,getRelatedNewsCount());
		}

		inflateTagsView();

		tagsStub.setVisibility(View.VISIBLE);

		tagsLayout.removeAllViews();
		tagsContainer = new LinearLayout(context);

		// Category must come before keywords because setKeyword measures the category chip when
		// placing rows.
		setCategory(categories);

		setKeyword(keywords);

		relatedReported = false;

	}

	public void setHeaderBarExpanded(boolean expanded) {
		if (headerBar != null) {
			headerBar.setExpanded(expanded);
		}
	}

	public void hideHeaderBar() {
		menuLayout.setVisibility(View.GONE);
	}
	/**
	 * Stores the news and hands it to the web view. Content setup happens only if the template is
	 * ready; otherwise nothing else is done here. Original-page or templated news renders through
	 * showLoadedContent, and video news goes straight to the section refresh.
	 */
	void loadNews(ONews news) {
		if (news != null) {
			this.news = news;
			webView.setONews(this.news);
			int fontSize = DisplayInfo.getInstance(NewsSdk.LEGACY_INSTANCE.getContext()).getFontSize();

			// Font size and controller reset are applied before the branch so both paths start
			// from a clean, correctly sized state.
			if (webView.isTemplateReady()) {
				webView.resetContent();
				contentController.applyFontSize(fontSize);
				contentController.reset();
				contentController.prepare();
				if (DetailPageUtil.opensOriginalPage(this.news) || DetailPageUtil.usesContentTemplate(this.news)) {
					showLoadedContent();
				} else if (DetailPageUtil.isVideoNews(this.news)) {
					showContentWithoutLoad();
				}
			}
		}
	}

	/**
	 * Hides the speed-up view, reports ready or failed from the URL kind, and cancels the timeout,
	 * since loading has begun.
	 */
	@Override
	public void onPageStarted(String url) {
		// hide the speed up view once the page starts
		setShowSpeedUpView(false);

		if (pageReadyListener != null) {
			if (webView.isNormalPage(url)) {
				pageReadyListener.onReady();
			} else if (webView.isErrorPage(url)) {
				pageReadyListener.onFailed();
			}
		}
		cancelTimeoutTimer();

		// A page start is forwarded only while active and not after the current load finished.
		if (this.active && behaviorListener != null && !pageFinished) {
			behaviorListener.onPageStarted(url);
		}
	}

	public void pauseWebView() {
		if(webView != null){
			webView.pauseTimers();
			webView.onPause();
		}
	}

	/**
	 * Applies a late content response only if it is for the news the web view still shows; a
	 * response for an older id is logged and dropped.
	 */
	void updateNews(ONews onews) {
		String contentId = onews.getContentId();
		String preContentId = webView.getONews().getContentId();
		if (preContentId.equals(contentId)) {
			news.setBody(onews.getBody());
			news.setHeadImage(onews.getHeadImage());
			news.setBodyImages(onews.getBodyImages());
			news.setTitle(onews.getTitle());
			news.setImages(onews.getImages());
			news.setOriginalUrl(onews.getOriginalUrl());
			news.setUrl(onews.getUrl());
			news.setPubtime(onews.getPubtime());
			news.setSource(onews.getSource());
			news.setSummary(onews.getSummary());
			news.setAuthor(onews.getAuthor());
			news.setCategories(onews.getCategories());
			news.setComments(onews.getComments());
			news.setEroticScore(onews.getEroticScore());
			news.setNewsScore(onews.getNewsScore());
			news.setCtype(onews.getCtype());
			news.setCpid(onews.getCpid());
			// The local cpack is kept when already set; only an empty one takes the incoming
			// value.
			if (TextUtils.isEmpty(news.getCpack())) {
				news.setCpack(onews.getCpack());
			}
			webView.setONews(news);
			// Rendering is posted to the content handler, so it runs on that handler's looper
			// after the fields above are copied.
			handler.post(new Runnable() {
				@Override
				public void run() {
					SdkLogger.log("liufan", "show content!");
					renderContent();
				}
			});
		} else {
			SdkLogger.warn("[loadDetail]this response is toooooooo slow .... contentId had changed!");
		}
	}

	public void setSpeedUpTitle(String title) {
		if (speedUpHeader!=null) {
			speedUpHeader.getHostTitle().setText(title);
		}
	}

	/**
	 * Children still receive every event, but this view always reports it handled, so parents see
	 * the whole gesture as consumed here.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		return true;
	}

	public void resumeWebView() {
		if(webView != null){
			webView.onResume();
			webView.resumeTimers();
		}
	}

	/**
	 * Runs one second after renderContent through message 6, or directly for video news; it
	 * rebuilds the share bar, updates the ad and flushes buffered related news.
	 */
	void refreshNews(final ONews news) {
		initShareBar();
		updateAdVisibility(news);
		flushRelatedNews(news);
	}

	/**
	 * The order matters: timers and queued content messages go first so no delayed refresh touches
	 * the web view after it is destroyed. The web view is detached from its container before
	 * destroy(), and the event bus registration from the constructor is undone.
	 */
	void destroyLayout() {
		cancelTimeoutTimer();
		// A null token removes every pending message and runnable on the content handler.
		handler.removeCallbacksAndMessages(null);
		if (backPressHandler != null) {
			backPressHandler.release();
		}
		EventBus2.getInstance().unregister(this);
		if (webView != null) {
			((ViewGroup) scrollView.findViewById(Ids.webviewLayout)).removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		behaviorListener = null;
		tagsClickListener = null;
		headerBarClickListener = null;
		relatedNewsClickListener = null;
		pageReadyListener = null;
		scrollViewListener = null;
		readSourceClickListener = null;
		removeAllViews();

		// Ad provider release errors are swallowed so teardown always finishes.
		try {
			NativeAdProvider.getInstance().release();
		} catch (Exception e) {
		}
	}

	void scrollToTop() {
		if (scrollView != null) {
			scrollView.scrollTo(0, 0);
		}
	}

	public NewDetailWebView getDetailWebView(){
		return webView;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}


	public View getLoadingPage(){
		return loadingPage;
	}

	public LinearLayout getMenuContainer(){
		return menuContainer;
	}

	public View getMenuLayout(){
		return menuLayout;
	}


	public LinearLayout getRelatedNewsRootLayout(){
		return relateRootLayout;
	}

	public View getRootLayout(){
		return scrollView;
	}

	public LinearLayout getTagsLinearLayout(){
		return tagsLayout;
	}

	/**
	 * Height available below the header bar, based on this layout's current measured height.
	 */
	public int getWebViewHeight(){
		return getHeight() - DetailViewHeaderBar.heightFor(getConfig());
	}

	/**
	 * Message 6 reaches NewsDetailHandler after one second and triggers refreshNews.
	 */
	protected void postLoadDelay() {
		handler.sendEmptyMessageDelayed(6,1000);
	}

	/**
	 * Calling setVisibility on an inflated ViewStub applies to the inflated view, so these calls
	 * hide the like and tag sections whether or not they were inflated.
	 */
	void hideContentViews() {
		sharedLayout.setVisibility(View.GONE);
		adLayout.setVisibility(View.GONE);
		relateRootLayout.setVisibility(View.GONE);
		likeStub.setVisibility(View.GONE);
		tagsStub.setVisibility(View.GONE);
	}

	@Override
	public void onPageError() {
		if (behaviorListener != null) {
			behaviorListener.onPageError();
		}
	}

	/**
	 * Marks the load finished and cancels the timeout; the listener hears it only while active.
	 */
	@Override
	public void onPageLoadFinished() {
		pageFinished = true;
		cancelTimeoutTimer();

		if (this.active && behaviorListener != null) {
			behaviorListener.onPageLoadFinished();
		}

	}

	public void hideHeaderOnTouch() {
		if (headerBar != null) {
			headerBar.closeMenu(false);
		}
	}

	/**
	 * Activates the layout, then lets the back-press helper handle back first, falling back to the
	 * outer header listener.
	 */
	public void showSpeedUpContent() {
		setActive(true);
		if (!handleBackPress()) {
			fireHeaderBarAction();
		}
	}

	/**
	 * Tells the ad listener the ad closed, but only when ads are enabled and a listener exists.
	 */
	public void loadAdListener() {
		NativeAdProvider.IADListener adListener = NativeAdProvider.getInstance().getListener();
		if (adListener != null && getConfig().isAdEnabled()) {
			adListener.onAdClosed();
		}
	}

	public void showSpeedUpHeaderState() {
		if (speedUpHeader!=null) {
			speedUpHeader.setMode(2);
		}
	}

	/**
	 * Events arrive from the event bus and are posted to the content handler; only web-load events
	 * act, applying their value as the font size.
	 */
	@Override
	public void onHandleEvent(final NewsEvent event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (event instanceof WebLoadEvent) {
					contentController.applyFontSize(((WebLoadEvent) event).getValue());
				}
			}
		});
	}

	/**
	 * Each scroll first reaches the external listener, then drives bottom detection, scroll-down
	 * notices, ad-shown reporting and the related-tab state.
	 */
	@Override
	public void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY) {
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(view, x, y, oldX, oldY);
		}
		// The bottom counts as reached only when the last child's bottom lines up exactly with the
		// bottom of the visible area.
		View childAt = view.getChildAt(view.getChildCount() - 1);
		if (childAt != null && childAt.getBottom() - (view.getHeight() + view.getScrollY()) == 0 && behaviorListener != null) {
			behaviorListener.onReachBottom();
		}
		if (y - oldY > 0 && behaviorListener != null) {
			behaviorListener.onScrollDown();
		}
		// Once the viewport bottom passes the top of the ad container, the ad is reported as
		// shown, at most once per load.
		if (view.getHeight() + view.getScrollY() > adLayout.getTop()) {
			loadAdIfVisible();
		}
		// Only after tags are inflated: state 1 is sent once the tags come into view and then
		// stops; before that, every scroll sends state 2.
		if (tagsLayout != null && !relatedReported) {
			if (view.getHeight() + view.getScrollY() > tagsLayout.getTop()) {
				behaviorListener.onRelatedTabChanged(1, getRelatedNewsCount());
				relatedReported = true;
			} else {
				behaviorListener.onRelatedTabChanged(2, getRelatedNewsCount());
			}
		}
	}

	/**
	 * Switches mode 2 to 1 and any other mode to 2; isSpeedUpHeaderShown is true only in mode 1.
	 */
	public void toggleSpeedUpHeader() {
		if (speedUpHeader!=null) {
			if (speedUpHeader.getMode() == 2) {
				speedUpHeader.setMode(1);
			} else {
				speedUpHeader.setMode(2);
			}
		}
	}

	public boolean isSpeedUpHeaderShown() {
		return speedUpHeader != null && speedUpHeader.getMode() == 1;
	}

	void setBehaviorListener(DetailLayoutBehaviorListener listener) {
		behaviorListener = listener;
	}

	void setFont(int font) {
		contentController.applyFontSize(font);
		if (behaviorListener != null) {
			behaviorListener.onFontChanged();
		}

	}

	public void setFontVisibility(int visibility) {
		if (headerBar != null) {
			headerBar.setMoreMenuVisibility(visibility);
		}
	}

	public void setONews(ONews news) {
		this.news = news;
	}

	void setOnHeaderBarClickListener(DetailViewHeaderBar.OnHeaderBarClickListener listener) {
		headerBarClickListener = listener;
	}

	void setOnReadSourceClickListener(OnReadSourceClickListener listener) {
		readSourceClickListener = listener;
	}

	void setOnRelatedNewsClickListener(OnRelatedNewsClickListener listener) {
		relatedNewsClickListener = listener;
	}

	void setOnScrollViewListener(ScrollViewListener listener) {
		scrollViewListener = listener;
	}

	void setOnTagsClickListener(OnTagsClickListener listener) {
		tagsClickListener = listener;
	}

	/**
	 * Keeps the first info recorded for a content id; later calls with the same id change nothing.
	 */
	public void setRecordContentInfo(String contentId, String contentInfo) {
		if (!contentInfoMap.containsKey(contentId)) {
			contentInfoMap.put(contentId, contentInfo);
		}
	}

	public void setShowHeaderBar(boolean showHeaderBar) {
		if (headerBar != null) {
			if (showHeaderBar) {
				headerBar.getView().setVisibility(View.VISIBLE);
			} else {
				headerBar.getView().setVisibility(View.GONE);
			}
		}
	}

	public void setShowImage(boolean isShowImage) {
		showImage = isShowImage;
	}

	/**
	 * The ajust flag restarts the header progress bar, or hides it when false, whether or not the
	 * header is shown. The speed-up button is visible only when both show and showLoading are
	 * true.
	 */
	public void setShowSpeedUpHeader(boolean show, boolean showLoading, boolean ajust) {
		if (speedUpHeader != null) {
			if (ajust) {
				speedUpHeader.getProgressBar().restart();
			} else {
				speedUpHeader.getProgressBar().hide();
			}
			if (show) {
				speedUpHeader.getRootView().setVisibility(View.VISIBLE);

				if (showLoading) {
					speedUpHeader.getSpeedUpButton().setVisibility(View.VISIBLE);
				} else {
					speedUpHeader.getSpeedUpButton().setVisibility(View.GONE);
				}
			} else {
				speedUpHeader.getRootView().setVisibility(View.GONE);
			}
		}
	}

	public void setShowSpeedUpView(boolean show) {
		if (speedUpView != null) {
			if (show) {
				speedUpView.setVisibility(View.VISIBLE);
			} else {
				speedUpView.setVisibility(View.GONE);
			}
		}
	}

	public void setTitle(String title) {
		if (headerBar != null) {
			headerBar.setTitle(title);
		}
	}
}
