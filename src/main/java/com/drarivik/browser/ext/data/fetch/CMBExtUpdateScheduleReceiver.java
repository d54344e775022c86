/*
 * Starts a background sync of browser extension data when a broadcast with the pull-data action
 * arrives. onReceive only filters the action and hands off to PullDataTask, whose doInBackground
 * asks CMBExtFetcher whether a sync is due and, if so, starts fetchExtensions.
 */
package com.drarivik.browser.ext.data.fetch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.browser.ext.data.CMBExtFetcher;
import com.drarivik.browser.ext.data.ICMBExtFetcher;
import com.drarivik.browser.utils.BrowserLog;
import ks.cm.antivirus.async.CustomAsyncTask;

public class CMBExtUpdateScheduleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, or a null intent, is ignored without starting a task.
        if (intent != null &&
                intent.getAction().equals("CMBExtUpdateScheduleReceiver.action.pulldata")) {
            (new PullDataTask()).execute();
        }
    }

    private class PullDataTask extends CustomAsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            BrowserLog.debug("CMBExtUpdateScheduleReceiver", "[pullDataTask] Start to sync with server");
            // When no sync is needed the task ends at once; the outcome of a fetch is only logged
            // and nothing is returned.
            if (CMBExtFetcher.getInstance().needSyncWithServer()) {
                CMBExtFetcher.getInstance().fetchExtensions(new ICMBExtFetcher.FetchResultListener() {
                    @Override
                    public void onSuccess() {
                        BrowserLog.debug("CMBExtUpdateScheduleReceiver", "[pullDataTask] Success !!");
                    }

                    @Override
                    public void onFailure() {
                        BrowserLog.debug("CMBExtUpdateScheduleReceiver", "[pullDataTask] Failed !!");
                    }
                });
            }
            return null;
        }
    }
}
