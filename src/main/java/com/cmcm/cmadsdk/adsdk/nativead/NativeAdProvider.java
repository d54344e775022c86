/*
 * Gives callers a small front end to a native ad request. It switches an Activity context to the
 * application context, creates a NativeAdController for the placement id, and on each request
 * passes the request handler, cache flag and ad type to the controller before starting it.
 */
package com.cmcm.cmadsdk.adsdk.nativead;

import android.app.Activity;
import android.content.Context;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.cmcm.cmadsdk.ads.INativeAdLoaderListener;
import com.cmcm.cmadsdk.adsdk.AdRequestHandler;

public class NativeAdProvider implements LifeCycleDelegate {
    private Context context;//获取上下文对象，使用application的context避免内存泄漏
    public AdRequestHandler callback;//请求对象

    private int adType;//此次广告请求类型

    //实际广告请求类
    NativeAdController loader = null;

    public NativeAdProvider(Context context, String placementId, int adType) {
        // An Activity is replaced by its application context so the controller holds no reference
        // to it.
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        this.adType = adType;
        loader = new NativeAdController(this.context, placementId);
    }

    /**
     * 广告加载监听事件
     */
    public void setAdListener(INativeAdLoaderListener listener) {
        if (loader != null) {
            loader.setAdListener(listener);
        }
    }

    public void requestAd() {
        loadAds(true);
    }

    /**
     * 不考虑缓存 直接请求
     */
    public void requestFreshAd() {
        loadAds(false);
    }

    protected void loadAds(boolean useCache) {
        // The handler is only passed on when one is set; a missing one leaves the controller's
        // earlier handler in place.
        if (callback != null) {
            loader.setRequestHandler(callback);
        }
        loader.setUseCache(useCache);
        loader.setAdType(adType);
        loader.load();
    }

    public INativeAd getAd() {
        // Returns null only if no controller exists.
        return loader != null ? loader.getAd() : null;
    }

}
