/*
 * Relative layout that owns a WaveEffect and feeds it touches, size and a canvas to draw on. The
 * constructor creates and starts the effect. Touches the base view accepts are forwarded to it,
 * and click listeners are handed to the effect instead of the view. The effect draws in onDraw
 * unless setIsDispatchDraw(true) says a subclass draws it elsewhere.
 */
package com.cmcm.onews.ui.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class RectClickRelativeLayout extends RelativeLayout {
    public WaveEffect effect;
    private boolean isDispatchDraw;
    protected boolean touchEnabled;

    public RectClickRelativeLayout(Context context) {
        this(context, null);
    }

    public RectClickRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.effect = null;
        this.touchEnabled = true;
        this.isDispatchDraw = false;
        // ViewGroups skip onDraw by default, so without this the effect would never be drawn here.
        setWillNotDraw(false);
        this.effect = new WaveEffect(this, false);
        this.effect.start();
        // A no-op listener keeps the view clickable; real clicks go through the effect.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setWaveParams(int waveAlpha, int pressAlpha, int alphaWeight, int frameStep) {
        this.effect.setParams(waveAlpha, pressAlpha, alphaWeight, frameStep);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!this.isDispatchDraw) {
            this.effect.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > 0 && w > 0 && this.effect != null) {
            this.effect.setSize((float) h, (float) w);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The effect sees a touch only when the base view consumed it, which the no-op listener
        // makes true for enabled views, and only while touchEnabled is set.
        boolean result = super.onTouchEvent(ev);
        if (!this.touchEnabled) {
            return result;
        }
        if (result) {
            this.effect.onTouch(ev);
        }
        return result;
    }

    public void setIsDispatchDraw(boolean isDispatchDraw) {
        this.isDispatchDraw = isDispatchDraw;
    }

    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.effect.setClickListener(clickListener);
    }
}
