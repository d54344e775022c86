package com.drarivik.browser.core.kandroidwebview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a scroll thumb at the right edge of a view and lets the user drag it to scroll. The thumb
 * shows while the view scrolls and fades out a while after the last scroll.
 */
public class FastScrollDelegate {

    /**
     * A view that hands its scroll metrics and plain touch handling to the delegate.
     */
    public interface FastScrollable {
        void superOnTouchEvent(MotionEvent ev);

        int superComputeVerticalScrollExtent();

        int superComputeVerticalScrollOffset();

        int superComputeVerticalScrollRange();

        View getFastScrollableView();

        FastScrollDelegate getFastScrollDelegate();

        void setNewFastScrollDelegate(FastScrollDelegate fastScrollDelegate);
    }

    public static class Builder {
        private final FastScrollable mScrollable;
        private Drawable mThumbDrawable;
        private boolean mDynamicHeight = true;

        public Builder(FastScrollable scrollable) {
            mScrollable = scrollable;
        }

        public Builder thumbDrawable(Drawable drawable) {
            mThumbDrawable = drawable;
            return this;
        }

        public Builder dynamicHeight(boolean dynamic) {
            mDynamicHeight = dynamic;
            return this;
        }

        public FastScrollDelegate build() {
            return new FastScrollDelegate(mScrollable, mThumbDrawable, mDynamicHeight);
        }
    }

    private static final long SHOW_DURATION = 1500;
    private static final long FADE_DURATION = 250;

    private final FastScrollable mScrollable;
    private final View mView;
    private final Drawable mThumbDrawable;
    private final boolean mDynamicHeight;
    private final Rect mThumbRect = new Rect();

    private int mThumbWidth;
    private int mThumbHeight;
    private boolean mAttached;
    private boolean mDragging;
    private float mDragOffsetY;
    /** Uptime at which the thumb starts to fade; 0 while it is hidden. */
    private long mFadeAt;

    private final Runnable mFadeRunnable = new Runnable() {
        @Override
        public void run() {
            mView.invalidate();
        }
    };

    private FastScrollDelegate(FastScrollable scrollable, Drawable thumb, boolean dynamicHeight) {
        mScrollable = scrollable;
        mView = scrollable.getFastScrollableView();
        mThumbDrawable = thumb;
        mDynamicHeight = dynamicHeight;
        float density = mView.getResources().getDisplayMetrics().density;
        mThumbWidth = (int) (8 * density + 0.5f);
        mThumbHeight = (int) (48 * density + 0.5f);
    }

    /**
     * Sets the thumb's size in dp; with a dynamic height the height is the least one.
     */
    public void setThumbSize(int widthDp, int heightDp) {
        float density = mView.getResources().getDisplayMetrics().density;
        mThumbWidth = (int) (widthDp * density + 0.5f);
        mThumbHeight = (int) (heightDp * density + 0.5f);
        mView.invalidate();
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isThumbShown()
                && hitThumb(ev.getX(), ev.getY())) {
            startDrag(ev);
            return true;
        }
        return mDragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isThumbShown() && hitThumb(ev.getX(), ev.getY())) {
                    startDrag(ev);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    scrollToThumb(ev.getY() - mDragOffsetY);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    scheduleFade();
                    return true;
                }
                return false;
            default:
                return mDragging;
        }
    }

    public void onAttachedToWindow() {
        mAttached = true;
        mView.invalidate();
    }

    public void onDetachedFromWindow() {
        mAttached = false;
        mDragging = false;
        mFadeAt = 0;
        mView.removeCallbacks(mFadeRunnable);
    }

    public void onVisibilityChanged(View changedView, int visibility) {
        if (visibility != View.VISIBLE) {
            hideNow();
        }
    }

    public void onWindowVisibilityChanged(int visibility) {
        if (visibility != View.VISIBLE) {
            hideNow();
        }
    }

    /**
     * Shows the thumb for a while; answers whether it is drawn.
     */
    public boolean awakenScrollBars() {
        if (!mAttached || mThumbDrawable == null || !canScroll()) {
            return false;
        }
        scheduleFade();
        mView.invalidate();
        return true;
    }

    public void dispatchDrawOver(Canvas canvas) {
        if (mThumbDrawable == null || mFadeAt == 0 || !canScroll()) {
            return;
        }
        int alpha = 255;
        if (!mDragging) {
            long now = SystemClock.uptimeMillis();
            if (now >= mFadeAt + FADE_DURATION) {
                mFadeAt = 0;
                return;
            }
            if (now > mFadeAt) {
                alpha = (int) (255 * (mFadeAt + FADE_DURATION - now) / FADE_DURATION);
                mView.postInvalidateOnAnimation();
            }
        }
        computeThumbRect();
        // the canvas of a scrolled view is translated by its scroll position
        canvas.save();
        canvas.translate(mView.getScrollX(), mView.getScrollY());
        mThumbDrawable.setBounds(mThumbRect);
        mThumbDrawable.setAlpha(alpha);
        mThumbDrawable.draw(canvas);
        canvas.restore();
    }

    private boolean canScroll() {
        return mScrollable.superComputeVerticalScrollRange() > mScrollable.superComputeVerticalScrollExtent();
    }

    private boolean isThumbShown() {
        return mThumbDrawable != null && mFadeAt != 0 && canScroll();
    }

    private boolean hitThumb(float x, float y) {
        computeThumbRect();
        return x >= mThumbRect.left && y >= mThumbRect.top && y <= mThumbRect.bottom;
    }

    private int thumbHeight() {
        int height = mView.getHeight();
        if (!mDynamicHeight) {
            return Math.min(mThumbHeight, height);
        }
        int range = mScrollable.superComputeVerticalScrollRange();
        int extent = mScrollable.superComputeVerticalScrollExtent();
        int dynamic = range > 0 ? (int) ((long) height * extent / range) : height;
        return Math.min(Math.max(dynamic, mThumbHeight), height);
    }

    private void computeThumbRect() {
        int range = mScrollable.superComputeVerticalScrollRange();
        int extent = mScrollable.superComputeVerticalScrollExtent();
        int offset = mScrollable.superComputeVerticalScrollOffset();
        int thumbHeight = thumbHeight();
        int track = mView.getHeight() - thumbHeight;
        int top = range > extent ? (int) ((long) track * offset / (range - extent)) : 0;
        top = Math.max(0, Math.min(top, track));
        int right = mView.getWidth();
        mThumbRect.set(right - mThumbWidth, top, right, top + thumbHeight);
    }

    private void startDrag(MotionEvent ev) {
        mDragging = true;
        mDragOffsetY = ev.getY() - mThumbRect.top;
        mView.removeCallbacks(mFadeRunnable);
        // the view's own gesture handling ends here
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        mScrollable.superOnTouchEvent(cancel);
        cancel.recycle();
        mView.invalidate();
    }

    private void scrollToThumb(float thumbTop) {
        int range = mScrollable.superComputeVerticalScrollRange();
        int extent = mScrollable.superComputeVerticalScrollExtent();
        int track = mView.getHeight() - thumbHeight();
        if (track <= 0 || range <= extent) {
            return;
        }
        float ratio = Math.max(0f, Math.min(1f, thumbTop / track));
        int target = (int) (ratio * (range - extent));
        int current = mScrollable.superComputeVerticalScrollOffset();
        mView.scrollBy(0, target - current);
        mView.invalidate();
    }

    private void scheduleFade() {
        mFadeAt = SystemClock.uptimeMillis() + SHOW_DURATION;
        mView.removeCallbacks(mFadeRunnable);
        mView.postDelayed(mFadeRunnable, SHOW_DURATION);
    }

    private void hideNow() {
        mDragging = false;
        mFadeAt = 0;
        mView.removeCallbacks(mFadeRunnable);
        mView.invalidate();
    }
}
