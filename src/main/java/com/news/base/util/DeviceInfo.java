package com.news.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.news.base.http.NetworkUtils;

import java.util.UUID;

/**
 * Device values that the news requests carry.
 */
public class DeviceInfo {
    private static final String PREFS = "news_device";
    private static String uuid;

    /** "wifi", "mobile" ... or null without a network. */
    public static String getNetworkType(Context context) {
        return NetworkUtils.getNetworkName(context);
    }

    /**
     * A random id made on first use and kept in the app's preferences, so it stays the same
     * across starts.
     */
    public static synchronized String getUuid(Context context) {
        if (uuid == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            uuid = prefs.getString("uuid", null);
            if (uuid == null) {
                uuid = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("uuid", uuid).apply();
            }
        }
        return uuid;
    }

    /** The app's versionName, or "" when it can't be read. */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }
}
