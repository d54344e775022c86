/*
 * A KWidget row that shows an optional text label and a summary line, using the layout from
 * getLayout. applyAttributes stores typed-array indexes 3 and 4 as text and textSize.
 * onFinishInflate then finds the views, applies those values and finally calls the superclass.
 */
package com.drarivik.browser.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.telbenex.cc.R;

public class KActivitySpinner extends KWidget {
    protected TextView textView;

    protected String text = null;
    protected int textSize;

    public KActivitySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        textView = (TextView) findViewById(R.id.a1t);
        summaryView = (TextView) findViewById(R.id.yp);

        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(VISIBLE);
            textView.setText(text);

            // A textSize of 0, the default when index 4 is absent, leaves the layout's own size;
            // other values are read as sp.
            if (textSize != 0)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }

        super.onFinishInflate();
    }

    @Override
    protected void applyAttributes(TypedArray typedArray) {
        text = typedArray.getString(3);
        textSize = typedArray.getInt(4, 0);
    }

    /**
     * summaryView is assigned in onFinishInflate, so this must be called after inflation.
     */
    public void setIsSummaryVisible(boolean visible) {
        if (visible) {
            summaryView.setVisibility(VISIBLE);
        } else {
            summaryView.setVisibility(GONE);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.cl;
    }


}
