package com.drarivik.cloudconfig.callback;

/**
 * The app and device facts that the deep cloud config sends with its requests.
 */
public interface InnerExtendCallBack {
    String getVersionName();

    String getPkgName();

    String getLanguage();

    String getDeviceId();

    String getGaid();

    String getExtra();

    String getPlatform();

    String getReserved();

    String getCode();

    String getAppName();

    String getManufacturer();

    String getModel();
}
