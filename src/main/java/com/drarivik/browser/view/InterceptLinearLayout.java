/*
 * A LinearLayout with an edit mode in which it is drawn half transparent, is disabled and takes
 * all touch events away from its children.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 一个自定义的LinearLayout，覆盖 onInterceptTouchEvent 方法并通过 mEditMode 值来判断何时拦截
 */
public class InterceptLinearLayout extends LinearLayout {
    private boolean mEditMode;


    public InterceptLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InterceptLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptLinearLayout(Context context) {
        super(context);
    }

    public void PrepareForHomeViewGridEditMode(final boolean enable) {
        // Alpha and enabled state change only on a real switch; setEnabled affects this layout,
        // not its children.
        if (mEditMode != enable) {
            mEditMode = enable;
            this.setAlpha(mEditMode ? 0.5f : 1f);
            this.setEnabled(!mEditMode);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In edit mode every gesture is intercepted, so children never see it and it goes to this
        // layout's own onTouchEvent.
        if (mEditMode) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
