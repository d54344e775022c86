/*
 * Returns a net_cache folder under the context's cache directory and creates it when absent.
 */
package com.cmcm.horoscope.commonutils;

import android.content.Context;

import java.io.File;

public class NetCache {
    private static int screenWidth = 480;
    private static int screenHeight = 800;
    private static String text = "";
    private static float scale = 1.0F;
    private static int lastIndex = Integer.MIN_VALUE;

    private static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }

    public static File getNetCacheDir(Context context) {
        File cacheDir = new File(getCacheDirectory(context), "net_cache");
        try {
            // The result of mkdirs is not checked and exceptions are only printed, so the returned
            // File may not exist yet.
            if (!cacheDir.exists())
                cacheDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheDir;
    }
}
