/*
 * Sends a user-group guide event to "cmbrowser_usergroup_guide". It carries the window type, the
 * action and a fixed version of 1, each as decimal text.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * 极速浏览器用户分组引导
 * 
 */
public class UserGroupReport {

    public static void reportUserGroupGuide(int windowtype, int action) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("windowtype", Integer.toString(windowtype));
        params.put("action", Integer.toString(action));
        params.put("version", Integer.toString(CMBrowser_usergroup_guide_version));
        ReportHelper.reportEvent(CMBrowser_usergroup_guide, params);
    }

    private static final String CMBrowser_usergroup_guide = "cmbrowser_usergroup_guide";

    private static final int CMBrowser_usergroup_guide_version = 1;
}
