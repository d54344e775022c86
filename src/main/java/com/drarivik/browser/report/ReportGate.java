package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * Reports a failure inside the data layer: where it happened (a code) and what was seen.
 */
public class ReportGate {
    /** Details are cut to this length. */
    private static final int MAX_DETAIL = 200;

    public static void report(byte code, String detail) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("code", String.valueOf(code));
        String text = String.valueOf(detail);
        params.put("detail", text.length() > MAX_DETAIL ? text.substring(0, MAX_DETAIL) : text);
        ReportHelper.reportEvent("cmbrowser_data_error", params);
    }
}
