/*
 * Reports whether the device brand is exactly "samsung", reading Build.BRAND once and caching the
 * answer in brandCache.
 */
package com.drarivik.browser.utils;

import android.os.Build;

public class BrandUtils {
    private static int brandCache = -1;

    public static boolean isSamsung() {
        if (brandCache == -1) {
            if ("samsung".equals(Build.BRAND)) {
                brandCache = 1;
            } else {
                brandCache = 0;
            }
        }
        return brandCache == 1;
    }

}
