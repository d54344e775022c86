/*
 * Exposes a single enum instance that stores crash-reporting settings and hands them to
 * MyCrashHandler through the inner CrashDependence, which reads the enum fields each time it is
 * asked rather than copying them. init wraps the application context, seeds CrashTimeStore with
 * the current time, stores the crash id and then registers the handler, so setters called before
 * or after init are both seen. Channel id and data version have no usable default: their getters
 * throw if the setters were never called, while path, file and tag names fall back to fixed
 * values.
 */
package com.alterel.base.crash;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import com.alterel.base.crash.util.CrashTimeStore;

public enum CrashHandlerSDK {
    INSTANCE;

    /**
     * getCrashKey throws if this is null or empty; init always overwrites it.
     */
    String crashId = null;
    /**
     * -1 means not set, so getVERSION_CODE asks the package manager instead.
     */
    int versionCode = -1;
    /**
     * Must be set before getChannelIdString is called, otherwise it throws.
     */
    String channelIdString = null;
    boolean mobileRoot = false;
    /**
     * Returned as is by GetProcName; empty unless setProcName is called.
     */
    String procName = "";
    boolean uiProcess = true;
    String fileSavePath = null;
    String logFileName = null;
    String logTagName = null;
    /**
     * Negative means not set; getDataVersionInt throws an Error then.
     */
    int dataVersionInt = -1;

    public void init(Context ctx , String crashId){
        // The handler gets its dependence before register is called, and the app start time is
        // recorded before any crash can be handled.
        MyCrashHandler.initCrashHandler(new CrashDependence(ctx.getApplicationContext()));
        CrashTimeStore.init(ctx, System.currentTimeMillis());
        setCrashId(crashId);
        MyCrashHandler.getInstance().register(ctx.getApplicationContext());
    }
    /**
     * Setters return the same instance so calls can be chained, e.g.
     * INSTANCE.setChannelIdString(...).setDataVersionInt(...).
     */
    public CrashHandlerSDK setCrashId(String crashId) {
        this.crashId = crashId;
        return this;
    }
    public CrashHandlerSDK setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }
    public CrashHandlerSDK setChannelIdString(String channelIdString) {
        this.channelIdString = channelIdString;
        return this;
    }
    public CrashHandlerSDK isMobileRoot(boolean mobileRoot) {
        this.mobileRoot = mobileRoot;
        return this;
    }
    public CrashHandlerSDK setProcName(String procName) {
        this.procName = procName;
        return this;
    }
    public CrashHandlerSDK IsUIProcess(boolean uiProcess) {
        this.uiProcess = uiProcess;
        return this;
    }
    public CrashHandlerSDK setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
        return this;
    }
    public CrashHandlerSDK setLogFileName(String logFileName) {
        this.logFileName = logFileName;
        return this;
    }
    public CrashHandlerSDK setLogTagName(String logTagName) {
        this.logTagName = logTagName;
        return this;
    }
    public CrashHandlerSDK setDataVersionInt(int dataVersionInt) {
        this.dataVersionInt = dataVersionInt;
        return this;
    }

    /**
     * Non-static inner class of the enum, so each override below reads the current INSTANCE
     * settings or delegates to CrashTimeStore for persisted times.
     */
    class CrashDependence extends BaseDependence {
        Context appContext = null;
        public CrashDependence(Context context){
            // Stores the application context so a passed activity is not held.
            appContext = context.getApplicationContext();
        }

        @Override
        public Context getContext() {
            return appContext;
        }

        @Override
        public int getVersionCode(Context context) {
            int versionCode = -1;
            // The component is only used to get the context's package name for the lookup.
            ComponentName componentName = new ComponentName(context, context.getClass());
            PackageInfo packInfo = null;
            try {
                packInfo = context.getPackageManager().getPackageInfo(componentName.getPackageName(), 0);
                versionCode = packInfo.versionCode;
            } catch (Exception e) {
            }
            return versionCode;
        }
        @Override
        public int getVERSION_CODE() {
            // A configured value wins; otherwise the installed package's version code is looked up
            // on every call.
            if(INSTANCE.versionCode == -1)
                return getVersionCode(appContext);
            return INSTANCE.versionCode;
        }
        @Override
        @Deprecated
        public String getDB_NAME_COMMON() {
            return "";
        }

        @Override
        @Deprecated
        public boolean IsServiceProcess() {
            return true;
        }

        @Override
        public long GetLastUpdateDbTime() {
            return CrashTimeStore.getLastUpdateDbTime();
        }

        @Override
        public long GetAppStartTime() {
            return CrashTimeStore.getAppStartTime();
        }

        @Override
        public String getChannelIdString() {
            if(INSTANCE.channelIdString == null)
                throw  new RuntimeException("\n call CrashHandlerSDK.INSTANCE.setChannelIdString() to set ChannelId!!");
            return INSTANCE.channelIdString;
        }

        @Override
        public String getSQLiteDatabaseVersion() {
            return "3.0";
        }

        @Override
        public boolean onCrashFeedback(Context context, String sUUID, String crashTimeString) {
            return false;
        }

        @Override
        public boolean isMobileRoot() {
            return INSTANCE.mobileRoot;
        }

        @Override
        public String getVIP_Assert() {
            return "";
        }

        @Override
        public boolean checkRoot() {
            return false;
        }

        @Override
        public boolean isAllowAccessNetwork(Context context) {
            return true;
        }

        @Override
        public String getCrashKey() {
            if(TextUtils.isEmpty(INSTANCE.crashId)) {
                // Thrown as an Error, not an Exception; init stores an empty or null id without
                // complaint, and the failure appears here.
                throw new Error("\n call CrashHandlerSDK.INSTANCE.setCrashKey() to set CrashId!!");
            }
            return INSTANCE.crashId;
        }

        @Override
        public String GetProcName() {
            return INSTANCE.procName;
        }

        @Override
        public boolean IsUIProcess() {
            return INSTANCE.uiProcess;
        }

        @Override
        public String getFileSavePath() {
            if(TextUtils.isEmpty(INSTANCE.fileSavePath)) {
                // Used when no path was set or it was set to an empty string.
                return "/sdcard/cm_crash_demo/";
            }
            return INSTANCE.fileSavePath;
        }

        @Override
        public String getLogFileName() {
            if(TextUtils.isEmpty(INSTANCE.logFileName)) {
                return "crash_demo";
            }
            return INSTANCE.logFileName;
        }

        @Override
        public String getLogTagName() {
            if(TextUtils.isEmpty(INSTANCE.logTagName)) {
                return "crash_demo_tag";
            }
            return INSTANCE.logTagName;
        }

        @Override
        public void saveRecentCrashTime(long crashTime) {
            CrashTimeStore.saveRecentCrashTime(crashTime);
        }


        @Override
        public void onFinishReport() {
        }

        @Override
        public void onAppFinish() {
        }

        @Override
        public void killMyself() {
            try {
                // Waits 1.5 seconds before killing the process; System.exit(10) runs only if
                // killProcess returns, and an interrupt during the wait skips both.
                Thread.sleep(1500);
                Process.killProcess(Process.myPid());
                System.exit(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void clearDbFiles() {
            // do nothing
        }

        @Override
        public boolean isHasGmail(Context ctx) {
            if (ctx == null) {
                return false;
            }
            try {
                // Only whether the package lookup succeeds matters; the returned info is not used.
                PackageInfo packInfo = ctx.getPackageManager().getPackageInfo(
                        "com.google.android.gm", PackageManager.GET_GIDS);
            } catch (Exception e) {
                // A missing package throws, which is read as no Gmail.
                return false;
            }
            return true;
        }

        @Override
        public long getLastCrashFeedbackTime() {
            return CrashTimeStore.getLastCrashFeedbackTime();
        }

        @Override
        public void setLastCrashFeedbackTime(long time) {
            CrashTimeStore.setLastCrashFeedbackTime(time);
        }

        @Override
        public int GetActivityNumber() {
            return 0;
        }

        @Override
        public String GetForegroundActName() {
            return "";
        }

        @Override
        public int getLastBugFeedCount() {
            return CrashTimeStore.getLastBugFeedCount();
        }

        @Override
        public long getLastBugFeedTime() {
            return CrashTimeStore.getLastBugFeedTime();
        }

        @Override
        public void setLastBugFeedCount(int count) {
            CrashTimeStore.setLastBugFeedCount(count);
        }

        @Override
        public void setLastBugFeedTime(long time) {
            CrashTimeStore.setLastBugFeedTime(time);
        }

        @Override
        public void reportProbeExpToInfoC(int newCount, int lastCount, String stackTrace) {
            // Only logs the counts and stack trace at error level.
            Log.e("report","reportProbeExpToInfoC:" + newCount+":"+lastCount+":\n"+stackTrace);
        }

        @Override
        public int getDataVersionInt() {
            // Zero is accepted; only negative values, including the -1 default, throw.
            if(INSTANCE.dataVersionInt < 0)
                throw  new Error("\n call CrashHandlerSDK.INSTANCE.setDataVersionInt() to set dbVersion!!");
            return INSTANCE.dataVersionInt;
        }
    }
}
