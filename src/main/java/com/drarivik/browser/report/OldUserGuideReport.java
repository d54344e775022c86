/*
 * Sends an upgraded-user guide action to "cmbrowser_olduser_guide" with the version fixed at "1".
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * 升级老用户下拉栏引导统计
 * 
 */
public class OldUserGuideReport {

    public static void reportOldUserGuide(int action) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(action));
        params.put("version", CMBrowser_olduser_guide_version);
        ReportHelper.reportEvent(CMBrowser_olduser_guide, params);
    }

    private static final String CMBrowser_olduser_guide = "cmbrowser_olduser_guide";

    private static final String CMBrowser_olduser_guide_version = "1";
}
