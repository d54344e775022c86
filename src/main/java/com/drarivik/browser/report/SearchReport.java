/*
 * Sends aggregated-search events to "cmbrowser_search" at version 3. reportSearchWithFrom records
 * its origin code in static state. Later plain reportSearch calls reuse that code, so the
 * with-origin call has to come first in a flow. Until then, plain calls send 0.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * 聚合搜索表格数据统计
 * 
 */
public class SearchReport {

    /**
     * Last origin passed to reportSearchWithFrom; never reset, so it carries over into every later
     * reportSearch call.
     */
    private static byte searchFrom = 0;

    public static void reportSearchWithFrom(byte pAction, byte pFrom) {
        searchFrom = pFrom;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(pAction));
        params.put("isfrom", String.valueOf(pFrom));
        params.put("version", String.valueOf(SEARCH_VERSION));
        ReportHelper.reportEvent(CMBrowser_search, params);
    }

    /**
     * Uses the stored searchFrom instead of taking an origin code.
     */
    public static void reportSearch(byte pAction) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(pAction));
        params.put("isfrom", String.valueOf(searchFrom));
        params.put("version", String.valueOf(SEARCH_VERSION));
        ReportHelper.reportEvent(CMBrowser_search, params);
    }

    private static final String CMBrowser_search = "cmbrowser_search";

    private static final byte SEARCH_VERSION = 3;

}
