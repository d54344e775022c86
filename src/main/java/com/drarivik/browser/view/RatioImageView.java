/*
 * An ImageView whose measured height follows its measured width divided by a ratio, and which can
 * stroke a border rectangle over the drawn image. The constructor reads the ratio, border width
 * and border color from styled attributes once; onMeasure uses the ratio and onDraw uses the
 * border paint built there.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telbenex.res.AttrStyleables;

public class RatioImageView extends ImageView {

    private final int borderColor;
    private final float ratio;
    private final int borderWidth;
    /**
     * Created only when borderWidth is greater than 0 and null otherwise; onDraw checks
     * borderWidth before using it.
     */
    private Paint borderPaint;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, AttrStyleables.StyleAttrs.ImageRatioLayout);
        ratio = a.getFloat(2, 2.0f);
        borderWidth = a.getDimensionPixelSize(1, 0);
        borderColor = a.getColor(0, Color.WHITE);
        if (borderWidth > 0) {
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
        }
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Width 300 with ratio 2.0 gives height 150, with the fraction cut off by the int
            // cast; a ratio of 0 or less skips this block and keeps the parent's height spec.
            int height = (int) ((float) width / ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() != null && borderWidth > 0) {
            // A stroke is centered on its path, so insetting by half the width keeps the whole
            // stroke inside the view; width 4 gives a rectangle from 2 to getWidth() - 2.
            int borderOffset = borderWidth / 2;
            canvas.drawRect(borderOffset, borderOffset, getWidth() - borderOffset, getHeight() - borderOffset, borderPaint);
        }
    }
}
