/*
 * Shows a bottom-centred text overlay after a delay and hides it again after 5 seconds.
 * showDelayed stores the HTML text, dismisses any current overlay and reschedules showRunnable on
 * the shared main-thread handler. show inflates a fresh view each time and posts the hide; dismiss
 * cancels that hide, hides the overlay, drops the views and tells the listener.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.cmadsdk.utils.DeviceUtils;
import com.telbenex.cc.R;

public class PermissionTutorialWindow extends OverlayPopup {
    /**
     * uiHandler is static and shared by all instances. It is created once, by the first
     * constructor.
     */
    private static Handler uiHandler;
    private String tutorialText;
    private TextView textView;
    private PTutorialWindowListener listener;
    private Runnable hideRunnable = null;

    public PermissionTutorialWindow(Context ctx, PTutorialWindowListener listener) {
        super(ctx);
        this.listener = listener;
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
    }

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // 再次检测屏幕是否点亮
            if (DeviceUtils.isScreenOn(context)){
                show();
            }
        }
    };

    @Override
    public void show() {
        inflateView();
        if (overlayView != null) {
            // The auto-hide is posted only when inflation succeeded, so a failed inflate shows
            // nothing and schedules nothing.
            uiHandler.postDelayed(hideRunnable, 5000);
            super.show();
        }
    }

    private void inflateView() {
        try {
            overlayView = LayoutInflater.from(context).inflate(R.layout.fj, null);
        } catch (Throwable e) {
            // A null overlayView is how show and isShowing see the failure.
            overlayView = null;
            e.printStackTrace();
            return ;
        }
        textView = (TextView) overlayView.findViewById(R.id.um);
        textView.setText(Html.fromHtml(tutorialText));
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };
        // Not focusable, so key input stays with the window underneath; the height wraps the text.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    public void dismiss() {
        if (uiHandler != null){
            uiHandler.removeCallbacks(hideRunnable);
        }
        if (overlayView != null) {
            // Hiding and the listener call happen only while an overlay exists, so repeated
            // dismiss calls notify once.
            super.hide();
            clearViews();
            if (listener != null){
                listener.onDismiss();
            }
        }
    }

    private void clearViews() {
        overlayView = null;
        textView = null;
    }

    public void showDelayed(String text, long delay) {
        this.tutorialText = text;
        this.dismiss();
        if (uiHandler != null){
            // Removing first keeps at most one pending show, so each call restarts the delay.
            uiHandler.removeCallbacks(showRunnable);
            uiHandler.postDelayed(showRunnable, delay);
        }
    }

    public boolean isShowing() {
        return overlayView != null;
    }

    public interface PTutorialWindowListener {
        public void onDismiss();
    }
}
