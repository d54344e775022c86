/*
 * Extends FragmentLayout so that, while the intercepting flag is true, the layout takes every
 * touch event from its children and consumes it itself.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.drarivik.toolkit.FragmentLayout;

/**
 * 一个自定义的FrameLayout，intercepting 为 true 时拦截并消费所有触摸事件
 */
public class InterceptFrameLayout extends FragmentLayout {

    private boolean intercepting;


    public InterceptFrameLayout(Context context) {
        super(context);
    }

    public InterceptFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture from the children, which get a cancel event if they
        // were already receiving it.
        if (intercepting) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming here keeps the event from going up to the parent's onTouchEvent.
        if (intercepting) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
