/*
 * Prefetches native ads into an AdCache through a NativeAdManager built from the base class's
 * mContext and mAdType. loadAd and showAd start a sync or async load only when the cache is ready,
 * and otherwise fail with -102. onLoadSuccess drains every pending ad into the cache and reports
 * success, or -101 when the cache is not loaded. Results go once to mLoadListener, and cache show
 * events go to mShowListener.
 */
package com.cmcm.ad;

import android.content.Context;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.cmcm.cmadsdk.ads.INativeAdLoaderListener;
import com.cmcm.cmadsdk.adsdk.nativead.NativeAdManager;

import java.util.List;

/**
 * 预拉取模式
 */
public class PrefetchNativeAdLoader extends BaseAdLoader implements INativeAdLoaderListener {
    private NativeAdManager nativeLoader;
    private AdCache adCache;

    public PrefetchNativeAdLoader(Context context, String adType) {
        super(context, adType);
        initialize(context, adType);
    }

    private void initialize(Context context, String adType) {
        if (adCache == null) {
            adCache = new AdCache(adType, context);
            adCache.setOnShowAdCallback(new AdCache.OnShowAdCallback() {
                @Override
                public void onShowAd() {
                    // mShowListener is read when the ad is shown, so it may be set after
                    // construction.
                    if (PrefetchNativeAdLoader.this.mShowListener != null) {
                        PrefetchNativeAdLoader.this.mShowListener.onAdShown();
                    }
                }
            });
        }
        if (nativeLoader == null) {
            // Uses the inherited mContext and mAdType rather than the parameters, which only feed
            // the AdCache.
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
        // The listener is cleared after one report, so a second result before re-registration is
        // dropped.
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
        // Loops until the manager returns null, moving every pending ad into the cache.
        while (ad != null) {
            adCache.addAd(ad);
            ad = nativeLoader.getNativeAd();
        }
        // Success depends on the cache's state after draining.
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
