/*
 * Gates device identifiers on ad consent. While SdkSettings.isAdsEnabled(true) is false,
 * getDeviceId and getGaid return an empty string and the two flag getters return "1". The Android
 * ID is read once from system settings and kept in a static field guarded by a lock. The
 * advertising ID is requested from AdvertisingIdManager on every call.
 */
package com.cmcm.cmadsdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.cmcm.cmadsdk.adsdk.AdSdk;
import com.cmcm.cmadsdk.internal.settings.SdkSettings;
import com.cmcm.cmadsdk.utils.gaid.AdvertisingIdManager;

public class DeviceIds {
    private static final Object lock = new Object();
    private static String cachedAndroidId = "";

    /**
     * The consent check sits here and not in getAndroidId, so a caller that uses getAndroidId
     * directly gets the ID whatever the setting.
     */
    public static String getDeviceId() {
        String deviceId = "";
        boolean collect = SdkSettings.isAdsEnabled(true);
        if (collect) {
            deviceId = getAndroidId();
        }
        return deviceId;
    }

    public static String getGaid() {
        String gaid = "";
        boolean collect = SdkSettings.isAdsEnabled(true);
        if (collect) {
            gaid = AdvertisingIdManager.getInstance().getAdvertisingId();
        }
        return gaid;
    }

    /**
     * Gives the same result as getOptOutFlag: "1" when ads are disabled, "0" otherwise.
     */
    public static String getLimitAdTracking() {
        String limitAdTracking = "0";
        boolean trackingLimited;
        boolean collect = SdkSettings.isAdsEnabled(true);
        trackingLimited = !collect;
        if (trackingLimited) {
            limitAdTracking = "1";
        }
        return limitAdTracking;
    }

    /**
     * Returns "1" only when the user has not allowed ads to use their data, otherwise "0".
     */
    public static String getOptOutFlag() {
        String optOutFlag = "0";
        boolean limitEnabled = !SdkSettings.isAdsEnabled(true);
        if (limitEnabled) {
            optOutFlag = "1";
        }
        return optOutFlag;
    }

    public static String getAndroidId() {
        Context context = AdSdk.getContext();
        // Double-checked: the outer test skips the lock once a value is cached, and the inner test
        // stops two threads from both querying settings. An empty or failed lookup is not stored,
        // so this call returns "" and the next call tries again.
        if (TextUtils.isEmpty(cachedAndroidId)) {
            synchronized (lock) {
                if (TextUtils.isEmpty(cachedAndroidId)) {
                    try {
                        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (!TextUtils.isEmpty(androidId)) {
                            cachedAndroidId = androidId;
                        }
                    } catch (Exception ignore) {

                    }
                }
            }
        }
        return cachedAndroidId;
    }
}
