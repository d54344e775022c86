package com.drarivik.browser.utils;

public class PathUtils {

    /**
     * The folder of the path with its closing separator, ready for a new name: "/a/b/c.pdf" gives
     * "/a/b/". A bare name gives "".
     */
    public static String getParentDir(String path) {
        if (path == null) {
            return "";
        }
        int end = path.lastIndexOf('/');
        return end < 0 ? "" : path.substring(0, end + 1);
    }
}
