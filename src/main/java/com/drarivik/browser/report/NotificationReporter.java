package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * A tap on the download notification, by what it offered.
 */
public class NotificationReporter {
    public static void report(int action) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(action));
        ReportHelper.reportEvent("cmbrowser_download_notification", params);
    }
}
