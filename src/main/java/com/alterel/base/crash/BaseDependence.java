package com.alterel.base.crash;

import android.content.Context;

/**
 * What the application tells the crash handler about itself: where logs go, its version, its
 * channel, and the times and counters the handler keeps between crashes.
 */
public abstract class BaseDependence {

    public abstract Context getContext();

    public abstract int getVersionCode(Context context);

    public abstract int getVERSION_CODE();

    public abstract String getDB_NAME_COMMON();

    public abstract boolean IsServiceProcess();

    public abstract String GetProcName();

    public abstract long GetLastUpdateDbTime();

    public abstract long GetAppStartTime();

    public abstract int GetActivityNumber();

    public abstract String GetForegroundActName();

    public abstract String getChannelIdString();

    public abstract String getSQLiteDatabaseVersion();

    public abstract int getDataVersionInt();

    public abstract boolean IsUIProcess();

    public abstract String getVIP_Assert();

    public abstract boolean isMobileRoot();

    public abstract boolean checkRoot();

    public abstract String getCrashKey();

    public abstract String getFileSavePath();

    public abstract String getLogFileName();

    public abstract String getLogTagName();

    public abstract void saveRecentCrashTime(long crashTime);

    public abstract void onFinishReport();

    public abstract void onAppFinish();

    public abstract void killMyself();

    public abstract void clearDbFiles();

    public abstract boolean isHasGmail(Context context);

    public abstract long getLastCrashFeedbackTime();

    public abstract void setLastCrashFeedbackTime(long time);

    public abstract boolean isAllowAccessNetwork(Context context);

    public abstract int getLastBugFeedCount();

    public abstract long getLastBugFeedTime();

    public abstract void setLastBugFeedCount(int count);

    public abstract void setLastBugFeedTime(long time);

    public abstract void reportProbeExpToInfoC(int newCount, int lastCount, String stackTrace);

    public abstract boolean onCrashFeedback(Context context, String path, String feedback);
}
