/*
 * Builds one URL row with action, url and a fixed version of 2, and sends it to the public
 * "cmbrowser_url" table. The static reportUrl builds a row and sends it at once. The no-argument
 * constructor leaves the action at CAPTION (0) and the url null.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * URL数据统计
 * 
 */
public class UrlReport {

    private byte version = 2;

    private String url;// url

    /**
     * Default action for objects made with the no-argument constructor.
     */
    private byte actionType = CAPTION;

    public UrlReport() {
    }

    public UrlReport(int actionType, String url) {
        // The int action is cast to byte, so only values from -128 to 127 arrive unchanged.
        this.actionType = (byte) actionType;
        this.url = url;
    }

    public static void reportUrl(int actionType, String url) {
        new UrlReport(actionType, url).report();
    }

    public void report() {
        ReportHelper.reportEvent(CMBrowser_url, buildParams());
    }

    private HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", actionType + "");
        // A null url is put into the map as null; what ReportHelper does with it is up to
        // ReportHelper.
        params.put("url", url);
        params.put("version", version + "");
        return params;
    }

    public static final String CMBrowser_url = "cmbrowser_url";

    public static final byte CAPTION = 0;

}
