/*
 * Sends a search to "cmbrowser_search_content" with version "1". The engine name becomes the
 * numeric id given by MainController, and the query text is cut to at most 128 characters.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.MainController;
import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * 搜索内容上报
 * 
 */
public class SearchContentReport {

    /**
     * 搜索内容上报
     */
    public static void reportSearchContent(String engine, String content) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The engine name is turned into an id by MainController, not by
        // SearchEngineReport.getEngineId.
        params.put("engine", String.valueOf(MainController.getSearchEngineId(engine)));
        // content must not be null. Text of 128 characters or fewer is sent whole; for example, a
        // 200-character query sends only its first 128 characters.
        if (content.length() <= 128)
            params.put("content", content);
        else
            params.put("content", content.substring(0, 128));
        params.put("version", SEARCH_CONTENT_REPORT_VERSION);
        ReportHelper.reportEvent(CMBrowser_search_content, params);
    }

    private static final String CMBrowser_search_content = "cmbrowser_search_content";

    private static final String SEARCH_CONTENT_REPORT_VERSION = "1";

}
