package com.drarivik.cloudconfig.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigManager;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigUpdater;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigValues;
import com.drarivik.cloudconfig.deepcloudconfig.ConfigInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供跨进程的一些功能
 */
public class CloudConfigService extends Service {
    /**
     * Built once in onCreate, so every onBind call hands out the same binder instance.
     */
    private CloudConfigBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any bind, since the system calls onCreate ahead of onBind.
        binder = new CloudConfigBinder();
    }

    /**
     * Returns null rather than an empty list when infos is null or empty, so getConfigNames can
     * yield null.
     */
    private List<String> extractNames(List<ConfigInfo> infos) {
        List<String> result = null;
        if(infos != null && infos.size() > 0) {
            result = new ArrayList<>();
            for(ConfigInfo info : infos) {
                result.add(info.getName());
            }
        }

        return result;
    }

    /**
     * Every call is forwarded to singletons in the service's own process, so remote clients read
     * that process's config state.
     */
    private final class CloudConfigBinder extends ICloudConfigService.Stub {
        @Override
        public String getString(int priority, String module) {
            return CloudConfigManager.getInstance().getConfigString(priority, module);
        }

        @Override
        public List<ConfigInfo> getConfigInfos(int priority, String module) {
            return CloudConfigManager.getInstance().getConfigInfos(priority, module);
        }

        @Override
        public void refresh() {
            CloudConfigUpdater.getInstance().pullConfig();
        }

        @Override
        public void fetchByTag(String tag) {
            CloudConfigUpdater.getInstance().fetchByTag(tag);
        }

        @Override
        public List<String> getConfigNames(int priority, String module) {
            // Names keep the order of the ConfigInfo list they come from.
            return extractNames(CloudConfigManager.getInstance().getConfigInfos(priority, module));
        }

        @Override
        public String getStringWithDefault(int priority, String module, String key, String defaultValue) {
            return CloudConfigValues.getString(priority, module, key, defaultValue);
        }

        @Override
        public int getInt(int priority, String module, String key, int defaultValue) {
            return CloudConfigValues.getInt(priority, module, key, defaultValue);
        }

        @Override
        public long getLong(int priority, String module, String key, long defaultValue) {
            return CloudConfigValues.getLong(priority, module, key, defaultValue);
        }

        @Override
        public boolean getBoolean(int priority, String module, String key, boolean defaultValue) {
            return CloudConfigValues.getBoolean(priority, module, key, defaultValue);
        }

        @Override
        public double getDouble(int priority, String module, String key, double defaultValue) {
            return CloudConfigValues.getDouble(priority, module, key, defaultValue);
        }
    }
}
