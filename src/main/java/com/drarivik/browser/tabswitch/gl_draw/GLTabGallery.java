/*
 * Lays out and animates a horizontal strip of GL-drawn tab cards kept in two sets, the primary and
 * secondary lists, with currentItems pointing at the one on show, and turns touch gestures into
 * animations run by the shared MultiWindowStateManager. Gesture handlers set an AnimationAction
 * and start an animation. The manager then calls back onAnimationStart, onAnimationUpdate
 * (previous and current animated values) and onAnimationEnd, where cards move by the step and
 * selection, deletion, folding or set switching is finished, often deferred through
 * runAfterAnimation. layoutItems reads viewWidth, viewHeight, itemGap and cameraDistance, so
 * setSize is expected before setAdapter, and draw and every gesture use windowStateManager without
 * a null check. Each set's current index lives in activeIndexes; baseRect is the resting place of
 * the current card and focusRect follows its live bounds.
 */
package com.drarivik.browser.tabswitch.gl_draw;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.drarivik.browser.tabswitch.FlingCalculator;
import com.drarivik.browser.tabswitch.MultiWindowController;
import com.drarivik.browser.tabswitch.MultiWindowStateManager;
import com.drarivik.browser.tabswitch.MultiWindowStateManager.AnimationAction;
import com.drarivik.browser.tabswitch.MultiWindowStateManager.MultiWindowState;
import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;
import com.drarivik.browser.tabswitch.gl_draw.data.FboResource;
import com.drarivik.browser.tabswitch.gl_draw.data.TabSwitchBitmaps;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLRender;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLScrollIndicator;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLTexturedQuad;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLView;
import com.drarivik.browser.ui.widget.HapticUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GLWidget which holds a collection of tab card views(TabCardView) and
 * controls their animation and layout. Also reacting to all kinds of gesture
 * events and animation events.
 */
public class GLTabGallery extends GLView implements MultiWindowStateManager.OnAnimatListener {

	/**
	 * Holds the state and action that every gesture and callback branches on;
	 * setWindowStateManager also registers this gallery as its animation listener.
	 */
	private MultiWindowStateManager windowStateManager;
	private Adapter adapter;
	private Listener listener;
	/**
	 * Bit flags combined into state: onDown resets state to stateIdle, onSingleTap ORs in
	 * stateDragged, onClick ORs in stateTapped, and hasFlag tests for them.
	 */
	private int stateIdle = 0;
	private int stateTapped = 1;
	private int stateDragged = 2;
	private int state = stateIdle;
	/**
	 * Slot 0 is the current index of the primary set and slot 1 that of the secondary set, as
	 * getIndex and setIndex pick them; -1 until layoutItems fills them from adapter.getOtherCount.
	 */
	private int[] activeIndexes = { -1, -1 };
	/**
	 * Index of the card being dragged or thrown vertically, or the target of a rotation; -1 means
	 * no card is held, and vertical gestures set it from the first card hit.
	 */
	private int scrollStartIndex = -1;
	/**
	 * Index of the card whose title a tap hit; ClickDeleting animates its neighbours and
	 * finishDelete removes it.
	 */
	private int deleteIndex = -1;
	/**
	 * Resting rectangle of the current card; each card's rest slot is this rect moved by (itemGap
	 * + width) times its distance from the current index.
	 */
	private final RectF baseRect = new RectF();
	private RectF focusRect = new RectF();
	/**
	 * Both values are replaced in setSize; itemGap plus baseRect.width() is the left-to-left step
	 * between neighbouring cards.
	 */
	private float spreadFactor = 0.5f;
	private float itemGap = -0.2f;
	private float verticalOffset = 0.0f;
	/**
	 * Set in setSize and handed to every card through setRadius.
	 */
	private float cameraDistance = 0.0f;
	private boolean reversed = false;
	private ArrayList<TabCardView> primaryItems = new ArrayList<TabCardView>();
	private ArrayList<TabCardView> secondaryItems = new ArrayList<TabCardView>();
	/**
	 * Aliases one of the two lists; isShowingFolded tests it against secondaryItems with equals,
	 * and that result selects the activeIndexes slot.
	 */
	private ArrayList<TabCardView> currentItems = primaryItems;
	private int viewWidth = 0;
	private int viewHeight = 0;
	/**
	 * After updateVisibleFlags, visibleFlags[i] == i marks card i as near the current one and
	 * therefore animated during sliding and folding; other entries hold -1. Null until first
	 * filled.
	 */
	private int[] visibleFlags = null;
	private int visibleRadius = 2;
	/**
	 * Spacing of the compact folded stack, read from dimension es; fold and unfold animate the
	 * spacing factor down to itemSpacing / step.
	 */
	private float itemSpacing = 0;
	private Paint fillPaint = new Paint();
	private Paint strokePaint = new Paint();
	/**
	 * Both are set in updateLayout; isVisibleRect uses them as the view box, and touches below
	 * bottomY fall on the bottom bar and are left alone.
	 */
	private float halfWidth = 0.0f;
	private float bottomY = 0.0f;
	private float topY;
	private float bottomBarHeight;
	/**
	 * Rectangle the entering animation grows the current card out of, stored by startEntering.
	 */
	private RectF enterRect = new RectF();
	private Interpolator interpolator = new DecelerateInterpolator();
	private GLScrollIndicator scrollIndicator;
	private Context context = null;
	private Resources resources = null;
	private GLTexturedQuad backgroundImage = new GLTexturedQuad();
	private float titleHeight;

	/**
	 * Passed to startAnimation as durations (or, for flingYDistance, as the velocity argument of
	 * flingY); these values are shared by every instance.
	 */
	private static float flingYDistance = 200;
	private static long scrollDuration = 200;
	private static long shiftDelay = 100;
	private static long foldDuration = 500;
	/**
	 * Set to 0.8 of the view height in setSize; vertical drags fade a card over this distance and
	 * snapBackY throws the card away once it has risen past half of it.
	 */
	private float shiftThreshold;

	/**
	 * Supplies bitmaps, titles and counts per set; the boolean picks the secondary set when true,
	 * and getOtherCount gives the index a set starts on.
	 */
	public interface Adapter {
		BitmapTexture getBackgroundBitmap();

		int getOtherCount(boolean isReversed);

		int getCount(boolean isReversed);

		String getTitle(int i, boolean isReversed);

		BitmapTexture getPlaceholderBitmap();

		BitmapTexture getItemBitmap(int i, boolean isReversed);

		boolean isLocked(int i);
	}

	/**
	 * Indices reported here are positions in the current list at the moment of the call.
	 */
	public interface Listener {
		void onItemSelected(int i);

		void onItemFocused(int i);

		void onItemDeleted(int i);

		void onAllDeleted();
	}

	/**
	 * Reads dimensions from resources; bottomBarHeight starts as the full bar height and
	 * updateLayout later scales it by the entering progress.
	 */
	public GLTabGallery(Context context) {
		super();
		this.context = context;
		resources = context.getResources();
		itemSpacing = resources
				.getDimension(com.telbenex.cc.R.dimen.es);

		fillPaint.setAntiAlias(true);
		fillPaint.setFilterBitmap(true);
		fillPaint.setColor(Color.WHITE);
		strokePaint.setColor(Color.WHITE);

		bottomBarHeight = resources
				.getDimension(com.telbenex.cc.R.dimen.eu)
				+ resources.getDimension(com.telbenex.cc.R.dimen.et);
		
		// Keeps getBounds' top at 0 until a caller supplies the real top height.
		setTopY(0);
	}

	/**
	 * True only when all bits of flag are set in state.
	 */
	private final boolean hasFlag(int flag) {
		return (state & flag) == flag;
	}

	/**
	 * Gets the position of the item's title.
	 * 
	 * @return The position of the item's title.
	 */
	public float getTitleTop() {
		// Computes the title height once by measuring a capital letter at the ev text size and
		// caches it in titleHeight; the result is baseRect.top less two paddings and that height,
		// moved by bottomY, e.g. top -800, padding 10, height 20, bottomY 1000 gives 160.
		float padding = resources
				.getDimension(isPortrait() ? com.telbenex.cc.R.dimen.ey
						: com.telbenex.cc.R.dimen.ex);
		float space = 0;

		if (titleHeight <= 0) {
			TextPaint paint = new TextPaint();
			paint.setTextSize(resources
					.getDimension(com.telbenex.cc.R.dimen.ev));
			Rect rect = new Rect();
			paint.getTextBounds("H", 0, 1, rect);
			titleHeight = rect.height();
		}

		space = padding * 2 + titleHeight;

		return baseRect.top - space + bottomY;
	}

	@Override
	public void recycle() {
		super.recycle();
		primaryItems.clear();
		secondaryItems.clear();
	}

	/**
	 * Keeps the horizontal extent from GLView but sets the vertical extent to topY and bottomY.
	 */
	@Override
	public RectF getBounds() {
		RectF rect = super.getBounds();
		rect.top = topY;
		rect.bottom = bottomY;
		return rect;
	}

	public RectF getVisibleBounds() {
		RectF rect = getBounds();
		// Leaves out the bottom bar, whose height grows with the entering progress.
		rect.bottom -= bottomBarHeight;
		return rect;
	}

	@Override
	public void draw(GL10 gl) {
		// Draws nothing when the current set is empty; lockThread and unlockThread bracket every
		// child and background draw.
		if (!currentItems.isEmpty()) {
			lockThread();
			boolean useFbo = false;
			MultiWindowState currentState = windowStateManager.getState();

			// An offscreen buffer is used only while folded, or while sliding with more than one
			// card, and then only if the current card is partly transparent; the buffer is bound
			// with that alpha.
			if (currentState == MultiWindowState.Folded
					|| (currentState == MultiWindowState.Sliding && currentItems
							.size() > 1)) {
				useFbo = true;
			}

			int index = getCurrentIndex();
			float alpha = currentItems.get(index).getAlpha();
			useFbo = (useFbo && alpha < 1.0f);
			if (useFbo) {
				FboResource.getInstance().bind(gl, alpha);
			}
			super.draw(gl);

			if (useFbo) {
				FboResource.getInstance().unbind(gl);
			}

			// The background quad is drawn after the cards, inside the same lock.
			backgroundImage.draw(gl);
			unlockThread();
		}
	}

	@Override
	public void onChildVisibilityChanged(GLView view, boolean visible) {
		super.onChildVisibilityChanged(view, visible);
		// Keeps the background quad's visibility equal to the child's that just changed.
		backgroundImage.setVisible(visible);
	}

	public void onWindowStateChanged(MultiWindowState newState,
			AnimationAction newAction) {
		// Only the Folded state combined with the Unfolding action starts the unfold animation
		// from here.
		if (newState == MultiWindowState.Folded
				&& newAction == AnimationAction.Unfolding) {
			unfold();
		}
	}

	/**
	 * Sets an adapter for this gallery
	 * 
	 * @param newAdapter
	 *            A instance of GLTabGallery.Adapter
	 * @param isReversed
	 *            Sets the direction of switching.
	 */
	public void setAdapter(Adapter newAdapter, boolean isReversed) {
		// layoutItems rebuilds every card right away, so the size must already be set.
		reversed = isReversed;
		adapter = newAdapter;
		layoutItems();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setWindowStateManager(MultiWindowStateManager manager) {
		// Passing null detaches this gallery from the manager it had and clears the reference.
		if (manager != null) {
			windowStateManager = manager;
			windowStateManager.addAnimatListener(this);
		} else if (windowStateManager != null) {
			this.windowStateManager.removeAnimatListener(this);
			windowStateManager = null;
		}
	}

	public boolean isPortrait() {
		return resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Rebuilds both card sets from the adapter and places the strip at rest. focusRect is centred
	 * on x = 0 with its bottom at y = 0 and extends upward (negative y) by viewHeight; e.g. 1080
	 * by 1920 gives (-540, -1920, 540, 0), then verticalOffset moves it down.
	 */
	private void layoutItems() {
		adapter.getCount(reversed);
		focusRect.set(-viewWidth / 2.0f, -viewHeight, viewWidth / 2.0f, 0.0f);
		focusRect.offset(0.0f, verticalOffset);
		baseRect.set(focusRect);
		// The set matching reversed comes last, so the loop leaves currentItems pointing at the
		// set that is shown.
		final boolean[] directions = { !reversed, reversed };
		final Rect thumbnailPaddings = new Rect(0, 0, (int) getWidth(),
				(int) getHeight());
		TabSwitchBitmaps bitmaps = TabSwitchBitmaps.getInstance();
		Bitmap placeHolder = bitmaps.getIconPf();

		backgroundImage.setTexture(new BitmapTexture(placeHolder), false);
		backgroundImage.setScaleMode(GLTexturedQuad.ScaleMode.FitXY);
		float[] frameMargin = bitmaps.getCardFrameMargin();
		float[] framePadding = bitmaps.getCardFramePadding();

		for (boolean isReversed : directions) {
			// Each set starts on the index the adapter gives through getOtherCount.
			setIndex(isReversed, adapter.getOtherCount(isReversed));
			currentItems = isReversed ? secondaryItems : primaryItems;
			int count = adapter.getCount(isReversed);
			currentItems.clear();

			if (count > 0) {
				for (int i = 0; i < count; ++i) {
					TabCardView card = new TabCardView(thumbnailPaddings,
							new int[] { viewWidth, viewHeight });
					card.setImageFrame(adapter.getPlaceholderBitmap(),
							frameMargin, framePadding);
					card.setImage(adapter.getItemBitmap(i, isReversed));
					card.setImageTexture(adapter.getBackgroundBitmap());
					float padding = resources
							.getDimension(com.telbenex.cc.R.dimen.ew);
					float width = getWidth() - padding * 2;
					padding = resources
							.getDimension(isPortrait() ? com.telbenex.cc.R.dimen.ey
									: com.telbenex.cc.R.dimen.ex);
					card.setLabel(
							adapter.getTitle(i, isReversed),
							padding,
							resources.getDimension(com.telbenex.cc.R.dimen.ev),
							width);
					// Cards start fully transparent; only the current card of the shown set is
					// made opaque after the loop.
					card.setRadius(cameraDistance);
					card.setAlpha(0.0f);
					currentItems.add(card);
					addChild(card);
				}
			}
		}

		// The shown set must be non-empty with its current index in range, otherwise this get
		// throws.
		currentItems.get(getCurrentIndex()).setAlpha(1.0f);

		// A new indicator is added as a child on each layout; its bounds come from updateLayout.
		scrollIndicator = new GLScrollIndicator();
		scrollIndicator.setTrackColors(new int[] { 0x2fffffff });
		scrollIndicator.setThumbColors(new int[] { 0xffffffff });
		addChild(scrollIndicator);
		// Progress 1.0 is the fully entered layout.
		updateLayout(1.0f);
		updateScrollIndicator();
	}

	/**
	 * Puts every current card at its rest slot, e.g. width 1080, itemGap -200 and current index 2
	 * put card 0 at x offset -1760 and card 3 at +880, and makes it fully opaque.
	 */
	private void positionItems() {
		if (currentItems == null || currentItems.isEmpty()) {
			return;
		}

		for (int i = 0; i < currentItems.size(); ++i) {
			TabCardView card = currentItems.get(i);
			RectF rect = new RectF(baseRect);
			float offset = (itemGap + baseRect.width())
					* (i - getCurrentIndex());
			rect.offset(offset, 0.0f);
			card.setRadius(cameraDistance);
			card.setAlpha(1.0f);
			card.setLabelAlpha(255);
			card.layout(rect, isVisibleRect(rect));
		}
	}

	/**
	 * Returns the right neighbour, or the left one when the current card is last; with a single
	 * card this gives -1.
	 */
	private int getNextIndex() {
		if (getCurrentIndex() == currentItems.size() - 1) {
			return getCurrentIndex() - 1;
		}

		return getCurrentIndex() + 1;
	}

	/**
	 * Pulls the current index back onto the last card after a removal shortened the list.
	 */
	private int getClampedIndex() {
		if (getCurrentIndex() >= currentItems.size()) {
			return currentItems.size() - 1;
		}

		return getCurrentIndex();
	}

	@Override
	public void onAnimationStart(float position) {
		// Only folding does work here: the current card's label becomes the wb string, the other
		// cards get setFlags(false, true) and the scroll indicator is hidden.
		if (!currentItems.isEmpty()) {
			MultiWindowState state = windowStateManager.getState();
			AnimationAction action = windowStateManager.getAction();

			switch (state) {
			case Normal:
				switch (action) {
				default:
					break;
				}
				break;

			case Folded:
				switch (action) {
				case Folding:
					for (int i = 0; i < currentItems.size(); ++i) {
						TabCardView card = currentItems.get(i);
						if (i == getCurrentIndex()) {
							float padding = resources
									.getDimension(com.telbenex.cc.R.dimen.ew);
							float textSpace = getWidth()
									- padding * 2;
							padding = resources
									.getDimension(isPortrait() ? com.telbenex.cc.R.dimen.ey
											: com.telbenex.cc.R.dimen.ex);
							card.setLabel(
									resources
											.getString(com.telbenex.cc.R.string.wb),
									padding,
									resources
											.getDimension(com.telbenex.cc.R.dimen.ev),
									textSpace);
						} else {
							card.setFlags(false, true);
						}
					}

					scrollIndicator.setVisible(false);
					break;

				default:
					break;
				}
				break;

			case Init:
				switch (action) {
				case Entering:
				case Exiting:
					break;

				default:
					break;
				}

				break;

			default:
				break;
			}

			GLRender.requestRender(true);
		}
	}

	@Override
	public void onAnimationEnd(float position) {
		if (currentItems.isEmpty()) {
			return;
		}

		// Finishes whatever the just-ended animation was doing; relayout then snaps each card to
		// its rest slot at full opacity.
		MultiWindowState state = windowStateManager.getState();
		boolean relayout = false;

		switch (state) {
		case Normal:
			final AnimationAction action = windowStateManager.getAction();
			switch (action) {
			// The rotation has brought scrollStartIndex onto baseRect; selectItem commits it as
			// the current index.
			case Rotating:
				relayout = true;
				selectItem();
				break;

			case FlingX:
				relayout = false;
				// After a horizontal fling the strip snaps to the nearest card, which starts a
				// Rotating animation unless that card is already aligned.
				snapAfterFlingX();
				break;

			case ShiftingToCenterY:
				relayout = false;
				// The dragged card is back at rest, so no card is held any more.
				scrollStartIndex = -1;
				windowStateManager.setAction(AnimationAction.None);
				break;

			case FlingY:
				// The card has been thrown upward; finishFling runs once the manager's animation
				// is done and starts the gap-closing shift or the removal.
				windowStateManager.runAfterAnimation(new Runnable() {
					@Override
					public void run() {
						finishFling();
					}
				});
				break;

			case ClickDeleting:
				windowStateManager.runAfterAnimation(new Runnable() {
					@Override
					public void run() {
						finishDelete();
						updateScrollIndicator();
					}
				});
				break;

			// The neighbours have closed the gap, so the thrown card is removed now.
			case ShiftAfterFlingY:
				windowStateManager.runAfterAnimation(new Runnable() {
					@Override
					public void run() {
						deleteCurrent();
						updateScrollIndicator();
					}
				});
				break;

			default:
				break;
			}

			break;

		case Sliding:
			// The sliding animation ended, so the shown set becomes the one for the new direction.
			toggleDirection();
			relayout = true;
			break;

		case Folded:
			switch (windowStateManager.getAction()) {
			case ShiftingToCenterY:
				windowStateManager.setAction(AnimationAction.None);
				break;

			case FlingY:
				windowStateManager.runAfterAnimation(new Runnable() {
					@Override
					public void run() {
						finishFling();
					}
				});
				break;

			case Folding:
				windowStateManager.runAfterAnimation(new Runnable() {
					@Override
					public void run() {
						windowStateManager.setAction(AnimationAction.None);
					}
				});
				break;

			// The current card gets its real title back, the others get setFlags(true, true) and
			// the indicator returns; the state goes back to Normal after the manager finishes.
			case Unfolding:
				for (int i = 0; i < currentItems.size(); ++i) {
					TabCardView card = currentItems.get(i);
					if (i == getCurrentIndex()) {
						float padding = resources
								.getDimension(com.telbenex.cc.R.dimen.ew);
						float textSpace = getWidth()
								- padding * 2;
						padding = resources
								.getDimension(isPortrait() ? com.telbenex.cc.R.dimen.ey
										: com.telbenex.cc.R.dimen.ex);
						card.setLabel(
								adapter.getTitle(i, isShowingFolded()),
								padding,
								resources
										.getDimension(com.telbenex.cc.R.dimen.ev),
								textSpace);
					} else {
						card.setFlags(true, true);
					}
				}

				scrollIndicator.setVisible(true);
				windowStateManager.runAfterAnimation(new Runnable() {
					@Override
					public void run() {
						windowStateManager.setAction(AnimationAction.None);
						windowStateManager.setState(MultiWindowState.Normal);
					}
				});
				relayout = true;
				break;

			default:
				break;
			}
			break;

		case Init:
			switch (windowStateManager.getAction()) {
			case Entering:
				windowStateManager.runAfterAnimation(new Runnable() {
					@Override
					public void run() {
						// Entering ends in Normal with no action; updateLayout(1.0f) fixes the
						// final bottom line and bar.
						windowStateManager.setState(MultiWindowState.Normal);
						windowStateManager.setAction(AnimationAction.None);
					}
				});
				updateLayout(1.0f);
				relayout = true;
				break;

			case Exiting:
				break;

			default:
				windowStateManager.setAction(AnimationAction.None);
				break;
			}
			break;

		default:
			break;
		}

		if (relayout) {
			for (int i = 0; i < currentItems.size(); ++i) {
				TabCardView card = currentItems.get(i);
				// Cards keep the flags set while folding if the action is still Folding.
				if (windowStateManager.getAction() != AnimationAction.Folding) {
					card.setFlags(true, true);
				}

				RectF rect = new RectF(baseRect);
				float offset = (itemGap + baseRect.width())
						* (i - getCurrentIndex());
				rect.offset(offset, 0.0f);
				card.layout(rect, isVisibleRect(rect));
				card.setAlpha(1.0f);
				card.setLabelAlpha(255);
				card.setImageAlpha(1.0f);
			}
		}

		GLRender.requestRender(true);
	}

	/**
	 * A page title changed while the gallery shows: the cards take their titles again, on the GL
	 * thread.
	 */
	public void onIdle() {
		// Cards are relabelled on the GL thread that draws them, each set with its own direction
		// flag.
		GLUIView.runOnGlThread(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					relabel(primaryItems, false);
					relabel(secondaryItems, true);
					GLRender.requestRender(true);
				}
			}
		});
	}

	/**
	 * Recomputes the label width and padding as layoutItems does, then lays each card out again at
	 * its own bounds so the new title is applied; the second layout argument is false here rather
	 * than isVisibleRect.
	 */
	private void relabel(ArrayList<TabCardView> cards, boolean isReversed) {
		float padding = resources.getDimension(com.telbenex.cc.R.dimen.ew);
		float width = getWidth() - padding * 2;
		padding = resources.getDimension(isPortrait() ? com.telbenex.cc.R.dimen.ey
				: com.telbenex.cc.R.dimen.ex);
		for (int i = 0; i < cards.size(); i++) {
			TabCardView card = cards.get(i);
			card.setLabel(adapter.getTitle(i, isReversed), padding,
					resources.getDimension(com.telbenex.cc.R.dimen.ev), width);
			card.layout(new RectF(card.getBounds()), false);
		}
	}

	public void setSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		// Threshold is 80% of the height, e.g. 1536 for a 1920 height.
		shiftThreshold = height * 0.8f;
		itemGap *= (float) width;
		spreadFactor *= (float) width;
		verticalOffset = 2.0f;
		// The angles are 5, 10 and 20 degrees in radians.
		cameraDistance = (float) (width / 2 / Math.tan(0.08726646259971647)
				- (1.0f - (isPortrait() ? 0.34f : 0.5f)) * height);
		// With cameraDistance 4905, itemGap ≈ 4905 × sin(10°) − 1080 ≈ −228, so neighbouring cards
		// are 852 apart; spreadFactor ≈ 4905 × sin(20°) ≈ 1678.
		itemGap = (float) (cameraDistance * Math.sin(0.17453292519943295) - width);
		spreadFactor = (float) (cameraDistance * Math.sin(0.3490658503988659));
	}

	public int getViewHeight() {
		return viewHeight;
	}

	@Override
	public void onAnimationUpdate(float previous, float current) {
		// Each update applies only the step current − previous to card bounds, so movement
		// accumulates frame by frame on the cards' own positions.
		if (!currentItems.isEmpty()) {
			MultiWindowState state = windowStateManager.getState();
			AnimationAction action = windowStateManager.getAction();
			int shiftStartIndex;
			int shiftEndIndex;
			int delta = 0;
			int currentIndex = 0;

			switch (state) {
			case Normal:
				switch (action) {
				case Rotating:
				case FlingX:
					// Horizontal rotation and fling move every card by the same x step.
					delta = currentItems.size() - 1;
					shiftItems(0, delta, current - previous, 0.0f);
					break;

				case FlingY:
				case ShiftingToCenterY:
					// Only the held card moves vertically; progress fades it the further its top
					// has risen above baseRect.top.
					currentIndex = scrollStartIndex;
					float progress = 0;

					if (currentIndex < currentItems.size()) {
						progress = getProgress(baseRect.top
								- currentItems.get(currentIndex).getBounds().top);
					}

					shiftItemsScaled(currentIndex, currentIndex, 0.0f, current
							- previous, progress);
					break;

				// Neighbours slide into the gap left by the card being deleted. If the deleted
				// card is current and has a right neighbour, cards from that neighbour on move
				// left; otherwise cards from 0 up to the left neighbour move right. For a
				// non-current card, cards after it move left, cards before it move right; e.g. 5
				// cards, current 2, deleting 3 shifts card 4 left.
				case ShiftAfterFlingY:
				case ClickDeleting:
					delta = 1;
					currentIndex = deleteIndex;
					if (windowStateManager.getAction() == AnimationAction.ShiftAfterFlingY) {
						currentIndex = scrollStartIndex;
					}

					if (currentIndex == getCurrentIndex()) {
						final int nextIndex = getNextIndex();

						if (nextIndex > getCurrentIndex()) {
							shiftStartIndex = nextIndex;
							shiftEndIndex = currentItems.size() - 1;
							delta = 0;
						} else {
							shiftStartIndex = 0;
							shiftEndIndex = nextIndex;
						}
					} else {
						if (currentIndex > getCurrentIndex()) {
							shiftStartIndex = currentIndex + 1;
							shiftEndIndex = currentItems.size() - 1;
							delta = 0;
						} else {
							shiftStartIndex = 0;
							shiftEndIndex = currentIndex - 1;
						}
					}

					shiftItems(shiftStartIndex, shiftEndIndex,
							(delta == 0 ? -1 : 1) * (current - previous), 0.0f);

					// A tap delete also fades the deleted card with alpha 1 − sqrt of the
					// manager's current position.
					if (windowStateManager.getAction() == AnimationAction.ClickDeleting) {
						shiftItemsScaled(
								currentIndex,
								currentIndex,
								0.0f,
								0.0f,
								1.0f - (float) Math.sqrt(windowStateManager
										.getCurrentPosition()));
					}
					break;

				default:
					break;
				}

				break;

			case Sliding:
				// Sliding runs current from 0 to 1 (or back); crossing 0.4 or 0.6 in either
				// direction changes the action or swaps the shown set through switchIn or
				// switchOut.
				float p = current;
				final float SWITCHING_OUT = 0.4f;
				final float SWITCHING_IN = 0.6f;

				if (!secondaryItems.isEmpty() && !primaryItems.isEmpty()) {
					if (previous < current) {
						if (previous <= SWITCHING_OUT && current >= SWITCHING_OUT && previous !=current ) {
							// These setAction calls take effect on the next update, because action
							// was read before this block.
							windowStateManager.setAction(AnimationAction.None);
						} else if (previous <= SWITCHING_IN
								&& current >= SWITCHING_IN && previous != current) {
							switchIn();
						}
					} else {
						if (previous >= SWITCHING_OUT
								&& current <= SWITCHING_OUT && previous !=current ) {
							windowStateManager
									.setAction(AnimationAction.SwitchingOut);
						} else if (previous >= SWITCHING_IN
								&& current <= SWITCHING_IN && previous != current) {
							switchOut();
						}
					}
					// p rescales the part of the range that belongs to the running phase, e.g.
					// current 0.2 while switching out gives 0.5, and current 0.8 otherwise gives
					// (1 − 0.8) / 0.4 = 0.5.
					if (action == AnimationAction.SwitchingOut) {
						p = current / SWITCHING_OUT;
					} else {
						p = (1 - current) / (1 - SWITCHING_IN);
					}
				} else if (action == AnimationAction.SwitchingIn) {
					p = 1 - current;
				}

				if (action != AnimationAction.None) {
					float spreadSwitch;

					// With one card the spreading phase is skipped; otherwise interpolated values
					// below 0.6 close the strip and higher values slide it sideways.
					if (currentItems.size() == 1) {
						spreadSwitch = 0;
					} else {
						spreadSwitch = SWITCHING_IN;
					}

					final float interpol = interpolator.getInterpolation(p);
					final int i = getCurrentIndex();
					for (int j = 0; j < currentItems.size(); ++j) {
						// Relies on visibleFlags having been filled by prepareSwitch, switchIn or
						// switchOut; unmarked cards are not moved.
						if (visibleFlags[j] == j) {
							TabCardView card = currentItems.get(j);
							if (j == i) {
								card.setFlags(true, false);
							} else {
								card.setFlags(false, true);
							}

							RectF rect = new RectF(baseRect);
							float offsetX;
							if (interpol < spreadSwitch) {
								// Spacing shrinks from the full step at interpol 0 to itemSpacing
								// / 2 at spreadSwitch, e.g. at interpol 0.3 it is half the step
								// plus a quarter of itemSpacing.
								offsetX = rect.width() + itemGap;
								offsetX = offsetX * (spreadSwitch - interpol)
										/ spreadSwitch;
								offsetX += interpol / spreadSwitch * itemSpacing
										/ 2.0f;
								rect.offset(offsetX * (j - i), 0.0f);
								card.layout(rect, isVisibleRect(rect));
								card.setPerspectiveEnabled(offsetX > itemSpacing * 1.5);
								card.setAlpha(1.0f);
							} else {
								// Fraction of the sliding phase done: the stack moves sideways by
								// up to viewWidth and fades by the same fraction.
								offsetX = (interpol - spreadSwitch)
										/ (1 - spreadSwitch);
								rect.offset(itemSpacing / 2.0f * (j - i), 0.0f);
								card.setPerspectiveEnabled(true);
								float dist = viewWidth * offsetX * 1.0f;
								// Slides to the left when switching in without reversal or
								// switching out with it, and to the right otherwise.
								if ((action == AnimationAction.SwitchingIn && !reversed)
										|| (action == AnimationAction.SwitchingOut && reversed)) {
									dist *= -1.0f;
								}
								rect.offset(dist, 0.0f);
								card.layout(rect, isVisibleRect(rect));
								card.setLabelAlpha(1.0f - offsetX);
								card.setAlpha(1.0f - offsetX);
							}

							if (j == i) {
								focusRect.set(rect);
							}
						}
					}
				}

				break;

			case Folded:
				float progress = 0;
				switch (action) {
				case FlingY:
					// Folded cards move as one stack; progress is measured from the current card's
					// rise.
					progress = getProgress(baseRect.top - focusRect.top);
					shiftItemsScaled(0, currentItems.size() - 1, 0.0f, current
							- previous, progress);
					break;

				case ShiftingToCenterY:
					progress = getProgress(baseRect.top - focusRect.top);
					// The end index one past the last card is clamped by shiftItemsScaled.
					shiftItemsScaled(0, currentItems.size(), 0.0f, current
							- previous, progress);
					break;

				case Unfolding:
				case Folding:
					shiftUnfolded(current - previous);
					break;

				default:
					break;
				}

				break;

			case Init:
				switch (action) {
				case Entering:
				case Exiting:
					// Entering and exiting lay the strip out from the animated value; the parent's
					// alpha goes from 0.5 at 0 to 1 at 1 unless the secondary set is shown.
					updateLayout(current);
					if (!isShowingFolded()) {
						getParent().setAlpha((1.0f + current) * 0.5f);
					}

					for (int i = 0; i < currentItems.size(); ++i) {
						TabCardView card = currentItems.get(i);
						if (getCurrentIndex() != i) {
							RectF rect = new RectF(focusRect);
							// Non-current cards start spread wider by spreadFactor and close to
							// the rest step as current reaches 1.
							float offsetX = itemGap + baseRect.width();
							offsetX += spreadFactor * (1 - current);
							offsetX *= i - getCurrentIndex();
							rect.offset(offsetX, 0.0f);

							card.layout(rect, isVisibleRect(rect));
							card.setAlpha(1.0f);
							card.setLabelAlpha(1.0f);
						} else {
							// The current card grows from an enterRect-sized rect anchored at the
							// origin to focusRect by linear interpolation; at current 0.5 each
							// edge is halfway.
							RectF src = new RectF(-enterRect.width() / 2.0f,
									-enterRect.height(), enterRect.width() / 2.0f, 0.0f);
							RectF dst = focusRect;

							float startLeft = src.left * (1.0f - current)
									+ dst.left * current;
							float startTop = src.top * (1.0f - current)
									+ dst.top * current;
							float endRight = src.right * (1.0f - current)
									+ dst.right * current;
							float endBottom = src.bottom * (1.0f - current)
									+ dst.bottom * current;

							RectF rect = new RectF(startLeft, startTop,
									endRight, endBottom);
							card.layout(rect, isVisibleRect(rect));
							card.setLabelAlpha(current);
							card.setImageAlpha(current);
						}
					}

				default:
					break;
				}
				break;

			default:
				break;
			}

			// The indicator follows every frame, since card positions changed.
			updateScrollIndicator();
			GLRender.requestRender(true);
		}
	}

	private void updateLayout(float progress) {
		// progress 0 puts the bottom line at enterRect.bottom and 1 at the midpoint of getHeight()
		// and viewHeight, e.g. 2000 and 1600 with enterRect.bottom 300 and progress 0.5 give 1050.
		halfWidth = getWidth() / 2.0f;
		bottomY = (getHeight() + viewHeight) / 2.0f * progress + enterRect.bottom
				* (1.0f - progress);
		bottomBarHeight = (resources.getDimension(com.telbenex.cc.R.dimen.eu) + resources
				.getDimension(com.telbenex.cc.R.dimen.et)) * progress;
		int[] size = backgroundImage.getTextureSize();
		// The background sits just above the bar, as tall as its texture.
		backgroundImage.setBounds(new RectF(0, bottomY - bottomBarHeight
				- size[1], getWidth(), bottomY - bottomBarHeight));

		float height = resources
				.getDimension(com.telbenex.cc.R.dimen.et);
		RectF indicatorRect = new RectF(0, bottomY - height, getWidth(),
				bottomY);
		scrollIndicator.setBounds(indicatorRect);
	}
	
	/**
	 * The thumb is the width divided by the card count and moves by one thumb per card step; e.g.
	 * 4 cards in 1080 give a 270 thumb, and card 0 centred at -1760 with an 880 step puts the
	 * thumb at 540. With one card the thumb fills the width.
	 */
	private void updateScrollIndicator() {
		float offsetX = 0;
		float thumbWidth = getWidth();
		if (currentItems.size() > 1) {
			float scrollWidth = (currentItems.get(currentItems.size() - 1).getBounds().left - currentItems.get(0).getBounds().left)/(currentItems.size() - 1);
			thumbWidth /= currentItems.size();
			offsetX = -currentItems.get(0).getBounds().centerX() * thumbWidth / scrollWidth;
		}
		
		scrollIndicator.setScroll(offsetX, thumbWidth);
		// While folded the indicator's visibility is left as onAnimationStart set it.
		if (windowStateManager.getState() != MultiWindowState.Folded) {
			scrollIndicator.setVisible(currentItems.size() > 1);
		}
	}

	void shiftItems(int start, int end, float dX, float dY) {
		shiftItemsScaled(start, end, dX, dY, 1.0f);
	}

	/**
	 * The index range is clamped to the list, so an out-of-range end is harmless and start > end
	 * moves nothing; both the card and label alpha become scale, and focusRect follows the current
	 * card.
	 */
	void shiftItemsScaled(int start, int end, float dX, float dY,
			float scale) {
		for (int i = Math.max(0, start); i <= Math.min(currentItems.size() - 1,
				end); ++i) {
			TabCardView card = currentItems.get(i);
			RectF rect = new RectF(card.getBounds());

			rect.offset(dX, dY);
			card.layout(rect, isVisibleRect(rect));
			card.setAlpha(scale);
			card.setLabelAlpha(scale);
			if (i == getCurrentIndex()) {
				focusRect.set(currentItems.get(getCurrentIndex()).getBounds());
			}
		}
	}

	/**
	 * The step p is not used; spacing is the full step times the manager's current position, which
	 * fold animates from 1 down to itemSpacing / step, so 0.5 halves the spacing. Perspective is
	 * on only while spacing exceeds 1.5 × itemSpacing.
	 */
	void shiftUnfolded(float p) {
		for (int i = 0; i < currentItems.size(); ++i) {
			if (visibleFlags[i] == i) {
				RectF rect = new RectF(baseRect);
				float offsetX = itemGap + baseRect.width();
				offsetX *= windowStateManager.getCurrentPosition();
				rect.offset(offsetX * (i - getCurrentIndex()), 0.0f);
				TabCardView card = currentItems.get(i);
				card.layout(rect, isVisibleRect(rect));
				card.setPerspectiveEnabled(offsetX > itemSpacing * 1.5);
			}
		}
	}

	private void rotateToItem(int index) {
		// The animation runs from delta to 0, and the Rotating update shifts all cards by each
		// step, so in total they move by −delta and the target card lands on baseRect.left.
		float delta = currentItems.get(index).getBounds().left - baseRect.left;
		windowStateManager.setAction(AnimationAction.Rotating);
		scrollStartIndex = index;
		if (delta != 0) {
			windowStateManager.startAnimation(delta, 0.0f, scrollDuration);
		} else {
			// No rotation needed, just select the item.
			selectItem();
		}
	}

	private int getCurrentIndex() {
		return getIndex(isShowingFolded());
	}

	/**
	 * false reads the primary slot and true the secondary slot.
	 */
	private int getIndex(boolean isReversedItem) {
		int index = 0;
		if (isReversedItem) {
			index = 1;
		}
		return activeIndexes[index];
	}

	private boolean isShowingFolded() {
		return secondaryItems.equals(currentItems);
	}

	/**
	 * Writes the slot chosen by reversed, while getCurrentIndex reads the slot chosen by which
	 * list is shown; the two agree once currentItems is the set for reversed.
	 */
	private void setCurrentIndex(int index) {
		setIndex(reversed, index);
	}

	private void setIndex(boolean isReversedItem, int index) {
		int i = isReversedItem ? 1 : 0;
		activeIndexes[i] = index;
	}

	private int findItemAt(float x, float y) {
		// Searches from the highest index down, so the later card wins where cards overlap.
		for (int i = currentItems.size() - 1; i >= 0; --i) {
			if (currentItems.get(i).hitTestCard(x, y)) {
				return i;
			}
		}

		return -1;
	}

	private int findItemAtExact(float x, float y) {
		for (int i = currentItems.size() - 1; i >= 0; --i) {
			// A hit on a card's title area is what onSingleTap and the folded tap treat as a
			// delete.
			if (currentItems.get(i).hitTestTitle(x, y)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Splits the span from the first card's left to the last card's right into equal segments and
	 * returns the one holding baseRect's centre, e.g. lefts at -1420, -540, 340 with width 1080
	 * give a 2840 span, segment ≈ 947 and index 1 for centre 0.
	 */
	private int getNearestIndex() {
		if (currentItems.isEmpty()) {
			return -1;
		}
		float midX = (baseRect.centerX());

		if (midX <= currentItems.get(0).getBounds().left) {
			return 0;
		}

		if (midX >= currentItems.get(currentItems.size() - 1).getBounds().right) {
			return currentItems.size() - 1;
		}

		float dist = currentItems.get(currentItems.size() - 1).getBounds().right
				- currentItems.get(0).getBounds().left;
		float segment = dist / currentItems.size();
		return (int) ((midX - currentItems.get(0).getBounds().left) / segment);
	}

	@Override
	public boolean onDown(float x, float y) {
		// A touch during a drag snaps it: a horizontal scroll rotates to the nearest card and a
		// vertical one snaps the card back or throws it away. The touch is always consumed.
		super.onDown(x, y);
		if (!currentItems.isEmpty()) {
			if (windowStateManager.getState() == MultiWindowState.Normal) {
				switch (windowStateManager.getAction()) {
				case ScrollingX:
					snapToNearest();
					break;

				case ScrollingY:
					snapBackY();
					break;

				default:
					break;
				}
			} else if (windowStateManager.getState() == MultiWindowState.Folded) {
				switch (windowStateManager.getAction()) {
				case ScrollingY:
					snapBackY();
					break;

				default:
					break;
				}
			}
		}

		state = stateIdle;
		return true;
	}

	@Override
	public boolean onShowPress(float x, float y) {
		if (!currentItems.isEmpty() && windowStateManager != null) {
			// Touches on the bottom bar are not handled. A press during a rotation or horizontal
			// fling stops it and hands control to the finger as a horizontal scroll.
			if (!(y > bottomY)) {
				state = stateIdle;
				if (windowStateManager.getState() == MultiWindowState.Normal) {
					switch (windowStateManager.getAction()) {
					case Rotating:
					case FlingX:
						windowStateManager.setAction(AnimationAction.ScrollingX);
						windowStateManager.stopAnimation();
						break;

					default:
						break;
					}
				}
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean onSingleTapUp(float x, float y) {
		return true;
	}

	@Override
	public boolean onSingleTap(float x, float y) {
		if (currentItems.isEmpty()) {
			return false;
		}

		// In Normal with no action, a title hit starts a tap delete; a card hit makes an unlocked
		// card current and focuses it, while a locked card is only reported.
		if (windowStateManager.getState() == MultiWindowState.Normal) {
			switch (windowStateManager.getAction()) {
			case None:
				int hit = findItemAtExact(x, y);
				if (hit != -1) {
					deleteIndex = hit;
					startDelete();

				} else {
					hit = findItemAt(x, y);
					if (hit != -1) {
						if (!adapter.isLocked(hit)) {
							setCurrentIndex(hit);
							focusRect.set(currentItems.get(getCurrentIndex())
									.getBounds());
							if (listener != null) {
								listener.onItemFocused(getCurrentIndex());
							}
						} else {
							if (listener != null) {
								listener.onItemFocused(hit);
							}
						}
					}
				}
				break;

			case FlingX:
				snapAfterFlingX();
				break;

			default:
				break;
			}
		} else if (windowStateManager.getState() == MultiWindowState.Folded) {
			// Folded: a title hit throws the whole stack away; elsewhere the stack unfolds unless
			// a click set stateTapped.
			switch (windowStateManager.getAction()) {
			case None:

				if (findItemAtExact(x, y) != -1) {
					flingY(flingYDistance);
				} else if (!hasFlag(stateTapped)) {
					unfold();
				}
				break;

			default:
				break;
			}
		}

		state |= stateDragged;
		return true;
	}

	@Override
	public boolean onScroll(float x, float y, float curX, float curY, float dX,
			float dY) {
		if (currentItems.isEmpty()) {
			return false;
		}

		// Gestures that started on the bottom bar are ignored.
		if (y - dY > bottomY) {
			return false;
		}

		if (windowStateManager.getState() == MultiWindowState.Normal) {
			switch (windowStateManager.getAction()) {
			case None:

				// A downward-moving, vertical-dominant drag lifts the card under the finger,
				// fixing scrollStartIndex on the first hit; any other drag scrolls the whole
				// strip.
				if (!isHorizontalDominant(dX, dY) && dY > 0) {
					int hit = findItemAt(curX, curY);
					if (hit == -1 && scrollStartIndex == -1) {
						return true;
					}
					if (scrollStartIndex == -1) {
						scrollStartIndex = hit;
					}

					scrollByY(-dY);
				} else {
					scrollByX(-dX);
				}

				break;

			case ScrollingX:
			// Once horizontal scrolling or flinging has begun, only the x component is followed.
			case FlingX:
				if (dX != 0) {
					scrollByX(-dX);
				}
				break;

			case ScrollingY:
				int hit = findItemAt(curX, curY);
				if (hit == -1 && scrollStartIndex == -1) {
					return true;
				}
				if (scrollStartIndex == -1) {
					scrollStartIndex = hit;
				}
				scrollByY(-dY);
				break;

			default:
				break;
			}
		} else if (windowStateManager.getState() == MultiWindowState.Folded) {
			switch (windowStateManager.getAction()) {
			// Folded cards are dragged vertically as one stack.
			case None:
			case ScrollingY:
				scrollByY(-dY);
				break;

			default:
				break;
			}
		}
		
		updateScrollIndicator();
		return true;
	}

	@Override
	public boolean onClick(View view, float x, float y) {
		if (currentItems.isEmpty()) {
			return false;
		}

		if (windowStateManager.getState() == MultiWindowState.Normal) {
			switch (windowStateManager.getAction()) {
			case None:
				// Clicking the current card folds the strip, but only when there is more than one
				// card.
				if (currentItems.size() > 1
						&& findItemAt(x, y) == getCurrentIndex()) {
					fold();
					HapticUtils.performHaptic(view);
				}
				break;

			default:
				break;
			}
		}

		// onSingleTap checks this flag in the Folded state before unfolding.
		state |= stateTapped;
		return true;
	}

	@Override
	public boolean onFling(float x, float y, float curX, float curY,
			float velocityX, float velocityY) {
		if (currentItems.isEmpty()) {
			return false;
		}

		// Flings from the bottom bar are consumed but do nothing.
		if (y > bottomY) {
			return true;
		}

		if (windowStateManager.getState() == MultiWindowState.Normal) {
			switch (windowStateManager.getAction()) {
			case None:
				// Horizontal-dominant or downward flings (velocityY >= 0) go to flingX; upward
				// ones throw the card under the finger.
				if (isHorizontalDominant(velocityX, velocityY)
						|| velocityY >= 0) {
					flingX(velocityX);
				} else {
					int hit = findItemAt(curX, curY);
					if (hit == -1 && scrollStartIndex == -1) {
						break;
					}
					if (scrollStartIndex == -1) {
						scrollStartIndex = hit;
					}

					flingY(velocityY);
				}
				break;

			case ScrollingX:
			case FlingX:
				if (isHorizontalDominant(velocityX, velocityY)) {
					if (velocityX != 0) {
						flingX(velocityX);
					}
				}
				break;

			case ScrollingY:
				if (!isHorizontalDominant(velocityX, velocityY)
						&& velocityY < 0) {
					int hit = findItemAt(curX, curY);
					if (hit == -1 && scrollStartIndex == -1) {
						break;
					}
					if (scrollStartIndex == -1) {
						scrollStartIndex = hit;
					}

					flingY(velocityY);
				}
				break;

			default:
				break;
			}
		} else if (windowStateManager.getState() == MultiWindowState.Folded) {
			// A folded stack is thrown away only by an upward fling faster than 200.
			if (velocityY < -200) {
				flingY(velocityY);
			}
		}

		return true;
	}

	private void fold() {
		windowStateManager.setAction(AnimationAction.Folding);
		windowStateManager.setState(MultiWindowState.Folded);
		updateVisibleFlags(visibleRadius);
		// Fold factor is itemSpacing over the card step, e.g. 40 / 880 ≈ 0.045; the animation runs
		// from 1 to it and shiftUnfolded applies it.
		float size = itemSpacing / (baseRect.width() + itemGap);
		windowStateManager.startAnimation(1.0f, size, foldDuration);
	}

	private void unfold() {
		windowStateManager.setAction(AnimationAction.Unfolding);
		float size = itemSpacing / (baseRect.width() + itemGap);
		windowStateManager.startAnimation(size, 1.0f, foldDuration);
	}

	private void flingX(float velocityX) {
		boolean useSpring = false;

		windowStateManager.setAction(AnimationAction.FlingX);
		float itemWith = baseRect.width() + itemGap;
		// The distance comes from FlingCalculator using 60% of the velocity and is then rounded to
		// whole card steps: round(roughDest / step + sign × 0.5), e.g. centre 0, distance 1000,
		// step 880 gives round(1.64) = 2, so dest is 1760.
		float flingDistance = (float) FlingCalculator.getFlingDistance(context,
				(int) (velocityX * 0.6));
		final float sign = Math.signum(velocityX);
		float roughDest = focusRect.centerX() + flingDistance * sign;

		long itemCount = Math.round(roughDest / itemWith + sign * 0.5);
		float dest = itemCount * itemWith;

		// Positive flings are capped at current index × step, e.g. current 1 caps 1760 to 880, and
		// a capped fling overshoots; negative flings are capped at −(size − current − 1) × step.
		if (Math.signum(velocityX) > 0) {
			float maxEnd = getCurrentIndex() * itemWith;
			dest -= maxEnd;

			if (dest >= 0) {
				dest = 0;
				useSpring = true;
			}

			dest += maxEnd;
		} else {
			float minEnd = (currentItems.size() - getCurrentIndex() - 1)
					* itemWith;
			dest += minEnd;

			if (dest <= 0) {
				dest = 0;
				useSpring = true;
			}
			dest -= minEnd;
		}

		float delta = dest - focusRect.centerX();
		long duration = FlingCalculator.getFlingDuration(context,
				Math.abs(delta));
		// The OvershootInterpolator is set after the animation has been started.
		windowStateManager.startAnimation(0.0f, delta, duration);
		if (useSpring) {
			windowStateManager.setInterpolator(new OvershootInterpolator());
		}
	}

	private void flingY(float velocityY) {
		windowStateManager.setAction(AnimationAction.FlingY);

		// The velocity is not used; the distance would put focusRect's centre at y = −getWidth().
		float delta = -getWidth() - focusRect.centerY();
		windowStateManager.startAnimation(0.0f, delta, scrollDuration);
	}

	private void scrollByX(float deltaX) {
		windowStateManager.setAction(AnimationAction.ScrollingX);
		shiftItems(0, currentItems.size() - 1, deltaX, 0.0f);
		GLRender.requestRender(true);
	}

	private void scrollByY(float deltaY) {
		windowStateManager.setAction(AnimationAction.ScrollingY);
		int min = 0;
		int max = 0;
		// In Normal only the held card moves; a held index past the end is capped to the size,
		// which then fails the range test. Folded moves every card from index 0.
		if (windowStateManager.getState() == MultiWindowState.Normal) {
			min = scrollStartIndex > currentItems.size() ? currentItems.size()
					: scrollStartIndex;
			max = min;
		} else if (windowStateManager.getState() == MultiWindowState.Folded) {
			max = currentItems.size() - 1;
		}

		// A step that would push the first moved card's top below baseRect.top is refused, so
		// cards can only rise from rest.
		if (min < currentItems.size()
				&& !(currentItems.get(min).getBounds().top + deltaY > baseRect.top)) {
			shiftItemsScaled(min, max, 0.0f, deltaY,
					getProgress(baseRect.top - currentItems.get(min).getBounds().top));

			GLRender.requestRender(true);
		}
	}

	private void snapToNearest() {
		int target = getNearestIndex();

		rotateToItem(target);
	}

	private void snapBackY() {
		int index = scrollStartIndex;

		// Folded snaps the current card; an index of -1 or past the end makes the get throw, which
		// the catch turns into doing nothing.
		if (windowStateManager.getState() != MultiWindowState.Normal) {
			index = getCurrentIndex();
		}

		float dist = 0.0f;
		try {
			dist = baseRect.top - currentItems.get(index).getBounds().top;
		} catch (IndexOutOfBoundsException e) {
			return;
		}
		// Cards that rose at most half the threshold (768 for a 1920 height) slide back; higher
		// ones are thrown away.
		if (dist <= shiftThreshold / 2) {
			windowStateManager.setAction(AnimationAction.ShiftingToCenterY);
			windowStateManager.startAnimation(0.0f, dist, scrollDuration);
		} else {
			flingY(flingYDistance);
		}
	}

	private void snapAfterFlingX() {
		int target = getNearestIndex();

		rotateToItem(target);
	}

	private void finishFling() {
		windowStateManager.setAction(AnimationAction.None);

		// In Normal with more neighbours, a ShiftAfterFlingY animation closes the gap before the
		// removal; a lone card is removed at once. Folded removes every card and reports that all
		// were deleted.
		if (windowStateManager.getState() == MultiWindowState.Normal) {
			windowStateManager.setAction(AnimationAction.ShiftAfterFlingY);
			if (currentItems.size() > 1) {
				windowStateManager.startAnimation(0,
						baseRect.width() + itemGap, scrollDuration + shiftDelay);
			} else {
				deleteCurrent();
			}
		} else if (windowStateManager.getState() == MultiWindowState.Folded) {
			windowStateManager.setState(MultiWindowState.Normal);
			for (TabCardView card : currentItems) {
				removeChild(card);
			}
			currentItems.clear();
			if (listener != null) {
				listener.onAllDeleted();
			}
		}
	}

	/**
	 * Commits scrollStartIndex as the current card, reports it and returns to Normal.
	 */
	private void selectItem() {
		windowStateManager.setAction(AnimationAction.None);
		setCurrentIndex(scrollStartIndex);
		scrollStartIndex = -1;
		focusRect.set(currentItems.get(getCurrentIndex()).getBounds());

		if (listener != null) {
			listener.onItemSelected(getCurrentIndex());
		}
		windowStateManager.setState(MultiWindowState.Normal);
	}

	private void removeItem(int index) {
		// Out-of-range indices, including -1, are ignored.
		if (index < 0 || currentItems.size() <= index) {
			return;
		}

		TabCardView card = currentItems.get(index);
		removeChild(card);
		currentItems.remove(card);
	}

	private void deleteCurrent() {
		if (windowStateManager.getState() == MultiWindowState.Normal) {
			windowStateManager.setAction(AnimationAction.None);

			// After removing the held card, the current index is clamped if that card was current,
			// or moved down by one if it lay before; e.g. current 3 and deleting 1 gives 2. The
			// listener gets the old index.
			removeItem(scrollStartIndex);
			if (scrollStartIndex == getCurrentIndex()) {
				if (currentItems.size() > 0) {
					setCurrentIndex(getClampedIndex());
					focusRect.set(currentItems.get(getCurrentIndex()).getBounds());
				} else {
					focusRect.set(0.0f, 0.0f, 0.0f, 0.0f);
				}
			} else if (scrollStartIndex < getCurrentIndex()) {
				setCurrentIndex(getCurrentIndex() - 1);
			}

			if (listener != null) {
				listener.onItemDeleted(scrollStartIndex);
				if (currentItems.size() > 0) {
					listener.onItemSelected(getCurrentIndex());
				}
			}
			scrollStartIndex = -1;
		}
	}

	private void startDelete() {
		windowStateManager.setAction(AnimationAction.ClickDeleting);
		// Normal animates the neighbours over one card step; Folded throws the whole stack.
		if (windowStateManager.getState() == MultiWindowState.Normal) {
			windowStateManager.startAnimation(0, baseRect.width() + itemGap,
					scrollDuration + shiftDelay);
		} else if (windowStateManager.getState() == MultiWindowState.Folded) {
			flingY(flingYDistance);
		}
	}

	private void finishDelete() {
		// The deleted card is removed first; the nearest card then becomes focused and, when there
		// is a listener, current.
		if (windowStateManager.getState() == MultiWindowState.Normal) {
			windowStateManager.setAction(AnimationAction.None);
			removeItem(deleteIndex);
			if (currentItems.size() > 0) {
				focusRect.set(currentItems.get(getNearestIndex()).getBounds());
			}

			if (listener != null) {
				setCurrentIndex(getNearestIndex());
				listener.onItemDeleted(deleteIndex);
				if (currentItems.size() > 0) {
					listener.onItemSelected(getCurrentIndex());
				}
			}
		} else if (windowStateManager.getState() == MultiWindowState.Folded) {
			windowStateManager.setState(MultiWindowState.Normal);
			windowStateManager.setAction(AnimationAction.None);
			currentItems.clear();
			removeAllChildren();
			if (listener != null) {
				listener.onAllDeleted();
			}
		}
	}

	/**
	 * Starts the entering animation.
	 * 
	 * @param rect
	 *            The rect will start from.
	 */
	public void startEntering(RectF rect) {
		// Only sets the state, action and start rect and lays the strip out at progress 0; no
		// animation is started here.
		windowStateManager.setState(MultiWindowState.Init);
		windowStateManager.setAction(AnimationAction.Entering);
		enterRect.set(rect);
		updateLayout(0);
	}

	/**
	 * Starts the exiting animation.
	 */
	public void startExiting(long duration) {
		windowStateManager.setState(MultiWindowState.Init);
		windowStateManager.setAction(AnimationAction.Exiting);
		// Animating from 1 to 0 runs the Init layout of onAnimationUpdate backwards.
		windowStateManager.startAnimation(1.0f, 0.0f, duration);
	}

	/**
	 * Makes the set for reversed current and hides the other set. Cards within one of its start
	 * index are placed two view widths off screen (left unless reversed) with itemSpacing / 2
	 * spacing and fully transparent; the rest get an empty rect.
	 */
	private void switchIn() {
		currentItems = reversed ? secondaryItems : primaryItems;
		for (TabCardView card : currentItems == secondaryItems ? primaryItems
				: secondaryItems) {
			card.setAlpha(0);
		}

		setCurrentIndex(adapter.getOtherCount(reversed));
		windowStateManager.setAction(AnimationAction.SwitchingIn);
		updateVisibleFlags(1);
		for (int i = 0; i < currentItems.size(); ++i) {
			TabCardView card = currentItems.get(i);
			RectF rect = new RectF(baseRect);

			if (visibleFlags[i] != i) {
				rect.setEmpty();
				card.layout(rect, isVisibleRect(rect));
			} else {
				float offsetX = -viewWidth*2;

				if (reversed) {
					offsetX *= -1.0f;
				}
				offsetX += itemSpacing / 2.0f * (i - getCurrentIndex());
				rect.offset(offsetX, 0);
				card.layout(rect, isVisibleRect(rect));
				card.setLabelAlpha(0.0f);
				card.setAlpha(0.0f);
			}
		}
	}

	/**
	 * Mirror of switchIn: shows the set opposite to reversed and clears the action instead of
	 * setting SwitchingIn.
	 */
	private void switchOut() {
		currentItems = reversed ? primaryItems : secondaryItems;
		for (TabCardView card : currentItems == secondaryItems ? primaryItems
				: secondaryItems) {
			card.setAlpha(0);
		}

		setCurrentIndex(adapter.getOtherCount(!reversed));
		windowStateManager.setAction(AnimationAction.None);
		updateVisibleFlags(1);
		for (int i = 0; i < currentItems.size(); ++i) {
			TabCardView card = currentItems.get(i);
			RectF rect = new RectF(baseRect);

			if (visibleFlags[i] != i) {
				rect.setEmpty();
				card.layout(rect, isVisibleRect(rect));
			} else {
				float offsetX = -viewWidth*2;

				if (reversed) {
					offsetX *= -1.0f;
				}

				offsetX += itemSpacing / 2.0f * (i - getCurrentIndex());
				rect.offset(offsetX, 0);
				card.layout(rect, isVisibleRect(rect));
				card.setLabelAlpha(0.0f);
				card.setAlpha(0.0f);
			}
		}
	}

	/**
	 * Prepare for switching between the primary tabs and secondary tabs.
	 * 
	 * @param isReversed
	 *            Sets the direction of switching.
	 * @return Returns the duration of the switching animation.
	 */
	public long prepareSwitch(boolean isReversed) {
		// Duration depends on the set sizes: both above one give 900, one empty gives 400, one
		// single and one larger give 700, both single give 500. Both empty returns 400 with
		// nothing prepared.
		reversed = isReversed;
		long duration = 400;

		int primaryCount = primaryItems.size();
		int secondaryCount = secondaryItems.size();

		if (primaryCount > 1 && secondaryCount > 1) {
			duration = 900;
		} else if ((secondaryCount >= 1 && primaryCount == 0)
				|| (secondaryCount == 0 && primaryCount >= 1)) {
			duration = 400;
		} else if ((secondaryCount > 1 && primaryCount == 1)
				|| (secondaryCount == 1 && primaryCount > 1)) {
			duration = 700;
		} else if (secondaryCount == 1 && primaryCount == 1) {
			duration = 500;
		} else {
			return duration;
		}


		// With nothing shown, the other set switches in at once if it has cards.
		if (currentItems.isEmpty()) {
			ArrayList<TabCardView> anotherCurrentItems = isShowingFolded() ? primaryItems : secondaryItems;
			if (anotherCurrentItems.isEmpty()) {
				windowStateManager.setAction(AnimationAction.None);
			} else {
				windowStateManager.setAction(AnimationAction.SwitchingIn);
				switchIn();
			}
		} else {
			windowStateManager.setAction(AnimationAction.SwitchingOut);
			updateVisibleFlags(1);
		}

		return duration;
	}

	private void toggleDirection() {
		// The direction flips only if the animation is still running, and is saved then; the set
		// for the resulting direction is shown at rest with the other set transparent.
		if (windowStateManager.isAnimating()) {
			reversed = !reversed;
			MultiWindowController.saveNormalTabMode(reversed);
		}
		currentItems = reversed ? secondaryItems : primaryItems;
		setCurrentIndex(adapter.getOtherCount(reversed));

		positionItems();
		for (TabCardView card : currentItems == secondaryItems ? primaryItems
				: secondaryItems) {
			card.setAlpha(0.0f);
		}
		windowStateManager.runAfterAnimation(new Runnable() {

			@Override
			public void run() {
				windowStateManager.setAction(AnimationAction.None);
			}
		});
	}

	public void clearAll() {
		removeAllChildren();
	}

	public void setTopY(int topHeight) {
		topY = topHeight;
	}

	/**
	 * Fades linearly with rise, clamped to 0..1: a rise of 768 with threshold 1536 gives 0.5, none
	 * gives 1 and the full threshold or more gives 0.
	 */
	private final float getProgress(float delta) {
		float ratio = Math.min(Math.max(delta / shiftThreshold, 0.0f), 1.0f);

		return 1.0f - ratio;
	}

	/**
	 * True when |dX| is at least 1.732 times |dY|; dY of 0 yields infinity and so true, unless dX
	 * is also 0, which yields NaN and false.
	 */
	private final boolean isHorizontalDominant(float dX, float dY) {
		return (Math.abs(dX / dY) >= 1.732);
	}

	/**
	 * Tests against the view box in card coordinates: x from −halfWidth to width − halfWidth, y
	 * from −bottomY up to 0.
	 */
	private boolean isVisibleRect(RectF rect) {
		return rect.intersects(-halfWidth, -bottomY, getWidth() - halfWidth, 0);
	}

	/**
	 * Updates the visible flags of the items around the current one.
	 */
	private void updateVisibleFlags(int radius) {
		// Marks the current card and radius cards on each side, e.g. radius 1, current 3 of 6
		// marks 2, 3 and 4; the rest stay -1.
		if (currentItems.isEmpty()) {
			return;
		}

		visibleFlags = new int[currentItems.size()];
		for (int i = 0; i < currentItems.size(); ++i) {
			visibleFlags[i] = -1;
		}

		for (int i = getCurrentIndex(); i >= 0; --i) {
			int step = getCurrentIndex() - i;
			if (step <= radius - 1) {
				visibleFlags[i] = i;
			} else if (step > radius - 1) {
				visibleFlags[i] = i;
				break;
			}
		}

		for (int i = Math.min(getCurrentIndex() + 1, currentItems.size() - 1); i < currentItems
				.size(); ++i) {
			int step = i - getCurrentIndex();
			if (step <= radius - 1) {
				visibleFlags[i] = i;
			} else if (step > radius - 1) {
				visibleFlags[i] = i;
				break;
			}
		}
	}
}
