package com.drarivik.browser.utils;

/**
 * Sizes of the screen the views lay themselves out by.
 */
public class DisplayUtils {

    public static int dpToPx(float dp) {
        return ScreenUtils2.dpToPx(dp);
    }

    public static int getScreenWidth() {
        return ScreenUtils2.getScreenWidth();
    }
}
