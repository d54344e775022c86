package com.drarivik.browser.utils;

import com.drarivik.browser.KApplication;

/**
 * Texts of the download views, read from the app's resources where no context is at hand.
 */
public class FileSizeUtils {
    public static String getString(int resId) {
        return KApplication.getInstance().getString(resId);
    }
}
