/*
 * A KWidget row with a text label whose content, background, color and enabled look can be changed
 * at run time. Typed-array indexes 3 and 4 give the starting text and size, and onFinishInflate
 * applies them once the label view is found. Every content setter ends in setValue(String), so the
 * text field always matches what is displayed.
 */
package com.drarivik.browser.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.telbenex.cc.R;

public class KButtonItem extends KWidget {

    protected int textSize;
    protected TextView textView;
    protected String text;

    public KButtonItem(Context context,AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        textView = (TextView)findViewById(R.id.a1t);

        if (!TextUtils.isEmpty(text))
        {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);

            // Size 0 means the attribute was not given, so the layout's size stays; otherwise the
            // value is used as sp.
            if (textSize != 0)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        }


        super.onFinishInflate();
    }

    @Override
    protected void applyAttributes(TypedArray typedArray)
    {
        text = typedArray.getString(3);
        textSize = typedArray.getInt(4, 0);
    }

    @Override
    protected int getLayout() {
        return R.layout.cm;
    }

    /**
     * Both setContent overloads only delegate to setValue, so the same inflation precondition
     * holds.
     */
    public void setContent(int resId)
    {
        setValue(resId);
    }

    public void setContent(String value)
    {
        setValue(value);
    }


    public void setContentBg(int resId)
    {
        textView.setBackgroundResource(resId);
    }

    /**
     * colorRes is a color resource id, not a color value; getColor turns it into the color.
     */
    public void setContentTextColor(int colorRes)
    {
        textView.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * Resolves the resource to a string and goes through setValue(String), so the text field is
     * updated too.
     */
    public void setValue(int resId)
    {
        setValue(getContext().getString(resId));
    }

    /**
     * Keeps the text field in step with what is shown. textView is only assigned in
     * onFinishInflate, so this must run after inflation.
     */
    public void setValue(String value)
    {
        text = value;
        textView.setText(value);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Enabled draws opaque white and disabled draws opaque grey (0xff888888). This overrides
        // any color set with setContentTextColor.
        if (enabled)
            textView.setTextColor(0xffffffff);
        else
            textView.setTextColor(0xff888888);

        textView.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setIsSummaryVisible(boolean visible)
    {

        if (visible){
            summaryView.setVisibility(View.VISIBLE);
        } else {
            summaryView.setVisibility(View.GONE);
        }

    }
}
