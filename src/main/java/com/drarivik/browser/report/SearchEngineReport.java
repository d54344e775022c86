/*
 * Sends search-engine events to two tables. Changes go to "cmbrowser_search_engine" with the
 * engine before and after, each turned into a numeric id. Failures go to
 * "cmbrowser_search_engine_fail" with a reason code and a URL. The engine-name constants are
 * public so that callers can pass the same strings that getEngineId compares against.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * 搜索引擎更换详情上报日志
 */

public class SearchEngineReport {

    /**
     * intentFrom is sent as "source"; both engine names go through getEngineId, so any unknown
     * name is reported as 0.
     */
    public static void reportSearchEngineChange(byte intentFrom, byte action, String originalSearchEngine, String afterChangeSearchEngine) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("source", String.valueOf(intentFrom));
        params.put("action", String.valueOf(action));
        params.put("original_engine", String.valueOf(getEngineId(originalSearchEngine)));
        params.put("changed_engine", String.valueOf(getEngineId(afterChangeSearchEngine)));
        ReportHelper.reportEvent(CMBrowser_search_engine, params);
    }

    /**
     * Compares ignoring case, in the order below, and returns 0 when nothing matches. A null
     * engine also gives 0, because equalsIgnoreCase(null) returns false. Example: "google" returns
     * 2 and "NAVER" returns 9.
     */
    private static int getEngineId(String engine) {
        int id = 0;
        if (Search_Engine_Yahoo.equalsIgnoreCase(engine)) {
            id = 1;
        } else if (Search_Engine_Google.equalsIgnoreCase(engine)) {
            id = 2;
        } else if (Search_Engine_Bing.equalsIgnoreCase(engine)) {
            id = 3;
        } else if (Search_Engine_YouTube.equalsIgnoreCase(engine)) {
            id = 4;
        } else if (Search_Engine_DuckDuckGo.equalsIgnoreCase(engine)) {
            id = 5;
        } else if (Search_Engine_Baidu.equalsIgnoreCase(engine)) {
            id = 6;
        } else if (Search_Engine_Amazon.equalsIgnoreCase(engine)) {
            id = 7;
        } else if (Search_Engine_Yandex.equalsIgnoreCase(engine)) {
            id = 8;
        } else if (Search_Engine_Naver.equalsIgnoreCase(engine)) {
            id = 9;
        }
        return id;
    }

    private static final String CMBrowser_search_engine = "cmbrowser_search_engine";

    public static final String Search_Engine_Yahoo = "Yahoo";
    public static final String Search_Engine_Google = "Google";
    public static final String Search_Engine_Bing = "Bing";
    public static final String Search_Engine_YouTube = "YouTube";
    public static final String Search_Engine_DuckDuckGo = "DuckDuckGo";
    public static final String Search_Engine_Baidu = "Baidu";
    public static final String Search_Engine_Amazon = "Amazon";
    public static final String Search_Engine_Yandex = "Yandex";
    public static final String Search_Engine_Naver = "Naver";

    /**
     * Separate table for failure reports.
     */
    private static final String CMBrowser_search_engine_fail = "cmbrowser_search_engine_fail";

    /**
     * url is sent as given in the "info" field.
     */
    public static void reportSearchEngineFail(byte pReason, String url) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("reason", String.valueOf(pReason));
        params.put("info", url);
        ReportHelper.reportEvent(CMBrowser_search_engine_fail, params);
    }

}
