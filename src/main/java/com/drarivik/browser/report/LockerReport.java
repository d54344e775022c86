/*
 * Sends a page-lock action to "cmbrowser_locker" with a "reserved" field fixed at "0".
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * 页锁定上报
 * 
 */
public class LockerReport {

    // 页面锁定
    public static void reportLocker(byte action) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(action));
        params.put("reserved", "0");
        ReportHelper.reportEvent(CMBrowser_locker, params);
    }

    private static final String CMBrowser_locker = "cmbrowser_locker";
}
