/*
 * ImageView that shows a spinning MaterialProgressDrawable and sizes it from its own measured size
 * and styled attributes. Attributes are read once in the constructor. Each layout pass recomputes
 * the diameter and the drawable's geometry, reinstalls the drawable and starts it if the view is
 * visible. Attaching, detaching and visibility changes stop, show or hide the drawable to keep it
 * in step with the view.
 */
package com.cmcm.onews.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cmcm.onews.sdk.OnewsResources;

public class MareriaProgressBar extends ImageView {
    private int arrowHeight;
    private int arrowWidth;
    /**
     * initAttributes replaces it with progressColor.
     */
    private int[] colors = new int[]{Color.BLACK};
    private int diameter;
    private int innerRadius;
    private MaterialProgressDrawable progressDrawable;
    private int progressColor;
    private int strokeWidth;

    public MareriaProgressBar(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public MareriaProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public MareriaProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray attributeArray = context.obtainStyledAttributes(attrs, OnewsResources.Styleables.onews_sdk_mlpb, defStyleAttr, 0);
        float density = getContext().getResources().getDisplayMetrics().density;
        this.progressColor = attributeArray.getColor(OnewsResources.Styleables.onews_sdk_mlpb_onews__mlpb_progress_color, -15108398);
        this.colors = new int[]{this.progressColor};
        // Unset inner radius and arrow sizes default to -1, which onLayout reads as "derive from
        // stroke width or diameter"; stroke width defaults to 3 dp.
        this.innerRadius = attributeArray.getDimensionPixelOffset(OnewsResources.Styleables.onews_sdk_mlpb_onews__mlpb_inner_radius, -1);
        this.strokeWidth = attributeArray.getDimensionPixelOffset(OnewsResources.Styleables.onews_sdk_mlpb_onews__mlpb_progress_stoke_width, (int) (3.0f * density));
        this.arrowWidth = attributeArray.getDimensionPixelOffset(OnewsResources.Styleables.onews_sdk_mlpb_onews__mlpb_arrow_width, -1);
        this.arrowHeight = attributeArray.getDimensionPixelOffset(OnewsResources.Styleables.onews_sdk_mlpb_onews__mlpb_arrow_height, -1);
        // The TypedArray is returned to the system here and must not be read afterwards.
        attributeArray.recycle();
        this.progressDrawable = new MaterialProgressDrawable(getContext(), this);
        super.setImageDrawable(this.progressDrawable);
    }

    public void stopAnimation() {
        if (this.progressDrawable != null && this.progressDrawable.isRunning()) {
            this.progressDrawable.stop();
        }
    }

    public void startAnimation() {
        // Start and stop check isRunning first, so repeated calls do nothing extra.
        if (this.progressDrawable != null && !this.progressDrawable.isRunning()) {
            this.progressDrawable.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.progressDrawable != null) {
            // On attach the drawable is stopped and shown only if the view is VISIBLE.
            // requestLayout leads to onLayout, which restarts it.
            this.progressDrawable.stop();
            this.progressDrawable.setVisible(getVisibility() == VISIBLE, false);
            requestLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.progressDrawable != null) {
            this.progressDrawable.stop();
            this.progressDrawable.setVisible(false, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.diameter = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (this.diameter <= 0) {
            // With no measured size the fallback is 56 times the density truncated to int first:
            // at density 1.5 that is 1 * 56 = 56 px, not 84.
            this.diameter = ((int) getContext().getResources().getDisplayMetrics().density) * 56;
        }
        this.progressDrawable.setColorSchemeColors(this.colors);
        // Inner radius defaults to (diameter - 2 * stroke) / 4 and the arrow to 4 by 2 strokes.
        // For example, diameter 112 and stroke 6 give (112 - 12) / 4 = 25 and an arrow of 24 by
        // 12. An inner radius of 0 or less takes the default, but arrow sizes do so only when
        // negative, so an arrow size of 0 is kept.
        this.progressDrawable.setSizeParameters((double) this.diameter, (double) this.diameter, (double) (this.innerRadius <= 0 ? (this.diameter - (this.strokeWidth * 2)) / 4 : this.innerRadius), this.strokeWidth, this.arrowWidth < 0 ? (float) (this.strokeWidth * 4) : (float) this.arrowWidth, this.arrowHeight < 0 ? (float) (this.strokeWidth * 2) : (float) this.arrowHeight);
        // Setting the same drawable again is ignored by ImageView, so clearing it first makes the
        // view re-read the drawable's new size.
        super.setImageDrawable(null);
        super.setImageDrawable(this.progressDrawable);
        this.progressDrawable.setAlpha(255);
        if (getVisibility() == VISIBLE) {
            this.progressDrawable.start();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (this.progressDrawable != null) {
            this.progressDrawable.setVisible(visibility == VISIBLE, false);
            if (visibility != VISIBLE) {
                this.progressDrawable.stop();
            } else if (this.progressDrawable.isRunning()) {
                this.progressDrawable.stop();
                this.progressDrawable.start();
            } else {
                this.progressDrawable.start();
            }
        }
    }
}
