package com.news.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled down and loads more when scrolled to its end. The list has
 * one header row, the "last updated" label, so adapter positions are one below list positions.
 * The load-more view shows at the end while more is loading; after a load that found no more,
 * reaching the end loads nothing until the next refresh.
 */
public class PullToRefreshAndLoadMoreListView extends PullToRefreshBase<ListView> {

    public interface OnLoadListener {
        void onPullToRefresh();

        void onLoadMore();
    }

    private TextView header;
    private View loadMoreView;
    private OnLoadListener loadListener;
    private boolean loadingMore;
    private boolean noMore;

    public PullToRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        header = new TextView(context);
        int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        header.setGravity(android.view.Gravity.CENTER);
        header.setVisibility(View.GONE);
        list.addHeaderView(header, null, false);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (visible > 0 && first + visible >= total) {
                    loadMoreIfIdle();
                }
            }
        });
        return list;
    }

    @Override
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                header.setText(label);
                header.setVisibility(View.VISIBLE);
            }
        };
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    public void setLoadMoreView(View view) {
        ListView list = getRefreshableView();
        if (loadMoreView != null) {
            list.removeFooterView(loadMoreView);
        }
        loadMoreView = view;
        list.addFooterView(view, null, false);
        view.setVisibility(View.GONE);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    @Override
    protected void onRefreshStarted() {
        if (loadListener != null) {
            loadListener.onPullToRefresh();
        }
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        noMore = false;
    }

    /** Ends a load-more; noMoreData stops loading more until the next refresh. */
    public void onLoadMoreComplete(boolean noMoreData) {
        loadingMore = false;
        noMore = noMoreData;
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.GONE);
        }
    }

    /** Ends a load-more that failed, so reaching the end tries again. */
    public void resetLoadMore() {
        onLoadMoreComplete(false);
    }

    boolean isLoadingMore() {
        return loadingMore;
    }

    void loadMoreIfIdle() {
        ListAdapter adapter = getRefreshableView().getAdapter();
        if (loadingMore || noMore || isRefreshing() || loadListener == null
                || adapter == null || adapter.getCount() <= getRefreshableView().getHeaderViewsCount()
                + getRefreshableView().getFooterViewsCount()) {
            return;
        }
        loadingMore = true;
        if (loadMoreView != null) {
            loadMoreView.setVisibility(View.VISIBLE);
        }
        loadListener.onLoadMore();
    }
}
