package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * The user group invitation: the scene that raised it and the button tapped.
 */
public class UserGroupGuideReport {
    public static void reportUserGroupGuide(int scene, int action) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("scene", String.valueOf(scene));
        params.put("action", String.valueOf(action));
        ReportHelper.reportEvent("cmbrowser_user_group_guide", params);
    }
}
