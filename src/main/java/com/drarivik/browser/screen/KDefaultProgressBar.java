/*
 * Draws a progress bar that can lay a bitmap over its filled part, sweeping it from left to right,
 * and can fade itself out. A private controller owns one ValueAnimator and reuses it for two
 * modes. The first is an endless one-second sweep that updates bitmapX and animFraction and
 * redraws. The second is a 100 ms alpha fade from 1 to 0 that ends by hiding the view. onDraw
 * reads the shared fields animating, animFraction, bitmapX, currentProgress and maxProgress to
 * clip and paint the bitmap. Animator and bitmap are built by initialize and dropped on detach,
 * and setVisibility and startIndeterminate rebuild them when they are null.
 */
package com.drarivik.browser.screen;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import com.telbenex.cc.R;

public class KDefaultProgressBar extends ProgressBar {
	private final static int indeterminateDuration = 1000;
	private final static int dismissDuration = 100;

	public enum AnimationMode {
		Dismiss, KIndeterminate
	}
	
	/**
	 * Turned into verticalInset by scaleByDensity; at density 3 this gives rint(0.6 + 0.5) = 1
	 * pixel trimmed from the top and bottom of the clip.
	 */
	private static float densityFactor = 0.2f;
	private int verticalInset;	
	
	/**
	 * Denominator of the filled-width formula in the sweep and in onDraw, so it must be nonzero;
	 * initialize copies getMax() into it and setSpecialMaxProgress can replace it.
	 */
	private int maxProgress;
	private int currentProgress;
	
	private boolean indeterminate = true;
	/**
	 * True only between the start and end of a sweep; onDraw paints the bitmap only while it is
	 * set.
	 */
	private boolean animating = false;
	
	private int bitmapX;
	private int bitmapWidth;
	private float animFraction;
	private Bitmap bitmap;
	
	private int screenWidth;
	private Paint paint;
	
	private interface IAnimatorController {
		void setup();

		void start(AnimationMode mode);

		void release();

		void cancel();

		AnimationMode getMode();
	}

	private class DefaultAnimatorController implements IAnimatorController {

		private AnimationMode mode;
		private ValueAnimator animator;
		private ValueAnimator.AnimatorUpdateListener updateListener;
		private Animator.AnimatorListener listener;

		@Override
		public void setup() {
			animator = ValueAnimator.ofFloat(0, 1);
			
			updateListener = new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					switch (mode) {
					case KIndeterminate:
						if (getVisibility() == INVISIBLE) {
							cancel();
							break;
						}
						float fraction = (Float)animation.getAnimatedValue();
						animFraction = fraction;
						// The bitmap's right edge runs from 0 to the end of the filled part plus
						// one bitmap width; e.g. width 1080, progress 500 of 1000, bitmap 200
						// gives 0.5 × 740 = 370, drawn at x = 170.
						bitmapX = (int) (fraction * (screenWidth * currentProgress / maxProgress + bitmapWidth)) ;
						invalidate();
						break;
						
					case Dismiss:
						if (getVisibility() == INVISIBLE) {
							cancel();
							break;
						}
						// Keeps the bar full while it fades, so it does not shrink during the
						// dismiss.
						setProgress(maxProgress);
						float a = (Float) animation.getAnimatedValue();
						setAlpha(a);
						break;
	
					default:
						break;
					}

				}

			};

			listener = new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					switch (mode) {
					case KIndeterminate:
						animating = true;
						break;

					default:
						break;
					}
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// ValueAnimator.cancel also delivers onAnimationEnd, so cancelling a fade
					// still hides the view and restores alpha 1.
					switch (mode) {
					case KIndeterminate:
						animating = false;
						break;
					case Dismiss:
						setVisibility(INVISIBLE);
						setAlpha(1);
						break;
					default:
						break;
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			};

			try{
				animator.addListener(listener);
			}catch(Exception npe){			}
			animator.addUpdateListener(updateListener);
		}

		@Override
		public void release() {
			animator.cancel();
			animator.removeAllListeners();
			animator.removeAllUpdateListeners();

			animator = null;
			listener = null;
			updateListener = null;
		}

		@Override
		public void start(AnimationMode mode) {
			// The mode stays set after the animation ends, so onDraw keeps skipping the overlay
			// after a dismiss until the next sweep starts.
			this.mode = mode;
			
			switch (mode) {
			case KIndeterminate:
				animator.setFloatValues(0f, 1f);
				animator.setDuration(indeterminateDuration);
				animator.setRepeatMode(ValueAnimator.RESTART);
				animator.setRepeatCount(ValueAnimator.INFINITE);
				animator.setInterpolator(new LinearInterpolator());
				break;
			case Dismiss:
				animator.setFloatValues(1f, 0f);
				animator.setDuration(dismissDuration);
				animator.setRepeatCount(0);
				animator.setInterpolator(new LinearInterpolator());
				break;
			}

			animator.start();
		}

		@Override
		public void cancel()
		{
			// Before the first start, mode is null and nothing has run, so there is nothing to
			// cancel.
			if (animator != null &&  mode != null){
				animator.cancel();
			}
		}

		@Override
		public AnimationMode getMode() {
			return mode;
		}
	}
	
	private IAnimatorController animatorController;
	public KDefaultProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize(context);
	}

	@Override
	@RemotableViewMethod
	public synchronized void setProgress(int progress) {
		currentProgress = progress;
		super.setProgress(progress);
	}
	
	public void setVisibility(int value, boolean animated) {
		if (null == animatorController) {
			initialize(getContext());
		} 
		// An animated hide fades out first; the view becomes INVISIBLE only when the fade ends.
		if (animated && value == View.INVISIBLE) {
			animatorController.start(AnimationMode.Dismiss);
		} else {
			// Cancelling comes first because a cancelled fade hides the view in onAnimationEnd;
			// setting the visibility afterwards makes the requested value win.
			animatorController.cancel();
			setVisibility(value);
			setProgress(0);
		}
	}

	public void setSpecialMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}
	
	public void setKIndeterminate(boolean indeterminate) {
		this.indeterminate = indeterminate;
	}
	
	public boolean isIndeterminate() {
		return indeterminate;
	}
	
	public void startIndeterminate() {
		if (null == animatorController) {
			initialize(getContext());
		}
		animatorController.start(AnimationMode.KIndeterminate);
	}

	private void release() {
		if (animatorController != null) {
			animatorController.release();
		}

		animatorController = null;
		animating = false;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
		paint = null;
	}

	/**
	 * Needs attached resources and a window service; it decodes a fresh bitmap each time, so it
	 * runs again after release.
	 */
	private void initialize(Context context) {
		verticalInset = scaleByDensity(context, densityFactor);
		
		screenWidth = getScreenWidth();
		
		maxProgress = getMax();
		
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.d3);
		bitmapWidth = bitmap.getWidth();
		
		animatorController = new DefaultAnimatorController();
		animatorController.setup();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		// During and after a dismiss, only the plain bar is drawn.
		if (animatorController != null
				&& animatorController.getMode() == AnimationMode.Dismiss) {
			return;
		}

		if (!animating) {
			return;
		}
		canvas.save();
		if (paint == null) {
			paint = new Paint();
		}
		// Alpha rises along 3.87f² − 2.87f³, capped at 1; at f = 0.5 this is 0.609, so alpha is
		// 155, and at f = 1 it reaches 255.
		paint.setAlpha((int) (255 * Math.min((3.87 * Math.pow(animFraction, 2) - 2.87 * Math.pow(animFraction, 3)),
				1.0)));
		
		// The clip limits the bitmap to the filled width plus one pixel, inset vertically; e.g.
		// 1080 × 500 / 1000 + 1 = 541.
		canvas.clipRect(0, verticalInset, screenWidth * currentProgress / maxProgress + 1, getHeight() - verticalInset);
		canvas.drawBitmap(bitmap, bitmapX - bitmapWidth, 0, paint);
		canvas.restore();		
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Refreshes the width used by the sweep and the clip, for example after a rotation.
		screenWidth = getScreenWidth();
		
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDetachedFromWindow() {		
		release();
		super.onDetachedFromWindow();
	}

	private int getScreenWidth() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	private int scaleByDensity(Context context, float value){
		float density = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 and then rounds, so density 2 and factor 0.2 give rint(0.9) = 1.
		return (int) Math.rint(density * value + 0.5f);
	}
}
