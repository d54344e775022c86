/*
 * Builds one search-keyword row with action, keyword, a fixed version 1 and a createtime in
 * seconds, and sends it to "cmbrowser_search_keyword" when report() is called.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * 搜索关键词上报
 * 
 */
public class UrlKeywordReport {
    private byte actionType;
    private String mKeyword;
    private byte version = 1;

    public UrlKeywordReport(int action_type, String keyword) {
        // The int action is cast to byte, so values outside -128..127 wrap; for example, 200
        // becomes -56.
        this.actionType = (byte) action_type;
        this.mKeyword = keyword;
    }

    public void report() {
        ReportHelper.reportEvent(CMBrowser_search_keyword, buildParams());
    }

    private HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", actionType + "");
        params.put("keyword", mKeyword);
        params.put("version", version + "");
        // createtime is taken when report() builds the map, not when the object is created.
        params.put("createtime", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }

    private static final String CMBrowser_search_keyword = "cmbrowser_search_keyword";
}
