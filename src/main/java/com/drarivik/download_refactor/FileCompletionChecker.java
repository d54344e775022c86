package com.drarivik.download_refactor;

import android.net.Uri;

/**
 * A download whose source is local (a file, or data already inlined) has nothing left to fetch.
 */
public class FileCompletionChecker {

    public static boolean isComplete(String uri) {
        if (uri == null) {
            return false;
        }
        String scheme = Uri.parse(uri).getScheme();
        return "file".equalsIgnoreCase(scheme) || "data".equalsIgnoreCase(scheme);
    }
}
