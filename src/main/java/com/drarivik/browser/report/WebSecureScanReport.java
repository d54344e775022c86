/*
 * Sends web secure-scan events and keeps one static URL between calls, so that a later action can
 * report the URL recorded earlier. mapScanType converts an outside type number into a byte code.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

public class WebSecureScanReport {

    /**
     * Shared by all callers. It holds the URL of the most recent action 1 call, or null before any
     * such call.
     */
    private static String lastUrl;

    public WebSecureScanReport() {
    }

    public static void reportWebSecureScan(byte webType, byte action, String url) {
        // Action 4 reports the URL remembered from the last action 1
        if (action == 1) {
            lastUrl = url;
        } else if (action == 4) {
            // Before any action 1 call the stored value is null, and that null is sent as the url.
            url = lastUrl;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("webtype", String.valueOf(webType));
        params.put("action", String.valueOf(action));
        params.put("url", url);

        ReportHelper.reportEvent("cmbrowser_web_secure_scan", params);

        if (action == 1) {
            lastUrl = url;
        }
    }

    /**
     * 1 becomes 5, 2 becomes 4, 4 becomes 3, 5 becomes 1 and 6 becomes 2; any other input,
     * including 3, gives 0.
     */
    public static byte mapScanType(int type) {
        int scanType = 0;
        switch (type) {
            case 1:
                scanType = 5;
                break;
            case 2:
                scanType = 4;
                break;
            case 4:
                scanType = 3;
                break;
            case 5:
                scanType = 1;
                break;
            case 6:
                scanType = 2;
                break;
        }
        return (byte) scanType;
    }
}
