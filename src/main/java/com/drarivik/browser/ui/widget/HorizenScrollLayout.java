/*
 * A horizontal pager ViewGroup that lays visible children side by side, each one page wide, where
 * a page is the view width minus the left and right offsets. Dragging scrolls directly; on release
 * a fling moves one page or the layout snaps to the nearest page, animated by a Scroller that
 * computeScroll advances each frame. onInterceptTouchEvent takes the gesture from children once it
 * looks horizontal. PageListener hears each settled page and OnScrollListener each scroll
 * position.
 */
package com.drarivik.browser.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.telbenex.base.R;

public class HorizenScrollLayout extends ViewGroup {
	private Scroller scroller;
	private int curScreen,page;
	private float lastX,lastY;
	private int touchSlop;
	private VelocityTracker velocityTracker;
	private int initialScreen = 0;
	/**
	 * 0 idle, 1 horizontal drag owned by this layout, 2 vertical drag left to the children.
	 */
	private int touchState = 0;
	private PageListener pageListener;
	private OnScrollListener scrollListener;
	private View.OnTouchListener			interceptTouchListener;
	/**
	 * Read from the layout's styled attributes; they shrink the page width and shift every child
	 * right by leftOffset.
	 */
	private int leftOffset;
	private int rightOffset;
	public HorizenScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		page = 0;
		scroller = new Scroller(context);
		curScreen = initialScreen;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		readAttributes(context, attrs);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		requestLayout();
		snapToCurrentPage();
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Hidden children are laid out at zero size and do not advance childLeft, so page indexes
		// count visible children only; vertical padding is ignored here.
		int childLeft = 0;
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			if (childView.getVisibility() == VISIBLE)
			{
				ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) childView.getLayoutParams();
				final int childWidth = childView.getMeasuredWidth();
				childView.layout(childLeft + layoutParams.leftMargin + leftOffset, layoutParams.topMargin,
						 childLeft + childWidth + layoutParams.leftMargin + leftOffset,
						 layoutParams.topMargin + childView.getMeasuredHeight());
				childLeft += layoutParams.leftMargin + childWidth + layoutParams.rightMargin;
			} else {
				childView.layout(0, 0, 0, 0);
			}
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams()
	{
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the current screen in view after a resize. This uses the offset page width.
		scrollTo(curScreen * (w - leftOffset - rightOffset), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int childCount = getChildCount();
		int childrenHeight = 0;
		for (int i = 0; i < childCount; i ++) {
			View childView = getChildAt(i);
			ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) childView.getLayoutParams();
			childView.measure(
				getChildMeasureSpec(widthMeasureSpec - leftOffset - rightOffset, lp.leftMargin + lp.rightMargin, lp.width),
				getChildMeasureSpec( heightMeasureSpec, lp.topMargin + lp.bottomMargin,lp.height));
			childrenHeight = Math.max(childrenHeight, lp.topMargin + childView.getMeasuredHeight() + lp.bottomMargin);
		}
		if (getLayoutParams().height == LayoutParams.WRAP_CONTENT)
			heightMeasureSpec = childrenHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}
	public void snapToCurrentPage()
	{
		final int pageWidth = getWidth() - leftOffset - rightOffset;
		if( 0 == pageWidth)
			return;
		// Rounds to the nearest page: with pageWidth 300, scrollX 460 gives (460+150)/300 = 2,
		// while scrollX 440 gives 1.
		int whichScreen = (getScrollX() + (pageWidth / 2)) / pageWidth;
		scrollToPage(whichScreen);
	}

	public void scrollToPage(int whichScreen) {
		// Clamps to [0, visible - 1]; with no visible children max(0, -1) gives 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getVisibleChildCount() - 1));
		int dx = (getWidth() - leftOffset - rightOffset) * whichScreen - getScrollX();
		// The duration equals |dx| in ms, so the animation moves about one pixel per millisecond.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		curScreen = whichScreen;
		// Either branch sets page to curScreen and notifies, so the listener is called on every
		// scrollToPage, even when the page is unchanged.
		if(curScreen >= page)
		{
			page = curScreen;
			if(pageListener != null)
				pageListener.onPageChanged(page);
		}
		else if(curScreen < page)
		{
			page = curScreen;
			if(pageListener != null)
				pageListener.onPageChanged(page);
		}
		invalidate();
	}
	public void setPageListener(PageListener p)
	{
		pageListener = p;
	}
	public void setOnScrollListener( OnScrollListener p)
	{
		scrollListener = p;
	}
	public void setOnInterceptTouchEvent( View.OnTouchListener p)
	{
		interceptTouchListener = p;
	}
	public int getCurScreen()
	{
		return curScreen;
	}
	public int getPage()
	{
		return page;
	}
	@Override
	public void computeScroll() {
		// True while the Scroller is active; postInvalidate requests the next frame until the
		// animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			notifyScrollChanged(getScrollX(), getScrollY());
			postInvalidate();
		}
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Obtained lazily per gesture and recycled on ACTION_UP.
		if(velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		final int action = event.getAction();
		float	x	= event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:

			// Stopping a running animation lets the finger catch the content where it is.
			if (!scroller.isFinished()){
				scroller.abortAnimation();
			}

			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// a single child does not scroll
			if(getChildCount() <= 1)
				x = lastX;
			// Finger moving left gives a positive delta and scrolls toward later pages; moves are
			// not clamped, and the snap on release brings the position back into range.
			int delta = (int) (lastX - x);
			lastX = x;
			scrollBy(delta, 0);
			notifyScrollChanged(getScrollX(), getScrollY());
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = this.velocityTracker;
			final int velocityThreshold = 1000;
			// Units of 1000 give px per second; a rightward fling over 1000 px/s goes back a page,
			// a leftward one goes forward, and anything slower snaps.
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			if(velocityX > velocityThreshold && curScreen > 0)
				scrollToPage(curScreen - 1);
			else if (velocityX < -velocityThreshold && curScreen < getVisibleChildCount() - 1)
				scrollToPage(curScreen + 1);
			else
				snapToCurrentPage();
			if(velocityTracker != null){
				velocityTracker.recycle();
				this.velocityTracker = null;
			}
			touchState = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = 0;
			break;
		}
		// Always consumes the event so this layout receives the rest of the gesture.
		return true;
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// An external listener can force interception before any of the state logic runs.
		if (interceptTouchListener != null && interceptTouchListener.onTouch(this, ev))
			return true;

		final int action = ev.getAction();
		// Once a horizontal drag is recognised, further moves are taken without re-measuring.
		if((action == MotionEvent.ACTION_MOVE) && (touchState == 1))
			return true;
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				// A vertical state left over from an earlier gesture is cleared on the next down.
				if(touchState == 2) {
					touchState = 0;
					break;
				}
				// A down while the Scroller is still animating is intercepted, so the pager keeps
				// the touch.
				touchState = scroller.isFinished() ? 0 : 1;
				break;
			case MotionEvent.ACTION_MOVE:
				final int xDiff = (int) Math.abs(lastX - x);
				final int yDiff = (int) Math.abs(lastY - y);
				if((touchState != 2) && (touchState != 1) && ((xDiff > touchSlop) || (yDiff > touchSlop)))
				{
					// Horizontal wins when xDiff > 0.8 * yDiff: with x 10 and y 12, 10 > 9.6 gives
					// horizontal; with y 13, 10 > 10.4 fails and gives vertical.
					if(1.0f * xDiff > yDiff * 0.8f)
						touchState = 1;
					else
						touchState = 2;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				touchState = 0;
				break;
		}
		// While dragging horizontally, ancestors are asked not to intercept, so an outer scroller
		// cannot take the gesture.
		requestDisallowInterceptTouchEvent(touchState == 1);
		return touchState == 1;
	}
    private int getVisibleChildCount() {
    	int res = 0;
    	for (int i = 0; i < getChildCount(); i ++)
    		if (getChildAt(i).getVisibility() == VISIBLE)
    			res ++;
    	return res;
    }

    private void notifyScrollChanged(int l, int t) {
    	if (scrollListener != null) {
    		scrollListener.onScroll(l, t);
    	}
    }

	public static interface PageListener
	{
		public void onPageChanged(int curPage);
	}

	public static interface OnScrollListener {
		public void onScroll(int l, int t);
	}

    private void readAttributes(Context ctx, AttributeSet attrs) {
    	// Dimensions are truncated to whole pixels by the int cast.
    	TypedArray a = ctx.getTheme().obtainStyledAttributes(attrs, R.styleable.HorizenScrollLayout, 0, 0);
    	// index 0: left offset, 1: right offset
    	leftOffset = (int) a.getDimension(0, 0.0f);
    	rightOffset = (int) a.getDimension(1, 0.0f);
    	a.recycle();
    }
}
