/*
 * Shows one news article inside a web view that is shared by every instance of this fragment, then
 * adds share icons, up to three related articles and a native ad below it. onCreateView acquires
 * and attaches the web view, binds the article, and either renders the preloaded article or
 * fetches the body through DetailLoader. Background loader results are handed to the main thread
 * through FragmentHandler, and the footer appears one second after the article finishes. Scroll
 * depth drives read-percent and related-news impression reports, which are sent on pause and on
 * view destruction.
 */
package com.cmcm.onews.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.onews.ad.NativeAdProvider;
import com.cmcm.onews.event.ContentMessage;
import com.cmcm.onews.event.DetailReporter;
import com.cmcm.onews.event.EventAdLoaded;
import com.cmcm.onews.event.EventNewsLoaded;
import com.cmcm.onews.event.EventNightModeChanged;
import com.cmcm.onews.event.EventWebViewHeight;
import com.cmcm.onews.event.EventWebViewUpdate;
import com.cmcm.onews.event.NewsEvent;
import com.cmcm.onews.event.WebLoadEvent;
import com.cmcm.onews.infoc.InfocManager;
import com.cmcm.onews.loader.LoadResult;
import com.cmcm.onews.loader.NewsLoadParams;
import com.cmcm.onews.loader.DetailLoader;
import com.cmcm.onews.loader.RelatedLoadParams;
import com.cmcm.onews.loader.RelatedLoadResult;
import com.cmcm.onews.loader.RelatedNewsLoader;
import com.cmcm.onews.loader.RelatedParamsBuilder;
import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsResponseHeader;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.sdk.NewsSdk;
import com.cmcm.onews.sdk.NewsUISdk;
import com.cmcm.onews.sdk.OnewsResources;
import com.cmcm.onews.sdk.SdkLogger;
import com.cmcm.onews.service.LocalServiceSdk;
import com.cmcm.onews.storage.ONewsStorage;
import com.cmcm.onews.theme.ColorResolver;
import com.cmcm.onews.ui.DetailWebview;
import com.cmcm.onews.ui.NewsOnePageDetailActivity;
import com.cmcm.onews.ui.NewsOnePageListener;
import com.cmcm.onews.ui.ObservableScrollView;
import com.cmcm.onews.ui.ScrollViewListener;
import com.cmcm.onews.ui.ShareIconBinder;
import com.cmcm.onews.ui.report.ContentRecorder;
import com.cmcm.onews.ui.widget.ONewsSdkRelatedView;
import com.cmcm.onews.util.AppInstallUtil;
import com.cmcm.onews.util.DisplayInfo;
import com.cmcm.onews.util.NetworkUtil;
import com.cmcm.onews.util.ResourceUtil;
import com.cmcm.onews.util.share.ShareHelper;
import com.cmcm.onews.util.template.WebViewPool;
import com.drarivik.browser.utils.ScreenUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the scroll listener of the root scroll view so that every scroll updates the
 * saved position and the read percentage.
 */
public class NewsOnePageDetailFragment extends NewsBaseFragment implements
        ScrollViewListener {

    /**
     * Keys under which the scroll position is stored in a nested bundle inside the fragment
     * arguments, so it survives pause and resume.
     */
    private static final String KEY_WEBVIEW_SCROLL_POSITION = "webViewScrollPosition";
    private static final String KEY_SAVE_STATE = "saveState";

    protected ONews mONews;
    protected int mFrom;
    private NewsOnePageDetailActivity mActivity;

    private boolean mIsSetAD = false;

    protected View mBasicContainer;
    private LinearLayout mWebviewRootLayout;

    protected View titleSpaceHolder;

    protected RelativeLayout nativeAdContainer;
    protected LinearLayout sharedIconsContainer;
    protected LinearLayout relatedNewsRootLayout;
    protected LinearLayout relatedNewsContainer;

    private ObservableScrollView mRootLayout;

    /**
     * Created in initWebView on the thread that builds the view, so posts and messages from loader
     * callbacks run there.
     */
    protected FragmentHandler mHandler;
    protected String mRelatedContentid;
    private String mRelatedUpack;
    protected boolean mNeedReportOnActivityPause = true;

    private DetailContentController mWebviewHelper;

    /**
     * Used by measurePercent to estimate how many article rows the page holds, by dividing the web
     * view content height by this value.
     */
    private final static int ONE_NEWS_HEIGHT = 101; //一条新闻的高度
    private final static int SHARE_STATUS_FROM_WEBVIEW = 2;
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    protected int fontSize;
    private String mContentId;
    private String upack = "";
    /**
     * Related articles keyed by content id, gathered until reportAlgorithm drains them; a repeated
     * id keeps its first entry.
     */
    private Map<String, ONews> reportShowMap = new HashMap<String, ONews>();
    private Map<String, ONews> reportClickMap = new HashMap<String, ONews>();
    /**
     * The related articles currently shown, at most three, in display order; cacheShow maps scroll
     * depth onto these positions.
     */
    private List<ONews> associateNewses = new ArrayList<>();
    private String associateUpack = "";
    private String associateStime = "";
    /**
     * Both start at -1 as "not yet measured". count is the estimated row total and percent is the
     * deepest read percentage reached, which only ever grows.
     */
    private int count = -1;
    private int percent = -1;

    private boolean mIsShowImg;

    /**
     * Static, so one pooled web view is reused across fragment instances; whichever fragment last
     * attached it owns it, and a fragment's news id is checked against it before results are
     * applied.
     */
    private static DetailWebview mWebView;

    /**
     * Stays null until the first pause, which is why restoreStateFromArguments does nothing on the
     * first resume.
     */
    private Bundle saveState;
    private int scrollPosition;
    private NewsOnePageListener mNewsOnePageListener;

    private static final int MESSAGE_SHOW_RELATE_NEWS = 1002;
    private static final int MESSAGE_SHOW_FOOTER_LAYOUTS = 1003;

    /**
     * Packs the article, scenario, entry source and related-news ids into the arguments bundle;
     * onCreate reads them back under the same colon-prefixed keys.
     */
    public static NewsOnePageDetailFragment newInstance(ONews news, ONewsScenario scenario, int from, String related_contentid, String related_upack) {
        NewsOnePageDetailFragment f = new NewsOnePageDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(":scenario", scenario);
        args.putInt(":from", from);
        args.putSerializable(":news", news);
        args.putString(":related_contentid", related_contentid);
        args.putString(":related_upack", related_upack);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only set when hosted by NewsOnePageDetailActivity. Under any other host, getShareSource and
        // getReadDuration return 0 and related clicks open nothing.
        if (context instanceof NewsOnePageDetailActivity) {
            mActivity = (NewsOnePageDetailActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mFrom = args.getInt(":from");
            mONews = (ONews) args.getSerializable(":news");
            mScenario = args.getParcelable(":scenario");
            mRelatedContentid = args.getString(":related_contentid");
            mRelatedUpack = args.getString(":related_upack");
            SdkLogger.debug("DetailFragment mONews=" + mONews);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(OnewsResources.Layouts.onews__fragment_news_detail, container, false);

        mRootLayout = (ObservableScrollView) root.findViewById(OnewsResources.Ids.root_layout);
        mRootLayout.setScrollViewListener(this);
        mBasicContainer = root.findViewById(OnewsResources.Ids.root_container);

        mWebviewRootLayout = (LinearLayout) root.findViewById(OnewsResources.Ids.webviewLayout);
        nativeAdContainer = (RelativeLayout) root.findViewById(OnewsResources.Ids.ad_layout);

        sharedIconsContainer = (LinearLayout) root.findViewById(OnewsResources.Ids.shared_layout);
        relatedNewsRootLayout = (LinearLayout) root.findViewById(OnewsResources.Ids.relate_root_layout);
        relatedNewsContainer = (LinearLayout) root.findViewById(OnewsResources.Ids.relatednews_layout);
        titleSpaceHolder = root.findViewById(OnewsResources.Ids.spaceholder);

        // Images are always shown when mFrom is 4 (the push entry, see loadDetail); otherwise the
        // display setting decides.
        mIsShowImg = mFrom == 4 || DisplayInfo.getInstance(getContext()).isShowImage() ? true : false;

        // The footer sections stay hidden until displayFooterLayouts runs after the article is
        // shown.
        relatedNewsRootLayout.setVisibility(View.GONE);
        sharedIconsContainer.setVisibility(View.GONE);
        titleSpaceHolder.setVisibility(View.GONE);

        // Order matters: the web view and controller must exist before initData binds the news and
        // displayData renders it, and the ad setup runs last.
        initWebView();
        initData();
        displayData(mONews);
        initAdView();

        return root;
    }

    /**
     * Requests an ad only when images are shown, the network is up and the article carries no
     * third-party ads; the keyword map holds the cpid, the news id and, when present, the pending
     * ad source.
     */
    private void initAdView() {
        boolean isConnected = NetworkUtil.isNetworkConnected(mActivity);
        if (mIsShowImg && isConnected && mONews.hasNoThirdAds()) {
            //需要显示 才加载广告
            Map<String, String> mopubKeyband = new HashMap<>();
            SdkLogger.adDebug("cpid" + mONews.getCpid());
            SdkLogger.adDebug("newsid" + mONews.getContentId());
            mopubKeyband.put("cpid", mONews.getCpid());
            mopubKeyband.put("newsid", mONews.getContentId());
            String adControl = mONews.getPendingInfo();
            if (adControl != null) {
                mopubKeyband.put("NewsAdSource", adControl);
            }
            NativeAdProvider.getInstance().showAd(nativeAdContainer, mopubKeyband);
            // If showAd filled the container synchronously the show is reported with "1" in the
            // second flag, otherwise with "0".
            if (nativeAdContainer.getChildCount() > 0) {
                ContentRecorder.reportAdShow(mScenario, "1", "1", "1");
            } else {
                ContentRecorder.reportAdShow(mScenario, "1", "0", "1");
            }
        }
        // Runs even when no ad was requested, so the container always matches the current theme
        // color.
        changeADBackground();
    }

    /**
     * Flushes the read state before the view goes away: the percentage is measured if scrolling
     * never measured it, the controller is released, and the ad provider is released only if the
     * shared web view still holds this article.
     */
    @Override
    public void onDestroyView() {
        // Failures in this block are printed and swallowed so the read report below still runs.
        try {
            super.onDestroyView();
            if (percent < 0) {
                measurePercent();
            }
            mWebviewHelper.release();
            if (mContentId.equals(getWebView().getONews().getContentId())) {
                //如果当前webview缓存的news就是这条
                NativeAdProvider.getInstance().release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SdkLogger.debug("onDestroyView");

        if (getWebView() != null) {
            if (mNeedReportOnActivityPause) {
                // Sends the read report with the deepest percent, push upack, share source and
                // read duration, then clears upack so it is not reported twice.
                LocalServiceSdk.reportReadInfo(NewsSdk.LEGACY_INSTANCE.getContext(), mONews, mScenario,
                        mFrom, percent, upack, getShareSource(), getReadDuration(), mRelatedContentid, mRelatedUpack);
                upack = "";
            }

            // Drops the static reference when the shared web view shows the related article this
            // page was opened from, so the next fragment takes a fresh view from the pool.
            if (getWebView().getONews().getContentId().equals(mRelatedContentid)) {
                mWebView = null;
            }
        }
    }

    /**
     * Collects every non-null value and nulls it in place. The keys stay in the map, so an article
     * already reported is not cached again by the containsKey checks, and later drains skip the
     * nulls.
     */
    private List<ONews> getCacheItems(Map<String, ONews> cacheMap) {
        List<ONews> cacheItems = new ArrayList<>();
        for (Map.Entry<String, ONews> entry : cacheMap.entrySet()) {
            ONews news = entry.getValue();
            if (news instanceof ONews) {
                cacheItems.add(news);
                entry.setValue(null);
            }
        }
        return cacheItems;
    }

    /**
     * Returns the first element of a JSON array string, or an empty string when parsing fails or
     * the array is empty.
     */
    private String getFirstImage(String images) {
        String first;
        try {
            first = (String) new JSONArray(images).get(0);
        } catch (Exception e) {
            e.printStackTrace();
            first = "";
        }
        return first;
    }

    /**
     * Marks that an ad has loaded so onResume can show the container again after onPause hid it.
     */
    private void displayAd() {
        mIsSetAD = true;
        nativeAdContainer.setVisibility(View.VISIBLE);
    }

    protected DetailWebview getWebView() {
        return mWebView;
    }

    /**
     * Takes a web view from the pool only when no fragment holds one yet; otherwise the existing
     * static view is reused.
     */
    protected void setupWebView() {
        if (mWebView == null) {
            SdkLogger.debug("[setupWebView] get from pool");
            mWebView = WebViewPool.getInstance().acquireWebView();
        } else {
            SdkLogger.debug("[setupWebView] already has");
        }
    }

    /**
     * Binds this article to the shared web view and reads the font size that updateWebFontSize
     * applies later.
     */
    private void initData() {
        mContentId = mONews.getContentId();
        if (getWebView() == null) {
            setupWebView();
        }
        if (getWebView() != null) {
            getWebView().setONews(mONews);
        }
        upack = "";
        fontSize = DisplayInfo.getInstance(NewsSdk.LEGACY_INSTANCE.getContext()).getFontSize();
    }

    private void initWebView() {
        setupWebView();
        // Forces a reattach because the static web view may still sit in another fragment's
        // layout; it is removed from that parent and added here.
        attachWebView(true);
        mHandler = new FragmentHandler(this);
        mWebviewHelper = new DetailContentController(getActivity(), getWebView(), mHandler);
    }

    /**
     * Applies a loaded article only if the shared web view still holds the same content id;
     * otherwise another fragment has taken the view and the stale result is reported as an error.
     */
    private void setDetailPage(ONews news, final LoadResult response) {
        String newsId = news.getContentId();
        if ((getWebView() != null) && getWebView().getONews().getContentId().equals(newsId)) {

            // Fields are copied into the existing mONews instead of replacing it, so the object
            // the web view and reports refer to stays the same.
            mONews.setBody(news.getBody());
            mONews.setHeadImage(news.getHeadImage());
            mONews.setBodyImages(news.getBodyImages());
            mONews.setTitle(news.getTitle());
            mONews.setImages(news.getImages());
            mONews.setOriginalUrl(news.getOriginalUrl());
            mONews.setUrl(news.getUrl());
            mONews.setPubtime(news.getPubtime());
            mONews.setSource(news.getSource());
            mONews.setSummary(news.getSummary());
            mONews.setAuthor(news.getAuthor());
            mONews.setCategories(news.getCategories());
            mONews.setComments(news.getComments());
            mONews.setEroticScore(news.getEroticScore());
            mONews.setNewsScore(news.getNewsScore());
            mONews.setCtype(news.getCtype());
            mONews.setCpid(news.getCpid());
            // A cpack already on the article is kept; the loaded one fills it only when empty.
            if (TextUtils.isEmpty(mONews.getCpack())) {
                mONews.setCpack(news.getCpack());
            }
            getWebView().setONews(mONews);

            // For push entries the upack from the response header is kept for the read report and
            // passed to the activity with the content type; other entries clear it.
            if (mFrom == 4) {

                upack = response.response.getHeader().getUpack();

                if (mActivity != null) {
                    mActivity.setPushId(response.response.getHeader().getUpack());
                    mActivity.setNewsCtype(mONews.getCtype());
                }
                ContentRecorder.reportPushNews(upack, mONews);
            } else {
                upack = "";
            }
            // Rendering runs on mHandler's thread; the same finish sequence as setHtml's preloaded
            // path ends with the delayed footer message.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWebviewHelper.prepare();
                    mWebviewHelper.showArticle();
                    mWebviewHelper.bindContent(mContentId);
                    mWebviewHelper.finishLoad();
                    DetailReporter.reportFinish();
                    sendDisplayFooterMsg();
                }
            });
        } else {
            DetailReporter.reportError();
            SdkLogger.debug("[loadDetail]this response is toooooooo slow .... contentId had changed!");
        }
    }

    /**
     * Requests the body for one content id, flagging the request as push when mFrom is 4, and
     * stamps the web view with the request time.
     */
    private void loadDetail(final String contentId, ONewsScenario scenario) {
        NewsLoadParams newsLoadParams = new NewsLoadParams(scenario);
        newsLoadParams.getContentIds().add(contentId);
        if (mFrom == 4) {
            newsLoadParams.setFromPush();
        }

        if (getWebView() != null) {
            getWebView().lastLoadTime = System.currentTimeMillis();
        }

        new DetailLoader() {
            @Override
            protected void onLoadResultInBackground(LoadResult response) {
                super.onLoadResultInBackground(response);

                try {
                    // With no network the listener may handle it; if there is none or it declines,
                    // a toast and an error report are posted.
                    if (response.isNoNetwork()) {
                        if (mNewsOnePageListener == null || !mNewsOnePageListener.handleNoNetwork()) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    toastUI(ResourceUtil.getString(getContext(), OnewsResources.Strings.onews_sdk_no_network));
                                    DetailReporter.reportError();
                                }
                            });
                        }
                        return;
                    }

                    SdkLogger.debug("[loadDetail onLoadResultInBackground] : " + response.response.getNewsList().toString());
                    // Only the first returned article is used; an empty list throws and is
                    // reported as an error by the catch below.
                    ONews news = (ONews) response.response.getNewsList().get(0);

                    setDetailPage(news, response);
                    updateWebFontSize();

                } catch (Exception e) {
                    DetailReporter.reportError();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    e.printStackTrace();
                }
            }
        }.load(newsLoadParams);
    }

    /**
     * The footer appears one second after the article is shown, through
     * MESSAGE_SHOW_FOOTER_LAYOUTS.
     */
    protected void sendDisplayFooterMsg() {
        mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_FOOTER_LAYOUTS, 1000);
    }

    /**
     * Share icons are added, the related-news request starts, and the ad container is made
     * visible.
     */
    private void displayFooterLayouts() {
        addShareViewList();
        loadRelatedNews();
        showAdLayout();
    }

    private void showAdLayout() {
        if (nativeAdContainer != null) {
            nativeAdContainer.setVisibility(View.VISIBLE);
        }
    }

    public ObservableScrollView getRootLayout() {
        return mRootLayout;
    }

    /**
     * Renders only an event for this fragment's own article and only once the web view page is
     * ready; otherwise it reports waiting, and a later EventNewsLoaded calls this again.
     */
    protected void displayData(ONews news) {
        if (mONews.getContentId().equals(news.getContentId())) {
            if ((getWebView() != null) && getWebView().isPageReady()) {
                mWebviewHelper.setContentId(mONews.getContentId());
                mWebviewHelper.prepare();
                setHtml();
                updateWebFontSize();
            } else {
                DetailReporter.reportWaiting(news);
            }
        }
    }

    @Override
    public void onEventInUiThread(NewsEvent event) {
        // Events are ignored once the fragment is finishing or before the controller exists.
        if (!isFinish() && mWebviewHelper != null) {
            if (event instanceof ContentMessage) {
                ContentMessage adMessage = ((ContentMessage) event);
                if (adMessage.isReplace()) {
                    mWebviewHelper.replaceContent(adMessage.getId(), adMessage.getContent());
                } else {
                    mWebviewHelper.insertContent(adMessage.getId(), adMessage.getContent());
                }
            } else if (event instanceof WebLoadEvent) {
                mWebviewHelper.onWebLoad(((WebLoadEvent) event).getData());
            } else if (event instanceof EventWebViewUpdate) {
                mWebviewHelper.onWebViewUpdate(((EventWebViewUpdate) event).getData());
            } else if (event instanceof EventNewsLoaded) {
                displayData(((EventNewsLoaded) event).getNews());
            } else if (event instanceof EventAdLoaded) {
                displayAd();
            } else if (event instanceof EventWebViewHeight) {
                if (getWebView() != null) {
                    int height = ((EventWebViewHeight) event).getHeight();
                    // The reported height is scaled by screen density to pixels; for example 1200
                    // at density 2.0 gives a 2400-pixel view spanning the full screen width.
                    getWebView().setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) (height * getResources().getDisplayMetrics().density)));
                }
            } else if (event instanceof EventNightModeChanged) {
                onHandleEvent_EventNightModeChanged((EventNightModeChanged) event);
            }
        }
    }

    @Override
    protected void onHandleEvent_EventNightModeChanged(EventNightModeChanged event) {
        super.onHandleEvent_EventNightModeChanged(event);
        changeADBackground();
        if (mWebviewHelper != null) {
            mWebviewHelper.setServiceEnabled(NewsUISdk.INSTAMCE.isServiceEnabled());
        }
        changeRootBackground();
        changeRelatedViewBg();
    }

    private void changeRootBackground() {

        if (mBasicContainer != null) {
            mBasicContainer.setBackgroundColor(ColorResolver.getColor(OnewsResources.Colors.onews_sdk_background_normal_white));
        }
        TextView related_title_tv = (TextView) mBasicContainer.findViewById(OnewsResources.Ids.relate_title);
        related_title_tv.setTextColor(ColorResolver.getColor(OnewsResources.Colors.onews_sdk_font_normal_black));
    }

    /**
     * Only related-item views are recolored; the divider views between them are skipped by the
     * type check.
     */
    private void changeRelatedViewBg() {
        if (relatedNewsContainer != null) {
            int count = relatedNewsContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = relatedNewsContainer.getChildAt(i);
                if (v instanceof ONewsSdkRelatedView) {
                    ((ONewsSdkRelatedView) v).applyTextColors();
                }
            }
        }
    }

    private void changeADBackground() {
        nativeAdContainer.setBackgroundColor(ColorResolver.getColor(OnewsResources.Colors.onews_sdk_background_normal_white));
    }

    /**
     * Resets the controller and pushes the image and service settings before content. A web view
     * that already holds the article is finished at once; otherwise the body is fetched through
     * loadDetail.
     */
    private void setHtml() {
        titleSpaceHolder.setVisibility(View.GONE);
        DetailReporter.reportStart(false);
        mWebviewHelper.clear();
        mWebviewHelper.setLoading(true);
        mWebviewHelper.prepare();
        mWebviewHelper.setShowImage(mIsShowImg);
        mWebviewHelper.setServiceEnabled(NewsUISdk.INSTAMCE.isServiceEnabled());

        SdkLogger.debug("setHtml isArticleReady=" + getWebView().hasArticle());
        if (getWebView().hasArticle()) {
            mWebviewHelper.showArticle();
            mWebviewHelper.bindContent(mContentId);
            mWebviewHelper.finishLoad();
            DetailReporter.reportFinish();
            sendDisplayFooterMsg();
        } else {
            loadDetail(mContentId, mScenario);
        }
    }

    /**
     * Drains both maps and reports the shown and clicked related articles with the related upack
     * and this article's id.
     */
    public void reportAlgorithm() {
        ContentRecorder.reportRelatedNews(mScenario, getCacheItems(reportShowMap), getCacheItems(reportClickMap),
                associateUpack, mONews.getContentId());
    }

    /**
     * A toast is shown only while the fragment is active and hosted by NewsOnePageDetailActivity.
     */
    private void toastUI(final String msg) {
        if (!isFinish()) {
            FragmentActivity _curActivity = getActivity();
            if (_curActivity instanceof NewsOnePageDetailActivity) {
                ((NewsOnePageDetailActivity) _curActivity).showToastOnUiThread(msg);
            }
        }
    }

    private void updateWebFontSize() {
        // The font size is sent 300 ms later on the main thread.
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // fontSize is the value read in initData.
                mWebviewHelper.setFontSize(fontSize);
            }
        }, 300);
    }

    /**
     * Each related article becomes a clickable view that records the click and opens it through
     * the host activity. Dividers go only between items, so three articles give five children.
     */
    private void addRelateNews(final List<ONews> result) {
        if (result != null && result.size() > 0) {
            relatedNewsRootLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, ScreenUtils2.dpToPx(20), 0, 0);

            relatedNewsRootLayout.setLayoutParams(params);
            relatedNewsContainer.setOrientation(LinearLayout.VERTICAL);
            relatedNewsContainer.setPadding(ScreenUtils2.dpToPx(0), ScreenUtils2.dpToPx(0), ScreenUtils2.dpToPx(0), ScreenUtils2.dpToPx(0));
            for (int i = 0, length = result.size(); i < length; i++) {
                final ONews relatedNews = result.get(i);
                View view = new ONewsSdkRelatedView(NewsSdk.LEGACY_INSTANCE.getContext(), relatedNews, mIsShowImg);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cacheClickReportItem(relatedNews);
                        if (mActivity != null) {
                            mActivity.openRelatedNews(relatedNews, mScenario, mONews.getContentId(), associateUpack);
                        }
                    }
                });
                relatedNewsContainer.addView(view);

                if (i != result.size() - 1) {
                    relatedNewsContainer.addView(View.inflate(NewsSdk.LEGACY_INSTANCE.getContext(), OnewsResources.Layouts.onews_fragment_related_news_list_divider, null));
                }
            }
        }
    }

    public int getShareSource() {
        if (mActivity != null) {
            return mActivity.getShareSource();
        } else {
            return 0;
        }
    }

    public int getReadDuration() {
        if (mActivity != null) {
            return mActivity.getReadDuration();
        } else {
            return 0;
        }
    }

    /**
     * Saves the scroll position first. The web view stays attached while a share is in progress
     * and is otherwise removed so another fragment can take it; the ad is hidden until resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveStateToArguments();
        if (!NewsOnePageDetailActivity.shareInProgress) {
            detachWebView();
            nativeAdContainer.setVisibility(View.INVISIBLE);
        }
        if (mNeedReportOnActivityPause) {
            reportAlgorithm();
        }
    }

    /**
     * Reattaches the web view only if it has no parent, reshows a loaded ad, then restores the
     * scroll position.
     */
    @Override
    public void onResume() {
        super.onResume();

        attachWebView(false);
        if (mIsSetAD) {
            nativeAdContainer.setVisibility(View.VISIBLE);
        }

        restoreStateFromArguments();
    }

    /**
     * With forceReattach the view is pulled from any current parent; without it, a view that
     * already has a parent is left where it is.
     */
    private void attachWebView(boolean forceReattach) {
        if (getWebView() != null) {
            ViewGroup parentView = (ViewGroup) getWebView().getParent();
            if (forceReattach && parentView != null) {
                parentView.removeView(getWebView());
                parentView = null;
            }
            if (parentView == null) {
                RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                mWebviewRootLayout.addView(getWebView(), webViewParams);
                SdkLogger.debug("[Detail]attach WebView");
            }
        }
    }

    /**
     * Removes the shared web view from whatever parent holds it; a failure is printed and ignored.
     */
    public void detachWebView() {
        if (getWebView() != null) {
            try {
                ViewGroup vp = (ViewGroup) getWebView().getParent();
                if (vp != null) {
                    vp.removeView(getWebView());
                    SdkLogger.debug("[OnPause]detachWebView");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isNeedReportActivityOnPause() {
        return mNeedReportOnActivityPause;
    }

    /**
     * Requests related articles for this content id. The callback keeps at most three, stores them
     * as the current list, sends them to mHandler for display, and records the related upack and
     * server time.
     */
    private void loadRelatedNews() {
        RelatedParamsBuilder relatedNewsParams = new RelatedParamsBuilder(ONewsScenario.ofSlot(mScenario.getLevel()));
        new RelatedNewsLoader() {
            @Override
            protected void onLoadResultInBackground(RelatedLoadParams params, RelatedLoadResult response) {
                super.onLoadResultInBackground(params, response);

                List<ONews> result = response.getRelatedNews();
                final int MAX_ITEM = 3;
                int max = MAX_ITEM;
                int size = result.size();
                associateNewses.clear();
                // Caps the count at MAX_ITEM; for 5 results max is 3 and a sublist of the first
                // three is sent, for 2 results the whole list is sent.
                max = size > MAX_ITEM ? MAX_ITEM : size;

                Message msg = new Message();
                if (result.size() > max) {
                    msg.obj = result.subList(0, max);
                } else {
                    msg.obj = result;
                }
                associateNewses = ((List<ONews>) msg.obj);
                msg.what = MESSAGE_SHOW_RELATE_NEWS;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
                if (response != null && response.getHeader() != null) {
                    // Push entries take the upack from the response header; other entries take the
                    // stored header for the request's scenario.
                    if (mFrom == 4) {
                        associateStime = response.getHeader().getServerTime();
                        associateUpack = response.getHeader().getUpack();
                    } else {
                        ONewsResponseHeader header = ONewsStorage.getInstance().getResponseHeader(params.getScenario());
                        associateStime = header.getServerTime();
                        associateUpack = header.getUpack();
                    }
                }
            }
        }.load(relatedNewsParams.build(mONews.getContentId(), mScenario.getLevel()));
    }

    /**
     * Runs only when preload is enabled. Icons start hidden and each app icon is shown only if its
     * package is installed; every icon shares through shareNews with its package, and "more" with
     * the literal "more".
     */
    private void addShareViewList() {
        if (NewsUISdk.INSTANCE_ALIAS.isPreloadEnabled()) {
            sharedIconsContainer.setVisibility(View.VISIBLE);
            ShareIconBinder binder = new ShareIconBinder();
            LinearLayout sharedLayout = (LinearLayout) View.inflate(NewsSdk.LEGACY_INSTANCE.getContext(), OnewsResources.Layouts.onews__detail_share_icon, null);
            sharedLayout.setOrientation(LinearLayout.HORIZONTAL);
            // All icons are hidden first, then each app's icon is shown only if
            // its package is installed.
            binder.setIconsVisibility(sharedLayout, View.GONE);
            sharedLayout.setPadding(NewsSdk.INSTANCE.getContext().getResources().getDimensionPixelSize(OnewsResources.Dimens.onews_sdk_detail_margin), ScreenUtils2.dpToPx(8),
                    NewsSdk.INSTANCE.getContext().getResources().getDimensionPixelSize(OnewsResources.Dimens.onews_sdk_detail_margin), ScreenUtils2.dpToPx(8));
            ImageView facebook = (ImageView) sharedLayout.findViewById(OnewsResources.Ids.facebook_icon);
            ImageView twitter = (ImageView) sharedLayout.findViewById(OnewsResources.Ids.twitter_icon);
            ImageView whatsapp = (ImageView) sharedLayout.findViewById(OnewsResources.Ids.whatsapp_icon);
            ImageView hikemessenger = (ImageView) sharedLayout.findViewById(OnewsResources.Ids.hikemesseger_icon);
            ImageView google = (ImageView) sharedLayout.findViewById(OnewsResources.Ids.google_icon);
            ImageView more = (ImageView) sharedLayout.findViewById(OnewsResources.Ids.more_icon);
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
                hikemessenger.setVisibility(View.VISIBLE);
            }

            if (AppInstallUtil.isInstalled(NewsSdk.LEGACY_INSTANCE.getContext(), "com.google.android.apps.plus")) {
                google.setVisibility(View.VISIBLE);
            }
            binder.setIconsVisibility(sharedLayout, View.VISIBLE);

            facebook.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareNews("com.facebook.katana");
                }
            });
            twitter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareNews("com.twitter.android");
                }
            });
            google.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareNews("com.google.android.apps.plus");
                }
            });
            hikemessenger.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareNews("com.bsb.hike");
                }
            });
            whatsapp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareNews("com.whatsapp");
                }
            });
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareNews("more");
                }
            });
            sharedIconsContainer.addView(sharedLayout);
        }

    }

    /**
     * Sets the static shareInProgress flag so onPause keeps the web view attached while the share
     * screen is open, then shares the title and the web view's share URL.
     */
    private void shareNews(String pkg) {
        WebViewPool.reportAction(4, mONews.getContentId());
        NewsOnePageDetailActivity.shareInProgress = true;
        ShareHelper.share(getActivity(), pkg, mONews.getTitle(), getWebView().getShareUrl(), "");
        DetailReporter.reportShare(SHARE_STATUS_FROM_WEBVIEW);
    }

    /**
     * Caches the first click per content id for reportAlgorithm, but sends the click to
     * InfocManager on every call.
     */
    private void cacheClickReportItem(final ONews item) {
        if (item != null) {
            if (!reportClickMap.containsKey(item.getContentId())) {
                reportClickMap.put(item.getContentId(), item);
                if (SdkLogger.DEBUG) {
                    SdkLogger.debug(String.format("关联点击新闻id  %s", item.getContentId()));
                }
            }
            InfocManager.getInstance().reportRelatedClick(item.getContentId());
        }
    }

    /**
     * Caches the first impression per content id for reportAlgorithm, and sends the impression to
     * InfocManager on every call.
     */
    private void cacheShowReportItem(final ONews item) {
        if (item != null) {
            if (!reportShowMap.containsKey(item.getContentId())) {
                reportShowMap.put(item.getContentId(), item);
                if (SdkLogger.DEBUG) {
                    SdkLogger.debug(String.format("关联展示新闻id  %s", item.getContentId()));
                }
            }
            InfocManager.getInstance().reportRelatedShow(item.getContentId());
        }
    }

    /**
     * Opens the related article with the given content id from the current list, recording the
     * click the same way the item views do.
     */
    public void clickaSsociateNews(String contentid) {
        if (associateNewses != null && !associateNewses.isEmpty()) {
            for (final ONews relatedNews : associateNewses) {
                if (relatedNews.getContentId().equals(contentid)) {
                    cacheClickReportItem(relatedNews);
                    if (mActivity != null) {
                        mActivity.openRelatedNews(relatedNews, mScenario, mONews.getContentId(), associateUpack);
                    }
                }
            }
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView,
                                int x, int y, int oldx, int oldy) {
        scrollPosition = y;
        measurePercent();
    }

    /**
     * Percent is (scrollY + screen height) * 100 / (scale * content height). With scale 1, content
     * 2000, scrollY 600 and screen 1000 this gives 80; it is stored only if higher than before and
     * at most 100.
     */
    private void measurePercent() {
        if ((getWebView() != null) && (mRootLayout != null)) {
            int contentHeight = getWebView().getContentHeight();
            float webviewH = getWebView().getScale() * contentHeight;
            int curH = mRootLayout.getScrollY();
            int screenH = ScreenUtils2.getScreenHeight();
            int tempPercent = 0;
            if (percent < 100) {
                float hWebView = curH + screenH;
                if (webviewH != 0) {
                    // Computed once from the unscaled height: 2000 / 101 gives 19 rows. Content
                    // under 101 gives 0, so it is recomputed on the next call.
                    if (count <= 0) {
                        count = contentHeight / ONE_NEWS_HEIGHT;
                    }
                    tempPercent = (int) (100.0f * hWebView / webviewH);
                    if ((percent < tempPercent) && (tempPercent <= 100)) {
                        percent = tempPercent;
                        cacheShow();
                    }
                }
            }
        }
    }

    /**
     * Treats the related articles as the last rows of the page and records those reached. With
     * count 19 and three items they start at row 16; at 90 percent rowsSeen is 17, so the first
     * two are recorded, and at 100 percent all three are.
     */
    private void cacheShow() {
        int associateSize = associateNewses.size();
        int rowsSeen = (int) (percent * count * 1.0f / 100);
        if (rowsSeen >= (count - associateSize)) {
            for (int i = 0; i < associateSize; i++) {
                if (rowsSeen >= (count - associateSize) + i) {
                    cacheShowReportItem(associateNewses.get(i));
                }
            }
        }
    }

    /**
     * Receives related-news lists and the delayed footer message on the thread that created it,
     * and checks its weak fragment reference before acting.
     */
    public class FragmentHandler extends Handler {

        private final WeakReference<NewsOnePageDetailFragment> fragmentRef;

        public FragmentHandler(NewsOnePageDetailFragment fragment) {
            super();
            this.fragmentRef = new WeakReference<NewsOnePageDetailFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsOnePageDetailFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MESSAGE_SHOW_RELATE_NEWS:
                        if (msg.obj != null) {
                            fragment.addRelateNews((List<ONews>) msg.obj);
                        }
                        break;
                    case MESSAGE_SHOW_FOOTER_LAYOUTS:
                        // The footer case calls the enclosing fragment instance directly rather
                        // than the weakly held one.
                        NewsOnePageDetailFragment.this.displayFooterLayouts();
                        break;
                }
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Expects a "data" array of at least four style objects: title, source (also used for the
     * time), article body (applied to the body and its paragraphs), then read source. All four are
     * read before any is applied, so a short array applies none.
     */
    public void setFontStyle(String json) {
        SdkLogger.webDebug("[setFontStyle] : " + json);
        try {
            JSONObject root = new JSONObject(json);
            JSONArray styles = root.getJSONArray("data");
            JSONObject title = styles.getJSONObject(0);
            JSONObject source = styles.getJSONObject(1);
            JSONObject content = styles.getJSONObject(2);
            JSONObject readSource = styles.getJSONObject(3);

            setWebFontStyle("title", title);
            setWebFontStyle("source", source);
            setWebFontStyle("time", source);
            setWebFontStyle("article_div", content);
            setWebFontStyle("article_div p", content);
            setWebFontStyle("read_source", readSource);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls the page's setFont function with the selector name and the style's font size, line
     * height, color and letter spacing; a missing key skips only that selector.
     */
    private void setWebFontStyle(String type, JSONObject style) {
        try {
            getWebView().loadUrl("javascript:setFont('" + type + "', '" + style.getString("font_size")
                    + "', '" + style.getString("line_height") + "', '" + style.getString("font_color") + "', '" + style.getString("letter_spacing") + "')");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setNewsOnePageListener(NewsOnePageListener listener) {
        mNewsOnePageListener = listener;
    }

    /**
     * Keeps the scroll position in a bundle nested inside the arguments, creating that bundle on
     * first use.
     */
    private void saveStateToArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (saveState == null) {
                saveState = new Bundle();
            }
            saveState.putInt(KEY_WEBVIEW_SCROLL_POSITION, scrollPosition);
            args.putBundle(KEY_SAVE_STATE, saveState);
        }
    }

    /**
     * Acts only after a save has happened; a nonzero position is applied by a posted scroll so
     * layout can finish first.
     */
    public void restoreStateFromArguments() {
        Bundle args = getArguments();
        if (args != null) {
            if (saveState != null) {
                saveState = args.getBundle(KEY_SAVE_STATE);
                scrollPosition = saveState.getInt(KEY_WEBVIEW_SCROLL_POSITION, 0);
                if (scrollPosition != 0) {
                    mRootLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mRootLayout.scrollTo(0, scrollPosition);
                        }
                    });
                }
            }
        }
    }

}
