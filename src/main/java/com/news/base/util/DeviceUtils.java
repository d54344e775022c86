package com.news.base.util;

import android.os.Build;

/**
 * Device quirks the news list adapts to.
 */
public class DeviceUtils {

    /**
     * Over-scroll glow is allowed except on Meizu devices, whose own bounce effect fights the
     * pull-to-refresh header.
     */
    public static boolean allowOverScroll() {
        return !"Meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
