/*
 * Draws, behind a row of tab views, a colored indicator under the selected tab and vertical
 * dividers between neighboring tabs. The owner feeds page-scroll progress through
 * onViewPagerPageChanged, and each change triggers a redraw. Colors come from a custom colorizer
 * when one is set, otherwise from a default one whose color arrays repeat by position. Setting
 * default colors clears the custom colorizer.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Used internally by {@link SlidingTabLayout} to draw the indicator and
 * dividers.
 */
class SlidingTabStrip extends LinearLayout {

	private final int selectedIndicatorThickness;
	private final Paint indicatorPaint;
	/**
	 * A fraction of the strip height, clamped to 0 to 1 in onDraw; 0.5 gives dividers half the
	 * strip's height.
	 */
	private final float dividerHeight;
	private final Paint dividerPaint;
	private final int bottomBorderThickness;
	private final Paint bottomBorderPaint;
	private final int defaultBorderColor;
	private final SimpleTabColorizer defaultColorizer;
	private SlidingTabLayout.TabColorizer customColorizer;
	private int selectedPosition;
	private float selectionOffset;

	SlidingTabStrip(Context context) {
		this(context, null);
	}

	SlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A LinearLayout skips onDraw by default, and this call is needed for the indicator and
		// dividers to be drawn.
		setWillNotDraw(false);

		final float density = getResources().getDisplayMetrics().density;

		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.colorForeground,
				outValue, true);
		final int themeForegroundColor = outValue.data;
		// Keeps the theme foreground RGB but replaces its alpha with 0x26. The divider default
		// uses 0x20.
		defaultBorderColor = modulateColor(themeForegroundColor, (byte) 0x26);
		defaultColorizer = new SimpleTabColorizer();
		defaultColorizer.setIndicatorColors(0xFF33B5E5);
		defaultColorizer.setDividerColors(modulateColor(themeForegroundColor,
				(byte) 0x20));

		bottomBorderThickness = (int) (2 * density);
		bottomBorderPaint = new Paint();
		bottomBorderPaint.setColor(defaultBorderColor);
		
		selectedIndicatorThickness = (int) (8 * density);
		indicatorPaint = new Paint();
		
		dividerHeight = 0.5f;
		dividerPaint = new Paint();
		dividerPaint.setStrokeWidth((int) (1 * density));
	}

	void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
		customColorizer = customTabColorizer;
		invalidate();
	}

	void setIndicatorColors(int... colors) {
		customColorizer = null;
		defaultColorizer.setIndicatorColors(colors);
		invalidate();
	}

	void setDividerColors(int... colors) {
		customColorizer = null;
		defaultColorizer.setDividerColors(colors);
		invalidate();
	}

	/**
	 * position is the tab on the left of the scroll, and offset runs from 0 to 1 toward the next
	 * tab.
	 */
	void onViewPagerPageChanged(int position, float positionOffset) {
		selectedPosition = position;
		selectionOffset = positionOffset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int height = getHeight();
		final int childCount = getChildCount();
		
		// Example: a strip 48px tall gives dividers 24px long starting 12px from the top.
		final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeight),
				1f) * height);
		
		final SlidingTabLayout.TabColorizer tabColorizer = customColorizer != null ? customColorizer
				: defaultColorizer;

		// draw indicator line
		if (childCount > 0) {
			// selectedPosition must be a valid child index here; otherwise getChildAt returns
			// null.
			View selectedTitle = getChildAt(selectedPosition);
			int left = selectedTitle.getLeft();
			int right = selectedTitle.getRight();
			int color = tabColorizer.getIndicatorColor(selectedPosition);

			// The indicator moves and blends colors only while scrolling toward an existing next
			// tab. Example: offset 0.25, current left 0 and next left 100 gives left=25.
			if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
				int nextColor = tabColorizer
						.getIndicatorColor(selectedPosition + 1);
				if (color != nextColor) {
					color = blendColors(nextColor, color, selectionOffset);
				}

				// Draw the selection partway between the tabs
				View nextTitle = getChildAt(selectedPosition + 1);
				left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset)
						* left);
				right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset)
						* right);
			}

			indicatorPaint.setColor(color);
			canvas.drawRect(left, height - selectedIndicatorThickness, right,
					height, indicatorPaint);
		}
		
		final int separatorTop = (height - dividerHeightPx) / 2;
		// There is one divider at the right edge of each tab except the last.
		for (int i = 0; i < childCount - 1; i++) {
			View child = getChildAt(i);
			dividerPaint.setColor(tabColorizer.getDividerColor(i));
			canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
					separatorTop + dividerHeightPx, dividerPaint);
		}
	}

	/**
	 * Set the alpha value of the {@code color} to be the given {@code alpha}
	 * value.
	 */
	private static int modulateColor(int color, byte alpha) {
		return Color.argb(alpha, Color.red(color), Color.green(color),
				Color.blue(color));
	}

	/**
	 * Blend {@code color1} and {@code color2} using the given ratio.
	 * 
	 * @param ratio
	 *            of which to blend. 1.0 will return {@code color1}, 0.5 will
	 *            give an even blend, 0.0 will return {@code color2}.
	 */
	private static int blendColors(int color1, int color2, float ratio) {
		final float inverseRatio = 1f - ratio;
		float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
		float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
		float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
		// Channels are weighted and truncated, and the result is fully opaque whatever the input
		// alphas.
		return Color.rgb((int) r, (int) g, (int) b);
	}

	private static class SimpleTabColorizer implements
			SlidingTabLayout.TabColorizer {
		private int[] indicatorColors;
		private int[] dividerColors;

		@Override
		public final int getIndicatorColor(int position) {
			// Colors cycle by position: with 2 colors, position 3 uses index 1.
			return indicatorColors[position % indicatorColors.length];
		}

		@Override
		public final int getDividerColor(int position) {
			return dividerColors[position % dividerColors.length];
		}

		void setIndicatorColors(int... colors) {
			indicatorColors = colors;
		}

		void setDividerColors(int... colors) {
			dividerColors = colors;
		}
	}
}
