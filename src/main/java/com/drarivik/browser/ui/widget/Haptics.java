/*
 * Gives a long-press style haptic pulse on a view, but only when the view is non-null and the
 * haptic feedback setting in SettingsModel is on.
 */
package com.drarivik.browser.ui.widget;

import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.drarivik.browser.model.impl.SettingsModel;

public class Haptics {
    private static Vibrator vibrator = null;
    public static void performHaptic(View view) {
        // The null check comes first, so a null view returns without reading the settings.
        if (null != view && SettingsModel.getInstance().isHapticFeedbackOn()) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    }
}
