/*
 * Top bar for an edit mode, with a select-all toggle and a done action. The toggle keeps its state
 * in its own label: toggleSelectAll compares the current text with the two cached strings to
 * choose between onSelectAll and onDeselectAll, then flips the label. show slides the bar down
 * from above to 0, and hide slides it up by its height and sets it GONE when that animation ends.
 */
package com.drarivik.browser.view.impl;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbenex.cc.R;

public class PopupEditTitle extends LinearLayout implements View.OnClickListener {

    public interface OnEditChangeListener {
        void onSelectAll();

        void onDeselectAll();

        void onDone();
    }

    private OnEditChangeListener listener;
    private TextView selectAllText;
    private TextView doneText;
    private String selectAllLabel;
    private String deselectAllLabel;

    public PopupEditTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupEditTitle(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dx:
                toggleSelectAll();
                break;
            case R.id.dy:
                if (listener != null) {
                    listener.onDone();
                }
                break;
        }
    }

    public void show() {
        float y = getTranslationY();

        // A translation of 0 means the bar is at rest, so it is first moved up by its height to
        // make the slide start from above. Any other value, such as a hidden or half-moved bar,
        // animates from where it is.
        if (y == 0) {
            setTranslationY(-getHeight());
        }

        setVisibility(View.VISIBLE);
        animateTo(0, false);

        // 初始显示全部选择
        setSelectAllBottonText(false);
    }

    public void hide() {
        animateTo(-getHeight(), true);
    }

    /**
     * @param selected 当前是否选择了全部项
     */
    public void setSelectAllBottonText(boolean selected) {
        // true means every item is selected, so the button offers deselect-all.
        if (selected) {
            selectAllText.setText(deselectAllLabel);
        } else {
            selectAllText.setText(selectAllLabel);
        }
    }

    public void setOnEditChangeListener(OnEditChangeListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        selectAllText = (TextView) findViewById(R.id.dx);
        doneText = (TextView) findViewById(R.id.dy);
        
        // The select-all text set here is the same string that is cached as selectAllLabel below.
        doneText.setText(R.string.rq);
        selectAllText.setText(R.string.rt);

        selectAllText.setOnClickListener(this);
        doneText.setOnClickListener(this);

        // 初始化选中文字
        selectAllLabel = getResources().getString(R.string.rt);
        // Both labels are cached for comparison in toggleSelectAll. If the button text is set to
        // anything else, a tap does nothing.
        deselectAllLabel = getResources().getString(R.string.ru);
    }

    private void toggleSelectAll() {
        String text = selectAllText.getText().toString();
        // For example, while the label reads the rt string, a tap calls onSelectAll and the label
        // changes to the ru string. The next tap calls onDeselectAll and the label changes back.
        if (text.equals(selectAllLabel)) {
            if (listener != null) {
                listener.onSelectAll();
            }
            setSelectAllBottonText(true);
        } else if (text.equals(deselectAllLabel)) {
            if (listener != null) {
                listener.onDeselectAll();
            }
            setSelectAllBottonText(false);
        }
    }

    private void animateTo(int y, final boolean hide) {
        ViewPropertyAnimator anim = animate();
        // The previous listener is cleared before cancelling, so an interrupted hide cannot set
        // GONE after a new show.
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
                // Only a hide animation that runs to its end makes the bar GONE.
                if (hide) {
                    PopupEditTitle.this.setVisibility(View.GONE);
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
