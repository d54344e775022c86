package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * The five-star dialog, by the page that opened it.
 */
public class FiveStarReporter {
    public static void report(int source, int action) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("source", String.valueOf(source));
        params.put("action", String.valueOf(action));
        ReportHelper.reportEvent("cmbrowser_five_star", params);
    }
}
