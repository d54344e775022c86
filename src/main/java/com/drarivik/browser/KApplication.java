/*
 * Sets up the app separately in each of its processes and, in the main process, tracks its
 * activities. onCreate first does work shared by every process: cloud config, a resource check,
 * the crash handler and reporting. It then finds the current process name and branches to main,
 * secondary or push setup by process type. Last, it installs a hook and schedules a recurring
 * report job. Only the main process registers the lifecycle callbacks, so the activity stack,
 * current activity and foreground counter change only there. The GDPR listener built during main
 * setup is kept in a field and reused by onActivityCreated.
 */
package com.drarivik.browser;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.base.crash.CrashHandlerSDK;
import com.alterel.base.crash.MyCrashHandler;
import com.alterel.base.crash.util.system.ConflictCommons;
import com.alterel.base.crash.util.system.ProductId;
import com.cmcm.ad.AdSdkManager;
import com.cmcm.crash.CrashDependence;
import com.cmcm.hack.ActivityThreadHook;
import com.cmcm.onews.sdk.IInfcReportCallback;
import com.cmcm.onews.sdk.NewsUISdk;
import com.cmcm.report.DailyReporterService;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Trigger;
import com.drarivik.AppInfoCallBack;
import com.drarivik.browser.ad_infobar.AdManager;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.base.BaseModule;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.env.ChannelPrefs;
import com.drarivik.browser.env.LanguageCountry;
import com.drarivik.browser.env.EnvInfo;
import com.drarivik.browser.ext.app_monitor.AppMonitorUtil;
import com.drarivik.browser.gdpr.GDPR;
import com.drarivik.browser.launch.LaunchTracker;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.push.PushInitializer;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.service.AdvertisingIdClient;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.ui.widget.ToastUtils;
import com.drarivik.browser.utils.UIUtil;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.cloudconfig.deepcloudconfig.DeepCloudConfigManager;
import com.telbenex.analytics.tracking.android.AppExistTrackingReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ks.cm.antivirus.async.util.ProcessUtil;
import ui.text.font.util.FontCache;

public class KApplication extends MultiDexApplication implements
        Application.ActivityLifecycleCallbacks {

    public static long launchTimestamp = 0L;
    public static boolean debugFlag = false;

    /**
     * Set at the start of onCreate, so getInstance returns null before the application object is
     * created.
     */
    private static KApplication instance;
    /**
     * Set on resume and cleared on pause, so it is null while no activity is in front; it never
     * changes outside the main process.
     */
    private Activity currentActivity;
    /** Answers the policy check; the main screen shows the dialog until the user agrees. */
    private GDPR.OnGDPRListener gdprListener;

    public static KApplication getInstance() {
        return instance;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * Runs before the process type is known, so every process initializes cloud config.
     */
    private void initCloudConfig() {
        final DeepCloudConfigManager deepConfig = DeepCloudConfigManager.getInstance();
        final Context context = getApplicationContext();
        deepConfig.init(context, true, true, true, new AppInfoCallBack(), null);
    }

    public KApplication() {
        super();
        // Created in the constructor, so the list exists before any lifecycle callback can add to
        // it.
        activityStack = new ArrayList<Activity>();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        initCloudConfig();

        // Runs before any other step uses resources; a null Resources ends the process at once.
        checkResourcesOrKill();
        LaunchTracker.init();

        // Three sources are tried in order: CommonUtils, then the running-process entry whose pid
        // matches this process (Lollipop and later only), then the manifest's process name.
        String processName = CommonUtils.getProcessName();
        if (TextUtils.isEmpty(processName) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.app.ActivityManager am = (android.app.ActivityManager) KApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
                if (runningAppProcessInfoList != null) {
                    for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
                        if (processInfo.pid == android.os.Process.myPid()) {
                            processName = processInfo.processName.trim();
                            break;
                        }
                    }
                }
            }
        }

        // Last fallback, so processName is not empty when it reaches ProcessUtil and
        // ProcessTypeUtils.
        if (TextUtils.isEmpty(processName)) {
            processName = getApplicationInfo().processName;
        }

        // When the policy is not required, the GDPR flag is stored as disabled before any
        // process-specific setup reads it.
        if (!BrowserPrefs.getInstance(this).isPolicyGdprRequired()) {
            BrowserPrefs.getInstance(this).setPolicyGdprEnable(false);
        }

        ProcessUtil.setCurrentProcess(processName);
        BaseModule.init(this);
        initCrashHandler();
        ReportHelper.init(this);

        // Type 0 is the main process, 1 the secondary and 2 the push process; any other value gets
        // only the shared setup above.
        switch (ProcessTypeUtils.getProcessType(processName)) {
            case 0:
                initMainProcess();
                break;
            case 1:
                initSecondaryProcess();
                break;
            case 2:
                initPushProcess();
                break;
        }

        ActivityThreadHook.install();
        BrowserLog.debug("initlog", "KApplication create end");
        //每隔4个小时上报一次日报
        scheduleDailyReport();
    }

    private static final String FONT_PATH = "fonts/OpenSans-Light-bold.ttf";


    /**
     * 每隔4个小时上报一次日报
     */
    private void scheduleDailyReport(){
        try{
            GooglePlayDriver googlePlayDriver = new GooglePlayDriver(this);
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(googlePlayDriver);
            // The window opens 4 hours (14400 s) after scheduling and closes one hour later (18000
            // s); both fit easily in the int casts below.
            long windowStart = TimeUnit.HOURS.toSeconds(4);
            long windowEnd = windowStart + TimeUnit.HOURS.toSeconds(1);

            // The fixed tag together with setReplaceCurrent(true) means each process start
            // replaces the pending job instead of adding another.
            dispatcher.schedule(dispatcher.newJobBuilder()
                    .setService(DailyReporterService.class)
                    .setTag("dailyreporter")
                    .setConstraints(new int[]{2})
                    .setLifetime(2)
                    .setRecurring(true)
                    .setTrigger(Trigger.executionWindow((int) windowStart,(int) windowEnd))
                    .setReplaceCurrent(true)
                    .build());
        }catch (Exception e){
            Log.e("KBrowserApp","Schedule daily report fail");
        }

    }

    private void checkResourcesOrKill() {
        Resources res = this.getResources();
        if (null == res) {
            BrowserLog.error("KBrowserApp", "The process was forced to kill");
            Process.killProcess(Process.myPid());
        }
    }
    private void initCrashHandler() {
        // On Android O and later the crash SDK is not set up at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            CrashHandlerSDK.INSTANCE.init(this, "56");
            CrashHandlerSDK.INSTANCE.setChannelIdString("");
            CrashHandlerSDK.INSTANCE.setDataVersionInt(1);
            ConflictCommons.setProductId(ProductId.OU);
            MyCrashHandler.initCrashHandler(CrashDependence.getInstance(this));
            MyCrashHandler.getInstance().register(this);
        }
    }

    private void initMainProcess() {
        // The listener is saved before checkGdpr runs so onActivityCreated can pass the same one
        // again. The result may arrive before AppEnvironment.init on the next lines runs, hence
        // the isInitialized check. Disabling then enabling AppEnvironment refreshes it. The ad SDK
        // is initialized whether or not the policy was accepted, with the agreement flag passed
        // on.
        GDPR.checkGdpr(this, gdprListener = new GDPR.OnGDPRListener() {

            @Override
            public void onResult(final boolean isGDPRAgreed, boolean isGDPREnable) {
                com.drarivik.util.log.Logger.debug("KBrowserApp", "gdpr checked, init ad...");
                if (!GDPR.isPolicyAccepted(KApplication.this)) {
                    BrowserPrefs.getInstance(KApplication.this).incrementPolicyGdprEnableCount();

                    if (!AppEnvironment.isInitialized()) {
                        AppEnvironment.init(KApplication.this);
                    }

                    if (AppEnvironment.needsRefresh()) {
                        AppEnvironment.setEnabled(false);
                        AppEnvironment.setEnabled(true);
                    }
                }

                AdSdkManager.getInstance().initSdk(isGDPRAgreed);
            }
        });
        AppEnvironment.init(this);
        EnvInfo.init(this);
        AdvertisingIdClient.prefetch(this);
        ThreadManager.initMainHandler();
        // SettingsModel must be ready before scheduleDeferredInit and initNewUserSettings, which
        // both call SettingsModel.getInstance().
        SettingsModel.init(this);
        scheduleDeferredInit();
        BrowserEngine.setAppContext(this);
        // Only the main process registers for lifecycle callbacks.
        registerActivityLifecycleCallbacks(this);
        ChannelPrefs.init(this);
        FontCache.load(FONT_PATH);
        AdManager.getInstance().init(this);
        BrowserEngine.getInstance().initialize(this);
        LanguageCountry.getInstance().init(this);
        // The news SDK's reports go out with the browser's own.
        NewsUISdk.INSTAMCE.init(this).setReportCallback(new IInfcReportCallback() {
            @Override
            public void onReport(String eventName, Bundle paramsBundle) {
                HashMap<String, String> params = new HashMap<String, String>();
                if (paramsBundle != null) {
                    for (String key : paramsBundle.keySet()) {
                        // String.valueOf turns a null bundle value into the text "null" rather
                        // than dropping the key.
                        params.put(key, String.valueOf(paramsBundle.get(key)));
                    }
                }
                ReportHelper.reportEvent(eventName, params);
            }
        });
        initNewUserSettings();
        if (AppEnvironment.isNewUser()) {
            AppMonitorUtil.updateExtStatus();
        }
        // A stored locked state is cleared at startup and recorded as screen-off.
        if (BrowserPrefs.getInstance(KApplication.getInstance()).isLocked(true)) {
            BrowserPrefs.getInstance(KApplication.getInstance()).setLocked(false);
            BrowserPrefs.getInstance(KApplication.getInstance()).setScreenOff(true, true);
        }
    }

    private void initNewUserSettings() {
        // The home-page ad switch is hidden only when the package was never updated and ads are
        // off by default.
        if (CommonUtils.isNeverUpdated(getPackageName()) && UIUtil.isAdSwitchDefaultOff()) {
            BrowserPrefs.getInstance(this).setHideAdSwitchInHomePage(true);
        }

        // new users get these settings marked as already applied
        if (AppEnvironment.isNewUser()) {
            SettingsModel.getInstance().setNewUserAfterCloseNews(true);
            SettingsModel.getInstance().setNewUserAfterAdoptingMofang(true);
            SettingsModel.getInstance().setNewUserAfterAddingSplash(true);
            SettingsModel.getInstance().markNewUserTabRestoreChanged();
        }
    }

    /**
     * A one-time copy of the local ad setting into BrowserPrefs, run on the data thread; the flag
     * set afterwards stops it from running on later launches.
     */
    private void scheduleDeferredInit() {
        ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
            @Override
            public void run() {
                CommonPrefs commonPrefs = CommonPrefs.getInstance(getApplicationContext());
                if (!commonPrefs.isShowHomePageAdOnlyService()) {
                    BrowserPrefs prefs = BrowserPrefs.getInstance(getApplicationContext());
                    prefs.setAdvSettingLocal(SettingsModel.getInstance().isAdvSettingLocal());
                    commonPrefs.enableShowHomePageAdOnlyService();
                }
            }
        });
    }

    /**
     * A subset of main-process setup: no GDPR check, news SDK or lifecycle callbacks. The
     * active-user report is posted to ThreadManager thread 3, off the main thread.
     */
    private void initSecondaryProcess() {
        AppEnvironment.init(this);
        EnvInfo.init(this);
        AdvertisingIdClient.prefetch(this);
        BrowserEngine.setAppContext(this);
        LanguageCountry.getInstance().init(this);
        AdManager.getInstance().init(this);
        FontCache.load(FONT_PATH);
        SettingsModel.init(this);
        ThreadManager.post(3, new Runnable() {
            @Override
            public void run() {
                AppExistTrackingReceiver.reportActiveUser(KApplication.getInstance());
            }
        });
    }

    /**
     * The push process skips all other setup; push initialization is posted to thread 3, off the
     * main thread.
     */
    private void initPushProcess() {
        ThreadManager.post(3, new Runnable() {
            @Override
            public void run() {
                PushInitializer.init(KApplication.this);
            }
        });
    }

    /**
     * Android calls onTerminate only in emulated environments, so on devices this cleanup does not
     * run.
     */
    @Override
    public void onTerminate() {
        BrowserLog.verbose("KBrowserApp", "onTerminate");
        unregisterActivityLifecycleCallbacks(this);
        ThreadManager.warmUp();
        BrowserEngine.release();
        super.onTerminate();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    private ArrayList<Activity> activityStack;

    /**
     * Returns the last entry, the most recently created activity not yet destroyed; creation
     * order, not resume order, decides. If A then B are created and B is destroyed, A is returned.
     * With no activities it falls back to the application context.
     */
    public Context getTopContext() {
        Context result;
        int len = activityStack.size();
        if (len == 0) {
            result = getApplicationContext();
        } else {
            result = activityStack.get(len - 1);
        }
        return result;
    }

    /**
     * Same lookup as getTopContext, but returns null instead of a context when the stack is empty.
     */
    public Activity getTopActivity() {
        Activity result;
        int len = activityStack.size();
        if (len == 0) {
            result = null;
        } else {
            result = activityStack.get(len - 1);
        }
        return result;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Added on create and removed on destroy, so the list holds live activities in creation
        // order.
        activityStack.add(activity);
        // The application can't show the policy dialog: the main screen hands itself in for it.
        if (activity instanceof BrowserActivity && !GDPR.hasAcceptedPolicy()) {
            GDPR.checkGdpr(activity, gdprListener);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStack.remove(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // This works because Android pauses the previous activity before it resumes the next one,
        // so the new activity's value is not overwritten.
        currentActivity = null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Counts activities that are started but not yet stopped; the app is in the foreground while
     * it is above zero.
     */
    private long startedActivityCount;
    private boolean inForeground = true;

    @Override
    public void onActivityStarted(Activity activity) {
        inForeground = true;
        // The timer starts only when the count goes from 0 to 1.
        if (startedActivityCount == 0) activeStartTime = System.currentTimeMillis();
        startedActivityCount += 1;
    }

    private long activeStartTime;

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount -= 1;
        // When the count returns to 0 the app has left the foreground. If the toast setting is on,
        // it shows the elapsed time: a start at 1000 ms and a stop at 6500 ms shows 5500 (ms).
        if (startedActivityCount == 0) {
            inForeground = false;
            if (SettingsModel.getInstance().isShowToast())
                ToastUtils.showShortText(this, "Brower Active Time :" + Long.toString(System.currentTimeMillis() - activeStartTime) + "(ms)");
        }
    }

}
