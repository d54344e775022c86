package com.cmcm.cmadsdk.adsdk;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cmadsdk.internal.config.InternalAdConfig;
import com.cmcm.cmadsdk.internal.ReceiverUtils;
import com.cmcm.cmadsdk.utils.CMReceiverUtils;
import com.cmcm.cmadsdk.utils.DeviceIds;
import com.cmcm.cmadsdk.utils.TaskPoster;

import java.util.Hashtable;
import java.util.Map;

/**
 * Holds the initialization parameters and entry points of the Ad SDK
 *
 */
public abstract class CMAdSdk {

    private static AdSdkProvider adSdkProvider = null;

    private static String publisherId;
    private static String extraParam;
    private static Context appContext;

    private static int loadCounter = 0;

    private static boolean receiversRegistered = false;
    private static boolean cmReceiversRegistered = false;

    static private int timeoutMs = 500;
    public static boolean debugMode = false;

    private static Map<String,String> sharedParams = new Hashtable<String, String>();


    static private IAdvertisingIdInfo advertisingIdInfo = null;


    /**
     * Retrieve advertising ID info
     * @return the stored advertising ID info, or null
     * @see IAdvertisingIdInfo
     */
    public static IAdvertisingIdInfo getAdvertisingIdInfo() {
        return advertisingIdInfo;
    }

    /**
     * Sets the static SDK state, then registers receivers and builds the provider on a background
     * task. A null or empty publisherId throws before any state changes.
     */
    public static void initSdk(final Context context, String publisherId, boolean debugMode,String channel,boolean enableRemoteConfig,
                               boolean useLocalStatus) {

        if (TextUtils.isEmpty(publisherId)) {
            throw new IllegalArgumentException("PublisherID cannot be null or empty");
        }
        // The context is stored as passed, not converted to the application context.
        CMAdSdk.debugMode = debugMode;
        // Store the context for later use.
        appContext = context;
        CMAdSdk.publisherId = publisherId;
        CMAdSdk.extraParam = channel;

        // appContext is already set here, so these calls write the flags and keep the passed
        // context.
        setRemoteFlag(appContext, enableRemoteConfig);
        setLocalFlag(appContext, useLocalStatus);

        DeviceIds.getGaid();

        // Runs off the caller's thread, so provider creation and config refresh may finish after
        // initSdk returns.
        TaskPoster.postTask(new Runnable() {

            @Override
                            public void run() {
                                // Do init jobs here
                ReceiverUtils.registerReceiver(appContext);
                CMReceiverUtils.registerReceiver(appContext);

                // The provider stays null if loading fails, and the refresh is then skipped.
                getAdSdkProvider();
                if (adSdkProvider != null) {
                    adSdkProvider.refreshConfig();
                }
                            }
                        });

    }

    public static void initSdkDefault(Context context, String publisherId, boolean debugMode, boolean enableRemoteConfig,
                                      boolean useLocalStatus) {
        // Same as initSdk with an empty channel.
        initSdk(context, publisherId, debugMode, "", enableRemoteConfig, useLocalStatus);
    }


    public static void setLocalFlag(Context context, boolean status) {
        // Fills appContext only when none is stored; with no context at all the flag is not
        // written.
        if (context != null && appContext == null)
            appContext = context.getApplicationContext();
        if (appContext != null)
            InternalAdConfig.setLocalFlag(status);
    }


    public static Context getContext() {
        return appContext;
    }

    /**
     * Checks whether the local flag has been set to a certain value
     * @param context to use when fetching the flag
     * @param defaultFlag default value
     * @return the flag value, or true if no context is available
     */
    public static boolean isLocalFlagSet(Context context, boolean defaultFlag) {
        if (context != null && appContext == null)
            appContext = context.getApplicationContext();
        // With no context available, the answer is true whatever defaultFlag is.
        if (appContext != null)
            return InternalAdConfig.isLocalFlagSet(defaultFlag);
        else
            return true;
    }

    public static AdSdkProvider getAdSdkProvider() {
        if (adSdkProvider == null) {
            try {
                // Loads the provider by name, so DefaultAdSdkProvider must keep a public no-arg
                // constructor. Failures are swallowed and null is returned; the next call tries
                // again.
                Class<?> clazz = Class.forName("com.cmcm.cmadsdk.adsdk.DefaultAdSdkProvider");
                if (adSdkProvider == null) {
                    adSdkProvider = (AdSdkProvider)clazz.newInstance();
                }
            } catch (Exception e) {
            }

        }
        return adSdkProvider;
    }


    public static String getPublisherId() {
        return publisherId;
    }

    /**
     * Updates the remote flag with the given status
     * @param context to use when fetching the flag
     * @param flag value to set the remote flag with
     */
    public static void setRemoteFlag(Context context, boolean flag) {
        if (context != null && appContext == null)
            appContext = context.getApplicationContext();
        if (appContext != null)
            InternalAdConfig.setRemoteFlag(flag);
    }

    /**
     * Checks whether the remote flag has been set to a certain value
     * @param context to use when fetching the flag
     * @param defaultFlag default value
     * @return the flag value, or false if no context is available
     */
    public static boolean isRemoteFlagSet(Context context, boolean defaultFlag) {
        if (context != null && appContext == null)
            appContext = context.getApplicationContext();
        // With no context available, the answer is false whatever defaultFlag is.
        if (appContext != null)
            return InternalAdConfig.isRemoteFlagSet(defaultFlag);
        else
            return false;
    }

    public static int getTimeoutMs() {
        return timeoutMs;
    }
}
