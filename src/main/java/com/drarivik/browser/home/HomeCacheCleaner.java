/*
 * Releases the network client, resets the memory cache, clears the disk cache and the request-ID
 * map, then drops the context and the shared instance. The static clearAll forwards to clear only
 * when an instance exists.
 */
package com.drarivik.browser.home;

import android.content.Context;

import com.drarivik.browser.home.cache.FileCacheManager;
import com.drarivik.browser.home.cache.MemoryCacheManager;
import com.drarivik.browser.home.network.HomeNetworkManager;

import java.util.HashMap;

/**
 * 释放网络请求并清除所有缓存
 */
public class HomeCacheCleaner {
	private static HomeCacheCleaner instance = null;
	private HomeNetworkManager networkClient;
	private MemoryCacheManager memoryCache;
	private FileCacheManager diskCache;
	private HashMap<String, Integer> requestIds;
	private Context context;

	public static synchronized void clearAll() {
		if (instance != null) {
			instance.clear();
		}
	}

	public void clear() {
		if (networkClient != null) {
			networkClient.release();
		}
		if (memoryCache != null) {
			memoryCache.resetInstance();
		}
		if (diskCache != null) {
			diskCache.clear();
		}
		if (requestIds != null) {
			requestIds.clear();
		}
		context = null;
		// After this, clearAll does nothing until instance is assigned again.
		instance = null;
	}
}
