/*
 * Tunes the wave-effect layout for use as a list item root. It sets fixed colors and wave
 * parameters on creation, draws the effect after the children in dispatchDraw, and notifies
 * registered ad objects when the view leaves the window. The effect field comes from the parent
 * class, whose constructor creates it before init runs here.
 */
package com.cmcm.onews.ui.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.cmcm.onews.ad.IONewsAdDetached;
import com.cmcm.onews.sdk.SdkLogger;

import java.util.ArrayList;
import java.util.List;

public class NewsItemRootLayout extends RectClickRelativeLayout {
    private List<IONewsAdDetached> detachedAds = new ArrayList<>();
    private boolean dispatchDrawEnabled = true;

    public NewsItemRootLayout(Context context) {
        super(context);
        init();
    }

    public NewsItemRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackMoveColor(328965, 328965);
        setWaveParams(18, 0, 4, 5);
        // Stops the parent's onDraw from drawing the effect, so it is drawn only in dispatchDraw,
        // on top of the children.
        setIsDispatchDraw(true);
    }

    @Override
    public void setWaveParams(int waveAlpha, int pressAlpha, int alphaWeight, int frameStep) {
        if (this.effect != null) {
            this.effect.setParams(waveAlpha, pressAlpha, alphaWeight, frameStep);
        }
    }

    public void addDetachedAd(IONewsAdDetached detachedAd) {
        // Nulls and duplicates are ignored, so each ad is notified at most once per detach.
        if (detachedAd != null && this.detachedAds != null && !this.detachedAds.contains(detachedAd)) {
            this.detachedAds.add(detachedAd);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
            if (this.effect != null && this.dispatchDrawEnabled) {
                this.effect.draw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.detachedAds != null && !this.detachedAds.isEmpty()) {
            if (SdkLogger.enabled) {
                SdkLogger.debug("NewsItemRootLayout onDetachedFromWindow");
            }
            for (IONewsAdDetached detachedAd : this.detachedAds) {
                detachedAd.onDetached();
            }
            // After clearing, ads must register again to be notified on a later detach.
            this.detachedAds.clear();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Replaces the parent's version rather than calling it; padding is passed to the effect
        // before the size, and the size goes height first.
        if (h > 0 && w > 0 && this.effect != null) {
            this.effect.setPadding((float) getPaddingLeft(), (float) getPaddingRight(), (float) getPaddingTop(), (float) getPaddingBottom());
            this.effect.setSize((float) h, (float) w);
        }
    }

    public void setBackMoveColor(int colorTouch, int colorAnim) {
        if (this.effect != null) {
            this.effect.setColors(colorTouch, colorAnim);
        }
    }
}
