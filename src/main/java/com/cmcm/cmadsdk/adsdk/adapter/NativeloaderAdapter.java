package com.cmcm.cmadsdk.adsdk.adapter;

import android.content.Context;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.cmcm.cmadsdk.adsdk.AdManager;

import java.util.List;
import java.util.Map;

/**
 * Bridges one ad network to the SDK: the loader hands it the request parameters, and it reports
 * the ads it got (or why it got none) to the listener set for that request.
 */
public abstract class NativeloaderAdapter {

    public interface NativeAdapterListener {
        void onNativeAdLoaded(INativeAd ad);

        void onNativeAdLoaded(List<INativeAd> ads);

        void onNativeAdFailed(String error);
    }

    private NativeAdapterListener adapterListener;

    public void setAdapterListener(NativeAdapterListener listener) {
        this.adapterListener = listener;
    }

    protected void notifyNativeAdLoaded(INativeAd ad) {
        NativeAdapterListener listener = adapterListener;
        if (listener != null) {
            listener.onNativeAdLoaded(ad);
        }
    }

    protected void notifyNativeAdFailed(String error) {
        NativeAdapterListener listener = adapterListener;
        if (listener != null) {
            listener.onNativeAdFailed(error);
        }
    }

    /**
     * Ads asked of the network per request unless the adapter wants more.
     */
    public int getDefaultLoadNum() {
        return 1;
    }

    /**
     * Adapters of banner or video networks say so; the rest give native ads.
     */
    public AdManager.AdType getAdType() {
        return AdManager.AdType.NATIVE;
    }

    public abstract String getAdKeyType();

    public abstract int getReportRes(String placementId);

    public abstract String getReportPkgName(String placementId);

    public abstract long getDefaultCacheTime();

    public abstract void loadNativeAd(Context context, Map<String, Object> params);
}
