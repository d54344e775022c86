/*
 * Sends ad events to the "cmbrowser_ad_all" table. Each call puts the caller's action and ad type
 * into one parameter map, adds two codes it works out itself, and passes the map to
 * ReportHelper.reportEventWithOption with the option flag set to true. The first code is a source
 * code taken from the ad platform name. The second is a network code read from the system
 * connectivity service at call time. The four public methods build the same map and differ only in
 * how many of the three reserve fields the caller fills.
 */
package com.drarivik.browser.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.utils.NetworkUtils;

import java.util.HashMap;

/**
 * 浏览器广告统计
 * 
 */
public class AdReport {
    /**
     * Source codes sent in the "source" field; getSourceType picks one from the platform name, and
     * any name it does not know maps to 0.
     */
    public static final byte SOURCE_FB_LOW = 1;
    public static final byte SOURCE_FB_HIGH = 2;
    public static final byte SOURCE_CM_HIGH = 3;
    public static final byte SOURCE_AB_HIGH = 4;
    public static final byte SOURCE_AB_BASE = 5;
    public static final byte SOURCE_AB_XHIGH = 6;
    public static final byte SOURCE_AB_X = 7;
    public static final byte SOURCE_BD_H = 8;

    /**
     * Matches the name exactly and case-sensitively, so "FB_H" or null gives 0. Example: "ab_xh"
     * returns SOURCE_AB_XHIGH (6) and "bd" returns SOURCE_BD_H (8).
     */
    private static byte getSourceType(String name) {
        if ("cm".equals(name)) {
            return SOURCE_CM_HIGH;
        } else if ("fb_h".equals(name)) {
            return SOURCE_FB_HIGH;
        } else if ("fb_l".equals(name)) {
            return SOURCE_FB_LOW;
        } else if ("ab_h".equals(name)) {
            return SOURCE_AB_HIGH;
        } else if ("ab_b".equals(name)) {
            return SOURCE_AB_BASE;
        } else if ("ab_xh".equals(name)) {
            return SOURCE_AB_XHIGH;
        } else if ("ab_x".equals(name)) {
            return SOURCE_AB_X;
        } else if ("bd".equals(name)) {
            return SOURCE_BD_H;
        } else {
            return 0;
        }
    }

    /**
     * Network codes for the "network" field; 0 is not a constant here but is returned when the
     * connection type cannot be classified.
     */
    public static final byte NETWORK_ERROR = 4;
    public static final byte NETWORK_WIFI = 1;
    public static final byte NETWORK_2G = 2;
    public static final byte NETWORK_3G = 3;

    /**
     * Returns NETWORK_ERROR when NetworkUtils reports no network, NETWORK_WIFI for Wi-Fi,
     * NETWORK_3G or NETWORK_2G for mobile by subtype, and 0 for anything else.
     */
    private static byte getNetworkType() {
        byte type = 0;
        // This check runs before the ConnectivityManager lookup, so an offline device is reported
        // as 4 instead of 0.
        if (!NetworkUtils.isNetworkAvailable(KApplication.getInstance())) {
            return NETWORK_ERROR;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) KApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network at this point still gives 0, not NETWORK_ERROR.
        if (aNetworkInfo == null)
            return type;
        switch (aNetworkInfo.getType()) {
        case ConnectivityManager.TYPE_WIFI:
            return NETWORK_WIFI;
        case ConnectivityManager.TYPE_MOBILE:
            // LTE, HSPA+ and eHRPD subtypes are also grouped under NETWORK_3G; there is no
            // separate code for them.
            switch (aNetworkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            }
            // A mobile subtype missing from both lists, for example an unknown one, falls through
            // to the final return and is sent as 0.
            break;
        }
        return type;
    }

    /**
     * Sends all three reserve fields as empty strings. ssp_name is sent as given, and
     * getSourceType also turns it into the numeric "source" code.
     */
    public static void reportAd(byte action, int adtype, String ssp_name, String posoid) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(action));
        // The network is read at the moment of each call, so a report made just after a connection
        // change shows the new state.
        params.put("network", String.valueOf(getNetworkType()));
        params.put("adtype", String.valueOf(adtype));
        params.put("source", String.valueOf(getSourceType(ssp_name)));
        params.put("posoid", posoid);
        params.put("ssp_name", ssp_name);
        params.put("reserve1", "");
        params.put("reserve2", "");
        params.put("reserve3", "");
        ReportHelper.reportEventWithOption("cmbrowser_ad_all", params, true);
    }

    /**
     * Same map as reportAd, but reserve1 carries the caller's value and reserve2 and reserve3 stay
     * empty.
     */
    public static void reportAdWithReserve(byte action, int adtype, String ssp_name, String posoid, String reserve1) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(action));
        params.put("network", String.valueOf(getNetworkType()));
        params.put("adtype", String.valueOf(adtype));
        params.put("source", String.valueOf(getSourceType(ssp_name)));
        params.put("posoid", posoid);
        params.put("ssp_name", ssp_name);
        params.put("reserve1", reserve1);
        params.put("reserve2", "");
        params.put("reserve3", "");
        ReportHelper.reportEventWithOption("cmbrowser_ad_all", params, true);
    }

    /**
     * Fills reserve1 and reserve2 from the caller and leaves reserve3 empty.
     */
    public static void reportAdWithReserve(byte action, int adtype, String ssp_name, String posoid, String reserve1, String reserve2) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(action));
        params.put("network", String.valueOf(getNetworkType()));
        params.put("adtype", String.valueOf(adtype));
        params.put("source", String.valueOf(getSourceType(ssp_name)));
        params.put("posoid", posoid);
        params.put("ssp_name", ssp_name);
        params.put("reserve1", reserve1);
        params.put("reserve2", reserve2);
        params.put("reserve3", "");
        ReportHelper.reportEventWithOption("cmbrowser_ad_all", params, true);
    }

    /**
     * Fills all three reserve fields; the other overloads are this one with trailing empty
     * strings.
     */
    public static void reportAdWithReserve(byte action, int adtype, String ssp_name, String posoid, String reserve1, String reserve2, String reserve3) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", String.valueOf(action));
        params.put("network", String.valueOf(getNetworkType()));
        params.put("adtype", String.valueOf(adtype));
        params.put("source", String.valueOf(getSourceType(ssp_name)));
        params.put("posoid", posoid);
        params.put("ssp_name", ssp_name);
        params.put("reserve1", reserve1);
        params.put("reserve2", reserve2);
        params.put("reserve3", reserve3);
        ReportHelper.reportEventWithOption("cmbrowser_ad_all", params, true);
    }
}
