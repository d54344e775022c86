package com.drarivik.browser.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.telbenex.cc.R;

/**
 * Row showing one text button. Title text and size come from attribute indices 3 and 4, with 0 as
 * an unset size.
 */
public class KButtonItem extends KWidget {

    protected int textSize;
    protected TextView titleView3;
    protected String text;

    public KButtonItem(Context paramContext,AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
    }

    @Override
    protected void onFinishInflate()
    {
        titleView3 = (TextView)findViewById(R.id.a1t);

        if (!TextUtils.isEmpty(text))
        {
            titleView3.setVisibility(View.VISIBLE);
            titleView3.setText(text);

            // 0 means no size attribute, so the layout's text size is kept.
            if (textSize != 0)
                titleView3.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        }


        super.onFinishInflate();
    }

    @Override
    protected void applyAttributes(TypedArray paramTypedArray)
    {
        text = paramTypedArray.getString(3);
        textSize = paramTypedArray.getInt(4, 0);
    }

    @Override
    protected int getLayout() {
        return R.layout.cm;
    }

    /**
     * Both setContent forms only forward to setValue.
     */
    public void setContent(int paramInt)
    {
        setValue(paramInt);
    }

    public void setContent(String paramString)
    {
        setValue(paramString);
    }


    public void setContentBg(int paramInt)
    {
        titleView3.setBackgroundResource(paramInt);
    }

    public void setContentTextColor(int paramInt)
    {
        titleView3.setTextColor(getResources().getColor(paramInt));
    }

    /**
     * Resolves a string resource id, then stores and shows it like the String form.
     */
    public void setValue(int paramInt)
    {
        setValue(getContext().getString(paramInt));
    }

    /**
     * Keeps the text field in step with what is shown. titleView3 is only assigned in
     * onFinishInflate, so this must run after inflation.
     */
    public void setValue(String paramString)
    {
        text = paramString;
        titleView3.setText(paramString);
    }

    @Override
    public void setEnabled(boolean paramBoolean)
    {
        // Enabled text is opaque white and disabled text opaque grey. This replaces any color set
        // earlier through setContentTextColor.
        if (paramBoolean)
            titleView3.setTextColor(0xffffffff);
        else
            titleView3.setTextColor(0xff888888);

        titleView3.setEnabled(paramBoolean);
        super.setEnabled(paramBoolean);
    }

    public void setIsSummaryVisible(boolean paramBoolean)
    {

        if (paramBoolean){
            summaryView.setVisibility(View.VISIBLE);
        } else {
            summaryView.setVisibility(View.GONE);
        }

    }
}
