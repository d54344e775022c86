/*
 * Sends one bookmarks-window event built from three byte codes and an error code, tagged with
 * version 1.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

public class BookmarksWindowReport {

    public BookmarksWindowReport() {
    }

    public static void reportBookmarksWindow(byte windowLocation, byte windowAction, byte operationType, String errorCode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("windowtype", String.valueOf(windowLocation));
        params.put("action", String.valueOf(windowAction));
        params.put("window_op", String.valueOf(operationType));
        // String.valueOf turns a null errorCode into the text "null".
        params.put("imp_error", String.valueOf(errorCode));
        params.put("version", String.valueOf(1));
        ReportHelper.reportEvent("cmbrowser_bookmarks_window", params);
    }
}
