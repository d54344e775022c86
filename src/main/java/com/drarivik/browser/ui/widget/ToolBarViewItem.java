/*
 * TextView for toolbar items whose visibility follows its alpha. Any alpha at or below zero makes
 * it INVISIBLE, and a positive alpha restores VISIBLE, so fading the alpha also hides and shows
 * the view.
 */
package com.drarivik.browser.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ToolBarViewItem extends TextView {

    public ToolBarViewItem(Context context) {
        super(context);
    }

    public ToolBarViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolBarViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);

        if (alpha <= 0) {
            setVisibility(INVISIBLE);
        } else {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
        }
    }

}
