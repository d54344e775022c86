package com.drarivik.browser.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * The MIME type of a download, from a Content-Type header or, failing that, from the url's file
 * extension.
 */
public class MimeTypes {

    /**
     * "text/html; charset=UTF-8" gives "text/html"; "http://a/b.mp4" gives "video/mp4"; null when
     * neither tells.
     */
    public static String getMimeType(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String v = value.trim();
        if (!v.contains("://") && v.indexOf('/') > 0) {
            int semi = v.indexOf(';');
            return (semi >= 0 ? v.substring(0, semi) : v).trim().toLowerCase(Locale.ENGLISH);
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(v);
        return TextUtils.isEmpty(ext) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ENGLISH));
    }
}
