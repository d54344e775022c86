package com.cmcm.cmadsdk.internal.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcm.cmadsdk.adsdk.AdSdk;

/**
 * The ad SDK's switches, kept in its own preferences file under the SDK's context: whether the SDK
 * logs, whether user data may be used for ads, and whether ads may be cached. A switch never set
 * reads as the default its caller passes.
 */
public class SdkSettings {
    private static final String PREFS_NAME = "cmadsdk_settings";
    private static final String KEY_LOG = "log_enabled";
    private static final String KEY_ADS = "ads_enabled";
    private static final String KEY_CACHE = "cache_enabled";

    private static SharedPreferences prefs() {
        Context context = AdSdk.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void put(String key, boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    private static boolean get(String key, boolean defValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defValue : prefs.getBoolean(key, defValue);
    }

    public static void setLogEnabled(boolean enabled) {
        put(KEY_LOG, enabled);
    }

    public static boolean isAdsEnabled(boolean defValue) {
        return get(KEY_ADS, defValue);
    }

    public static void setCacheEnabled(boolean enabled) {
        put(KEY_CACHE, enabled);
    }

    public static boolean isCacheEnabled(boolean defValue) {
        return get(KEY_CACHE, defValue);
    }
}
