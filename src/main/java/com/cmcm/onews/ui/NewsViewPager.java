/*
 * ViewPager whose paging can be switched off, which draws its children in index order and catches
 * exceptions thrown while drawing.
 */
package com.cmcm.onews.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class NewsViewPager extends ViewPager {
    private boolean scrollDisabled = false;

    public NewsViewPager(Context context) {
        super(context);
    }

    public NewsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drawing exceptions are logged and swallowed, so one failed frame doesn't end the app.
     */
    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("NewsViewPager", e.toString());
        }

    }

    /**
     * Returns the position unchanged, so children draw in plain index order.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        return drawingPosition;
    }

    /**
     * While disabled, touches are neither intercepted nor handled here, so swipes reach the
     * children and no paging occurs.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollDisabled) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollDisabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setScrollDisabled(boolean disabled) {
        scrollDisabled = disabled;
    }

}
