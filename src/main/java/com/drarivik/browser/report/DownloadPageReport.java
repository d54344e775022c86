/*
 * Sends a download-page event with the caller's action, the finished and in-progress counts and
 * the entry point, stamped with the current time in milliseconds. The public byte fields are
 * non-final named codes. typeOneAlt and typeTwoAlt hold the same values as typeOne and typeTwo.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

public class DownloadPageReport {

    public static byte typeOne = 1;
    public static byte typeTwo = 2;
    public static byte typeThree = 3;
    public static byte typeFour = 4;
    public static byte typeFive = 5;
    public static byte typeSix = 6;
    public static byte typeSeven = 7;
    public static byte typeEight = 8;
    public static byte typeNine = 9;
    public static byte typeTen = 10;
    public static byte typeEleven = 11;
    public static byte typeTwelve = 12;
    public static byte typeThirteen = 13;
    public static byte typeFourteen = 14;
    public static byte typeFifteen = 15;
    public static byte typeSixteen = 16;
    public static byte typeSeventeen = 17;
    public static byte typeEighteen = 18;
    public static byte typeNineteen = 19;
    public static byte typeOneAlt = 1;
    public static byte typeTwoAlt = 2;

    public DownloadPageReport() {
    }

    public static void reportDownloadPage(byte action, int downloadedCount, int downloadingCount, int enterFrom) {
        HashMap<String, String> params = new HashMap<>();
        params.put("createtime", String.valueOf(System.currentTimeMillis()));
        params.put("action", Byte.toString(action));
        params.put("downloaded_num", Integer.toString(downloadedCount));
        params.put("downloading_num", Integer.toString(downloadingCount));
        // ext_1 is enterFrom shifted up by one: 0 is sent as 1, and -1 as 0.
        int value = enterFrom + 1;
        params.put("ext_1", Integer.toString(value));
        ReportHelper.reportEvent("cmbrowser_download_page", params);
    }
}
