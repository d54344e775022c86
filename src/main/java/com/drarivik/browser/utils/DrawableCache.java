/*
 * Keeps bitmap drawables keyed by a long id in an LruCache whose budget is counted in bitmap
 * bytes, evicting the least recently used entries once the total passes the size given to the
 * constructor.
 */
package com.drarivik.browser.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 *
 * drawable 缓存机制
 *
 */
public class DrawableCache {

    private static final String TAG = "DrawableCache";

    private LruCache<Long, Drawable> drawableCache = null;

    /**
     * @param cacheSize 缓存大小
     */
    public DrawableCache(int cacheSize){
        BrowserLog.debug(TAG, "Create DrawableCache , maxSize : " + cacheSize);
        // Because sizeOf returns the bitmap's byte count, cacheSize is a byte budget, not an entry
        // count; every drawable stored must be a BitmapDrawable for the cast below, and one
        // without a bitmap weighs 0.
        drawableCache = new LruCache<Long, Drawable>(cacheSize){
            @Override
            protected int sizeOf(Long key, Drawable drawable) {
                return bitmapSize(key, drawable);
            }

            protected int bitmapSize(Long id, Drawable drawable) {
                BitmapDrawable bdrawable = (BitmapDrawable) drawable;
                Bitmap value = bdrawable.getBitmap();
                if (value != null) {
                    return value.getByteCount();
                }
                return 0;
            }

        };
    }

    /**
     * 把 drawable 放入缓存.
     */
    public void putDrawable(long id, Drawable drawable){
        // An id already present keeps its first drawable, and the lookup also marks that entry as
        // recently used.
        if (getDrawable(id) == null)
            drawableCache.put(id, drawable);
        return ;
    }

    /**
     * 获取指定 id 的 drawable.
     */
    public Drawable getDrawable(long id){
        return drawableCache.get(id);
    }

}
