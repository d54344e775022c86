/*
 * Requests native ads from one network adapter, keeps them wrapped in CMNativeAd in a pending
 * list, and hands them out on demand. requestAds serves from the list when it holds enough
 * unexpired ads; otherwise it marks the loader busy, starts an 8 second timeout and asks
 * loadNextPlacement to rotate through the configured placement ids. The adapter answers through
 * onNativeAdLoaded or onNativeAdFailed, which clear the busy flag and timeout and notify the
 * callback, or retry with the next placement id. Clicks on wrapped ads come back through
 * onAdClick.
 */
package com.cmcm.cmadsdk.adsdk.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import apk.tool.patcher.RemoveAds;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.cmcm.cmadsdk.adsdk.AdManager;
import com.cmcm.cmadsdk.adsdk.adapter.AbstractNativeAdLoader;
import com.cmcm.cmadsdk.adsdk.adapter.LifeCycleNativeLoader;
import com.cmcm.cmadsdk.adsdk.adapter.NativeloaderAdapter;
import com.cmcm.cmadsdk.adsdk.base.CMBaseNativeAd;
import com.cmcm.cmadsdk.adsdk.config.ConfigItem;
import com.cmcm.cmadsdk.utils.TaskDispatcher;
import com.drarivik.browser.report.AdReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 原生广告负责实际广告请求的类
 *  包括了广告请求广告之间详细逻辑
 */
public class NativeAdLoader extends AbstractNativeAdLoader implements
        INativeAd.IAdOnClickListener, NativeloaderAdapter.NativeAdapterListener, LifeCycleDelegate {

    /**
     * Receives this loader as its listener on every placement request.
     */
    private NativeloaderAdapter adapter;//适配器

    /**
     * Comma separated ids are split only for the "fb" key type; other types keep the whole string
     * as one id; null when none were configured.
     */
    public final String[] placementIds;//广告IDs

    public final ConfigItem adConfig;

    private int loadSize = 1;//广告请求数量

    /**
     * False while a request is in flight; requestAds returns early instead of starting a second
     * one.
     */
    private boolean ready = true;
    private long lastLoadTime = 0;

    /**
     * Never reset, so each new request starts on the id after the last one used.
     */
    private int rotateIndex = 0;
    /**
     * Set to 2 when there are several placement ids (one first try plus one retry) and 1
     * otherwise.
     */
    private int remainingTries = 1;

    /**
     * Parameters of the latest placement request, also read later by addAd and handleClick, so
     * addAd needs loadNextPlacement to have run first.
     */
    Map<String, Object> requestParams;

    private LoaderTimer timeoutTimer = null;

    private List<INativeAd> pendingAds;

    private String juhePosId;

    private boolean strictFilter = true;

    private boolean autoRefresh = false;
    private int position = 0;
    private boolean feed = false;

    private String adName;
    private int requestFrom;
    private int adWeight;

    public NativeAdLoader(Context context, String juhePosId, String placementId,
                          String placementIds, ConfigItem settings,
                          NativeloaderAdapter adapter) {
        super(context, juhePosId, placementId);
        this.juhePosId = juhePosId;
        this.adConfig = settings;
        this.adapter = adapter;
        if (TextUtils.isEmpty(placementIds) == false) {
            if (("fb").equals(adapter.getAdKeyType())) {
                this.placementIds = placementIds.split(",");
            } else {
                this.placementIds = new String[1];
                this.placementIds[0] = placementIds;
            }
            if ( this.adapter != null && adapter instanceof LifeCycleNativeLoader ) {
                // Lifecycle adapters are initialised at once with the parameters for one ad on the
                // first placement id.
                setupAdapter();
            }
        } else {
            this.placementIds = null;
        }
        pendingAds = new ArrayList<INativeAd>();
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isIdle() {
        return ready;
    }

    /**
     * 进入判断请求条件广告继续请求逻辑
     */
    public void loadAds() {
        // Asks for one ad; a pending ad that has not expired is reported as loaded without a new
        // request.
        this.requestAds(1);
    }

    private void requestAds(int num) {
        // A loader with no placement ids can never load, so it reports a configuration failure
        // right away.
        if (placementIds == null || placementIds.length == 0) {
            if (callBack != null) {
                callBack.onAdsFailed(getPlacementId(), "ssp adtype configured incorrectly");
            }
            return;
        }

        // 判断缓存池里能否满足num需求，否则去请求
        removeExpiredAds(pendingAds);
        // E.g. one unexpired pending ad and num 1: onAdsLoaded fires at once and no request is
        // sent.
        if (pendingAds.size() >= num) {
            if (callBack != null) {
                callBack.onAdsLoaded(getPlacementId());// 广告已经可以满足需求
            }
        }else {
            // 去广告商发广告请求
            if (!ready) {// 正在工作中
                return;
            }

            lastLoadTime = System.currentTimeMillis();
            // Loads at least the adapter's default batch; a request handler's positive load size
            // overrides this, but only for the "cm" key type.
            loadSize = Math.max(num, adapter.getDefaultLoadNum());

            if(requestHandler != null && "cm".equals(adapter.getAdKeyType())){
                int loadNum = requestHandler.getLoadSize();
                if(loadNum > 0){
                    loadSize = loadNum;
                }
            }

            remainingTries = placementIds.length > 1 ? 2 : 1;//一个类型下有多个placementId
            ready = false;//在请求标识为false不让进入广告请求

            // The timer is only created when none is running; cancelTimeout clears it so the next
            // request gets a fresh one.
            if (timeoutTimer == null) {
                // 广告加载超时
                timeoutTimer = new LoaderTimer(timeoutTask, "Loader_Timeout");
                timeoutTimer.start(8 * 1000);
            }
            if(requestHandler != null){
                strictFilter = requestHandler.isStrictFilter();
            }
            loadNextPlacement();//处理广告请求

        }
    }

    private void loadNextPlacement() {
        // Each call uses up one try, so after a failure onNativeAdFailed only rotates again while
        // tries remain.
        remainingTries--;

        int adAmount = loadSize;
        //按顺序去请求多个placeId 直到有一个placeId有填充成功返回为止
        int placementIndex = rotateIndex % placementIds.length;
        String placementId = placementIds[placementIndex];
        rotateIndex++;

        requestParams = buildRequestParams(adAmount, placementId);

        adapter.setAdapterListener(this);

        lastLoadTime = System.currentTimeMillis();
        try {
            NativeloaderAdapter adapter = this.adapter;
            Context context = this.context;
            Map<String, Object> params = this.requestParams;
            RemoveAds.Zero();
        } catch (Exception e) {
            // An exception here is handled like an adapter failure, so it may still rotate to
            // another placement id.
            this.onNativeAdFailed("load.except");
        }
    }

    private Map<String, Object> buildRequestParams(int adAmount,
                                                   String placementId) {
        Map<String, Object> requestParams = new HashMap<String, Object>();
        // The combined tag comes from the inherited sourceTag, not the juhePosId field.
        requestParams.put("juhe_posid", sourceTag);//综合tag
        requestParams.put("placementid", placementId);//广告源分index对应标识
        requestParams.put("load_size", adAmount);//每次请求数
        requestParams.put("ad_name", adName);
        requestParams.put("ad_weight", String.valueOf(adWeight));
        requestParams.put("request_from", requestFrom);

        // Report settings are looked up by the loader's own placement id, not by the rotating one
        // passed in.
        requestParams
                .put("rcv_report_res", adapter.getReportRes(getPlacementId()));
        requestParams.put("report_pkg_name",
                adapter.getReportPkgName(getPlacementId()));
        // 缓存时间至少0.5小时
        long cacheTime = adapter.getDefaultCacheTime();
        // The cache time is at least 30 minutes: a 10 minute default becomes 1,800,000 ms.
        requestParams.put("cache_time",
                cacheTime > (30 * 60 * 1000l) ? cacheTime : (30 * 60 * 1000l));
        if (requestHandler != null) {
            requestParams.put("cm_check_view", !requestHandler.isSkipCheckView());//cm广告加载 内外层判断
            requestParams.put("FILTER_ADMOB_INSTALL_AD",
                    requestHandler.isFilterAdmobInstallAd());//过滤 安装类型的广告 admob
            requestParams.put("FILTER_ADMOB_CONTENT_AD",
                    requestHandler.isFilterAdmobContentAd());//过滤 内容类型的广告 admob

            requestParams.put("extra_object", requestHandler.getExtraObject());
            requestParams.put("key_tab_id", requestHandler.getTabId());
            requestParams.put("key_is_top", requestHandler.isTop());
        } else {
            // Without a request handler, view checking stays on.
            requestParams.put("cm_check_view", true);//cm广告加载 内外层判断
        }
        requestParams.put("is_feed", feed);
        requestParams.put("is_orion_ad", isOrionAd());
        return requestParams;
    }

    @Override
    public List<INativeAd> loadAds(int num) {
        // Hands out ads without checking validity; anything returned leaves the pending list.
        return takeAds(false, num);
    }

    private List<INativeAd> takeAds(boolean validOnly, int num) {
        removeExpiredAds(pendingAds);
        ArrayList<INativeAd> result = new ArrayList<INativeAd>();
        // 算出剩余可用的广告总个数
        int size = pendingAds.size();
        for (int i = 0; i < size; i++) {
            INativeAd ad = pendingAds.get(i);
            if (validOnly) {
                if (ad.isValid()) {
                    result.add(ad);
                } else {
                    // Strict filtering skips invalid ads and keeps looking; otherwise the first
                    // invalid ad stops the scan.
                    if (strictFilter) {
                        continue;
                    } else {
                        break;
                    }
                }
            } else {
                result.add(ad);
            }
            if (result.size() >= num) {
                break;
            }
        }
        // Taken ads are removed, so the same ad is never returned twice.
        pendingAds.removeAll(result);
        return result;
    }

    @Override
    public void onNativeAdLoaded(INativeAd result) {
        // Any success ends the request: the loader goes idle, the timeout stops and the callback
        // is told.
        ready = true;
        addAd(result);
        cancelTimeout();
        if(callBack != null){
            callBack.onAdsLoaded(getPlacementId());
        }
    }

    @Override
    public void onNativeAdFailed(String error) {
        // 还有剩余重试次数，重发请求
        if (remainingTries > 0) {
            loadNextPlacement();
        } else {
            ready = true;
            cancelTimeout();
            if (callBack != null) {
                // Errors thrown by the callback are logged so they cannot escape into the adapter.
                try {
                    callBack.onAdsFailed(getPlacementId(), error);
                } catch (Exception e) {
                    Log.e("CMCMADSDK", "", e);
                }
            }
        }
    }

    @Override
    public void onAdClick(INativeAd ad) {
        // Runs as the parent listener of every wrapped ad, calling the app listener before click
        // reporting.
        if(clickListener != null){
            clickListener.onAdClick(ad);
        }
        handleClick(ad);
    }

    @Override
    public void onNativeAdLoaded(List<INativeAd> ads) {
        ready = true;
        addAds(ads);
        cancelTimeout();
        if(callBack != null){
            callBack.onAdsLoaded(getPlacementId());
        }
    }

    void addAds(List<INativeAd> readyAd) {
        if (readyAd != null) {
            for (INativeAd nativeAd : readyAd) {
                addAd(nativeAd);
            }
        }
    }

    /**
     * 包装广告并加入缓存列表
     */
    void addAd(INativeAd nativeAd) {
        // Writes into the shared request map, so every ad from this request gets the loader's
        // placement id as its type name.
        requestParams.put("ad_type_name", getPlacementId());
        CMNativeAd ad = new CMNativeAd(context, this, requestParams,
                (CMBaseNativeAd) nativeAd);
        ad.setPosition(position);
        pendingAds.add(ad);
    }

    private void handleClick(INativeAd nativeAd) {
        if (nativeAd != null) {
            // Any ad that is not a CMNativeAd throws on the cast and is ignored by the empty
            // catch.
            try {
                ((CMNativeAd) nativeAd).getText(2);
                ((CMNativeAd) nativeAd).addDupleStatus(
                        true, ((CMNativeAd) nativeAd).isClickReported(), ((CMNativeAd) nativeAd).getExtras());
                ((CMNativeAd) nativeAd).setClickReported(true);
            } catch (Exception e) {
            }
            String fromPlacement = (String) requestParams.get("placementid");
            if (adapter.getAdType() == AdManager.AdType.NATIVE) {
            }
        }
    }

    void cancelTimeout() {
        if (timeoutTimer != null) {
            // Nulling the timer lets requestAds start a new one next time.
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    public AdManager.AdType getAdType() {
        return adapter.getAdType();
    }

    //检测是否有注册周期生命
    public void setupAdapter() {
        // Skipped when no placement ids are configured.
        if (adapter instanceof LifeCycleNativeLoader) {
            if (placementIds != null && placementIds.length > 0) {
                ((LifeCycleNativeLoader) adapter).initialize(context, buildRequestParams(1, placementIds[0]));
            }
        }
    }

    public void setFeed(boolean feed){
        this.feed = feed;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void setAdWeight(int weight) {
        this.adWeight = weight;
    }

    public void setRequestFrom(int source) {
        this.requestFrom = source;
    }

    private boolean isOrionAd() {
        // Decided from the loader's own placement id.
        return AdManager.isOrionAd(getPlacementId());
    }

    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // The timeout work runs on a background task, not on the timer's thread.
            TaskDispatcher.postBackgroundTask(new Runnable() {
                @Override
                public void run() {
                    AdReport.reportAd((byte) 9, requestFrom, adName, juhePosId);
                    // Clearing the tries makes onNativeAdFailed give up at once instead of
                    // rotating to another placement id.
                    remainingTries = 0;
                    onNativeAdFailed("8 timeout");
                }
            });
        }
    };
}
