/*
 * A toast with a custom view. After show, an icon loops every 1.5 s: it fades in while shrinking,
 * rises, then fades out, and the message text appears after 1 s. applyCustomView installs the
 * view. The loop stops on cancel or when the toast's view is detached.
 */
package com.drarivik.browser.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.browser.utils.BrowserUtils;
import com.telbenex.cc.R;

import org.chromium.base.ThreadUtils;

public class CustomToast extends Toast {

	private View view;
	private ImageView icon;
	private TextView messageView;

	private ValueAnimator animator;
	/**
	 * Eases the icon's rise inside the update listener, separate from the animator's own linear
	 * timing.
	 */
	Interpolator interpolator;
	/**
	 * Lets cancel within the first 500 ms stop the delayed start, so no loop begins after the
	 * toast is gone.
	 */
	private boolean active;


	public CustomToast(Context context){
		super(context);
		view = LayoutInflater.from(context).inflate(R.layout.as, null);
		icon = (ImageView) view.findViewById(R.id.h_);
		messageView = (TextView) view.findViewById(R.id.ha);

		interpolator = new AccelerateDecelerateInterpolator();

		// The toast removes its view when it times out, which ends the loop.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				if (animator != null) {
					animator.cancel();
				}
				animator = null;
			}
		});
	}

	public void applyCustomView(){
		super.setView(view);
	}


	@Override
	public void show() {
		super.show();
		active = true;
		ThreadUtils.postOnUiThreadDelayed(new Runnable() {
			@Override
			public void run() {
				if (!active) {
					return;
				}
				startAnimation();

			}
		}, 500);

		ThreadUtils.postOnUiThreadDelayed(new Runnable() {
			@Override
			public void run() {
				messageView.setVisibility(View.VISIBLE);
			}
		}, 1000);
	}

	@Override
	public void cancel() {
		super.cancel();
		active = false;
		if(animator != null){
			animator.cancel();
		}
		animator = null;
	}

	private void startAnimation() {
		icon.setVisibility(View.VISIBLE);

		// 上升距离
		final int distance = BrowserUtils.getScreenHeight()/2 + BrowserUtils.getScreenHeight()/4 - BrowserUtils.getScreenHeight()/4;

		// A running loop is stopped first so two animators never drive the icon at once.
		if (animator != null && animator.isRunning()) {
			animator.cancel();
		}

		animator = ValueAnimator.ofFloat(0f, 1f);

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (float) animation.getAnimatedValue();

				// For fraction 0.1, alpha is 0.4 and scale is 1.5 - 0.4 * 0.5 = 1.3. Between 0.25
				// and 0.75 the icon is opaque at 1.0. At 0.9, alpha is 0.4.
				float scaleT = 0.25f;
				float scale = 1f;
				float alpha = 1f;

				// 0 - 0.25  icon出现
				// 0.25 - 1   icon 上升, 0.75 - 1 渐隐

				if (fraction <= scaleT) {
					alpha = fraction / scaleT;
					scale = 1.5f - fraction / scaleT * (1f - 0.5f);
				} else if (fraction >= 1f - scaleT) {
					alpha = (1f - fraction) / scaleT;
				}

				// Maps 0.25 to 1 onto 0 to 1 so the rise starts after the fade-in. For example,
				// 0.625 maps to 0.5, which eases to 0.5, giving an animY of distance / 2.
				fraction = Math.max(fraction - scaleT, 0f)/(1f-scaleT);
				int animY = (int) (interpolator.getInterpolation(fraction) * distance);

				icon.setAlpha(alpha);
				icon.setScaleX(scale);
				icon.setScaleY(scale);
				// A negative translation moves the icon upward.
				icon.setTranslationY(-animY);
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		animator.setDuration(1500);
		// Repeats without end, so only cancel or detaching the view stops it.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		// Linear timing makes the fraction track elapsed time, and the phase logic applies its own
		// easing.
		animator.setInterpolator(new LinearInterpolator());
		animator.start();
	}


}
