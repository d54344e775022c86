/*
 * Bottom action bar for an edit mode, with a move action and a clear action. Clicks on either
 * action go to an OnEditChangeListener. The enable setters recolour the labels, and the clear
 * setter also swaps its icon. Both actions start disabled after inflation. show and hide slide the
 * bar along translationY between 0 and its own height, and the bar becomes GONE once a hide
 * animation ends.
 */
package com.drarivik.browser.view.impl;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbenex.cc.R;

public class PopupEditFoot extends LinearLayout implements View.OnClickListener {

    public interface OnEditChangeListener {
        void onClear();

        void onMove();
    }

    private RelativeLayout moveLayout;
    private RelativeLayout clearLayout;
    private TextView moveText;
    private TextView clearText;
    private OnEditChangeListener listener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The ids match the layouts wired in initViews. A disabled layout does not deliver
            // clicks, so a disabled action never reaches the listener.
            case R.id.e3:
                if (listener != null) {
                    listener.onMove();
                }
                break;
            case R.id.e1:
                if (listener != null) {
                    listener.onClear();
                }
                break;
        }
    }

    public PopupEditFoot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupEditFoot(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Made visible before the slide starts, so the movement back to 0 can be seen.
        animateTo(0, false);
    }

    public void hide() {
        // Slides down by the bar's own height. If the bar has not been laid out, the height is 0,
        // so it only turns GONE without moving.
        animateTo(getHeight(), true);
    }

    public void setOnEditChangeListener(OnEditChangeListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        moveLayout = (RelativeLayout) findViewById(R.id.e3);
        clearLayout = (RelativeLayout) findViewById(R.id.e1);
        moveText = (TextView) findViewById(R.id.e2);
        clearText = (TextView) findViewById(R.id.e0);
        moveLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);

        // Both actions start disabled until the owner enables them.
        setClearnLayoutEnable(false);
        setMoveLayoutEnable(false);
    }

    public void setMoveLayoutEnable(boolean enabled) {
        moveLayout.setEnabled(enabled);
        // b5 is used when enabled and b6 when disabled, the same pair the clear label uses.
        int color = enabled ? getResources().getColor(R.color.b5) : getResources().getColor(R.color.b6);
        moveText.setTextColor(color);

    }

    public void setClearnLayoutEnable(boolean enabled) {
        clearLayout.setEnabled(enabled);
        int color = enabled ? getResources().getColor(R.color.b5) : getResources().getColor(R.color.b6);
        clearText.setTextColor(color);

        Drawable draw;

        if (enabled) {
            draw = getResources().getDrawable(R.drawable.ky);
        } else {
            draw = getResources().getDrawable(R.drawable.kz);
        }

        // setCompoundDrawables draws nothing without bounds, so the icon is sized to its minimum
        // width and height. The padding of 6 is in pixels.
        draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
        clearText.setCompoundDrawables(draw, null, null, null);
        clearText.setCompoundDrawablePadding(6);
    }

    private void animateTo(int y, final boolean hide) {
        ViewPropertyAnimator anim = animate();
        // The old listener is dropped before cancelling, so a cancelled hide cannot run its end
        // callback and set GONE during a new show.
        anim.setListener(null);
        anim.cancel();
        anim.translationY(y);
        anim.setDuration(200);
        anim.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The hide flag is captured for each call, so only a hide animation that finishes
                // makes the bar GONE.
                if (hide) {
                    PopupEditFoot.this.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }
}
