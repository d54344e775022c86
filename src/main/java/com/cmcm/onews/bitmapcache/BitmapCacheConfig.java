package com.cmcm.onews.bitmapcache;

import android.content.Context;

import java.io.File;

/**
 * The folder under the app's cache where the news images are kept.
 */
public class BitmapCacheConfig {

    public static File initDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
