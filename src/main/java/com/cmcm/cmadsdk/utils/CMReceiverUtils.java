package com.cmcm.cmadsdk.utils;

import android.content.Context;

import com.cmcm.cmadsdk.adsdk.config.ConfigMonitor;

/**
 * Starts the receiver that refreshes the ad request config every few hours. The config is read
 * locally, so the monitor is given no URL.
 */
public class CMReceiverUtils {

    public static void registerReceiver(Context context) {
        if (context != null) {
            ConfigMonitor.getInstance(context.getApplicationContext()).start(null);
        }
    }
}
