/*
 * A WebView whose platform vertical scroll bar is replaced by a FastScrollDelegate that draws and
 * drags its own thumb. Every constructor ends in createFastScrollDelegate, which turns off the
 * native bar and builds the delegate. The view then routes touch, visibility, attach and draw
 * callbacks to it. The delegate reads scroll geometry and hands unused touches back through the
 * super* methods, which reach WebView's own code without re-entering these overrides.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.telbenex.cc.R;

public class FastScrollWebView extends WebView implements FastScrollDelegate.FastScrollable {

    private FastScrollDelegate mFastScrollDelegate;

    public FastScrollWebView(Context context) {
        super(context);
        createFastScrollDelegate(context);
    }

    public FastScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createFastScrollDelegate(context);
    }

    public FastScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createFastScrollDelegate(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FastScrollWebView(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        createFastScrollDelegate(context);
    }

    private void createFastScrollDelegate(Context context) {
        // The native bar and fading edge are switched off so only the delegate's thumb is drawn.
        setVerticalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);

        mFastScrollDelegate = new FastScrollDelegate.Builder(this)
                .thumbDrawable(ContextCompat.getDrawable(getContext(), R.drawable.kn))
                .dynamicHeight(false)
                .build();
        mFastScrollDelegate.setThumbSize(21, 54);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The delegate sees each event first. When it claims the event, the WebView's own handling
        // is skipped, so a drag on the thumb is not also processed as a page touch.
        return mFastScrollDelegate.onInterceptTouchEvent(ev)
                || super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mFastScrollDelegate.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach runs after super and detach runs before super, so the delegate is active only
        // inside the view's own attached period.
        mFastScrollDelegate.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        mFastScrollDelegate.onDetachedFromWindow();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The field is null only before createFastScrollDelegate runs, since
        // setNewFastScrollDelegate refuses null. This guard therefore covers calls that arrive
        // while the WebView superclass is still being constructed.
        if (mFastScrollDelegate != null) {
            mFastScrollDelegate.onVisibilityChanged(changedView, visibility);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mFastScrollDelegate.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected boolean awakenScrollBars() {
        // Returns the delegate's answer without calling super, so the platform's own scroll bar
        // awakening is not run.
        return mFastScrollDelegate.awakenScrollBars();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the page content so the thumb sits on top of it.
        super.dispatchDraw(canvas);
        mFastScrollDelegate.dispatchDrawOver(canvas);
    }

    /**
     * for implement {@code FastScrollable}.
     *
     * @param ev TouchEvent
     */
    @Override
    public void superOnTouchEvent(MotionEvent ev) {
        // Lets the delegate pass a touch straight to WebView's handler; calling onTouchEvent
        // instead would route the event back into the delegate.
        super.onTouchEvent(ev);
    }

    @Override
    public int superComputeVerticalScrollExtent() {
        // This and the next two methods expose WebView's own vertical scroll extent, offset and
        // range for the delegate to read.
        return super.computeVerticalScrollExtent();
    }

    @Override
    public int superComputeVerticalScrollOffset() {
        return super.computeVerticalScrollOffset();
    }

    @Override
    public int superComputeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public View getFastScrollableView() {
        return this;
    }

    @Override
    public FastScrollDelegate getFastScrollDelegate() {
        return mFastScrollDelegate;
    }

    @Override
    public void setNewFastScrollDelegate(FastScrollDelegate fastScrollDelegate) {
        // Null is rejected, so the field never becomes null after construction. The old delegate
        // is detached before the new one is attached.
        if (fastScrollDelegate == null) {
            throw new IllegalArgumentException("setNewFastScrollDelegate must NOT be NULL.");
        }
        mFastScrollDelegate.onDetachedFromWindow();
        mFastScrollDelegate = fastScrollDelegate;
        mFastScrollDelegate.onAttachedToWindow();
    }
}
