/*
 * Two-level cache for a single key. put writes a Serializable value to the file cache and the
 * memory cache, get reads memory first and falls back to the file, and remove clears both.
 */
package com.drarivik.browser.home.view;

import com.drarivik.browser.home.cache.FileCacheManager;
import com.drarivik.browser.home.cache.MemoryCacheManager;

import java.io.Serializable;

public class InformationFlowCache {
    private String mKey;

    private MemoryCacheManager mKMemCacheManager;

    private FileCacheManager mFileCacheManager;

    public InformationFlowCache(String key) {
        mKey = key;
        // 初始化缓存管理器
        mKMemCacheManager = MemoryCacheManager.getInstance();
        mFileCacheManager = FileCacheManager.getInstance();
    }

    /**
     * Null values are ignored, which leaves any cached entry unchanged.
     */
    public <T extends Serializable> void put(T datas) {
        if (mFileCacheManager != null && datas != null) {
            mFileCacheManager.put(mKey, datas);
        }
        if (mKMemCacheManager != null && datas != null) {
            mKMemCacheManager.put(mKey, datas);
        }
    }

    /**
     * Returns null when neither cache holds the key, and a file hit is not copied into memory. The
     * cast is unchecked, so a caller expecting a different type fails with ClassCastException
     * where it uses the result.
     */
    public <T extends Serializable> T get() {
        Serializable datas = null;
        if (mKMemCacheManager.containsKey(mKey)) {
            datas = (Serializable) mKMemCacheManager.get(mKey);
        } else {
            if (mFileCacheManager.contains(mKey)) {
                datas = (Serializable) mFileCacheManager.get(mKey);
            }
        }
        return (T) datas;
    }

    public void remove() {
        if (mKMemCacheManager.containsKey(mKey)) {
            mKMemCacheManager.remove(mKey);
        }
        if (mFileCacheManager.contains(mKey)) {
            mFileCacheManager.remove(mKey);
        }
    }
}
