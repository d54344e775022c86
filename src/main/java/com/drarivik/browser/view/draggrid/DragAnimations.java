/*
 * Static factories build the animations the drag grid plays on its item views: property-animator
 * sets that move one or two views or scale a view, and a view Animation that rocks a view as a
 * shake. None of them is started here; the caller starts each returned set or animation, and only
 * the scale set and the shake carry their own duration.
 */
package com.drarivik.browser.view.draggrid;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * View动画辅助类
 *
 */
public class DragAnimations {

	/**
	 * View平移动画
	 */
	public static AnimatorSet createTranslationSet(View target, float fromX,
			float toX, float fromY, float toY) {
		// No duration is set, so both animators run for the ValueAnimator default of 300 ms unless
		// the caller sets one on the returned set.
		ObjectAnimator translationX = ObjectAnimator.ofFloat(target,
				"translationX", fromX, toX);
		ObjectAnimator translationY = ObjectAnimator.ofFloat(target,
				"translationY", fromY, toY);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(translationX, translationY);
		return set;
	}

	/**
	 * View 抖动动画
	 * 
	 */
	public static Animation createShakeAnimation() {
		// Math.random() * 2 lies in [0, 2), so the cast gives 0 or 1 and degree is 1 or 2; each
		// shaken item swings by either 1 or 2 degrees each way about its own centre.
		int degree = (int) (Math.random() * 2) + 1;
		Animation anim = new RotateAnimation(-Float.valueOf(degree),
				Float.valueOf(degree), Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// REVERSE with INFINITE repeats rocks the view back and forth every 120 ms until the
		// animation is cleared or cancelled.
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(120);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());
		return anim;
	}

	/**
	 * 两个view的纵向平移动画
	 */
	public static AnimatorSet createVerticalTranslationSet(View startItem,
			View endItem, float fromY, float toY, float fromY2, float toY2) {
		// Both views move only vertically, and the caller supplies each view's own start and end
		// offsets.
		ObjectAnimator dismissAnim = ObjectAnimator.ofFloat(startItem,
				"translationY", fromY, toY);
		ObjectAnimator showAnim = ObjectAnimator.ofFloat(endItem,
				"translationY", fromY2, toY2);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(dismissAnim, showAnim);
		return set;
	}
	
	/**
	 * view缩放动画
	 */
	public static AnimatorSet createScaleSet(View target,
			Animator.AnimatorListener listener, float from, float to) {
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", from, to);
		scaleXAnim.setDuration(120);
		scaleXAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", from,
				to);
		scaleYAnim.setDuration(120);
		scaleYAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimatorSet set = new AnimatorSet();
		set.playTogether(scaleXAnim, scaleYAnim);
		// The listener is attached to the set, so its end callback fires once, after both 120 ms
		// axes have finished together.
		set.addListener(listener);
		return set;
	}
}
