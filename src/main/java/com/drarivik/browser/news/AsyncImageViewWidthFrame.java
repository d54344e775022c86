/*
 * Draws a rectangular outline over the image of an async image view, after the image, so the frame
 * sits on top; its color and stroke width can be changed.
 */
package com.drarivik.browser.news;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.news.ui.AsyncImageView;

public class AsyncImageViewWidthFrame extends AsyncImageView {

    private Paint framePaint = new Paint();
    private Rect frameRect;

    public AsyncImageViewWidthFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.parseColor("#19000000"));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1);
        frameRect = new Rect();
    }

    /**
     * The rectangle is inset by 1 px from the measured size, so a 100 by 80 view gets a frame from
     * (1,1) to (99,79).
     */
    private void drawFrame(Canvas canvas) {
        frameRect.top = 1;
        frameRect.left = 1;
        frameRect.right = getMeasuredWidth() - 1;
        frameRect.bottom = getMeasuredHeight() - 1;
        
        canvas.drawRect(frameRect, framePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawFrame(canvas);
    }

    /**
     * The setters change only the paint; the new look shows on the next draw.
     */
    public void setFrameColor(int color) {
        framePaint.setColor(color);
    }

    public void setFrameWidth(float width) {
        framePaint.setStrokeWidth(width);
    }
}
