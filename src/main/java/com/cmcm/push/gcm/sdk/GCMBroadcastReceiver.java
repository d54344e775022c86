package com.cmcm.push.gcm.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcm.push.gcm.GCMIntentService;

/**
 * Receives what the Google services framework broadcasts to the app, registration results and
 * cloud messages, and hands each on to GCMIntentService, which handles it off the main thread.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, GCMIntentService.class));
    }
}
