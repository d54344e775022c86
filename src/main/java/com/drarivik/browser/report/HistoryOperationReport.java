package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * What the user did on the history page.
 */
public class HistoryOperationReport {
    public static void report(int action) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(action));
        ReportHelper.reportEvent("cmbrowser_history_operation", params);
    }
}
