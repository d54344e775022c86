package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.Context;

import com.drarivik.cloudconfig.base.CloudConfigManager;
import com.drarivik.cloudconfig.callback.InnerExtendCallBack;

/**
 * Sets up the deep cloud config for a process: the context, the app facts it reports, and a first
 * load of the config kept on the device.
 */
public class DeepCloudConfigManager {
    private static final DeepCloudConfigManager instance = new DeepCloudConfigManager();

    private SDKDataListener dataListener;

    public static DeepCloudConfigManager getInstance() {
        return instance;
    }

    /**
     * @param loadNow   load the config kept on the device at once
     * @param start     start the cloud config, so that later pulls update it
     * @param notify    tell the listener once the config has been loaded
     */
    public synchronized void init(Context context, boolean loadNow, boolean start, boolean notify,
                                  InnerExtendCallBack appInfo, SDKDataListener listener) {
        this.dataListener = notify ? listener : null;
        CloudConfigManager.init(context);
        if (appInfo != null) {
            CloudConfigManager.setProductInfo(appInfo.getCode(), appInfo.getPkgName());
        }
        if (start) {
            CloudConfigManager.start();
        }
        if (loadNow && DeepCloudConfigLoader.getInstance().load() && dataListener != null) {
            dataListener.onDataUpdated();
        }
    }
}
