/*
 * Drives the home-page news card: a RecyclerView backed by a NewsAdapter shows news items, and
 * clicks, dislikes and on-screen displays become event-bus posts and analytics reports. The
 * constructor builds the adapter and, for one provider type, an AlgorithmReport. init(view) must
 * run next: it binds the list, layout manager and scroll listener and registers this object on the
 * event bus, and setData relies on the list it binds. Feed results arriving through onEvent either
 * insert items or, only while the card holds no data, replace it through setData. URL-change and
 * config events record whether a news page is open and stamp a browsing start time.
 */
package com.drarivik.browser.home.view.pbnews;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.report.AlgorithmReport;
import com.drarivik.logging.DebugLog;
import com.drarivik.browser.MainController;
import com.drarivik.browser.StatsReporter2;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.events.ConfigEvent;
import com.drarivik.browser.events.PageEvent;
import com.drarivik.browser.events.ReportFlushEvent;
import com.drarivik.browser.news.NewsEvents;
import com.drarivik.browser.pbnews.NewsController;
import com.drarivik.browser.pbnews.style.NewsStyleProvider;
import com.drarivik.browser.report.ReportKeys;
import com.drarivik.browser.utils.BitmapUtils;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.utils.ViewUtils;
import com.drarivik.browser.view.NestedLinearLayoutManager;
import com.drarivik.pbnews.NewsItem;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.List;

public class NewsCard {
    /**
     * 展现操作
     */
    private static final int ACTION_DISPLAY = 1;
    /**
     * 点击操作
     */
    private static final int ACTION_CLICK = 2;

    private static final String TAG = "NewsCard";

    static {
        // 图片解码参数，小屏幕时降采样
        BitmapFactory.Options options = new BitmapFactory.Options();
        BitmapUtils.applyDefaults(options);
        if (Build.VERSION.SDK_INT >= 11) {
            options.inMutable = true;
        }
        if (ScreenUtils2.getScreenWidth() <= 480) {
            options.inSampleSize = 2;
        }
    }

    /**
     * Posted by onDislikeIconClick with the disliked news and a fresh scenario from
     * getOnewsScenario.
     */
    public static class OnDislikeNewsEvent {
        public ONews news;
        public ONewsScenario scenario;
    }

    private NewsAdapter mAdapter;
    private AlgorithmReport mAlgorithmReport;
    private View mView;
    private RecyclerView mNewsList;
    boolean mEmbededAD = true;
    NewsController mNewsController;
    private final MainController mController;
    private LinearLayoutManager mNewsListLayoutManager;

    //记录聚合上报停留时间的参数的开始
    private long mBrowsingTimeStart = 0L;
    private boolean mIsNewsUrl = false;
    public static class OnUrlChangedEvent {
        /**
         * The URL lives in a static field, so the handler below reads the class value rather than
         * anything on the event instance; the last assignment before the event is delivered wins.
         */
        public static String url;
    }
    private boolean mNeedReportBrowsingTime;
    private String mPreviousVisitedUrl;

    /**
     * Last list passed to setData; hasNewsCardData checks it, so once it holds items, replacing
     * feed results are ignored.
     */
    private List mNewsCardList;

    public NewsCard(MainController controller) {
        this.mController = controller;
        mNewsController = this.mController.getNewsController();

        // The report object exists only for this provider type; every later use checks it for
        // null, so with any other provider, display and click reporting is skipped.
        if (mNewsController.getProviderType() == 2) {
            mAlgorithmReport = new AlgorithmReport(getOnewsScenario());
            mAlgorithmReport.init();
        }

        // mNewsClickHandler is declared further down, but field initializers run before the
        // constructor body, so it is already set here.
        mAdapter = new NewsAdapter(controller.getEventBus(), mNewsClickHandler, new NewsStyleProvider());
        mAdapter.setNewsCategory(getOnewsScenario().getLevel());
    }

    /**
     * Builds a new scenario from the same fixed bytes on every call; the adapter category, the
     * algorithm report and the click and dislike events all use it.
     */
    public static ONewsScenario getOnewsScenario() {
        return ONewsScenario.create((byte) 1, (byte) 1, (byte) 0);
    }

    NewsAdapter.OnNewsClickHandler mNewsClickHandler = new NewsAdapter.OnNewsClickHandler() {
        @Override
        public void onClick(final NewsAdapter.Item item) {
            try {
                // Assumes the clicked item wraps a NewsItem; a failing cast or any later exception
                // drops the remaining steps and is only logged when debug logging is on.
                NewsItem newsItem = (NewsItem) item.getData();
                newsItem.clicked = true;
                ONewsScenario scenario = getOnewsScenario();

                // 如果是聚合提供的
                if (newsItem.data != null && ONews.class.isInstance(newsItem.data)) {
                    reportONews(mAlgorithmReport, ACTION_CLICK, (ONews) newsItem.data);
                }
                mController.getEventBus().post(new NewsEvents.ItemEvent(newsItem, scenario, NewsEvents.SOURCE_HOME_CARD));

                // The position is reported one-based: the first item gives 1. The byte cast wraps
                // indices from 127 upward to negative values.
                StatsReporter2.reportClick((short) StatsReporter2.NEWS_CLICK, (byte) item.getNewsSubType(), (byte) (mAdapter.getItemIndex(item) + 1), (byte) 0, StatsReporter2.SOURCE_NEWS_CARD);

                // Posts a type 3 feed result with the clicked news; data that is null gives a null
                // news, and data that is not an ONews throws and lands in the catch below.
                if (mController != null && mController.getEventBus() != null) {
                    NewsController.NewsFeedResult feedResult = new NewsController.NewsFeedResult();
                    feedResult.type = 3;
                    feedResult.news = (ONews) newsItem.data;
                    mController.getEventBus().post(feedResult);
                }
                ReportKeys.report(ReportKeys.NEWS_CARD, ReportKeys.CLICK);
            } catch (Exception e) {
                if (DebugLog.debugEnabled)
                    DebugLog.log(TAG, "onClick news fail: " + e.getMessage());
            }
        }

        @Override
        public void onDislikeIconClick(ONews news) {
            if (mController != null && mController.getEventBus() != null) {
                OnDislikeNewsEvent ev = new OnDislikeNewsEvent();
                ev.news = news;
                ev.scenario = getOnewsScenario();
                mController.getEventBus().post(ev);
                StatsReporter2.reportDislike((short) StatsReporter2.NEWS_DISLIKE, ev.scenario.getLevel(), StatsReporter2.SOURCE_NEWS_CARD);
            }
        }
    };

    private RecyclerView.OnScrollListener mNewsListScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            // Every scroll callback rescans the visible rows; mReportedNewsItems keeps each row
            // from being reported twice.
            reportNewsDisplay();
        }
    };

    // items already reported
    private List<String> mReportedNewsItems = new ArrayList<>();

    /**
     * 上报聚合新闻卡片展现.
     */
    private void reportNewsDisplay() {
        if (mNewsListLayoutManager != null) {
            int first = mNewsListLayoutManager.findFirstVisibleItemPosition();
            int last = mNewsListLayoutManager.findLastVisibleItemPosition();
            // On an empty list both positions are NO_POSITION (-1), so the loop does not run. The
            // range includes last, so the last visible position is checked in this pass too.
            for (int i = Math.max(first, 0); i <= last; i++) {
                int type = mAdapter.getItemViewType(i);
                // Only normal news rows are reported as displayed; big-picture and three-picture
                // rows are skipped.
                if (type != NewsAdapter.VIEW_TYPE_NEWS_NORMAL) continue;
                int dst[] = new int[2];
                // dst receives the row's screen position; dst[1] is its top edge.
                mNewsListLayoutManager.findViewByPosition(i).getLocationOnScreen(dst);

                NewsAdapter.Item item = mAdapter.getItem(i);
                // 屏幕内 && 未被上报过

                if (dst[1] < ViewUtils.getScreenHeight(mController.getContext()) && !mReportedNewsItems.contains(item.toString())) {
                    mReportedNewsItems.add(item.toString());
                    if (NewsItem.class.isInstance(item.getData())) {
                        NewsItem newsItem = (NewsItem) item.getData();
                        reportONews(mAlgorithmReport, ACTION_DISPLAY, (ONews) newsItem.data);
                    }
                }
            }
        }
    }

    /**
     * Maps the action constant to a display or click report; a null report or an unknown action
     * does nothing.
     */
    private void reportONews(AlgorithmReport report, int action, ONews news) {
        if (report != null) {
            switch (action) {
                case ACTION_DISPLAY:
                    report.reportDisplay(news);
                    break;
                case ACTION_CLICK:
                    report.reportClick(news);
                    break;
                default:
                    break;
            }
        }
    }

    public boolean hasNewsCardData() {
        return (mNewsCardList != null && mNewsCardList.size() != 0);
    }

    /**
     * Shows the list only when the content is non-null and non-empty; otherwise it is GONE and
     * takes no space.
     */
    private void refreshNewsCardListView(List contentList) {
        if (contentList != null && contentList.size() != 0) {
            mNewsList.setVisibility(View.VISIBLE);
        } else {
            mNewsList.setVisibility(View.GONE);
        }
    }

    public void init(View view) {
        this.mView = view;
        mNewsList = (RecyclerView) mView.findViewById(R.id.wt);
        mNewsList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        mNewsList.setNestedScrollingEnabled(false);
        mNewsListLayoutManager = new NestedLinearLayoutManager(mController.getContext(), LinearLayoutManager.VERTICAL, false);
        mNewsListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mNewsList.setLayoutManager(mNewsListLayoutManager);
        mNewsList.setAdapter(mAdapter);
        mNewsList.addOnScrollListener(mNewsListScrollListener);
        // Registering last means events that reach setData or insertNews arrive after mNewsList is
        // bound; setData dereferences it through refreshNewsCardListView.
        mController.getEventBus().register(this);
    }

    public void onEvent(ReportFlushEvent ev) {
        if (mAlgorithmReport != null) {
            mAlgorithmReport.flush();
        }
    }

    /**
     * On a config event, reporting is restarted, and if a news URL is open, the browsing timer
     * restarts from now.
     */
    public void onEvent(ConfigEvent ev) {
        if (mAlgorithmReport != null) {
            mAlgorithmReport.start();
        }

        if (mIsNewsUrl) {
            mBrowsingTimeStart = System.currentTimeMillis();
            mNeedReportBrowsingTime = true;
        }
    }

    public void onEventMainThread(PageEvent pe) {

    }

    /**
     * Classifies the previous and the new URL through the adapter. Only a move from a non-news to
     * a news URL starts the browsing timer; the other transitions just update the stored state. On
     * the first event, the previous URL is still null.
     */
    public void onEvent(OnUrlChangedEvent ev) {
        String url = OnUrlChangedEvent.url;
        // 是否是新闻URL
        boolean wasNewsUrl = mAdapter.isNewsUrl(mPreviousVisitedUrl);
        boolean isNewsUrl = mAdapter.isNewsUrl(url);

        mPreviousVisitedUrl = url;
        mIsNewsUrl = isNewsUrl;
        if (wasNewsUrl && isNewsUrl) {

        } else if (wasNewsUrl && !isNewsUrl) {

        } else if (!wasNewsUrl && isNewsUrl) {
            mNeedReportBrowsingTime = true;
            mBrowsingTimeStart = System.currentTimeMillis();
        }
    }

    /**
     * Type 0 inserts items into the adapter, and type 2 replaces the data only while the card is
     * empty. Any other type, including the type 3 this class posts on click, is ignored here.
     */
    public void onEvent(NewsController.NewsFeedResult ev) {
        if (ev.type == 0) {
            mAdapter.insertNews(ev.items);
        }

        else if (ev.type == 2) {
            if (!hasNewsCardData()) {
                setData(ev.items);
            }
        }
    }

    /**
     * 点击新闻item事件
     */
    public void onEventMainThread(NewsEvents.ItemEvent ev) {
        // Opens a tab only for items that carry no data object but have a non-empty URL.
        if (ev.getItem().data == null && !TextUtils.isEmpty(ev.getItem().url)) {
            mController.openTabWithReport(new UrlData(ev.getItem().url), 1, 0);
        }
    }

    public void scrollToTop() {
        if (mNewsList != null) {
            mNewsList.smoothScrollToPosition(0);
        }
    }

    /**
     * Stores the list, starts reporting when it has items, toggles list visibility, then hands the
     * same list to the adapter.
     */
    public void setData(List data) {
        mNewsCardList = data;
        if (mAlgorithmReport != null && mNewsCardList != null && mNewsCardList.size() > 0) {
            mAlgorithmReport.start();
        }
        refreshNewsCardListView(mNewsCardList);
        mAdapter.setNews(data);
    }
}
