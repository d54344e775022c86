/*
 * Base for native ad loaders that keeps the context, source tag and placement id given at
 * construction, plus a request handler, request callback and click listener supplied later through
 * setters. Subclasses read these protected fields directly, so the setters must run before a
 * subclass needs them. removeExpiredAds lets a subclass prune a fetched ad list before handing it
 * on.
 */
package com.cmcm.cmadsdk.adsdk.adapter;

import android.content.Context;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.cmcm.cmadsdk.ads.INativeAdLoader;
import com.cmcm.cmadsdk.adsdk.AdRequestHandler;
import com.cmcm.cmadsdk.adsdk.base.INativeReqeustCallBack;

import java.util.Iterator;
import java.util.List;

public abstract class AbstractNativeAdLoader implements INativeAdLoader {
    protected Context context = null;
    public String sourceTag = null;
    protected AdRequestHandler requestHandler;
    protected INativeAd.IAdOnClickListener clickListener = null;
    protected INativeReqeustCallBack callBack;
    protected String placementId;

    protected AbstractNativeAdLoader(Context context, String sourceTag,
                                     String placementId) {
        this.context = context;
        this.sourceTag = sourceTag;
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setRequestHandler(AdRequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    public void setCallBack(INativeReqeustCallBack callBack) {
        this.callBack = callBack;
    }

    public void setClickListener(INativeAd.IAdOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 移除过期失效的广告
     */
    protected void removeExpiredAds(List<INativeAd> ads) {
        // A null or empty list returns at once with nothing to prune. For example, a list of
        // [valid, null, expired] is left as [valid].
        if(ads == null || ads.size() == 0) {
            return;
        }
        Iterator<INativeAd> iterator = ads.iterator();
        while(iterator.hasNext()) {
            INativeAd ad = iterator.next();
            // Drops null entries and ads whose isExpired() is true. The list is edited in place
            // through the iterator, so callers must pass a mutable list.
            if(ad == null || ad.isExpired()) {
                iterator.remove();
            }
        }
    }
}
