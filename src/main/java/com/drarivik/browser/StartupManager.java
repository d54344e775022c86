/*
 * Spreads startup work over a dedicated "Startup" HandlerThread using message codes and delays.
 * scheduleStartup queues data initialisation, or runs it directly when data is already ready. It
 * also queues user-agent setup at 500 ms and the fake-id check at 5 s. initDownloadServices sets
 * up downloads on the caller's thread and queues 1103 at 2 s; that step starts the engine and
 * queues 1102 two seconds later for deferred services, update checks and the home refresh. All
 * steps run one at a time on the single thread, so a slow step delays the ones after it.
 */
package com.drarivik.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.drarivik.browser.data_manage.DataManager;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.home.HomeDataManager;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.model.impl.manager.UpdateManagerNew;
import com.drarivik.browser.model.impl.manager.UserAgentManager;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.TranslateHelper;
import com.drarivik.browser.uascache.UasCacheCleaner;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.logging.DebugLog;
import com.drarivik.download_refactor.DownloadController;
import com.drarivik.download_refactor.netstatus_manager.NetworkStatusMonitor;
import com.drarivik.safe.FakeIdDetector;

public class StartupManager {
    private Context context;
    private StartupHandler handler;

    StartupManager(Context context) {
        // Only the application context is kept, since this object and its thread outlive any
        // activity.
        this.context = context.getApplicationContext();

        HandlerThread ht = new HandlerThread("Startup");
        // Java thread priority 2, below the normal 5, so startup work yields to the UI thread.
        ht.setPriority(2);
        ht.start();

        handler = new StartupHandler(ht.getLooper());
    }

    public void scheduleStartup() {
        // When data is ready, init runs synchronously on the caller; otherwise it is queued to the
        // startup thread.
        if(!AppEnvironment.isDataReady()) {
            handler.sendEmptyMessage(1105);
        } else {
            DataManager.getInstance().init(context);
        }
        handler.sendEmptyMessageDelayed(1109, 500L);
        handler.sendEmptyMessageDelayed(402, 5000L);
    }

	public void initDownloadServices() {
		DownloadController.getInstance().init(context);

        // 将创建handler从主线程剥离处理
        NetworkStatusMonitor.getInstance().init(context, ThreadManager.getHandler(0));
        NetworkStatusMonitor.getInstance().addListener(DownloadController.getInstance());

        if(handler != null) {
        	handler.sendEmptyMessageDelayed(1103,
            		2000L);
        }
	}

    public void postAtFront(Runnable r) {
        if (handler != null && r != null) {
            // Runs before messages already queued, but not before a message that is currently
            // running.
            handler.postAtFrontOfQueue(r);
        }
    }

    private void runDeferredInit() {
        initServices();
        checkUpdates();
    }

    private void initServices() {
        TranslateHelper.loadTranslateMode();
        UrlData.initialize();
        UasCacheCleaner.register();
    }

    private void checkUpdates() {
        CommonPrefs prefs = CommonPrefs.getInstance(context);
        // updateAll runs only while the flag is unset; the flag is set afterwards, so an exception
        // from updateAll leaves it unset for the next start.
        if (!prefs.isUpdateDataCleared()) {
            UpdateManagerNew.updateAll();
            prefs.markUpdateDataCleared();
        }
    }

    private void refreshHomePage(){
        HomeDataManager.getInstance().startPeriodicRefresh();
    }

    private void checkVirusNotification(){
        Bundle bundle = null;
        // Requires the browser activity instance to exist; a missing intent or extras leaves the
        // flag false.
        Intent intent = BrowserActivity.getInstance().getIntent();
        bundle = intent == null ? null : intent.getExtras();
        boolean isVirusClick = false;
        if(bundle != null){
            // Any exception while reading the extra is swallowed, and the flag stays false.
            try{
                isVirusClick = bundle.getBoolean("com.drarivik.intent.action.nofity_manager_virus_onclick",false);
            }catch(Exception e){

            }
        }

        if(isVirusClick){
        }
    }

    private class StartupHandler extends Handler {
        StartupHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1105:
                    DataManager.getInstance().init(context);
                    break;

                case 1103: {
                    BrowserEngine.getInstance().initializeEngine();
                    UrlData.initData();
                    // The 1102 step is chained from here, so it always follows engine
                    // initialisation by at least two seconds.
                    this.sendEmptyMessageDelayed(1102, 2000L);
                    checkVirusNotification();
                    break;
                }

                case 1102: {
                    runDeferredInit();
                    BrowserEngine.getInstance().checkUpdates();
                    refreshHomePage();
                    break;
                }

                case 1109:
                    UserAgentManager.getInstance().init();
                    break;
                case 402:
                    // Both Exception and Error are caught and logged, so a failing detector does
                    // not stop the startup thread.
                    if (SettingsModel.getInstance().isSafeFakeIdDetector()) {
                        try {
                            FakeIdDetector detector = FakeIdDetector.getInstance(context);
                            detector.detect();
                        } catch (Exception e) {
                            DebugLog.log("StartUpManager", e.toString());
                        } catch (Error e) {
                            DebugLog.log("StartUpManager", e.toString());
                        }
                    }
                    break;
            }
        }
    }
}
