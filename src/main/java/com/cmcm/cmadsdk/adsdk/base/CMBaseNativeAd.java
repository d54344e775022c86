/*
 * Holds the common state of a native ad: display text and URLs, rating, weight, listeners, extras
 * and bookkeeping flags, all set and read through plain accessors. Validity and expiry are
 * computed rather than stored. isValid returns the clickable flag, and isExpired compares the time
 * elapsed since construction with validDuration. bindView, handleViewClick, destroy and getText do
 * nothing or return fixed defaults, so subclasses that render or react to clicks override them.
 */
package com.cmcm.cmadsdk.adsdk.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.cmcm.ad.AdScene;
import com.cmcm.cmadsdk.ads.INativeAd;

import java.util.List;
import java.util.Map;

public abstract class CMBaseNativeAd implements INativeAd {

    @NonNull
    private String imageUrl;
    @NonNull
    private String iconUrl;
    @Nullable
    private String iconUrl2;
    @Nullable
    private String callToAction;
    /**
     * Defaults to false, so isValid reports false until setClickable(true) is called.
     */
    @Nullable
    private boolean clickable;
    @Nullable
    private boolean hidden = false;
    @Nullable
    private String body;
    @Nullable
    private double rating;
    @NonNull
    private String title;
    @Nullable
    protected INativeAd.IAdOnClickListener clickListener;
    @Nullable
    protected INativeAd.ImpressionListener impressionListener;
    protected IAdClickDelegate clickDelegate;
    @Nullable
    private String weight;

    /**
     * Stored by reference, so later changes to the caller's list show through getImageUrls.
     */
    private List<String> imageUrls;
    protected Map<String, String> extras;
    /**
     * 标记广告是否已上报
     */
    private boolean reported = false;
    private long loadTime;

    private String sourceName;
    /**
     * Starts as "native_type"; setAdType replaces it and getAdType2 reads it back.
     */
    protected String adType = "native_type";

    /**
     * Set when the object is constructed. Expiry in isExpired counts from here, not from loadTime.
     */
    protected long createTime = System.currentTimeMillis();

    /**
     * Lifetime in milliseconds read by isExpired. Left at 0, the ad counts as expired at once,
     * because any elapsed time is at least 0.
     */
    protected long validDuration;

    @Override
    public void setClickListener(INativeAd.IAdOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Forwards the click to the listener when one is set; with no listener the click is dropped
     * silently.
     */
    public void handleAdClick(INativeAd ad) {
        if (clickListener != null) {
            clickListener.onAdClick(ad);
        }
    }

    public void setImpressionListener(@Nullable ImpressionListener impressionListener) {
        this.impressionListener = impressionListener;
    }

    @Override
    public void destroy() {
    }

    @Override
    public String getWeight() {
        return weight;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconUrl2() {
        return iconUrl2;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(@Nullable boolean hidden) {
        this.hidden = hidden;
    }

    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setImageUrl(@NonNull String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIconUrl(@NonNull String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setCallToAction(@Nullable String callToAction) {
        this.callToAction = callToAction;
    }

    public void setIconUrl2(@Nullable String iconUrl2) {
        this.iconUrl2 = iconUrl2;
    }

    public void setBody(@Nullable String body) {
        this.body = body;
    }

    @Override
    public String getBody() {
        return body;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(@Nullable double rating) {
        this.rating = rating;
    }

    /**
     * Validity depends only on the clickable flag; no URL or text field is checked.
     */
    @Override
    public boolean isValid() {
        return clickable;
    }

    public void setClickable(@Nullable boolean clickable) {
        this.clickable = clickable;
    }

    public void setImageUrls(List<String> value) {
        imageUrls = value;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setValidDuration(long duration) {
        validDuration = duration;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setAdType(String type) {
        adType = type;
    }

    public String getAdType2() {
        return adType;
    }

    /**
     * The default refuses binding by returning false; a subclass that can render into a container
     * overrides it.
     */
    public boolean bindView(ViewGroup adContainer,
                            Map<String, String> cacheFolderMap, AdScene adScene) {
        return false;
    }

    /**
     * 自创建起是否已超过有效时长
     */
    @Override
    public boolean isExpired() {
        // The check uses >=, so the boundary counts as expired. For example, with createTime 1000
        // and validDuration 3600000, a check at time 3601000 gives 3600000 >= 3600000 and returns
        // true.
        return System.currentTimeMillis() - createTime >= validDuration;
    }

    /**
     * 设置广告源名称
     */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * 获取广告源名称
     */
    public String getSourceName() {
        return sourceName;
    }

    /**
     * 获取文本，默认返回空串
     */
    public String getText(int dataType) {
        return "";
    }

    /**
     * 设置上报日志的状态
     */
    public void setReported(boolean reported) {
        this.reported = reported;
    }

    /**
     * 判断是否已上报
     */
    public boolean isReported() {
        return reported;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void handleViewClick() {
    }

    public interface IAdClickDelegate {
        boolean onClick(boolean isShowVideo);
    }

    public interface OpenDegBrowserListener {
    }
}
