/*
 * A TypefacedTextView whose maximum width is the screen width minus a width read from its styled
 * attributes.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.drarivik.browser.utils.ScreenUtils2;
import com.telbenex.res.AttrStyleables;

public class PbSourceTextView extends TypefacedTextView{
    private int maxTextWidth = 0;
    
    public PbSourceTextView(Context context) {
        this(context, null, 0);
    }

    public PbSourceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PbSourceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrStyleables.StyleAttrs.PbSourceTextView, defStyle, 0);
        // maxTextWidth starts at 0, so the reserved width is 0 px unless index 0 of the
        // PbSourceTextView styleable is set.
        maxTextWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxTextWidth, metrics);
        maxTextWidth = typedArray.getDimensionPixelSize(0, maxTextWidth);
        // Example: 1080 px from ScreenUtils2 minus 200 px reserved gives a maximum width of 880
        // px; a result of 0 or less leaves the maximum width unset.
        int maxWidth = ScreenUtils2.getScreenWidthOrDefault() - maxTextWidth;
        if (maxWidth > 0) {
            setMaxWidth(maxWidth);
        }
        typedArray.recycle();
    }
}
