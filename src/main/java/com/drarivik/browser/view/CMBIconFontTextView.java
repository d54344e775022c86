/*
 * Subclasses IconFontTextView to change only the font file name that getFontName hands the base
 * class, here "CMB_iconfonts.ttf".
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.util.AttributeSet;

public class CMBIconFontTextView extends IconFontTextView {

    public CMBIconFontTextView(Context context) {
        super(context);
    }

    public CMBIconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CMBIconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getFontName() {
        return "CMB_iconfonts.ttf";
    }
}
