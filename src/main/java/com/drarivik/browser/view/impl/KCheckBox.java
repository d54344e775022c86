/*
 * A settings row that wraps a KSwitchButton and reports check changes to one outside listener.
 * applyAttributes reads the starting checked state (index 1) and text (index 9). onFinishInflate
 * applies them to the switch, and when the text equals string w3 the switch uses the ADBLOCK
 * button type. A click anywhere on the row flips the switch and notifies the listener. The row
 * also registers itself as the switch's own listener, so both paths end in onCheckChanged, which
 * always passes this row as the source.
 */
package com.drarivik.browser.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telbenex.cc.R;

public class KCheckBox extends KWidget implements View.OnClickListener,KSwitchButton.OnKCheckBoxOnCheckListener {

    private Context context;
    private boolean checked;
    private KSwitchButton switchButton;
    private KSwitchButton.OnKCheckBoxOnCheckListener checkListener;
    private String text;

    public KCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public KCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

    }

    @Override
    protected void applyAttributes(TypedArray typedArray) {
        checked = typedArray.getBoolean(1, false);
        text = typedArray.getString(9);
    }

    @Override
    protected int getLayout() {
        return R.layout.co;
    }

    @Override
    protected void onFinishInflate() {
        switchButton = ((KSwitchButton)findViewById(R.id.yr));
        // The context and empty-text checks stop the string comparison from running without a
        // context or text to compare.
        if ( (this.context != null) && (!(TextUtils.isEmpty(text))) && ( context.getResources().getString(R.string.w3).equals(text))){
            switchButton.setButtonType(KSwitchButton.ButtonType.ADBLOCK);
        }
        summaryView = ((TextView) findViewById(R.id.yp));
        // Applies the checked value read from index 1 before the listeners are wired, so it
        // triggers no notification here.
        switchButton.setSwitchState(checked);
        super.onFinishInflate();
        // The row becomes its own click listener after the superclass finishes inflating.
        setOnClickListener(this);
        switchButton.setKCheckBoxOnCheckListener(this);

    }

    @Override
    public void onClick(View view) {
        // Flips the current switch state: false becomes true and true becomes false.
        boolean newChecked = false;
        if (!this.switchButton.isChecked())
            newChecked = true;

        this.switchButton.setChecked(newChecked);
        onCheckChanged(view, newChecked);
    }

    @Override
    public void onCheckChanged(View view, boolean isChecked) {
        // Passes this row, not the incoming view, so listeners always receive the KCheckBox
        // whichever path fired.
        if (checkListener != null)
            checkListener.onCheckChanged(this, isChecked);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true when not clickable takes every touch away from the children, so the
        // switch cannot be toggled directly.
        if (!isClickable())
            return true;
        return super.onInterceptTouchEvent(event);

    }

    public void setOnCheckListener(KSwitchButton.OnKCheckBoxOnCheckListener listener) {
        checkListener = listener;
    }

    /**
     * Changes only the switch; this method itself does not call onCheckChanged.
     */
    public void setChecked(boolean isChecked) {
        switchButton.setChecked(isChecked);
    }

    public boolean isChecked() {
        return switchButton.isChecked();
    }

    public void setIsSummaryVisible(boolean visible) {
        if (visible){
            summaryView.setVisibility(View.VISIBLE);
        } else {
            summaryView.setVisibility(View.GONE);
        }

    }


    @Override
    public void setSummary(String string) {
        summaryView.setText(string);
    }


}
