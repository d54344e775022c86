package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * The rating guide dialog: the scene that raised it and the button tapped.
 */
public class RateGuideReport {
    public static void report(int scene, int action) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("scene", String.valueOf(scene));
        params.put("action", String.valueOf(action));
        ReportHelper.reportEvent("cmbrowser_rate_guide", params);
    }
}
