package com.drarivik.browser.view.impl;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch of the setting rows: a rounded track with a round thumb. A tap toggles it and
 * tells the listener; setChecked moves the thumb without telling anyone, setSwitchState jumps.
 */
public class KSwitchButton extends View {

    public enum ButtonType {
        NORMAL,
        ADBLOCK,
    }

    public interface OnKCheckBoxOnCheckListener {
        void onCheckChanged(View view, boolean checked);
    }

    private static final int COLOR_OFF = 0xFFBDBDBD;
    private static final int COLOR_ON = 0xFF2196F3;
    private static final int COLOR_ON_ADBLOCK = 0xFF4CAF50;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    // 0 is the off position of the thumb, 1 the on position.
    private float position;
    private ButtonType buttonType = ButtonType.NORMAL;
    private OnKCheckBoxOnCheckListener listener;
    private ValueAnimator animator;

    public KSwitchButton(Context context) {
        this(context, null);
    }

    public KSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setButtonType(ButtonType type) {
        buttonType = type;
        invalidate();
    }

    public void setKCheckBoxOnCheckListener(OnKCheckBoxOnCheckListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setSwitchState(boolean checked) {
        if (animator != null) {
            animator.cancel();
        }
        this.checked = checked;
        position = checked ? 1f : 0f;
        invalidate();
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(position, checked ? 1f : 0f);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        setChecked(!checked);
        if (listener != null) {
            listener.onCheckChanged(this, checked);
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (44 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2f;
        int onColor = buttonType == ButtonType.ADBLOCK ? COLOR_ON_ADBLOCK : COLOR_ON;
        paint.setColor(position >= 0.5f ? onColor : COLOR_OFF);
        track.set(0, 0, w, h);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float cx = radius + (w - 2 * radius) * position;
        canvas.drawCircle(cx, radius, radius - 2 * getResources().getDisplayMetrics().density, paint);
    }
}
