/*
 * Sends settings events to "cmbrowser_setting_new" at version 1. Opening a category sends action 1
 * with an empty result. Finishing one sends action 2 with the caller's result, limited to 50
 * characters.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * 设置上报数据
 * 
 */
public class SettingReport {

    /**
     * Sends action 1 (enter) for the category with an empty result.
     */
    public static void reportSettingCategory(int category) {
        reportSetting(category, ACTION_ENTER, "");
    }

    /**
     * Sends action 2 (done). Example: a 60-character result keeps only its first 50 characters.
     */
    public static void reportSettingResult(int category, String result) {
        reportSetting(category, ACTION_DONE, result);
    }

    private static void reportSetting(int category, int action, String result) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("categories", String.valueOf(category));// 目录
        params.put("action", String.valueOf(action));// 进入or 完成
        // result 最多保留50个字符
        if (result != null) {
            if (result.length() <= 50)
                params.put("result", result);// 结果
            else
                params.put("result", result.substring(0, 50));
        } else {
            // A null result is sent as an empty string.
            params.put("result", "");
        }
        params.put("version", "" + SETTING_VERSION);// 版本号
        ReportHelper.reportEvent(CMBrowser_setting, params);
    }

    private static final String CMBrowser_setting = "cmbrowser_setting_new";
    private static final byte ACTION_ENTER = 1;
    private static final byte ACTION_DONE = 2;
    private static final byte SETTING_VERSION = 1;
}
