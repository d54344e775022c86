/*
 * A NestedScrollView that claims every touch event it receives, scrolls only outside edit mode,
 * and never scrolls by itself to bring a child rectangle on screen.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoInterceptNestedScrollerView extends NestedScrollView {
    private boolean editMode;

    public NoInterceptNestedScrollerView(final Context context) {
        super(context);
    }

    public NoInterceptNestedScrollerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NoInterceptNestedScrollerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // In edit mode the event is swallowed without scrolling; true is returned in both cases.
        if(!editMode){
            super.onTouchEvent(ev);
        }
        return true;
    }

    public void PrepareForHomeViewGridEditMode(final boolean enable) {
        if(editMode != enable) {
            editMode = enable;
        }
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(final Rect rect) {
        return 0;
    }
}
