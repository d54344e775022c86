/*
 * Sends lock-settings events to "cmbrowser_locker_settings". One method sends only the action and
 * fixes the switch and lock-time fields at "0". The other also sends the caller's switch and
 * lock-time codes.
 */
package com.drarivik.browser.report;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * 浏览器锁定设置上报
 * 
 */
public class LockerSettingsReport {

    /**
     * Use when only the action matters; switch and locktime are always sent as "0".
     */
    public static void reportLockerSettings(byte action) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(action));
        params.put("switch", "0");
        params.put("locktime", "0");
        ReportHelper.reportEvent(CMBrowser_locker_settings, params);
    }

    /**
     * Each byte is sent as its decimal text, for example a lockTime of 3 goes out as "3".
     */
    public static void reportLockerSettingsFull(byte action, byte pSwitch, byte lockTime) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(action));
        params.put("switch", String.valueOf(pSwitch));
        params.put("locktime", String.valueOf(lockTime));
        ReportHelper.reportEvent(CMBrowser_locker_settings, params);
    }

    private static final String CMBrowser_locker_settings = "cmbrowser_locker_settings";

}
