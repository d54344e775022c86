/*
 * Sends a notification-bar search event to "cmbrowser_notbar_search", with the action and origin
 * codes as text and a fixed version of 1.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * 通知栏搜索表格数据统计
 * 
 */
public class NotbarSearchReport {
    
    /**
     * Byte.toString gives signed decimal text, so a byte above 127 cast from an int arrives
     * negative.
     */
    public static void reportNotbarSearch(byte action, byte from) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", Byte.toString(action));
        params.put("isfrom", Byte.toString(from));
        params.put("version", Byte.toString(NOTBAR_SEARCH_VERSION));
        ReportHelper.reportEvent(CMBrowser_notbar_search, params);
    }
    
    private static final String CMBrowser_notbar_search = "cmbrowser_notbar_search";
    
    private static final byte NOTBAR_SEARCH_VERSION = 1;
}
