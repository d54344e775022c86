/*
 * Loads native ads through a NativeAdManager and buffers them in an AdCache, reporting the outcome
 * to a one-shot load listener. The constructor wires both objects; loadAd and showAd start a sync
 * or async load only when the cache is ready and otherwise fail with -102. When the manager
 * reports success, every pending ad is drained into the cache, and the listener hears success or
 * -101. Show events from the cache are forwarded to showListener.
 */
package com.cmcm.ad;

import android.content.Context;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.cmcm.cmadsdk.ads.INativeAdLoaderListener;
import com.cmcm.cmadsdk.adsdk.nativead.NativeAdManager;

import java.util.List;

/**
 * 展示回调模式，需要展示后自己回调
 */
public class CallbackNativeAdLoader extends BaseAdLoader implements INativeAdLoaderListener {
    private NativeAdManager nativeLoader;
    private AdCache adCache;

    public CallbackNativeAdLoader(Context context, String adType) {
        super(context, adType);
        initialize(context, adType);
    }

    /**
     * Called only from the constructor. The show callback reads showListener when an ad is shown,
     * so it can be set after construction.
     */
    private void initialize(Context context, String adType) {
        if (adCache == null) {
            adCache = new AdCache(adType, context);
            adCache.setOnShowAdCallback(new AdCache.OnShowAdCallback() {
                @Override
                public void onShowAd() {
                    if (CallbackNativeAdLoader.this.showListener != null) {
                        CallbackNativeAdLoader.this.showListener.onAdShown();
                    }
                }
            });
        }
        if (nativeLoader == null) {
            // Must follow super(), which provides context and posId.
            nativeLoader = new NativeAdManager(context, posId, 5);
            nativeLoader.setAdListener(this);
        }
    }

    @Override
    public void loadAd() {
        // An unready cache fails at once with -102 and no request is made.
        if (adCache.isReady()) {
            nativeLoader.loadSync();
        } else {
            onAdsFailed(-102);
        }
    }

    @Override
    public void onAdsFailed(int error) {
        // The listener is cleared after one report, so later results are dropped until a new
        // listener is set.
        if (loadListener != null) {
            loadListener.onAdLoadFailed(error);
            loadListener = null;
        }
    }

    @Override
    public void showAd() {
        if (adCache.isReady()) {
            // Unlike loadAd, the show path starts the asynchronous load.
            nativeLoader.loadAsync();
        } else {
            onAdsFailed(-102);
        }
    }

    @Override
    public List<INativeAd> getAds() {
        return adCache.getAdList();
    }

    @Override
    public INativeAd pollAd() {
        return adCache.getAd();
    }

    @Override
    public void onAdsLoaded() {
        INativeAd ad = nativeLoader.getNativeAd();
        // Pulls ads until the manager returns null, moving every pending ad into the cache.
        while (ad != null) {
            adCache.addAd(ad);
            ad = nativeLoader.getNativeAd();
        }
        // Success is judged by the cache's state after draining, not by how many ads this round
        // produced.
        if (adCache.isLoaded()) {
            if (loadListener != null) {
                loadListener.onAdLoaded();
                loadListener = null;
            }
        } else {
            // Reported as -101 when the cache is still not loaded after a reported success.
            onAdsFailed(-101);
        }
    }

}
