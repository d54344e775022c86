/*
 * Provides a GridView that reports a height tall enough for all of its rows, so an enclosing
 * scroll container scrolls it instead of the grid scrolling itself. On each touch-down that it
 * sees while an input method is active, it also hides the soft keyboard.
 */
package com.drarivik.browser.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;

public class NoScrollGridView extends GridView{

    /**
     * Spacing in dp, scaled by display density and subtracted from the measured height.
     */
    private static final int VERTICAL_SPACE = 1;
    /**
     * With one column, onMeasure counts one row per item.
     */
    private static final int MAX_COLUMNS    = 1;

    public NoScrollGridView(Context context) {
        super(context);
        init();
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private InputMethodManager mImm = null;

    /**
     * Called from every constructor, so the keyboard handling in onInterceptTouchEvent always has
     * an InputMethodManager.
     */
    private void init() {
        mImm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with an unspecified height, and the code treats what remains after removing
        // padding and both fading edges as the height of a single row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int topSpace    = getListPaddingTop();
        int bottomSpace = getListPaddingBottom();
        int viewHeight  = getMeasuredHeight() - (topSpace + bottomSpace)
                          - getVerticalFadingEdgeLength() * 2;
        int cnt         = getCount();
        int rows        = cnt / MAX_COLUMNS + ((cnt % MAX_COLUMNS != 0) ? 1 : 0);
        // Example: a row of 50px, 4 items, 8px top and bottom padding and density 2 gives 50*4 +
        // 16 - 2 + 2 = 214px.
        viewHeight      = viewHeight * rows + topSpace + bottomSpace
                          - (int)(VERTICAL_SPACE * getResources().getDisplayMetrics().density)
                          + 2;
        setMeasuredDimension(getMeasuredWidth(), viewHeight);

    }

    /**
     * Ceiling division of items by columns: 5 items in 2 columns gives 2 + 1 = 3. Zero or negative
     * inputs give 0.
     */
    public static int getRows(int colomns, int itemCount) {
        int rows = 0;
        if (colomns > 0 && itemCount > 0) {
            rows = (itemCount % colomns == 0) ? 0 : 1;
            rows += itemCount / colomns;
        }
        return rows;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);
        // The keyboard is hidden only on ACTION_DOWN, and super's result is still returned, so
        // interception behaves as in GridView.
        if (mImm.isActive() && ev.getAction() == MotionEvent.ACTION_DOWN) {
            mImm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        return result;
    }
}
