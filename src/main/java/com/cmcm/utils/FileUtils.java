package com.cmcm.utils;

import java.io.File;

/**
 * File helpers for downloads.
 */
public class FileUtils {

    /**
     * Creates the folders above a file path, so the file can be written; false when they can't
     * be made.
     */
    public static boolean preparePath(String filePath) {
        File parent = new File(filePath).getParentFile();
        return parent == null || parent.isDirectory() || parent.mkdirs();
    }
}
