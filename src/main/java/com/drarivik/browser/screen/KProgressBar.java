/*
 * Drives the bar from tab load events on a 0–1000 scale with its own staged animation instead of
 * following raw progress. The state machine goes Init → Going, a 0→850 animation, then Grading,
 * 850→950 over three seconds with the optional sweep, then Waiting at 950. Completion animates up
 * to 1000 and then fades the bar out. A single animator reports to this object's listener methods,
 * and release detaches them before cancelling so that a replaced animation does not advance the
 * state.
 */
package com.drarivik.browser.screen;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import com.drarivik.browser.KTabController;
import com.drarivik.browser.MainController;

public class KProgressBar extends KDefaultProgressBar implements
		ValueAnimator.AnimatorListener, ValueAnimator.AnimatorUpdateListener,
		KTabController.IKTabStateChangedListener {
	/**
	 * Progress values use a 0–1000 scale; load callbacks deliver 0–100, which is multiplied by 10.
	 */
	private static int gradingStartProgress = 850;
	private static int gradingEndProgress = 950;
	private static int fullProgress = 1000;

	private static long goingDuration = 1000;
	private static long gradingDuration = 3000;
	private static long completeDuration = 400;
	
	private ValueAnimator animator;
	
	private int startProgress;
	private int targetProgress;
	private int currentProgress;
	
	
	private enum ProgressState {
		Init, Going, Grading, Waiting, Completed
	}
	
	private ProgressState state = ProgressState.Init;
	private MainController.PageType pageState = MainController.PageType.None;
	private boolean progressShown = false;
	
	private void startAnimator(long duration, TimeInterpolator interpolator) {
		animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(duration);
		animator.addListener(KProgressBar.this);
		animator.addUpdateListener(KProgressBar.this);
		
		animator.setInterpolator(interpolator);			
		animator.start();
	}
	
	/**
	 * Listeners are removed before cancel, because cancel would otherwise deliver onAnimationEnd
	 * and move the state machine or hide the bar.
	 */
	private void release() {
		if (animator != null) {
			animator.removeListener(KProgressBar.this);
			animator.removeUpdateListener(KProgressBar.this);
			animator.cancel();
			animator = null;
		}
	}
	
	public KProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onProgressChanged(int progress) {
		progress *= 10;
		boolean complete = tryCompleteProgress(progress);
		if (!complete) {
			applyProgress(progress);
		}
	}

	private void applyProgress(int progress) {

		showOnce();
		// Once an animation cycle is running, partial progress reports are ignored; only a full
		// value gets past this check.
		if (progress < fullProgress && (state == ProgressState.Going
				|| state == ProgressState.Grading || state == ProgressState.Waiting)) {
			return;
		}
		release();

		if (progress < fullProgress) {
			startProgress = 0;
			targetProgress = gradingStartProgress;
			currentProgress = startProgress;
			setProgress(currentProgress);
			// scaleDuration gives 1000 × (850 − 0) / 850 = 1000 ms for the first stage.
			startAnimator(scaleDuration(goingDuration),
					new AccelerateDecelerateInterpolator());
			
			state = ProgressState.Going;
		} else {
			// Reached only for values above 1000, because exactly 1000 is caught by
			// tryCompleteProgress.
			state = ProgressState.Completed;
			setProgress(fullProgress);
		}
	}

	@Override
	public void onStateChanged(int state) {
		int progress = state * 10;
		tryCompleteProgress(progress);
	}
	
	private boolean tryCompleteProgress(int progress) {
		boolean complete = false;
		// On the home page any report completes the bar at once, without the fill animation;
		// otherwise only a value of exactly 1000 completes it.
		if (pageState == MainController.PageType.HomePage) {
			if (this.state != ProgressState.Completed) {
				completeProgress(true);
			}
			complete = true;
		} else if (progress == 1000) {
			if (this.state != ProgressState.Completed) {
				completeProgress(false);
			}
			complete = true;
		}

		return complete;
	}
	
	private long scaleDuration(long base){
		// Shortens the base time by the share of the range still to cover; targetProgress must be
		// nonzero.
		return base * (targetProgress - startProgress) / targetProgress;
	}
	
	private void completeProgress(boolean instantly) {
		state = ProgressState.Completed;
		release();
		if (instantly) {
			hide();
		} else {
			showOnce();
			startProgress = currentProgress;
			targetProgress = fullProgress;
			state = ProgressState.Completed;
			setProgress(currentProgress);
			// E.g. from 950 the fill takes 400 × 50 / 1000 = 20 ms, and from 0 it takes the full
			// 400 ms.
			startAnimator(scaleDuration(completeDuration), new AccelerateInterpolator());
		}
	}
	
	private void showOnce() {
		if (!progressShown) {
			progressShown = true;
			setVisibility(View.VISIBLE, false);
		}
	}

	@Override
	public void onIconChanged(Bitmap icon) {
		
	}

	@Override
	public void onUrlChanged(final String url, final String title) {
		
	}

	@Override
	public void onAnimationStart(Animator animator) {
		
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		release();

		// Going hands over to Grading, Grading settles into Waiting, and the end of the completion
		// fill hides the bar.
		if (state == ProgressState.Going) {
			startProgress = gradingStartProgress;
			targetProgress = gradingEndProgress;
			currentProgress = startProgress;
			
			// Sets the sweep's filled-width denominator to the 0–1000 scale used here.
			setSpecialMaxProgress(fullProgress);
			if (isIndeterminate()) {
				startIndeterminate();
			}
			setProgress(currentProgress);
			startAnimator(gradingDuration, new AccelerateDecelerateInterpolator());
			state = ProgressState.Grading;
		} else if (state == ProgressState.Grading) {
			state = ProgressState.Waiting;
		} else if (state == ProgressState.Completed) {
			hide();
		}
	}

	private void hide() {
		if (progressShown) {
			progressShown = false;
			setVisibility(View.INVISIBLE, true);
		}
	}
	
	@Override
	public void onAnimationCancel(Animator arg0) {
		
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {
		
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animator) {
		float fraction = (Float) animator.getAnimatedValue();
		// Linear mix between start and target; in Grading, fraction 0.5 gives 850 + 0.5 × 100 =
		// 900.
		currentProgress = (int) (fraction * (targetProgress - startProgress) + startProgress);
		setProgress(currentProgress);
	}

	@Override
	public void onPageStateChanged(int state) {
	}
}
