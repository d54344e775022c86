package com.drarivik.browser.env;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * What the news requests and reports say about where the app runs.
 */
public class EnvironmentInfo {

    /** The install channel the news service is asked for; "" before the environment is set up. */
    public static String getCurrentChannelName() {
        Context context = EnvInfo.getContext();
        return context == null ? "" : ChannelPrefs.getChannelId(context);
    }

    /** The kind of network in use: "wifi", "mobile", another type's name, or "none". */
    public static String getInfo() {
        Context context = EnvInfo.getContext();
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return info.getTypeName().toLowerCase();
        }
    }
}
