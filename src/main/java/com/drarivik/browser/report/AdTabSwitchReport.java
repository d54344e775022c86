/*
 * Builds and sends tab-switch ad events under one event name, with one static method per action
 * code. Every method fills the same nine keys, so each event has a fixed shape, with empty strings
 * in fields that action does not use, then hands the map to ReportHelper.reportEvent. Most actions
 * also read the current network code and the tab channel value from BrowserConfig at call time.
 * createtime is always whole seconds since the epoch.
 */
package com.drarivik.browser.report;

import android.content.Context;

import com.alterel.security.util.NetworkUtil;
import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.utils.CommonPrefs;

import java.util.HashMap;

public class AdTabSwitchReport {

    /**
     * Action 8 carries only the network, the channel value and the time; every descriptive field
     * is left empty.
     */
    public static void reportTabSwitchAction8() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("action", String.valueOf(8));
        properties.put("network", String.valueOf(getNetworkType()));
        properties.put("scenario", "");
        properties.put("ad_source", "");
        properties.put("ad_posid", String.valueOf(BrowserConfig.getTabFullChannelAb()));
        properties.put("skip_type", "");
        properties.put("ext_1", "");
        properties.put("ext_2", "");
        properties.put("createtime", String.valueOf(System.currentTimeMillis() / 1000));
        ReportHelper.reportEvent("cmbrowser_ad_tab_switch", properties);
    }

    /**
     * Same shape as action 8; only the action code differs.
     */
    public static void reportTabSwitchAction1() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("action", String.valueOf(1));
        properties.put("network", String.valueOf(getNetworkType()));
        properties.put("scenario", "");
        properties.put("ad_source", "");
        properties.put("ad_posid", String.valueOf(BrowserConfig.getTabFullChannelAb()));
        properties.put("skip_type", "");
        properties.put("ext_1", "");
        properties.put("ext_2", "");
        properties.put("createtime", String.valueOf(System.currentTimeMillis() / 1000));
        ReportHelper.reportEvent("cmbrowser_ad_tab_switch", properties);
    }

    /**
     * Identical to action 1 apart from the action code 2.
     */
    public static void reportTabSwitchAction2() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("action", String.valueOf(2));
        properties.put("network", String.valueOf(getNetworkType()));
        properties.put("scenario", "");
        properties.put("ad_source", "");
        properties.put("ad_posid", String.valueOf(BrowserConfig.getTabFullChannelAb()));
        properties.put("skip_type", "");
        properties.put("ext_1", "");
        properties.put("ext_2", "");
        properties.put("createtime", String.valueOf(System.currentTimeMillis() / 1000));
        ReportHelper.reportEvent("cmbrowser_ad_tab_switch", properties);
    }

    /**
     * Sends no action code, network or channel value. Its only payload is ext_2, a three-character
     * on/off string.
     */
    public static void reportTabSwitchUnknown() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("action", "");
        properties.put("network", "");
        properties.put("scenario", "");
        properties.put("ad_source", "");
        properties.put("ad_posid", "");
        properties.put("skip_type", "");
        properties.put("ext_1", "");
        boolean flashAdEnable = BrowserConfig.isFlashAdEnabled();
        String adStatus = flashAdEnable ? "1" : "0";
        boolean tabAdEnable = BrowserConfig.isTabAdEnabled();
        String adStatusTab = tabAdEnable ? "1" : "0";
        String adStatusList = BrowserConfig.isListAdEnabled() ? "1" : "0";
        // The positions run list, tab, flash, even though the flags are read in the reverse order.
        // For example, list enabled, tab disabled and flash enabled gives "101". Changing the
        // concatenation order changes what each position means.
        properties.put("ext_2", adStatusList + adStatusTab + adStatus);
        properties.put("createtime", String.valueOf(System.currentTimeMillis() / 1000));
        ReportHelper.reportEvent("cmbrowser_ad_tab_switch", properties);
    }

    /**
     * The caller's status integer goes out unchanged as ext_2.
     */
    public static void reportTabSwitchAction9(int status) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("action", String.valueOf(9));
        properties.put("network", String.valueOf(getNetworkType()));
        properties.put("scenario", "");
        properties.put("ad_source", "");
        properties.put("ad_posid", String.valueOf(BrowserConfig.getTabFullChannelAb()));
        properties.put("skip_type", "");
        properties.put("ext_1", "");
        properties.put("ext_2", String.valueOf(status));
        properties.put("createtime", String.valueOf(System.currentTimeMillis() / 1000));
        ReportHelper.reportEvent("cmbrowser_ad_tab_switch", properties);
    }

    /**
     * The caller's type becomes scenario. ext_1 is the per-day tab-ad show count read from
     * CommonPrefs at call time, so calling this before or after that counter changes alters the
     * value sent. adSource is stored as given.
     */
    public static void reportTabSwitchAction3(String adSource, int type) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("action", String.valueOf(3));
        properties.put("network", String.valueOf(getNetworkType()));
        properties.put("scenario", String.valueOf(type));
        properties.put("ad_source", adSource);
        properties.put("ad_posid", String.valueOf(BrowserConfig.getTabFullChannelAb()));
        properties.put("skip_type", "");
        properties.put("ext_1", String.valueOf(CommonPrefs.getInstance(KApplication.getInstance()).getTabAdShowCountByDay()));
        properties.put("ext_2", "");
        properties.put("createtime", String.valueOf(System.currentTimeMillis() / 1000));
        ReportHelper.reportEvent("cmbrowser_ad_tab_switch", properties);
    }

    /**
     * Same fields and sources as action 3, with action code 5.
     */
    public static void reportTabSwitchAction5(String adSource, int type) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("action", String.valueOf(5));
        properties.put("network", String.valueOf(getNetworkType()));
        properties.put("scenario", String.valueOf(type));
        properties.put("ad_source", adSource);
        properties.put("ad_posid", String.valueOf(BrowserConfig.getTabFullChannelAb()));
        properties.put("skip_type", "");
        properties.put("ext_1", String.valueOf(CommonPrefs.getInstance(KApplication.getInstance()).getTabAdShowCountByDay()));
        properties.put("ext_2", "");
        properties.put("createtime", String.valueOf(System.currentTimeMillis() / 1000));
        ReportHelper.reportEvent("cmbrowser_ad_tab_switch", properties);
    }

    /**
     * Besides the common network, channel and time fields, only ad_source is filled.
     */
    public static void reportTabSwitchAction6(String adSource) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("action", String.valueOf(6));
        properties.put("network", String.valueOf(getNetworkType()));
        properties.put("scenario", "");
        properties.put("ad_source", adSource);
        properties.put("ad_posid", String.valueOf(BrowserConfig.getTabFullChannelAb()));
        properties.put("skip_type", "");
        properties.put("ext_1", "");
        properties.put("ext_2", "");
        properties.put("createtime", String.valueOf(System.currentTimeMillis() / 1000));
        ReportHelper.reportEvent("cmbrowser_ad_tab_switch", properties);
    }

    /**
     * Translates the caller's type into a skip_type code before sending. 1 becomes 10, 2 becomes
     * 12 and 4 becomes 22. 13 and 21 pass through unchanged, and any other value, such as 3,
     * becomes 99.
     */
    public static void reportTabSwitchAction7(int type) {
        int skipType;
        switch (type) {
            case 1:
                skipType = 10;
                break;
            case 2:
                skipType = 12;
                break;
            case 4:
                skipType = 22;
                break;
            case 13:
                skipType = 13;
                break;
            case 21:
                skipType = 21;
                break;
            default:
                skipType = 99;
                break;
        }
        HashMap<String, String> properties = new HashMap<>();
        properties.put("action", String.valueOf(7));
        properties.put("network", String.valueOf(getNetworkType()));
        properties.put("scenario", "");
        properties.put("ad_source", "");
        properties.put("ad_posid", String.valueOf(BrowserConfig.getTabFullChannelAb()));
        properties.put("skip_type", String.valueOf(skipType));
        properties.put("ext_1", "");
        properties.put("ext_2", "");
        properties.put("createtime", String.valueOf(System.currentTimeMillis() / 1000));
        ReportHelper.reportEvent("cmbrowser_ad_tab_switch", properties);
    }

    /**
     * Uses the same mapping as the banner report: connection type 1 gives 1, types 2 and 5 give 3,
     * type 3 gives 2, and every other value gives 4.
     */
    private static int getNetworkType() {
        Context context = KApplication.getInstance();
        int networkType = NetworkUtil.getNetworkConnectionType(context);
        int reportType = 4;
        switch (networkType) {
            case 1:
                reportType = 1;
                break;
            case 2:
            case 5:
                reportType = 3;
                break;
            case 3:
                reportType = 2;
                break;
        }
        return reportType;
    }
}
