package com.drarivik.browser.view.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Vertical container of the search input page that holds one SearchCategoryView per category.
 */
public class SearchContentView extends LinearLayout {

    public SearchContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public SearchContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
