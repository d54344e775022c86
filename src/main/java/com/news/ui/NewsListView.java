/*
 * A pull-to-refresh news list for one channel: it loads pages through an INewsSession, merges them
 * into a shared newsList and rebuilds the NewsAdapter's rows from it with NewsItemsBuilder. After
 * inflation, callers set the channel and session, then call loadData, which shows a cached page
 * from session.prefetchNews and, if asked, starts a refresh. RefreshLoadListener turns pull
 * gestures into loadNews calls, and each refresh type merges its results differently: replace,
 * prepend or append. Result handling posts to the main thread and there updates the tip, the
 * lazily built empty view and two optional listeners. Night-mode notifications from
 * NotificationService restyle the background and empty view.
 */
package com.news.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.collect.Lists;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.service.NotificationService;
import com.drarivik.browser.theme.ThemeResources;
import com.telbenex.cc.R;
import com.drarivik.util.log.Logger;
import com.news.base.http.NetworkUtils;
import com.news.base.thread.MainThreadHelper;
import com.news.base.util.DeviceUtils;
import com.news.news.KLoadListener;
import com.news.news.NewsCallback;
import com.news.news.NewsChannel;
import com.news.news.NewsItem;
import com.news.news.NewsItem.ItemSource;
import com.news.news.NewsListResult;
import com.news.news.NewsListResult.ResultStatus;
import com.news.news.RefreshTypes;
import com.news.news.RefreshTypes.RefreshType;
import com.news.session.INewsSession;
import com.news.session.SessionManager;
import com.news.ui.NewsAdapter.OnNewsAppraiseClickListener;
import com.news.ui.NewsAdapter.OnNewsClickListener;
import com.news.ui.NewsAdapter.OnNewsShownListener;
import com.news.ui.items.NewsItemsBuilder;
import com.news.ui.items.NewsListItem;
import com.news.ui.pulltorefresh.PullToRefreshAndLoadMoreListView;
import com.news.ui.pulltorefresh.PullToRefreshBase;
import com.news.ui.pulltorefresh.PullToRefreshBase.Mode;
import com.news.ui.pulltorefresh.PullToRefreshBase.OnPullEventListener;
import com.news.ui.pulltorefresh.PullToRefreshBase.State;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Registers itself with NotificationService for night-mode changes and hands itself to the adapter
 * as the sub-click listener in onFinishInflate.
 */
public class NewsListView extends FrameLayout implements
        NotificationService.Listener,
        NewsAdapter.OnNewsSubClickListener {
    /**
     * Public handle to the list inside pullToRefreshList, assigned in onFinishInflate from
     * getRefreshableView.
     */
    public ListView listView;
    // 新闻数据源
    private List<NewsItem> newsList;
    // （下拉）刷新ListView
    private PullToRefreshAndLoadMoreListView pullToRefreshList;
    /**
     * Built in onFinishInflate with alpha keyframes 1,1,1,1,0 over 5000 ms, so the four equal 1250
     * ms segments keep the tip opaque for 3750 ms and fade it out over the last 1250 ms.
     */
    private ObjectAnimator tipAnimator;
    // LayoutInflate
    private LayoutInflater inflater;
    private NewsAdapter adapter;
    /**
     * The channel whose id keys every prefetchNews and requestNewsPage call, so it must be set
     * before any load starts.
     */
    private NewsChannel newsType;
    // 最后更新时间
    private long lastUpdateTime;
    private TextView tipView;
    /**
     * Pattern comes from R.string.o9; used only by getTimeText for updates more than three hours
     * old that fall on another calendar day.
     */
    private SimpleDateFormat dateFormat;
    // 刷新接口回调刷新成功
    private OnRefreshSuccListener refreshListener;
    /**
     * Created on the first pull-up failure without a network and reused after that.
     */
    private Toast toast;
    private INewsSession session;
    /**
     * Built lazily by getEmptyView; stays null until the first path that needs the empty text.
     */
    private NewsListEmptyView emptyView = null;
    /**
     * Called after the cached load, after IndexRefresh and IndexPullDown results and failures;
     * pull-up results and all socket timeouts do not call it.
     */
    protected ILocalStateChangedListener localStateListener = null;
    protected OnNewsClickListener newsClickListener = null;
    protected OnNewsShownListener newsShownListener = null;
    protected OnNewsAppraiseClickListener appraiseClickListener = null;
    /**
     * Copied into a final local when a request starts, so a later change to this field does not
     * affect rows built for a request already in flight.
     */
    private long pendingTimestamp = 0;
    /**
     * Read from SettingsModel at inflation and updated by notify; picks ThemeResources.NIGHT or 0
     * as the style mode.
     */
    private boolean nightMode = false;

    public NewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null or empty tip returns early, so the tip view keeps its previous visibility and text;
     * otherwise the tip is shown and the fade animation restarts.
     */
    private void showTip(CharSequence tip) {
        String txt = (String) tip;
        if (TextUtils.isEmpty(txt)) {
            return;
        }

        tipView.setVisibility(View.VISIBLE);
        tipView.setText(txt);
        tipAnimator.start();
    }

    /**
     * Asks the session for the channel's prefetched page and, on an OK result, replaces newsList
     * with it; the boolean from prefetchNews is handed back to loadData, which uses it to decide
     * whether to start a refresh.
     */
    private boolean loadCachedNews(RefreshType refreshType) {
        Logger.info("NewsListView", "NewsListView::getRefreshCached");
        // Captured before the asynchronous call so the callback builds rows with the timestamp in
        // effect when the request was made.
        final long timestamp = pendingTimestamp;
        final ItemSource sourceType = RefreshTypes.getItemSource(refreshType);
        KLoadListener<NewsListResult> listener = new NewsCallback<NewsListResult>() {
            @Override
            public void onSucc(final NewsListResult result) {
                MainThreadHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (result.getStatus()) {
                            case OK:
                                // A cached page replaces the whole list, and lastUpdateTime stays
                                // unchanged because no network load took place.
                                newsList.clear();
                                if (result != null && result.getItems() != null) {
                                    newsList.addAll(result.getItems());
                                }
                                adapter.setData(new NewsItemsBuilder(getContext())
                                        .build(newsList, sourceType, timestamp));
                                if (refreshListener != null) {
                                    refreshListener.onRefreshed(result);
                                }
                                break;
                            default:
                                break;
                        }
                        // Outside the switch, so the state listener hears about every completed
                        // cache load, whatever its status.
                        if (localStateListener != null) {
                            localStateListener.onStateChanged();
                        }

                    }
                });
            }

        };
        return session.prefetchNews(newsType.getId(), listener);
    }

    /**
     * Picks a result listener for the refresh type and sends one page request. IndexRefresh
     * replaces newsList, IndexPullDown puts new items in front of the old ones, and IndexPullUp
     * appends them. Every listener hands its UI work to the main thread through MainThreadHelper.
     */
    private void loadNews(RefreshType refreshType) {
        Logger.info("NewsListView", "NewsListView::getData");
        final long timestamp = pendingTimestamp;
        final ItemSource sourceType = RefreshTypes.getItemSource(refreshType);
        final KLoadListener<NewsListResult> listener;
        switch (refreshType) {
            case IndexRefresh: /* 首次刷新：覆盖所有数据 */
                listener = new KLoadListener<NewsListResult>() {

                    @Override
                    public void onSucc(final NewsListResult result) {

                        MainThreadHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stopped first so the header is reset on every path, including
                                // the early return for a null result.
                                pullToRefreshList.onRefreshComplete();
                                if (result == null) {
                                    if (localStateListener != null) {
                                        localStateListener.onStateChanged();
                                    }

                                    getEmptyView().setEmptyDataTextViewContent(getContext().getResources().getString(
                                            R.string.news_no_data));
                                    return;
                                }
                                switch (result.getStatus()) {
                                    case OK:
                                        // 第一次刷新，所以直接设置数据源
                                        newsList.clear();
                                        // Recorded only on OK; a failed or non-OK refresh keeps
                                        // the previous time shown in the pull header.
                                        lastUpdateTime = System.currentTimeMillis();
                                        if (result != null && result.getItems() != null) {
                                            newsList.addAll(result.getItems());
                                        }
                                        // The tip is shown only for refresh types that
                                        // RefreshTypes maps to ItemSource.INDEX.
                                        if (sourceType == ItemSource.INDEX && result != null && result.getTip() != null) {
                                            showTip(result.getTip().getText());
                                        }
                                        adapter.setData(new NewsItemsBuilder(getContext())
                                                .build(newsList, sourceType, timestamp));
                                        if (refreshListener != null) {
                                            refreshListener.onRefreshed(result);
                                        }
                                        break;
                                    default:
                                        break;
                                }

                                if (newsList.size() == 0) {
                                    getEmptyView().setEmptyDataTextViewContent(getContext().getResources().getString(
                                            R.string.news_no_data));
                                }

                                // Checked for every status, so a non-OK result that leaves the
                                // list empty still shows its tip, which the OK branch above never
                                // reaches.
                                if (sourceType == ItemSource.INDEX && newsList.size() == 0 && result != null
                                        && result.getTip() != null && !TextUtils.isEmpty(result.getTip().getText())) {
                                    showTip(result.getTip().getText());
                                }

                                if (localStateListener != null) {
                                    localStateListener.onStateChanged();
                                }
                            }
                        });

                    }

                    @Override
                    public void onFail(Exception e) {
                        // On failure the header stops, the R.string.ol tip is shown and the empty
                        // view gets the R.string.o_ text; newsList and the adapter are left as
                        // they were.
                        MainThreadHelper.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshList.onRefreshComplete();
                                if (localStateListener != null) {
                                    localStateListener.onStateChanged();
                                }
                                showTip(getContext().getResources().getString(R.string.ol));
                                getEmptyView().setEmptyDataTextViewContent(getContext().getResources().getString(R.string.o_));
                            }
                        });
                    }

                    @Override
                    public void onSocketTimeOut() {
                        MainThreadHelper.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshList.onRefreshComplete();
                                // The view may be gone by the time the posted runnable runs, so
                                // the resource lookup is skipped when there is no context.
                                if (getContext() == null)
                                    return;
                                String msg = getContext().getResources().getString(R.string.om);
                                if (!TextUtils.isEmpty(msg))
                                    showTip(msg);
                            }
                        });
                    }
                };
                break;
            case IndexPullDown:
                listener = new KLoadListener<NewsListResult>() {
                    @Override
                    public void onSucc(final NewsListResult result) {
                        MainThreadHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshList.onRefreshComplete();
                                if (result == null) {
                                    if (localStateListener != null) {
                                        localStateListener.onStateChanged();
                                    }

                                    getEmptyView().setEmptyDataTextViewContent(getContext().getResources().getString(
                                            R.string.news_no_data));
                                    return;
                                }
                                switch (result.getStatus()) {
                                    case OK:
                                        // The result's own list becomes newsList, so the new page
                                        // ends up in front of the items already shown.
                                        List<NewsItem> newNewsList = result.getItems();
                                        if (newNewsList == null) {
                                            if (localStateListener != null) {
                                                localStateListener.onStateChanged();
                                            }
                                            getEmptyView().setEmptyDataTextViewContent(getContext().getResources().getString(
                                                    R.string.news_no_data));
                                            return;
                                        }
                                        lastUpdateTime = System.currentTimeMillis();
                                        if (newsList != null) {
                                            // For example, existing [A, B] and a new page [C, D]
                                            // give [C, D, A, B]; the old list is appended into the
                                            // result's list, so that list is changed in place.
                                            newNewsList.addAll(newsList);
                                        }
                                        newsList = newNewsList;
                                        adapter.setData(new NewsItemsBuilder(getContext())
                                                .build(newsList, sourceType, timestamp));
                                        if (result != null && result.getTip() != null) {
                                            showTip(result.getTip().getText());
                                        }
                                        break;
                                    // Nothing new arrived: the list and lastUpdateTime are kept
                                    // and only the tip, if any, is shown.
                                    case NONEWDATA:
                                        if (result != null && result.getTip() != null) {
                                            showTip(result.getTip().getText());
                                        }
                                        break;
                                    default:
                                        break;
                                }

                                if (newsList.size() == 0) {
                                    getEmptyView().setEmptyDataTextViewContent(getContext().getResources().getString(
                                            R.string.news_no_data));
                                }

                                if (localStateListener != null) {
                                    localStateListener.onStateChanged();
                                }
                            }
                        });

                    }

                    @Override
                    public void onFail(Exception e) {
                        MainThreadHelper.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshList.onRefreshComplete();
                                if (localStateListener != null) {
                                    localStateListener.onStateChanged();
                                }
                                showTip(getContext().getResources().getString(R.string.ol));
                                getEmptyView().setEmptyDataTextViewContent(getContext().getResources().getString(R.string.o_));
                            }
                        });
                    }

                    @Override
                    public void onSocketTimeOut() {
                        MainThreadHelper.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                pullToRefreshList.onRefreshComplete();
                                if (getContext() == null)
                                    return;
                                String msg = getContext().getResources().getString(R.string.om);
                                if (!TextUtils.isEmpty(msg))
                                    showTip(msg);
                            }
                        });
                    }
                };
                break;
            case IndexPullUp:
                listener = new KLoadListener<NewsListResult>() {
                    @Override
                    public void onSucc(final NewsListResult result) {
                        // A non-OK result that arrives off the main thread waits 500 ms before the
                        // UI update is posted, which delays the load-more completion.
                        if (result != null && result.getStatus() != ResultStatus.OK && !MainThreadHelper.isMainThread()) {
                            SystemClock.sleep(500);
                            Logger.info("NewsListView", "KLoadListenerAdapter.onSucc" + result.getStatus());
                        }

                        MainThreadHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result == null) {
                                    pullToRefreshList.onLoadMoreComplete(true);
                                    getEmptyView().setEmptyDataTextViewContent(getContext().getResources().getString(
                                            R.string.news_no_data));
                                    return;
                                }
                                switch (result.getStatus()) {
                                    case OK:
                                        // 分页加载，在已有数据的基础上添加数据
                                        List<NewsItem> newNewsList = result.getItems();

                                        if (newNewsList == null) {
                                            getEmptyView().setEmptyDataTextViewContent(getContext().getResources().getString(
                                                    R.string.news_no_data));
                                            return;
                                        }

                                        if (newsList == null) {
                                            getEmptyView().setEmptyDataTextViewContent(getContext().getResources().getString(
                                                    R.string.news_no_data));
                                            return;
                                        }

                                        // Appends the page to the existing list and then rebuilds
                                        // every row from the full list, not only the new items.
                                        lastUpdateTime = System.currentTimeMillis();
                                        newsList.addAll(newNewsList);

                                        adapter.setData(new NewsItemsBuilder(getContext())
                                                .build(newsList, sourceType, timestamp));
                                        adapter.notifyDataSetChanged();
                                        // false is passed only here, after a successful append;
                                        // each other completion path on this page passes true.
                                        pullToRefreshList.onLoadMoreComplete(false);

                                        if (newsList.size() == 0) {
                                            getEmptyView().setEmptyDataTextViewContent(getContext().getResources().getString(
                                                    R.string.news_no_data));
                                            return;
                                        }

                                        // An OK page with zero items still completes as a normal
                                        // append but shows the R.string.oj toast.
                                        if (newNewsList.size() == 0) {
                                            Toast.makeText(getContext(), R.string.oj,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    // No break: after the toast, NOMOREDATA falls through to
                                    // NONEWDATA and both complete load-more with true.
                                    case NOMOREDATA:
                                        Toast.makeText(getContext(), R.string.oj,
                                                Toast.LENGTH_SHORT).show();
                                    case NONEWDATA:
                                        pullToRefreshList.onLoadMoreComplete(true);
                                        break;
                                }

                            }
                        });
                    }

                    @Override
                    public void onFail(Exception e) {
                        Logger.info("NewsListView", "KLoadListenerAdapter.onFail");
                        // Pauses 500 ms on the calling thread before posting the UI update.
                        SystemClock.sleep(500);
                        MainThreadHelper.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                getEmptyView().setEmptyDataTextViewContent(getContext().getResources().getString(
                                        R.string.o_));
                                // The toast appears only when NetworkUtils reports no network;
                                // other failures only update the empty text and complete
                                // load-more.
                                int state = NetworkUtils.getNetworkType(SessionManager.getInstance()
                                        .getContext());
                                if (state == NetworkUtils.NONE) {
                                    // The toast is kept in a field and reused, so repeated
                                    // failures retarget one toast instead of creating a new one
                                    // each time. It only appears when there is no network.
                                    if (toast == null) {
                                        toast = Toast.makeText(getContext(),
                                                R.string.ol, Toast.LENGTH_SHORT);
                                    } else {
                                        toast.setText(R.string.ol);
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                    }
                                    toast.show();
                                }

                                pullToRefreshList.onLoadMoreComplete(true);
                            }
                        });
                    }

                    @Override
                    public void onSocketTimeOut() {
                        MainThreadHelper.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // A timeout resets the footer through resetLoadMore instead of
                                // completing it, and shows the R.string.oj toast.
                                pullToRefreshList.resetLoadMore();
                                Toast.makeText(getContext(), R.string.oj,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                };
                break;
            default:
                listener = null;
        }

        // Any other refresh type leaves listener null, so no request is sent.
        if (listener != null) {
            session.requestNewsPage(newsType.getId(), refreshType, listener);
        }
    }

    /**
     * Inflates the empty view on first use and attaches it as the ListView's empty view, so the
     * list shows it while the adapter has no rows. Its retry button starts a refresh through
     * setRefreshing. Needs inflater and pullToRefreshList, so it can only run after
     * onFinishInflate.
     */
    private NewsListEmptyView getEmptyView() {
        if (emptyView == null) {
            emptyView = (NewsListEmptyView) inflater.inflate(R.layout.e2, null);
            emptyView.setOnRetryListener(new NewsListEmptyView.OnRetryListener() {
                @Override
                public void onRetry() {
                    pullToRefreshList.setRefreshing();
                }
            });
            // The style mode matches the current nightMode at creation; later changes reach it
            // through notify.
            int mode = nightMode ? ThemeResources.NIGHT : 0;
            emptyView.applyStyle(mode);
            pullToRefreshList.getRefreshableView()
                    .setEmptyView(emptyView);
        }

        return emptyView;
    }

    /**
     * These three fixed mappings are the only refresh types loadNews handles.
     */
    private RefreshType getLoadMoreNewsType() {
        return RefreshType.IndexPullUp;
    }

    private RefreshType getLoadNewNewsType() {
        return RefreshType.IndexPullDown;
    }

    /**
     * 获取数据刷新类型
     */
    private RefreshType getRefreshNewsType() {
        return RefreshType.IndexRefresh;
    }

    /**
     * 获取最后更新时间的文本信息内容
     */
    private String getTimeText() {
        // A zero lastUpdateTime leaves the empty string. Worked cases: 2 minutes ago gives
        // R.string.news_just_updated (3 minutes exactly also counts); 45 minutes gives "45" plus
        // R.string.nz; 2.5 hours gives "2" plus R.string.lf, because the division truncates.
        String time = "";
        if (lastUpdateTime == 0) {

        } else {
            long durTime = System.currentTimeMillis() - lastUpdateTime;
            if (durTime <= 3 * DateUtils.MINUTE_IN_MILLIS) {// 小于3分钟（刚刚更新）
                time = getResources().getString(R.string.news_just_updated);
            } else if (durTime > 3 * DateUtils.MINUTE_IN_MILLIS
                    && durTime < DateUtils.HOUR_IN_MILLIS) {// 大于3分钟但小于1小时
                time = durTime / DateUtils.MINUTE_IN_MILLIS
                        + getResources().getString(R.string.nz);
            } else if (durTime >= DateUtils.HOUR_IN_MILLIS
                    && durTime <= 3 * DateUtils.HOUR_IN_MILLIS) {// 大于等于1小时小于等于3小时
                time = durTime / DateUtils.HOUR_IN_MILLIS
                        + getResources().getString(R.string.lf);
            } else {
                // Beyond three hours, the same calendar day still shows whole hours, such as 5
                // hours giving "5" plus R.string.lf; an earlier day shows the date in the
                // dateFormat pattern.
                Calendar cal = Calendar.getInstance();
                Calendar lastUpdateCal = Calendar.getInstance();
                lastUpdateCal.setTimeInMillis(lastUpdateTime);
                if (cal.get(Calendar.YEAR) == lastUpdateCal.get(Calendar.YEAR)
                        && cal.get(Calendar.DAY_OF_YEAR) == lastUpdateCal
                        .get(Calendar.DAY_OF_YEAR)) {// 同一天
                    time = durTime / DateUtils.HOUR_IN_MILLIS
                            + getResources()
                            .getString(R.string.lf);
                } else {
                    Date date = new Date(lastUpdateTime);
                    time =  dateFormat
                            .format(date);
                }
            }
        }

        return time;
    }

    /**
     * Same as loadData(true): show the cached page, then start a refresh if the cache request was
     * sent.
     */
    public void refresh() {
        loadData(true);
    }

    public void setLocalStateChangedListener(
            ILocalStateChangedListener listener) {
        localStateListener = listener;
    }

    /**
     * 加载数据：先读取缓存新闻，若缓存请求已发出且isRefresh为true，再触发刷新
     *
     * @param isRefresh 是否在读取缓存后触发刷新
     */
    public void loadData(boolean isRefresh) {
        Logger.info("NewsListView", "NewsListView::loadData");
        // Installed before the cache request so that any pull gesture is already routed; with
        // false, the first pull down is handled as IndexPullDown.
        pullToRefreshList.setOnLoadListener(new RefreshLoadListener(false));
        boolean started = loadCachedNews(getRefreshNewsType());
        // Only when prefetchNews reports true and a refresh is wanted does the listener switch to
        // one whose first pull uses IndexRefresh, which replaces newsList instead of prepending to
        // it.
        if (started && isRefresh) {
            pullToRefreshList
                    .setOnLoadListener(new RefreshLoadListener(true));
            pullToRefreshList.setRefreshing();
        }
    }

    /**
     * Posts to the main thread so it can be called from any thread; before onFinishInflate creates
     * the adapter it does nothing.
     */
    void notifyDataChanged() {
        Logger.info("NewsListView", "NewsListView::notifyDataChanged");
        if (adapter != null) {
            MainThreadHelper.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public NewsItem getLastShownNews() {
        // Reads the adapter item one position before the ListView's last visible position and
        // unwraps its NewsItem; a null item gives null.
        Object item = adapter.getItem(listView.getLastVisiblePosition() - 1);
        return item != null ? ((NewsListItem) item).getNews() : null;
    }

    public NewsChannel getNewsType() {
        return newsType;
    }

    @Override
    public void notify(int id, Object value, Object extra) {
        // value is cast to Boolean, so this notification must carry a Boolean.
        if (id == NotificationService.TYPE_NIGHT_MODE) {
            nightMode = (Boolean) value;

            // Uses the same mapping as onFinishInflate and getEmptyView.
            int mode = nightMode ? ThemeResources.NIGHT : 0;
            int backgroundColorId = ThemeResources.getResId(mode, 3);

            if (pullToRefreshList != null) {
                pullToRefreshList.setBackgroundColor(getContext().getResources().getColor(
                        backgroundColorId));
            }

            if (emptyView != null) {
                emptyView.applyStyle(mode);
            }

            notifyDataChanged();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps the registration from onFinishInflate and repeated attaches
        // from adding this view more than once, if the service keeps duplicates.
        NotificationService.getInstance().removeListener(NotificationService.TYPE_NIGHT_MODE, this);
        NotificationService.getInstance().addListener(NotificationService.TYPE_NIGHT_MODE, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        NotificationService.getInstance().removeListener(NotificationService.TYPE_NIGHT_MODE, this);
        super.onDetachedFromWindow();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onFinishInflate() {
        // Builds all view state in an order later steps depend on: inflater before getEmptyView,
        // tipView before its animator, pullToRefreshList before the adapter and listeners.
        // Listeners stored before inflation are forwarded to the new adapter here.
        super.onFinishInflate();
        Logger.info("NewsListView", "NewsListView::onFinishInflate");
        inflater = LayoutInflater.from(getContext());
        tipView = (TextView) findViewById(R.id.a5j);
        tipAnimator = ObjectAnimator.ofFloat(tipView, "alpha", 1f, 1f, 1f, 1f,
                0f);
        tipAnimator.setDuration(5000);
        dateFormat = new SimpleDateFormat(getResources().getString(
                R.string.o9));
        newsList = Lists.newArrayList();
        pullToRefreshList = (PullToRefreshAndLoadMoreListView) findViewById(R.id.uk);

        // Starts from the saved night-mode setting; later changes come through notify.
        SettingsModel settings = SettingsModel.getInstance();
        nightMode = settings.isNightMode();
        int mode = nightMode ? ThemeResources.NIGHT : 0;
        int backgroundColorId = ThemeResources.getResId(mode, 3);
        pullToRefreshList.setBackgroundColor(getContext().getResources().getColor(
                backgroundColorId));
        // Over-scroll mode is set only on API 9 and above, chosen by DeviceUtils.allowOverScroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (DeviceUtils.allowOverScroll()) {
                pullToRefreshList.setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
            } else {
                pullToRefreshList.setOverScrollMode(OVER_SCROLL_NEVER);
            }
        }

        listView = pullToRefreshList.getRefreshableView();
        listView.setSelector(getResources().getDrawable(R.drawable.h8));
        listView.setDivider(null);
        listView.setSelector(R.drawable.h8);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        final String label = getResources().getString(R.string.nb);
        pullToRefreshList.setOnPullEventListener(new OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(
                    PullToRefreshBase<ListView> refreshView,
                    State state, Mode direction) {
                // Programmatic refreshes from setRefreshing arrive as MANUAL_REFRESHING and leave
                // the label unchanged.
                if (state == State.MANUAL_REFRESHING)
                    return;
                // For pulls from the top, the last-updated label becomes the R.string.nb prefix
                // plus getTimeText; it is left unchanged while that text is empty.
                if (direction == Mode.PULL_FROM_START) {
                    String l = getTimeText();
                    if (!TextUtils.isEmpty(l))
                        pullToRefreshList.getLoadingLayoutProxy(true, false)
                                .setLastUpdatedLabel(label + l);
                }
                Logger.info("NewsListView","onPullEvent" + state + ":" + direction);
            }
        });
        View moreView = inflater.inflate(R.layout.e3, null);
        pullToRefreshList.setLoadMoreView(moreView);
        // 适配器
        adapter = new NewsAdapter(getContext());
        pullToRefreshList.setAdapter(adapter);
        // These fields may already hold listeners set before inflation; the setters forward later
        // ones themselves.
        adapter.setOnNewsClickListener(newsClickListener);
        adapter.setOnNewsShownListener(newsShownListener);
        adapter.setOnNewsAppraiseClickListener(appraiseClickListener);
        adapter.setOnNewsSubClickListener(NewsListView.this);
        pullToRefreshList.setOnItemClickListener(adapter);

        // Also registered here, before any attach; onAttachedToWindow removes and re-adds this
        // same registration.
        NotificationService.getInstance().addListener(NotificationService.TYPE_NIGHT_MODE, this);
    }

    public void setNewsType(NewsChannel type) {
        this.newsType = type;
        // Uses the adapter without a null check, so this must be called after onFinishInflate.
        adapter.setNewsType(type);
    }

    public void setOnNewsAppraiseClickListener(
            OnNewsAppraiseClickListener listener) {
        appraiseClickListener = listener;
        if (adapter != null) {
            adapter.setOnNewsAppraiseClickListener(appraiseClickListener);
        }
    }


    public void setOnNewsClickListener(OnNewsClickListener listener) {
        newsClickListener = listener;
        if (adapter != null) {
            adapter.setOnNewsClickListener(newsClickListener);
        }
    }


    public void setOnNewsShownListener(OnNewsShownListener listener) {
        newsShownListener = listener;
        if (adapter != null) {
            adapter.setOnNewsShownListener(newsShownListener);
        }
    }


    /**
     * onFinishInflate does not forward the session, so the adapter receives it only when this is
     * called after inflation; loadData and the pull listeners use the field directly.
     */
    public void setSession(INewsSession session) {
        this.session = session;
        if (adapter != null)
            adapter.setSession(session);
    }

    /**
     * 实现OnLoadListener监听器，重写onPullToRefresh，onLoadMore回调函数
     */
    private class RefreshLoadListener
            implements com.news.ui.pulltorefresh.PullToRefreshAndLoadMoreListView.OnLoadListener {

        /**
         * True only for a listener installed by loadData after a cache request was sent; cleared
         * after its first pull, so exactly one IndexRefresh is issued per install.
         */
        private boolean isFirst = false;

        public RefreshLoadListener(boolean first) {
            isFirst = first;
        }

        @Override
        public void onPullToRefresh() {
            Logger.info("NewsListView", "onPullToRefresh isFirst %s", isFirst);
            // Pull-to-refresh tells the session settings to show loading, while load-more tells
            // them to hide it.
            session.getSettings().showLoading();
            if (isFirst) {
                loadNews(getRefreshNewsType());
                isFirst = false;
            } else {
                loadNews(getLoadNewNewsType());
            }

        }

        @Override
        public void onLoadMore() {
            session.getSettings().hideLoading();
            loadNews(getLoadMoreNewsType());
            Logger.info("NewsListView", "NewsListView::onLoadMore");
        }
    }

    /**
     * 刷新接口回调
     */
    interface OnRefreshSuccListener {
        /**
         * Called only after OK results from the cached load and from IndexRefresh; pull-down and
         * pull-up pages do not call it.
         */
        void onRefreshed(NewsListResult result);
    }

    public interface ILocalStateChangedListener {
        /**
         * Notified when a load finishes and the list's state may have changed; see
         * localStateListener for which paths call it.
         */
        void onStateChanged();
    }

}
