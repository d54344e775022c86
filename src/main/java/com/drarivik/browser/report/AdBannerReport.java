/*
 * Sends one list-page banner ad event. The constructor fixes six caller-supplied values, and
 * report() merges them into a string map with the current network code, the list-page banner
 * channel value from BrowserConfig and a timestamp, then passes the map to
 * ReportHelper.reportEvent. The network and timestamp are read when report() runs, not at
 * construction.
 */
package com.drarivik.browser.report;

import android.content.Context;

import com.alterel.security.util.NetworkUtil;
import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

public class AdBannerReport {

    private final byte action;
    private final byte scenario;
    private final String adSource;
    private final byte skipType;
    private final byte ext1;
    private final String ext2;

    public AdBannerReport(byte action, byte scenario, String adSource, byte skipType, byte ext1, String ext2) {
        this.action = action;
        this.scenario = scenario;
        this.adSource = adSource;
        this.skipType = skipType;
        this.ext1 = ext1;
        this.ext2 = ext2;
    }

    public void report() {
        ReportHelper.reportEvent("cmbrowser_ad_listpage_banner", buildParams());
    }

    private HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", String.valueOf(action));
        params.put("network", String.valueOf(getNetworkType()));
        params.put("scenario", String.valueOf(scenario));
        // String.valueOf on a String uses the Object overload, so a null adSource or ext2 is sent
        // as the text "null" rather than left out.
        params.put("ad_source", String.valueOf(adSource));
        params.put("ad_posid", String.valueOf(BrowserConfig.getListpageBannerChannelAb()));
        params.put("skip_type", String.valueOf(skipType));
        params.put("ext_1", String.valueOf(ext1));
        params.put("ext_2", String.valueOf(ext2));
        // This createtime is in milliseconds, while the tab-switch events send whole seconds.
        params.put("createtime", String.valueOf(System.currentTimeMillis()));
        return params;
    }

    private static int getNetworkType() {
        Context context = KApplication.getInstance();
        int networkType = NetworkUtil.getNetworkConnectionType(context);
        // Connection types other than 1, 2, 3 and 5 keep the default of 4. For example, type 5
        // reports 3 and type 3 reports 2.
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
