package com.drarivik.cloudconfig.callback;

/**
 * What the app tells the cloud config about itself when it asks for config.
 */
public interface InnerCallBack {
    String getPackageName();

    String getChannel();

    String getPid();

    String getAppVersion();

    String getLanguage();

    String getCountry();
}
