package com.drarivik.cloudconfig.base;

import android.content.Context;

/**
 * The cloud config's setup for this process: the app context, the product it serves, and whether
 * it has been started (config is pulled only once it has).
 */
public class CloudConfigManager {
    private static Context context;
    private static String pid;
    private static String product;
    private static volatile boolean started;

    public static synchronized boolean isInitialized() {
        return context != null;
    }

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static synchronized Context getContext() {
        return context;
    }

    public static synchronized void setProductInfo(String productId, String productName) {
        pid = productId;
        product = productName;
    }

    public static synchronized String getProductInfo() {
        return product + ":" + pid;
    }

    public static void start() {
        started = true;
    }

    public static boolean isStarted() {
        return started;
    }
}
