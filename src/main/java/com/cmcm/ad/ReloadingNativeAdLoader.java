/*
 * Loads native ads into an AdCache through a NativeAdManager built from the base class's mContext
 * and mAdType, in the same sequence as the other loaders. loadAd and showAd request a sync or
 * async load only when the cache is ready, otherwise reporting -102. onLoadSuccess moves every
 * pending ad into the cache and reports success, or -101 when the cache is not loaded. Results
 * reach mLoadListener once, and cache show events reach mShowListener.
 */
package com.cmcm.ad;

import android.content.Context;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.cmcm.cmadsdk.ads.INativeAdLoaderListener;
import com.cmcm.cmadsdk.adsdk.nativead.NativeAdManager;

import java.util.List;

/**
 * 续命模式
 */
public class ReloadingNativeAdLoader extends BaseAdLoader implements INativeAdLoaderListener {
    private NativeAdManager nativeLoader;
    private AdCache adCache;

    public ReloadingNativeAdLoader(Context context, String adType) {
        super(context, adType);
        initialize(context, adType);
    }

    private void initialize(Context context, String adType) {
        if (adCache == null) {
            adCache = new AdCache(adType, context);
            adCache.setOnShowAdCallback(new AdCache.OnShowAdCallback() {
                @Override
                public void onShowAd() {
                    // The listener is looked up at show time, so setting it after construction
                    // still takes effect.
                    if (ReloadingNativeAdLoader.this.mShowListener != null) {
                        ReloadingNativeAdLoader.this.mShowListener.onAdShown();
                    }
                }
            });
        }
        if (nativeLoader == null) {
            // Built from the inherited fields, not the constructor parameters.
            nativeLoader = new NativeAdManager(mContext, mAdType, 6);
            nativeLoader.setAdListener(this);
        }
    }

    @Override
    public void loadAd() {
        if (adCache.isReady()) {
            nativeLoader.loadSync();
        } else {
            onLoadFailed(-102);
        }
    }

    @Override
    public void onLoadFailed(int error) {
        // Cleared after reporting, so each registered listener hears one outcome.
        if (mLoadListener != null) {
            mLoadListener.onAdLoadFailed(error);
            mLoadListener = null;
        }
    }

    @Override
    public void showAd() {
        if (adCache.isReady()) {
            // The show path uses the asynchronous load, and loadAd the synchronous one.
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
        // Drains until null so that every ad the manager holds ends up in the cache.
        while (ad != null) {
            adCache.addAd(ad);
            ad = nativeLoader.getNativeAd();
        }
        if (adCache.isLoaded()) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoaded();
                mLoadListener = null;
            }
        } else {
            // -101 means the manager signalled success but the cache still reports not loaded.
            onLoadFailed(-101);
        }
    }

}
