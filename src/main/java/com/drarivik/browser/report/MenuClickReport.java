package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * A tap on an item of the browser menu, by the item's report code.
 */
public class MenuClickReport {
    public static void report(int item) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("item", String.valueOf(item));
        ReportHelper.reportEvent("cmbrowser_menu_click", params);
    }
}
