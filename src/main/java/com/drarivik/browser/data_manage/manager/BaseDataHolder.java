/*
 * Base for data holders: it keeps one cached value plus a flag saying whether it was set, converts
 * bitmaps to and from PNG bytes, wraps strings in single quotes, and reads a whole file as text.
 * The value and flag are plain fields with no locking, and assertLooperThread lets subclasses
 * check they run on the THREAD_DATA handler thread.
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

public abstract class BaseDataHolder<T> {
    /**
     * Returns null when data is null or when decoding runs out of memory; BitmapFactory also gives
     * null for bytes it cannot decode.
     */
    protected Bitmap decodeBitmap(byte[] data) {
        Bitmap bitmap = null;
        if (data != null) {
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (OutOfMemoryError e) {
            }
        }
        return bitmap;
    }

    /**
     * PNG is lossless, so the quality of 100 does not change the output; a null bitmap yields
     * null, mirroring decodeBitmap.
     */
    protected byte[] encodeBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        }
        return null;
    }

    /**
     * No escaping is done; for example abc gives 'abc', and a null literal gives 'null' through
     * string concatenation.
     */
    protected String quote(String literal) {
        new String();
        return "\'" + literal + "\'";
    }

    /**
     * The flag tells "never set" apart from "set to null", since setValue accepts null.
     */
    private boolean valueSet = false;
    private T value;

    protected boolean isValueSet() {
        return this.valueSet;
    }

    /**
     * Only the flag is cleared; getValue still returns the last value.
     */
    protected void clearValueSet() {
        this.valueSet = false;
    }

    protected void setValue(T newValue) {
        this.value = newValue;
        this.valueSet = true;
    }

    protected T getValue() {
        return this.value;
    }

    /**
     * Compares the data looper's thread id with the current one; Java evaluates assert only when
     * assertions are enabled, so otherwise this checks nothing.
     */
    protected void assertLooperThread() {
        assert ThreadManager.getHandler(ThreadManager.THREAD_DATA).getLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * Reads into one buffer sized by available() and decodes it with the platform default charset;
     * any Exception, such as a missing file, is printed and null is returned.
     */
    protected String readFileText(String filePath) {
        File file = new File(filePath);
        String ret = null;
        FileInputStream is = null;
        BufferedInputStream bis = null;
        try {
            try {
                is = new FileInputStream(file);
                bis = new BufferedInputStream(is);
                byte[] buffer = new byte[bis.available()];
                bis.read(buffer);
                ret = new String(buffer);
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            return ret;
        } catch (Throwable th) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
            }
            throw th;
        }
    }
}
