package com.drarivik.browser.env;

import android.content.Intent;
import android.os.Build;

/**
 * The run-time facts that the UI asks about: how the last session ended, whether this is the first
 * run and the device model.
 */
public class AppEnv {
    /** Flags of the intent that opens the store page for rating. */
    public static final int CLEAN_FLAG = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;

    /** Set when the night mode tip is to be shown once the browser screen resumes. */
    public static boolean showInfoBarOnResume = false;

    private static boolean exitFlag = false;

    /** How the last session ended, as AppEnvironment records it (2 and 4 save the tabs). */
    public static int getExitType() {
        return exitFlag ? 0 : AppEnvironment.getStopFlag();
    }

    /** The user left through the exit command; the tabs of this session are not offered again. */
    public static void setExitFlag(boolean exit) {
        exitFlag = exit;
    }

    public static boolean isFirstRun() {
        return AppEnvironment.isFirstLaunch();
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getAppVersion() {
        return EnvInfo.getAppVersion();
    }
}
