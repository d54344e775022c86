package com.cmcm.cmadsdk.internal.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcm.cmadsdk.adsdk.CMAdSdk;

/**
 * The two consent flags of CMAdSdk, kept in preferences under its context: the local flag
 * (whether user data may be used for ads) and the remote flag (whether the EU rules apply). A flag
 * never set reads as the default its caller passes.
 */
public class InternalAdConfig {
    private static final String PREFS_NAME = "cmadsdk_internal_config";
    private static final String KEY_LOCAL = "local_flag";
    private static final String KEY_REMOTE = "remote_flag";

    private static SharedPreferences prefs() {
        Context context = CMAdSdk.getContext();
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

    public static void setLocalFlag(boolean flag) {
        put(KEY_LOCAL, flag);
    }

    public static boolean isLocalFlagSet(boolean defValue) {
        return get(KEY_LOCAL, defValue);
    }

    public static void setRemoteFlag(boolean flag) {
        put(KEY_REMOTE, flag);
    }

    public static boolean isRemoteFlagSet(boolean defValue) {
        return get(KEY_REMOTE, defValue);
    }
}
