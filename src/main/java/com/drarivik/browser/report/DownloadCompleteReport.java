/*
 * Reports a finished-download notification. FileTypeUtils2 classifies the file name, and the
 * resulting category is turned into a numeric code that is sent with the action and a constant
 * reserved value of 0.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.utils.FileTypeUtils2;

import java.util.HashMap;

public class DownloadCompleteReport {

    public static void reportDownloadComplete(int action, String fileName) {
        HashMap<String, String> params = new HashMap<>();
        int types = getFileTypeCode(fileName);
        params.put("action", String.valueOf(action));
        params.put("types", String.valueOf(types));
        params.put("reserved", String.valueOf(0));
        ReportHelper.reportEvent("cmbrowser_download_complete_noti", params);
    }

    /**
     * Known categories map to 1 to 6 and to 8; a null or unrecognised category falls through to 7.
     * In this table doc is 5 and zip is 6.
     */
    private static int getFileTypeCode(String fileName) {
        String type = FileTypeUtils2.getFileType(fileName);
        if (type != null) {
            switch (type) {
                case "pic":
                    return 1;
                case "video":
                    return 2;
                case "audio":
                    return 3;
                case "apk":
                    return 4;
                case "doc":
                    return 5;
                case "zip":
                    return 6;
                case "offline_pages":
                    return 8;
            }
            return 7;
        }
        return 7;
    }
}
