/*
 * A View that paints an optional Drawable at its own size adjusted by four pixel offsets, with the
 * drawable anchored at the view's top-left corner.
 */
package com.drarivik.browser.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class BgPainter extends View {
    public BgPainter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (painterDrawable != null) {
            // The width works out to (right - left) + offsetRight - offsetLeft; e.g. a 200 px view
            // with offsets left 10 and right -5 gives 185. Bounds start at 0,0, so the offsets
            // change only the size, not the position.
            int w = mRight + offsetRight - (mLeft + offsetLeft);
            int h = mBottom + offsetBottom - (mTop + offsetTop);
            painterDrawable.setBounds(0, 0, w, h);
            painterDrawable.draw(canvas);
        }
    }

    private Drawable painterDrawable;

    /**
     * Neither setter invalidates, so the new drawable appears only on the next redraw; setOffset
     * does invalidate.
     */
    public void setPainterDrawable(Drawable pDrawable) {
        painterDrawable = pDrawable;
    }

    public void setPainterDrawable(int id) {
        try {
            // If the id is missing, the exception is swallowed and the previous drawable stays.
            painterDrawable = getContext().getResources().getDrawable(id);
        } catch (Resources.NotFoundException e) {
        }
    }

    public void setOffset(int left, int top, int right, int bottom) {
        offsetLeft = left;
        offsetRight = right;
        offsetTop = top;
        offsetBottom = bottom;
        invalidate();
    }

    private int offsetLeft = 0;
    private int offsetRight = 0;
    private int offsetTop = 0;
    private int offsetBottom = 0;
}
