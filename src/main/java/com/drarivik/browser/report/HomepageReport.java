/*
 * Sends homepage operation events to "cmbrowser_homepage_operation". Two pieces of static state
 * feed each report. The first is a one-shot "types" value set by setHomepageType. The second is a
 * cached "contentdisplay" string built from the current homepage settings. A show action carries
 * that string; every other action sends "0".
 */
package com.drarivik.browser.report;

import android.text.TextUtils;

import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.model.impl.SettingsModel;

import java.util.HashMap;

/**
 * 首页操作表格数据统计
 * 
 */
public class HomepageReport {

    /**
     * Cached 7-character flag string; empty means it has not been built yet or was cleared by
     * resetContentDisplay.
     */
    static String contentDisplay = "";

    /**
     * Set by setHomepageType and cleared to 0 after a report is sent, so a value set now applies
     * only to the next report.
     */
    private static byte homepageTypes = 0;

    public static void reportHomepage(byte action) {
        reportHomepageOperation(action, (byte) 0);
    }

    public static void setHomepageType(byte types) {
        homepageTypes = types;
    }

    /**
     * Any exception in building or sending is swallowed, and homepageTypes is then left as it was
     * instead of being cleared.
     */
    public static void reportHomepageOperation(byte action, byte from) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("action", String.valueOf(action));
            params.put("source", String.valueOf(from));
            params.put("contentdisplay", action == HOMEPAGE_SHOW ? getContentDisplay() : "0");
            params.put("types", String.valueOf(homepageTypes));
            params.put("version", String.valueOf(HOMEPAGE_VERSION));
            ReportHelper.reportEventWithOption("cmbrowser_homepage_operation", params, false);
            // Cleared only after a send that did not throw.
            homepageTypes = 0;
        } catch (Exception e) {
        }

    }

    /**
     * Builds the string once and reuses it until it is reset. Positions 3 and 6 hold the
     * most-visited and advanced-setting flags, and position 7 is "1" only when both hotwords and
     * trending are on. Example: most-visited on, advanced off, hotwords on, trending on gives
     * "0010001".
     */
    private static String getContentDisplay() {
        if (TextUtils.isEmpty(contentDisplay)) {
            boolean isEntry = BrowserConfig.isHomepageHotwordsEnabled();
            boolean isRank = SettingsModel.getInstance().isTrendingSwitchOn();
            boolean isAdvSetting = BrowserPrefs.getInstance(KApplication.getInstance()).isAdvSettingLocal();
            boolean isFrequent = SettingsModel.getInstance().isShowHomeMostVisit();
            StringBuffer buff = new StringBuffer("00").append(isFrequent ? "1" : "0").append("0").append("0").append(isAdvSetting ? "1" : "0").append(isEntry ? isRank ? "1" : "0" : "0");
            contentDisplay = buff.toString();
        }
        return contentDisplay;
    }

    /**
     * Clears the cache and rebuilds it right away, so the next show report uses the current
     * settings.
     */
    public static void resetContentDisplay() {
        contentDisplay = "";
        getContentDisplay();
    }

    public static final byte HOMEPAGE_VERSION = 1;

    public static final byte HOMEPAGE_SHOW = 1;
}
