/*
 * Answers connectivity questions using the Android ConnectivityManager. Most checks go through
 * getActiveNetworkInfo, which returns null for a null context or a thrown exception, so callers
 * read either case as no network. getConnectedNetworkType instead checks the mobile and Wi-Fi
 * networks separately.
 */
package com.drarivik.browser.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarivik.logging.DebugLog;

public class NetworkUtils {
    public static boolean isWifiConnected(Context context) {
        return getActiveNetworkType(context) ==
                ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Same as {@link #isNetworkConnected(Context)}
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * 当前的网络是否有效
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static int getActiveNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Returns -1 when there is no active network or it is not connected, so isWifiConnected is
        // false in both cases.
        return (info != null && info.isConnected()) ? info.getType() : -1;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo info = null;
        if (context == null ) {
            return info;
        }

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                info = cm.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            DebugLog.log("getActiveNetworkInfo", e.toString());
        }
        return info;

    }
    /**
     * @return -1: 说明手机当前是无网络状态
     * 1: 说明当前是Wifi状态
     * 0：说明当前是MODILE状态
     */
    public static int getConnectedNetworkType(Context context) {
        int type = -1;
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return type;
        }

        // ConnectivityManager.TYPE_MOBILE
        boolean mobileConnected = false;

        NetworkInfo mobileNetworkInfo = null;
        // A SecurityException is swallowed, and that network is then treated as not connected.
        try {
            mobileNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        } catch (SecurityException e) {
        }

        if (mobileNetworkInfo != null) {
            NetworkInfo.State mobileState = mobileNetworkInfo.getState();
            // A network that is still connecting counts as connected. Mobile is checked first, so
            // with both mobile and Wi-Fi up this returns TYPE_MOBILE (0).
            if (mobileState == NetworkInfo.State.CONNECTED ||
                    mobileState == NetworkInfo.State.CONNECTING) {
                mobileConnected = true;
            }

            if (mobileConnected) {
                return ConnectivityManager.TYPE_MOBILE;
            }
        }

        // ConnectivityManager.TYPE_WIFI
        boolean wifiConnected = false;

        NetworkInfo wifiNetworkInfo = null;
        try {
            wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } catch (SecurityException e) {
        }

        if (wifiNetworkInfo != null) {
            NetworkInfo.State wifiState = wifiNetworkInfo.getState();
            if (wifiState == NetworkInfo.State.CONNECTED ||
                    wifiState == NetworkInfo.State.CONNECTING) {
                wifiConnected = true;
            }

            if (wifiConnected) {
                return ConnectivityManager.TYPE_WIFI;
            }
        }

        // Neither mobile nor wifi is connected
        return type;
    }
}
