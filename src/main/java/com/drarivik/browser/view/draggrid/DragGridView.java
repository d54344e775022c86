/*
 * Turns a GridView into a reorderable grid. A press held 300 ms on an unlocked cell starts a drag,
 * the cell is snapshotted into a translucent floating window that follows the finger, and crossing
 * another cell moves the item in the adapter and slides the cells in between. dispatchTouchEvent
 * records the press point and offsets and arms the long press. onTouchEvent drives the floating
 * image while isDragging is set, and on release it calls commitItems. The adapter must be a
 * DragGridBaseAdapter, and holding the finger in the top or bottom fifth of the grid scrolls it.
 */
package com.drarivik.browser.view.draggrid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.ui.widget.HapticUtils;
import com.telbenex.cc.R;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

import org.chromium.base.ApiCompatibilityUtils;

public class DragGridView extends GridView {
	/**
	 * Set by setAdapter; every drag step calls into it, so it must be set before touches arrive.
	 */
	private DragGridBaseAdapter dragAdapter;
	private WindowManager windowManager;
	/**
	 * Kept between moves so updateDragImage only rewrites x and y and pushes the same object back
	 * to the window manager.
	 */
	private WindowManager.LayoutParams dragLayoutParams;
	private ImageView dragImage;
	private Bitmap dragBitmap;
	/**
	 * Y limits in view coordinates, recomputed on each press as one fifth and four fifths of the
	 * grid height; autoscroll runs while moveY is above topEdge or below bottomEdge.
	 */
	private int topEdge;
	private int bottomEdge;
	/**
	 * Press point in view coordinates, also the first position of the floating image.
	 */
	private int downX;
	private int downY;
	/**
	 * Last move point of an active drag, read by autoScrollRunnable to pick the scroll direction.
	 */
	private int moveX;
	private int moveY;
	/**
	 * Adapter position under the press; checkReorder advances it with each move so it keeps naming
	 * the dragged item's current slot.
	 */
	private int dragPosition;
	/**
	 * Finger offset inside the pressed cell, subtracted so the image keeps the same grip; a press
	 * 30 px right of the cell's left edge puts the image's left edge 30 px left of the finger.
	 */
	private int touchOffsetX;
	private int touchOffsetY;
	/**
	 * Raw screen coordinate minus view coordinate at the press, added to turn view coordinates
	 * into window coordinates for the floating image.
	 */
	private int rawOffsetX;
	private int rawOffsetY;
	private int statusBarHeight;
	private View dragView = null;
	private boolean isDragging;
	/**
	 * Last seen orientation; a different one in onConfigurationChanged aborts the drag.
	 */
	private int orientation;
	/**
	 * Cleared while a reorder animation runs so checkReorder starts no second move in the middle
	 * of it.
	 */
	private boolean canReorder = true;

	private Handler handler = new Handler();
	private DragGridChangeListener changeListener;

	public interface DragGridChangeListener {
		boolean isIncognito();

		void onEditModeChanged(boolean flag);

		void onDragStarted(int position);
	}

	/**
	 * Posted 300 ms after a press on a cell. In incognito or on a locked cell it does nothing;
	 * otherwise it enters drag and edit mode and defers the snapshot to the next layout.
	 */
	private Runnable longPressRunnable = new Runnable() {
		public void run() {
			if (changeListener != null && changeListener.isIncognito()) {
				return;
			}

			if (dragAdapter.isLocked(dragPosition)) {
				return;
			}

			HapticUtils.performHaptic(dragView);
			isDragging = true;
			changeListener.onEditModeChanged(true);
			changeListener.onDragStarted(dragPosition);
			// The snapshot waits for the layout that follows the edit-mode change; the listener
			// removes itself first so it runs only once.
			getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							ApiCompatibilityUtils
									.removeOnGlobalLayoutListener(
											DragGridView.this, this);
							captureDragImage();
						}
					});
			requestDisallowInterceptTouchEvent(true);
		}
	};

	/**
	 * Scrolls 20 px every 25 ms while the finger is outside the edge band, and stops reposting
	 * once it is back inside.
	 */
	private Runnable autoScrollRunnable = new Runnable() {
		public void run() {
			int offset;

			// With the first or last item visible, pending posts are cleared; the direction checks
			// below still decide whether to post again.
			if (getFirstVisiblePosition() == 0
					|| getLastVisiblePosition() == getCount() - 1) {
				handler.removeCallbacks(autoScrollRunnable);
			}

			if (moveY > bottomEdge) {
				offset = 20;
				handler.postDelayed(autoScrollRunnable, 25);
			} else if (moveY < topEdge) {
				offset = -20;
				handler.postDelayed(autoScrollRunnable, 25);
			} else {
				offset = 0;
				handler.removeCallbacks(autoScrollRunnable);
			}

			smoothScrollBy(offset, 10);
		}
	};

	public DragGridView(Context context) {
		super(context);
		init(context);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Shared by all three constructors; orientation is cached here so later configuration changes
	 * can be compared to it.
	 */
	private void init(Context context) {
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		statusBarHeight = getStatusBarHeight(context);
		orientation = context.getResources().getConfiguration().orientation;
	}

	/**
	 * Hides the dragged slot in the adapter, then copies the cell's drawing cache into a new
	 * bitmap before the cache is destroyed. If the cell is off screen no image is shown, and
	 * onTouchEvent keeps passing events to GridView.
	 */
	private void captureDragImage() {
		dragAdapter.setHiddenPosition(dragPosition);

		View childView = getChildAt(dragPosition - getFirstVisiblePosition());
		if (childView != null) {
			childView.setDrawingCacheEnabled(true);
			dragBitmap = Bitmap.createBitmap(childView.getDrawingCache());
			childView.destroyDrawingCache();
			childView.setDrawingCacheEnabled(false);

			showDragImage(dragBitmap, downX, downY);
		}
	}

	/**
	 * Enters drag and edit mode like longPressRunnable but skips the incognito and lock checks and
	 * captures no image, so the floating image only exists once one has been shown elsewhere.
	 */
	public void startDrag() {
		HapticUtils.performHaptic(dragView);
		isDragging = true;
		changeListener.onEditModeChanged(true);
		changeListener.onDragStarted(dragPosition);
		requestDisallowInterceptTouchEvent(true);
	}

	public void setOnDragGridChangeListener(DragGridChangeListener listener) {
		this.changeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter instanceof DragGridBaseAdapter) {
			dragAdapter = (DragGridBaseAdapter) adapter;
		} else {
			throw new IllegalStateException(
					"the adapter must be implements DragGridAdapter");
		}
	}

	public void setColumnWidth(int width) {
		super.setColumnWidth(width);
	}

	/**
	 * Removes the floating image, leaves edit mode and un-hides the slot; -1 is the same value as
	 * INVALID_POSITION. cancelDrag additionally tells the adapter the drag has finished.
	 */
	public void endDrag() {
		stopDrag();
		changeListener.onEditModeChanged(false);
		dragAdapter.setHiddenPosition(-1);
	}

	public void cancelDrag() {
		endDrag();
		dragAdapter.onDragFinished();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation != orientation) {
			orientation = newConfig.orientation;
			isDragging = false;

			if (dragAdapter != null) {
				requestDisallowInterceptTouchEvent(false);
				cancelDrag();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(longPressRunnable);
		handler.removeCallbacks(autoScrollRunnable);
		removeDragImage();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int top = getListPaddingTop();
		int bottom = getListPaddingBottom();

		int availableHeight = getMeasuredHeight()
				- (top + bottom + getVerticalFadingEdgeLength() * 2);
		// Ceiling division: 10 items in 4 columns gives (10 + 3) / 4 = 3 rows.
		int rowCount = (getCount() + getNumColumns() - 1) / getNumColumns();
		int height = top + bottom + availableHeight * rowCount
				+ (int) (getResources().getDimension(R.dimen.bd) * (rowCount - 1));
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			dragPosition = pointToPosition(downX, downY);
			// A press outside any cell arms no long press and leaves dragView unchanged.
			if (dragPosition == AdapterView.INVALID_POSITION) {
				return super.dispatchTouchEvent(ev);
			}
			handler.postDelayed(longPressRunnable, 300);

			dragView = getChildAt(dragPosition - getFirstVisiblePosition());
			touchOffsetY = downY - dragView.getTop();
			touchOffsetX = downX - dragView.getLeft();

			// the distance between motion location and location on the screen
			rawOffsetY = (int) (ev.getRawY() - downY);
			rawOffsetX = (int) (ev.getRawX() - downX);

			// The edge band is fixed at press time; a later height change affects only the next
			// press.
			topEdge = getHeight() / 5;
			bottomEdge = getHeight() * 4 / 5;
			break;

		// Lifting or cancelling before 300 ms disarms the long press.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(longPressRunnable);
			handler.removeCallbacks(autoScrollRunnable);
			break;

		case MotionEvent.ACTION_MOVE:
			// Local variables shadow the fields, which only onTouchEvent updates during a drag.
			int moveX = (int) ev.getX();
			int moveY = (int) ev.getY();
			// Leaving the pressed cell before the long press fires cancels it.
			if (!isPointInView(dragView, moveX, moveY)) {
				handler.removeCallbacks(longPressRunnable);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Bounds are inclusive, so a point exactly on the right or bottom edge counts as inside.
	 */
	private boolean isPointInView(View view, int x, int y) {
		boolean ret = false;

		if (view != null) {
			int left = view.getLeft();
			int top = view.getTop();
			if (x >= left && x <= left + view.getWidth() && y >= top
					&& y <= view.getHeight() + top) {
				ret = true;
			}
		}

		return ret;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled;

		if (isDragging && dragImage != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				moveX = (int) ev.getX();
				moveY = (int) ev.getY();
				updateDragImage(moveX, moveY);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isDragging = false;
				stopDrag();
				dragBitmap = null;
				dragAdapter.commitItems();
				requestDisallowInterceptTouchEvent(false);
				break;

			default:
				break;
			}
			handled = true;
		} else {
			handled = super.onTouchEvent(ev);
		}

		return handled;
	}

	/**
	 * Replaces any earlier floating window with one placed at the press point in screen
	 * coordinates. The status bar height is subtracted unless settings report full screen, and the
	 * window is neither focusable nor touchable, so events keep reaching the grid.
	 */
	private void showDragImage(Bitmap bm, int x, int y) {
		removeDragImage();

		// the drag image
		dragLayoutParams = new WindowManager.LayoutParams();
		dragLayoutParams.format = PixelFormat.TRANSLUCENT;
		dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		dragLayoutParams.x = x - touchOffsetX + rawOffsetX;

		int offset = isFullScreen() ? 0 : statusBarHeight;
		dragLayoutParams.y = y - touchOffsetY + rawOffsetY - offset;

		dragLayoutParams.alpha = 0.55f;

		// the size and flags of item window
		dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

		dragImage = new ImageView(getContext());
		dragImage.setImageBitmap(bm);
		windowManager.addView(dragImage, dragLayoutParams);
	}

	private void removeDragImage() {
		if (dragImage != null && windowManager != null) {
			windowManager.removeView(dragImage);
			dragImage = null;
		}
	}

	/**
	 * Uses the same placement formula as showDragImage, then checks for a reorder and restarts
	 * autoscroll, so only one autoscroll chain is ever queued.
	 */
	private void updateDragImage(int x, int y) {
		dragLayoutParams.x = x - touchOffsetX + rawOffsetX;

		int offset = isFullScreen() ? 0 : statusBarHeight;
		dragLayoutParams.y = y - touchOffsetY + rawOffsetY - offset;

		windowManager.updateViewLayout(dragImage, dragLayoutParams);

		// change position
		checkReorder(x, y);

		// auto move
		handler.removeCallbacks(autoScrollRunnable);
		handler.post(autoScrollRunnable);
	}

	/**
	 * The adapter and dragPosition are updated at once, but the animation runs only in the next
	 * pre-draw, once the new order is laid out, so animateReorder gets both the old and the new
	 * position.
	 */
	private void checkReorder(int x, int y) {
		// Moves only to an unlocked, valid cell different from the current one, and not while an
		// animation runs. The adapter and dragPosition change now, while the animation waits for
		// the next pre-draw.
		int tempPosition = pointToPosition(x, y);
		if (!dragAdapter.isLocked(tempPosition)) {
			if (tempPosition != dragPosition
					&& tempPosition != AdapterView.INVALID_POSITION
					&& canReorder) {
				dragAdapter.moveItem(dragPosition, tempPosition);
				dragAdapter.setHiddenPosition(tempPosition);
				final int oldPosition = dragPosition;
				final int position = tempPosition;
				dragPosition = position;
				final ViewTreeObserver observer = getViewTreeObserver();
				observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						observer.removeOnPreDrawListener(this);
						animateReorder(oldPosition, position);
						return true;
					}
				});
			}
		}
	}

	/**
	 * Slides the cells whose slots changed between the two positions. Forward, cells oldPosition
	 * to newPosition-1 each received the next slot's item, so they start one width to the right,
	 * and a cell in the last column starts at the next row's first column. Backward is the mirror
	 * image. Example with 4 columns, forward: pos 3 gets x = -3 widths and y = +1 height.
	 */
	private void animateReorder(int oldPosition, int newPosition) {
		boolean isForward = newPosition > oldPosition;
		int columnCount = getNumColumns();
		// Guards the modulo below against zero columns.
		if (columnCount == 0) {
			return;
		}

		List<Animator> resultList = new LinkedList<>();

		if (isForward) {
			for (int pos = oldPosition; pos < newPosition; pos++) {
				View itemView = getChildAt(pos - getFirstVisiblePosition());
				if (itemView == null) {
					continue;
				}

				// items at a row edge move across to the adjacent row
				if ((pos + 1) % columnCount == 0) {
					int x = -itemView.getWidth() * (columnCount - 1);
					int y = itemView.getHeight();
					resultList.add(DragAnimations.createTranslationSet(itemView, x,
							0, y, 0));
				} else {
					int x = itemView.getWidth();
					resultList
							.add(DragAnimations.createTranslationSet(itemView, x, 0, 0, 0));
				}
			}
		} else {
			for (int pos = oldPosition; pos > newPosition; pos--) {
				View itemView = getChildAt(pos - getFirstVisiblePosition());
				if (itemView == null) {
					continue;
				}

				// items at a row edge move across to the adjacent row
				if ((pos + columnCount) % columnCount == 0) {
					int x = itemView.getWidth() * (columnCount - 1);
					int y = -itemView.getHeight();
					resultList.add(DragAnimations.createTranslationSet(itemView, x,
							0, y, 0));
				} else {
					int x = -itemView.getWidth();
					resultList
							.add(DragAnimations.createTranslationSet(itemView, x, 0, 0, 0));
				}
			}
		}

		// All slides run together for 300 ms, and canReorder stays false from start to end.
		AnimatorSet resultSet = new AnimatorSet();
		resultSet.playTogether(resultList);
		resultSet.setDuration(300);
		resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
		resultSet.addListener(new AnimatorListenerAdapter() {
			public void onAnimationStart(Animator animation) {
				canReorder = false;
			}

			public void onAnimationEnd(Animator animation) {
				canReorder = true;
			}
		});

		resultSet.start();
	}

	/**
	 * Unlike endDrag, this leaves edit mode and the listener untouched.
	 */
	private void stopDrag() {
		if (dragAdapter != null) {
			dragAdapter.setHiddenPosition(AdapterView.INVALID_POSITION);
		}

		removeDragImage();
	}

	private boolean isFullScreen() {
		return SettingsModel.getInstance().isFullScreen();
	}

	/**
	 * Looks up the status bar height resource id through reflection on a platform-internal class.
	 * If any step throws it returns 0, and the floating image is then placed with no status bar
	 * offset.
	 */
	public static int getStatusBarHeight(Context context) {
		int ret = 0;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object obj = clazz.newInstance();
			Field field = clazz.getField("status_bar_height");
			int resID = Integer.parseInt(field.get(obj).toString());
			ret = context.getResources().getDimensionPixelSize(resID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
}
