/*
 * Sends a window event with the window type, action and trigger method as byte codes, tagged with
 * version 4.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

public class WindowReport {

    public WindowReport() {
    }

    public static void reportWindow(byte windowType, byte action, byte triggerMethod) {
        HashMap<String, String> params = new HashMap<>();
        params.put("windowtype", Byte.toString(windowType));
        params.put("action", Byte.toString(action));
        params.put("triggermethod", Byte.toString(triggerMethod));
        // The version is a fixed string here, while the bookmarks-window and guide events send
        // version 1.
        params.put("version", "4");
        ReportHelper.reportEvent("cmbrowser_window", params);
    }
}
