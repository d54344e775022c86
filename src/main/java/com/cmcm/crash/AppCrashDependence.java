/*
 * Supplies the crash-reporting base class with this app's environment: channel, version code, a
 * save path derived from the package name, the process name, and several fixed answers. Timing and
 * feedback counters are passed through to CrashTimeStore rather than kept here. One instance is
 * shared through getInstance, and the process name stays empty until setProcName is called.
 */
package com.cmcm.crash;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.alterel.base.crash.BaseDependence;
import com.alterel.base.crash.util.CrashTimeStore;
import com.drarivik.browser.env.ChannelPrefs;

/**
 * 该类提供给application定义自身程序的功能/环境依赖实现
 */
public class AppCrashDependence extends BaseDependence {
    private final String crashKey = "56";
    private Context context = null;
    private String packageName = "";
    /**
     * Created lazily by getInstance and null until that first call.
     */
    public static AppCrashDependence instance = null;
    private String procName = "";

    /**
     * The application context is kept rather than the one passed in, so the instance can outlive
     * an activity without holding it; the package name is read from that same context.
     */
    public AppCrashDependence(Context context) {
        this.context = context.getApplicationContext();
        this.packageName = this.context.getPackageName();
        if (packageName == "")
            packageName = "com.telbenex.cc";
    }

    /**
     * The first caller's context fixes the instance; contexts passed on later calls are ignored.
     */
    public static AppCrashDependence getInstance(Context context) {
        if (instance == null)
            instance = new AppCrashDependence(context);

        return instance;
    }

    public void setProcName(String procName) {
        this.procName = procName;
    }

    /**
     * 该接口需要返回渠道号信息
     */
    @Override
    public String getChannelIdString() {
        // The channel id is read through ChannelPrefs on every call, not cached.
        return ChannelPrefs.getChannelId(context);
    }

    @Override
    public String getCrashKey() {
        return crashKey;
    }

    @Override
    public String getSQLiteDatabaseVersion() {
        return "1.0";
    }

    @Override
    public String getDB_NAME_COMMON() {
        return "name.db";
    }

    @Override
    public int getDataVersionInt() {
        return 0;
    }

    @Override
    public String getLogTagName() {
        return "crash_CMBrowser_tag";
    }

    @Override
    public String getLogFileName() {
        return "crash_CMBrowser";
    }

    @Override
    public int getVERSION_CODE() {
        return getVersionCode(context);
    }

    @Override
    public String getVIP_Assert() {
        return null;
    }

    @Override
    public String getFileSavePath() {
        // Builds the crash folder under the external storage root, e.g. root /storage/x and
        // package a.b give /storage/x/a.b.
        return Environment.getExternalStorageDirectory().getPath() + "/" + packageName;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public int getVersionCode(Context context) {
        // The component is built only to obtain the context's package name for the lookup below.
        ComponentName comp = new ComponentName(context, context.getClass());
        // -1 is returned when the package info lookup throws for any reason.
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(comp.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    @Override
    public String GetForegroundActName() {
        return "";
    }

    @Override
    public boolean IsUIProcess() {
        // Both process checks return true without inspecting the running process.
        return true;
    }

    @Override
    public String GetProcName() {
        return procName;
    }

    @Override
    public long GetLastUpdateDbTime() {
        // No database update time or activity count is tracked here, so both report zero.
        return 0;
    }

    @Override
    public int GetActivityNumber() {
        return 0;
    }

    @Override
    public boolean IsServiceProcess() {
        return true;
    }

    @Override
    public void saveRecentCrashTime(long time) {
        // Crash and start times live in CrashTimeStore; this class keeps no copy.
        CrashTimeStore.saveRecentCrashTime(time);
    }

    @Override
    public void reportProbeExpToInfoC(int runningPeriod, int type,
                                      String procInfo) {
    }

    @Override
    public long GetAppStartTime() {
        return CrashTimeStore.getAppStartTime();
    }

    @Override
    public void killMyself() {
        try {
            // Waits 1.5 seconds before killing the process; an exception here, such as an
            // interrupted sleep, is printed and the process keeps running.
            Thread.sleep(1500L);
            android.os.Process.killProcess(android.os.Process.myPid());
            // Exit status 10 is reached only if killProcess returns without ending the process.
            System.exit(10);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks whether the Gmail app is installed
     */
    @Override
    public boolean isHasGmail(Context context) {
        // Starts true and is cleared when the context is null or the package lookup throws, which
        // is how an uninstalled package shows up.
        boolean ishasgmail = true;
        if (context == null) {
            ishasgmail = false;
        } else {
            try {
                context.getPackageManager().getPackageInfo(
                        "com.google.android.gm",
                        PackageManager.GET_GIDS);
            } catch (Exception e) {
                ishasgmail = false;
            }
        }
        return ishasgmail;

    }

    @Override
    public boolean onCrashFeedback(Context context, String path,
                                   String productname) {
        return false;
    }

    @Override
    public void setLastCrashFeedbackTime(long time) {
        CrashTimeStore.setLastCrashFeedbackTime(time);

    }

    @Override
    public long getLastCrashFeedbackTime() {
        return CrashTimeStore.getLastCrashFeedbackTime();
    }

    @Override
    public void setLastBugFeedCount(int count) {
        CrashTimeStore.setLastBugFeedCount(count);

    }

    @Override
    public int getLastBugFeedCount() {
        return CrashTimeStore.getLastBugFeedCount();
    }

    @Override
    public void setLastBugFeedTime(long time) {
        CrashTimeStore.setLastBugFeedTime(time);
    }

    @Override
    public long getLastBugFeedTime() {
        return CrashTimeStore.getLastBugFeedTime();
    }

    @Override
    public void clearDbFiles() {
    }

    @Override
    public boolean checkRoot() {
        // Root checks always answer false, and network access is always allowed, regardless of
        // device state.
        return false;
    }

    @Override
    public boolean isMobileRoot() {
        return false;
    }

    @Override
    public boolean isAllowAccessNetwork(Context context) {
        return true;
    }

    @Override
    public void onAppFinish() {
        // Only logs under the tag Crash_MA; no cleanup is done when the app finishes or a report
        // ends.
        Log.d("Crash_MA", "onAppFinish");
    }

    @Override
    public void onFinishReport() {
        Log.d("Crash_MA", "onFinishReport");
    }
}
