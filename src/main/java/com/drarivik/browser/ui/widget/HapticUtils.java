/*
 * Plays the long-press haptic on a view, but only when the view is non-null and the
 * haptic-feedback setting is on.
 */
package com.drarivik.browser.ui.widget;

import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.drarivik.browser.model.impl.SettingsModel;

public class HapticUtils {

    private static Vibrator vibrator = null;
    

    public static void performHaptic(View view) {
        if (null != view && SettingsModel.getInstance().isHapticFeedbackOn()) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    }
}
