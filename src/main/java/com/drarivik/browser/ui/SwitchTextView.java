/*
 * TextView that, after each layout, sets its top padding so the top compound drawable, the
 * drawable padding and one line of text sit vertically centred, plus a fixed screen-ratio offset.
 * The height and top drawable are cached so repeated layouts skip the work. Every constructor
 * prepares three paints before use, and drawing is left to TextView.
 */
package com.drarivik.browser.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drarivik.browser.utils.ScreenUtils2;

public class SwitchTextView extends TextView {
	private Paint basePaint;
	private Paint textPaint;
	private Paint badgePaint;
	private Context context;
	private int lastHeight;
	private Drawable lastDrawable;
	
	public SwitchTextView(Context context) {
		super(context);
		basePaint = new Paint();
		textPaint = new Paint();
		badgePaint = new Paint();
		this.context = context;
		
		initPaints();
	}

	public SwitchTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		basePaint = new Paint();
		textPaint = new Paint();
		badgePaint = new Paint();
		this.context = context;
		
		initPaints();
	}

	public SwitchTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		basePaint = new Paint();
		textPaint = new Paint();
		badgePaint = new Paint();
		this.context = context;
		
		initPaints();
	}
	
	
	private void initPaints() {
		basePaint.setAntiAlias(true);
		
		badgePaint.setAntiAlias(true);
		badgePaint.setColor(Color.parseColor("#eb5347"));
		
		textPaint.setTextSize(ScreenUtils2.spToPx(11));
		textPaint.setColor(Color.WHITE);
		textPaint.setAntiAlias(true);	
	}
	
	/**
	 * Example: height 100, drawable 40, drawable padding 8 and text height ceil(15.2) = 16 leave
	 * 36, so the padding is 18 after truncating 18.5. The top padding becomes 18 plus the ratio
	 * offset. Content taller than the view gives negative padding, and the bottom padding is never
	 * changed.
	 */
	public void setPadding() {
        int height = this.getHeight();
        // Index 1 is the top drawable.
        Drawable drawable = this.getCompoundDrawables()[1];
        // Returns early when nothing changed, so the layout requested by the padding change stops
        // here. Because the cache starts at 0 and null, a view of height 0 with no top drawable is
        // skipped too.
        if (lastHeight == height && lastDrawable == drawable) {
        	return;
        }
        
        lastHeight = height;
        lastDrawable = drawable;
        
        int drawableHeight = drawable == null ? 0 : drawable.getBounds().height();
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        int drawablePadding = this.getCompoundDrawablePadding();
        float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
        int padding = (int) ((lastHeight - drawableHeight - drawablePadding - textHeight) / 2f + 0.5f);
        
        int aboveOffset = padding;
        this.setPadding(this.getPaddingLeft(), aboveOffset + ScreenUtils2.heightRatioToPx(3.5f),
                this.getPaddingRight(), this.getPaddingBottom());
        
    }

	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		setPadding();

	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		
	}

	
}
