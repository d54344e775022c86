/*
 * Abstract FrameLayout base that holds a key and a local-state listener, which subclasses such as
 * KNewsContentListView hand on to their news lists.
 */
package com.news.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class KNewsContent extends FrameLayout{

    protected String key = null;
    protected NewsListView.ILocalStateChangedListener localStateListener = null;
    
    public KNewsContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
