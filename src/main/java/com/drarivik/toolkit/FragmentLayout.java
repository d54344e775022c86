/*
 * Holds its children as horizontally stacked pages: the current page sits at x 0, earlier pages at
 * minus the width and later pages at plus the width. Touches pass through onInterceptTouchEvent or
 * onTouchEvent into handleTouch. Once the horizontal movement passes the paging slop, handleTouch
 * replays the stored down event and then forwards each move to a GestureDetector. GestureListener
 * either drags the pages, pulls an edge glow on the first or last page, or, on release, starts a
 * settle animation. PageAnimationListener reports animation progress through FragmentListener and
 * commits currentIndex when the animation ends; touches are dropped while currentAnimator is set.
 * An EdgeDrawView overlay is kept above the pages to draw the glows.
 */
package com.drarivik.toolkit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 提供支持手势左右切换到上一个或下一个 Fragment 的布局容器
 * 
 */
public class FragmentLayout extends FrameLayout {

	/**
	 * Progress runs from 0 to 1 as a transition moves from the `from` page toward the `to` page;
	 * onPageChanged fires once a transition settles.
	 */
	public interface FragmentListener {
		void onPageScrolled(int from, int to, float positionOffset);

		void onPageChanged(int from, int to);

		void onFragmentAdded(View fragment);
	}

	/**
	 * May be null; every call site checks it first.
	 */
	FragmentListener fragmentListener;

	/**
	 * Installs itself as the animator's interpolator, wrapping the original one, so every
	 * animation frame also produces an onPageScrolled callback.
	 */
	class PageAnimationListener extends AnimatorListenerAdapter implements TimeInterpolator {
		int fromIndex, toIndex;
		float startProgress;
		TimeInterpolator interpolator;

		public PageAnimationListener(ObjectAnimator animator, int from, int to) {
			this(animator, from, to, 0f);
		}

		public PageAnimationListener(ObjectAnimator animator, int from, int to, float progress) {
			// The original interpolator must be captured before it is replaced; otherwise
			// getInterpolation would call itself.
			interpolator = animator.getInterpolator();
			animator.setInterpolator(this);
			fromIndex = from;
			toIndex = to;
			startProgress = progress;
		}

		@Override
		public float getInterpolation(float input) {
			// The progress is rescaled to start at startProgress: with startProgress 0.4 and
			// transformed 0.5, the listener receives 0.4 + 0.6 × 0.5 = 0.7.
			float transformed = interpolator.getInterpolation(input);
			if (null != fragmentListener) {
				fragmentListener.onPageScrolled(fromIndex, toIndex, startProgress
						+ (1 - startProgress) * transformed);
			}
			return transformed;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			// A cancel takes the same path as an end, so currentIndex is still committed and
			// currentAnimator cleared.
			onAnimationEnd(animation);
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			animation.removeAllListeners();
			if (null != fragmentListener) {
				fragmentListener.onPageChanged(fromIndex, toIndex);
			}
			setCurrent(toIndex);
			// Clearing the animator lets forwardTouchEvent pass gestures on again.
			currentAnimator = null;
		}
	}

	class EdgeDrawView extends View {
		public EdgeDrawView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			boolean redraw = false;
			if (!leftEdgeEffect.isFinished()) {
				final int restoreCount = canvas.save();
				final int height = getHeight();
				final int width = getWidth();

				// Rotating by -90 and shifting by -height lays the effect's top edge along the
				// left side; the width and height are swapped in setSize because the axes are
				// rotated.
				canvas.rotate(-90, 0, 0);
				canvas.translate(-height, 0);
				leftEdgeEffect.setSize(height, width);
				if (leftEdgeEffect.draw(canvas)) {
					redraw = true;
				}
				canvas.restoreToCount(restoreCount);
			}

			if (!rightEdgeEffect.isFinished()) {
				final int restoreCount = canvas.save();
				final int height = getHeight();
				final int width = getWidth();

				// Rotating by 90 and shifting by -width places the effect along the right side.
				canvas.rotate(90, 0, 0);
				canvas.translate(0, -width);
				rightEdgeEffect.setSize(height, width);
				if (rightEdgeEffect.draw(canvas)) {
					redraw = true;
				}
				canvas.restoreToCount(restoreCount);
			}
			// EdgeEffect.draw returns true while the glow is still animating, so the view keeps
			// invalidating itself until both glows finish.
			if (redraw) {
				invalidate();
			}
		}
	}

	int currentIndex = 0;
	/**
	 * Non-null while a page animation runs.
	 */
	Animator currentAnimator = null;
	/**
	 * Pages in the order they were added; the overlay is never included.
	 */
	List<View> fragments = new ArrayList<View>();

	GestureDetector gestureDetector;
	GestureListener gestureListener;

	/**
	 * A copy of ACTION_DOWN kept until dragging starts, then replayed so the detector measures
	 * from the original touch point.
	 */
	MotionEvent downEvent;
	private boolean dragging = false;
	float touchSlop;
	private float lastX;
	/**
	 * -1 means no pointer is being tracked.
	 */
	private int activePointerId = -1;

	EdgeEffect leftEdgeEffect, rightEdgeEffect;
	View overlayView;

	public FragmentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FragmentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FragmentLayout(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		// The detector, the edge effects and the slop are created only here, so touch handling and
		// the edge drawing depend on the view having been inflated.
		gestureListener = new GestureListener();
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		leftEdgeEffect = new EdgeEffect(getContext());
		rightEdgeEffect = new EdgeEffect(getContext());
		touchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
	}

	/**
	 * downX and lastX use -1 as "unset"; deltaX holds the last non-zero horizontal step, and its
	 * sign gives the direction of the final movement.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		float downX = -1;
		float lastX = -1;
		float deltaX = 0;

		@Override
		public boolean onDown(MotionEvent e) {
			boolean ret = false;
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = e.getX();
				releaseEdgeEffects();
				ret = true;
				break;
			// forwardTouchEvent also hands up and cancel events to this method; they finish the
			// drag with up=true, and resetting downX makes further scroll calls do nothing until
			// the next down.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handleScrollPosition(e.getX(), true);
				downX = -1;
				ret = true;
				break;
			default:
				ret = super.onDown(e);
			}
			return ret;

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			handleScrollPosition(e2.getX(), false);
			return true;
		}

		private void handleScrollPosition(float value, boolean up) {
			if (-1 != downX) {
				// The finger is back at its starting x, so the pages return to their rest
				// positions.
				if (value == downX) {
					applyScrollOffset(0);
				} else {
					if (-1 == lastX) {
						deltaX = (value - downX);
					} else if (value != lastX) {
						deltaX = (value - lastX);
					}
					lastX = value;
					// Dragging right on the first page or left on the last page pulls that edge's
					// glow by a fraction of the width instead of moving pages; a release there
					// only lets the glow go. This routing guarantees that applyScrollOffset always
					// has the neighbour it moves.
					if ((downX < value) && currentIndex == 0) {
						if (!up) {
							pullEdge((value - downX) / getWidth(), true);
						} else {
							releaseEdgeEffects();
						}
					} else if (downX > value && getFragmentCount() - 1 == currentIndex) {
						if (!up) {
							pullEdge((downX - value) / getWidth(), false);
						} else {
							releaseEdgeEffects();
						}
					} else {
						if (!up) {
							// Example: with width 1000, downX 500, and the finger at 300 on a
							// middle page, this calls applyScrollOffset(-200); a release at 300
							// calls settleToFragment(-0.2, deltaX > 0).
							applyScrollOffset(value - downX);
						} else {
							settleToFragment((value - downX) / getWidth(), deltaX > 0);
						}
					}
				}
			}
		};
	}

	private void releaseEdgeEffects() {
		leftEdgeEffect.onRelease();
		rightEdgeEffect.onRelease();
		overlayView.invalidate();
	}

	private void pullEdge(float value, boolean left) {
		if (left) {
			leftEdgeEffect.onPull(value);
		} else {
			rightEdgeEffect.onPull(value);
		}
		overlayView.invalidate();
	}

	/**
	 * Events are dropped while no detector exists or while an animation is running.
	 */
	private void forwardTouchEvent(MotionEvent event) {
		if (null != gestureDetector && null == currentAnimator) {
			gestureDetector.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// GestureDetector does not pass up/cancel to onDown, so hand it over directly
				gestureListener.onDown(event);
			}
		}
	}

	private void handleTouch(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			activePointerId = event.getPointerId(0);
			// The event is copied because the framework may reuse the original object after
			// dispatch.
			downEvent = event.copy();
			lastX = event.getX();
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			if (activePointerId != -1) {
				// A pointer's index can change as other pointers go down or up; -1 means it is
				// gone.
				int index = event.findPointerIndex(activePointerId);
				if (-1 != index) {
					final float currentX = event.getX(index);
					// lastX stays at the down position until dragging starts, so the slop is
					// measured from where the touch began.
					if (!dragging && (Math.abs(currentX - lastX) > touchSlop)) {
						dragging = true;
						forwardTouchEvent(downEvent);
						downEvent = null;
					}
					if (dragging && currentX != lastX) {
						forwardTouchEvent(event);
						lastX = currentX;
					}
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (dragging) {
				forwardTouchEvent(event);
			}
			// Up or cancel always ends the drag and forgets the pointer and the stored down event.
			dragging = false;
			downEvent = null;
			activePointerId = -1;
			break;
		}
		default:
			break;
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		handleTouch(event);
		// Once dragging begins, returning true takes the gesture away from the children, and later
		// events arrive through onTouchEvent.
		return dragging ? true : super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true, so this view keeps receiving the rest of a gesture once a down
		// reaches it.
		if (dragging) {
			handleTouch(event);
			return true;
		}
		handleTouch(event);
		super.onTouchEvent(event);
		return true;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		if (fragments.size() > 0) {
			child.setX(getWidth());
		}
		fragments.add(child);
		if (null != fragmentListener) {
			fragmentListener.onFragmentAdded(child);
		}
		if (overlayView == null) {
			overlayView = new EdgeDrawView(getContext());
			super.addView(overlayView, index + 1, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
		bringChildToFront(overlayView);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int index = 0;
		for (View fragment : fragments) {
			if (index < currentIndex) {
				fragment.setX(-getWidth());
			} else if (currentIndex < index) {
				fragment.setX(getWidth());
			}
			index++;
		}
	}

	public void setFragmentListener(FragmentListener listener) {
		this.fragmentListener = listener;
	}

	public int getFragmentCount() {
		return fragments.size();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Returns null for an out-of-range index.
	 */
	public View getFragment(int index) {
		if (index >= 0 && index < fragments.size()) {
			return fragments.get(index);
		}
		return null;
	}

	public void animateToFragment(int toIndex) {
		// Does nothing for an out-of-range index or the current index. Example: a later page at x
		// 1000 slides to 0 while the current page slides from 0 to -1000. Only the target's
		// animator reports progress.
		if (toIndex >= 0 && toIndex < fragments.size() && currentIndex != toIndex) {
			final View currentView = fragments.get(currentIndex);
			final View targetView = fragments.get(toIndex);
			ObjectAnimator moveToAnimator = ObjectAnimator.ofPropertyValuesHolder(targetView, PropertyValuesHolder
					.ofFloat("translationX", targetView.getX(), 0));
			ObjectAnimator moveFromAnimator = ObjectAnimator.ofPropertyValuesHolder(currentView, PropertyValuesHolder
					.ofFloat("translationX", 0, -targetView.getX()));
			AnimatorSet animator = new AnimatorSet();
			animator.playTogether(moveToAnimator, moveFromAnimator);
			animator.addListener(new PageAnimationListener(moveToAnimator, currentIndex, toIndex));
			currentAnimator = animator;
			currentAnimator.start();
		}
	}

	/**
	 * The current page's x is left alone, because the animation that just finished has already
	 * placed it at 0.
	 */
	private void setCurrent(int index) {
		currentIndex = index;
		int idx = 0;
		for (View fragment : fragments) {
			if (idx < currentIndex) {
				fragment.setX(-getWidth());
			} else if (currentIndex < idx) {
				fragment.setX(getWidth());
			}
			idx++;
		}
	}

	/**
	 * finalX is the signed drag distance as a fraction of the width; a negative value means a drag
	 * toward the next page. The default is to move to the neighbour in the drag direction. The
	 * page snaps back instead when the last movement went the other way and the drag covered less
	 * than 0.6 of the width. Example: -0.3 with the last move to the right gives from = current +
	 * 1, to = current, and progress 0.7. By contrast, -0.7 moves to current + 1 with progress 0.7.
	 */
	private void settleToFragment(float finalX, boolean lastMoveRight) {
		int from = currentIndex;
		int to = currentIndex;
		if (finalX < 0) {
			to++;
		} else {
			to--;
		}
		if ((finalX < 0 && lastMoveRight && finalX > -0.6) || (finalX > 0 && !lastMoveRight && finalX < 0.6)) {
			to = from;
			if (finalX < 0) {
				finalX += 1;
				from = to + 1;
			} else {
				finalX = 1 - finalX;
				from = to - 1;
			}
		}

		View fromView = fragments.get(from);
		View toView = fragments.get(to);
		ObjectAnimator moveCurrentToAnimator = ObjectAnimator.ofPropertyValuesHolder(toView, PropertyValuesHolder
				.ofFloat("translationX", toView.getX(), 0));

		ObjectAnimator moveCurrentFromAnimator = ObjectAnimator.ofPropertyValuesHolder(fromView, PropertyValuesHolder
				.ofFloat("translationX", fromView.getX(), to > from ? -getWidth() : getWidth()));
		AnimatorSet currentAnimator = new AnimatorSet();
		currentAnimator.playTogether(moveCurrentToAnimator, moveCurrentFromAnimator);
		currentAnimator.addListener(new PageAnimationListener(moveCurrentToAnimator, from, to, Math.abs(finalX)));
		this.currentAnimator = currentAnimator;
		this.currentAnimator.start();
	}

	/**
	 * Example: with width 1000 and scrollX -200, the current page goes to -200 and the next page
	 * to 800, and the listener receives a progress of 0.2. An offset of 0 resets both neighbours
	 * to their off-screen positions and reports onPageChanged(current, current).
	 */
	private void applyScrollOffset(float scrollX) {
		fragments.get(currentIndex).setX(scrollX);
		if (scrollX < 0) {
			fragments.get(currentIndex + 1).setX(getWidth() + scrollX);
		} else if (scrollX > 0) {
			fragments.get(currentIndex - 1).setX(scrollX - getWidth());
		} else {
			if (currentIndex > 0) {
				fragments.get(currentIndex - 1).setX(-getWidth());
			}
			if (fragments.size() > 1) {
				if (currentIndex + 1 != fragments.size()) {
					fragments.get(currentIndex + 1).setX(getWidth());
				}
			}
		}

		if (null != fragmentListener) {
			if (0 == scrollX) {
				fragmentListener.onPageChanged(currentIndex, currentIndex);
			} else if (scrollX < 0) {
				fragmentListener.onPageScrolled(currentIndex, currentIndex + 1, Math.abs(scrollX) / getWidth());
			} else {
				fragmentListener.onPageScrolled(currentIndex, currentIndex - 1, scrollX / getWidth());
			}
		}
	}
}
