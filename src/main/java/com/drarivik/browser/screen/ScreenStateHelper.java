package com.drarivik.browser.screen;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers what the browser screen last showed, one value per key, across restarts.
 */
public class ScreenStateHelper {
    private static ScreenStateHelper instance;

    private final SharedPreferences prefs;

    private ScreenStateHelper(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("screen_state", Context.MODE_PRIVATE);
    }

    public static synchronized ScreenStateHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenStateHelper(context);
        }
        return instance;
    }

    /** A null key is ignored; a null value removes the key. */
    public void update(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    public String get(String key) {
        return key == null ? null : prefs.getString(key, null);
    }
}
