package com.drarivik.browser.launch;

import android.os.SystemClock;

import com.drarivik.browser.utils.BrowserLog;

/**
 * Times the app's start: the stages of MainController's set-up, the steps inside them and whether
 * a background data task was running meanwhile.
 */
public class LaunchTracker {
    private static final String TAG = "LaunchTracker";

    private static long launchTime;
    private static long stageStart;
    private static int currentStage = -1;
    private static int startupType;
    private static int startupPage;
    private static volatile int runningTasks;

    public static void init() {
        launchTime = SystemClock.elapsedRealtime();
        stageStart = launchTime;
        currentStage = -1;
        startupType = 0;
        startupPage = 0;
    }

    public static void setTaskRunning(boolean running) {
        synchronized (LaunchTracker.class) {
            runningTasks += running ? 1 : -1;
        }
    }

    public static boolean isTaskRunning() {
        return runningTasks > 0;
    }

    /** 1 when the start showed the saved home screenshot. */
    public static void setStartupType(int type) {
        startupType = type;
    }

    public static void setStartupPage(int page) {
        startupPage = page;
    }

    public static void trackStep(String step, int stage) {
        BrowserLog.debug(TAG, step + " stage=" + stage + " +" + (SystemClock.elapsedRealtime() - launchTime) + "ms");
    }

    public static void startStage(int stage) {
        currentStage = stage;
        stageStart = SystemClock.elapsedRealtime();
    }

    public static void endStage(int result) {
        long now = SystemClock.elapsedRealtime();
        BrowserLog.info(TAG, "stage " + currentStage + " result=" + result + " took " + (now - stageStart)
                + "ms, since launch " + (now - launchTime) + "ms, type=" + startupType + ", page=" + startupPage
                + ", tasks running=" + isTaskRunning());
        currentStage = -1;
    }
}
