package com.drarivik.browser.utils;

import android.content.Context;
import android.provider.Settings;

public class BrightnessUtils {
    /** The system screen brightness, 0 to 255; the middle value when it cannot be read. */
    public static int getSystemBrightness(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            return 128;
        }
    }
}
