package com.drarivik.browser.utils;

import com.drarivik.browser.sync.Md5Util;

import java.io.UnsupportedEncodingException;

/**
 * Cache keys: the MD5 of the key, in hex, so any text becomes a safe file name.
 */
public class HashUtils {

    public static String hash(byte[] data) {
        return Md5Utils.toHex(Md5Util.digest(data));
    }

    public static String hash(String key) {
        try {
            return hash(key.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
