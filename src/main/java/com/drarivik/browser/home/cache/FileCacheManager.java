/*
 * Persists cached values as files under the app storage path: serializable objects go to the .data
 * folder and bitmaps to the .image folder, each named by HashUtils.hash of the key's UTF-8 bytes.
 * put picks the folder by the value's type, while get, remove and contains pick it by isDataKey on
 * the key. getInstance creates one shared instance and starts a thread that deletes week-old image
 * files. get, put, remove and contains first call ensureDirs and return null or false if the
 * folders are unusable.
 */
package com.drarivik.browser.home.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.home.HomeDataManager;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.HashUtils;
import com.drarivik.util.log.LockedFileIo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class FileCacheManager implements IKCacheManager {

    private File dataDir = null;
    private File imageDir = null;
    /**
     * One week; only files in imageDir are checked against it.
     */
    private long maxAgeMillis = DateUtils.WEEK_IN_MILLIS;
    private static FileCacheManager instance = null;

    /**
     * Scans imageDir on its own thread and leaves data files alone. A file last modified eight
     * days ago is deleted; one modified six days ago is kept.
     */
    private void cleanExpired() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 清除缓存
                if (imageDir != null && imageDir.exists()) {
                    File[] files = imageDir.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            if (System.currentTimeMillis() - f.lastModified() > maxAgeMillis) {
                                f.delete();
                            }
                        }
                    }
                }
            }

        }, "KFileCacheManager.checkExpired").start();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance and start the expiry
     * scan once.
     */
    public synchronized static FileCacheManager getInstance() {
        if (instance == null) {
            instance = new FileCacheManager();
            instance.cleanExpired();
        }
        return instance;
    }

    /**
     * Uses the primary storage path and falls back when it is empty. If both are empty, both
     * folders stay null and ensureDirs returns false on every later call.
     */
    private FileCacheManager() {
        String path = BrowserUtils.getStoragePath(BrowserEngine.getAppContext());
        if (TextUtils.isEmpty(path)){
			path = BrowserUtils.getFallbackStoragePath(BrowserEngine.getAppContext());
		}
        if (!TextUtils.isEmpty(path)) {
            dataDir = new File(path + "/ExampleApp/.data");
            imageDir = new File(path + "/ExampleApp/.image");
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

    /**
     * Returns null for an empty key, unusable folders, an encoding failure, an absent image file,
     * or an image too large to decode. Data keys are read through LockedFileIo.
     */
    public Object get(String key) {
        Object result = null;
        if (TextUtils.isEmpty(key) || !ensureDirs()) {
            return null;
        }
        String signature = null;
        try {
            signature = HashUtils.hash(key.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return result;
        }
        if (isDataKey(key)) {
            File f = new File(dataDir, signature);
            result = LockedFileIo.readFileObject(f);
        } else {
            // 为了防止OOM
            try {
                File f = new File(imageDir, signature);
                if (f.exists()) {
                    result = BitmapFactory.decodeFile(f.getAbsolutePath());
                }
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError, empties the memory cache to free heap and returns null
                // instead of rethrowing.
                MemoryCacheManager.getInstance().clear();;
            }
        }
        return result;
    }

    public boolean put(String key, Object value) {
        // Passes -1; the three-argument put does not read its expiration argument.
        return put(key, value, -1);
    }

    /**
     * Returns true only when a write succeeded. An empty key, a null or recycled bitmap, or a
     * value that is neither Serializable nor Bitmap gives false.
     */
    public boolean put(String key, Object value, long valueExpirationMillis) {
        boolean result = false;
        if (TextUtils.isEmpty(key) || value == null || !ensureDirs()) {
            return result;
        }

        String signature = null;
        try {
            signature = HashUtils.hash(key.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return result;
        }

        if (value instanceof Serializable) {
            Serializable seriValue = (Serializable) value;
            File f = new File(dataDir, signature);
            result = LockedFileIo.writeFileObject(seriValue, f);
        } else if (value instanceof Bitmap) {
            Bitmap bitmapValue = (Bitmap) value;
            if (!bitmapValue.isRecycled()) {
                FileOutputStream fos = null;
                try {
                    File f = new File(imageDir, signature);
                    fos = new FileOutputStream(f);
                    // PNG is lossless, so the quality value 100 does not change the output.
                    // compress returns false when the write fails.
                    result = bitmapValue.compress(Bitmap.CompressFormat.PNG, 100, fos);
                } catch (FileNotFoundException e) {
                    result = false;
                } catch (IllegalStateException e) {
                    result = false;
                } finally {
                    // Closed in finally so the file handle is released even when compress throws.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            // 吃掉了
                        }
                    }
                }
            }
        } else {
            // 暂不支持
        }

        return result;
    }

    /**
     * Also returns false when no file existed, since File.delete reports false in that case.
     */
    public boolean remove(String key) {
        boolean result = false;
        if (TextUtils.isEmpty(key) || !ensureDirs()) {
            return result;
        }
        String signature = null;
        try {
            signature = HashUtils.hash(key.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return result;
        }
        if (isDataKey(key)) {
            File f = new File(dataDir, signature);
            result = f.delete();
        } else {
            File f = new File(imageDir, signature);
            result = f.delete();
        }
        return result;
    }

    /**
     * Checks only that the hashed file exists, not its age or whether it can be read.
     */
    public boolean contains(String key) {
        boolean result = false;
        if (TextUtils.isEmpty(key) || !ensureDirs()) {
            return result;
        }
        String signature = null;
        try {
            signature = HashUtils.hash(key.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return result;
        }
        File f = null;
        if (isDataKey(key)) {
            f = new File(dataDir, signature);
        } else {
            f = new File(imageDir, signature);
        }
        return f.exists();
    }

    /**
     * Does nothing. Files leave only through remove or the image expiry scan.
     */
    public void clear() {
    }

    // Keys stored as serialized objects in the data folder; all other keys are images.
    private boolean isDataKey(String key) {
        // A key counts as data when it is disk_cache_for_tabs or equals, case-sensitively, the
        // name() of some HomeDataManager.DataType constant.
        if (!"disk_cache_for_tabs".equals(key)){
        	for (HomeDataManager.DataType cacheKey : HomeDataManager.DataType.values()) {
        		if (cacheKey.name().equals(key)) {
        			return true;
        		}
        	}
        	return false;
        }else{
        	return true;
        }
    }

    private boolean ensureDirs() {
        // Creates any missing folder as a side effect. It fails when either path is null or names
        // an existing plain file.
        return (dataDir != null && (dataDir.exists() || dataDir.mkdirs()) && dataDir.isDirectory() && imageDir != null && (imageDir.exists() || imageDir.mkdirs()))
                && imageDir.isDirectory();
    }
}
