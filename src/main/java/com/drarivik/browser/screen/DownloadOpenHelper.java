package com.drarivik.browser.screen;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * Downloaded APKs opened from their notification, reported by the notification's id.
 */
public class DownloadOpenHelper {

    public static void recordApkOpen(int notificationId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(notificationId));
        ReportHelper.reportEvent("cmbrowser_download_apk_open", params);
    }
}
