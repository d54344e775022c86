/*
 * Keeps one NativeAdLoader per config key and rebuilds that map when the configuration changes.
 * updateConfigs compares the new list with the stored one, clears all loaders if they differ, then
 * gets or creates a loader for each entry. It also records which keys are unusable: those with no
 * loader, and banner or video loaders while that type is switched off. The banner and video flags
 * should be set before updateConfigs, because they are only checked there.
 */
package com.cmcm.cmadsdk.adsdk.nativead;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.cmcm.cmadsdk.adsdk.AdManager;
import com.cmcm.cmadsdk.adsdk.AdSdk;
import com.cmcm.cmadsdk.adsdk.config.ConfigItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAdManager {
    private final Map<String, NativeAdLoader> adLoaderMap =
            new HashMap<String, NativeAdLoader>();

    /**
     * Rebuilt on every updateConfigs call.
     */
    final List<String> unusableKeys = new ArrayList<String>();
    //相关配置
    List<ConfigItem> configs = new ArrayList<ConfigItem>();
    boolean videoEnabled = false;
    boolean bannerEnabled = false;

    // 判断新旧的配置是否相同
    private boolean sameConfigs(List<ConfigItem> newConfig, List<ConfigItem> oldConfig) {
        boolean sameConfigs = false;

        if (newConfig.size() == oldConfig.size()) {
            for (int i = 0; i < oldConfig.size(); ++i) {
                final ConfigItem newSetting = newConfig.get(i);
                final ConfigItem oldSetting = oldConfig.get(i);
                if (newSetting.key == null || newSetting.label == null
                        || !newSetting.key.equalsIgnoreCase(oldSetting.key)
                        || !newSetting.label.equalsIgnoreCase(oldSetting.label)) {
                    return sameConfigs;
                }
            }
            sameConfigs = true;
        }
        return sameConfigs;
    }

    /**
     * 更新广告源的启动配置
     */
    public void updateConfigs(Context context, List<ConfigItem> placementSettings,
                              INativeAd.IAdOnClickListener adListener) {
        if (!sameConfigs(placementSettings, configs)) {
            // A changed configuration drops every cached loader so all are recreated from the new
            // settings.
            configs = placementSettings;
            adLoaderMap.clear();
        }
        unusableKeys.clear();
        for (ConfigItem setting : placementSettings) {
            NativeAdLoader loader = getOrCreateLoader(context, setting, adListener);
            // A null loader is stored too, so getLoader returns null for that key.
            adLoaderMap.put(setting.key, loader);
            // unusableKeys ends up holding only the keys with no loader, or a banner or video
            // type whose flag is off. Usable keys are skipped.
            if (loader != null && (bannerEnabled || loader.getAdType() != AdManager.AdType.BANNER)
                    && (videoEnabled || loader.getAdType() != AdManager.AdType.VIDEO)) {
                continue;
            }
            unusableKeys.add(setting.key);
        }
    }

    public NativeAdLoader getOrCreateLoader(Context context, ConfigItem adSettings,
                                               INativeAd.IAdOnClickListener adListener) {
        NativeAdLoader loader = null;
        // Returns null for a missing setting, an empty key or a disabled setting.
        if (adSettings == null || TextUtils.isEmpty(adSettings.key) || !adSettings.isEnabled()) {
            return loader;
        }
        if (adLoaderMap.containsKey(adSettings.key)) {
            loader = adLoaderMap.get(adSettings.key);
        } else {
            // The SDK's created ad must be a NativeAdLoader or the cast throws; the click listener
            // is only set on new loaders.
            loader = (NativeAdLoader) AdSdk.getImpl().createAd(context, adSettings);
            if (loader != null) {
                loader.setClickListener(adListener);
                adLoaderMap.put(adSettings.key, loader);
            }
        }
        return loader;
    }

    public NativeAdLoader getLoader(Object placementId) {
        // Returns null for unknown keys.
        return adLoaderMap.containsKey(placementId) ? adLoaderMap.get(placementId) : null;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public void setBannerEnabled(boolean bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
    }
}
