/*
 * Shows one page of a news feed as a scrolling list. A page controller loads, refreshes or extends
 * the news for this page's token, and the results go to a NewsAdapter while the page switches
 * between a delayed loading wheel, the list, and an empty view with a retry button. The mPageState
 * field records which request is running, and load-more is skipped unless it is idle. A
 * global-layout listener watches whether the list has outgrown the screen and then makes sure the
 * adapter shows its load-more item. While the page is primary and visible, scrolling reports each
 * displayed ONews once to AlgorithmReport; hiding the page clears that record and flushes the
 * report.
 */
package com.drarivik.browser.pbnews;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.report.AlgorithmReport;
import com.cmcm.support.util.ItemSet;
import com.drarivik.logging.DebugLog;
import com.drarivik.browser.MainController;
import com.drarivik.browser.StatsReporter2;
import com.drarivik.browser.home.view.pbnews.NewsAdapter;
import com.drarivik.browser.home.view.pbnews.NewsCard;
import com.drarivik.browser.news.NewsEvents;
import com.drarivik.browser.news.event.NewsClickEvent;
import com.drarivik.browser.pbnews.channel.ChannelUtils;
import com.drarivik.browser.pbnews.interfaces.INewsPageController;
import com.drarivik.browser.pbnews.interfaces.INewsToken;
import com.drarivik.pbnews.NewsItem;
import com.drarivik.pbnews.model.ChannelToken;
import com.telbenex.cc.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the swipe-refresh listener, the retry button's click listener, the list's global-layout
 * listener and the adapter's load-more listener, so every trigger funnels into the request methods
 * below.
 */
public class NewsListPageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener,
        NewsAdapter.OnLoadMoreEventListener {


    private static final String TAG = "NewsListPage";

    /**
     * Only doLoadMore checks this state before starting. loadData and onRefresh set their own
     * state unconditionally, and every success and failure path sets it back to STATE_IDLE.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_LOADING_MORE = 3;

    private static final boolean PAUSE_ON_SCROLL = false;
    private static final boolean PAUSE_ON_FLING = true;

    /**
     * Action codes for reportONews: ACTION_DISPLAY calls reportDisplay, ACTION_CLICK calls
     * reportClick, and any other value is ignored.
     */
    private static final int ACTION_DISPLAY = 1;
    private static final int ACTION_CLICK = 2;

    private LinearLayoutManager mLayoutManager;
    private RecyclerView mNewsListView;
    private ProgressWheel mLoadingView;

    private INewsPageController mNewsPageController;
    private INewsToken mNewsToken;
    private MainController mController;

    private View mEmptyView;
    private NewsAdapter mAdapter;
    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Tracks whether this fragment is registered as a global-layout listener, so add and remove
     * each take effect only once.
     */
    private boolean mListenToViewTreeObserver;
    /**
     * Set once a layout shows more adapter items than fit on screen. Only that line assigns it,
     * and refresh then stops re-registering the layout listener.
     */
    private boolean mOutOfScreen;

    /**
     * Created in obtain only when the token is a ChannelToken; stays null for any other token.
     */
    @Nullable
    private AlgorithmReport mAlgorithmReport;
    private boolean mIsPrimaryItem;
    /**
     * Guards notifyPageShown and notifyPageHidden so each runs its work only on a real change
     * between hidden and visible.
     */
    private boolean mIsVisible;

    private int mPageState = STATE_IDLE;

    private ViewGroup mRootView;
    /**
     * Orientation recorded in onCreateView; onConfigurationChanged compares against it so the
     * empty view is rebuilt only on an actual rotation.
     */
    private int mOrientation;

    /**
     * Attached only while the page is primary or shown. Every scroll movement reports newly
     * visible news, and reaching idle schedules updateVisibleItemRange 100 ms later.
     */
    private RecyclerView.OnScrollListener mAlgorithmReportNotifier =
            new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                queueUpdateVisibleItemTask();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            reportNewsDisplay();
        }
    };

    private NewsAdapter.OnNewsClickHandler mNewsClickHandler = new NewsAdapter
            .OnNewsClickHandler() {
        @Override
        public void onClick(NewsAdapter.Item item) {
            // Clicked adapter items are cast to NewsItem. The clicked flag is set before
            // notifyItemChanged at the end so the row rebinds with its clicked state.
            final NewsItem newsItem = (NewsItem) item.getData();
            newsItem.clicked = true;
            // The index serves both as a 1-based position in the click stat and for rebinding the
            // row. Through the byte cast, index 127 is reported as -128.
            final int newsIndex = mAdapter.getItemIndex(item);

            ONewsScenario scenario = null;
            // Only a ChannelToken carries a scenario; for any other token the click event is
            // posted with a null scenario.
            if (mNewsToken instanceof ChannelToken) {
                scenario = ((ChannelToken)mNewsToken).getScenario();
            }
            if (mAlgorithmReport != null && newsItem.data != null
                    && ONews.class.isInstance(newsItem.data)) {
                reportONews(mAlgorithmReport, ACTION_CLICK, (ONews) newsItem.data);
            }
            StatsReporter2.reportClick((short) StatsReporter2.CLICK_NEWS, (byte) item.getNewsSubType(),
                    (byte) (newsIndex+1),
                    (byte) getCategory(), StatsReporter2.SCENE_PB);
            // Only token-type-0 pages post a type 3 feed result carrying the clicked ONews, and
            // only when an event bus exists.
            if (mNewsToken != null && mNewsToken.getType() == 0
                    && mController != null && mController.getEventBus() != null) {
                NewsController.NewsFeedResult result = new NewsController.NewsFeedResult();
                result.type = 3;
                result.news = (ONews) newsItem.data;
                mController.getEventBus().post(result);
            }
            mController.getEventBus().post(
                    new NewsClickEvent(newsItem, scenario, NewsEvents.SOURCE_NEWS_PAGE));
            mAdapter.notifyItemChanged(newsIndex);
        }

        @Override
        public void onDislikeIconClick(ONews news) {
            if (mController == null || mController.getEventBus() == null
                    || !ChannelToken.class.isInstance(mNewsToken)) {
                return;
            }
            NewsCard.OnDislikeNewsEvent event = new NewsCard.OnDislikeNewsEvent();
            event.news = news;
            event.scenario = ((ChannelToken)mNewsToken).getScenario();
            mController.getEventBus().post(event);
            StatsReporter2.reportEvent((short) StatsReporter2.DISLIKE,
                    event.scenario.getCategory(), StatsReporter2.SCENE_PB);
        }

    };

    /**
     * Dependencies are stored straight into fields, not an arguments Bundle. An instance created
     * any other way, including by the system's no-argument constructor, has a null token, and
     * onCreateView then returns no view.
     */
    public static NewsListPageFragment obtain(INewsPageController controller,
                                              INewsToken newsPageToken,
                                              MainController mainController) {
        NewsListPageFragment fragment = new NewsListPageFragment();

        fragment.mNewsPageController = controller;
        fragment.mNewsToken = newsPageToken;
        fragment.mController = mainController;
        fragment.mIsFirstTime = true;

        if (newsPageToken instanceof ChannelToken) {
            fragment.mAlgorithmReport = new AlgorithmReport(
                    ((ChannelToken) newsPageToken).getScenario());
        }

        return fragment;
    }

    private void addToViewTreeObserver() {
        if (!mListenToViewTreeObserver) {
            mListenToViewTreeObserver = true;
            mNewsListView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    private void removeViewTreeObserver() {
        if (mListenToViewTreeObserver) {
            // removeOnGlobalLayoutListener exists from API 16; older platforms only have
            // removeGlobalOnLayoutListener, which does the same.
            if (Build.VERSION.SDK_INT >= 16) {
                mNewsListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                mNewsListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            mListenToViewTreeObserver = false;
        }
    }

    /**
     * Inflates newLayout against the old view's parent to get its layout params without attaching
     * it. The new view is then inserted at the old child index so it keeps the same place in the
     * parent's drawing and layout order.
     */
    private View updateView(View oldView, @LayoutRes int newLayout) {
        ViewGroup parent = (ViewGroup) oldView.getParent();

        int index = parent.indexOfChild(oldView);
        parent.removeView(oldView);

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View newView = inflater.inflate(newLayout, parent, false);
        parent.addView(newView, index);
        newView.setVisibility(View.VISIBLE);

        return newView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugLog.debugEnabled) {
            DebugLog.log(TAG, "onCreateView:" + (mNewsToken == null ? "NULL" : mNewsToken.getName()));
        }

        if (mNewsToken == null) {
            if (DebugLog.debugEnabled) {
                DebugLog.log(TAG, "is another new one !!");
            }
            return null;
        }

        mOrientation = container.getResources().getConfiguration().orientation;
        View root = inflater.inflate(R.layout.news_list_page, container, false);
        if (root == null) {
            return null;
        }
        mRootView = (ViewGroup) root;
        LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext(),
                LinearLayoutManager.VERTICAL, false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mLayoutManager = layoutManager;
        mAdapter = new NewsAdapter(mController.getEventBus(), mNewsClickHandler, mNewsToken);
        mAdapter.setNewsCategory(mNewsToken.getType());

        RecyclerView list = (RecyclerView) root.findViewById(R.id.wt);
        list.setLayoutManager(layoutManager);
        list.setAdapter(mAdapter);
        mNewsListView = list;

        // If the page is not yet primary, setPrimaryItem or notifyPageShown attaches the scroll
        // listener later.
        if (mIsPrimaryItem) {
            list.addOnScrollListener(mAlgorithmReportNotifier);
        }

        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) root.findViewById(R.id.a2e);
        mSwipeLayout = swipeLayout;
        swipeLayout.setOnRefreshListener(NewsListPageFragment.this);
        swipeLayout.setColorSchemeResources(R.color.hv);
        swipeLayout.setProgressBackgroundColorSchemeResource(R.color.cu);

        mLoadingView = (ProgressWheel) root.findViewById(R.id.sj);

        mEmptyView = root.findViewById(R.id.k9);
        // The retry button inside the empty view leads to onClick, which reloads.
        mEmptyView.findViewById(R.id.ye).setOnClickListener(this);

        // Calling setRefreshing(true) in code does not fire the refresh listener, so the anchor
        // shows the spinner itself and then calls onRefresh directly after jumping to the top.
        mAdapter.setRefreshAnchorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.log("pb_news", "VIEW_TYPE_REFRESH_ANCHOR onClicked");
                mNewsListView.scrollToPosition(0);
                mSwipeLayout.setRefreshing(true);
                NewsListPageFragment.this.onRefresh();
                StatsReporter2.report((short) StatsReporter2.REFRESH_ANCHOR, (byte) 0, StatsReporter2.REFRESH,
                        (byte) (getCategory()), StatsReporter2.SCENE_PB);
            }
        });

        // Passing true delays the loading wheel by 100 ms, so a load that finishes sooner never
        // shows it.
        loadData(true);

        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mOrientation == newConfig.orientation) {
            return;
        }

        mOrientation = newConfig.orientation;

        if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
            View newView = updateView(mEmptyView, R.layout.news_list_empty);
            newView.setVisibility(View.VISIBLE);
            newView.findViewById(R.id.ye).setOnClickListener(NewsListPageFragment.this);
            mEmptyView = newView;
        }
    }

    @Override
    public void onDestroyView() {
        if (DebugLog.debugEnabled) {
            DebugLog.log(TAG, "onDestroyView:" + (mNewsToken == null ? "NULL" : mNewsToken.getName()));
        }
        super.onDestroyView();

        removeViewTreeObserver();
        if (mNewsListView != null)
            mNewsListView.setAdapter(null);
    }

    public void onPageSelected(){

    }

    @Override
    public void onResume() {
        super.onResume();

        if (DebugLog.debugEnabled) DebugLog.log(TAG, "onResume:" + this + ", mIsPrimaryItem:" + mIsPrimaryItem
                + ", mIsVisible:" + mIsVisible);
        if (mIsPrimaryItem) {
            notifyPageShown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (DebugLog.debugEnabled) DebugLog.log(TAG, "onPause:" + this + ", mIsPrimaryItem:" + mIsPrimaryItem
                + ", mIsVisible:" + mIsVisible);
        if (mIsPrimaryItem) {
            notifyPageHidden();
        }
    }

    /**
     * Token type as an int, or 0 without a token. Callers narrow it to a byte for stats.
     */
    public int getCategory() {
        return mNewsToken != null ? (int) mNewsToken.getType() : 0;
    }

    @Override
    public void doLoadMore() {
        if (mPageState != STATE_IDLE) {
            if (DebugLog.debugEnabled) {
                DebugLog.log(TAG, "skip load more for " + mNewsToken.getName()
                        + ", state:" + mPageState);
            }
            return;
        }

        mPageState = STATE_LOADING_MORE;
        mSwipeLayout.setEnabled(false);
        StatsReporter2.report((short) StatsReporter2.LOAD, (byte) 0, StatsReporter2.LOAD_MORE,
                (byte) (getCategory()), StatsReporter2.SCENE_PB);
        StatsReporter2.report((short) StatsReporter2.LOAD_MORE_EVENT, (byte) 0, StatsReporter2.LOAD_MORE,
                (byte) (getCategory()), StatsReporter2.SCENE_PB);
        if (DebugLog.debugEnabled) DebugLog.log(TAG, "load more for " + mNewsToken.getName());
        mNewsPageController.loadMoreNews(mNewsToken, new INewsPageController.OnNewsLoaded() {
            @Override
            public void onLoadFailed() {
                StatsReporter2.report((short) StatsReporter2.LOAD,
                        (byte) -1, StatsReporter2.LOAD_MORE,
                        (byte) (getCategory()), StatsReporter2.SCENE_PB);
                // A failure still completes the load-more, passing null to the adapter and
                // returning the page to idle.
                onDoLoadMoreComplete(null);
            }

            @Override
            public void onNewsLoaded(List<NewsItem> newsItems) {
                onDoLoadMoreComplete(newsItems);
                // A non-empty result reports its size and an empty one the marker 255; both are
                // narrowed to a byte, so a size of 300 is sent as 44.
                int dataCount = newsItems != null && newsItems.isEmpty() ? 255 : newsItems.size();
                StatsReporter2.report((short) StatsReporter2.LOAD, (byte) dataCount,
                        StatsReporter2.LOAD_MORE, (byte) (getCategory()), StatsReporter2.SCENE_PB);
            }
        });
    }

    /**
     * Re-registers the layout listener so the next layout rechecks how many items are shown. It
     * then appends, returns to idle and allows swipe refresh again.
     */
    private void onDoLoadMoreComplete(List<NewsItem> newsItems) {
        addToViewTreeObserver();
        mAdapter.appendNews(newsItems);
        mPageState = STATE_IDLE;
        mSwipeLayout.setEnabled(true);
    }

    /**
     * On the first call the wheel appears only if the load is still pending after 100 ms; a retry
     * shows it at once.
     */
    private void loadData(boolean isFirstTime) {

        mPageState = STATE_LOADING;

        StatsReporter2.report((short) StatsReporter2.LOAD, (byte) 0, StatsReporter2.LOAD_START,
            (byte) (getCategory()), StatsReporter2.SCENE_PB);
        // The start time is taken only when debug logging is on, since only the timing log reads
        // it.
        final long startTime = DebugLog.debugEnabled ? System.currentTimeMillis() : 0L;
        mNewsPageController.loadNews(mNewsToken,
                new INewsPageController.OnNewsLoaded() {

            @Override
            public void onLoadFailed() {
                // On failure the adapter is emptied and the retry view shown. The layout listener
                // is dropped because an empty list cannot outgrow the screen.
                mAdapter.setNews(new ArrayList<NewsItem>(0));
                mLoadingView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                removeViewTreeObserver();
                mPageState = STATE_IDLE;
                StatsReporter2.report((short) StatsReporter2.LOAD,
                        (byte) -1, StatsReporter2.LOAD_START,
                        (byte) (getCategory()), StatsReporter2.SCENE_PB);
            }

            @Override
            public void onNewsLoaded(List<NewsItem> newss) {
                if (DebugLog.debugEnabled) DebugLog.log(ChannelUtils.TAG, "loadData OnLoaded "
                        + mNewsToken.getName()
                        + " #" +newss.size()
                        + ", time:" + (System.currentTimeMillis() - startTime));

                mLoadingView.setVisibility(View.GONE);
                // An empty result looks the same as a failure on screen, but it sends no failure
                // stat.
                if (newss.isEmpty()) {
                    removeViewTreeObserver();
                    mAdapter.setNews(new ArrayList<NewsItem>(0));
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    addToViewTreeObserver();
                    mAdapter.setNews(newss);
                    mSwipeLayout.setEnabled(true);

                    // Only token-type-0 pages post the loaded list as a type 2 feed result.
                    if (mNewsToken != null && mNewsToken.getType() == 0
                            && mController != null && mController.getEventBus() != null) {
                        NewsController.NewsFeedResult result = new NewsController.NewsFeedResult();
                        result.type = 2;
                        result.items = newss;
                        mController.getEventBus().post(result);
                    }
                }
                mPageState = STATE_IDLE;
            }
        });

        if (isFirstTime) {
            mLoadingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed check keeps the wheel hidden if the load finished, and set the
                    // state back to idle, within the delay.
                    if (mPageState == STATE_LOADING) {
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                }
            }, 100);
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ye) {
            mEmptyView.setVisibility(View.GONE);
            loadData(false);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + hashCode() + ":"
                + (mNewsToken != null ? mNewsToken.getName() : "null");
    }

    @Override
    public void onRefresh() {
        if (DebugLog.debugEnabled) DebugLog.log(ChannelUtils.TAG, "onRefresh " + mNewsToken.getName());

        StatsReporter2.report((short) StatsReporter2.LOAD,
                (byte) 0, StatsReporter2.REFRESH,
                (byte) (getCategory()), StatsReporter2.SCENE_PB);
        mPageState = STATE_REFRESHING;
        mAdapter.disableLoadMoreItem();

        mNewsPageController.refreshNews(mNewsToken, new INewsPageController.OnNewsLoaded() {
            @Override
            public void onLoadFailed() {
                StatsReporter2.report((short) StatsReporter2.LOAD,
                        (byte) -1,
                        StatsReporter2.REFRESH_RESULT,
                        (byte) (getCategory()), StatsReporter2.SCENE_PB);
                onRefreshComplete();
            }

            @Override
            public void onNewsLoaded(List<NewsItem> newsItems) {
                if (!newsItems.isEmpty()) {
                    // Once the list has overflowed the screen, adding items keeps it overflowing,
                    // so the layout check is re-armed only while it still fits.
                    if (!mOutOfScreen) {
                        addToViewTreeObserver();
                    }

                    // Only token-type-0 pages post the refreshed items as a type 0 feed result,
                    // and this happens before the adapter inserts them.
                    if (mNewsToken != null && mNewsToken.getType() == 0
                            && mController != null && mController.getEventBus() != null) {
                        NewsController.NewsFeedResult result = new NewsController.NewsFeedResult();
                        result.type = 0;
                        result.items = newsItems;
                        mController.getEventBus().post(result);
                    }

                    mAdapter.insertNews(newsItems);
                }

                int dataCount = newsItems.isEmpty()?255:newsItems.size();

                StatsReporter2.report((short) StatsReporter2.LOAD,
                        (byte) dataCount,
                        StatsReporter2.REFRESH_RESULT,
                        (byte) (getCategory()), StatsReporter2.SCENE_PB);
                onRefreshComplete();
            }
        });
    }

    /**
     * Used for both success and failure. Resetting the last range to -1 makes the next
     * updateVisibleItemRange treat the whole visible range as new, and it is queued here.
     */
    private void onRefreshComplete() {
        mPageState = STATE_IDLE;
        mSwipeLayout.setRefreshing(false);
        mAdapter.enableLoadMoreItem(this);
        mLastBegin = -1;
        mLastEnd = -1;
        queueUpdateVisibleItemTask();
    }

    private void reportONews(AlgorithmReport reporter, int action, ONews news) {
        switch (action) {
            case ACTION_DISPLAY:
                reporter.reportDisplay(news);
                break;
            case ACTION_CLICK:
                reporter.reportClick(news);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true after jumping to the top when the first fully visible position is past 0.
     * Returns false at the top, when no item is fully visible (position -1), or before the view
     * exists, so the caller handles back itself.
     */
    public boolean onBackPressed() {
        boolean handled = false;

        if (mLayoutManager != null
                && mLayoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
            mLayoutManager.scrollToPosition(0);
            handled = true;
        }

        return handled;
    }

    @Override
    public void onGlobalLayout() {
        int firstVisible = mLayoutManager.findFirstVisibleItemPosition();
        int lastVisible = mLayoutManager.findLastVisibleItemPosition();

        int itemsShown = lastVisible - firstVisible + 1;
        int count = mAdapter.getItemCount();
        if (DebugLog.debugEnabled) {
            DebugLog.log(TAG, "itemsShown:" + itemsShown
                    + ", count:" + count + ", title:" + mNewsToken.getName());
        }
        if (count > itemsShown) {
            // the list no longer fits on screen: make sure the load-more item is present
            if (mAdapter.getItemViewType(count - 1) != NewsAdapter.VIEW_TYPE_LOAD_MORE) {
                mAdapter.enableLoadMoreItem(this);
            }
            removeViewTreeObserver();
            mOutOfScreen = true;
        }
        // The first layout seen while primary schedules one visible-range update; mIsFirstTime
        // then stays false.
        if (mIsFirstTime && mIsPrimaryItem) {
            mIsFirstTime = false;
            if (DebugLog.debugEnabled) {
                DebugLog.log(TAG, "===onGlobalLayout: first time, title:" + mNewsToken.getName());
            }
            queueUpdateVisibleItemTask();
        }
    }

    /**
     * Set true both here and in obtain, and cleared by the first primary layout in onGlobalLayout.
     */
    private boolean mIsFirstTime = true;
    /**
     * Content ids already reported as displayed while the page is visible. Clearing it on hide or
     * loss of primary lets the same news be reported again next time.
     */
    private ItemSet<String> mReportedNewsItems = new ItemSet<>();

    /**
     * Walks the visible positions. When nothing is laid out both positions are -1, so Math.max
     * gives 0 and the loop does not run.
     */
    private void reportNewsDisplay() {
        int firstVisible = mLayoutManager.findFirstVisibleItemPosition();
        int lastVisible = mLayoutManager.findLastVisibleItemPosition();

        for (int pos = Math.max(firstVisible, 0); pos <= lastVisible; ++pos) {
            NewsAdapter.Item item = mAdapter.getItem(pos);
            // Skips non-news rows, data that is not a NewsItem, and items whose ONews payload is
            // null.
            if (item == null || item.type != NewsAdapter.Item.TYPE_NEWS) {
                continue;
            }
            Object data = item.getData();
            if (!NewsItem.class.isInstance(data)) {
                continue;
            }
            NewsItem info = (NewsItem)data;
            final ONews news = (ONews)info.data;
            if (news == null) {
                continue;
            }
            if (!mReportedNewsItems.contains(news.getContentId())) {
                mReportedNewsItems.add(news.getContentId());
                reportONews(mAlgorithmReport, ACTION_DISPLAY, news);
            }
        }
    }

    /**
     * A single shared instance, so removeCallbacks can cancel a pending run before a new one is
     * posted.
     */
    private Runnable mScrollIdle = new Runnable() {
        @Override
        public void run() {
            updateVisibleItemRange();
        }
    };

    /**
     * Debounces updates: each call cancels the pending run and posts it again, so a burst of calls
     * within 100 ms leads to one update. Non-primary pages schedule nothing.
     */
    private void queueUpdateVisibleItemTask() {
        if (mIsPrimaryItem) {
            mNewsListView.removeCallbacks(mScrollIdle);
            mNewsListView.postDelayed(mScrollIdle, 100);
        }
    }

    /**
     * Becoming primary restarts the report, removes then adds the scroll listener so it is never
     * attached twice, and reports what is on screen. Losing primary hides the page and forgets
     * reported ids.
     */
    public void setPrimaryItem(boolean isPrimaryItem) {
        if (DebugLog.debugEnabled) DebugLog.log(TAG, "setPrimaryItem:" + mNewsToken.getName()
                + ", isPrimaryItem:" + isPrimaryItem);

        mIsPrimaryItem = isPrimaryItem;
        if (isPrimaryItem) {
            if (mAlgorithmReport != null) {
                mAlgorithmReport.start();
            }
            if (mNewsListView != null) {
                mNewsListView.removeOnScrollListener(mAlgorithmReportNotifier);
                mNewsListView.addOnScrollListener(mAlgorithmReportNotifier);

                reportNewsDisplay();
            }
            notifyPageShown();
        } else {
            notifyPageHidden();
            mReportedNewsItems.clear();

            mNewsListView.removeOnScrollListener(mAlgorithmReportNotifier);
        }

    }

    /**
     * Last visible range seen by updateVisibleItemRange; -1 for both means no range has been
     * recorded yet.
     */
    int mLastBegin = -1;
    int mLastEnd = -1;

    private void doRegister(int index, int count) {

    }

    /**
     * For example, a previous range of 3..7 and a new one of 1..9 pass (1, 3) and (8, 10): the
     * second value is one past the last new position. With no previous range, 0..4 passes (0, 5).
     */
    public void updateVisibleItemRange() {
        int firstVisible = mLayoutManager.findFirstVisibleItemPosition();
        int lastVisible = mLayoutManager.findLastVisibleItemPosition();

        if (DebugLog.debugEnabled) DebugLog.log(TAG, "updateVisibleItemRange "
                + mLastBegin+ "," + mLastEnd
                + " -> " + firstVisible + "," + lastVisible);

        if (mLastBegin == firstVisible && mLastEnd == lastVisible) {
            return;
        }

        if (mLastBegin == -1 && mLastEnd == -1) {
            doRegister(firstVisible, lastVisible + 1);
        } else if (firstVisible != -1 || lastVisible != -1) {
            if (firstVisible < mLastBegin) {
                doRegister(firstVisible, mLastBegin);
            }
            if (lastVisible > mLastEnd) {
                doRegister(mLastEnd + 1, lastVisible + 1);
            }
        }

        mLastBegin = firstVisible;
        mLastEnd = lastVisible;
    }


    /**
     * Runs only on a change from hidden to visible. It starts the report, reports the items on
     * screen, schedules a range update and re-attaches the scroll listener without duplicating it.
     */
    public void notifyPageShown() {
        if (!mIsVisible) {
            mIsVisible = true;
            if (DebugLog.debugEnabled) DebugLog.log(TAG, "notifyPageShown:" + mNewsToken.getName());

            if (mAlgorithmReport != null) {
                mAlgorithmReport.start();
            }
            if (mNewsListView != null) {
                reportNewsDisplay();
                queueUpdateVisibleItemTask();
                mNewsListView.removeOnScrollListener(mAlgorithmReportNotifier);
                mNewsListView.addOnScrollListener(mAlgorithmReportNotifier);
            }
        }
    }

    /**
     * Runs only on a change from visible to hidden. It forgets reported ids, stops scroll
     * reporting and flushes the pending report.
     */
    public void notifyPageHidden() {
        if (mIsVisible) {
            mIsVisible = false;
            if (DebugLog.debugEnabled) DebugLog.log(TAG, "notifyPageHidden:" + mNewsToken.getName());
            mReportedNewsItems.clear();
            mNewsListView.removeOnScrollListener(mAlgorithmReportNotifier);
            if (mAlgorithmReport != null) {
                mAlgorithmReport.flush();
            }
        }
    }
}
