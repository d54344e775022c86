package com.alterel.base.crash;

import android.util.Log;

/**
 * Tracks whether the last crash upload failed, so that a run of failures is told only once.
 */
public class CrashReportService {
    private static volatile boolean uploadFailed;

    public static boolean isUploadFailed() {
        return uploadFailed;
    }

    public static void setUploadFailed(boolean failed) {
        uploadFailed = failed;
    }

    public static void onUploadFailed() {
        Log.w("crash_sdk", "crash upload failed, kept for the next try");
    }
}
