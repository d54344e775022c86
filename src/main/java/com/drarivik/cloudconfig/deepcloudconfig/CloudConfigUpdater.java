package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.Context;
import android.util.Log;

import com.drarivik.cloudconfig.base.CloudConfigManager;

/**
 * Brings the in-memory cloud config up to date with the copy on the device. Nothing is pulled
 * before the cloud config has been started.
 */
public class CloudConfigUpdater {
    private static final CloudConfigUpdater instance = new CloudConfigUpdater();

    public static CloudConfigUpdater getInstance() {
        return instance;
    }

    /**
     * Makes sure the config folder exists, so the config can be saved there.
     */
    public void initialize() {
        Context context = CloudConfigManager.getContext();
        if (context == null) {
            throw new IllegalStateException("cloud config not initialized");
        }
        context.getDir("deep_cloud_config", Context.MODE_PRIVATE);
    }

    public boolean pullConfig() {
        if (!CloudConfigManager.isStarted()) {
            return false;
        }
        Log.d("CloudConfigUpdater", "pull config for " + CloudConfigManager.getProductInfo());
        return DeepCloudConfigLoader.getInstance().load();
    }

    /**
     * Reloads only the items of one section.
     */
    public boolean fetchByTag(String section) {
        if (!CloudConfigManager.isStarted()) {
            return false;
        }
        return DeepCloudConfigLoader.getInstance().load(section);
    }
}
