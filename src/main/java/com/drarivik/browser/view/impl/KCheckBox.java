package com.drarivik.browser.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telbenex.cc.R;

/**
 * Setting row wrapping a KSwitchButton. A click anywhere on the row toggles the switch. Switch
 * changes and row clicks both reach the listener with this row as the source.
 */
public class KCheckBox extends KWidget implements View.OnClickListener,KSwitchButton.OnKCheckBoxOnCheckListener {

    private Context context;
    private boolean checked;
    private KSwitchButton switchButton;
    private KSwitchButton.OnKCheckBoxOnCheckListener checkListener;
    private String text;

    public KCheckBox(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.context = paramContext;
    }

    public KCheckBox(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        this.context = paramContext;

    }

    @Override
    protected void applyAttributes(TypedArray paramTypedArray) {
        checked = paramTypedArray.getBoolean(1, false);
        text = paramTypedArray.getString(9);
    }

    @Override
    protected int getLayout() {
        return R.layout.co;
    }

    @Override
    protected void onFinishInflate() {
        switchButton = ((KSwitchButton)findViewById(R.id.yr));
        // The ADBLOCK button style is chosen only when the row's text attribute equals that
        // resource string exactly.
        if ( (this.context != null) && (!(TextUtils.isEmpty(text))) && ( context.getResources().getString(R.string.w3).equals(text))){
            switchButton.setButtonType(KSwitchButton.ButtonType.ADBLOCK);
        }
        summaryView = ((TextView) findViewById(R.id.yp));
        // Initial state comes from attribute index 1 and defaults to false.
        switchButton.setSwitchState(checked);
        super.onFinishInflate();
        setOnClickListener(this);
        switchButton.setKCheckBoxOnCheckListener(this);

    }

    @Override
    public void onClick(View paramView) {
        boolean bool = false;
        // The new state is always the inverse of the switch's current state.
        if (!this.switchButton.isChecked())
            bool = true;

        this.switchButton.setChecked(bool);
        onCheckChanged(paramView, bool);
    }

    @Override
    public void onCheckChanged(View paramView, boolean paramBoolean) {
        // Reports this row rather than the view that changed, so one listener can tell rows apart.
        if (checkListener != null)
            checkListener.onCheckChanged(this, paramBoolean);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
        // While the row is not clickable, every touch is swallowed here, so the switch inside
        // cannot be toggled either.
        if (!isClickable())
            return true;
        return super.onInterceptTouchEvent(paramMotionEvent);

    }

    public void setOnCheckListener(KSwitchButton.OnKCheckBoxOnCheckListener paramOnKCheckBoxOnCheckListener) {
        checkListener = paramOnKCheckBoxOnCheckListener;
    }

    public void setChecked(boolean paramBoolean) {
        switchButton.setChecked(paramBoolean);
    }

    /**
     * Returns the switch's current state and changes nothing.
     */
    public boolean isChecked() {
        return switchButton.isChecked();
    }

    public void setIsSummaryVisible(boolean paramBoolean) {
        if (paramBoolean){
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
