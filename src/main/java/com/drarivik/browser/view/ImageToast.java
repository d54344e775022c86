/*
 * Shows a Toast built from an inflated layout with an icon and a message, and drops show() calls
 * that come too close together. Each accepted show starts a thread that clears the throttled flag
 * after 100 ms and then calls the dismiss listener, so that flag is shared with a background
 * thread.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

public class ImageToast extends Toast {

    private ImageView iconView;
    private TextView messageView;
    private View contentView;

    private Thread hideThread;
    /**
     * Set during the 100 ms after an accepted show; show() does nothing while it is set.
     */
    private boolean throttled = false; //是否频闪

    public interface OnDismissListener {
        public void onDismiss();
    }

    private OnDismissListener dismissListener;

    public ImageToast(Context context) {
        super(context);
        try {
            contentView = LayoutInflater.from(context).inflate(R.layout.c9, null);
            iconView = (ImageView) contentView.findViewById(R.id.nn);
            messageView = (TextView) contentView.findViewById(R.id.no);
            super.setView(contentView);
        } catch (Exception e) {
            // On failure the exception is only logged, so iconView and messageView can stay null
            // for the setters below.
            DebugLog.log("ImageToast", e.toString());
        }
    }

    public void setIconResource(int id) {
        iconView.setImageResource(id);
    }

    @Override
    public void setText(CharSequence text) {
        messageView.setText(text);
    }

    @Override
    public void show() {

        // Example: calls at 0 ms and 150 ms both show, while one at 50 ms is dropped.
        if (acquireShowSlot()) {
            super.show();
        }
    }

    private boolean acquireShowSlot() {
        boolean acquire = false;
        if (throttled) {
            acquire = false;
        } else {
            throttled = true;
            hideThread = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(100); //休息100毫秒
                                throttled = false;
                                // The listener runs on this background thread, 100 ms after the
                                // show, not when the toast disappears.
                                if (dismissListener != null) {
                                    dismissListener.onDismiss();
                                }
                            } catch (Exception e) {
                            }

                        }
                    });
            hideThread.start();
            acquire = true;
        }
        return acquire;

    }


}
