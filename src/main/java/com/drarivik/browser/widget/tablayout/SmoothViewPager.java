package com.drarivik.browser.widget.tablayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose page changes run on customScroller, so its owner sets their speed, and that
 * can be scrolled by an offset and snapped back to the current page (the menu's scroll hint).
 */
public class SmoothViewPager extends ViewPager implements KViewPager {

    public Scroller customScroller;
    private Scroller installedScroller;

    public SmoothViewPager(Context context) {
        super(context);
    }

    public SmoothViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(android.support.v4.view.PagerAdapter adapter) {
        installScroller();
        super.setAdapter(adapter);
    }

    // ViewPager keeps its scroller private; the custom one replaces it once per assignment.
    private void installScroller() {
        if (customScroller == null || customScroller == installedScroller) {
            return;
        }
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, customScroller);
            installedScroller = customScroller;
        } catch (Exception e) {
            installedScroller = null;
        }
    }

    public boolean canScrollForward() {
        return canScrollHorizontally(1);
    }

    public boolean canScrollBackward() {
        return canScrollHorizontally(-1);
    }

    /**
     * Scrolls the content as a finger moving by offset would: -540 moves 540 px toward the next
     * page. Returns false when no smooth scroll could start.
     */
    public boolean scrollByOffset(float offset) {
        installScroller();
        if (installedScroller == null || (int) offset == 0) {
            return false;
        }
        installedScroller.startScroll(getScrollX(), 0, (int) -offset, 0);
        ViewCompat.postInvalidateOnAnimation(this);
        return true;
    }

    /**
     * Brings the current page back into place, smoothly or at once.
     */
    public void resetScroll(boolean smooth) {
        int pageWidth = getWidth() - getPaddingLeft() - getPaddingRight() + getPageMargin();
        int target = getCurrentItem() * pageWidth;
        if (smooth && installedScroller != null) {
            installedScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            if (installedScroller != null) {
                installedScroller.abortAnimation();
            }
            scrollTo(target, 0);
        }
    }
}
