/*
 * Sends events under one fixed event name. A caller either builds an FbvdReport and calls
 * report(), or uses a static helper. Most helpers fix a scenario number, fill the unused fields
 * with zero and an empty string, and delegate to reportFbvd. The instance holds its values, so
 * report() sends what was captured at construction, including the timestamp.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

public class FbvdReport {

    private byte action;
    private byte scenario;
    private byte clickType;
    private byte ext1;
    private String ext2;
    private int createTime;

    public FbvdReport(byte fbvdAction, byte fbvdScenario, byte fbvdClickType, byte fbvdExt1, String fbvdExt2) {
        this.action = fbvdAction;
        this.scenario = fbvdScenario;
        this.clickType = fbvdClickType;
        this.ext1 = fbvdExt1;
        this.ext2 = fbvdExt2;
        // The timestamp is fixed here in whole seconds, so a report built early and sent later
        // carries the construction time.
        this.createTime = (int) (System.currentTimeMillis() / 1000);
    }

    public void report() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action + "");
        params.put("scenario", scenario + "");
        params.put("click_type", clickType + "");
        params.put("ext_1", ext1 + "");
        // String concatenation turns a null ext2 into the text "null".
        params.put("ext_2", ext2 + "");
        params.put("createtime", createTime + "");
        ReportHelper.reportEvent("cmbrowser_ext_fbvd", params);
    }

    public static void reportScenario2(byte fbvdAction) {
        reportFbvd(fbvdAction, (byte) 2, (byte) 0, (byte) 0, "");
    }

    /** Scenario 3: leaving the browser. */
    public static void reportQuitAction(byte fbvdAction) {
        reportFbvd(fbvdAction, (byte) 3, (byte) 0, (byte) 0, "");
    }

    public static void reportScenario4(byte fbvdAction) {
        reportFbvd(fbvdAction, (byte) 4, (byte) 0, (byte) 0, "");
    }

    public static void reportScenario7(byte fbvdAction) {
        reportFbvd(fbvdAction, (byte) 7, (byte) 0, (byte) 0, "");
    }

    /**
     * Sends action and scenario as 0, with only the click type set.
     */
    public static void reportClickTypeOnly(byte fbvdClickType) {
        reportFbvd((byte) 0, (byte) 0, fbvdClickType, (byte) 0, "");
    }

    public static void reportScenario5(byte fbvdAction) {
        reportFbvd(fbvdAction, (byte) 5, (byte) 0, (byte) 0, "");
    }

    /**
     * Pairs the click type with scenario 1; the single-scenario helpers always send click type 0.
     */
    public static void reportWithClickType(byte fbvdAction, byte fbvdClickType) {
        reportFbvd(fbvdAction, (byte) 1, fbvdClickType, (byte) 0, "");
    }

    public static void reportScenario8(byte fbvdAction) {
        reportFbvd(fbvdAction, (byte) 8, (byte) 0, (byte) 0, "");
    }

    public static void reportScenario6(byte fbvdAction) {
        reportFbvd(fbvdAction, (byte) 6, (byte) 0, (byte) 0, "");
    }

    /**
     * Builds a short-lived instance and sends it at once, so createtime is the moment of this
     * call.
     */
    public static void reportFbvd(byte fbvdAction, byte fbvdScenario, byte fbvdClickType, byte fbvdExt1, String fbvdExt2) {
        FbvdReport fbvdReport = new FbvdReport(fbvdAction, fbvdScenario, fbvdClickType, fbvdExt1, fbvdExt2);
        fbvdReport.report();
    }
}
