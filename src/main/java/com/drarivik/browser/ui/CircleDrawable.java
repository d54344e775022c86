/*
 * Drawable that paints an anti-aliased filled circle with a one-dp outline in the given colours.
 * It is sized by the width and height passed to the constructor, not by its bounds.
 */
package com.drarivik.browser.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.drarivik.browser.utils.ScreenUtils2;

public class CircleDrawable extends Drawable {

	private Paint strokePaint;
	private Paint fillPaint;
	private Context context;
	private int width;
	private int height;
	
	public CircleDrawable(Context context, int width, int height, int fillColor, int strokeColor) {
		this.width = width;
		this.height = height;
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(fillColor);
		
		this.context = context;
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(ScreenUtils2.dpToPx(1));
		strokePaint.setColor(strokeColor);
	}
	@Override
	public void draw(Canvas canvas) {
		// The radius comes from width alone, so a non-square size still gives a circle. Integer
		// division drops the odd pixel: width 41 gives centre x and radius 20.
		canvas.drawCircle(width/2, height/2, width/2, fillPaint);
		// Strokes straddle the path, so the radius shrinks by half the stroke width to keep the
		// outline inside the fill's edge.
		canvas.drawCircle(width/2, height/2, width/2-strokePaint.getStrokeWidth()/2, strokePaint);
	}

	@Override
	public void setAlpha(int alpha) {

	}

	@Override
	public void setColorFilter(ColorFilter cf) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

}
