/*
 * Draws a background bitmap with a circular progress arc over it in a white stroke. Progress is
 * stored as the arc's end angle in degrees, starting from the top at -90. The view measures itself
 * as a square sized by the background, so setBackground must be called before the first measure
 * pass. Nothing is drawn until a background, an oval and a paint all exist.
 */
package com.drarivik.browser.view.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.browser.utils.BrowserLog;
import com.telbenex.cc.R;

public class CircleProgressBar extends View {
    private static final String TAG = "CircleProgressBar";
    private Paint paint;
    private Context context;
    private int progress;
    private Bitmap background;
    private RectF ovalBound;
    
    /**
     * Leaves the paint unset, so a view made this way draws nothing.
     */
    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    public CircleProgressBar(Context context, RectF ovalBound) {
        super(context);
        this.context = context;
        this.ovalBound = ovalBound;
        this.initPaint(context, Color.WHITE, context.getResources().getDimensionPixelSize(R.dimen.cp));
    }
    
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.initPaint(context, Color.WHITE, context.getResources().getDimensionPixelSize(R.dimen.cp));
    }
    
    private void initPaint(Context context, int color, float size) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size);
        paint.setColor(color);
    }
    
    /**
     * The drawable is cast to BitmapDrawable. Only a missing resource is caught and logged, and
     * that case leaves the previous background in place.
     */
    public void setBackground(int resId) {
        try {
            BitmapDrawable drawable = (BitmapDrawable)this.getResources().getDrawable(resId);
            background = drawable.getBitmap();
        } catch (Resources.NotFoundException e) {
            BrowserLog.error(TAG, "setBackground " + e.toString());
        }
    }
    
    public void setOvalBound(RectF ovalBound) {
        this.ovalBound = ovalBound;
    }

    /**
     * Clamps to -90..450, which is a sweep of 0 to 540 degrees once onDraw adds 90.
     */
    public void setProgress(int progress) {
        if (progress < -90) progress = -90;
        if (progress > 450) progress = 450;
        this.progress = progress;
        invalidate();
    }
    
    public void setProgress(float fraction) {
        float percent = Math.max(0.0f, Math.min(1.0f, fraction));
        // Maps a fraction to an end angle: 0 gives -90 (no arc), 0.5 gives 90 (half circle) and 1
        // gives 270 (full circle); values outside 0..1 are clamped first.
        setProgress((int)((percent - 0.25) * 360));
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (null != background && null != ovalBound && null != paint) {
            canvas.drawBitmap(background, 0, 0, null);
            // Starts at -90, the top, and sweeps progress + 90 degrees clockwise as a stroke, not
            // a filled wedge.
            canvas.drawArc(ovalBound, -90.0f, progress + 90, false, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        // Uses the background's width for both sides and ignores the measure specs.
        setMeasuredDimension(background.getWidth(), background.getWidth());
    }
}
