/*
 * A FrameLayout with the three standard constructors, each passing its arguments straight to
 * FrameLayout, and no change to touch handling.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NoInterceptView extends FrameLayout {

    public NoInterceptView(Context context) {
        super(context);
    }

    public NoInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoInterceptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setView(){

    }

}
