/*
 * An AsyncImageView that draws a one-pixel stroked rectangle in a translucent black over the
 * image. The Paint and Rect are set up once in the constructor and reused on every draw.
 */
package com.news.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

public class AsyncImageViewWidthFrame extends AsyncImageView {

    private Paint borderPaint = new Paint();
    private Rect borderRect;

    public AsyncImageViewWidthFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.parseColor("#19000000"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1);

        borderRect = new Rect();

    }

    /**
     * Insets the border by 1 px from the measured size; a 100 by 60 view gets a rectangle from
     * (1,1) to (99,59).
     */
    private void drawBorder(Canvas canvas) {
        borderRect.top = 1;
        borderRect.left = 1;
        borderRect.right = getMeasuredWidth() - 1;
        borderRect.bottom = getMeasuredHeight() - 1;
        canvas.drawRect(borderRect, borderPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw so the border lies on top of the image.
        drawBorder(canvas);
    }
}
