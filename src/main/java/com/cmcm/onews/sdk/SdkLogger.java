package com.cmcm.onews.sdk;

import android.util.Log;

/**
 * Log output of the news SDK. Callers test DEBUG or enabled before building a message; the
 * methods themselves also write nothing while logging is off.
 */
public class SdkLogger {
    public static final String TAG = "onews";

    public static boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);
    public static boolean enabled = DEBUG;

    private static int channelId;

    public static void setChannelId(int id) {
        channelId = id;
    }

    public static void log(String msg) {
        log(msg, Log.DEBUG);
    }

    public static void log(String msg, int priority) {
        if (enabled) {
            Log.println(priority, TAG, "[" + channelId + "] " + msg);
        }
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(TAG + "_" + tag, msg);
        }
    }

    public static void debug(String msg) {
        log(msg, Log.DEBUG);
    }

    public static void info(String msg) {
        log(msg, Log.INFO);
    }

    public static void warn(String msg) {
        log(msg, Log.WARN);
    }

    /** Errors are written even while logging is off. */
    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void adDebug(String msg) {
        log("ad", msg);
    }

    public static void webDebug(String msg) {
        log("web", msg);
    }

    public static void logWebView(String msg) {
        log("webview", msg);
    }

    public static void logSql(String sql) {
        log("sql", sql);
    }
}
