/*
 * A RelativeLayout that, when told to, consumes every touch event delivered to its own
 * onTouchEvent.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 可设置为消费所有TouchEvent
 */
public class InterceptTouchRelativeLayout extends RelativeLayout {
    private boolean interceptTouch = false;

    public InterceptTouchRelativeLayout(Context context) {
        super(context);
    }

    public InterceptTouchRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchRelativeLayout(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Takes effect from the next event; children are unaffected because interception is not
     * overridden.
     */
    public void setIsInterceptTouch(boolean isInterceptTouch) {
        interceptTouch = isInterceptTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the flag is on, returning true claims the gesture here and keeps it from the
        // parent's onTouchEvent.
        if (interceptTouch) {
            return true;
        }

        return super.onTouchEvent(ev);
    }
}
