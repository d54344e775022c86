package com.drarivik.browser.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The install channel: the pid (and sub pid) that reports carry, taken from the install referrer
 * when one arrives.
 */
public class ChannelPrefs {
    private static final String PREFS_NAME = "channel_prefs";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_PID = "pid";
    private static final String KEY_PID2 = "pid2";
    /** The channel of a build that came with no referrer. */
    public static final String DEFAULT_CHANNEL = "200001";

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs(Context context) {
        Context ctx = context != null ? context.getApplicationContext() : sContext;
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Stores the referrer's source as channel and pid; the first pid is kept as the sub pid. */
    public static void saveChannel(Context context, String source) {
        if (TextUtils.isEmpty(source)) {
            return;
        }
        SharedPreferences p = prefs(context);
        SharedPreferences.Editor editor = p.edit().putString(KEY_CHANNEL, source).putString(KEY_PID, source);
        if (!p.contains(KEY_PID2)) {
            editor.putString(KEY_PID2, p.getString(KEY_PID, source));
        }
        editor.apply();
    }

    public static void setChannel(String channel) {
        if (sContext != null) {
            saveChannel(sContext, channel);
        }
    }

    public static String getChannelId(Context context) {
        return prefs(context).getString(KEY_CHANNEL, DEFAULT_CHANNEL);
    }

    public static String getPid(Context context) {
        return prefs(context).getString(KEY_PID, DEFAULT_CHANNEL);
    }

    public static String getPid2(Context context) {
        return prefs(context).getString(KEY_PID2, getPid(context));
    }
}
