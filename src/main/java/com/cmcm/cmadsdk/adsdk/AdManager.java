package com.cmcm.cmadsdk.adsdk;

import android.text.TextUtils;

/**
 * Ad types that the SDK's loaders hand out, and which ads come from the SDK's own network.
 */
public class AdManager {

    public enum AdType {
        NATIVE,
        BANNER,
        VIDEO
    }

    /**
     * Ad keys name their source before the first "_" ("cm_1001"); the "cm" source is the SDK's
     * own network.
     */
    public static boolean isOrionAd(String adKey) {
        if (TextUtils.isEmpty(adKey)) {
            return false;
        }
        return adKey.split("_")[0].equalsIgnoreCase("cm");
    }
}
