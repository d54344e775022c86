/*
 * Swaps browser page views with slide animations so that a new page is added only once the
 * previous outgoing page is gone. A show request either adds and shows the view at once or joins a
 * FIFO queue. It is queued when the view still has a parent, when a previous page awaits removal,
 * or when earlier requests are waiting; the main-thread handler drains that queue in 100 ms steps.
 * Each show records the outgoing page in toRemoveView, and the shared animation listener removes
 * that page when an animation ends, which unblocks the queue.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

import java.util.LinkedList;

public class KAndroidWebViewFlipper extends ViewSwitcher {
    private Animation mRightInAnim;
    private Animation mRightOutAnim;
    private Animation mLeftInAnim;
    private Animation mLeftOutAnim;

    public static final int SHOW_WAITING_VIEW = 101;
    /**
     * Outgoing page from the last show call; a non-null value means a removal is pending, and
     * every further show waits until the animation listener clears it.
     */
    private View toRemoveView;
    private Handler uiHandler;
    
    public enum WaitingViewDirection {
        Next,Previous
    }
    
    private class WaitingView {
        public View waitingView;
        public WaitingViewDirection direction;
        public WaitingView(View view,WaitingViewDirection direction) {
            waitingView  = view;
            this.direction = direction;
        }
    }

    /**
     * Deferred show requests in arrival order; only the handler removes entries, always from the
     * head, so a later request never overtakes an earlier one.
     */
    private LinkedList<WaitingView> waitingViews = new LinkedList<WaitingView>();
    
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW_WAITING_VIEW:
                // Each queued request schedules its own copy of this message, so the other pending
                // copies are dropped to keep a single retry chain running.
                removeMessages(SHOW_WAITING_VIEW);
                if (waitingViews.isEmpty()) {
                    return;
                }
                
                WaitingView head = waitingViews.peek();
                View waitingView = waitingViews.peek().waitingView;
                // The head stays queued while its view is still attached or the previous page has
                // not been removed, since addView fails for a view that already has a parent.
                if (waitingView.getParent() == null && toRemoveView == null) {
                    waitingViews.poll();
                    // A dequeued view that is null or an ElementWebView being destroyed is
                    // discarded without being shown.
                    if (isValidView(waitingView)) {
                        showWebViewBaseOnDirection(head.direction, waitingView);
                    }
                }
                
                // Re-polls every 100 ms until the queue is empty. For example, page C queued while
                // A's slide-out runs is retried until A has been removed.
                sendEmptyMessageDelayed(SHOW_WAITING_VIEW, 100);
                break;
            default:
                break;
            }
        }

        private void showWebViewBaseOnDirection(WaitingViewDirection direction, View view) {
            if (direction == WaitingViewDirection.Next) {
                showNextWebViewSync(view);
            }else {
                showPreviousWebViewSync(view);
            }
        }
    };

	private boolean isValidView(View waitingView) {
		boolean ret = true;
        if (waitingView == null) {
        	ret = false;
        }else if (waitingView instanceof ElementWebView) {
        	if (((ElementWebView)waitingView).isDestroying()) {
        		ret = false;
        	}
        }
		return ret;
	}
    
    
    public KAndroidWebViewFlipper(Context context) {
        super(context, null);
        initEnterAnim();
    }

    private void initEnterAnim() {
    	uiHandler = new Handler(getContext().getMainLooper());
        mRightInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.z);
        mRightOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.a0);
        mLeftInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.w);
        mLeftOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.x);

        // All four animations share one listener, so both the in and the out animation of a swap
        // report an end; the first posted removal clears toRemoveView and the second finds it
        // null.
        mRightInAnim.setAnimationListener(animListener);
        mRightOutAnim.setAnimationListener(animListener);
        mLeftInAnim.setAnimationListener(animListener);
        mLeftOutAnim.setAnimationListener(animListener);
    }
    
    private Animation.AnimationListener animListener = new Animation.AnimationListener() {
    	@Override
    	public void onAnimationStart(Animation animation) {
    		
    	}
    	
    	@Override
    	public void onAnimationEnd(Animation animation) { 
    		// Posting defers the removal until after the animation callback has returned.
    		uiHandler.post(new Runnable() {
				@Override
				public void run() { 
					if (toRemoveView != null) {
						setInAnimation(null);
						removeView(toRemoveView);
						toRemoveView = null;
					}
				}
			});
		}
    	
    	@Override
    	public void onAnimationRepeat(Animation animation) {
    		
    	}
    };

    /**
     * The direction only chooses which pair of slide animations is used; the rules for queueing
     * are the same for both.
     */
    public synchronized void showWebViewOnDirection(View view, WaitingViewDirection direction) {
        if (direction == WaitingViewDirection.Next) {
            showNextWebView(view);
        }else {
            showPreviousWebView(view);
        }
    }

    private void showNextWebView(View view) {
        // Queues even a view that could be shown now if older requests are waiting, so requests
        // keep their order.
        if (view.getParent() != null || toRemoveView != null || waitingViews.size() > 0) {
            waitingViews.add(new WaitingView(view,WaitingViewDirection.Next));
            mHandler.sendEmptyMessageDelayed(SHOW_WAITING_VIEW, 100);
            return ;
        } else {
            showNextWebViewSync(view);
        }
    }
    
    private void showNextWebViewSync(View view) {
        addView(view);
        this.showNext();
    }

    private void showPreviousWebView(View view) {
        if (view.getParent() != null || toRemoveView != null || waitingViews.size() > 0) {
            waitingViews.add(new WaitingView(view,WaitingViewDirection.Previous));
            mHandler.sendEmptyMessageDelayed(SHOW_WAITING_VIEW, 100);
            return ;
        } else {
            showPreviousWebViewSync(view);
        }
    }
    
    private void showPreviousWebViewSync(View view) {
        // An add failure is only logged; the switch to the next child still runs.
        try {
        addView(view);
        } catch (Exception e) {
            DebugLog.log("showPreviousWebViewSync", e.toString());
        }
        this.showPrevious();
    }

    @Override
    public void showNext() {
        // The page going out, captured before the switch. With A shown, adding B and switching
        // makes B current and marks A for removal.
        final View toRemove = this.getCurrentView();
        setInAnimation(mRightInAnim);
        setOutAnimation(mLeftOutAnim);
        super.showNext();
        toRemoveView = toRemove;
    }

    // The newly added view is always the next child; only the animations differ.
    @Override
    public void showPrevious() {
        final View toRemove = this.getCurrentView();
        setInAnimation(mLeftInAnim);
        setOutAnimation(mRightOutAnim);
        super.showNext();
        toRemoveView = toRemove;
    }

}
