/*
 * Receives start intents and maps each recognized action string to calls on the AdPreloadManager
 * singleton, always obtained with the application context. Android runs onCreate before onStart,
 * so serviceContext is already set when the dispatch in onStart reads it. IntentService's
 * onStartCommand calls onStart, so these manager calls run on the thread that delivers start
 * commands. They do not run on the worker thread that later receives the same intent in
 * onHandleIntent.
 */
package nativesdk.ad.common.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.drarivik.util.log.Logger;

public class AdPreloadService extends IntentService {

    private Handler mainHandler;

    private Context serviceContext;

    public AdPreloadService() {
        super(AdPreloadService.class.getName());
        mainHandler = new Handler(Looper.getMainLooper());
        Logger.debug("AdPreloadService: ", "AdPreloadService");

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("AdPreloadService: ", "" + "IntentService onBind");
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept so onStart can reach the application context; it is assigned here because onCreate
        // always precedes onStart.
        serviceContext = this;
        Logger.info("AdPreloadService: ", "" + "IntentService onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("AdPreloadService: ", "" + "IntentService onDestroy");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.info("AdPreloadService: ", "IntentService onHandleIntent: ");
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        // The superclass call queues the intent for onHandleIntent; the action dispatch below runs
        // regardless of that queue.
        super.onStart(intent, startId);
        Logger.info("AdPreloadService: ", "IntentService onStart");

        // A restarted service can receive a null intent. A null or unknown action falls through
        // with no manager call.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            Logger.info("AdPreloadService: ", "IntentService onStart, action: " + action);
            switch (action) {
                case "anative.action.setup.alarm":
                    AdPreloadManager.getInstance(serviceContext.getApplicationContext()).setupAlarm();
                    break;
                // A cache refresh also sends both reports, in this order: refresh, notice, then
                // gp.
                case "anative.action.refresh.cache":
                    AdPreloadManager.getInstance(serviceContext.getApplicationContext()).refreshCache();
                    AdPreloadManager.getInstance(serviceContext.getApplicationContext()).reportNotice();
                    AdPreloadManager.getInstance(serviceContext.getApplicationContext()).reportGp();
                    break;
                case "anative.action.report.notice":
                    AdPreloadManager.getInstance(serviceContext.getApplicationContext()).reportNotice();
                    break;
                case "anative.action.report.gp":
                    AdPreloadManager.getInstance(serviceContext.getApplicationContext()).reportGp();
                    break;
            }
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        Logger.info("AdPreloadService: ", "IntentService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }
}
