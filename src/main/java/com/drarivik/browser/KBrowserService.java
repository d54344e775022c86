/*
 * Runs as a long-lived Android service that hosts the download subsystem, relays download events
 * to other components as broadcasts on one action told apart by a "download_broadcast_type" extra,
 * and opens BrowserActivity with a START_INTENT_TYPE code for each kind of download request.
 * onCreate wires DownloadController to notifications and network monitoring, registers a
 * screen-off receiver for the app lock, binds the assistant service and schedules the extension
 * fetch. onStartCommand dispatches each incoming action string and then re-arms a daily alarm that
 * restarts this service with the copy-to-open action. Public static fields hold settings pushed in
 * by SET_* actions, and the static instance lets other code reach the running service.
 */
package com.drarivik.browser;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.cmcm.crash.CrashDependence;
import com.drarivik.app_lock.lockpattern.LockPatternSettings;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.env.ChannelPrefs;
import com.drarivik.browser.ext.ExtManager;
import com.drarivik.browser.ext.data.fetch.CMBExtUpdateScheduleReceiver;
import com.drarivik.browser.report.AdTabSwitchReport;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.service.ClipboardWatcher;
import com.drarivik.browser.service.NotificationService;
import com.telbenex.analytics.tracking.android.AppExistTrackingReceiver;
import com.drarivik.browser.utils.AlarmHelper;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.util.WatchdogUtils;
import com.drarivik.logging.DebugLog;
import com.drarivik.download_refactor.DownloadController;
import com.drarivik.download_refactor.DownloadInfo;
import com.drarivik.download_refactor.DownloadManagerImp;
import com.drarivik.download_refactor.DownloadStatusNotificationReceiver;
import com.drarivik.download_refactor.DownloadUtils;
import com.drarivik.download_refactor.Request;
import com.drarivik.download_refactor.netstatus_manager.NetStatusManager;
import com.drarivik.download_refactor.netstatus_manager.NetworkStatusMonitor;
import com.drarivik.download_refactor.notification.DownloadNotificationManager;
import com.drarivik.toolkit.download.DownloadActivity;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import ks.cm.antivirus.async.util.ProcessUtil;
import org.chromium.base.ApiCompatibilityUtils;

/**
 * Runs in the process of its callers; onBind returns null, so work arrives only through
 * startService intents and direct calls on getInstance().
 */
public class KBrowserService extends Service {
    /**
     * Assigned in onCreate; the open* and send* methods dereference it, so they must not be called
     * before onCreate.
     */
    private Context appContext;

    /**
     * Set in onCreate and not cleared in onDestroy, so getInstance() returns null before the first
     * creation and the last instance after destruction.
     */
    private static KBrowserService instance;

    /**
     * Sent by sendPostUiBroadcast and emptied after UPDATE_POST_UI_FINISH; the clearing step
     * checks for null, so the list may be absent.
     */
    private ArrayList<String> downloadItemTypes;

    /**
     * Sent with the post-UI broadcast and reset to 0 once that broadcast has been attempted.
     */
    private int downloadItemNum;

    /**
     * This and the next two strings go out with the post-UI broadcast and are reset to empty after
     * it.
     */
    private String latestImage = "";

    private String latestVideo = "";

    private String latestOtherFile = "";

    /**
     * Wall-clock time in milliseconds of the last progress broadcast actually sent; it starts at
     * 0, so the first progress call always goes out.
     */
    private long lastProgressTime;

    /**
     * Looper of the "service_handler" thread built in onCreate; volatile so the value written on
     * the main thread is seen elsewhere, and quitting it in onDestroy ends that thread.
     */
    private volatile Looper looper;

    /**
     * Also true on KitKat itself (API 19), since KITKAT_WATCH is API 20; it gates the watchdog
     * start in onCreate.
     */
    private final boolean isBelowKitKat =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;  // API level below 20

    /**
     * Bridges the tertiary notification channel to the copy-to-open service: a true value starts
     * it and a false value stops it.
     */
    static class CopyToOpenListener implements NotificationService.Listener {

        /**
         * Context from the call that created the listener; later enabling calls reuse the same
         * listener and keep this first context.
         */
        private Context context;

        CopyToOpenListener(Context ctx) {
            context = ctx;
        }

        @Override
        public void notify(int channel, Object key, Object value) {
            // The key is compared by identity, not equals(), so it matches only when the sender
            // passes the same interned String instance as this literal.
            if (channel == NotificationService.CHANNEL_TERTIARY
                    && key == "copy_to_open_status") {
                // The value must be a Boolean; any other type fails the cast with
                // ClassCastException, and null fails on unboxing.
                if ((Boolean) value) {
                    startCopyToOpen(context);
                } else {
                    stopCopyToOpen(context);
                }
            }
        }
    }

    // ********************* Download Begin *********************

    public static String defaultDownloadPath = "";
    /**
     * Each of these settings is -1 until onStartCommand receives its SET_* action; boolean
     * settings become 1 or 0, and int settings take the value sent.
     */
    public static int joinMeStatus = -1;
    public static int downloadProtection = -1;
    public static int downloadToastShowReset = -1;
    public static int downloadCount = -1;
    public static int normalExit = -1;
    public static int copyToOpen = -1;
    public static int wifiDownloadStatus = -1;
    public static int downloadToastShow = -1;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as this
     * service.
     */
    private DownloadStatusNotificationReceiver downloadStatusReceiver =
            new DownloadStatusNotificationReceiver();

    /**
     * Type 1 carries a status change and its error code for one download id.
     */
    public void sendDownloadStatusBroadcast(long id, int status, int error_code) {
        Intent intent = new Intent();
        intent.putExtra("download_broadcast_type", 1);
        intent.putExtra("download_id", id);
        intent.putExtra("download_status", status);
        intent.putExtra("download_reason", error_code);
        intent.setAction("com.telbenex.cc.action_broadcast");
        sendBroadcast(intent);
    }

    /**
     * Type 2 is throttled: it is sent only when more than 200 ms have passed since the last one
     * sent, and skipped updates are dropped, not deferred.
     */
    public void sendDownloadProgressBroadcast(long id, long currentSize,
                long totalSize, long speedSize) {
        long tempProgressTime = System.currentTimeMillis();
        // With the last send at t=1000, a call at t=1150 is dropped (150 ms) and a call at t=1201
        // is sent (201 ms).
        if (tempProgressTime - lastProgressTime > 200) {
            Intent intent = new Intent();
            intent.putExtra("download_broadcast_type", 2);
            intent.putExtra("download_id", id);
            intent.putExtra("download_current_bytes", currentSize);
            intent.putExtra("download_total_bytes", totalSize);
            intent.putExtra("download_speed_bytes", speedSize);
            intent.setAction("com.telbenex.cc.action_broadcast");
            sendBroadcast(intent);

            // Updated only when a broadcast actually went out, so a run of dropped calls does not
            // push the next send further away.
            lastProgressTime = tempProgressTime;
        }
    }

    /**
     * Type 3 answers GET_DOWNLOAD_TASK_NUM; the flag is echoed back unchanged so the requester can
     * match the reply to its request.
     */
    private void sendDownloadCountBroadcast(long count, boolean flag) {
        Intent intent = new Intent();
        intent.putExtra("download_broadcast_type", 3);
        intent.putExtra("download_task_count", count);
        intent.putExtra("download_task_count_param1", flag);
        intent.setAction("com.telbenex.cc.action_broadcast");
        sendBroadcast(intent);
    }

    /**
     * Type 4 reports whether adding a download item succeeded, with the item serialized inside a
     * Bundle under "download_item_info".
     */
    public void sendItemAddResultBroadcast(boolean result, long id, DownloadInfo info) {
        Intent intent = new Intent();
        intent.putExtra("download_broadcast_type", 4);
        intent.putExtra("download_item_add_ret", result);
        intent.putExtra("download_id", id);
        Bundle bundle = new Bundle();
        bundle.putSerializable("download_item_info", info);
        intent.putExtras(bundle);
        intent.setAction("com.telbenex.cc.action_broadcast");
        sendBroadcast(intent);
    }

    /**
     * Type 8 pushes the current info for one download id in the same Bundle layout as type 4.
     */
    public void sendItemInfoBroadcast(long id, DownloadInfo info) {
        Intent intent = new Intent();
        intent.putExtra("download_broadcast_type", 8);
        intent.putExtra("download_id", id);
        Bundle bundle = new Bundle();
        bundle.putSerializable("download_item_info", info);
        intent.putExtras(bundle);
        intent.setAction("com.telbenex.cc.action_broadcast");
        sendBroadcast(intent);
    }

    /**
     * Type 5 tells receivers whether to show or hide the red bubble.
     */
    public void sendRedBubbleBroadcast(boolean show) {
        Intent intent = new Intent();
        intent.putExtra("download_broadcast_type", 5);
        intent.putExtra("download_red_bubble_show", show);
        intent.setAction("com.telbenex.cc.action_broadcast");
        sendBroadcast(intent);
    }

    /**
     * Type 6 carries a scanned item plus the "virus_status_desisopen" flag.
     */
    public void sendVirusStatusBroadcast(DownloadInfo info, boolean isopen) {
        Intent intent = new Intent();
        intent.putExtra("download_broadcast_type", 6);
        Bundle bundle = new Bundle();
        bundle.putSerializable("download_item_info", info);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("virus_status_desisopen", isopen);
        intent.setAction("com.telbenex.cc.action_broadcast");
        sendBroadcast(intent);
    }

    /**
     * Type 7 is sent only when ProcessUtil reports the package process running; otherwise nothing
     * goes out, but the UPDATE_POST_UI_FINISH handler still resets the collected fields.
     */
    public void sendPostUiBroadcast() {
        if (ProcessUtil.isPackageProcessRunning(appContext)) {
            Intent intent = new Intent();
            intent.putExtra("download_broadcast_type", 7);
            intent.putStringArrayListExtra("download_item_type",
                    downloadItemTypes);
            intent.putExtra("download_item_num", downloadItemNum);
            intent.putExtra("download_lastest_image", latestImage);
            intent.putExtra("download_lastest_video", latestVideo);
            intent.putExtra("download_lastest_other_file", latestOtherFile);
            intent.setAction("com.telbenex.cc.action_broadcast");
            sendBroadcast(intent);
        }
    }

    /**
     * Each open* method starts BrowserActivity by explicit component in a new task, and
     * START_INTENT_TYPE tells it what to show: 1 item, 2 completed, 3 paused, 4 failed, 5
     * downloading, 6 scanned, 7 default, 8 home, 9 with referer, 14 key.
     */
    public void openDownloadItem(DownloadInfo info) {
        Intent newIntent = new Intent();
        newIntent.setComponent(new ComponentName(appContext.getPackageName(),
                "com.drarivik.browser.screen.BrowserActivity"));
        Bundle bundle = new Bundle();
        bundle.putSerializable("download_item_info", info);
        newIntent.putExtras(bundle);
        // NEW_TASK is needed because the activity is started from a non-activity context.
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.putExtra("START_INTENT_TYPE", 1);
        appContext.startActivity(newIntent);
    }

    public void openCompletedDownload(DownloadInfo info) {
        Intent newIntent = new Intent();
        newIntent.setComponent(new ComponentName(appContext.getPackageName(),
                "com.drarivik.browser.screen.BrowserActivity"));
        Bundle bundle = new Bundle();
        bundle.putSerializable("download_item_info", info);
        newIntent.putExtras(bundle);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.putExtra("START_INTENT_TYPE", 2);
        appContext.startActivity(newIntent);

        // Called after starting the activity; openDownloadItem, openBrowserDefault and
        // openBrowserWithKey do not make this call.
        DownloadUtils.sendCloseSystemDialogs(appContext);
    }

    public void openPausedDownload(DownloadInfo info) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(appContext.getPackageName(),
                "com.drarivik.browser.screen.BrowserActivity"));
        Bundle bundle = new Bundle();
        bundle.putSerializable("download_item_info", info);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("START_INTENT_TYPE", 3);
        appContext.startActivity(intent);

        DownloadUtils.sendCloseSystemDialogs(appContext);
    }

    public void openFailedDownload(DownloadInfo info) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(appContext.getPackageName(),
                "com.drarivik.browser.screen.BrowserActivity"));
        // Put directly as a Serializable extra rather than through a Bundle; the receiver reads
        // the same "download_item_info" key either way.
        intent.putExtra("download_item_info", info);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("START_INTENT_TYPE", 4);
        appContext.startActivity(intent);

        DownloadUtils.sendCloseSystemDialogs(appContext);
    }

    public void openDownloadingItem(DownloadInfo info) {
        Intent newIntent = new Intent();
        newIntent.setComponent(new ComponentName(appContext.getPackageName(),
                "com.drarivik.browser.screen.BrowserActivity"));
        Bundle bundle = new Bundle();
        bundle.putSerializable("download_item_info", info);
        newIntent.putExtras(bundle);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.putExtra("START_INTENT_TYPE", 5);
        appContext.startActivity(newIntent);

        DownloadUtils.sendCloseSystemDialogs(appContext);
    }

    public void openScannedDownload(DownloadInfo info) {
        Intent newIntent = new Intent();
        newIntent.setComponent(new ComponentName(appContext.getPackageName(),
                "com.drarivik.browser.screen.BrowserActivity"));
        Bundle bundle = new Bundle();
        bundle.putSerializable("download_item_info", info);
        newIntent.putExtras(bundle);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.putExtra("START_INTENT_TYPE", 6);
        appContext.startActivity(newIntent);

        DownloadUtils.sendCloseSystemDialogs(appContext);
    }

    public void openBrowserHome() {
        Intent newIntent = new Intent();
        newIntent.setComponent(new ComponentName(appContext.getPackageName(),
                "com.drarivik.browser.screen.BrowserActivity"));
        Bundle bundle = new Bundle();
        // The Bundle is empty, so this adds no extras; only the start type distinguishes this
        // launch.
        newIntent.putExtras(bundle);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.putExtra("START_INTENT_TYPE", 8);
        appContext.startActivity(newIntent);

        DownloadUtils.sendCloseSystemDialogs(appContext);
    }

    public void openDownloadWithReferer(DownloadInfo info, String referer) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(appContext.getPackageName(),
                "com.drarivik.browser.screen.BrowserActivity"));
        // The referer travels beside the item so the activity can retry the download with it.
        intent.putExtra("download_item_info", info);
        intent.putExtra("download_item_referer", referer);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("START_INTENT_TYPE", 9);
        appContext.startActivity(intent);

        DownloadUtils.sendCloseSystemDialogs(appContext);
    }

    public void openBrowserDefault() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(appContext.getPackageName(),
                "com.drarivik.browser.screen.BrowserActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("START_INTENT_TYPE", 7);
        appContext.startActivity(intent);
    }

    public void openBrowserWithKey(String key) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(appContext.getPackageName(),
                "com.drarivik.browser.screen.BrowserActivity"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("START_INTENT_TYPE", 14);
        // Passed through under "put_key" without interpretation here.
        intent.putExtra("put_key", key);
        appContext.startActivity(intent);
    }

    /** The download list, opened from a download notification. */
    public void openDownloadActivity() {
        // Targets DownloadActivity by class rather than by a BrowserActivity start type.
        Intent intent = new Intent(appContext, DownloadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);

        DownloadUtils.sendCloseSystemDialogs(appContext);
    }

    // ********************* Download End *********************

    private final int processId = android.os.Process.myPid();

    /**
     * Non-null only between bindAssistant and the first onServiceConnected, which unbinds and
     * clears it.
     */
    private AssistantConnection assistantConnection;

    /**
     * Handles one binding to KBrowserServiceAssistant and unbinds as soon as the connection is
     * made.
     */
    private class AssistantConnection implements ServiceConnection {

        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            DebugLog.logToConsole("KBrowserService", "KBrowserService: onServiceConnected");
            try {
                // The cast works because the assistant returns its LocalBinder from onBind.
                Service serviceInstance =
                        ((KBrowserServiceAssistant.LocalBinder) service).getService();
                // This service goes foreground first, then the assistant goes foreground with the
                // same id and stops with removal, which removes the notification posted under that
                // shared id while this service stays in the foreground.
                startForeground(processId, buildNotification());
                serviceInstance.startForeground(processId, buildNotification());
                serviceInstance.stopForeground(true);
            } catch (Exception e) {
                // Any failure is only logged; the unbind below still runs.
                DebugLog.log("KBrowserService", e.toString());
            }
            // Unbinding right away lets the assistant be destroyed, and clearing the field lets
            // the next bindAssistant build a fresh connection.
            unbindService(assistantConnection);
            assistantConnection = null;
        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            DebugLog.logToConsole("KBrowserService", "KBrowserService: onServiceDisconnected");
        }
    }

    /**
     * Acts only below Android N (API 24); on N and later nothing is bound, so this service is
     * never made foreground.
     */
    public void bindAssistant() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (assistantConnection == null) {
                assistantConnection = new AssistantConnection();
            }
            // BIND_AUTO_CREATE creates the assistant if needed; the foreground work happens later,
            // asynchronously, in onServiceConnected.
            bindService(new Intent(KBrowserService.this, KBrowserServiceAssistant.class),
                    assistantConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The filter also delivers SCREEN_ON, but only SCREEN_OFF changes state.
     */
    public class AppLockBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent.getAction()).equals(Intent.ACTION_SCREEN_OFF)) {
                BrowserPrefs sp = BrowserPrefs.getInstance(appContext);
                // Handles the two lock kinds selected by the boolean argument separately: each is
                // marked screen-off only while it is not locked.
                if (!sp.isLocked(true)) {
                    sp.setScreenOff(true, true);
                }
                if (!sp.isLocked(false)) {
                    sp.setScreenOff(true, false);
                }
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private AppLockBroadCastReceiver appLockReceiver;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        instance = this;
        {
            // getLooper() blocks until the thread has prepared its looper, so the field is set
            // before onCreate continues.
            HandlerThread serviceThread = new HandlerThread("service_handler");
            serviceThread.start();
            looper = serviceThread.getLooper();
        }
        // The watchdog starts on its own thread so onCreate does not wait on it.
        if (isBelowKitKat && BrowserConfig.isWatchdogEnabled()) {
            Thread thread = new Thread("WatchdogUtils:Start") {
                @Override
                public void run() {
                    WatchdogUtils.startWatchdog(false);
                }
            };
            thread.start();
        }
        downloadStatusReceiver.register(this);

        // The controller is initialised before it is added as the network listener, and the
        // notification manager observes every download event from here on.
        DownloadController.getInstance().init(appContext);
        DownloadController.getInstance().addObserver(new DownloadNotificationManager());

        // Network status callbacks run on the handler of ThreadManager's data thread.
        NetworkStatusMonitor.getInstance().init(appContext, ThreadManager.getHandler(ThreadManager.THREAD_DATA));
        NetworkStatusMonitor.getInstance().addListener(DownloadController.getInstance());

        /* register receiver for app lock */
        appLockReceiver = new AppLockBroadCastReceiver();
        // SCREEN_ON and SCREEN_OFF reach only receivers registered at runtime, so this receiver is
        // registered in code rather than declared in the manifest.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(appLockReceiver, intentFilter);
        DebugLog.init();

        // Runs after all receivers and the download stack are set up.
        bindAssistant();
        checkCmbExtension();
    }

    /**
     * Forces a server sync only when the local store holds no extensions, and schedules the daily
     * fetch in every case.
     */
    private void checkCmbExtension(){
        BrowserLog.debug("KBrowserService", "check cmb extension");
        if(ExtManager.getInstance().getExtensionCount() == 0){
            BrowserLog.debug("KBrowserService", "can't find any extension in db, force fetching...");
            ExtManager.getInstance().syncFromServer();
        }
        scheduleCmbFetch();
    }

    /**
     * Schedules an inexact daily broadcast to CMBExtUpdateScheduleReceiver, first due in the next
     * hour at a random minute.
     */
    private void scheduleCmbFetch(){
        try {
            Calendar cal = Calendar.getInstance();
            long now = System.currentTimeMillis();
            cal.setTimeInMillis(now);

            int currHour    = cal.get(Calendar.HOUR_OF_DAY);
            // add one hour to start check
            cal.set(Calendar.HOUR_OF_DAY, currHour+1);
            int whatMinute = pickRandomMinute();
            // Seconds and milliseconds are kept from now; at 14:37:20 with minute 12 the first
            // trigger is 15:12:20, and at hour 23 the lenient Calendar turns hour 24 into 00 of
            // the next day.
            cal.set(Calendar.MINUTE, whatMinute);

            // Logs the current hour, not the scheduled one.
            BrowserLog.debug("KBrowserService", "cmb extension fetch task time: " + currHour + ":" + whatMinute);

            final Intent intent = new Intent(this, CMBExtUpdateScheduleReceiver.class);
            intent.setAction("CMBExtUpdateScheduleReceiver.action.pulldata");
            // With request code 0 and no flags, a matching existing PendingIntent is reused.
            final PendingIntent pending = PendingIntent.getBroadcast(this,
                    0, intent, 0);
            AlarmHelper.setInexactRepeatingAlarm(this,
                    1, cal.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pending);

        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns a uniformly chosen minute from 0 to 59.
     */
    private int pickRandomMinute(){
        Random r = new Random();
        int i = r.nextInt(60);
        BrowserLog.debug("KBrowserService", "Minutes to invoke daily check-in notif: " + i);
        return i;
    }

    /**
     * Builds a notification on channel "cmb" with only a small icon; tapping it opens
     * BrowserActivity with start type 7 on top of a cleared stack.
     */
    private Notification buildNotification() {
        android.support.v4.app.NotificationCompat.Builder builder =
                new android.support.v4.app.NotificationCompat.Builder(
                        getApplicationContext(), "cmb");
        builder.setSmallIcon(R.drawable.p8);
        Notification notification = ApiCompatibilityUtils.getNotification(builder);
        Intent notificationIntent = new Intent(getApplicationContext(), BrowserActivity.class);
        notificationIntent.putExtra("START_INTENT_TYPE", 7);
        notificationIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of any existing
        // PendingIntent for this activity intent.
        notification.contentIntent = PendingIntent.getActivity(getApplicationContext(),
                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.when = System.currentTimeMillis();

        return notification;
    }

    public static KBrowserService getInstance() {
        return instance;
    }

    /**
     * Each branch handles one action; the alarm is re-armed after every command, and START_STICKY
     * asks the system to restart the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent; it is handled as UPLOAD_APP_EXIST, so the
        // service stops itself unless a lock pattern is set.
        if (intent == null) {
            BrowserLog.error("KBrowserService", "Abnormal case: intent is null" +
                    " from onStartCommand...");
            intent = new Intent("UPLOAD_APP_EXIST");
        }

        final String action = intent.getAction();
        // Does no work but still falls through to scheduleDailyAlarm.
        if ("SEND_CRASH_LOG".equals(action)) {
            // Nothing to do for this action.
        } else if ("com.drarivik.intent.action.copy_to_open".equals(action)) {
            // The watcher is created once and reused; start() is called on every copy_to_open
            // command, including those from the daily alarm.
            if (copyToOpenService == null) {
                copyToOpenService = new ClipboardWatcher(this);
            }
            if (copyToOpenService != null)
                copyToOpenService.start();
            // Sent after each copy_to_open command.
            sendBroadcast(new Intent("com.telbenex.cc.action.ALARM_EVENT"));
        } else if ("UPLOAD_APP_EXIST".equals(action)) {
            // Keeping the service alive only matters when a lock pattern is set.
            if (!isLockEnabled()) {
                // Let service die
                stopSelf();
            }
        } else if ("SET_CHANNEL".equals(action)) {
            String channelName = intent.getStringExtra("UTM_SOURCE");
            // A missing UTM_SOURCE leaves the channel unchanged.
            if (channelName != null)
                ChannelPrefs.setChannel(channelName);
        } else if ("START_DOWNLOAD_FILE".equals(action)) {
            Request request = intent.getParcelableExtra(
                    "download_request");
            String refererUrl = intent.getStringExtra(
                    "download_page_url");
            // Requests without a Parcelable request are ignored.
            if (request != null) {
                DownloadController.getInstance().startDownload(request, refererUrl);
            }
        } else if ("RESUME_DOWNLOAD".equals(action)) {
            // -1 marks a missing id, and such commands are ignored.
            long lId = intent.getLongExtra("download_id", -1);
            if (lId != -1) {
                DownloadController.getInstance().resumeDownload(lId);
            }
        } else if ("PAUSE_DOWNLOAD".equals(action)) {
            long lId = intent.getLongExtra("download_id", -1);
            if (lId != -1) {
                DownloadController.getInstance().pauseDownload(lId);
            } else {
                DownloadController.getInstance().pauseAll();
            }
        } else if ("DELETE_DOWNLOAD".equals(action)) {
            // The ids array comes from the intent, may be null, and is passed as received.
            long[] lIds = intent.getLongArrayExtra("download_id");
            boolean needFileRemove =
                    intent.getBooleanExtra("download_delete_file", false);
            DownloadController.getInstance().deleteDownloads(lIds, needFileRemove);
        } else if ("RESTART_DOWNLOAD".equals(action)) {
            long lId = intent.getLongExtra("download_id", -1);
            if (lId != -1) {
                DownloadController.getInstance().restartDownload(lId);
            }
        } else if ("UNINIT_DOWNLOAD".equals(action)) {
            DownloadController.getInstance().uninit();
        } else if ("GET_DOWNLOAD_TASK_NUM".equals(action)) {
            // Read on this thread and captured for the asynchronous callback, which replies with a
            // type 3 broadcast.
            final boolean flag = intent.getBooleanExtra(
                "download_task_count_param1", false);
            DownloadController.getInstance().getRunningCount(new DownloadManagerImp.IGetRunningCount() {
                @Override
                public void onCountReady(long count) {
                    sendDownloadCountBroadcast(count, flag);
                }
            });
        } else if ("CLEAR_DOWNLOAD_NOTIFY".equals(action)) {
            DownloadNotificationManager.cancelAll();
        } else if ("UPDATE_DOWNLOAD_COUNT".equals(action)) {
            intent.getIntExtra("download_thread_count", 3);
        } else if ("UPDATE_POST_UI_FINISH".equals(action)) {
            // Sends the collected summary, then resets it even when the send was skipped.
            sendPostUiBroadcast();
            if (downloadItemTypes != null) {
                downloadItemTypes.clear();
            }
            downloadItemNum = 0;
            latestImage = "";
            latestVideo = "";
            latestOtherFile = "";
        } else if ("modify_notification".equals(action)) {
            // Cancels the download notification with the id in "put_value", -1 when absent.
            long id = intent.getLongExtra("put_value", -1);
            DownloadNotificationManager.cancelNotification(id);
        } else if ("SET_DEFAULT_DOWNLOAD_PATH".equals(action)) {
            // Becomes null if the extra is missing.
            defaultDownloadPath = intent.getStringExtra("put_value");

        } else if ("SET_JOIN_ME".equals(action)) {
            // For this and the other boolean settings, a missing extra counts as true, except
            // SET_DOWNLOAD_TOAST_SHOW, which defaults to false.
            joinMeStatus = intent.getBooleanExtra("put_value", true) ? 1 : 0;

        } else if ("SET_DOWNLOAD_PROTECTION".equals(action)) {
            downloadProtection = intent.getBooleanExtra("put_value", true) ? 1 : 0;

        } else if ("SET_DOWNLOAD_TOAST_SHOW_RESET".equals(action)) {
            // For this and SET_DOWNLOAD_COUNT, a missing extra gives 0.
            downloadToastShowReset = intent.getIntExtra("put_value", 0);

        } else if ("SET_DOWNLOAD_COUNT".equals(action)) {
            downloadCount = intent.getIntExtra("put_value", 0);

        } else if ("SET_NORMAL_EXIT".equals(action)) {
            normalExit = intent.getBooleanExtra("put_value", true) ? 1 : 0;

        } else if ("SET_COPY_TO_OPEN".equals(action)) {
            copyToOpen = intent.getBooleanExtra("put_value", true) ? 1 : 0;

        } else if ("SET_WIFI_DOWNLOAD_STATUS".equals(action)) {
            wifiDownloadStatus = intent.getBooleanExtra("put_value", true) ? 1 : 0;
        } else if ("SET_ALLOW_MOBILE_DOWNLOAD_URL".equals(action)) {
            String serverUrl = intent.getStringExtra("put_value");
            // Adds the given URL to NetStatusManager.
            NetStatusManager.getInstance().addUrl(serverUrl);

        } else if ("SET_DOWNLOAD_TOAST_SHOW".equals(action)) {
            downloadToastShow = intent.getBooleanExtra("put_value", false) ? 1 : 0;
        } else if ("SET_CRASH_REPORT_WEBVIEW_VERSOIN".equals(action)) {
            String webview_version = intent.getStringExtra("crash_webview_version");
            // getInstance() returns this service here, since onCreate set it.
            CrashDependence crashDependence = CrashDependence.getInstance(getInstance());
            crashDependence.setProcName(webview_version);
        } else if ("RESET_EXT_APPLOCK".equals(action)) {
            LockPatternSettings.getInstance().reset(appContext);
        } else if ("daily_track".equals(action)) {
            // Reporting runs on a new thread so it does not block onStartCommand.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    reportDailyTrack();
                }
            }).start();
        } else {
            BrowserLog.error("KBrowserService", "Unknown action: " + action);
        }
        // Also runs for unknown actions.
        scheduleDailyAlarm();
        return START_STICKY;
    }

    public void reportDailyTrack(){
        AppExistTrackingReceiver.reportActiveUser(KApplication.getInstance());
        AdTabSwitchReport.reportTabSwitchUnknown();
    }

    /**
     * True when a lock pattern is set; decides whether the service keeps running after
     * UPLOAD_APP_EXIST.
     */
    private boolean isLockEnabled() {
        final BrowserPrefs sp = BrowserPrefs.getInstance(appContext);
        return sp.isLockPattern();
    }

    /**
     * Created by the copy_to_open action and stopped in onDestroy.
     */
    ClipboardWatcher copyToOpenService;

    /**
     * Sends the copy_to_open command only below Android O (API 26); on O and later this does
     * nothing.
     */
    public static final void startCopyToOpen(Context context) {
        if (context != null) {
            final Intent intent = new Intent("com.drarivik.intent.action.copy_to_open");
            intent.setClass(context, KBrowserService.class);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.startService(intent);
            }
        }
    }

    /**
     * stopService identifies the service by its class, so this stops the whole KBrowserService,
     * and the watcher is then stopped in onDestroy.
     */
    public static final void stopCopyToOpen(Context context) {
        if (context != null) {
            final Intent intent = new Intent("com.drarivik.intent.action.copy_to_open");
            intent.setClass(context, KBrowserService.class);
            context.stopService(intent);
        }
    }

    /**
     * One shared listener per process, created on the first enabling call.
     */
    public static CopyToOpenListener copyToOpenListener;

    /**
     * Removing before adding keeps a single registration when enabled twice; disabling only
     * detaches the listener and leaves a running watcher alone.
     */
    public static final void setCopyToOpenEnabled(Context context, boolean enabled) {
        if (enabled) {
            if (copyToOpenListener == null) {
                copyToOpenListener = new CopyToOpenListener(context);
            }
            // If it is already in the list
            NotificationService.getInstance()
                    .removeListener(NotificationService.CHANNEL_TERTIARY,
                            copyToOpenListener);
            NotificationService.getInstance()
                    .addListener(NotificationService.CHANNEL_TERTIARY,
                            copyToOpenListener);
            // Starts the watcher right away only when a lock pattern is set; otherwise it waits
            // for a channel notification.
            if (BrowserPrefs.getInstance(context).isLockPattern()) {
                startCopyToOpen(context);
            }
        } else {
            NotificationService.getInstance().removeListener(
                    NotificationService.CHANNEL_TERTIARY, copyToOpenListener);
        }
    }

    /**
     * Arms a daily RTC_WAKEUP alarm that restarts this service with the copy_to_open action, first
     * due one day from now.
     */
    public void scheduleDailyAlarm() {
        try {
            final Intent intent = new Intent("com.drarivik.intent.action.copy_to_open");
            intent.setClass(this, KBrowserService.class);
            // FLAG_NO_CREATE returns the existing PendingIntent without creating one, so once the
            // alarm's PendingIntent exists later calls leave it unchanged.
            if (PendingIntent.getService(this, 0, intent,
                    PendingIntent.FLAG_NO_CREATE) != null) {
                return;
            }
            final PendingIntent pending = PendingIntent.getService(this,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            final AlarmManager mgr = (AlarmManager) this.getSystemService(ALARM_SERVICE);
            // Clears any alarm bound to this PendingIntent before setting the new one.
            mgr.cancel(pending);
            // Called at 09:00 on day 1, it first fires at 09:00 on day 2 and then every 24 hours.
            mgr.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, pending);
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate in reverse: both receivers are unregistered, the watcher stops, and the
        // handler thread ends; instance keeps pointing here.
        super.onDestroy();
        downloadStatusReceiver.unregister(this);

        unregisterReceiver(appLockReceiver);

        if (copyToOpenService != null) {
            copyToOpenService.stop();
        }
        if (looper != null) {
            looper.quit();
        }
    }
}
