/*
 * Shows a full-screen overlay view in its own window through the WindowManager. The window type is
 * chosen once in the constructor from the SDK level and the overlay permission. show and hide add
 * and remove overlayView, and isAdded keeps a second show from adding it twice. overlayView is
 * never assigned in this class, so it must be set before show.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class OverlayPopup {

    protected Context context;
    protected boolean isAdded = false;
    protected View overlayView;
    protected LayoutParams layoutParams;
    protected WindowManager windowManager;

    public OverlayPopup(Context context) {
        this.context = context;

        windowManager = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new LayoutParams();

        // For API 23 through 25, TYPE_PHONE is used when the overlay permission is granted and
        // TYPE_TOAST otherwise. Below API 23 it is always TYPE_PHONE. Above API 25 it is
        // TYPE_APPLICATION_OVERLAY with the permission, otherwise 2037.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                layoutParams.type = Settings.canDrawOverlays(this.context) ? LayoutParams.TYPE_PHONE : LayoutParams.TYPE_TOAST;
            } else {
                layoutParams.type = LayoutParams.TYPE_PHONE;
            }
        } else {
            layoutParams.type = Settings.canDrawOverlays(this.context) ? LayoutParams.TYPE_APPLICATION_OVERLAY : 2037;
        }
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    public void hide() {
        if (windowManager != null) {
            try {
                // isAdded is cleared only if removal succeeds. Any exception is printed and
                // swallowed.
                windowManager.removeView(overlayView);
                isAdded = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 进行页面的显示
     */
    public void show() {
        if (isAdded) {
            return;
        }

        if (windowManager != null) {
            try {
                // A failed add leaves isAdded false, so a later show tries again.
                windowManager.addView(overlayView, layoutParams);
                isAdded = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
