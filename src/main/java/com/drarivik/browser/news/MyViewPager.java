/*
 * A ViewPager whose page scroll duration can be scaled and which forwards configuration changes to
 * a single listener. At construction it uses reflection to replace the pager's private scroller
 * with a subclass that multiplies each duration by a factor. It reuses the pager's own static
 * interpolator, so the easing curve stays the same.
 */
package com.drarivik.browser.news;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class MyViewPager extends ViewPager {
    public class ScrollerCustomDuration extends Scroller {

        private double durationFactor = 1.0;

        public ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setFactor(double factor) {
            durationFactor = factor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
        }
    }

    public interface OnConfigurationChangedListener {
        public void onConfigChanged(Configuration newConfig);
    }

    private ScrollerCustomDuration scroller = null;
    private OnConfigurationChangedListener configListener;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // If the private fields cannot be found or set, the exception is dropped, the stock
        // scroller stays in place and this.scroller stays null.
        try {
            replaceScroller();
        } catch (Exception e) {

        }
    }

    private void replaceScroller() throws Exception {
        Class<?> viewpager = ViewPager.class;
        Field scroller = viewpager.getDeclaredField("mScroller");
        scroller.setAccessible(true);
        Field interpolator = viewpager.getDeclaredField("sInterpolator");
        interpolator.setAccessible(true);

        // The interpolator field is static, so it is read with a null receiver.
        this.scroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolator.get(null));
        scroller.set(this, this.scroller);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (configListener != null) {
            configListener.onConfigChanged(newConfig);
        }
    }

    public void setOnConfigurationChangedListener(OnConfigurationChangedListener listener) {
        configListener = listener;
    }

    /**
     * Affects only scrolls started after the call.
     */
    public void setScrollDurationFactor(double factor) {
        scroller.setFactor(factor);
    }
}
