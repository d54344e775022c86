package com.drarivik.browser.core.kandroidwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FastScrollDelegateTest {

    /** A page 3000 px long in a view 1000 px high. */
    static class Page extends View implements FastScrollDelegate.FastScrollable {
        int range = 3000;
        int cancelled;
        FastScrollDelegate delegate;

        Page(Context context) {
            super(context);
        }

        @Override
        public void superOnTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                cancelled++;
            }
        }

        @Override
        public int superComputeVerticalScrollExtent() {
            return getHeight();
        }

        @Override
        public int superComputeVerticalScrollOffset() {
            return getScrollY();
        }

        @Override
        public int superComputeVerticalScrollRange() {
            return range;
        }

        @Override
        public View getFastScrollableView() {
            return this;
        }

        @Override
        public FastScrollDelegate getFastScrollDelegate() {
            return delegate;
        }

        @Override
        public void setNewFastScrollDelegate(FastScrollDelegate fastScrollDelegate) {
            delegate = fastScrollDelegate;
        }
    }

    private Page page;
    private FastScrollDelegate delegate;

    @Before
    public void setUp() {
        page = new Page(RuntimeEnvironment.getApplication());
        page.layout(0, 0, 500, 1000);
        delegate = new FastScrollDelegate.Builder(page)
                .thumbDrawable(new ColorDrawable(0xff888888))
                .dynamicHeight(false)
                .build();
        delegate.setThumbSize(20, 50);
        delegate.onAttachedToWindow();
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void draggingTheThumbToTheBottomScrollsToTheEnd() {
        assertTrue(delegate.awakenScrollBars());
        assertTrue(delegate.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 490, 10)));
        assertEquals(1, page.cancelled);

        // the thumb's top moves over a 950 px track; its middle is half way down
        assertTrue(delegate.onTouchEvent(event(MotionEvent.ACTION_MOVE, 490, 485)));
        assertEquals(1000, page.getScrollY());
        assertTrue(delegate.onTouchEvent(event(MotionEvent.ACTION_MOVE, 490, 2000)));
        assertEquals(2000, page.getScrollY());
        assertTrue(delegate.onTouchEvent(event(MotionEvent.ACTION_UP, 490, 2000)));
        assertFalse(delegate.onTouchEvent(event(MotionEvent.ACTION_MOVE, 490, 10)));
        assertEquals(2000, page.getScrollY());
    }

    @Test
    public void touchesMissTheThumbUntilItShowsAndBesideIt() {
        assertFalse(delegate.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 490, 10)));
        delegate.awakenScrollBars();
        assertFalse(delegate.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 10)));
        assertFalse(delegate.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 490, 500)));
        assertEquals(0, page.cancelled);
    }

    @Test
    public void thumbHidesWhenTheWindowGoesAndNeverShowsForAShortPage() {
        delegate.awakenScrollBars();
        delegate.onWindowVisibilityChanged(View.GONE);
        assertFalse(delegate.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 490, 10)));

        page.range = 800;
        assertFalse(delegate.awakenScrollBars());

        page.range = 3000;
        delegate.onDetachedFromWindow();
        assertFalse(delegate.awakenScrollBars());
    }
}
