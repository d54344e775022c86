/*
 * Wraps a network-specific native ad so that clicks, impressions and duplicate reporting are
 * handled the same way for every network. The constructor copies the display fields and request
 * settings from the wrapped ad and registers itself as that ad's impression listener. bindView
 * then either lets the wrapped ad register the view or hooks this wrapper onto every view in the
 * tree, and starts impression tracking with a report holder built on the first bind. Clicks go
 * through handleViewClick and onAdClick to the parent listener first and then to the app's
 * listener.
 */
package com.cmcm.cmadsdk.adsdk.nativead;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.ad.AdScene;
import com.cmcm.cmadsdk.ads.INativeAd;
import com.cmcm.cmadsdk.adsdk.base.CMBaseNativeAd;
import com.cmcm.cmadsdk.utils.ImpressionChecker;

import java.util.HashMap;
import java.util.Map;

public class CMNativeAd extends CMBaseNativeAd implements View.OnClickListener,
        View.OnTouchListener, INativeAd.IAdOnClickListener, INativeAd.ImpressionListener, Comparable {
    /**
     * Casts to CMNativeAd, so comparing with any other type throws ClassCastException; ads sort by
     * ascending position.
     */
    @Override
    public int compareTo(Object other) {
        return this.compareByPosition((CMNativeAd) other);
    }

    final Context context;// 上下文
    final CMBaseNativeAd baseAd;// 广告对象

    /**
     * Cleared by reset; nothing shown here sets it to true.
     */
    protected boolean busy = false;// 是否在工作

    private String placementId;// 请求对应的placementId
    private INativeAd.IAdOnClickListener adClickListener = null;
    private INativeAd.IAdOnClickListener parentClickListener = null;
    private String juhePosId;//请求id
    private String reportPkgName;//上报包名
    private int rcvReportRes;//上报标识
    /**
     * Raised on every bindView call, so binding the same ad twice gives 2 and makes addDupleStatus
     * mark the impression as a duplicate.
     */
    private int impressionCount;//广告曝光次数统计
    private int adCategory;
    /**
     * Built on the first bind and then reused, so later binds track with the extras and click slot
     * captured that first time.
     */
    private ImpressionChecker.AdHolder reportHelper;
    private boolean clicked = false;
    private boolean bound = false;
    private boolean clickReported = false;

    private String adTypeName;

    private boolean isOrionAd;//是否是Orion广告

    private int position = 0;
    private View adView;


    /**
     * The request map values must have the expected types ("cache_time" Long, "rcv_report_res"
     * Integer, "is_orion_ad" Boolean), or the casts throw; absent keys leave the defaults.
     */
    public CMNativeAd(Context context, INativeAd.IAdOnClickListener parentListener,
                      Map<String, Object> requestParams, CMBaseNativeAd nativeAd) {
        this.context = context;
        baseAd = nativeAd;
        parentClickListener = parentListener;
        impressionCount = 0;

        if (requestParams.containsKey("cache_time")) {
            baseAd.setValidDuration((Long) requestParams.get("cache_time"));
            // The valid duration is set on both the wrapped ad and the wrapper, so either one's
            // expiry data reflects the same cache time.
            setValidDuration((Long) requestParams.get("cache_time"));
        }
        if (requestParams.containsKey("juhe_posid")) {
            setJuhePosId((String) requestParams.get("juhe_posid"));
        }
        if (requestParams.containsKey("rcv_report_res")) {
            setRcvReportRes((Integer) requestParams.get("rcv_report_res"));
        }
        if (requestParams.containsKey("report_pkg_name")) {
            setReportPkgName((String) requestParams.get("report_pkg_name"));
        }

        if (requestParams.containsKey("placementid")) {
            setPlacementId((String) requestParams.get("placementid"));
        }

        if (requestParams.containsKey("ad_type_name")) {
            adTypeName = (String) requestParams.get("ad_type_name");
        }

        if (requestParams.containsKey("is_orion_ad")) {
            isOrionAd = (Boolean) requestParams.get("is_orion_ad");
        }

        this.setTitle(nativeAd.getTitle());
        this.setWeight(nativeAd.getWeight());
        this.setImageUrl(nativeAd.getImageUrl());
        this.setIconUrl(nativeAd.getIconUrl());
        this.setIconUrl2(nativeAd.getIconUrl2());
        this.setCallToAction(nativeAd.getCallToAction());
        this.setBody(nativeAd.getBody());
        this.setRating(nativeAd.getRating());
        this.setHidden(nativeAd.isHidden());
        // The wrapper's clickable flag is taken from whether the wrapped ad is valid at wrap time.
        this.setClickable(nativeAd.isValid());
        this.setImageUrls(nativeAd.getImageUrls());
        this.setReported(nativeAd.isReported());
        this.setSourceName(nativeAd.getSourceName());
        this.setLoadTime(nativeAd.getLoadTime());
        this.setAdType(nativeAd.getAdType2());
        // Routes the wrapped ad's impression callbacks to this wrapper.
        baseAd.setImpressionListener(this);
    }

    /**
     * Clears only the per-binding flags. impressionCount, clickReported and the report helper survive,
     * so a reused wrapper keeps its count and its first tracker.
     */
    public void reset(){
        busy = false;
        clicked = false;
        bound = false;
    }

    @Override
    public boolean isReported() {
        // Delegates to the wrapped ad, so the reported flag copied in the constructor is not what
        // callers see.
        return baseAd.isReported();
    }

    @Override
    public String getAdType() {
        // "ad_type_name" is filled by NativeAdLoader.addAd with the loader's placement id; without
        // it the wrapped ad's own type is used.
        return TextUtils.isEmpty(adTypeName) ? baseAd.getAdType() : adTypeName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public boolean registerView(ViewGroup rootView, AdScene scene) {
        // Binding with null extras is the same as bindView with no external map.
        return this.bindView(rootView, null, scene);
    }

    @Override
    public String getSourceName() {
        return baseAd.getSourceName();
    }

    @Override
    public String getText(int entry) {
        if (baseAd != null) {
            return baseAd.getText(entry);
        } else {
            return "";
        }
    }

    /**
     * Always returns true; the wrapped ad's registerView result only picks how clicks are wired.
     */
    @Override
    public boolean bindView(ViewGroup rootView, Map<String, String> external, AdScene scene) {
        impressionCount++;
        this.extras = external;
        baseAd.setExtras(external);

        // When the wrapped ad cannot register the view itself, this wrapper becomes the click and
        // touch listener of the root and all its descendants; otherwise the wrapped ad reports
        // clicks back through onAdClick.
        if (!baseAd.registerView(rootView, scene)) {
            this.adView = rootView;
            bindClickListeners(rootView, this, this);
        }else {
            baseAd.setClickListener(this);
        }

        // Text entry 1 is passed to the report holder as its click slot.
        String clickSlot = this.getText(1);

        bound = true;
        if ( reportHelper == null ) {
            reportHelper = new ImpressionChecker.AdHolder(
                    reportPkgName, juhePosId, rcvReportRes, this.adCategory, getExtras(), placementId, clickSlot, isOrionAd, this);
        }

        ImpressionChecker.track(reportHelper, rootView);

        return true;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean isClickReported() {
        return clickReported;
    }

    public void setClickReported(boolean reported) {
        this.clickReported = reported;
    }

    @Override
    public Object getAdObject() {
        return baseAd.getAdObject();
    }

    /**
     * 交给原广告处理后通知点击监听
     */
    @Override
    public void handleViewClick() {
        baseAd.handleViewClick();
        // The wrapped ad handles the click before the listeners are told, passing this wrapper
        // rather than the inner ad.
        this.onAdClick(this);
    }

    @Override
    public boolean isExpired() {
        return baseAd.isExpired();
    }

    @Override
    public void onClick(View v) {
        // A click delegate may veto the click by returning false; with no delegate every click is
        // handled.
        boolean delegateEnabled = true;
        if (clickDelegate != null) {
            delegateEnabled = clickDelegate.onClick(false);
        }
        if (delegateEnabled) {
            handleViewClick();
        }
    }

    @Override
    public void onAdClick(INativeAd ad) {
        // The parent listener is the owning NativeAdLoader, which does click reporting before the
        // app's own listener runs.
        if(parentClickListener != null) {
            parentClickListener.onAdClick(this);
        }
        if (adClickListener != null) {
            adClickListener.onAdClick(this);
        }
    }

    @Override
    public void setClickListener(INativeAd.IAdOnClickListener clickListener) {
        adClickListener = clickListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so touches are never consumed and the click listener still fires.
        return false;
    }

    /**
     * Writes "1", or "3" when not yet reported and bound more than once; e.g. reported=false after
     * two binds gives "3". A null map is replaced by a new one, otherwise the caller's map is
     * changed in place.
     */
    public Map<String, String> addDupleStatus(boolean reported, boolean clickReported, Map<String, String> ext) {
        String dupleStatus = "1";
        if (reported == false && impressionCount > 1) {
            dupleStatus = "3";
        }
        if (ext == null) {
            ext = new HashMap<String, String>();
        }
        ext.put("duple_status", dupleStatus);
        return ext;
    }

    public void setJuhePosId(@NonNull String juhePosId) {
        this.juhePosId = juhePosId;
    }

    public void setRcvReportRes(@Nullable int rcvReportRes) {
        this.rcvReportRes = rcvReportRes;
    }

    public void setReportPkgName(@Nullable String reportPkgName) {
        this.reportPkgName = reportPkgName;
    }

    public void setPlacementId(@Nullable String placementId) {
        this.placementId = placementId;
    }

    /**
     * Walks the tree depth-first, giving every view, not just leaves, the same click and touch
     * listener.
     */
    public void bindClickListeners(View container, View.OnClickListener listener,
                                   @Nullable View .OnTouchListener touch) {
        if (container != null) {
            container.setOnClickListener(listener);
            container.setOnTouchListener(touch);
            if (container instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) container;
                for (int i = 0; i < group.getChildCount(); i++) {
                    bindClickListeners(group.getChildAt(i), listener, touch);
                }
            }
        }
    }

    @Override
    public void destroy() {
        if (baseAd != null) {
            baseAd.destroy();
        }
    }

    public int compareByPosition(CMNativeAd ad) {
        if (ad != null) {
            // Difference of positions: 3 against 1 gives 2, so this ad sorts after; a null
            // argument counts as equal.
            return this.getPosition() - ad.getPosition();
        }else {
            return 0;
        }
    }
}
