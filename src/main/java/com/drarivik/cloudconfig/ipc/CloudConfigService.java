/*
 * Android bound service that exposes the cloud config store to other processes. onCreate builds
 * one CloudConfigBinder and onBind hands that same instance to every client. Each binder call
 * forwards to the CloudConfigManager or CloudConfigUpdater singletons or to the static
 * CloudConfigValues getters, so the service keeps no config state of its own.
 */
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
     * Set in onCreate, which the Android lifecycle runs before onBind, so onBind does not see it
     * unset.
     */
    private CloudConfigBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new CloudConfigBinder();
    }

    /**
     * Maps config infos to their names in list order. It returns null rather than an empty list
     * when the input is null or empty, and that null is what getConfigNames sends back.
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
     * Remote calls arrive on this process's binder threads, so the singletons it forwards to are
     * reached from threads other than the main one.
     */
    private final class CloudConfigBinder extends ICloudConfigService.Stub {
        @Override
        public String getString(int funcType, String section) {
            return CloudConfigManager.getInstance().getConfigString(funcType, section);
        }

        @Override
        public List<ConfigInfo> getConfigInfos(int funcType, String section) {
            return CloudConfigManager.getInstance().getConfigInfos(funcType, section);
        }

        @Override
        public void refresh() {
            // Starts a pull through the updater; no data travels back in the reply, so callers see
            // new values only through their own later reads.
            CloudConfigUpdater.getInstance().pullConfig();
        }

        @Override
        public void fetchByTag(String tag) {
            CloudConfigUpdater.getInstance().fetchByTag(tag);
        }

        @Override
        public List<String> getConfigNames(int funcType, String section) {
            return extractNames(CloudConfigManager.getInstance().getConfigInfos(funcType, section));
        }

        /**
         * Keyed lookups go through CloudConfigValues with the caller's default for each type,
         * while the section-only getters above use CloudConfigManager.
         */
        @Override
        public String getStringWithDefault(int funcType, String section, String key, String defaultValue) {
            return CloudConfigValues.getString(funcType, section, key, defaultValue);
        }

        @Override
        public int getInt(int funcType, String section, String key, int defaultValue) {
            return CloudConfigValues.getInt(funcType, section, key, defaultValue);
        }

        @Override
        public long getLong(int funcType, String section, String key, long defaultValue) {
            return CloudConfigValues.getLong(funcType, section, key, defaultValue);
        }

        @Override
        public boolean getBoolean(int funcType, String section, String key, boolean defaultValue) {
            return CloudConfigValues.getBoolean(funcType, section, key, defaultValue);
        }

        @Override
        public double getDouble(int funcType, String section, String key, double defaultValue) {
            return CloudConfigValues.getDouble(funcType, section, key, defaultValue);
        }
    }
}
