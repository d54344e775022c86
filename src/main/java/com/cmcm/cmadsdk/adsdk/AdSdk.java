/*
 * Holds the SDK's process-wide static state and is the entry point callers use to start it.
 * initSdk validates the publisher ID, stores the context and settings, then hands a Runnable to
 * TaskPoster. That Runnable registers broadcast receivers and creates the implementation object by
 * reflection before calling its initRequestConfig. The settings helpers adopt an application
 * context when none is stored yet, and apply or read a setting only once a context is known.
 * getImpl caches the reflected instance, so later calls return the same object.
 */
package com.cmcm.cmadsdk.adsdk;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cmadsdk.internal.ReceiverUtils;
import com.cmcm.cmadsdk.internal.settings.SdkSettings;
import com.cmcm.cmadsdk.utils.CMReceiverUtils;
import com.cmcm.cmadsdk.utils.DeviceIds;
import com.cmcm.cmadsdk.utils.TaskPoster;

import java.util.Hashtable;
import java.util.Map;

/**
 * SDK入口
 */
public abstract class AdSdk {

    private static Context appContext;
    private static String publisherId;
    private static AdSdkBase impl = null;
    private static int retryCount = 0;
    private static boolean adsEnabled = false;
    private static boolean initialized = false;
    private static String extraInfo;
    /**
     * Private with no setter in this class, so getTimeoutMs always returns 500.
     */
    private static int timeoutMs = 500;
    public static  boolean debugMode = false;
    private static Map<String, String> config = new Hashtable<String, String>();
    private static IAdvertisingIdInfo advertisingIdInfo = null;
    
    /**
     * sdk 初始化入口，广告业务方调用SDK的入口
     *
     * @param context
     * @param publisherId   发布商ID
     */
    public static void init(Context context, String publisherId, boolean debugMode, boolean enableCatch, boolean enableLog) {
        initSdk(context, publisherId, debugMode, "", enableCatch, enableLog);
    }
    
    public static void initSdk(Context context, String publisherId, boolean debugMode, String ids, boolean enableCatch, boolean enableLog) {
        
        // TextUtils.isEmpty treats both null and "" as empty, so either throws before any static
        // state changes.
        if (TextUtils.isEmpty(publisherId)) {
            throw new IllegalArgumentException("PublisherID cannot be null or empty");
        }
        AdSdk.debugMode = debugMode;
        // The context is stored as passed, so the helpers called next find appContext set and skip
        // their getApplicationContext fallback.
        AdSdk.appContext = context;
        AdSdk.publisherId = publisherId;
        AdSdk.extraInfo = ids;
        setCacheEnabled(AdSdk.appContext, enableCatch);
        setLogEnabled(AdSdk.appContext, enableLog);

        DeviceIds.getGaid();
        
		TaskPoster.postTask(new Runnable() {
            @Override
            public void run() {
                // 注册广播接收器
                ReceiverUtils.registerReceiver(appContext);
                CMReceiverUtils.registerReceiver(appContext);

                // getImpl returns null if reflection fails, hence the check; in that case this
                // task does not initialize the request config.
                getImpl();//init the factory to load classes
                if (null != impl) {
                    impl.initRequestConfig();
                }
            }
        }); 
        
    }

    public static IAdvertisingIdInfo getAdvertisingIdInfo() {
        return advertisingIdInfo;
    }
    /**
     * @param context
     * @param debug log开关
     */
    public static void setLogEnabled(Context context, boolean debug) {
        // Only fills appContext when nothing is stored yet; an existing context is never replaced
        // here.
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (null != appContext) {
        	SdkSettings.setLogEnabled(debug);
        }
    }
    
    /**
     * @param context
     * @return true if ads enable
     */
    public static boolean isAdsEnabled(Context context, boolean configAdsEnabled) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (null != appContext) {
        	return SdkSettings.isAdsEnabled(configAdsEnabled); 
        }
        
        // With no context known, ads count as enabled whatever configAdsEnabled says; for example,
        // isAdsEnabled(null, false) before init returns true.
        return true;
    }

    /**
     * @param context
     * @param enable 缓存开关
     */
    public static void setCacheEnabled(Context context, boolean enable) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (null != appContext) {
        	SdkSettings.setCacheEnabled(enable);
        }
    }
    
    /**
     * @param context 
     * @return true if cacheEnable
     */
    public static boolean isCacheEnabled(Context context, boolean enable) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (null != appContext) {
        	return SdkSettings.isCacheEnabled(enable);
        }
        // Unlike isAdsEnabled, the fallback when no context is known is false.
        return false;
    }
    /**
     * Get current app context.
     *
     * @return Current app context.
     */
    public static Context getContext() {
        return appContext;
    }
    /**
     * Get current app id.
     *
     * @return Current app Id.
     */
    public static String getPublisherId() {
        return publisherId;
    }

    public static AdSdkBase getImpl() {
        // A failed lookup or instantiation is swallowed and leaves impl null, so the next call
        // tries reflection again.
        if (null == impl) {
            Class<?> factoryClass;
            try {
                factoryClass = Class.forName("com.cmcm.cmadsdk.adsdk.b");
                if(null == impl) {
                    impl = (AdSdkBase) factoryClass.newInstance();
                }
            } catch (Exception e) {

            }
        }
        return impl;
    }
    
    public static int getTimeoutMs() {
    	return timeoutMs;
    }

}
