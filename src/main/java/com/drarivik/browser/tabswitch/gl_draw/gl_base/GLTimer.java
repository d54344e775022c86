package com.drarivik.browser.tabswitch.gl_draw.gl_base;

import android.animation.TimeInterpolator;
import android.os.SystemClock;
import android.view.animation.LinearInterpolator;

import javax.microedition.khronos.opengles.GL10;

/**
 * A value animation stepped by the GL renderer, one step per drawn frame.
 */
public class GLTimer implements GLRender.IRenderFrame {

    public interface OnAnimatListener {
        void onTimerStart(float value);

        /** value is the interpolated value, t the elapsed fraction of the duration. */
        void onTimerUpdate(float value, float t);

        void onTimerEnd(float value);
    }

    private final float from;
    private final float to;
    private final long duration;
    private final OnAnimatListener listener;
    private TimeInterpolator interpolator = new LinearInterpolator();
    private long startTime;
    private long lastTime;
    private float currentValue;
    private float velocity;
    private boolean running = false;

    private GLTimer(float from, float to, long duration, OnAnimatListener listener) {
        this.from = from;
        this.to = to;
        this.duration = Math.max(1, duration);
        this.listener = listener;
        this.currentValue = from;
    }

    public static GLTimer create(float from, float to, long duration, OnAnimatListener listener) {
        return new GLTimer(from, to, duration, listener);
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        if (interpolator != null) {
            this.interpolator = interpolator;
        }
    }

    public void start() {
        startTime = lastTime = SystemClock.uptimeMillis();
        currentValue = from;
        velocity = 0;
        running = true;
        if (listener != null) {
            listener.onTimerStart(from);
        }
        GLRender.addRenderFrame(this);
        GLRender.setPaused(false);
    }

    /** Stops at the current value; the listener still gets its end call. */
    public void cancel() {
        if (running) {
            finish();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    /** In value units per second. */
    public float getCurrentVelocity() {
        return velocity;
    }

    @Override
    public void onFrame(GL10 gl) {
        if (!running) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        float t = Math.min(1.0f, (now - startTime) / (float) duration);
        float value = from + (to - from) * interpolator.getInterpolation(t);
        if (now > lastTime) {
            velocity = (value - currentValue) * 1000.0f / (now - lastTime);
        }
        lastTime = now;
        currentValue = value;
        if (listener != null) {
            listener.onTimerUpdate(value, t);
        }
        if (t >= 1.0f) {
            finish();
        }
    }

    private void finish() {
        running = false;
        GLRender.removeRenderFrame(this);
        if (listener != null) {
            listener.onTimerEnd(currentValue);
        }
    }
}
