package com.cmcm.cmadsdk.adsdk.utils;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.device.BrowserPrefs;

/**
 * Ad state that the app's reports carry.
 */
public class AdSdkUtils {

    /**
     * "1" while the user keeps ads on the home page, "0" once they turned them off.
     */
    public static String getHomepageAdEnabled() {
        return BrowserPrefs.getInstance(KApplication.getInstance()).isAdvSettingLocal() ? "1" : "0";
    }
}
