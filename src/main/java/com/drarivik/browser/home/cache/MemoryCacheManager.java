/*
 * Keeps cached objects in one shared in-memory LruCache, keyed by HashUtils.hash of the caller's
 * key. get, put, remove and containsKey each lock on the cache and hash the key before touching
 * it, so every caller must pass the raw key. Recycled bitmaps are dropped on read.
 */
package com.drarivik.browser.home.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.drarivik.browser.utils.HashUtils;

import java.io.Serializable;

public class MemoryCacheManager implements IKCacheManager {


    private LruCache<String, Object> cache = null;
    private static MemoryCacheManager instance = null;

    public synchronized static MemoryCacheManager getInstance() {
        if (instance == null) {
            instance = new MemoryCacheManager();
        }
        return instance;
    }

    private MemoryCacheManager() {
        // The capacity 1024*1024 is in mixed units: a bitmap counts its byte size, and anything
        // else counts 1 through the default sizeOf. For example, one 512x512 ARGB_8888 bitmap of
        // 1,048,576 bytes fills the whole budget.
        cache = new LruCache<String, Object>(1024 * 1024) {

            @Override
            protected int sizeOf(String key, Object value) {
                if (value instanceof Bitmap) {
                    return ((Bitmap) value).getByteCount();
                } else if (value instanceof Serializable) {
                }
                return super.sizeOf(key, value);
            }
        };
    }

    public Object get(String key) {
        synchronized (cache) {
            key = HashUtils.hash(key);
            Object result = cache.get(key);
            // A recycled bitmap is removed and reported as absent, so callers never receive an
            // unusable one.
            if (result instanceof Bitmap && ((Bitmap) result).isRecycled()) {
                result = null;
                cache.remove(key);
            }
            return result;
        }
    }

    public boolean put(String key, Object value) {
        return put(key, value, -1);
    }

    /**
     * Rejects null values with false; the expiration argument is not read.
     */
    public boolean put(String key, Object value, long valueExpirationMillis) {
        if (value != null) {
            synchronized (cache) {
                key = HashUtils.hash(key);
                cache.put(key, value);
                return true;
            }
        }
        return false;
    }

    public boolean remove(String key) {
        synchronized (cache) {
            key = HashUtils.hash(key);
            cache.remove(key);
        }
        return true;
    }

    public boolean clear() {
        synchronized (cache) {
            cache.evictAll();
        }
        return true;
    }
    
    public boolean  containsKey(String key){   	
        synchronized (cache) {
            key = HashUtils.hash(key);
            // snapshot works on a copy, so this check does not refresh the entry's LRU position.
            return cache.snapshot().containsKey(key);
        }    	    	
    }
    
    /**
     * Drops only the static reference. The next getInstance builds a new empty cache, while
     * holders of the old instance keep using it.
     */
    public void resetInstance(){
    	instance = null;
    }
}
