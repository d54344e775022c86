/*
 * Loads the kbrowser_codec native library when the class initializes and exposes its file
 * encryption entry points.
 */
package com.drarivik.browser.utils;

public class NativeCodec {
    
    static {
        System.loadLibrary("kbrowser_codec");
    }
    
    public static native int encryptFile(String src, String dst, int key);
    public static native int decryptFile(String src, String dst, int key);
}
