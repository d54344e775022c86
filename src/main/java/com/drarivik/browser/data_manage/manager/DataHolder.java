/*
 * Abstract base that caches one loaded value behind a flag and adds helpers for PNG bitmap byte
 * conversion, reading a whole file as text and single-quoting strings.
 */
package com.drarivik.browser.data_manage.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarivik.browser.scheduling.ThreadManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class DataHolder<T> {
	/**
	 * True only between setValue and the next reset.
	 */
	private boolean loaded = false;
	private T value;	
	
	protected boolean isLoaded() {
		return this.loaded;
	}
	
	/**
	 * Clears only the flag. The previous value stays readable through getValue.
	 */
	protected void reset() {
		this.loaded = false;
	}
	
	/**
	 * Marks the holder as loaded even when value is null.
	 */
	protected void setValue(T value) {
		this.value = value;
		this.loaded = true;
	}
	
	protected T getValue() {
		return this.value;
	}
	
	protected void assertMainThread() {
		// Checked only when Java assertions are enabled; it compares the current thread with the
		// THREAD_DATA looper thread.
		assert ThreadManager.getHandler(ThreadManager.THREAD_DATA).getLooper().getThread().getId()
		== Thread.currentThread().getId();
	}
	
	protected byte[] bitmapToBytes(Bitmap bitMap) {
		byte[] bytes = null;
		
		// A null bitmap gives null; otherwise the whole image is encoded as PNG in memory.
		if (bitMap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitMap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			bytes = baos.toByteArray();
		}	
		
		return bytes;
	}

	protected Bitmap bytesToBitmap(byte[] bytes) {
		Bitmap bitMap = null;
		
		if(null == bytes) {
			return null;
		}		
		
		try
		{
			bitMap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}catch(OutOfMemoryError oom) {
			bitMap = null;
		}
		
		return bitMap;
	}
	
	protected String readFileText(String path) {
        File file = new File(path);
        InputStream fin = null;
        BufferedInputStream buffStream = null;
        String content = null;
        try {
            fin = new FileInputStream(file);
            buffStream = new BufferedInputStream(fin);

            // The buffer is sized from available() and filled by one read, and the bytes become a
            // String in the platform default charset.
            byte[] buffer = new byte[buffStream.available()];
            buffStream.read(buffer);
            content = new String(buffer);
        } catch (Exception e) {
            // Any failure, such as a missing file, is printed and the method returns null.
            e.printStackTrace();
        } finally
        {
            if(null != fin)
            {
                try
                {
                    fin.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(null != buffStream)
            {
                try
                {
                    buffStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return content;
    }
	
	protected String quote(String str) {
		
		// A null argument yields the text null wrapped in quotes.
		return "'" + str + "'";
	}
}
