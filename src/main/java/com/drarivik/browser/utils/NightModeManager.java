package com.drarivik.browser.utils;

import android.provider.Settings;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.model.impl.SettingsModel;

/**
 * Whether the browser shows its day or night look, and whether the system adjusts the screen
 * brightness by itself (the night-mode tip is offered only then).
 */
public class NightModeManager {
    private static final NightModeManager INSTANCE = new NightModeManager();

    public static NightModeManager getInstance() {
        return INSTANCE;
    }

    public boolean isDayMode() {
        return !SettingsModel.getInstance().isNightMode();
    }

    /** False when the brightness mode cannot be read. */
    public boolean isAutoSwitchEnabled() {
        return Settings.System.getInt(KApplication.getInstance().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }
}
