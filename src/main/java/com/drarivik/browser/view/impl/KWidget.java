/*
 * Abstract base for preference-style rows with an icon, a title and a summary. The constructor
 * reads these values and their text sizes from the KPref styleable and hands the same array to the
 * subclass through applyAttributes. It then inflates the subclass layout into this row.
 * onFinishInflate binds the three views by fixed ids, which every subclass layout must contain,
 * and fills in only the values that were given. The row takes focus and clicks as one unit, and
 * setEnabled switches the text between white and grey.
 */
package com.drarivik.browser.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbenex.res.AttrStyleables;
import com.telbenex.cc.R;

public abstract class KWidget extends LinearLayout {

    protected ImageView icon;
    protected TextView titleView;
    protected TextView summaryView;

    protected int iconRes;
    protected String title = null;
    protected int titleTextSize;
    protected String summary = null;
    protected int summaryTextSize;

    public KWidget(Context context, AttributeSet attrs) {
        // Delegates with a default style of 0.
        this(context, attrs, 0);
    }

    public KWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read before inflation because onFinishInflate, which the framework calls
        // after construction, depends on these fields.
        readAttributes(context, attrs);
        initViews();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Values are read by fixed index from the KPref styleable. An icon of 0 means no icon, and
        // a size of 0 keeps the layout's own size.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrStyleables.StyleAttrs.KPref);

        iconRes = a.getResourceId(5, 0);
        title = a.getString(10);
        titleTextSize = a.getInt(12, 0);
        summary = a.getString(7);
        summaryTextSize = a.getInt(8, 0);
        // The subclass sees the array before it is recycled and must not keep it after this call
        // returns.
        applyAttributes(a);

        a.recycle();
    }

    private void initViews() {
        // getLayout runs inside the superclass constructor, before any subclass field
        // initialisers, so it should return a constant.
        inflate(getContext(), getLayout(), this);
        ImageView ico = (ImageView) findViewById(R.id.mz);
    }

    protected abstract void applyAttributes(TypedArray a);

    protected abstract int getLayout();

    @Override
    protected void onFinishInflate() {
        icon = (ImageView) findViewById(R.id.mz);
        // The icon is only made visible when one was given, so the layout decides its default
        // visibility.
        if(iconRes != 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconRes);
            icon.setScaleType(ScaleType.CENTER);
        }
        titleView = (TextView) findViewById(R.id.rx);
        if(!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            if (titleTextSize!=0) {
                // Sizes from attributes are applied in scaled pixels.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
            }
        }
        summaryView = (TextView) findViewById(R.id.yp);
        if(!TextUtils.isEmpty(summary)) {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(summary);
            if (summaryTextSize!=0) {
                summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, summaryTextSize);
            }
        }

        setGravity(Gravity.CENTER_VERTICAL);
        setFocusable(true);
        setClickable(true);
        // Blocking descendants keeps focus on the row instead of its inner views.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Needs the title and summary views to be bound, so call it only after onFinishInflate.
        if (enabled) {
            // -0x777778 below is 0xFF888888, opaque grey.
            titleView.setTextColor(Color.WHITE);

            summaryView.setTextColor(Color.WHITE);
        } else {
            titleView.setTextColor(-0x777778);

            summaryView.setTextColor(-0x777778);
        }

        titleView.setEnabled(enabled);
        summaryView.setEnabled(enabled);

        super.setEnabled(enabled);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int res) {
        // Takes a colour resource id, not a colour value.
        titleView.setTextColor(getResources().getColor(res));
    }

    public void setSummary(String summary) {
        summaryView.setText(summary);
    }
}
