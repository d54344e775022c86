/*
 * Abstract base that keeps the state shared by native ad loaders: the context, placement id and
 * tag fixed at construction, plus a click listener, request handler and callback that are injected
 * later through setters. Fields are protected so subclasses can read them directly, and
 * removeInvalidAds prunes a list of loaded ads in place.
 */
package com.cmcm.cmadsdk.adsdk.adapter;

import android.content.Context;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.cmcm.cmadsdk.ads.INativeAdLoader;
import com.cmcm.cmadsdk.adsdk.AdRequestHandler;
import com.cmcm.cmadsdk.adsdk.base.INativeReqeustCallBack;

import java.util.Iterator;
import java.util.List;

public abstract class BaseNativeAdLoader implements INativeAdLoader {
    public String placementId = null;
    protected INativeAd.IAdOnClickListener clickListener = null;
    protected Context context;
    protected AdRequestHandler adRequest;// 上层请求请求的时候传递进来的
    protected INativeReqeustCallBack callBack;
    protected String adTag;


    /**
     * Only the context, placement id and tag are set here; clickListener, adRequest and callBack
     * stay null until their setters run.
     */
    protected BaseNativeAdLoader(Context c, String placementId,String adTag) {
        this.context = c;
        this.placementId = placementId;
        this.adTag = adTag;
    }

    public String getAdTag() {
        return adTag;
    }

    public void setClickListener(INativeAd.IAdOnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public void setCallBack(INativeReqeustCallBack callBack) {
        this.callBack = callBack;
    }

    public void setAdRequest(AdRequestHandler adRequest) {
        this.adRequest = adRequest;
    }


    /**
     * 把所有不用的广告都删掉
     */
    protected void removeInvalidAds(List<INativeAd> list) {
        // A null or empty list returns at once, so callers need no guard of their own.
        if (null == list || 0 == list.size()) {
            return;
        }
        // Removing through the iterator avoids a ConcurrentModificationException. Null entries and
        // items whose isExpired() returns true are dropped from the caller's list.
        Iterator<INativeAd> iter = list.iterator();
        while (iter.hasNext()) {
            INativeAd item = iter.next();
            if (null == item || item.isExpired()) {
                iter.remove();
            }
        }
    }

}
