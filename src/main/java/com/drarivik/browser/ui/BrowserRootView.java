/*
 * Acts as a root frame layout that keeps a dark overlay view stacked above every other child and
 * reports each draw pass to a listener. While attached, it listens on the secondary notification
 * channel, where a Boolean adds or removes the overlay. addView and bringChildToFront re-raise the
 * overlay after each change to the child order. dispatchDraw calls the listener before drawing
 * children, then swallows any exception thrown while drawing them; only Errors are logged.
 */
package com.drarivik.browser.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.service.NotificationService;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

public class BrowserRootView extends FrameLayout implements NotificationService.Listener {
    private OnDrawListener drawListener;
    
    private View overlayView;
    /**
     * Read once when the view is constructed, from the night-mode setting.
     */
    private boolean overlayVisible = SettingsModel.getInstance().isNightMode();
    private Animator animator = null;
    
    public interface OnDrawListener {
        void onFirstDraw();
    }
    
    public BrowserRootView(Context context) {
        super(context);
    }

    public BrowserRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrowserRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    
    public void setOnFirstDrawListener(OnDrawListener listener) {
        drawListener = listener;
    }

    @Override
    public void notify(int channelID, Object oldValue, Object newValue) {
        if (channelID == NotificationService.CHANNEL_SECONDARY) {
            // The flag arrives in oldValue and must be a non-null Boolean, or the cast or unboxing
            // throws.
            Boolean visibility = (Boolean)oldValue;
            if (visibility) {
                createOverlay();
            } else {
                if (overlayView != null) {
                    // The view object is kept, so a later createOverlay re-adds the same instance.
                    removeView(overlayView);
                }
            }
            overlayVisible = visibility;
        }
    }
    
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Adding the overlay itself does not recurse into this branch, since it is excluded here
        // and createOverlay uses super.addView.
        if (overlayVisible && child != overlayView) {
            // make sure overlay is always on the top. need not to add overlay if visibility is gone.
            if (overlayView == null) {
                createOverlay();
            }
            // super.bringChildToFront directly , avoid recursive .
            super.bringChildToFront(overlayView);
        }
    }

    /**
     * The night-mode mask: a translucent dark view over all other children. It takes no touches,
     * so they reach the views below it.
     */
    private void createOverlay() {
        if (overlayView == null) {
            overlayView = new View(getContext());
            overlayView.setBackgroundColor(getResources().getColor(R.color.ga));
        }
        // The parent check stops the overlay from being added twice.
        if (overlayView.getParent() == null) {
            // Index -1 appends the overlay last, which puts it on top of the other children.
            super.addView(overlayView, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }
    }
    
    @Override
    public void bringChildToFront(View child) {
        super.bringChildToFront(child);
        if (overlayView != null) {
            super.bringChildToFront(overlayView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationService.getInstance().addListener(NotificationService.CHANNEL_SECONDARY, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationService.getInstance().removeListener(NotificationService.CHANNEL_SECONDARY, this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Runs on every dispatchDraw, not only the first, so the listener must tolerate repeated
        // calls or clear itself.
        if (drawListener != null) {
            drawListener.onFirstDraw();
        }
        try {
            // Any exception thrown while drawing children is dropped without logging, and the
            // frame draws whatever was done before it.
            super.dispatchDraw(canvas);
        } catch (Resources.NotFoundException e) {
        } catch (Exception e) {
        } catch (Error e) {
            DebugLog.log("BorwserRootView", e.toString());
        }
    }
}
