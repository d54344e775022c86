/*
 * A layout holding two panels with labels that are themed from the night-mode setting and slide
 * vertically into or out of place. onFinishInflate looks up the panels and labels, reads the slide
 * distance, applies the theme once and sets the left panel to its single height. Every public
 * method uses those looked-up views, so each one requires inflation to have finished. animateIn
 * and animateOut drive both panels through a single AnimatorSet and report to the caller's
 * listener. Click listeners go to the two panels rather than to the layout itself.
 */
package com.drarivik.browser.view.draggrid;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.style.DragGridMaskViewStyle;
import com.telbenex.cc.R;

public class DragGridMaskView extends RelativeLayout {
	private TextView leftLabel;
	private LinearLayout leftPanel;
	private TextView rightLabel;
	private LinearLayout rightPanel;
	/**
	 * Pixel size of dimen a4, which is also the single-height value used by updatePanelHeight.
	 */
	private int slideOffset;

	public DragGridMaskView(Context context) {
		super(context);
	}

	public DragGridMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragGridMaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		leftPanel = ((LinearLayout) findViewById(R.id.lg));
		rightPanel = ((LinearLayout) findViewById(R.id.le));
		leftLabel = ((TextView) findViewById(R.id.r1));
		rightLabel = ((TextView) findViewById(R.id.r0));
		Resources res = getContext().getResources();
		slideOffset = res.getDimensionPixelSize(R.dimen.a4);
		applyTheme();
		updatePanelHeight(false);
	}

	public void animateIn(Animator.AnimatorListener listener) {
		// animateOut passes the same four values with each from/to pair swapped, so it reverses
		// this slide.
		AnimatorSet animator = DragAnimations.createVerticalTranslationSet(leftPanel, rightPanel,
				-slideOffset, 0.0f, slideOffset, 0.0f);
		animator.addListener(listener);
		animator.start();
	}

	public void animateOut(Animator.AnimatorListener listener) {
		AnimatorSet animator = DragAnimations.createVerticalTranslationSet(leftPanel, rightPanel, 0.0f,
				-slideOffset, 0.0f, slideOffset);
		animator.addListener(listener);
		animator.start();
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		leftPanel.setOnClickListener(listener);
		rightPanel.setOnClickListener(listener);
	}

	private void applyTheme() {
		// The theme is read once, during inflation; later night-mode changes are not applied to
		// this view.
		boolean nightMode = SettingsModel.getInstance().isNightMode();
		int modelStyle = nightMode ? 256
				: 0;
		int res = DragGridMaskViewStyle.getResource(modelStyle,
				0);
		leftPanel.setBackgroundResource(res);
		res = DragGridMaskViewStyle.getResource(modelStyle,
				1);
		rightPanel.setBackgroundResource(res);

		res = DragGridMaskViewStyle.getResource(modelStyle,
				2);
		int color = getResources().getColor(res);
		leftLabel.setTextColor(color);
		rightLabel.setTextColor(color);

		res = DragGridMaskViewStyle.getResource(modelStyle,
				3);
		Drawable drawable = getResources().getDrawable(res);
		// setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
		// first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		rightLabel.setCompoundDrawables(drawable, null, null, null);
	}

	public void updatePanelHeight(boolean doubleHeight) {
        // The layout params are cast to RelativeLayout's type, and only the left panel is resized;
        // doubleHeight chooses between dimen a8 and a4.
        LayoutParams params = (LayoutParams) leftPanel.getLayoutParams();
        Resources res = getResources();
        params.height = res.getDimensionPixelSize(doubleHeight ? R.dimen.a8: R.dimen.a4);
        leftPanel.setLayoutParams(params);
	}
}
