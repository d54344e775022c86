package com.drarivik.browser.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Process-wide state of the app: install and launch history, the last session's exit state and
 * the feature switches that the environment turns on or off. Backed by one preferences file.
 */
public class AppEnvironment {
    private static final String PREFS_NAME = "app_environment";
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_STOP_FLAG = "stop_flag";
    private static final String KEY_HISTORY_INDEX = "saved_history_index";
    private static final String KEY_CLOSED_TIME = "last_load_closed_time";
    private static final String KEY_EXIT_COUNT = "exit_count";
    private static final String KEY_PENDING_LAUNCH = "pending_launch_flag";
    private static final String KEY_VIDEO_HINT = "video_hint_pending";
    private static final String KEY_SEARCH_NOTIFICATION = "search_notification_reported";
    private static final String KEY_ENABLED = "enabled";

    /** Set once the night-mode info bar has been shown in this process. */
    public static boolean sInfoBarShown = false;

    private static SharedPreferences sPrefs;
    private static boolean sNewUser;
    private static boolean sFirstLaunch;
    private static long sInstallTime;
    private static int sLogLevel = Log.isLoggable("KBrowser", Log.DEBUG) ? Log.VERBOSE : Log.WARN;

    public static synchronized void init(Context context) {
        if (sPrefs != null) {
            return;
        }
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        sNewUser = !prefs.contains(KEY_INSTALL_TIME);
        if (sNewUser) {
            sInstallTime = System.currentTimeMillis();
            editor.putLong(KEY_INSTALL_TIME, sInstallTime);
            editor.putBoolean(KEY_PENDING_LAUNCH, true);
            editor.putBoolean(KEY_VIDEO_HINT, true);
        } else {
            sInstallTime = prefs.getLong(KEY_INSTALL_TIME, 0L);
        }
        int launchCount = prefs.getInt(KEY_LAUNCH_COUNT, 0);
        sFirstLaunch = launchCount == 0;
        editor.putInt(KEY_LAUNCH_COUNT, launchCount + 1);
        editor.apply();
        sPrefs = prefs;
    }

    public static boolean isInitialized() {
        return sPrefs != null;
    }

    /** True while the switches have not been applied since the environment was set up. */
    public static boolean needsRefresh() {
        return isInitialized() && !sPrefs.getBoolean(KEY_ENABLED, false);
    }

    public static void setEnabled(boolean enabled) {
        putBoolean(KEY_ENABLED, enabled);
    }

    public static boolean isNewUser() {
        return sNewUser;
    }

    public static boolean isFirstLaunch() {
        return sFirstLaunch;
    }

    public static long getInstallTime() {
        return sInstallTime;
    }

    /** Data shipped with the app is in place once it has run before. */
    public static boolean isDataReady() {
        return isInitialized() && !sFirstLaunch;
    }

    public static boolean isConfigPullEnabled() {
        return isInitialized() && sPrefs.getBoolean(KEY_ENABLED, false);
    }

    public static boolean isAdDisabled() {
        return !isConfigPullEnabled();
    }

    public static boolean isScreenshotBlocked() {
        return getStopFlag() == 0 && !hasSavedSession();
    }

    public static boolean isSaveTabsEnabled() {
        return getStopFlag() != 0;
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    public static boolean hasPendingLaunchFlag() {
        return getBoolean(KEY_PENDING_LAUNCH, false);
    }

    public static void setPendingLaunchFlag(boolean pending) {
        putBoolean(KEY_PENDING_LAUNCH, pending);
    }

    public static boolean isVideoHintPending() {
        return getBoolean(KEY_VIDEO_HINT, false);
    }

    public static void setVideoHintPending(boolean pending) {
        putBoolean(KEY_VIDEO_HINT, pending);
    }

    public static boolean needReportSearchNotification() {
        return !getBoolean(KEY_SEARCH_NOTIFICATION, false);
    }

    public static void markSearchNotificationReported() {
        putBoolean(KEY_SEARCH_NOTIFICATION, true);
    }

    /** Records how the session ended: the stop flag, the time and one more exit. */
    public static void exit(int stopFlag) {
        if (!isInitialized()) {
            return;
        }
        sPrefs.edit().putInt(KEY_STOP_FLAG, stopFlag)
                .putLong(KEY_CLOSED_TIME, System.currentTimeMillis())
                .putInt(KEY_EXIT_COUNT, getExitCount() + 1).apply();
    }

    public static int getStopFlag() {
        return isInitialized() ? sPrefs.getInt(KEY_STOP_FLAG, 0) : 0;
    }

    public static void setStopFlag(int stopFlag) {
        if (isInitialized()) {
            sPrefs.edit().putInt(KEY_STOP_FLAG, stopFlag).apply();
        }
    }

    public static int getSavedHistoryIndex() {
        return isInitialized() ? sPrefs.getInt(KEY_HISTORY_INDEX, 0) : 0;
    }

    public static void setSavedHistoryIndex(int index) {
        if (isInitialized()) {
            sPrefs.edit().putInt(KEY_HISTORY_INDEX, index).apply();
        }
    }

    public static boolean hasSavedSession() {
        return isInitialized() && sPrefs.contains(KEY_HISTORY_INDEX);
    }

    public static long getLastLoadClosedTime() {
        return isInitialized() ? sPrefs.getLong(KEY_CLOSED_TIME, 0L) : 0L;
    }

    public static void setLastLoadClosedTime(long time) {
        if (isInitialized()) {
            sPrefs.edit().putLong(KEY_CLOSED_TIME, time).apply();
        }
    }

    public static int getExitCount() {
        return isInitialized() ? sPrefs.getInt(KEY_EXIT_COUNT, 0) : 0;
    }

    public static void setExitCount(int count) {
        if (isInitialized()) {
            sPrefs.edit().putInt(KEY_EXIT_COUNT, count).apply();
        }
    }

    private static boolean getBoolean(String key, boolean def) {
        return isInitialized() ? sPrefs.getBoolean(key, def) : def;
    }

    private static void putBoolean(String key, boolean value) {
        if (isInitialized()) {
            sPrefs.edit().putBoolean(key, value).apply();
        }
    }
}
