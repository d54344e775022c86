package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * The five-star guide: the scene that raised it and what happened.
 */
public class FiveStarsGuideReport {
    public static void report(int scene, int action) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("scene", String.valueOf(scene));
        params.put("action", String.valueOf(action));
        ReportHelper.reportEvent("cmbrowser_five_stars_guide", params);
    }
}
