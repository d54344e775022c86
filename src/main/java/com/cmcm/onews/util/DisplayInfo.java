package com.cmcm.onews.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reader's display settings for the news pages, kept in preferences: the font size (1 small
 * to 4 extra large, 2 by default), whether images are shown and the user's token.
 */
public class DisplayInfo {
    private static final String PREFS = "onews_display";
    private static final String KEY_FONT_SIZE = "font_size";
    private static final String KEY_SHOW_IMAGE = "show_image";
    private static final String KEY_TOKEN = "token";
    public static final int DEFAULT_FONT_SIZE = 2;

    private static DisplayInfo instance;
    private final SharedPreferences prefs;

    private DisplayInfo(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized DisplayInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DisplayInfo(context);
        }
        return instance;
    }

    public int getFontSize() {
        return prefs.getInt(KEY_FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    public void setFontSize(int fontSize) {
        prefs.edit().putInt(KEY_FONT_SIZE, fontSize).apply();
    }

    /** True once the reader has chosen a font size of their own. */
    public boolean isEnabled() {
        return prefs.contains(KEY_FONT_SIZE);
    }

    public boolean isShowImage() {
        return prefs.getBoolean(KEY_SHOW_IMAGE, true);
    }

    public void setToken(String token) {
        prefs.edit().putString(KEY_TOKEN, token).apply();
    }
}
