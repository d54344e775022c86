/*
 * Loads one or more native ads into an AdCache through a NativeAdManager and reports the result to
 * mLoadListener once. Unlike the other loaders, it sets no show callback on the cache, so show
 * events are not forwarded to any listener. Loads run only when the cache is ready, otherwise
 * failing with -102. On success, pending ads are drained into the cache and -101 is reported if it
 * is still not loaded.
 */
package com.cmcm.ad;

import android.content.Context;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.cmcm.cmadsdk.ads.INativeAdLoaderListener;
import com.cmcm.cmadsdk.adsdk.nativead.NativeAdManager;

import java.util.List;

/**
 * 简单模式，仅拉取，处理1个或多个Ad对象
 */
public class SimpleNativeAdLoader extends BaseAdLoader implements INativeAdLoaderListener {
    private NativeAdManager nativeLoader;
    private AdCache adCache;

    public SimpleNativeAdLoader(Context context, String adType) {
        super(context, adType);
        initialize(context, adType);
    }

    private void initialize(Context context, String adType) {
        if (adCache == null) {
            // No OnShowAdCallback is attached, so mShowListener is never notified through the
            // cache.
            adCache = new AdCache(adType, context);
        }
        if (nativeLoader == null) {
            nativeLoader = new NativeAdManager(mContext, mAdType, 1);
            nativeLoader.setAdListener(this);
        }
    }

    @Override
    public void loadAd() {
        // Gated on cache readiness, and failure is reported through the same path as load errors.
        if (adCache.isReady()) {
            nativeLoader.loadSync();
        } else {
            onLoadFailed(-102);
        }
    }

    @Override
    public void onLoadFailed(int error) {
        // Cleared after one report, so repeated failures notify the listener only once.
        if (mLoadListener != null) {
            mLoadListener.onAdLoadFailed(error);
            mLoadListener = null;
        }
    }

    @Override
    public void showAd() {
        if (adCache.isReady()) {
            nativeLoader.loadAsync();
        } else {
            onLoadFailed(-102);
        }
    }

    @Override
    public List<INativeAd> getAdList() {
        return adCache.getAdList();
    }

    @Override
    public INativeAd getAd() {
        return adCache.getAd();
    }

    @Override
    public void onLoadSuccess() {
        INativeAd ad = nativeLoader.getNativeAd();
        // Moves every ad the manager yields into the cache until it returns null.
        while (ad != null) {
            adCache.addAd(ad);
            ad = nativeLoader.getNativeAd();
        }
        // The cache state after draining decides between success and -101.
        if (adCache.isLoaded()) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoaded();
                mLoadListener = null;
            }
        } else {
            onLoadFailed(-101);
        }
    }

}
