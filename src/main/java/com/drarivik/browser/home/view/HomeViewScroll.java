package com.drarivik.browser.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * The vertical scroll view of the home page. A listener may take over moves, flings and touch ups
 * (returning true keeps the view from scrolling); flings run on a HomeOverScroller, which reports
 * when they end, and every scroll change is passed on.
 */
public class HomeViewScroll extends ScrollView {

    public interface OnScrollInterceptListener {
        /** @param dy the move since the last event, positive when dragging down */
        boolean onTouchMove(float dx, float dy);

        boolean onFling(float x, float y, int velocityX, int velocityY);

        boolean onTouchUp(float velocityX, float velocityY);
    }

    public interface OnScrollChangeListenet {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private final HomeOverScroller scroller;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float lastX;
    private float lastY;
    private OnScrollInterceptListener interceptListener;
    private OnScrollChangeListenet scrollChangeListener;

    public HomeViewScroll(Context context) {
        this(context, null);
    }

    public HomeViewScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new HomeOverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnScrollInterceptListener(OnScrollInterceptListener listener) {
        interceptListener = listener;
    }

    public void setOnFlyingFinishedListener(HomeOverScroller.OnFlyingFinishedListener listener) {
        scroller.setOnFlyingFinishedListener(listener);
    }

    public void setOnScrollChangeListenet(OnScrollChangeListenet listener) {
        scrollChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - lastX;
                float dy = ev.getY() - lastY;
                lastX = ev.getX();
                lastY = ev.getY();
                if (interceptListener != null && interceptListener.onTouchMove(dx, dy)) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float vx = velocityTracker.getXVelocity();
                float vy = velocityTracker.getYVelocity();
                recycleTracker();
                if (interceptListener != null) {
                    if (interceptListener.onTouchUp(vx, vy)) {
                        return true;
                    }
                    if ((Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity)
                            && interceptListener.onFling(ev.getRawX(), ev.getRawY(), (int) vx, (int) vy)) {
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                recycleTracker();
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Flings on the HomeOverScroller, so the listener hears when the fling ends. */
    @Override
    public void fling(int velocityY) {
        if (getChildCount() == 0) {
            return;
        }
        int range = Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
        scroller.fling(getScrollX(), getScrollY(), 0, velocityY, 0, 0, 0, range, 0, 0);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            if (y != getScrollY()) {
                scrollTo(getScrollX(), y);
            }
            postInvalidateOnAnimation();
        } else {
            super.computeScroll();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
