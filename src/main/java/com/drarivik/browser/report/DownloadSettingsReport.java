/*
 * Sends a download-settings event that pairs an action code with a result code. The public byte
 * fields are non-final named values: typeOne to typeSix for the action and resultZero to resultTwo
 * for the result.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

public class DownloadSettingsReport {

    public static byte typeOne = 1;
    public static byte typeTwo = 2;
    public static byte typeThree = 3;
    public static byte typeFour = 4;
    public static byte typeFive = 5;
    public static byte typeSix = 6;
    public static byte resultZero = 0;
    public static byte resultOne = 1;
    public static byte resultTwo = 2;

    public DownloadSettingsReport() {
    }

    public static void reportDownloadSettings(byte actionType, byte actionResult) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", Byte.toString(actionType));
        params.put("result", Byte.toString(actionResult));
        ReportHelper.reportEvent("cmbrowser_download_settings", params);
    }
}
