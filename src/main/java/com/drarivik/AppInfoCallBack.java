/*
 * Supplies app and device identity strings to the cloud-config callback interface. Version,
 * package, app name, platform, code, extra and reserved values are fixed constants. Locale,
 * Android ID, manufacturer and model are read through the shared application instance's context on
 * each call, and the advertising ID comes from a singleton manager. Most device lookups replace
 * null with an empty string or "none".
 */
package com.drarivik;

import com.cmcm.agent.DeviceInfo;
import com.cmcm.cmadsdk.utils.DeviceUtils;
import com.cmcm.cmadsdk.utils.gaid.AdvertisingIdManager;
import com.drarivik.browser.KApplication;
import com.drarivik.cloudconfig.callback.InnerExtendCallBack;

import java.util.Locale;

/**
 * 
 * 获取app信息
 */
public class AppInfoCallBack implements InnerExtendCallBack {

    @Override
    public String getVersionName() {
        return "5.22.21.0051";
    }

    @Override
    public String getPkgName() {
        return "com.telbenex.cc";
    }

    @Override
    public String getLanguage() {
        Locale locale = DeviceUtils.getLocale(KApplication.getInstance().getContext());
        if (locale == null) {
            return "";
        } else {
            // Joins language and country with an underscore, so English with country US gives
            // "en_US", and a locale with no country gives "en_".
            return locale.getLanguage() + "_" + locale.getCountry();
        }
    }

    @Override
    public String getDeviceId() {
        String androidId = DeviceInfo.getAndroidId(KApplication.getInstance().getContext());
        // A null or empty Android ID falls back to the literal "none", so this getter never
        // returns null or empty.
        if (androidId != null && !androidId.isEmpty()) {
            return androidId;
        } else {
            return "none";
        }
    }

    @Override
    public String getGaid() {
        // Returned exactly as the manager gives it, with no null substitution like the other
        // device getters.
        return AdvertisingIdManager.getInstance().getAdvertisingId();
    }

    @Override
    public String getExtra() {
        return "";
    }

    @Override
    public String getPlatform() {
        return "android";
    }

    @Override
    public String getReserved() {
        return "";
    }

    @Override
    public String getCode() {
        // The code number is sent as decimal text, here "14".
        return Integer.toString(14);
    }

    @Override
    public String getAppName() {
    	return "CMB國際版";
    }

    @Override
    public String getManufacturer() {
        String deviceManufacturer = DeviceUtils.getManufacturer(KApplication.getInstance().getContext());
        // A null manufacturer becomes an empty string.
        return deviceManufacturer == null ? "" : deviceManufacturer;
    }

    @Override
    public String getModel() {
        String deviceModel = DeviceUtils.getModel(KApplication.getInstance().getContext());
        return deviceModel == null ? "" : deviceModel;
    }
}
