/*
 * Reports a download-dialog event with the caller's action, a numeric file-type code, a constant
 * db_type of 1, empty extension fields and a millisecond timestamp.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

public class DownloadDialogReport {

    /**
     * Unlike the completion report, doc maps to 6 and zip to 5 here. "other" gives 7, and any
     * unlisted category gives 0.
     */
    private static byte getFileTypeByte(String fileType) {
        switch (fileType) {
            case "pic":
                return 1;
            case "video":
                return 2;
            case "audio":
                return 3;
            case "apk":
                return 4;
            case "doc":
                return 6;
            case "zip":
                return 5;
            case "offline_pages":
                return 8;
            case "other":
                return 7;
            default:
                return 0;
        }
    }

    public static void reportDownloadDialog(byte action, String fileType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("createtime", String.valueOf(System.currentTimeMillis()));
        params.put("action", Byte.toString(action));
        byte fileTypeByte = getFileTypeByte(fileType);
        params.put("types", Byte.toString(fileTypeByte));
        params.put("db_type", Byte.toString((byte) 1));
        params.put("ext_1", "");
        params.put("ext_2", "");
        ReportHelper.reportEvent("cmbrowser_download_dialog", params);
    }
}
