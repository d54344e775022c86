/*
 * Manages a floating button that is shown while the browser is in full-screen mode and can be
 * dragged anywhere on screen. On release it snaps to the nearest screen edge with a short
 * animation, but a release that barely moved counts as a tap and temporarily leaves full screen.
 * The shared left/top/right/bottom fields hold the button's bounds; dragging, snapping, clamping,
 * layout-change handling and refreshPosition all read and rewrite them. Full-screen callbacks show
 * and hide the button, and URL and page-state callbacks pick its icon. bindViews must run before
 * the button reacts, and setFullScreenStatus before the first tap.
 */
package com.drarivik.browser.view.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.drarivik.browser.KTabController;
import com.drarivik.browser.MainController;
import com.drarivik.browser.screen.FullScreenStatus;
import com.drarivik.browser.tabswitch.MultiWindowController;
import com.drarivik.safe.SafeService;
import com.telbenex.cc.R;

public class FullScreenTool implements View.OnLayoutChangeListener,View.OnTouchListener,
    KTabController.IKTabStateChangedListener, FullScreenStatus.IFullScreenObserver{
	private Activity activity;
	/**
	 * Display size in pixels, read at construction and again in refreshPosition; it bounds all
	 * clamping and snapping.
	 */
	private int screenWidth,screenHeight;
	private ImageButton button;
	private MainController mainController;

	/**
	 * Set when the button appears on entering full screen, and cleared on exit or on a tap; a tap
	 * only leaves full screen while it is true.
	 */
	private boolean dragging;
	/**
	 * Last computed button bounds in parent coordinates; all four stay zero until the first drag
	 * or refresh.
	 */
	private int left, top, right, bottom;
	/**
	 * Edge the button last snapped to, one of the NEAR_ constants; refreshPosition pins the button
	 * to it.
	 */
	private int anchor;

	/**
	 * Raw pointer position of the previous event; each move resets it, so every move applies only
	 * the delta since the last event.
	 */
	private int downX,downY;
	/**
	 * Button position when the gesture began, compared with the release position to tell a tap
	 * from a drag.
	 */
	private int startLeft,startTop;
	private int dragThreshold = 10;

	/**
	 * Current page safety level; setSafeLevel refreshes the icon only when a different level
	 * arrives.
	 */
	private int safeLevel = 2;
	private FullScreenStatus fullScreenStatus;

	private static final int NEAR_LEFT = 1;
	private static final int NEAR_TOP = 2;
	private static final int NEAR_RIGHT = 3;
	private static final int NEAR_BOTTOM = 4;

	public FullScreenTool(Activity activity, MainController mainController) {
		this.activity = activity;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		this.screenWidth = metrics.widthPixels;
		this.screenHeight = metrics.heightPixels;
		this.dragging = false;
		this.mainController = mainController;
		anchor = NEAR_BOTTOM;
	}

	/**
	 * Finds the button inside its container and registers this object for its touch and layout
	 * events; until then button is null, and the null checks elsewhere skip their work.
	 */
	public void bindViews() {
		View buttonRoot = activity.findViewById(R.id.vz);
		button = (ImageButton) buttonRoot.findViewById(R.id.l5);
		if (button != null) {
			button.setOnTouchListener(this);
			button.addOnLayoutChangeListener(this);
		}
	}

	/**
	 * Repositions the button after a screen size change, keeping its relative place along the
	 * anchor edge.
	 */
	public void refreshPosition() {
		if (button != null) {
			float yPercent, xPercent;

			// All-zero bounds mean the button was never positioned; ratios of 1 plus the default
			// NEAR_BOTTOM anchor and clamping put it in the bottom-right corner.
			if (right == 0 && bottom == 0 && left == 0 && top == 0) {
				xPercent = 1;
				yPercent = 1;
			} else {
				yPercent = (float) top / (float)screenHeight;
				xPercent = (float) left / (float)screenWidth;
			}

			// A button flush with the right edge would give a ratio below 1; forcing 1 sets left
			// to screenWidth, and clampToScreen pulls it back to screenWidth minus width, so it
			// stays flush.
			if( left == (screenWidth - button.getWidth()) && top == 0){//in the right top corner
			    xPercent = 1;
			}
			if( right == screenWidth && bottom == screenHeight){//in the right bottom corner
                xPercent = 1;
            }

			// The ratios above use the old dimensions and the metrics are re-read only now. For
			// example, left 540 of width 1080 gives 0.5, and on a new width of 1920 left becomes
			// 960.
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			this.screenWidth = metrics.widthPixels;
			this.screenHeight = metrics.heightPixels;
			switch (anchor) {
			case NEAR_TOP:
				left = (int) (xPercent * screenWidth);
				right = left + button.getWidth();
				top = 0;
				bottom = button.getHeight();
				break;
			case NEAR_RIGHT:
				left = screenWidth - button.getWidth();
				right = screenWidth;
				top = (int) (yPercent * screenHeight);
				bottom = top + button.getHeight();
				break;
			case NEAR_BOTTOM:
				top = screenHeight - button.getHeight();
				bottom = screenHeight;
				left = (int) (xPercent * screenWidth);
				right = left + button.getWidth();
				break;
			default:
				left = 0;
				right = button.getWidth();
				top = (int) (yPercent * screenHeight);
				bottom = top + button.getHeight();
				break;
			}
			clampToScreen();
			button.layout(left, top, right, bottom);
		}
	}

	/**
	 * Warning or danger safety levels take priority; otherwise the icon depends on whether normal
	 * tab mode is active.
	 */
	public void updateIcon() {
	    
		if (button != null) {
			if(SafeService.isWarningType(safeLevel) || SafeService.isDangerType(safeLevel)){
			   button.setImageResource(R.drawable.l0);
			}else{
			    if(MultiWindowController.isNormalTabMode()){
				button.setImageResource(R.drawable.l1);
			    }else{
				button.setImageResource(R.drawable.l2);
			    }
			}
		}
	}

	public void setFullScreenStatus(FullScreenStatus fullScreenStatus){
		this.fullScreenStatus = fullScreenStatus;
		this.fullScreenStatus.addObserver(this);
	}

	/**
	 * Takes the smaller gap on each axis and returns the side whose gap is smallest; a tie goes to
	 * top or bottom. On a 1080x1920 screen, bounds 100..200 by 800..900 give gaps 100 and 800, so
	 * NEAR_LEFT.
	 */
	private int nearestEdge(int top, int left, int right, int bottom) {
		// distance to the nearest side edge and to the nearest top/bottom edge
		int horizontal = left;
		if (horizontal > (screenWidth - right)) {
			horizontal = screenWidth - right;
		}
		int vertical = top;
		if (vertical > (screenHeight - bottom)) {
			vertical = screenHeight - bottom;
		}
		if (horizontal < vertical) {
			if (left > (screenWidth - right))
				return NEAR_RIGHT;
			else
				return NEAR_LEFT;
		} else {
			if (top > (screenHeight - bottom))
				return NEAR_BOTTOM;
			else
				return NEAR_TOP;
		}
	}


	/**
	 * The fields already hold the snapped bounds; the view slides by the offset from its old place
	 * over 150 ms, then is laid out at the final bounds once the animation ends.
	 */
	private void animateSnap(final View view, int fromLeft, int fromTop) {
		TranslateAnimation animation = new TranslateAnimation(0, left
				- fromLeft, 0, top - fromTop);
		animation.setDuration(150);
		view.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
				view.layout(left, top, right, bottom);
			}
		});
	}

	/**
	 * Shifts the bounds back inside the screen while keeping the button's size, recomputing the
	 * opposite edge from its width or height.
	 */
	private void clampToScreen() {
		if (left < 0) {
			left = 0;
			right = left + button.getWidth();
		}
		if (top < 0) {
			top = 0;
			bottom = top + button.getHeight();
		}
		if (right > screenWidth) {
			right = screenWidth;
			left = right - button.getWidth();
		}
		if (bottom > screenHeight) {
			bottom = screenHeight;
			top = bottom - button.getHeight();
		}
	}

	/**
	 * Straight-line distance in pixels, truncated to an int.
	 */
	private int distance(int fromX, int fromY, int toX, int toY) {
		return (int) Math.sqrt((toY - fromY) * (toY - fromY) + (toX - fromX) * (toX - fromX));
	}

	public boolean isDragging() {
		return dragging;
	}

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}
	
	@Override
	public void onProgressChanged(int progress) {
	}

	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void onIconChanged(Bitmap icon) {
	}

	@Override
	public void onUrlChanged(String url, String userInput) {
		updateIcon();
	}

	@Override
	public void onFullScreenEntered() {
		if (button != null) {
		    // Hidden on the home page and during tab switching; otherwise shown and marked active,
		    // unless it is already active and visible.
		    if (mainController.isCurrentHomePage() || mainController.isTabSwitching()) {
			button.setVisibility(View.GONE);
		    }else{			
			if (!isDragging() || button.getVisibility() != View.VISIBLE) {
				button.setVisibility(View.VISIBLE);
				updateIcon();
				setDragging(true);
			}
		    }
		}
	}

	@Override
	public void onFullScreenExited() {
		if (button != null && (isDragging() || button.getVisibility() == View.VISIBLE)) {
			setDragging(false);
			button.setVisibility(View.GONE);
		}
	}

    /**
     * INVISIBLE keeps the button's layout space, unlike GONE; nothing changes while tabs are
     * switching.
     */
    public void makeInvisible() {
        if( !mainController.isTabSwitching()){
            if (button != null) {
                button.setVisibility(View.INVISIBLE);
            }
        }
    }

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view != button) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int)event.getRawX();
			downY = (int)event.getRawY();
			startLeft = view.getLeft();
			startTop = view.getTop();
			break;
		case MotionEvent.ACTION_UP:
			// The view sits where the last move left it, so adding the remaining delta since that
			// move gives the release position.
			int x = (int) (view.getLeft() + (event.getRawX() - downX));
			int y = (int) (view.getTop() + (event.getRawY() - downY));
			// Under 10 px of travel from the gesture start counts as a tap, e.g. a 6 by 8 move
			// gives distance 10 and is not a tap.
			if (distance(startLeft, startTop, x, y) < dragThreshold && dragging) {
				dragging = false;
				mainController.closeFindView();
				button.setVisibility(View.GONE);
				fullScreenStatus.tempExitFullScreen(true,true);
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// hide the keyboard
					imm.hideSoftInputFromWindow(button.getWindowToken(), 0);
				}
				break;
			}
			// Old position, kept so the snap animation starts from where the button was dropped.
			int fromLeft = left;
			int fromTop = top;
			// Moves only the coordinates on the chosen edge's axis, keeping width or height by
			// subtracting from the opposite coordinate.
			anchor = nearestEdge(top, left, right, bottom);
			switch (anchor) {
			case NEAR_TOP:
				bottom -= top;
				top = 0;
				break;
			case NEAR_RIGHT:
				left = screenWidth - (right - left);
				right = screenWidth;
				break;
			case NEAR_BOTTOM:
				top = screenHeight - (bottom - top);
				bottom = screenHeight;
				break;
			default:
				right -= left;
				left = 0;
				break;
			}
			clampToScreen();
			// Resets the gesture start to the snapped spot.
			startLeft = left;
			startTop = top;
			animateSnap(view, fromLeft, fromTop);
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) event.getRawX() - downX;
			int dy = (int) event.getRawY() - downY;
			// Moves all four bounds by the same delta, then clamps, so the button keeps its size
			// and stays on screen.
			left = view.getLeft() + dx;
			bottom = view.getBottom() + dy;
			right = view.getRight() + dx;
			top = view.getTop() + dy;
			clampToScreen();
			view.layout(left, top, right, bottom);
			downX = (int)event.getRawX();
			downY = (int)event.getRawY();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Whenever the button is laid out again, the stored bounds are re-applied so it keeps its
		// dragged position; nothing happens while they are all zero.
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		if (screenWidth != metrics.heightPixels) {
			if (this.left != 0 || this.top != 0 || this.right != 0 || this.bottom != 0) {
				clampToScreen();
				v.layout(this.left, this.top, this.right, this.bottom);
			}
		}
	}
	
	
	
	/**
	 * Showing is skipped on the home page, during tab switching, and while full screen is
	 * temporarily exited or the controller is shown. Relies on bindViews having found the button
	 * and on setFullScreenStatus having run.
	 */
	public void setButtonShown(boolean isShown) {
	    if (isShown) {
	        if( !mainController.isCurrentHomePage() && !mainController.isTabSwitching() && 
	                (!fullScreenStatus.isTempExited() && !fullScreenStatus.isControllerShown())){
	            updateIcon();
	            button.setVisibility(View.VISIBLE);	            
	        }
	    } else {
	        button.setVisibility(View.GONE);
	    }
	}

	public void setSafeLevel(int safeLevel) {
		if( this.safeLevel != safeLevel){
			this.safeLevel = safeLevel;
			updateIcon();
		}
	}
	
	 /**
	  * The page state value is used directly as the safety level.
	  */
	 @Override
	    public void onPageStateChanged(int state) {
		setSafeLevel(state);
	    }
}
