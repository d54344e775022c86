/*
 * Drives an in-app news detail page inside a host ViewGroup: it builds the detail layout on first
 * open, picks a rendering path for each news item by its type, loads the article body and up to
 * three related items through a DetailModel, and forwards user and page events to optional
 * listeners. Shown news items are keys of a per-news cache that holds related lists, so lookups by
 * URL and back navigation depend on ensureCached having run. Page-load callbacks from the layout
 * and the model meet in behaviorListener, which updates currentNews, starts reading reports and
 * posts UI work to the main-thread handler. Scroll position is turned into a 0–100 reading
 * progress and related-item exposure for a DetailPageAlgorithmReporter that is recreated on every
 * open. Closing clears the cache, the history and currentNews, then removes the layout, so the
 * next open builds a fresh one.
 */
package com.cmcm.onews.ui.detailpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.cmcm.onews.infoc.InfocManager;
import com.cmcm.onews.loader.LoadResult;
import com.cmcm.onews.loader.RelatedLoadResult;
import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsResponseHeader;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.sdk.INewsCloudConfig;
import com.cmcm.onews.sdk.INewsLikeListener;
import com.cmcm.onews.sdk.SdkLogger;
import com.cmcm.onews.storage.ONewsStorage;
import com.cmcm.onews.ui.ObservableScrollView;
import com.cmcm.onews.ui.ScrollViewListener;
import com.cmcm.onews.ui.detailpage.DetailViewController.OnDetailUserBehaveListener.ListType;
import com.cmcm.onews.ui.report.ContentRecorder;
import com.cmcm.onews.util.DimenUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 详情页逻辑类
 */
public class DetailViewController {

    private static final String TAG = DetailViewController.class.getSimpleName();

    /**
     * Per-news cache entry; relatedNews stays null until a related-news load for that news
     * succeeds, and it holds at most three items.
     */
    private class RelatedNewsCache {
        public ONews news;
        public List<ONews> relatedNews;
    }

    /**
     * Host view that the detail layout is added to on first open and removed from on close; it
     * also supplies the Context.
     */
    private final ViewGroup container;

    /** 详情页布局 */
    private NewDetailViewLayout detailLayout;
    private Context context;
    private Handler handler;
    /** 每条新闻对应的相关推荐缓存 */
    private Map<ONews, RelatedNewsCache> newsRelatedCache = new HashMap<ONews, RelatedNewsCache>();
    /**
     * First page URL recorded for each speed-up or embedded news; shouldSkipReport compares later
     * URLs against it to decide whether a page belongs to that news.
     */
    private Map<ONews, String> sourceUrls = new HashMap<ONews, String>();

    /** 详情页配置文件 */
    private DetailConfig config;

    /** 当前展示的新闻 */
    private ONews currentNews;
    /**
     * Scene code passed to open; value 4 makes a successful detail load store the response's
     * report key and record the content, any other value clears the key.
     */
    private int sceneType;

    private ONewsScenario scenario;

    /**
     * Read by the hybrid load callback and by showTypedNews to choose between the web-page path
     * and the render-bound path; while false, a hybrid news that already has a body is shown as a
     * web page.
     */
    private boolean hasLoadedDetail;

    private InstantListener instantListener;
    private ScrollViewListener scrollListener;
    private OnDetailUserBehaveListener behaveListener;
    private OnAnimation animation;
    private DetailModel detailModel;
    /**
     * URL of the page shown before the current one for special-type news; onPageStart reports it
     * and then replaces it with the new URL, so each URL is reported when the next page starts.
     */
    private String previousUrl;
    private DetailPageAlgorithmReporter algorithmReporter;
    /**
     * Navigation stack of opened news; goBack pops from its end, and showNews never adds an item
     * twice, so each news appears at most once.
     */
    private List<ONews> newsHistory = new LinkedList<ONews>();
    private NewDetailViewLayout.OnViewActionListener viewActionListener;
    private View.OnTouchListener touchListener;
    /**
     * True for one second after a page switch so the scroll-to-top it triggers is not counted as
     * reading progress.
     */
    private boolean isScrollSuppressed;
    private String title;

    private ONewsScenario getScenario() {
        return scenario;
    }

    private void setConfig(DetailConfig config) {
        this.config = config;
    }

    /**
     * Throws when no config was set; only Builder.build sets it, so a controller must come from
     * the Builder before any path that reads the config runs.
     */
    private DetailConfig getConfig() {
        if (this.config == null) {
            throw new RuntimeException("Please set the config instance");
        }

        return this.config;
    }

    /**
     * Private so that instances come from Builder, which sets the config right after this. The
     * behaviorListener field is initialized before this body runs, so the model callbacks created
     * in initDetailModel can already refer to it.
     */
    private DetailViewController(ViewGroup container, ONewsScenario scenario) {

        context = container.getContext();
        this.container = container;

        this.setScenario(scenario);

        initDetailModel();
        // Bound to the main looper, so everything posted through it runs on the UI thread whatever
        // thread the callback came from.
        handler = new Handler(Looper.getMainLooper());
    }

    public void setScenario(ONewsScenario scenario) {
        this.scenario = scenario;
    }

    /**
     * The header bar is shown only when the speed-up header switch is off, so the two headers
     * never appear together.
     */
    private void setHeaderLayout(final boolean switchShown, final boolean sourceImageVisibility,
                                 final boolean readSourceShown, final boolean leftImgVisibility){
        detailLayout.setShowSpeedUpView(readSourceShown);
        detailLayout.setShowSpeedUpHeader(switchShown, sourceImageVisibility, leftImgVisibility);
        detailLayout.setShowHeaderBar(!switchShown);
    }

    /**
     * Speed-up, embedded and hybrid news are the types that track a source URL and report page
     * URLs on each page start.
     */
    private boolean isSpecialType(final ONews news) {
        return DetailPageUtil.isSpeedUpNews(news) || DetailPageUtil.isEmbeddedNews(news)
                || DetailPageUtil.isHybridNews(news);
    }

    /** 详情页是否正在展示 */
    public boolean isDetailShowing() {
        // Visibility of the layout, not only its existence, decides whether the page counts as
        // open; most UI and reporting paths return early when this is false.
        return this.detailLayout != null && this.detailLayout.getVisibility() == View.VISIBLE;
    }

    private void initDetailModel() {
        detailModel = new DetailModel(new DetailModel.OnLoadDetailListener() {
            // 加载完成的页面是否是当前页面
            private boolean isSameNews(final ONews news, final ONews currentNews) {
                // Compares by content id, not by object, because the model may return a new ONews
                // instance for the same article.
                return news != null
                        && currentNews != null
                        && TextUtils.equals(news.getContentId(), currentNews.getContentId());
            }

            // Builds a debug string for the page's JS, for example "ContentId=123
            // LoadResult=SUCCESS ResultState=..." plus the scenario hex id and group size when the
            // response has them; missing parts are left out.
            private String describeResult(final ONews news, final DetailModel.LoadStatus result, final LoadResult result2) {
                final StringBuilder describe = new StringBuilder();
                if (news != null) {
                    describe.append("ContentId=");
                    describe.append(news.getContentId());
                }
                if (result != null) {
                    describe.append(" LoadResult=");
                    describe.append(result);
                }
                if (result2 != null) {
                    describe.append(" ResultState=");
                    describe.append(result2.resultState);
                    if (result2.response != null) {
                        describe.append(" Scenario=");
                        describe.append(result2.response.hexId());

                        if (result2.response.getGroup() != null) {
                            describe.append(" NewsSize=");
                            describe.append(result2.response.getGroup().size());
                        }
                    }
                }

                return describe.toString();
            }

            @Override
            public void onLoadFinished(final ONews news, final DetailModel.LoadStatus result, final LoadResult result2) {
                // A hybrid news whose load result is either empty or for the same article takes
                // the display path; every other result is treated as an update or an error for the
                // page.
                if ((news == null || isSameNews(news, currentNews))
                    && DetailPageUtil.isHybridNews(currentNews)) {
                    if (news != null) {
                        // Copies the loaded fields into the existing object so currentNews stays
                        // the same instance that keys the related cache and the history.
                        currentNews.copyFrom(news);
                    }

                    boolean shouldPostNews = detailLayout.isSpeedUpHeaderShown()
                            || hasLoadedDetail;
                    // With neither the speed-up header shown nor the detail loaded, the news is
                    // shown as a web page; otherwise it is rendered from its bound data.
                    if (!shouldPostNews || detailLayout == null) {
                        postShowNews(currentNews);
                    } else {
                        postShowNewsDetail(currentNews);
                    }

                } else {
                    final String desc = describeResult(news, result,
                            result2);
                    if (detailLayout != null && news != null
                            && result == DetailModel.LoadStatus.SUCCESS) {
                        detailLayout.updateNews(news);
                        detailLayout.callJs(0, desc);
                        // In scene 4 the response header's report key becomes the content key for
                        // reporting and is recorded with the current news.
                        if (sceneType == 4) {
                            String key = result2.response.getHeader().getReportKey();
                            algorithmReporter.contentKey = key;
                            ContentRecorder.record(key, currentNews);
                        } else {
                            algorithmReporter.contentKey = "";
                        }
                        if (behaviorListener != null) {
                            // Passing the news URL lets onPageFinished find the news in the
                            // related cache by its original URL and make it current.
                            behaviorListener.onPageFinished(news.getUrl());
                        }

                    } else {
                        if (behaviorListener != null) {
                            behaviorListener.onPageError();
                        }

                        if (detailLayout != null) {
                            // Failure codes go both to the listener, which shows the error view
                            // after a delay, and to the page's JS with the same debug description.
                            detailLayout.callJs(-30, desc);
                        }

                    }

                }

            }

            @Override
            public void onLoadStart() {
                // An empty URL is reported when no news is current, so listeners always get a
                // non-null string.
                String url = "";
                if (currentNews != null) {
                    url = currentNews.getUrl();
                }
                if(behaviorListener != null) {
                    behaviorListener.onPageStart(url);
                }
            }
        }, new DetailModel.OnLoadRelatedNewsListener() {

            private void markRecommended(final List<ONews> news) {
                if (news != null) {
                    for (ONews news2 : news) {
                        // Tags each related item so that resolveSourceType later reports it as
                        // coming from the recommendation list.
                        news2.setLocalTag(ListType.RECOMMEND_NEWS.name());
                    }
                }
            }

            @Override
            public void onLoadFinished(final ONews currentNews, final List<ONews> news, final DetailModel.LoadStatus result,
                    final RelatedLoadResult result2) {

                if (detailLayout == null || result != DetailModel.LoadStatus.SUCCESS) {
                    return;
                }

                // Keyed by the callback's currentNews parameter, the news the request was made
                // for, not the controller's field, so a late response still lands in the right
                // entry; with no entry from ensureCached the list is shown but not cached.
                final RelatedNewsCache relatedNewsCache = newsRelatedCache.get(currentNews);
                // 截取前n个元素
                int subLen = Math.min(news.size(), 3);
                List<ONews> relatedNews = news;
                if (news.size() > subLen) {
                    relatedNews = news.subList(0, subLen);
                }
                final List<ONews> relatedList = relatedNews;
                markRecommended(relatedList);
                if (relatedNewsCache != null) {
                    relatedNewsCache.relatedNews = relatedList;
                }
                // Posted because this callback may arrive off the UI thread; the layout is checked
                // again since the page may have closed by then.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (detailLayout != null) {
                            detailLayout.setRelatedList(relatedList, currentNews);
                        }
                    }
                });

                if (result2.getHeader() != null) {
                    // The channel key is taken from the stored response header for the scenario,
                    // and only when the related response carried a header.
                    ONewsResponseHeader header = ONewsStorage.getInstance().getResponseHeader(getScenario());
                    algorithmReporter.channelId = header.getReportKey();
                }
            }

            @Override
            public void onLoadStart() {
            }
        });
    }

    /**
     * Switching to the web view state also reports the related-news and tag sections when they
     * already sit within the first screen height.
     */
    public void showWebView() {
        if (isDetailShowing()) {
            detailLayout.showViewState(NewDetailViewLayout.ViewState.WEBVIEW);
            reportRelatedNewsShown();
            reportTagsShown();
        }
    }

    private void showLoadingView() {
        if (isDetailShowing()) {
            detailLayout.showViewState(NewDetailViewLayout.ViewState.LOADING_VIEW);
        }
    }

    private void refreshForNewsType(ONews news) {
        if (news == null) {
            return;
        }
        // Speed-up pages re-apply their current web view height; the other known types reset it;
        // unknown types leave the layout alone.
        if (DetailPageUtil.isSpeedUpNews(news)) {
            adjustWebViewHeight();
        } else if (DetailPageUtil.isOriginalNews(news) || DetailPageUtil.isNativeNews(news)
                || DetailPageUtil.isEmbeddedNews(news) || DetailPageUtil.isHybridNews(news)) {
            refreshLayout();
        }
    }

    private void refreshLayout() {
        if (isDetailShowing()) {
            // Posted to the layout so the height change runs after the pending layout pass;
            // visibility is checked again because the page may have closed meanwhile.
            detailLayout.post(new Runnable() {

                @Override
                public void run() {
                    if (isDetailShowing()) {
                        detailLayout.resetWebViewHeight();
                    }
                }
            });
        }
    }

    private void adjustWebViewHeight() {
        if (isDetailShowing()) {
            detailLayout.post(new Runnable() {

                @Override
                public void run() {
                    if (isDetailShowing()) {
                        detailLayout.setWebViewHeight(detailLayout.getWebViewHeight());
                    }
                }
            });
        }
    }

    /**
     * Loads the news's original URL and hides the font control, since font size applies only to
     * the rendered body.
     */
    private void loadWebPage(ONews news, boolean checkOriginal) {
        detailLayout.setActive(true);
        detailLayout.getDetailWebView().setCheckOriginalUrl(checkOriginal);

        detailLayout.getDetailWebView().loadDetailUrl(news.getOriginalUrl(), true);
        detailLayout.setFontVisibility(View.INVISIBLE);
    }

    /**
     * Embedded news: plain header, the page is bound from the news object, and related items load
     * in parallel.
     */
    private void showNewsFromHeader(ONews news) {


        setHeaderLayout(false, false, false, false);
        detailLayout.setActive(true);
        detailLayout.setFontVisibility(View.INVISIBLE);
        detailLayout.prepareLoading();
        // Must come before loadRelatedNews so the related result has a cache entry to be stored
        // in.
        ensureCached(news);
        loadRelatedNews(news);
        detailLayout.bindWebNews(news);
    }

    /**
     * A cached non-empty list is shown at once with no request; an empty or missing list triggers
     * a fresh load whose result arrives in the related-news callback.
     */
    private void loadRelatedNews(final ONews news) {
        // 如果内存中有缓存的数据，就直接拿过来刷新
        final RelatedNewsCache relatedNewsCache = newsRelatedCache.get(news);
        final boolean hasRelatedNewsCached = relatedNewsCache != null
                && relatedNewsCache.relatedNews != null
                && relatedNewsCache.relatedNews.size() > 0;
        if (hasRelatedNewsCached) {
            detailLayout.setRelatedList(relatedNewsCache.relatedNews, news);
        } else {
            detailModel.loadRelatedNews(news, getScenario());
        }
    }

    /**
     * Creates an entry only once per news, so an already loaded related list is not replaced by an
     * empty one.
     */
    private void ensureCached(final ONews news) {
        if (!newsRelatedCache.containsKey(news)) {
            RelatedNewsCache relatedNewsCache = new RelatedNewsCache();
            relatedNewsCache.news = news;
            newsRelatedCache.put(news, relatedNewsCache);
        }
    }

    public void onPause() {
        if (detailLayout != null) {
            detailLayout.pauseWebView();
        }
    }

    public void onResume() {
        if (detailLayout != null) {
            detailLayout.resumeWebView();
        }
    }

    public void open(ONews news, int from) {
        open(news, from, getScenario());
    }

    /**
     * Each open creates a new reporter with the scenario and scene, so report state from an
     * earlier page is not carried over.
     */
    public void open(final ONews news, int scene, ONewsScenario scenario) {
        setScenario(scenario);
        this.sceneType = scene;
        algorithmReporter = new DetailPageAlgorithmReporter(getScenario(), sceneType);
        algorithmReporter.setReportListener(new DetailPageAlgorithmReporter.OnAlgorithmReportListener() {
            private String findSourceUrl(final ONews news) {
                if (isSpecialType(news) && !DetailPageUtil.isHybridNews(news) && sourceUrls != null) {
                    return sourceUrls.get(news);
                }
                return null;
            }
            @Override
            public boolean shouldSkipReport(final ONews news, final String url) {
                boolean result = true;
                if (isDetailShowing()) {
                    String src = findSourceUrl(news);
                    if (TextUtils.isEmpty(src)) {
                        result = false;
                    } else if (!TextUtils.isEmpty(url)) {
                        if (src.equals(url)) {
                            result = false;
                        }
                    } else if (src.equals(detailLayout.getDetailWebView().getUrl())) {
                            result = false;
                    }
                }

                return result;
            }
        });
        initDetailLayout();
        showNews(news);
        if (viewActionListener != null) {
            viewActionListener.onOpen();
        }
    }

    /**
     * The layout and its listeners are built only on the first open after a close; the scenario
     * and config are re-applied on every open.
     */
    private void initDetailLayout() {
        if (detailLayout == null) {
            detailLayout = new NewDetailViewLayout(container.getContext(), getConfig());
            detailLayout.setShowImage(true);
            detailLayout.setOnHeaderBarClickListener(new DetailViewHeaderBar.OnHeaderBarClickListener() {

                @Override
                public void onBackClick() {
                    goBack();
                }

                @Override
                public void onCloseClick() {
                    closeDetail(true);
                }
            });

            detailLayout.setOnRelatedNewsClickListener(new NewDetailViewLayout.OnRelatedNewsClickListener() {
                @Override
                public void onRelatedNewsClick(String contentId) {
                    onRelatedNewsClicked(contentId);
                }
            });

            detailLayout.setOnReadSourceClickListener(new NewDetailViewLayout.OnReadSourceClickListener() {
                @Override
                public void onReadSourceClick() {
                    onReadSourceClickedInternal();
                }
            });

            detailLayout.setOnTagsClickListener(new NewDetailViewLayout.OnTagsClickListener() {

                @Override
                public void onTagsClick() {
                    // Tapping a tag ends the current report and starts a fresh report state.
                    algorithmReporter.reportExit(null);
                    algorithmReporter.resetState();

                }
            });

            detailLayout.setPageReadyListener(new NewDetailViewLayout.OnPageReadyListener() {
                @Override
                public void onReady() {
                    onPageReady();
                }

                @Override
                public void onReload() {
                    onPageRetry();
                }
            });

            detailLayout.setBehaviorListener(behaviorListener);
            detailLayout.setOnScrollViewListener(new ScrollViewListener() {

                @Override
                public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                    if (scrollListener != null) {
                        scrollListener.onScrollChanged(scrollView, x, y, oldx, oldy);
                    }
                    reportScrollProgress();
                }
            });

            if (!TextUtils.isEmpty(title)) {
                detailLayout.setTitle(title);
            }
            // Filled to the container's size; isDetailShowing depends on this layout being
            // attached and visible.
            container.addView(detailLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        detailLayout.setScenario(getScenario(), this.getConfig());
    }

    /**
     * Listeners are detached before destroying so late callbacks do not reach this controller;
     * nulling the field makes the next open rebuild the layout.
     */
    private void destroyDetailLayout() {
        if (detailLayout != null) {
            detailLayout.setOnHeaderBarClickListener(null);
            detailLayout.setOnRelatedNewsClickListener(null);
            detailLayout.setOnReadSourceClickListener(null);
            detailLayout.setPageReadyListener(null);
            detailLayout.setBehaviorListener(null);
            detailLayout.setOnScrollViewListener(null);
            detailLayout.destroyLayout();
            container.removeView(detailLayout);
            detailLayout = null;
        }
    }

    /**
     * Progress is (scrollY + screen height) × 100 / (content height × scale). With screen 1920,
     * scroll 0, content 1600 and scale 1.5 it is 1920 × 100 / 2400 = 80; scrolling 480 down gives
     * 100. previousIndex only grows and values above 100 are ignored.
     */
    private void reportScrollProgress() {
        if (isScrollSuppressed || !isDetailShowing()) {
            return;
        }
        WebView webView = detailLayout.getDetailWebView();
        View rootLayout = detailLayout.getRootLayout();
        final DetailPageAlgorithmReporter.ReportCache current = algorithmReporter.pendingData;

        if (webView == null || rootLayout == null || current == null) {
            return;
        }
        float webViewHeight = webView.getContentHeight() * webView.getScale();

        int startY = rootLayout.getScrollY();
        int webViewTopY = DimenUtil.getScreenHeight();
        // Once 100 is reached only related-news exposure is still checked, and that happens before
        // the zero-height check.
        if (current.previousIndex >= 100) {
            reportRelatedIfVisible();
            return;
        }

        float currentY = startY + webViewTopY;
        // A zero content height means the page has not laid out yet, so no progress can be
        // computed and nothing is reported.
        if (webViewHeight == 0f) {
            return;
        }
        if (current.currentIndex <= 0) {
            // Set only while the index is not positive, so it is seeded once per report state from
            // the content height.
            current.currentIndex = webView.getContentHeight() / 101;
        }
        int progress = (int) ((currentY * 100.f) / webViewHeight);
        if (current.previousIndex < progress && progress <= 100) {
            current.previousIndex = progress;
        }
        reportRelatedIfVisible();
    }

    /**
     * Returns null when the news is null, has no cache entry, or its related list has not loaded
     * yet.
     */
    private List<ONews> getRelatedNews(final ONews news) {
        List<ONews> relatedNews = null;
        if (news != null) {
            RelatedNewsCache relatedNewsCache = newsRelatedCache.get(news);
            relatedNews = (relatedNewsCache == null ? null
                    : relatedNewsCache.relatedNews);
        }

        return relatedNews;
    }

    private void reportTagsShown() {
        LinearLayout tagsLayout = detailLayout.getTagsLinearLayout();
        int deviceHeight = DimenUtil.getScreenHeight();
        List<ONews> relatedNews = getRelatedNews(currentNews);
        int relatesSize = 0;
        if (relatedNews != null) {
            relatesSize = relatedNews.size();
        }

        // Reports the tag section when the tag row's top lies within one screen height, passing
        // the number of cached related items.
        if (tagsLayout != null
                /* 如果标签View已经在展示的区域内 */
                && tagsLayout.getTop() <= deviceHeight
                && behaveListener != null) {
            behaveListener.onSectionShown(1, relatesSize);
        }
    }

    /**
     * When the related block is visible and its top lies within one screen height, reading
     * progress is set straight to 100 and every cached related item is reported as shown.
     */
    private void reportRelatedNewsShown() {
        LinearLayout linearLayout = detailLayout.getRelatedNewsRootLayout();
        int deviceHeight = DimenUtil.getScreenHeight();
        DetailPageAlgorithmReporter.ReportCache current = algorithmReporter.pendingData;

        if (linearLayout != null
                && linearLayout.getVisibility() == View.VISIBLE
                && linearLayout.getTop() <= deviceHeight
                && current != null) {
            current.previousIndex = 100;
            List<ONews> relatedNews = getRelatedNews(currentNews);
            if (relatedNews != null) {
                int relatedCount = relatedNews.size();
                for (int i = 0; i < relatedCount; ++i) {
                    reportRelatedShown(relatedNews.get(i));
                }
            }
        }
    }

    private void reportRelatedIfVisible() {
        List<ONews> relatedNews = getRelatedNews(currentNews);
        DetailPageAlgorithmReporter.ReportCache current = algorithmReporter.pendingData;

        if (relatedNews == null || relatedNews.size() == 0 || current == null) {
            return;
        }
        int relatedCount = relatedNews.size();
        // The bottom edge of the visible area in scroll coordinates; e.g. scroll 1200 with height
        // 1800 gives 3000, which passes a related block whose top is 2800.
        int yInWebView = detailLayout.getRootLayout().getScrollY() + detailLayout.getRootLayout().getHeight();
        int relatedTop = detailLayout.getRelatedNewsRootLayout().getTop();
        if (yInWebView > relatedTop) {
            for (int i = 0; i < relatedCount; ++i) {
                reportRelatedShown(relatedNews.get(i));
            }
        }
    }

    private void reportRelatedClick(final ONews news) {
        DetailPageAlgorithmReporter.ReportCache current = algorithmReporter.pendingData;
        if (news == null || current == null) {
            return;
        }
        // The reporter's list keeps one entry per news, but the Infoc click report below runs on
        // every call.
        if (!current.recommendList.contains(news)) {
            current.recommendList.add(news);
            if (SdkLogger.DEBUG) {
                SdkLogger.log(String.format("关联点击新闻id  %s", news.getContentId()));
            }
        }
        // 关联推荐点击
        InfocManager.getInstance().reportRelatedClick(news.getContentId());
    }

    private void reportRelatedShown(final ONews news) {
        DetailPageAlgorithmReporter.ReportCache current = algorithmReporter.pendingData;
        if (news == null || current == null) {
            return;
        }
        // Duplicates are kept out of the reporter's list, while the Infoc exposure report runs on
        // each call, i.e. on each qualifying scroll event.
        if (!current.relatedList.contains(news)) {
            current.relatedList.add(news);
            if (SdkLogger.DEBUG) {
                SdkLogger.log(String.format("关联展示新闻id  %s", news.getContentId()));
            }
        }
        // 上报关联推荐曝光
        InfocManager.getInstance().reportRelatedShow(news.getContentId());
    }

    /**
     * True renders the news from its bound data; false shows it as a web page of its original URL.
     */
    private void showCurrentNews(final boolean postLoadDetail) {
        if (postLoadDetail) {
            postShowNewsDetail(currentNews);
        } else {
            postShowNews(currentNews);
        }

    }

    /**
     * Scroll progress is flushed before the exit report so the final read depth is included, then
     * the reporter state is cleared.
     */
    private void resetState() {
        this.reportScrollProgress();
        this.algorithmReporter.reportExit(null);
        algorithmReporter.resetState();
    }

    /**
     * Called when the page's template is ready: the current news is cached first so the related
     * result can be stored, then the body and related items load.
     */
    private void onPageReady() {
        if (!isDetailShowing() || currentNews == null) {
            return;
        }
        detailLayout.setActive(false);

        ensureCached(currentNews);
        detailLayout.loadNews(currentNews);
        loadNewsDetail(currentNews);
        loadRelatedNews(currentNews);
    }

    private void loadNewsDetail(ONews news) {
        // A news that already carries a body is finished at once by firing the page start and
        // finish callbacks directly, with no network request.
        boolean hasDetail = !TextUtils.isEmpty(news.getBody());

        if (hasDetail) {
            String url = news.getUrl();
            behaviorListener.onPageStart(url);
            behaviorListener.onPageFinished(news.getUrl());
            if (detailLayout != null) {
                detailLayout.callJs(0, "Load Detail Cache");
            }
        } else {
            detailModel.loadDetail(news.getContentId(), getScenario());
        }
    }

    private void onPageRetry() {
        if (!isDetailShowing() || currentNews == null) {
            return;
        }
        detailLayout.setActive(true);
        detailLayout.loadNews(currentNews);
    }

    /**
     * Runs inline when already on the main thread, otherwise posts to the handler, so callers may
     * use it from any thread.
     */
    private void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private void renderNewsDetail(ONews news) {
        if (detailLayout == null) {
            return;
        }
        // The speed-up header is offered only for non-native news and only when the config enables
        // it.
        setHeaderLayout(!DetailPageUtil.isNativeNews(news) && getConfig().isSpeedUpHeaderEnabled(), true, false, false);
        detailLayout.setActive(false);
        detailLayout.setFontVisibility(View.VISIBLE);
        showLoadingView();
        detailLayout.prepareLoading();

        detailLayout.bindNews(news);
    }

    /**
     * Scrolls to the top and, for one second, stops scroll events from counting as reading
     * progress.
     */
    private void beginPageSwitch() {
        isScrollSuppressed = true;
        if (detailLayout != null) {
            detailLayout.scrollToTop();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isScrollSuppressed = false;
            }
        }, 1000);
    }

    private void showNewsDetail(ONews news) {
        if (detailLayout == null) {
            return;
        }
        // Speed-up and hybrid news shown as a web page; hybrid news also get the side image and,
        // when enabled, the speed-up view.
        detailLayout.setONews(news);
        boolean leftImgVisibility = DetailPageUtil.isHybridNews(news);
        setHeaderLayout(getConfig().isSpeedUpHeaderEnabled(), leftImgVisibility, leftImgVisibility
                && getConfig().isSpeedUpViewEnabled(), leftImgVisibility);
        loadWebPage(news, false);
        detailLayout.setSpeedUpTitle(news.getOriginalUrl());
        ensureCached(news);
    }

    /**
     * Original news: loads the original URL with the original-URL check on and a plain header.
     */
    private void showCachedNews(ONews news) {
        setHeaderLayout(false, false, false, false);
        detailLayout.setFontVisibility(View.INVISIBLE);
        loadWebPage(news, true);
        loadRelatedNews(news);
        ensureCached(news);
    }

    /**
     * An empty body means the detail must be fetched first; once it arrives the hybrid load
     * callback decides how to show it.
     */
    private void showTypedNews(ONews news) {
        if (TextUtils.isEmpty(news.getBody())) {
            detailLayout.setONews(news);
            setHeaderLayout(getConfig().isSpeedUpHeaderEnabled(), true, getConfig().isSpeedUpViewEnabled(), true);
            loadNewsDetail(news);
        } else if (!hasLoadedDetail){
            postShowNews(news);
        }
    }

    /**
     * Only registers a listener; the page closes when the caller's animation reports its end.
     */
    private void closeAfterAnimation(final boolean close, OnAnimation animation) {
        if (animation != null) {
            animation.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    closeDetailPage(close);
                }
            });
        }
    }

    /**
     * Reports progress and close before clearing state because both read currentNews and the
     * cached related list; clearing the cache and history also means a later open starts with no
     * back stack.
     */
    private void closeDetailPage(final boolean successByUser) {
        if (!isDetailShowing() || currentNews == null) {
            return;
        }
        reportScrollProgress();
        algorithmReporter.reportClose();
        if (viewActionListener != null) {
            viewActionListener.onClose(successByUser);
        }
        newsRelatedCache.clear();
        newsHistory.clear();
        currentNews = null;
        if (behaveListener != null) {
            behaveListener.onDetailClosed();
        }
        destroyDetailLayout();
    }

    private void closeDetail(final boolean close) {
        if (animation != null) {
            closeAfterAnimation(close, animation);
        } else {
            closeDetailPage(close);
        }
    }

    public void setViewActionListener(NewDetailViewLayout.OnViewActionListener viewActionListener) {
        this.viewActionListener = viewActionListener;
    }

    public NewDetailViewLayout getDetailLayout() {
        return detailLayout;
    }

    /**
     * Maps the current news to a code for load-result reports: speed-up 3, original 2, native 1,
     * embedded 4, hybrid 5, otherwise -1; the first matching check wins.
     */
    private int getNewsTypeCode(ONews news) {
        int contentType = -1;
        if (DetailPageUtil.isSpeedUpNews(currentNews)) {
            contentType = 3;
        } else if (DetailPageUtil.isOriginalNews(currentNews)) {
            contentType = 2;
        } else if (DetailPageUtil.isNativeNews(currentNews)) {
            contentType = 1;
        } else if (DetailPageUtil.isEmbeddedNews(currentNews)) {
            contentType = 4;
        } else if (DetailPageUtil.isHybridNews(currentNews)) {
            contentType = 5;
        }

        return contentType;
    }

    /**
     * Single bridge for the layout's page and click events; the detail model's callbacks also call
     * it, so both loading paths end in the same handling.
     */
    NewDetailViewLayout.DetailLayoutBehaviorListener behaviorListener = new NewDetailViewLayout.DetailLayoutBehaviorListener() {
        @Override
        public void onPageStateChanged(WebView webView, String url, boolean loading) {
        }

        @Override
        public void onPageStart(final String url) {
            // Posted so the UI work runs on the main thread and after a close it does nothing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isDetailShowing()) {
                        return;
                    }
                    showLoadingView();
                    if (isSpecialType(currentNews)) {
                        algorithmReporter.reportPageUrl(previousUrl);
                        previousUrl = url;
                    }
                    detailLayout.prepareLoading();
                }
            });
        }

        @Override
        public boolean shouldBlockUrl(final String currentUrl) {
            INewsCloudConfig cloudConfigValue = getConfig().getCloudConfig();
            // Blocking applies only when the cloud config is in privacy mode (version 1) or block
            // mode (version 2); any other version, or no config, lets every URL load.
            if (detailLayout != null && shouldBlock(cloudConfigValue)) {

                String[] str = cloudConfigValue.getCloudKey().split(",");
                //隐私模式直接显示隐私页
                if (isPrivacyMode(cloudConfigValue)) {
                    detailLayout.showViewState(NewDetailViewLayout.ViewState.PRIVACY_VIEW);
                    return true;
                }else {

                    if(str == null || str.length == 0){
                        return false;
                    }
                    boolean isMatch = false;

                    // Each comma-separated cloud key is a regular expression that must match the
                    // whole host; e.g. key "x,y" blocks a host equal to either pattern, and a URL
                    // with no host never matches.
                    for(int i = 0; i < str.length; i++){
                        String host = Uri.parse(currentUrl).getHost();
                        if (host != null && host.matches(str[i])) {
                            isMatch = true;
                        }
                    }

                    if(isMatch) {
                        detailLayout.showViewState(NewDetailViewLayout.ViewState.PRIVACY_VIEW);
                        return true;

                    } else {
                        return false;
                    }
                }

            } else {
                return false;
            }
        }

        private boolean shouldBlock(final INewsCloudConfig INewsCloudConfig) {
            return INewsCloudConfig != null
                    && (isPrivacyMode(INewsCloudConfig) || isBlockMode(INewsCloudConfig));
        }

        private boolean isPrivacyMode(final INewsCloudConfig cloudConfig) {
            return cloudConfig.getCloudVersion() == 1;
        }

        private boolean isBlockMode(final INewsCloudConfig cloudConfig) {
            return cloudConfig.getCloudVersion() == 2;
        }

        @Override
        public void onBackgroundChanged(final boolean background) {
            if(behaveListener != null) {
                behaveListener.onBackgroundChanged(background);
            }

        }

        @Override
        public void onShareClick() {
            if (behaveListener != null && currentNews != null) {
                behaveListener.onShareClick(currentNews);
            }

        }

        @Override
        public void onReportClick() {
            if (behaveListener != null && currentNews != null) {
                behaveListener.onReportClick(currentNews);
            }
        }

        @Override
        public void onMoreClick() {
            if (behaveListener != null && currentNews != null) {
                behaveListener.onMoreClick(currentNews);
            }
        }

        @Override
        public void onSectionShown(int contentType, int relateTime) {
            if (behaveListener != null) {
                behaveListener.onSectionShown(contentType, relateTime);
            }

        }

        @Override
        public void onPageFinished(String url) {
            // The finished URL is matched against original URLs of cached news; only a match
            // changes currentNews, so a navigation inside the page keeps the current news.
            ONews news = findNewsByUrl(url);

            if (news != null) {
                recordSourceUrl(news, url);
                refreshForNewsType(news);
                currentNews = news;
            }
            if (currentNews != null) {
                algorithmReporter.startReport(currentNews);
                if (behaveListener != null) {
                    behaveListener.onNewsLoaded(context, getScenario(), currentNews, resolveSourceType(currentNews), false);
                }
                // Extra content is shown only when the layout is on screen, the news has no
                // third-party ads and the news allows ads.
                if (detailLayout.isShown() && currentNews.hasNoThirdAds()
                        && DetailPageUtil.isAdAllowed(currentNews)) {
                    detailLayout.showExtraContent();
                }
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (detailLayout == null || currentNews == null) {
                        return;
                    }
                    beginPageSwitch();

                    // Non-native pages switch to the web view in a second post, so the switch runs
                    // after the scroll-to-top from beginPageSwitch.
                    if (!DetailPageUtil.isNativeNews(currentNews)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showWebView();
                            }
                        });
                    }

                    if (currentNews != null) {
                        if (currentNews.isLargeImage()) {
                            List<ONews> relatedNews = getRelatedNews(currentNews);
                            detailLayout.setRelatedList(relatedNews, currentNews);
                            if (!DetailPageUtil.isRecordDisabled(currentNews)) {
                                detailLayout.setRecordContentInfo(currentNews.getContentId(), null);
                            }
                        }

                        if (currentNews.isNoCover()) {
                            detailLayout.bindLikeState(currentNews, getConfig().isLikeEnabled());
                            detailLayout.refreshNews(currentNews);
                            detailLayout.setTagsVisible(currentNews, getConfig().isTagsEnabled());
                        }
                    }
                }
            });

            if (behaveListener != null && currentNews != null) {
                behaveListener.onNewsShown(currentNews);
                behaveListener.onLoadResult(1, getNewsTypeCode(currentNews));
            }
        }

        @Override
        public void onContentReady() {

        }

        @Override
        public void onReload(boolean background) {
            if (detailLayout != null) {
                detailLayout.clearLoadingState();
            }
            // The background flag picks the path: true re-renders from bound data, false reloads
            // the web page.
            resetState();
            showCurrentNews(background);
        }

        @Override
        public void onFavoriteClick() {
            if (behaveListener != null && currentNews != null) {
                behaveListener.onFavoriteClick(currentNews);
            }

        }

        @Override
        public void onShowWebView() {
            showWebView();
        }

        @Override
        public void onPageError() {
            algorithmReporter.reportLoadError();
            if (behaveListener != null && currentNews != null) {
                behaveListener.onNewsLoadFailed(context, getScenario(), currentNews, resolveSourceType(currentNews), false);
                behaveListener.onLoadResult(2, getNewsTypeCode(currentNews));
            }
            // 延迟1000毫秒显示error view
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (detailLayout != null) {
                        detailLayout.showViewState(NewDetailViewLayout.ViewState.ERROR_VIEW);
                    }
                }
            }, 1000);
        }

        @Override
        public void onShowNativeDetail() {
            resetState();
            detailLayout.clearLoadingState();
            // Switches to the rendered view of the same news after ending the current report.
            postShowNewsDetail(currentNews);
            if (instantListener != null) {
                instantListener.onModeChanged(true);
            }
        }

        @Override
        public void onModeSwitched(boolean visibility) {
            resetState();
            showCurrentNews(visibility);
            if (instantListener != null) {
                instantListener.onModeChanged(visibility);
            }
        }

        private void recordSourceUrl(ONews news, String url) {
            // Only the first URL finished for a special-type news is kept, so later in-page
            // navigations do not replace the source.
            if (isSpecialType(news) && sourceUrls != null
                    && !sourceUrls.containsKey(news)) {
                sourceUrls.put(news, url);
            }
        }

        // An empty tag or FULL_LIST gives FULL_LIST, KEYWORD_LIST gives KEYWORD_LIST, and any
        // other tag, such as the one markRecommended sets, counts as RECOMMEND_NEWS.
        private ListType resolveSourceType(final ONews news) {
            ListType listType = ListType.FULL_LIST;
            if (news == null) {
                listType = ListType.FULL_LIST;
            } else {
                if (TextUtils.isEmpty(news.getLocalTag())) {
                    listType = ListType.FULL_LIST;
                } else if (news.getLocalTag().equals(ListType.FULL_LIST.name())) {
                    listType = ListType.FULL_LIST;
                } else if (news.getLocalTag().equals(ListType.KEYWORD_LIST.name())) {
                    listType = ListType.KEYWORD_LIST;
                } else {
                    listType = ListType.RECOMMEND_NEWS;
                }
            }

            return listType;
        }

        @Override
        public void onTouch(MotionEvent motionEvent) {
            if (touchListener != null) {
                // The touch is forwarded with the detail layout as the view, so the host's
                // listener sees layout touches as its own.
                touchListener.onTouch(detailLayout, motionEvent);
            }
        }
    };

    /**
     * Searches only news that have a cache entry; HashMap order is unspecified, so if two news
     * share an original URL either may be returned.
     */
    private ONews findNewsByUrl(final String url) {
        if (url != null) {
            for (Iterator<ONews> iterator = newsRelatedCache.keySet().iterator(); iterator.hasNext();) {
                ONews news = iterator.next();
                if (news != null && url.equals(news.getOriginalUrl())) {
                    return news;
                }
            }
        }

        return null;
    }

    /**
     * Only a content id found in the current news's cached related list opens a news; other ids
     * just update the record info.
     */
    private void onRelatedNewsClicked(String contentId) {
        detailLayout.setRecordContentInfo(contentId,
                currentNews.getContentId());
        RelatedNewsCache relatedNewsCache = newsRelatedCache.get(currentNews);
        if (relatedNewsCache != null
                && relatedNewsCache.relatedNews != null) {

            List<ONews> relatedNews = relatedNewsCache.relatedNews;
            for (Iterator<ONews> iterator = relatedNews.iterator(); iterator.hasNext();) {
                ONews news = iterator.next();
                if (news.getContentId().equals(contentId)) {
                    reportRelatedClick(news);
                    algorithmReporter.reportExit(news);
                    algorithmReporter.resetState();
                    // The referrer is set before showNews replaces currentNews, so the new page's
                    // report points back to the page it was opened from.
                    algorithmReporter.referrerNews = currentNews;
                    if (behaveListener != null && currentNews != null) {
                        behaveListener.onRelatedNewsClick(currentNews);
                    }
                    showNews(news);
                    break;
                }
            }
        }

    }

    private void onReadSourceClickedInternal() {
        if (behaveListener != null &&
                currentNews != null) {
            behaveListener.onReadSourceClick(currentNews);
        }

    }

    /**
     * Does nothing unless the page is visible, so open must build the layout first. The type
     * checks run in order and the first match picks the path; a news of no known type becomes
     * current but shows nothing new.
     */
    private void showNews(final ONews news) {
        if (!isDetailShowing()) {
            return;
        }
        detailLayout.showSpeedUpHeaderState();

        this.currentNews = news;
        // An item already in history is not moved, so reopening it keeps the stack order
        // unchanged.
        if (!newsHistory.contains(news)) {
            newsHistory.add(news);
        }

        if (DetailPageUtil.isSpeedUpNews(news)) {
            postShowNews(news);
        } else if (DetailPageUtil.isHybridNews(news)) {
            showTypedNews(news);
        } else if (DetailPageUtil.isOriginalNews(news)) {
            showCachedNews(news);
        } else if (DetailPageUtil.isNativeNews(news)) {
            postShowNewsDetail(news);
        } else if (DetailPageUtil.isEmbeddedNews(news)) {
            showNewsFromHeader(news);
        }

        refreshForNewsType(news);
    }

    private void goBack() {
        // With history [A, B, C], B is shown and then C is removed, leaving [A, B]; with one item
        // or none the page closes instead.
        if (newsHistory.size() > 1) {
            ONews news = newsHistory.get(newsHistory.size() - 2);
            algorithmReporter.reportExit(news);
            showNews(news);
            reportScrollProgress();
            detailLayout.setReturning(true);
            // Removes the last entry by object; since the history holds no duplicates, that is
            // exactly the item being left.
            newsHistory.remove(newsHistory.get(newsHistory.size() - 1));
        } else {
            closeDetail(true);
        }
    }

    private void postShowNews(final ONews news) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showNewsDetail(news);
            }
        });
    }

    private void postShowNewsDetail(final ONews news) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                renderNewsDetail(news);
            }
        });
    }

    /**
     * Host callbacks for user actions and load results; every call is skipped when no listener is
     * set.
     */
    public interface OnDetailUserBehaveListener {

        void onDetailClosed();
        void onSectionShown(int type, int count);
        void onNewsLoaded(final Context context, final ONewsScenario scenario, final ONews news,
               ListType fromType, boolean isRelated);
        void onFavoriteClick(final ONews news);
        void onBackgroundChanged(final boolean background);
        void onLoadResult(int result, int contentType);
        void onNewsLoadFailed(final Context context, final ONewsScenario scenario, final ONews news,
               ListType fromType, boolean isRelated);
        void onShareClick(final ONews news);
        void onNewsShown(final ONews news);
        void onMoreClick(final ONews news);
        void onReadSourceClick(final ONews news);
        void onRelatedNewsClick(final ONews news);
        void onReportClick(final ONews news);

        enum ListType {
            FULL_LIST, RECOMMEND_NEWS, KEYWORD_LIST
        }
    }

    /**
     * Supplied by the host so that closing can wait for its animation to end.
     */
    public interface OnAnimation {
        public void addAnimatorListener(Animator.AnimatorListener listener);
    }


    /**
     * Collects options into one DetailConfig shared by every controller this builder creates;
     * later setter calls change that same instance.
     */
    public static class Builder {

        private  DetailConfig config;

        public Builder() {
            config = new DetailConfig();
        }

        public Builder setLikeListener(final INewsLikeListener likeListener) {
            this.config.setLikeListener(likeListener);
            return this;
        }

        public Builder setShowRelatedNews(boolean value) {
            this.config.setShowRelatedNews(value);
            return this;
        }

        /**
         * Config is set after construction; nothing in the constructor reads it, so this order
         * works.
         */
        public DetailViewController build(ViewGroup container, ONewsScenario scenario) {
            DetailViewController controller = new DetailViewController(container, scenario);
            controller.setConfig(config);
            return controller;
        }

        public Builder setShowSpeedUp(boolean value) {
            this.config.setShowSpeedUp(value);
            return this;
        }

        public Builder setShowHeaderBar(boolean value) {
            this.config.setShowHeaderBar(value);
            return this;
        }

        public Builder setShowTags(boolean value) {
            this.config.setShowTags(value);
            return this;
        }

        public Builder setShowComments(boolean value) {
            this.config.setShowComments(value);
            return this;
        }

        public Builder setShowShare(boolean value) {
            this.config.setShowShare(value);
            return this;
        }
    };

    }
