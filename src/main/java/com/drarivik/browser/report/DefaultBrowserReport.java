/*
 * Sends default-browser events tagged with version 4. The shorter overloads delegate to the
 * four-argument form and fill the omitted action and operation with 0.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

public class DefaultBrowserReport {

    public static int defaultValue = 1;

    public static void reportDefaultBrowser(int browserState, int action, int opType, int source) {
        HashMap<String, String> params = new HashMap<>();
        params.put("state", String.valueOf(browserState));
        params.put("action", String.valueOf(action));
        params.put("operation", String.valueOf(opType));
        params.put("isfrom", String.valueOf(source));
        params.put("version", "4");
        ReportHelper.reportEvent("cmbrowser_default_browser", params);
    }

    /**
     * Operation is sent as 0.
     */
    public static void reportDefaultBrowser(int browserState, int action, int source) {
        reportDefaultBrowser(browserState, action, 0, source);
    }

    /**
     * Both action and operation are sent as 0. For example, (2, 5) reports state 2, action 0,
     * operation 0 and isfrom 5.
     */
    public static void reportDefaultBrowser(int browserState, int source) {
        reportDefaultBrowser(browserState, 0, 0, source);
    }
}
