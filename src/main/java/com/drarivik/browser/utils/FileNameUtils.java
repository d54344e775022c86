package com.drarivik.browser.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.drarivik.browser.content.widget.util.UrlUtils;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File names for downloads and the files the updater fetches.
 */
public class FileNameUtils {
    private static final String DEFAULT_NAME = "downloadfile";
    private static final Pattern EXT_NAME = Pattern.compile(
            "filename\\*\\s*=\\s*([^']*)'[^']*'([^;\\s]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern PLAIN_NAME = Pattern.compile(
            "filename\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    /** The last path segment of the url, decoded: "http://a/b/c%20d.mp4?x=1" gives "c d.mp4". */
    public static String guessFileName(String url) {
        String name = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                name = Uri.parse(url).getLastPathSegment();
            } catch (Exception e) {
                name = null;
            }
        }
        return TextUtils.isEmpty(name) ? DEFAULT_NAME : name;
    }

    /** The name the Content-Disposition header gives, else the fallback; decoded on request. */
    public static String resolveFileName(String contentDisposition, String fallback, boolean decode) {
        String name = UrlUtils.parseDisposition(contentDisposition);
        if (TextUtils.isEmpty(name)) {
            name = fallback;
        }
        return decode && name != null ? Uri.decode(name) : name;
    }

    /**
     * The header rewritten as "attachment; filename=\"name\"", the one form guessFileName reads.
     * The name comes from filename*= (charset''escaped) before filename=, in any disposition type;
     * without one the fallback is used, and without both the header is returned as it came.
     */
    public static String parseFileName(String contentDisposition, String fallback, boolean decode) {
        String name = null;
        if (contentDisposition != null) {
            Matcher m = EXT_NAME.matcher(contentDisposition);
            if (m.find()) {
                try {
                    name = URLDecoder.decode(m.group(2), m.group(1).length() > 0 ? m.group(1) : "UTF-8");
                } catch (Exception e) {
                    name = null;
                }
            }
            if (TextUtils.isEmpty(name)) {
                m = PLAIN_NAME.matcher(contentDisposition);
                if (m.find()) {
                    name = m.group(1).trim();
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = fallback;
        }
        if (TextUtils.isEmpty(name)) {
            return contentDisposition;
        }
        return "attachment; filename=\"" + (decode ? Uri.decode(name) : name) + "\"";
    }

    /** What a download is listed as: its file name, or one guessed from the url and type. */
    public static String getLabel(String url, String fileName, String mimeType) {
        if (!TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        return URLUtil.guessFileName(url, null, mimeType);
    }
}
