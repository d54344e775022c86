/*
 * Singleton disk cache that stores each string key in a file named by a hash of the key's UTF-8
 * bytes. Keys accepted by isDataKey live as serialized objects in an app-private data directory.
 * Other keys live as PNG bitmaps in an image directory under the path from BrowserUtils. When the
 * instance is first created, a background thread deletes image files older than a week. Every
 * public operation except clear first calls ensureDirs and returns null or false if either
 * directory is unavailable.
 */
package com.drarivik.browser.home.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.drarivik.base.io.ExtensionHolder;
import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.home.HomeDataManager;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.HashUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class DiskCacheManager implements IKCacheManager {

	private static DiskCacheManager instance = null;
	/**
	 * Only image files are aged out by checkExpired; data files are never removed by age.
	 */
	private long maxAgeMillis = DateUtils.WEEK_IN_MILLIS;
	private File dataDir = null;
	private File imageDir = null;

	private DiskCacheManager() {
		String storagePath = null;
		storagePath = BrowserUtils.getStoragePath(BrowserEngine.getAppContext());
		if (TextUtils.isEmpty(storagePath)) {
			storagePath = BrowserUtils.getFallbackStoragePath(BrowserEngine.getAppContext());
		}

		// If no storage path is found, both directories stay null and ensureDirs fails on every
		// call, so the cache behaves as empty.
		if (!TextUtils.isEmpty(storagePath)) {
			dataDir = new File(BrowserEngine.getAppContext().getFilesDir(), "CheetahBrowser/.data");
			imageDir = new File(storagePath + "/CheetahBrowser/.image");
		}
		if (ensureDirs()) {
			if (!dataDir.exists()) {
				dataDir.mkdirs();
			}
			if (!imageDir.exists()) {
				imageDir.mkdirs();
			}
		}
	}

	public synchronized static DiskCacheManager getInstance() {
		if (instance == null) {
			instance = new DiskCacheManager();
			// The expiry sweep starts only when the singleton is first built. Because getInstance
			// is synchronized, concurrent first calls build a single instance.
			instance.checkExpired();
		}
		return instance;
	}

	private void checkExpired() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (imageDir == null || !imageDir.exists()) {
					return;
				}
				File[] files = imageDir.listFiles();
				if (files == null) {
					return;
				}
				for (File f : files) {
					// For example, a file modified eight days ago exceeds WEEK_IN_MILLIS and is
					// deleted, while one modified six days ago stays.
					if (System.currentTimeMillis() - f.lastModified() > maxAgeMillis) {
						f.delete();
					}
				}
			}
		}, "KFileCacheManager.checkExpired").start();
	}

	private boolean ensureDirs() {
		// Each directory is created if absent and must be a directory. The data directory is
		// checked first, and a failure there skips the image check.
		boolean succeed = (dataDir != null && (dataDir.exists() || dataDir
				.mkdirs()) && dataDir.isDirectory());
		if (!succeed) {
			return false;
		}
		succeed = (imageDir != null && (imageDir.exists() || imageDir.mkdirs()) && imageDir
				.isDirectory());
		if (!succeed) {
			return false;
		}
		return true;
	}

	/**
	 * "disk_cache_for_tabs" and any DataType name count as data keys. Every other key is treated as
	 * an image.
	 */
	private boolean isDataKey(String key) {
		if ("disk_cache_for_tabs".equals(key)) {
			return true;
		}
		HomeDataManager.DataType[] allSources = HomeDataManager.DataType.values();
		for (int i = 0; i < allSources.length; i++) {
			if (allSources[i].name().equals(key)) {
				return true;
			}
		}
		return false;
	}

	public Object get(String key) {
		if (TextUtils.isEmpty(key) || !ensureDirs()) {
			return null;
		}
		String newKey = null;
		try {
			// get, put, remove and contains all hash the key this same way, so they address the
			// same file.
			newKey = HashUtils.hash(key.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		Object result = null;
		if (isDataKey(key)) {
			result = ExtensionHolder.readObject(new File(dataDir, newKey));
		} else {
			try {
				File imageFile = new File(imageDir, newKey);
				if (imageFile.exists()) {
					result = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
				}
			} catch (OutOfMemoryError e) {
				// On out-of-memory while decoding, the memory cache is cleared and null is
				// returned; the decode is not retried.
				MemoryCacheManager.getInstance().clear();
			}
		}
		return result;
	}

	public boolean put(String key, Object data) {
		return putWithExpiry(key, data, -1);
	}

	public boolean putWithExpiry(String key, Object data, long ms) {
		if (TextUtils.isEmpty(key) || data == null || !ensureDirs()) {
			return false;
		}
		String newKey = null;
		try {
			newKey = HashUtils.hash(key.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		boolean result = false;
		// put picks the directory by the data's type, while get, remove and contains pick it by
		// the key. Any other type, or a recycled Bitmap, makes put return false.
		if (data instanceof Serializable) {
			result = ExtensionHolder.writeObject((Serializable) data, new File(dataDir,
					newKey));
		} else if (data instanceof Bitmap && !((Bitmap) data).isRecycled()) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(new File(imageDir, newKey));
				// PNG is lossless, so the quality argument has no effect; compress returns false
				// if encoding fails.
				result = ((Bitmap) data).compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (FileNotFoundException e) {
				result = false;
			} catch (IllegalStateException e) {
				result = false;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
					fos = null;
				}
			}
		}
		return result;
	}

	public void clear() {

	}

	public boolean remove(String key) {
		if (TextUtils.isEmpty(key) || !ensureDirs()) {
			return false;
		}
		String newKey = null;
		try {
			newKey = HashUtils.hash(key.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		// File.delete returns false when the file is absent, so removing a key that was never
		// stored reports false.
		return isDataKey(key) ? new File(dataDir, newKey).delete()
				: new File(imageDir, newKey).delete();
	}

	public boolean contains(String key) {
		if (TextUtils.isEmpty(key) || !ensureDirs()) {
			return false;
		}
		String newKey = null;
		try {
			newKey = HashUtils.hash(key.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		File file = isDataKey(key) ? new File(dataDir, newKey) : new File(
				imageDir, newKey);
		return file != null && file.exists();
	}
}
