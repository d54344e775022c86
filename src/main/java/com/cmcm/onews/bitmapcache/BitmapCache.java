package com.cmcm.onews.bitmapcache;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * The news images' memory and disk cache: Glide's, which AsyncImageView loads through. init sets
 * it up ahead of the first list.
 */
public class BitmapCache {

    public static void init(Context context) {
        Glide.get(context.getApplicationContext());
    }
}
