package com.drarivik.browser.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowLayoutTest {

    /** A chip of fixed size, as the suggestion chips measure. */
    private static class Chip extends View {
        Chip(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(resolveSize(40, widthMeasureSpec), resolveSize(20, heightMeasureSpec));
        }
    }

    @Test
    public void chipsWrapIntoLinesAndLinesPastTheMaximumCollapse() {
        Context context = RuntimeEnvironment.getApplication();
        FlowLayout layout = new FlowLayout(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.flHorizontalSpacing, "10px")
                .addAttribute(R.attr.flVerticalSpacing, "5px")
                .build());
        layout.setMaxLines(2);
        for (int i = 0; i < 6; i++) {
            layout.addView(new Chip(context), new FlowLayout.LayoutParams(40, 20));
        }

        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        // two chips a line: 40 + 10 + 40 fits in 100, a third does not
        assertEquals(50, layout.getChildAt(1).getLeft());
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(25, layout.getChildAt(2).getTop());
        assertEquals(45, layout.getMeasuredHeight());
        // the third line is past setMaxLines(2)
        assertEquals(0, layout.getChildAt(4).getMeasuredWidth());
        assertEquals(0, layout.getChildAt(5).getMeasuredHeight());
    }
}
