/*
 * Runs a launch effect: a drop image falls down the screen and sprays particles, the top panel
 * slides down into place and the bottom panel follows, and then the caller's listener is told the
 * effect ended. Views are injected through the setters before a start call.
 * startAnimationWithListener refuses re-entry through the animating flag and waits for a layout
 * pass when the root view is hidden, so view heights are known. runDropAnimation then drives every
 * view from one ValueAnimator.
 */
package com.drarivik.browser.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.drarivik.browser.MainController;
import com.drarivik.browser.utils.ViewUtils;
import com.drarivik.browser.view.ParticleEffectView;

public class ParticleLaunchAnimator {

	private final MainController mainController;

	private View searchBarView;

	public void setSearchBarView(View view) {
		this.searchBarView = view;
	}
	
	private View rootView;
	
	public void setRootView(View view) {
		this.rootView = view;
	}
	
	private View topPanelView;
	
	public void setTopPanelView(View view) {
		this.topPanelView = view;
	}
	
	private View bottomPanelView;
	
	public void setBottomPanelView(View view) {
		this.bottomPanelView = view;
	}
	
	private ParticleEffectView particleView;
	
	public void setParticleView(ParticleEffectView view) {
		this.particleView = view;
	}

	private View dropView;
	
	public void setDropView(View view) {
		this.dropView = view;
	}
	
	private ImageView dropImageView;
	
	public void setDropImageView(ImageView view) {
		this.dropImageView = view;
	}
	
    /**
     * True from a start call until the drop ends (plus the end delay) or is cancelled; a second
     * start in that time returns false.
     */
    private boolean animating = false;
    
    private ValueAnimator dropAnimator;
	
    private static final String TAG = ParticleLaunchAnimator.class.getSimpleName();
	
	public ParticleLaunchAnimator(MainController mainController) {
		this.mainController = mainController;
	}
	
	public void hideRootView() {
		if (rootView != null)
			rootView.setVisibility(View.GONE);
	}

	/**
	 * Only onAnimationEnd reaches the adapter; start, cancel and repeat events are dropped, so a
	 * cancelled launch never notifies it.
	 */
	public boolean startAnimation(final AnimatorListenerAdapter listener) {
		
		return startAnimationWithListener( new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationEnd(animation);
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		} );
	}
	
	public boolean startAnimationWithListener( final Animator.AnimatorListener listener ) {
        if (animating) return false;

        animating = true;
		    
        if ( rootView == null ) {
        	// The next line dereferences rootView, so initViews must have supplied it, for example
        	// through setRootView.
        	mainController.initViews();
			
			rootView.setClickable(true);
		}
        
        final int visibility = rootView.getVisibility();
		if ( visibility == View.VISIBLE ) {
			runDropAnimation(listener);
			
		} else {
			// A hidden root view has not been measured, so heights read in runDropAnimation would
			// be 0. Making it visible triggers a layout pass; this one-shot listener then restores
			// the earlier visibility and starts the drop.
			rootView.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					
					rootView.setVisibility(visibility);
					runDropAnimation(listener);
				}
			} );

			// For this to be called, the rootView must not be visible before.
			rootView.setVisibility(View.VISIBLE);
		}

        return true;
	}
	
	private void runDropAnimation(final Animator.AnimatorListener listener) {
		final int topPanelHeight = topPanelView.getHeight();
		
		// The animated value is a pixel distance from 0 up to the top panel, drop image and drop
		// view heights combined; AccelerateInterpolator(2) makes it speed up like a fall over 1330
		// ms.
		dropAnimator = ValueAnimator.ofInt( 0, topPanelHeight + dropImageView.getHeight() + dropView.getHeight() );
		dropAnimator.setDuration(1330);
		dropAnimator.setInterpolator(new AccelerateInterpolator(2.f));
		dropAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				// Before the first frame, each moving view is placed above its final position and
				// the bottom panel is hidden, so nothing flashes in its resting place.
				bottomPanelView.setVisibility(View.INVISIBLE);
				dropView.setAlpha(1.f);
				topPanelView.setTranslationY(-(topPanelHeight
						+ dropImageView.getHeight() * 11 / 20));
				dropView.setTranslationY( - dropImageView.getHeight() / 4 - dropView.getHeight() );
				dropImageView.setTranslationY(-dropImageView.getHeight());

				dropImageView.setVisibility(View.INVISIBLE);
				rootView.setVisibility(View.VISIBLE);

				listener.onAnimationStart(animation);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				listener.onAnimationRepeat(animation);
			}
			
			@Override
			public void onAnimationEnd(final Animator animation) {
				dropAnimator.removeAllListeners();
				dropAnimator = null;
				
				// The caller learns of the end 850 ms later, and animating stays true until then,
				// so a restart in that gap is refused; a cancel notifies at once.
				mainController.getUiHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						animating = false;

						listener.onAnimationEnd(animation);
					}
				}, 850);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				dropAnimator.removeAllListeners();
				dropAnimator = null;

				animating = false;

				listener.onAnimationCancel(animation);
			}
		});
		dropAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int animatedValue = (Integer) animation.getAnimatedValue();
				// Once the drop has fallen 20% of the screen height, five particles spawn on each
				// frame across the drop image's width; the first such frame also reveals the
				// image.
				if (animatedValue >= ViewUtils.getScreenHeight(mainController.getContext())
						* 0.2) {
					particleView.spawnParticles(dropImageView.getX(), dropImageView.getWidth(),
							dropView.getY(), dropView.getHeight(), 5);
					if (dropImageView.getVisibility() == View.INVISIBLE) {
						dropImageView.setVisibility(View.VISIBLE);
						particleView.updateParticles();
					}
				}
				int displayHeight = ViewUtils.getScreenHeight(mainController.getContext());
				if (animatedValue >= displayHeight)
					bottomPanelView.setVisibility(View.VISIBLE);
				dropView.setTranslationY(
						-dropImageView.getHeight() / 4 - dropView.getHeight()
								+ animatedValue);
				dropImageView.setTranslationY(
						-dropImageView.getHeight() + animatedValue);
				// The top panel starts one screen height plus 11/20 of the image height above its
				// place, moves down with the value and is clamped at 0. The bottom panel moves by
				// the opposite amount from half the screen minus its own height. With a 1920 px
				// screen and a 200 px image, a value of 1000 gives -1030 for the top panel.
				int translationY = -(displayHeight
						+ dropImageView.getHeight() * 11 / 20) + animatedValue;
				if ( translationY <= 0 ) {
					topPanelView.setTranslationY( translationY );
					bottomPanelView.setTranslationY( 
							displayHeight / 2 - bottomPanelView.getHeight() - translationY );
				} else {
					topPanelView.setTranslationY(0);
					bottomPanelView.setTranslationY( 
							displayHeight / 2 - bottomPanelView.getHeight() );
				}
				// Alpha is above 1, and so is not applied, until the value passes 75% of the
				// screen height. It then falls to 0 over the drop view height plus a quarter of
				// the screen; with 1920 px and an 80 px drop view it reaches 0 at a value of 2000
				// and is clamped there.
				float alpha = 1.f - (animatedValue - displayHeight * 0.750F)
						/ (dropView.getHeight() + displayHeight * 0.250F);
				if (alpha <= 1.f) {
					if (alpha >= 0.f)
						dropView.setAlpha(alpha);
					else
						dropView.setAlpha(0.f);
				}
			}
		});
		dropAnimator.start();
	}
}
