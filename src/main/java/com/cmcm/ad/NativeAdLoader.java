/*
 * Loads native ads through the SDK's NativeAdProvider and keeps them in an AdCache, from which
 * getAds and pollAd read. The provider reports back through the listener methods here. A
 * successful load first drains every ad the provider holds into the cache, and reports success
 * only if the cache is then non-empty. The load listener receives at most one outcome and is then
 * cleared.
 */
package com.cmcm.ad;

import android.content.Context;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.cmcm.cmadsdk.ads.INativeAdLoaderListener;
import com.cmcm.cmadsdk.adsdk.nativead.NativeAdProvider;

import java.util.List;

/**
 * 原生广告加载器
 */
public class NativeAdLoader extends BaseAdLoader implements INativeAdLoaderListener {
    private NativeAdProvider loader;  // 内部使用SDK的Loader实现广告加载
    private AdCache cache;

    public NativeAdLoader(Context context, String posId) {
        super(context, posId);
        init(context, posId);
    }

    private void init(Context context, String posId) {
        if (cache == null) {
            cache = new AdCache(posId, context);
            cache.setShowAdCallback(new AdCache.OnShowAdCallback() {
                @Override
                public void onShown() {
                    if(showListener != null)
                        showListener.onAdShown();
                }
            });
        }
        if(loader == null) {
            // 使用基类保存的Context和posId
            loader = new NativeAdProvider(this.context, this.posId, 6);
            loader.setAdListener(this);
        }
    }

    // 加载成功
    @Override
    public void onAdsLoaded() {
        INativeAd ad = loader.getAd();
        // getAd returns null once the provider is empty, which ends the loop; every ad before that
        // goes into the cache.
        while (ad != null) {
            cache.cacheAd(ad);
            ad = loader.getAd();
        }
        if(cache.hasAds()) {
            if (loadListener != null) {
                loadListener.onAdLoaded();
                loadListener = null;
            }
        } else {
            // Draining left nothing in the cache, so the load is reported as failure -101 through
            // the same path as provider failures.
            onAdsFailed(-101);
        }
    }

    // 加载失败
    @Override
    public void onAdsFailed(int errorCode) {
        if (loadListener != null) {
            loadListener.onAdLoadFailed(errorCode);
            loadListener = null;
        }
    }

    @Override
    public void loadAd() {
        if(cache.needsMoreAds())
            loader.requestFreshAd();
        else
           onAdsFailed(-102);
    }

    @Override
    public void showAd() {
        if(cache.needsMoreAds())
            loader.requestAd();
        else
            onAdsFailed(-102);
    }

    @Override
    public List<INativeAd> getAds() {
        return cache.getAds();
    }

    @Override
    public INativeAd pollAd() {
        return cache.pollAd();
    }
}
