package com.drarivik.cloudconfig.deepcloudconfig;

import android.content.Context;
import android.util.Log;

import com.drarivik.cloudconfig.base.CloudConfigManager;
import com.drarivik.cloudconfig.util.JsonFileReader;

import org.json.JSONObject;

import java.io.File;

/**
 * Loads the cloud config that is kept on the device, app_deep_cloud_config/cloudmsgadv.json, into
 * memory.
 */
public class DeepCloudConfigLoader {
    private static final String DIR_NAME = "deep_cloud_config";
    private static final String FILE_NAME = "cloudmsgadv.json";
    private static final DeepCloudConfigLoader instance = new DeepCloudConfigLoader();

    public static DeepCloudConfigLoader getInstance() {
        return instance;
    }

    /**
     * Loads every section; false when there is no context yet or the file is missing or broken.
     */
    public boolean load() {
        return load(null);
    }

    boolean load(String section) {
        Context context = CloudConfigManager.getContext();
        if (context == null) {
            return false;
        }
        File file = new File(context.getDir(DIR_NAME, Context.MODE_PRIVATE), FILE_NAME);
        if (!file.exists()) {
            return false;
        }
        try {
            JSONObject data = JsonFileReader.read(file);
            com.drarivik.cloudconfig.deepcloudconfig.CloudConfigManager.getInstance().load(data, section);
            return true;
        } catch (Exception e) {
            Log.w("DeepCloudConfigLoader", "cloud config not loaded: " + e);
            return false;
        }
    }
}
