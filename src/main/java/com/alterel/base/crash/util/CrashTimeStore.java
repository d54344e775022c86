package com.alterel.base.crash.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the crash handler's times and counters in a preferences file of their own. init stores
 * the app's start time; until init has run the getters read 0.
 */
public class CrashTimeStore {
    private static final String PREFS_NAME = "crash_time_store";
    private static final String KEY_APP_START_TIME = "app_start_time";
    private static final String KEY_LAST_UPDATE_DB_TIME = "last_update_db_time";
    private static final String KEY_RECENT_CRASH_TIME = "recent_crash_time";
    private static final String KEY_LAST_CRASH_FEEDBACK_TIME = "last_crash_feedback_time";
    private static final String KEY_LAST_BUG_FEED_COUNT = "last_bug_feed_count";
    private static final String KEY_LAST_BUG_FEED_TIME = "last_bug_feed_time";

    private static SharedPreferences prefs;

    public static void init(Context context, long appStartTime) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putLong(KEY_APP_START_TIME, appStartTime).apply();
    }

    private static long getLong(String key) {
        return prefs == null ? 0 : prefs.getLong(key, 0);
    }

    private static void putLong(String key, long value) {
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public static long getAppStartTime() {
        return getLong(KEY_APP_START_TIME);
    }

    public static long getLastUpdateDbTime() {
        return getLong(KEY_LAST_UPDATE_DB_TIME);
    }

    public static void saveRecentCrashTime(long crashTime) {
        putLong(KEY_RECENT_CRASH_TIME, crashTime);
    }

    public static long getLastCrashFeedbackTime() {
        return getLong(KEY_LAST_CRASH_FEEDBACK_TIME);
    }

    public static void setLastCrashFeedbackTime(long time) {
        putLong(KEY_LAST_CRASH_FEEDBACK_TIME, time);
    }

    public static int getLastBugFeedCount() {
        return prefs == null ? 0 : prefs.getInt(KEY_LAST_BUG_FEED_COUNT, 0);
    }

    public static void setLastBugFeedCount(int count) {
        if (prefs != null) {
            prefs.edit().putInt(KEY_LAST_BUG_FEED_COUNT, count).apply();
        }
    }

    public static long getLastBugFeedTime() {
        return getLong(KEY_LAST_BUG_FEED_TIME);
    }

    public static void setLastBugFeedTime(long time) {
        putLong(KEY_LAST_BUG_FEED_TIME, time);
    }
}
