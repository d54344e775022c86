/*
 * Reads a whole file from the app's assets into a String in the given charset. It returns null
 * when the encoding is unsupported or the file can't be read.
 */
package com.drarivik.browser.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * 读取程序内部assets资源文件的相关工具类
 *
 */
public class AssetsUtil {

    public static String readAssetFile(Context context, String filename, String encoding) {
        String assetsJSCode = null;
        InputStream is = null;
        BufferedReader reader = null;

        try {
            StringBuilder sb = new StringBuilder();
            // Reads in 512-char chunks and appends only charsRead chars, so a short final chunk
            // adds no stale data.
            char[] tmpCharArr = new char[512];
            is = context.getResources().getAssets().open(filename);
            reader = new BufferedReader(new InputStreamReader(is, encoding));
            int charsRead = 0;
            while ((charsRead = reader.read(tmpCharArr)) > 0) {
                sb.append(tmpCharArr, 0, charsRead);
            }
            assetsJSCode = sb.toString();
        } catch (UnsupportedEncodingException e) {
            BrowserLog.error("AssetsUtil", "Unsupported encoding: " + encoding);
            assetsJSCode = null;
        } catch (IOException e) {
            BrowserLog.error("AssetsUtil", "Fail to read assets file: " + filename);
            assetsJSCode = null;
        } finally {
            // Close failures are only logged, and the text already read is still returned.
            try {
                if (is != null) {
                    is.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                BrowserLog.error("AssetsUtil", "Fail to close IO stream, " + e.getMessage());
            }
        }

        return assetsJSCode;
    }

}
