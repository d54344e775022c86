/*
 * Handles the broadcast by moving the work out of onReceive onto the data thread. There, the
 * received intent and context are passed to GCMReportService.startReportService.
 */
package com.drarivik.browser.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.browser.push.GCMReportService;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.utils.BrowserLog;

public class LocaleChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        handleLocaleChange(context, intent);
    }

    private void handleLocaleChange(final Context context, final Intent intent) {
        BrowserLog.info("LocaleChangedReceiver", "run------------------------------");
        // ThreadManager wraps THREAD_DATA tasks, so LaunchTracker sees this task running and any
        // Exception from the report call is swallowed there.
        ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
            @Override
            public void run() {
                GCMReportService.startReportService(intent, context);
                BrowserLog.info("LocaleChangedReceiver", "run------------------------------");
            }
        });
    }

}
