package com.cmcm.cmadsdk.adsdk.nativead;

import android.content.Context;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.cmcm.cmadsdk.ads.INativeAdLoaderListener;
import com.cmcm.cmadsdk.adsdk.AdRequestHandler;
import com.cmcm.cmadsdk.adsdk.base.INativeReqeustCallBack;
import com.cmcm.cmadsdk.adsdk.config.ConfigItem;
import com.cmcm.cmadsdk.adsdk.config.RequestConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one ad position's requests: it asks the position's configured sources one after another,
 * highest priority first, until one of them has an ad, and tells the listener whether any did.
 */
public class NativeAdController implements INativeReqeustCallBack {
    /** No source is configured for the position. */
    public static final int ERROR_NO_CONFIG = 10001;
    /** Every configured source failed. */
    public static final int ERROR_NO_FILL = 10002;

    private final Context context;
    private final String placementId;
    private final NativeAdManager manager = new NativeAdManager();
    private INativeAdLoaderListener adListener;
    private AdRequestHandler requestHandler;
    private boolean useCache = true;
    private int adType;
    private List<ConfigItem> configs = new ArrayList<ConfigItem>();
    private int nextIndex;

    public NativeAdController(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(INativeAdLoaderListener listener) {
        this.adListener = listener;
    }

    public void setRequestHandler(AdRequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    /**
     * A request that doesn't use the cache reads the saved config again before it starts.
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * The kind of position asking (1 home card, 5 banner, 6 list or bottom), passed to the
     * loaders as where the request came from.
     */
    public void setAdType(int adType) {
        this.adType = adType;
    }

    public synchronized void load() {
        if (!useCache) {
            RequestConfig.getInstance().refresh(true);
        }
        configs = RequestConfig.getInstance().getConfigItems(placementId);
        if (configs.isEmpty()) {
            notifyFailed(ERROR_NO_CONFIG);
            return;
        }
        manager.updateConfigs(context, configs, null);
        nextIndex = 0;
        loadNext();
    }

    private synchronized void loadNext() {
        while (nextIndex < configs.size()) {
            ConfigItem config = configs.get(nextIndex++);
            NativeAdLoader loader = manager.getLoader(config.key);
            if (loader == null || manager.unusableKeys.contains(config.key)) {
                continue;
            }
            loader.setCallBack(this);
            loader.setRequestHandler(requestHandler);
            loader.setRequestFrom(adType);
            loader.loadAds();
            return;
        }
        notifyFailed(ERROR_NO_FILL);
    }

    /**
     * Takes the next waiting ad, from the highest priority source that has one.
     */
    public synchronized INativeAd getAd() {
        for (ConfigItem config : configs) {
            NativeAdLoader loader = manager.getLoader(config.key);
            if (loader == null) {
                continue;
            }
            List<INativeAd> ads = loader.loadAds(1);
            if (!ads.isEmpty()) {
                return ads.get(0);
            }
        }
        return null;
    }

    @Override
    public void onAdsLoaded(String placementId) {
        INativeAdLoaderListener listener = adListener;
        if (listener != null) {
            listener.onAdsLoaded();
        }
    }

    @Override
    public void onAdsFailed(String placementId, String reason) {
        loadNext();
    }

    private void notifyFailed(int errorCode) {
        INativeAdLoaderListener listener = adListener;
        if (listener != null) {
            listener.onAdsFailed(errorCode);
        }
    }
}
