/*
 * Draws a filled triangle in one of four corners chosen by an attribute, then a text label rotated
 * onto the triangle's diagonal and centred in the view. The triangle's path, angle and text bounds
 * are built lazily in onDraw once the view has a size, and then cached.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.telbenex.res.AttrStyleables;

public class CornerTipView extends View {
	private Rect textBounds = new Rect();
	private Path cornerPath = new Path();
	private TextPaint paint;

	private String text;
	private int textColor;
	private int pathColor;
	private int textSize;
	private float offsetX;
	private float offsetY;

	/**
	 * Stays 0 until buildCornerPath picks a corner, so text drawn before sizing is not rotated.
	 */
	private int angle = 0;
	private int corner;

	public CornerTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		readAttributes(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		buildCornerPath();

		paint.setColor(pathColor);
		canvas.drawPath(cornerPath, paint);

		paint.setColor(textColor);
		// The canvas origin moves to the view centre before rotating, so subtracting the text
		// bounds' centre centres the label. offsetX and offsetY then shift it along the rotated
		// axes.
		canvas.translate(getWidth() / 2, getHeight() / 2);
		canvas.rotate(angle);
		canvas.drawText(text, -textBounds.centerX() - offsetX, -textBounds.centerY() - offsetY, paint);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		int defaultTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics());

		// Indices 0 to 6 refer to positions in the CornerTipView styleable array.
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, AttrStyleables.StyleAttrs.CornerTipView, 0, 0);

		text = ta.getString(5);
		textColor = ta.getColor(4, 0);
		pathColor = ta.getColor(3, 0);
		textSize = ta.getDimensionPixelSize(6, defaultTextSize);
		offsetX = ta.getDimension(1, 0);
		offsetY = ta.getDimension(2, 0);
		corner = ta.getInt(0, 0);

		ta.recycle();
	}

	private void buildCornerPath() {
		// With a zero size nothing is built, and the path and text bounds stay empty.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// The path is built once, from the first non-zero size, and a later resize reuses it.
		if (!cornerPath.isEmpty()) {
			return;
		}
		// Corner 0 fills the top-left, 1 the top-right, 2 the bottom-right and 3 the bottom-left.
		// Any other value leaves the path empty and the angle at 0.
		switch (corner) {
			case 0:
				angle = -45;
				cornerPath.moveTo(0, 0);
				cornerPath.lineTo(getWidth(), 0);
				cornerPath.lineTo(0, getHeight());
				break;
			case 1:
				angle = 45;
				cornerPath.moveTo(0, 0);
				cornerPath.lineTo(getWidth(), 0);
				cornerPath.lineTo(getWidth(), getHeight());
				break;
			case 2:
				angle = 135;
				cornerPath.moveTo(getWidth(), 0);
				cornerPath.lineTo(getWidth(), getHeight());
				cornerPath.lineTo(0, getHeight());
				break;
			case 3:
				angle = -135;
				cornerPath.moveTo(0, 0);
				cornerPath.lineTo(getWidth(), getHeight());
				cornerPath.lineTo(0, getHeight());
				break;
			default:
				break;
		}
		cornerPath.close();
		// The text size is set before measuring, so the bounds match what drawText renders.
		paint.setTextSize(textSize);
		paint.getTextBounds(text, 0, text.length(), textBounds);
	}
}
