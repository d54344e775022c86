package com.drarivik.browser.theme;

/**
 * Colour resources of the news list for a day or night style, as ThemeResources lists them.
 */
public class ThemeHelper {

    public static int getColorResId(int style, int kind) {
        return ThemeResources.getResId(style, kind);
    }
}
