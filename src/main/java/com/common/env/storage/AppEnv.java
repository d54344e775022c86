package com.common.env.storage;

import android.os.Environment;

import java.io.File;

/**
 * Storage places of the app that outlive it: the bookmark backups go to the shared documents
 * folder.
 */
public class AppEnv {

    /** The backup folder, created when missing. */
    public static String getBackupDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS), "bookmarks");
        dir.mkdirs();
        return dir.getPath();
    }
}
