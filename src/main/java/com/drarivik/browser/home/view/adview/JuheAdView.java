/*
 * Holds one native ad for a channel-selected ad loader and renders it into this layout.
 * checkResetNativeAds is the entry point and runs when ADViewContainer initialises it, when the
 * configuration changes, and when a new Boolean arrives on CHANNEL_SECONDARY. It records and
 * reports a show count, polls the loader for an ad, and may ask the loader to show or load more.
 * It then either keeps the current ad or swaps in the polled one. A newly filled ad triggers the
 * visibility callback to the container and is posted to the controller's event bus.
 */
package com.drarivik.browser.home.view.adview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cmcm.ad.AdLoaderFactory;
import com.cmcm.ad.AdScene;
import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.BaseAdLoader;
import com.cmcm.cmadsdk.ads.INativeAd;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.events.NativeAdHolder;
import com.drarivik.browser.report.AdReport;
import com.drarivik.browser.report.HomepageReport;
import com.drarivik.browser.report.HomepageReport2;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.service.NotificationService;
import com.drarivik.browser.utils.CommonPrefs;

import java.util.ArrayList;
import java.util.List;

public class JuheAdView extends RelativeLayout implements ADInterface.IADViewVisibleChangedNotify,
        NotificationService.Listener {
    /**
     * Set by ADViewContainer.initNativeAd; while it is null, checkADVisibleNumChanged does
     * nothing.
     */
    private ADInterface.IADViewVisibleNumChangedNotify mViewVChangeNofity;
    private INativeAd mNativeAd;
    /**
     * Persisted count read back from CommonPrefs after each record call, and attached to every
     * report.
     */
    private int mShowAdViewCount = 0;
    /**
     * Starts false, so the first true value on CHANNEL_SECONDARY triggers a refresh but a first
     * false does not.
     */
    private boolean mIsNightMode = false;

    public JuheAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkResetNativeAds(false);
    }

    public void setIADViewVisibleNumChangedNotify(ADInterface.IADViewVisibleNumChangedNotify notify) {
        mViewVChangeNofity = notify;
    }

    @Override
    public void checkADVisibleNumChanged(boolean bVisible) {
        if (mViewVChangeNofity != null) {
            mViewVChangeNofity.OnVisibleNumChanged(this, bVisible);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listens on CHANNEL_SECONDARY while attached, so that a value change there re-runs
        // checkResetNativeAds.
        NotificationService.getInstance().addListener(NotificationService.CHANNEL_SECONDARY, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        NotificationService.getInstance().removeListener(NotificationService.CHANNEL_SECONDARY, this);
        super.onDetachedFromWindow();
    }

    /**
     * 检查是否需要修改聚和广告
     *
     * @param needReportClose 是否需要上报关闭
     */
    public void checkResetNativeAds(boolean needReportClose) {
        BaseAdLoader adLoader = AdLoaderFactory.getInstance().getLoader(BrowserConfig.getHomepageCardChannelAb());
        List<INativeAd> list = adLoader.getAds();
        CommonPrefs commonPrefs = CommonPrefs.getInstance(KApplication.getInstance());
        // Recording happens on every call, including calls from configuration changes and
        // notifications, so the count grows with each of them.
        commonPrefs.recordHomePageAdviewShow();
        mShowAdViewCount = commonPrefs.getHomePageShowAdviewCount();

        AdReport.reportAdWithReserve((byte) 5, 1, "", String.valueOf(BrowserConfig.getHomepageCardChannelAb()), "",
                String.valueOf(mShowAdViewCount));
        // The reserve field is either no_ad or an eight-digit flag string from getReportStr.
        if (list == null || list.size() == 0) {
            AdReport.reportAdWithReserve((byte) 6, 1, "", String.valueOf(BrowserConfig.getHomepageCardChannelAb()), "no_ad",
                    String.valueOf(mShowAdViewCount));
        } else {
            AdReport.reportAdWithReserve((byte) 6, 1, "", String.valueOf(BrowserConfig.getHomepageCardChannelAb()), getReportStr(list),
                    String.valueOf(mShowAdViewCount));
        }
        // The poll happens before loadAds, so the list that loadAds checks is read after this ad
        // has been taken.
        INativeAd pollAd = adLoader.pollAd();
        boolean isAdAllowed = BrowserConfig.isAdAllowed(BrowserConfig.getHomepageCardChannelAb());
        boolean isAdvSettingLocal = BrowserPrefs.getInstance(getContext()).isAdvSettingLocal();
        if (isAdAllowed && isAdvSettingLocal) {
            // For a caller passing false, such as onConfigurationChanged or notify, showAd is
            // always used. For true, showAd is used only while ads remain, and loadAd otherwise.
            boolean bLoadMust = !needReportClose;
            loadAds(adLoader, bLoadMust);
        }

        // Nothing new was polled, so this is reported as old_ad and the current ad is kept.
        if (getVisibility() == VISIBLE && pollAd == null) {
            AdReport.reportAdWithReserve((byte) 3, 1, mNativeAd == null ? "" : mNativeAd.getAdType(),
                    String.valueOf(BrowserConfig.getHomepageCardChannelAb()), "old_ad", String.valueOf(mShowAdViewCount));
            return;
        }
        onAdLoaded(pollAd);
    }

    /**
     * 加载广告，如果有广告的时候，直接show,没有的时候， 再去调用loadad
     * @param bLoadMust 为true时直接调用showAd
     */
    private void loadAds(BaseAdLoader adLoader, boolean bLoadMust) {
        List<INativeAd> list = adLoader.getAds();
        AdSdkManager.getInstance().recordAdTime(String.valueOf(BrowserConfig.getHomepageCardChannelAb()));
        // Example: an empty list with bLoadMust false calls loadAd; one ad left, or bLoadMust
        // true, calls showAd.
        if ((list != null && list.size() != 0) || bLoadMust) {
            adLoader.showAd();
        } else {
            adLoader.loadAd();
        }

    }

    /**
     * Builds one digit per type, in the fixed order bd, ab_x, ab_xh, ab_b, ab_h, cm, fb_h, fb_l.
     * For example, ad types [cm, bd, cm] give 10000100, and duplicates count once.
     */
    private String getReportStr(List<INativeAd> list) {
        StringBuilder number = new StringBuilder();
        List<String> adNames = new ArrayList<>();
        for (INativeAd nativeAds : list) {
            adNames.add(nativeAds.getAdType());
        }
        return number
                .append(isContainsAdName(adNames, "bd"))
                .append(isContainsAdName(adNames, "ab_x"))
                .append(isContainsAdName(adNames, "ab_xh"))
                .append(isContainsAdName(adNames, "ab_b"))
                .append(isContainsAdName(adNames, "ab_h"))
                .append(isContainsAdName(adNames, "cm"))
                .append(isContainsAdName(adNames, "fb_h"))
                .append(isContainsAdName(adNames, "fb_l"))
                .toString();
    }

    private String isContainsAdName(List<String> list, String adName) {
        return list.contains(adName) ? "1" : "0";
    }

    private void onAdLoaded(INativeAd nativeAds) {
        // The old ad is destroyed only when it differs from the new one. Passing the same ad again
        // skips destruction and refills it.
        if (mNativeAd != null && nativeAds != mNativeAd) {
            mNativeAd.destroy();
            mNativeAd = null;
        }

        // A null ad leaves mNativeAd null and removes every child view.
        if (nativeAds == null) {
            removeAllViews();
        } else {
            mNativeAd = nativeAds;
            fillData(nativeAds);
        }
    }


    private void fillData(final INativeAd nativeAd) {
        // The listener captures nativeAd, so each click reports this ad's type on the homepage and
        // ad channels.
        nativeAd.setClickListener(new INativeAd.IAdOnClickListener() {
            @Override
            public void onAdClick(INativeAd clickedAd) {
                HomepageReport.reportHomepage((byte) 50); // 广告点击的统计
                HomepageReport2.report(HomepageReport2.ACTION_5, HomepageReport2.ACTION_51);
                AdReport.reportAd((byte) 4, 1, nativeAd.getAdType(), String.valueOf(BrowserConfig.getHomepageCardChannelAb()));
            }
        });
        AdReport.reportAdWithReserve((byte) 3, 1, nativeAd.getAdType(), String.valueOf(BrowserConfig.getHomepageCardChannelAb()), "new_ad",
                String.valueOf(mShowAdViewCount));
        // Registration happens before the visibility callback, so the container is revealed only
        // after this view is bound to the ad.
        nativeAd.registerView(this, AdScene.HOME);
        checkADVisibleNumChanged(true);
        postShowAdViewEvent(nativeAd);
    }

    @Override
    public void notify(int channel, Object value, Object extra) {
        if (channel != NotificationService.CHANNEL_SECONDARY) {
            return;
        }
        // The value is cast without a check, so a non-Boolean or null value throws. A refresh runs
        // only when the value differs from the stored one.
        if (mIsNightMode != (Boolean) value) {
            mIsNightMode = (Boolean) value;
            checkResetNativeAds(false);
        }
    }

    private void postShowAdViewEvent(INativeAd nativeAds) {
        // The event is dropped silently when the activity, its controller or its event bus is
        // missing.
        if (BrowserActivity.getInstance() == null || BrowserActivity.getInstance().getController() == null ||
                BrowserActivity.getInstance().getController().getEventBus() == null)
            return;

        BrowserActivity.getInstance().getController().getEventBus().post(new NativeAdHolder(nativeAds));
    }
}
