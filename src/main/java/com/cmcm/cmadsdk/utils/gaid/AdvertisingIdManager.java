/*
 * Singleton that returns the advertising ID from the SDK's advertising-id info and keeps the last
 * non-empty value it saw, so a later call still returns that value when the info is missing or
 * reports nothing.
 */
package com.cmcm.cmadsdk.utils.gaid;

import android.text.TextUtils;

import com.cmcm.cmadsdk.adsdk.AdSdk;
import com.cmcm.cmadsdk.adsdk.IAdvertisingIdInfo;

public class AdvertisingIdManager {

    private static AdvertisingIdManager instance = null;

    private boolean initialized = false;

    private boolean trackingLimited = false;

    private String advertisingId = "";

    private boolean loading = false;

    private AdvertisingIdManager() {
    }

    public String getAdvertisingId() {
        String advertisingId = "";
        IAdvertisingIdInfo advertisingIdInfo = AdSdk.getAdvertisingIdInfo();
        if (advertisingIdInfo != null) {
            advertisingId = advertisingIdInfo.getAdvertisingId();
        }
        // A null or empty result from the info leaves the stored value unchanged; it is only
        // overwritten by a new non-empty ID.
        if (!TextUtils.isEmpty(advertisingId)) {
            this.advertisingId = advertisingId;
        }
        return this.advertisingId;
    }

    public static AdvertisingIdManager getInstance() {
        if (instance == null) {
            instance = new AdvertisingIdManager();
        }

        return instance;
    }
}
