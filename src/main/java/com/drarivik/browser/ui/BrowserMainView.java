/*
 * A FrameLayout with no behavior of its own; its three constructors pass context, attributes and
 * default style straight to FrameLayout, so it can be inflated from XML.
 */
package com.drarivik.browser.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BrowserMainView extends FrameLayout {

    public BrowserMainView(Context context) {
        super(context);
    }

    public BrowserMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowserMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
