package com.cmcm.onews.ui.wave;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch wave of a clickable layout: a shade while pressed and a circle that spreads from the touch
 * point. The click listener runs once the wave has covered the view.
 */
public class WaveEffect {
    private static final long FRAME_DELAY = 16;

    private final View view;
    private final boolean circleBounds;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();

    private float width;
    private float height;
    private float paddingLeft;
    private float paddingRight;
    private float paddingTop;
    private float paddingBottom;

    /** Alpha of the wave at its start. */
    private int waveAlpha = 18;
    /** Alpha of the shade while pressed. */
    private int pressAlpha;
    private int alphaWeight = 4;
    /** Percent of the full radius that the wave grows each frame. */
    private int frameStep = 5;
    private int touchColor;
    private int waveColor;

    private float centerX;
    private float centerY;
    private float radius;
    private float maxRadius;
    private boolean pressed;
    private boolean spreading;
    private boolean clickPending;
    private boolean started;
    private View.OnClickListener clickListener;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!spreading) {
                return;
            }
            radius += maxRadius * frameStep / 100f;
            if (radius >= maxRadius) {
                spreading = false;
                radius = 0;
                view.invalidate();
                if (clickPending) {
                    performClick();
                }
                return;
            }
            view.invalidate();
            view.postDelayed(this, FRAME_DELAY);
        }
    };

    public WaveEffect(View view, boolean circleBounds) {
        this.view = view;
        this.circleBounds = circleBounds;
    }

    /** Clears any wave left from before, so the effect starts idle. */
    public void start() {
        started = true;
        pressed = false;
        spreading = false;
        clickPending = false;
        radius = 0;
        view.removeCallbacks(frame);
    }

    public void setParams(int waveAlpha, int pressAlpha, int alphaWeight, int frameStep) {
        this.waveAlpha = waveAlpha;
        this.pressAlpha = pressAlpha;
        this.alphaWeight = alphaWeight;
        this.frameStep = frameStep > 0 ? frameStep : 1;
    }

    public void setColors(int touchColor, int waveColor) {
        this.touchColor = touchColor;
        this.waveColor = waveColor;
    }

    public void setSize(float height, float width) {
        this.height = height;
        this.width = width;
        maxRadius = (float) Math.sqrt(width * width + height * height);
    }

    public void setPadding(float left, float right, float top, float bottom) {
        paddingLeft = left;
        paddingRight = right;
        paddingTop = top;
        paddingBottom = bottom;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public boolean onTouch(MotionEvent event) {
        if (!started) {
            start();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                clickPending = false;
                centerX = event.getX();
                centerY = event.getY();
                radius = 0;
                spreading = true;
                view.removeCallbacks(frame);
                view.postDelayed(frame, FRAME_DELAY);
                view.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                pressed = false;
                if (event.getX() >= 0 && event.getX() <= width
                        && event.getY() >= 0 && event.getY() <= height) {
                    if (spreading) {
                        clickPending = true;
                    } else {
                        performClick();
                    }
                }
                view.invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                spreading = false;
                clickPending = false;
                radius = 0;
                view.removeCallbacks(frame);
                view.invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    private void performClick() {
        clickPending = false;
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    public void draw(Canvas canvas) {
        if (width <= 0 || height <= 0 || (!pressed && !spreading)) {
            return;
        }
        canvas.save();
        float left = paddingLeft;
        float top = paddingTop;
        float right = width - paddingRight;
        float bottom = height - paddingBottom;
        if (circleBounds) {
            clipPath.reset();
            clipPath.addCircle((left + right) / 2, (top + bottom) / 2,
                    Math.min(right - left, bottom - top) / 2, Path.Direction.CW);
            canvas.clipPath(clipPath);
        } else {
            canvas.clipRect(left, top, right, bottom);
        }
        if (pressed && pressAlpha > 0) {
            paint.setColor(withAlpha(touchColor, pressAlpha));
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (spreading && maxRadius > 0) {
            // The wave fades as it grows: full alpha at the touch point, none at the far corner.
            float progress = radius / maxRadius;
            int alpha = (int) (waveAlpha * alphaWeight * (1f - progress));
            paint.setColor(withAlpha(waveColor, alpha));
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
        canvas.restore();
    }

    private static int withAlpha(int color, int alpha) {
        alpha = Math.max(0, Math.min(255, alpha));
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
