package com.drarivik.download_refactor;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * Checks on download folders and names, shared by the download task and the storage screens.
 */
public class DownloadManager {

    /**
     * True when downloads can be written into path. With create set a missing folder is made
     * first. reason, when given, receives why the folder is not usable. A folder that is missing
     * and can't be made throws DownloadException.
     */
    public static boolean isDirectoryUsable(String path, StringBuilder reason, boolean create)
            throws DownloadException {
        if (TextUtils.isEmpty(path)) {
            throw new DownloadException("no download folder");
        }
        File dir = new File(path);
        if (!dir.exists()) {
            if (!create || !dir.mkdirs()) {
                throw new DownloadException("can't create " + path);
            }
        }
        String why = null;
        if (!dir.isDirectory()) {
            why = path + " is not a folder";
        } else if (!dir.canWrite()) {
            why = path + " is not writable";
        }
        if (why != null && reason != null) {
            reason.append(why);
        }
        return why == null;
    }

    /** The last part of a path: "/sdcard/Download/a.apk" gives "a.apk". */
    public static String getFileNameFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        return new File(path).getName();
    }

    /**
     * The folder downloads use on the volume at volumePath: the app's own download folder there
     * when the system gives one (removable cards are writable only there), else its Download
     * folder.
     */
    public static String resolveDownloadPath(String volumePath, Context context) {
        File[] dirs = context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
        if (dirs != null && volumePath != null) {
            for (File dir : dirs) {
                if (dir != null && dir.getPath().startsWith(volumePath)
                        && !Environment.getExternalStorageDirectory().getPath().startsWith(volumePath)) {
                    return dir.getPath();
                }
            }
        }
        return new File(volumePath, Environment.DIRECTORY_DOWNLOADS).getPath();
    }
}
