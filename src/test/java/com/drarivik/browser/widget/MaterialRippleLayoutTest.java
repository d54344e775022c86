package com.drarivik.browser.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaterialRippleLayoutTest {

    private int clicks;

    @Test
    public void createPutsTheRippleInTheViewsPlaceAndTapsClickTheView() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout row = new LinearLayout(context);
        TextView first = new TextView(context);
        TextView second = new TextView(context);
        row.addView(first, new LinearLayout.LayoutParams(0, 48, 1));
        row.addView(second, new LinearLayout.LayoutParams(0, 48, 1));
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks++;
            }
        });

        MaterialRippleLayout ripple = MaterialRippleLayout.on(second)
                .rippleColor(0xFF000000).rippleAlpha(0.2f).rippleOverlay(true).create();

        assertSame(ripple, row.getChildAt(1));
        assertSame(second, ripple.getChildAt(0));
        assertEquals(1f, ((LinearLayout.LayoutParams) ripple.getLayoutParams()).weight, 0f);

        ripple.layout(0, 0, 100, 48);
        ripple.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ripple.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(1, clicks);

        // a release outside the frame is no tap
        ripple.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ripple.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 300, 10, 0));
        assertEquals(1, clicks);
    }
}
