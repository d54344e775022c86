/*
 * Keeps one page's native ad loaders in a map keyed by config key and records which keys cannot be
 * used. loadConfigs is the entry point: it clears the map only when the config list differs from
 * the previous one, then fetches or creates a loader for each config and marks keys whose loader
 * is null or whose type is currently disallowed. The banner and video flags are read only inside
 * loadConfigs, so their setters must run before it for the result to reflect them.
 */
package com.cmcm.cmadsdk.adsdk.nativead;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.cmcm.cmadsdk.adsdk.AdManager.AdType;
import com.cmcm.cmadsdk.adsdk.CMAdSdk;
import com.cmcm.cmadsdk.adsdk.config.WeightedConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * NativeAdLoader的存取管理类，单页面内负责NativeAdLoader的存储访问调度
 */

public class NativeAdCache {

    /**
     * Values may be null when creation failed or the config was rejected; such entries stay until
     * the config list changes.
     */
    private final Map<String, NativeAdLoader> adCache = new HashMap<>();

    /**
     * Keys whose loader is null or whose ad type is disallowed, valid after the latest loadConfigs
     * call.
     */
    final List<String> unusableKeys = new ArrayList<>();
    // 当前页面下的所有configs
    List<WeightedConfig> configs = new ArrayList<>();
    boolean videoAllowed = false;
    boolean bannerAllowed = false;

    private boolean sameConfigs(List<WeightedConfig> newConfigs, List<WeightedConfig> oldConfigs) {
        if (newConfigs.size() != oldConfigs.size()) {
            return false;
        }

        // Compares in order and case-insensitively on key and tag, so key "A", tag "x" matches
        // "a", "X", but the same configs reordered count as a change; a null key or tag in the new
        // list always counts as a change.
        for (int i = 0; i < oldConfigs.size(); i++) {
            WeightedConfig newConfig = newConfigs.get(i);
            WeightedConfig oldConfig = oldConfigs.get(i);
            if (null == newConfig.key
                    || null == newConfig.tag
                    || !newConfig.key.equalsIgnoreCase(oldConfig.key)
                    || !newConfig.tag.equalsIgnoreCase(oldConfig.tag)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 检索或创建广告加载器
     *
     * @param context  上下文
     * @param config   广告的软配置信息
     * @param listener 广告点击事件回调接口
     * @return 返回对应广告加载器
     */
    public NativeAdLoader getOrCreate(Context context, WeightedConfig config, INativeAd.IAdOnClickListener listener) {
        NativeAdLoader loader = null;
        // 如果缓存中没有，则按照SDK的逻辑创建。
        if (config != null
                && !TextUtils.isEmpty(config.key)
                && config.isWeighted()) {
            // Checking containsKey rather than null means a cached null is returned as is, so
            // creation is not retried for that key until the map is cleared.
            if (adCache.containsKey(config.key)) {
                loader = adCache.get(config.key);
            } else {
                loader = (NativeAdLoader)CMAdSdk.getAdSdkProvider().createNativeAd(context, config);
                if (null != loader) {
                    loader.setClickListener(listener);
                    adCache.put(config.key, loader);
                }
            }
        }
        return loader;
    }

    /**
     * Returns null both for unknown keys and for keys cached with a failed loader.
     */
    public NativeAdLoader get(Object key) {
        if (adCache.containsKey(key)) {
            return adCache.get(key);
        }
        return null;
    }

    /**
     * 读取当前页面的config配置信息，用key值区分缓存的广告加载器，并记录不可用的key
     *
     * @param context      上下文 用于初始化广告信息
     * @param adConfigs    软配置信息，这里用于更新
     * @param listener     广告点击事件回调接口
     */
    public void loadConfigs(Context context, List<WeightedConfig> adConfigs, INativeAd.IAdOnClickListener listener) {
        // Clearing only on change lets repeated calls with the same list reuse existing loaders.
        if (!sameConfigs(adConfigs, configs)) {
            configs = adConfigs;
            // 配置变化时清空缓存
            adCache.clear();
        }
        // unusableKeys collects the unusable keys and is rebuilt on every call.
        unusableKeys.clear();

        for (WeightedConfig adConfig : adConfigs) {
            // 广告的配置信息
            NativeAdLoader loader = getOrCreate(context, adConfig, listener);
            adCache.put(adConfig.key, loader); // 即使创建失败，也放入缓存
            // With bannerAllowed false, a BANNER loader stays cached but its key is still listed
            // as unusable.
            if (null == loader // 广告未创建成功，则不可用
                    || (!bannerAllowed && loader.getAdType() == AdType.BANNER)
                    || (!videoAllowed && loader.getAdType() == AdType.VIDEO)) {
                unusableKeys.add(adConfig.key);
            }
        }
    }

    public void setVideoAllowed(boolean videoAllowed) {
        this.videoAllowed = videoAllowed;
    }

    public void setBannerAllowed(boolean bannerAllowed) {
        this.bannerAllowed = bannerAllowed;
    }
}
