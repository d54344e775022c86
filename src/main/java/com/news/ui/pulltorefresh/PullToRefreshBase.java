package com.news.ui.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view that refreshes when pulled down from its start: the support library's swipe-to-refresh
 * spinner around a scrolling view that subclasses make. Pull listeners hear when a refresh starts,
 * MANUAL_REFRESHING when code started it.
 */
public abstract class PullToRefreshBase<T extends View> extends SwipeRefreshLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END
    }

    public enum State {
        RESET, REFRESHING, MANUAL_REFRESHING
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    /** The text shown while pulling. */
    public interface ILoadingLayout {
        void setLastUpdatedLabel(CharSequence label);
    }

    private final T refreshableView;
    private OnPullEventListener<T> pullEventListener;
    private State state = State.RESET;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh(State.REFRESHING);
            }
        });
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Called when a refresh starts, by a pull or from code. */
    protected abstract void onRefreshStarted();

    public abstract ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public State getState() {
        return state;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        pullEventListener = listener;
    }

    /** Starts a refresh from code and shows the spinner. */
    public void setRefreshing() {
        super.setRefreshing(true);
        startRefresh(State.MANUAL_REFRESHING);
    }

    public void onRefreshComplete() {
        super.setRefreshing(false);
        state = State.RESET;
    }

    private void startRefresh(State newState) {
        state = newState;
        if (pullEventListener != null) {
            pullEventListener.onPullEvent(this, newState, Mode.PULL_FROM_START);
        }
        onRefreshStarted();
    }
}
