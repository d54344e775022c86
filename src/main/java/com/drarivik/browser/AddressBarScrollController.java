/*
 * Slides the address bar down from the top and, in full-screen mode, the tool bar up from the
 * bottom. Touch and scroll input from the bound web view decides whether to show or hide them.
 * transitionTo records start and end visible heights and drives them through a 300 ms
 * ValueAnimator, or jumps straight to the end. updateAnimation moves the bars on each frame, and
 * onAnimationEnd settles the state and fixes the container margins. The controller reference is
 * static and shared by every instance and by loadAddressBarHeight, so a constructor must run
 * before that method is called.
 */
package com.drarivik.browser;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.drarivik.browser.core.apis.IKOnScrollChangedListener;
import com.drarivik.browser.core.kandroidwebview.ElementWebView;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.screen.FullScreenStatus;
import com.drarivik.browser.ui.widget.ToolBar;
import com.drarivik.browser.view.impl.AddressBar;
import com.telbenex.cc.R;

/**
 * Purely animates the visibility of the address/tool bar
 * by moving AddressBar.
 */
public class AddressBarScrollController 
		implements Animator.AnimatorListener,
					ValueAnimator.AnimatorUpdateListener,
					IKOnScrollChangedListener
{
	/**
	 * Stores the shared controller first because loadAddressBarHeight reads it. Any failure is
	 * only printed, which leaves bottomMargin at 0.
	 */
	public AddressBarScrollController(MainController ctrl) {
        controller = ctrl;
		
		try {
			bottomMargin = controller.getContext().getResources().getDimension(R.dimen.bv);
			
			loadAddressBarHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Without this constructor fullScreenStatus stays null, and every full-screen check below then
     * treats full screen as off.
     */
    public AddressBarScrollController(MainController ctrl, FullScreenStatus fullScreenStatus){
        this(ctrl);
        this.fullScreenStatus = fullScreenStatus;
    }

    /**
     * Falls back to 55 pixels when the dimension resource is missing. The value is static, so it
     * applies to every instance.
     */
    public static void loadAddressBarHeight() {
        Context ctx = controller.getContext();
        try {
			addressBarHeight = ctx.getResources().getDimension(R.dimen.b8);
		} catch (Resources.NotFoundException e) {
	    	addressBarHeight = 55;
		}
	}
    
    /**
     * Detaches this controller from the previously bound view before attaching it as the scroll
     * listener of the new one. A null view only detaches and leaves the old reference in place.
     */
    public void bindWebView(View view) {
    	if (webView != null) {
    		webView.setOnClickListener(null);
    		webView.setOnScrollChangedListener(null);
    	}
    	
    	if (view != null) {
    		((ElementWebView) view).setOnScrollChangedListener(this);
    		webView = (ElementWebView) view;
    	}
    }
	
	public static enum VisibilityState {
        Visible, //fully shown
        ToInvisible, //AddressBar sliding-up animation
        Invisible, //hide and free the space
        ToVisible //AddressBar sliding-down animation
	};
	
	public final boolean isLocked() { return locked; }
	public final void setLocked(boolean lock) { locked = lock; }
    /**
     * Takes effect only when the flag actually changes. end() fires onAnimationEnd while the
     * listeners are still attached, so an in-flight slide settles at Visible or Invisible before
     * the checks below. In full screen the tool bar is hidden only while the address bar is shown
     * or showing, and it is shown again only while the address bar is shown or hiding.
     */
    public void setToolBarHidden(boolean hide) {
        if (hide != toolBarHidden) {
            toolBarHidden = hide;
            if (animator != null) {
                animator.end();
                cancelAnimator();
            }

            if (toolBarHidden) {
                if ((state == VisibilityState.Visible ||
                        state == VisibilityState.ToVisible) && fullScreenStatus != null && fullScreenStatus.isFullScreenEnabled()) {
                    hideToolBar();
                }
            } else {
                if (state == VisibilityState.Visible || state == VisibilityState.ToInvisible) {
                    showToolBar();
                }
            }
        }
    }

    /**
     * Clears the static controller, which stops transitionTo, the animation callbacks and
     * updateAnimation for all instances until a constructor sets it again.
     */
    public void release() {
    	if (webView != null) {
    		webView.setOnTouchEventListener(null);
    		webView.setOnScrollChangedListener(null);
    		webView = null;
    	}
    	
    	controller = null;
    }
    
	public final VisibilityState getState() { return state; }
	
	public final boolean isVisible() {
		return state == VisibilityState.Visible
				|| state == VisibilityState.ToVisible;
	}
	
	/**
	 * Accepts only the settled states Visible or Invisible; the assert rejects the two
	 * transitional ones. Nothing happens when locked, when the target is already reached, or when
	 * a slide toward it is running. The start values come from where the bars are now, so a
	 * reversed slide continues from its current position.
	 */
	public final void transitionTo(VisibilityState newState, boolean animate) {
		if (isLocked()
				|| controller == null) {
			return;
		}
		
		assert newState != VisibilityState.ToVisible
					&& newState != VisibilityState.ToInvisible;
		if (state == newState
				|| (newState == VisibilityState.Visible
					&& state == VisibilityState.ToVisible)
				|| newState == VisibilityState.Invisible
					&& state == VisibilityState.ToInvisible) {
			return;
		}
		
		cancelAnimator();

        AddressBar addressBar = controller.getAddressBar();
        if(addressBar != null && addressBar.getVisibility() == View.VISIBLE){
            // For example, with a bar height of 55 and the bar at Y = -20, 35 pixels are visible.
            // A bar that is not VISIBLE counts as 0, so it slides in from fully hidden.
            addressBarStartShown = addressBar.getY() + addressBarHeight;
        }else{
            addressBarStartShown = 0;
        }

        ToolBar toolBar = controller.getToolBar();
        if(toolBar != null && toolBar.getVisibility() == View.VISIBLE){
            // Tool bar visible height is measured up from the root's bottom. With a root height of
            // 1000 and the tool bar at Y = 950, this gives 50.
            toolBarStartShown = (controller.getRootView().getHeight() - toolBar.getY());
        }else{
        	toolBarStartShown = 0;
        }

        if (addressBar != null && (newState == VisibilityState.Visible)) {
			state = VisibilityState.ToVisible;
			addressBarEndShown = addressBarHeight;
            toolBarEndShown = bottomMargin;
            if (controller != null) controller.onTabPageChanged(controller.getCurrentTab());

            //make address bar visible
            addressBar.setY(addressBarStartShown - addressBarHeight);
			addressBar.setVisibility(View.VISIBLE);
			if (!toolBarHidden) toolBar.setVisibility(View.VISIBLE);
		} else {
			state = VisibilityState.ToInvisible;
			addressBarEndShown = 0;
            toolBarEndShown = 0;

            // Drops the container margins at the start of the hide, so the page fills the space
            // the bars leave.
            if (!skipHide)
                restoreLayout();

            if (null != controller && null != controller.getAddressBar()){
                controller.getAddressBar().hideTip();
            }
		}
				
		if (animate) {
            animator = ValueAnimator.ofFloat(0f, 1f);
			animator.addListener(this);
			animator.addUpdateListener(this);
			animator.setDuration(300);
			// Decelerate eases the bar in when showing, and accelerate pulls it away when hiding.
			if(newState == VisibilityState.Visible){
				animator.setInterpolator(new DecelerateInterpolator());
			}else{
				animator.setInterpolator(new AccelerateInterpolator());
			}
			animator.start();
		} else {
			// The non-animated path applies the final frame and then runs the end callback
			// directly with a null animator.
			updateAnimation(1);
            onAnimationEnd(null);
		}
	}

	/**
	 * Removes the listeners before cancel() because cancel also fires onAnimationEnd, which would
	 * otherwise flip state for an abandoned slide.
	 */
	private void cancelAnimator() {
		if (animator != null) {
			animator.removeListener(this);
			animator.removeUpdateListener(this);
			animator.cancel();
			animator = null;
		}
	}
	
	/**
	 * Clamps the target to [0, scaled content height − layoutHeight]. For example, with content
	 * 2000, scale 1 and layout 800 the limit is 1200, so 1500 becomes 1200 and -10 becomes 0. If
	 * content is shorter than the layout, the limit goes negative and the max clamps it to 0.
	 */
	private void scrollWebViewTo(int layoutHeight, int newScrollY) {
		if (webView == null) return;
		int maxScroll = (int) (webView.getContentHeight() * webView.getScale());
		maxScroll -= layoutHeight;
		newScrollY = Math.min(maxScroll, newScrollY);
		newScrollY = Math.max(0, newScrollY);
		webView.setScrollY(newScrollY);
	}
	
	/**
	 * Returns early when both margins are already 0, so the scroll correction below is never
	 * applied twice. The bottom margin stays as the tool bar height unless full screen is enabled.
	 */
	private void restoreLayout() {
		ViewGroup wrapper = controller.getContainer();
		
		if(wrapper == null){
			return;
		}
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) wrapper.getLayoutParams();
		if (lp.topMargin == 0
				&& lp.bottomMargin == 0) {
			return;
		}
		
		lp.topMargin = 0;
		if (null != fullScreenStatus && fullScreenStatus.isFullScreenEnabled()){
            lp.bottomMargin = 0;
		}
		else{
            lp.bottomMargin = (int) bottomMargin;
		}
		wrapper.setLayoutParams(lp);
		if (webView != null) {
			int newScrollY = webView.getScrollY();
			// The top margin just shrank by the bar height, so the page scrolls up by the same
			// amount and the content stays where it was on screen.
			newScrollY -= (int) addressBarHeight;
            if(SettingsModel.getInstance().isFullScreen()){
                newScrollY -= extraOffset;
            }
			//scroll to new area
			scrollWebViewTo(wrapper.getHeight(), newScrollY);
		}
	}
	
	/**
	 * Runs at the start of a show. It re-clamps the scroll position and adds extraOffset while the
	 * full-screen setting is on.
	 */
	private void resyncScroll() {
		if (webView == null) return;
		ViewGroup wrapper = controller.getContainer();
		int scrollY = webView.getScrollY();
        if(SettingsModel.getInstance().isFullScreen()){
            scrollY += extraOffset;
        }

        scrollWebViewTo(wrapper.getHeight(), scrollY);
	}

	/**
	 * Runs once a show ends. It puts the address bar height back as the top margin and scrolls
	 * down by the same amount, so the content does not jump. It does nothing if the margins
	 * already match.
	 */
	private void finishShow() {
		if (webView == null || controller == null) return;
		
		ViewGroup wrapper = controller.getContainer();
		
		if(wrapper == null){
			return;
		}
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) wrapper.getLayoutParams();
		if (lp.topMargin != (int) addressBarHeight
				|| lp.bottomMargin != (int) bottomMargin) {
			lp.topMargin = (int) addressBarHeight;
			//leave the bottom margin alone while the tool bar is hidden
			if (!toolBarHidden) {
                lp.bottomMargin = (int) bottomMargin;
            }
			wrapper.setLayoutParams(lp);
			
			int newScrollY = webView.getScrollY();
			newScrollY += (int) addressBarHeight;
			// Passes the height left between the two bars as the layout height for clamping.
			scrollWebViewTo(wrapper.getHeight()
					- (int) (lp.bottomMargin + addressBarHeight),
					newScrollY);
		}
	}
	
	/**
	 * Frees the bottom space and parks the tool bar just below the root's bottom edge. It zeroes
	 * the tool bar start and end values so a running update does not drag it back.
	 */
	private void hideToolBar(){
		if(controller == null || controller.getContainer() == null){
			return;
		}
		ViewGroup wrapper = controller.getContainer();
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) wrapper.getLayoutParams();
		
		lp.bottomMargin = 0;
		toolBarStartShown = 0;
		toolBarEndShown = 0;
		
		wrapper.setLayoutParams(lp);

        controller.getContainer().requestLayout();
		
		ToolBar toolBar = controller.getToolBar();

		toolBar.setVisibility(View.INVISIBLE);
		toolBar.setY(controller.getRootView().getHeight());
	}
	
	/**
	 * Restores the bottom margin and places the tool bar that far above the root's bottom edge.
	 */
	private void showToolBar(){
		if(controller == null || controller.getContainer() == null){
			return;
		}
		ViewGroup wrapper = controller.getContainer();
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) wrapper.getLayoutParams();
		lp.bottomMargin = (int) bottomMargin;
		
		wrapper.setLayoutParams(lp);

        controller.getContainer().requestLayout();
		
		ToolBar toolBar = controller.getToolBar();
		
		toolBar.setVisibility(View.VISIBLE);
		toolBar.setY(controller.getRootView().getHeight() - lp.bottomMargin);
	}
	
	@Override
	public void onAnimationStart(Animator animation) {
		if (controller != null) {
			// A show re-syncs the scroll before the bar slides over the page. A hide only needs a
			// layout pass for the margins restoreLayout changed.
			if (state == VisibilityState.ToVisible) {
				resyncScroll();
			} else {
                controller.getContainer().requestLayout();
			}	
		}
	}

	/**
	 * Also called directly with null by the non-animated path. Hiding ends with the address bar
	 * GONE, which frees its space. In full screen the tool bar is also made INVISIBLE.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		if (controller != null) {
			if (controller.getAddressBar() == null)
				return;
			
			if (state == VisibilityState.ToVisible) {
				state = VisibilityState.Visible;
				finishShow();
			} else {
				state = VisibilityState.Invisible;
				controller.getAddressBar().setVisibility(View.GONE);
				
				if(fullScreenStatus != null && null != fullScreenStatus && fullScreenStatus.isFullScreenEnabled()){
					ToolBar toolBar = controller.getToolBar();
					toolBar.setVisibility(View.INVISIBLE);
				}
			}
			animator = null;
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		
	}
	
	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		updateAnimation((Float) animation.getAnimatedValue());
	}
	
	/**
	 * beta runs from 0 to 1. For example, a start of 0, an end of 55 and beta 0.5 give 27 visible
	 * pixels, so Y = 27 − 55 = -28. The tool bar moves only when it is not hidden separately and
	 * full screen is enabled.
	 */
	private void updateAnimation(float beta) {
		if (controller != null && controller.getAddressBar() != null) {
			final int addressBarShown =
				(int) (addressBarStartShown + (addressBarEndShown - addressBarStartShown) * beta);

			controller.getAddressBar().setY(addressBarShown - addressBarHeight);
			if(!toolBarHidden){
			    if (null != fullScreenStatus && fullScreenStatus.isFullScreenEnabled()){
	                final int toolBarShown = 
		                    (int) (toolBarStartShown + (toolBarEndShown - toolBarStartShown) * beta);
	                controller.getToolBar().setY(controller.getRootView().getHeight() - toolBarShown);
			    }
			}
			
		}
	}
	
	/**
	 * Adds up the scroll movement since the last ACTION_DOWN. onWebViewTouch reads the total on
	 * ACTION_UP.
	 */
	@Override
	public void onScrollChanged(ElementWebView v, int l, int t,
			int prevX, int prevY) {
		scrollDeltaX += l - prevX;
		scrollDeltaY += t - prevY;
	}

	/**
	 * Always returns false, so the web view still handles the touch itself. Only touches on the
	 * bound view count.
	 */
	public boolean onWebViewTouch(ElementWebView v, MotionEvent event) {
		if (v != webView) return false;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scrollDeltaX = 0;
			scrollDeltaY = 0;
			touchStartX = event.getX();
			touchStartY = event.getY();
			touchStartScale = v.getScale();
			break;
		case MotionEvent.ACTION_UP:
			do {
				// A change of scale between down and up means a pinch zoom, so the bars are left
				// alone.
				if (touchStartScale != v.getScale())
				        break; //user pinches webview zoom
				
				// With no scroll movement, such as a page that cannot scroll, the finger's travel
				// decides the direction instead. A positive dy means the finger moved up, which
				// hides the bars.
				if (scrollDeltaY == 0) {
					final float dx = touchStartX - event.getX();
					final float dy = touchStartY - event.getY();
					ScrollDirection direction = computeScrollDirection(dx, dy);
					if(direction == ScrollDirection.None){
						break;
					}
					
					int contentHeight =
							(int) (v.getContentHeight() * v.getScale());
					
					// Both branches make the same choice: hide only if there is room to scroll
					// below, otherwise show on a downward gesture.
					if (contentHeight == v.getHeight()) {
						if(direction == ScrollDirection.Invisible){
							if (hasScrollableSpaceBelow()) {
								//make sure user can scroll down to see below
								transitionTo(VisibilityState.Invisible, true);
							}
						}
						else{
							transitionTo(VisibilityState.Visible, true);
						}
					}else {
						if(direction == ScrollDirection.Invisible){
							if (hasScrollableSpaceBelow()) {
								transitionTo(VisibilityState.Invisible, true);
							}
						}
						else{
							transitionTo(VisibilityState.Visible, true);
						}
					}

				} else if (scrollDeltaY != 0) {
					// A positive accumulated scroll means the page moved down, which hides the
					// bars. A negative one shows them.
					ScrollDirection direction = computeScrollDirection(
							scrollDeltaX,  scrollDeltaY);
					
					if(direction == ScrollDirection.None){
						break;
					}
					
					if(direction == ScrollDirection.Invisible){
						if (hasScrollableSpaceBelow()) {
							transitionTo(VisibilityState.Invisible, true);
						}
					
					}
					else{
						transitionTo(VisibilityState.Visible, true);
					}
				}
			} while (false);
		}
		return false;
	}
	
	/**
	 * Allows hiding only when more than three bar heights of content remain below the viewport.
	 * For example, content 3000, scrollY 2000 and height 800 leave 200, which is more than 165
	 * when the bar height is 55.
	 */
	private final boolean hasScrollableSpaceBelow() {
		if (webView != null) {
			final int webViewScrollY = webView.getScrollY();
		
			final int contentHeight =
					(int) (webView.getContentHeight() * webView.getScale());
			final int bottomPadding =
					contentHeight - webViewScrollY - webView.getHeight();
						
			return bottomPadding > 3f * addressBarHeight;
		}
		
		return false;
	}
	
	/**
	 * Mostly horizontal motion, or vertical motion under 20 pixels, gives None. For example, dx 5
	 * and dy 30 give Invisible, dx 40 and dy 30 give None, and dy -15 gives None.
	 */
	private final ScrollDirection computeScrollDirection(float deltaX,  float deltaY) {
		float absX = Math.abs(deltaX);
		float absY = Math.abs(deltaY);
	
		if (absX > absY) {
			return ScrollDirection.None;
		}
		
		if (absY < 20) {//small scroll no effects
			return ScrollDirection.None;
		}
		
		if(deltaY > 0){
			return ScrollDirection.Invisible;
		}
		else{
			return ScrollDirection.Visible;
		}
	}
	
	/**
	 * Static and shared by all instances. release() nulls it for every one of them.
	 */
	private static MainController controller;
	
	/**
	 * Starts as Visible. The To* values mark a slide in progress, and onAnimationEnd replaces them
	 * with the settled value.
	 */
	private VisibilityState state = VisibilityState.Visible;
	
	//when set, visibility transitions are ignored
	private boolean locked = false; 
	
	/**
	 * Non-null only while a slide runs. onAnimationEnd and cancelAnimator reset it.
	 */
	private ValueAnimator animator;
	
	private static float addressBarHeight; //actual height of AddressBar
    //extra scroll offset applied in full screen mode
    private int extraOffset;
    private FullScreenStatus fullScreenStatus;
	
	/**
	 * These hold the visible height in pixels: top Y = value − addressBarHeight. The tool bar
	 * values count up from the layout's bottom.
	 */
	private float addressBarStartShown;
	private float addressBarEndShown;
	private float toolBarStartShown;
	private float toolBarEndShown;

    //tool bar is hidden independently of the address bar
    private boolean toolBarHidden = false;
    /**
     * When true, transitionTo skips restoreLayout on a hide.
     */
    private boolean skipHide = false;

	private static enum ScrollDirection{
		None,
		Visible,
		Invisible
	}
	
	private ElementWebView webView;
	private int scrollDeltaX;
	private int scrollDeltaY;

    /**
     * Tool bar height read from resources. It stays 0 if that lookup fails.
     */
    private float bottomMargin = 0;
	
	//User pinches to scale, we don't want to slide the AddressBar
	private float touchStartX;
	private float touchStartY;
	private float touchStartScale;
}
