package com.drarivik.browser.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Frame around one clickable view that draws a spreading circle from the touch point. Made in
 * layouts, or around an existing view with on(view)...create(), which puts the frame in the
 * view's place. A tap clicks this frame when it has a click listener, else the wrapped view.
 */
public class MaterialRippleLayout extends FrameLayout {

    private static final int DURATION = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private boolean overlay;
    private boolean roundedCorners;
    // 1 rounds the corners on the left side, 2 those on the right, anything else all four.
    private int cornerSide;
    private float cornerRadius;
    private float touchX;
    private float touchY;
    private float radius;
    private ValueAnimator animator;

    public MaterialRippleLayout(Context context) {
        this(context, null);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(0xFF000000);
        paint.setAlpha((int) (255 * 0.2f));
    }

    public static RippleBuilder on(View view) {
        return new RippleBuilder(view);
    }

    private View getChildView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                startRipple();
                setPressed(true);
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (event.getX() >= 0 && event.getX() <= getWidth()
                        && event.getY() >= 0 && event.getY() <= getHeight()) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                endRipple();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        if (hasOnClickListeners()) {
            return super.performClick();
        }
        View child = getChildView();
        return child != null && child.performClick();
    }

    /** The wrapped view takes the listener, so the click reports that view, as callers compare. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        View child = getChildView();
        if (child != null) {
            child.setOnClickListener(listener);
        } else {
            super.setOnClickListener(listener);
        }
    }

    private void startRipple() {
        if (animator != null) {
            animator.cancel();
        }
        float maxX = Math.max(touchX, getWidth() - touchX);
        float maxY = Math.max(touchY, getHeight() - touchY);
        float end = (float) Math.sqrt(maxX * maxX + maxY * maxY);
        animator = ValueAnimator.ofFloat(0, end);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isPressed()) {
                    endRipple();
                }
            }
        });
        animator.start();
    }

    private void endRipple() {
        radius = 0;
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (!pressed && (animator == null || !animator.isRunning())) {
            endRipple();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!overlay) {
            drawRipple(canvas);
        }
        super.dispatchDraw(canvas);
        if (overlay) {
            drawRipple(canvas);
        }
    }

    private void drawRipple(Canvas canvas) {
        if (radius <= 0) {
            return;
        }
        int save = canvas.save();
        if (roundedCorners) {
            bounds.set(0, 0, getWidth(), getHeight());
            float r = cornerRadius;
            float left = cornerSide == 2 ? 0 : r;
            float right = cornerSide == 1 ? 0 : r;
            clipPath.reset();
            clipPath.addRoundRect(bounds, new float[]{left, left, right, right, right, right, left, left},
                    Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        canvas.drawCircle(touchX, touchY, radius, paint);
        canvas.restoreToCount(save);
    }

    /**
     * Collects the ripple settings for one view; create() wraps the view.
     */
    public static class RippleBuilder {
        private final View child;
        private int color = 0xFF000000;
        private float alpha = 0.2f;
        private boolean overlay;
        private boolean roundedCorners;
        private int cornerSide;
        private int cornerRadius;

        private RippleBuilder(View child) {
            this.child = child;
        }

        public RippleBuilder rippleColor(int color) {
            this.color = color;
            return this;
        }

        public RippleBuilder rippleAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public RippleBuilder rippleOverlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        public RippleBuilder roundedCorners(boolean rounded) {
            this.roundedCorners = rounded;
            return this;
        }

        public RippleBuilder cornerSide(int side) {
            this.cornerSide = side;
            return this;
        }

        public RippleBuilder cornerRadius(int radius) {
            this.cornerRadius = radius;
            return this;
        }

        public MaterialRippleLayout create() {
            MaterialRippleLayout layout = new MaterialRippleLayout(child.getContext());
            layout.paint.setColor(color);
            layout.paint.setAlpha((int) (255 * alpha));
            layout.overlay = overlay;
            layout.roundedCorners = roundedCorners;
            layout.cornerSide = cornerSide;
            layout.cornerRadius = cornerRadius;

            ViewGroup.LayoutParams params = child.getLayoutParams();
            ViewGroup parent = (ViewGroup) child.getParent();
            int index = 0;
            if (parent != null) {
                index = parent.indexOfChild(child);
                parent.removeView(child);
            }
            layout.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (parent != null) {
                if (params != null) {
                    parent.addView(layout, index, params);
                } else {
                    parent.addView(layout, index);
                }
            }
            return layout;
        }
    }
}
