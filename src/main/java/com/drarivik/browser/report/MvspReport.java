package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * The floating and full screen video player: what was done, from where, and a detail.
 */
public class MvspReport {
    public static void report(byte action, byte source, byte result, String extra) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(action));
        params.put("source", String.valueOf(source));
        params.put("result", String.valueOf(result));
        params.put("extra", extra == null ? "" : extra);
        ReportHelper.reportEvent("cmbrowser_mvsp", params);
    }
}
