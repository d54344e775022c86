/*
 * A full-size overlay with a two-item popup menu over a dimming mask: one item saves the current
 * page and the other opens the offline pages list. showMenu first refreshes colors and icons for
 * night or incognito mode. It then either grows the menu container from scale 0 to 1 while fading
 * the mask in after a delay, or makes the mask opaque at once. dismissMenu runs the reverse or
 * hides immediately, and both paths end in onHideFinished, which hides the view and notifies the
 * dismiss listener. Clicks are routed by integer tags set in inflateViews.
 */
package com.drarivik.browser.view.impl;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.browser.MainController;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.MenuReport;
import com.drarivik.browser.style.KMenuStyle;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.view.InterceptTouchLinearLayout;
import com.drarivik.browser.view.impl.menu.MenuItemMapper;
import com.drarivik.browser.widget.MaterialRippleLayout;
import com.telbenex.cc.R;

public class KOfflinePagesSubMenuPopWindow extends FrameLayout implements
		View.OnClickListener, View.OnTouchListener {

	private View contentView;
	private View mask;

	private InterceptTouchLinearLayout menuContainer;
	private View itemOne;
	private View itemTwo;
	private ImageView closeButton;
	private ImageView iconOne;
	private ImageView iconTwo;
	private TextView labelOne;
	private TextView labelTwo;
	private TextView labelThree;

	private OnDismissListener dismissListener;

	private ViewPropertyAnimatorCompat viewAnimator;
	private ValueAnimator animator;

	/**
	 * Start and end alpha of the mask fade, set by animateIn or animateOut just before
	 * startAnimator reads them.
	 */
	private float startAlpha;
	private float targetAlpha;

	/**
	 * Mask fade length in ms. startDelay holds the fade-in back 150 ms so the menu's scale
	 * animation starts first.
	 */
	private int animDuration = 150;
	private int startDelay = 150;
	/**
	 * True only once the grow animation ends (or at once when not animated), and false again after
	 * onHideFinished.
	 */
	private boolean shown = false;

	private KMenuDialogListener menuListener = null;
	private MainController controller;

	/**
	 * 256 dp converted to pixels, used as the vertical pivot for the scale animations.
	 */
	private final int menuWidth;
	private int screenWidth;

    public KOfflinePagesSubMenuPopWindow(Context context, MainController controller) {
        super(context);
        this.controller = controller;
        menuWidth = ScreenUtils2.dpToPx(256.0F);
        screenWidth = ScreenUtils2.getScreenWidth();
        inflateViews();
    }

	private void inflateViews() {
		// The null check keeps repeated calls from inflating the layout a second time.
		if (contentView == null) {
			contentView = inflate(getContext(), R.layout.d1, this);

			// Tags 30 (mask) and 29 (close button) dismiss the menu; 25 and 26 are menu items
			mask = findViewById(R.id.t2);
			mask.setTag(Integer.valueOf(30));
			mask.setOnClickListener(this);

			menuContainer = (InterceptTouchLinearLayout) findViewById(R.id.t0);
			menuContainer.setIsInterceptTouch(true);

			closeButton = (ImageView) findViewById(R.id.t1);

			itemOne = findViewById(R.id.rh);
			itemTwo = findViewById(R.id.rg);

			closeButton.setTag(Integer.valueOf(29));
			itemOne.setTag(Integer.valueOf(25));
			itemTwo.setTag(Integer.valueOf(26));
			closeButton.setOnClickListener(this);
			itemOne.setOnClickListener(this);
			itemTwo.setOnClickListener(this);

			labelOne = (TextView) findViewById(R.id.t7);
			labelTwo = (TextView) findViewById(R.id.t6);
			labelThree = (TextView) findViewById(R.id.t4);

			iconOne = (ImageView) findViewById(R.id.t5);
			iconTwo = (ImageView) findViewById(R.id.t3);

			setRippleEffect(itemOne);
			setRippleEffect(itemTwo);
		}
	}

	private void setRippleEffect(View view) {
		MaterialRippleLayout.on(view)
				.rippleColor(getContext().getResources().getColor(R.color.ic)).rippleAlpha(0.2F)
				.rippleOverlay(true).create();
	}

	@Override
	public void onClick(View v) {
		// Each view given this listener in inflateViews has an Integer tag, so the unboxing cast
		// holds.
		int tag = (Integer) v.getTag();
		if (tag == 30
				|| tag == 29) {
			dismissMenu(true);
		} else {
			// mapMenuAction is called twice: element 1 is reported and element 0 chooses the
			// action.
			MenuReport.reportMenuIfSet(MenuItemMapper.mapMenuAction(controller, tag)[1]);
			handleMenuItem(MenuItemMapper.mapMenuAction(controller, tag)[0]);
		}
	}

	private void handleMenuItem(int item) {
		// menuListener is used without a null check, so setKMenuDialogListener must be called
		// before any item is clicked.
		menuListener.onMenuItemSelected(item);
		// Tag 25 saves the page and 26 opens offline pages, and both close without animation; any
		// other value only notifies the listener and leaves the menu open.
		if (item == 25) {
			controller.saveWebPage();
			dismiss();
		} else if (item == 26) {
            MainController.openOfflinePages((Activity) getContext());
			dismiss();
		}
	}

	public static interface KMenuDialogListener {
		void onMenuItemSelected(int item);
	}

	public void setKMenuDialogListener(KMenuDialogListener listener) {
		menuListener = listener;
	}


	public void show() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		updateTheme();

		setVisibility(View.VISIBLE);

		if (animate) {
			// Clearing the old listener first stops an interrupted hide from running
			// onHideFinished and hiding the menu just shown.
			cancelAnimator();

			// The pivot sits at the horizontal screen center and menuWidth pixels down; on a 1080
			// px wide screen, pivot X is 540.
			ViewCompat.setPivotX(menuContainer, screenWidth / 2);
			ViewCompat.setPivotY(menuContainer, menuWidth);
			ViewCompat.setScaleX(menuContainer, 0.0F);
			ViewCompat.setScaleY(menuContainer, 0.0F);

			if (viewAnimator == null) {
				viewAnimator = ViewCompat.animate(menuContainer);
			}

			// The grow takes 200 ms, and shown becomes true only when it ends, so isMenuShown is
			// false while it runs.
			viewAnimator.scaleX(1.0F).scaleY(1.0F).setDuration(200L)
					.setListener(new ViewPropertyAnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(View view) {
							shown = true;
						}

					}).start();

			animateIn();
		} else {
			mask.setAlpha(1.0F);
			shown = true;
		}
	}

	private void updateTheme() {
		// The theme value is 256 when night mode or incognito is on and 0 otherwise; KMenuStyle
		// uses it to pick the item text color.
		int theme = 0;
		boolean nightMode = isNightMode()
				|| SettingsModel.getInstance().isIncognitoMode();

		if (nightMode) {
			theme = 256;
		}

		int itemTextColorRes = KMenuStyle.getResource(theme,
				2);

		int itemTextColor = getResources().getColor(itemTextColorRes);

		labelOne.setTextColor(itemTextColor);
		labelTwo.setTextColor(itemTextColor);
		labelThree.setTextColor(itemTextColor);

		closeButton
				.setImageDrawable(getResources().getDrawable(
						nightMode ? R.drawable.q0
								: R.drawable.pz));

        // The first item's icon depends on whether the current page is MHT, with a night and a day
        // version of each.
        if(!controller.isCurrentPageMht()) {
            iconOne.setImageDrawable(getResources().getDrawable(nightMode ? R.drawable.mq : R.drawable.mp));
        } else {
            iconOne.setImageDrawable(getResources().getDrawable(nightMode ? R.drawable.ma : R.drawable.m_));
        }
		iconTwo.setImageDrawable(getResources().getDrawable(
				nightMode ? R.drawable.m9 : R.drawable.m8));

		menuContainer.setBackgroundColor(getResources().getColor(
				nightMode ? R.color.f4 : R.color.f3));
	}

	private boolean isNightMode() {
		return SettingsModel.getInstance().isNightMode();
	}

	private void cancelAnimator() {
		if (viewAnimator != null) {
			// Removing the listener before cancelling means the interrupted animation's end
			// callback cannot set shown or call onHideFinished.
			viewAnimator.setListener(null);
			viewAnimator.cancel();
		}
	}

	public void dismiss() {
		dismissMenu(false);
	}

	private void onHideFinished() {
		setVisibility(View.GONE);
		// Resetting the mask to transparent means the next show starts without the old dim.
		mask.setAlpha(0.0F);
		shown = false;
		notifyDismissed();
	}

	/**
	 * Mirrors showMenu: same pivot, scale from 1 to 0 over 200 ms, and a mask fade-out with no
	 * delay. The view is hidden only when the scale ends.
	 */
	public void dismissMenu(boolean animate) {
		if (animate) {
			AnimationUtils.loadAnimation(
					menuContainer.getContext(), R.anim.a1);
			cancelAnimator();
			ViewCompat.setPivotX(menuContainer, screenWidth / 2);
			ViewCompat.setPivotY(menuContainer, menuWidth);
			ViewCompat.setScaleX(menuContainer, 1.0F);
			ViewCompat.setScaleY(menuContainer, 1.0F);

			if (viewAnimator == null) {
				viewAnimator = ViewCompat.animate(menuContainer);
			}

			viewAnimator.scaleX(0.0F).scaleY(0.0F)
					.setListener(new ViewPropertyAnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(View view) {
							onHideFinished();
						}
					}).setDuration(200L).start();

			animateOut();
		}else {
			onHideFinished();
		}
	}

	public boolean isMenuShown() {
        return shown;
	}

	private void notifyDismissed() {
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	private void animateIn() {
		startAlpha = 0.0F;
		targetAlpha = 1.0F;
		startAnimator(true);
	}

	private void animateOut() {
		startAlpha = 1.0F;
		targetAlpha = 0.0F;
		startAnimator(false);
	}

	private void startAnimator(final boolean fadeIn) {
		// Only one fade runs at a time, and a running one is cancelled before the next is built.
		if (animator != null && animator.isRunning()) {
			animator.cancel();
		}

		// A fade-in goes from 0 to 1 over 150 ms after a 150 ms delay; a fade-out goes from 1 to 0
		// over 150 ms with no delay.
		animator = ValueAnimator.ofFloat(startAlpha, targetAlpha);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.setDuration(animDuration);
		animator.addListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animator) {
			}

			public void onAnimationRepeat(Animator animator) {
			}

			public void onAnimationCancel(Animator animator) {
			}

			public void onAnimationEnd(Animator animator) {
				if (!fadeIn) {
					// Dismissal is reported from onHideFinished.
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
						}
					}, 300);
				}
			}

		});
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				Float alpha = (Float) animation.getAnimatedValue();
				mask.setAlpha(alpha);
			}

		});

		if (fadeIn) {
			// The mask is set transparent before the delay so it does not show its previous alpha
			// while waiting.
			mask.setAlpha(0.0F);
			animator.setStartDelay(startDelay);
		} else {
			animator.setStartDelay(0);
		}

		animator.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	public static interface OnDismissListener {
		void onDismiss();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch-down dismisses with animation and consumes the event; other actions are left
		// unhandled.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			dismissMenu(true);
			return true;
		}
		return false;
	}

}
