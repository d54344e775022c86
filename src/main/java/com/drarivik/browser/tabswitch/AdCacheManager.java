/*
 * Keeps native ads for the tab-switch screen: it fetches them, holds a small cache, promotes one
 * to the current ad when the ad policy allows, renders it into a card-sized bitmap and hands it
 * off. requestAd starts a load whose success callback posts fitAdToCache to the handler, and
 * fitAdToCache moves one polled ad into the cache only when the cache is empty. acquireAd prunes
 * expired entries and promotes an available cached ad to currentAd. renderAdBitmap then draws
 * currentAd and marks it shown, and takeAd clears it. adCache and currentAd are shared by all of
 * these methods, and only renderAdBitmap takes a lock.
 */
package com.drarivik.browser.tabswitch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alterel.security.util.Singleton;
import com.cmcm.ad.AdLoaderFactory;
import com.cmcm.ad.AdPolicy;
import com.cmcm.ad.BaseAdLoader;
import com.cmcm.cmadsdk.ads.INativeAd;
import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.report.AdTabSwitchReport;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.CommonPrefs;
import com.telbenex.cc.R;

import java.util.ArrayList;

public class AdCacheManager {
    /**
     * The Singleton holder builds the manager through create(), and getInstance() returns it, so
     * every caller shares one cache and one current ad.
     */
    private static Singleton<AdCacheManager> instanceHolder =
            new Singleton<AdCacheManager>() {
                @Override
                protected AdCacheManager create() {
                    return new AdCacheManager();
                }
            };

    private ArrayList<CachedAd> adCache = new ArrayList<CachedAd>();
    private CachedAd currentAd;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the manager, so
     * fitAdToCache runs on that thread; constructing the manager on a thread without a Looper
     * throws.
     */
    private Handler handler = new Handler();

    /**
     * Card size in pixels defaults to half the short screen edge by half the long edge, so a 1080
     * by 1920 screen gives 540 by 960. It sets both the rendered bitmap size and the ad image
     * width.
     */
    private int cardWidth = 0;
    private int cardHeight;


    /**
     * Pairs a native ad with a shown flag that renderAdBitmap sets, so isAvailable rejects the ad
     * once it has been drawn.
     */
    public static class CachedAd {
        INativeAd nativeAd = null;
        boolean shown = false;

        public CachedAd(INativeAd nativeAd) {
            this.nativeAd = nativeAd;
            BrowserLog.debug("adtab","[ADTab] Init ADObject, id = " + nativeAd.toString());

            if (nativeAd != null) {
                // Starts background downloads of the image and the icon into Glide's cache as soon
                // as the ad is wrapped, so the later blocking loads in renderAdBitmap can be
                // served without waiting on the network.
                Glide.with(KApplication.getInstance()).downloadOnly().load(nativeAd.getImageUrl()).submit();
                Glide.with(KApplication.getInstance()).downloadOnly().load(nativeAd.getIconUrl()).submit();
            }
        }

        public boolean isExpired() {
            return nativeAd.isExpired();
        }

        public boolean isAvailable() {
            return nativeAd != null && !shown && !nativeAd.isExpired();
        }
    }

    public static AdCacheManager getInstance() {
        return instanceHolder.get();
    }

    public AdCacheManager() {
        int screenShortEdge = BrowserUtils.getScreenShortEdge();
        int screenLongEdge = BrowserUtils.getScreenLongEdge();

        cardWidth = screenShortEdge / 2;
        cardHeight =  screenLongEdge / 2;
    }

    public void setCardSize(int width, int height) {
        cardWidth = width;
        cardHeight = height;
    }

    /**
     * Returns true only when currentAd is non-null at the end: either a still-valid current ad is
     * kept, or an available cached ad is promoted. Any policy state other than 3 is reported with
     * its own state code.
     */
    public boolean acquireAd(boolean isNormal) {
        int state = AdPolicy.canShowTabAd();
        // any state other than 3 means the tab ad may not be shown
        if (state == 3) {
            if (currentAd == null || currentAd.isExpired()) {
                // An expired current ad is reported with action 6 and dropped, so a replacement
                // has to come from the cache.
                if (currentAd != null && currentAd.isExpired()) {
                    BrowserLog.debug("adtab","[ADTab] get ad, ad expire : remove ");
                    AdTabSwitchReport.reportTabSwitchAction6(currentAd.nativeAd.getAdType());
                    currentAd = null;

                }
                ArrayList<CachedAd> rmList = new ArrayList<CachedAd>();
                // The break stops at the first expired entry, so each call removes at most one
                // expired ad; any later expired entries stay in the cache and are rejected by
                // isAvailable below.
                for (int i = 0; i < adCache.size(); i++) {
                    if (adCache.get(i).isExpired()) {
                        CachedAd expiredAd = adCache.get(i);
                        rmList.add(expiredAd);
                        AdTabSwitchReport.reportTabSwitchAction6(expiredAd.nativeAd.getAdType());
                        break;
                    }
                }
                adCache.removeAll(rmList);

                // An empty cache starts a fresh load for a later call and refuses now, whether or
                // not an earlier load is still running.
                if (adCache.size() == 0) {
                    BrowserLog.debug("adtab","[ADTab] get ad, ad cache size = " + adCache.size() + ", reject");
                    requestAd();
                    AdTabSwitchReport.reportTabSwitchAction8();
                    AdTabSwitchReport.reportTabSwitchAction1();
                    return false;
                } else {
                    CachedAd availableAd = null;
                    for (int i = 0; i < adCache.size(); i++) {
                        if (adCache.get(i).isAvailable() ) {
                            availableAd = adCache.get(i);
                            break;
                        }
                    }

                    if (availableAd != null) {
                        // The first available entry in insertion order leaves the cache and its
                        // show time is saved to prefs. If none is available, currentAd is still
                        // null here, so the method returns false.
                        adCache.remove(availableAd);
                        CommonPrefs.getInstance(KApplication.getInstance()).setAdTabShowAdTime(System.currentTimeMillis());
                        BrowserLog.debug("adtab","[ADTab] get Ad from cache");
                        currentAd = availableAd;
                   } else {
                       BrowserLog.debug("adtab","[ADTab] can not find ad from cache : reject");
                       AdTabSwitchReport.reportTabSwitchAction8();
                   }
                    if (adCache.size() > 1) {
                        AdTabSwitchReport.reportTabSwitchAction7(21);
                    }
           }
            } else {
                BrowserLog.debug("adtab","[ADTab] get ad, already get ad before, ignore");
                AdTabSwitchReport.reportTabSwitchAction7(13);
            }

            return currentAd != null;
        } else {
            AdTabSwitchReport.reportTabSwitchAction7(state);
            return false;
        }
    }

    /**
     * Synchronised on the manager. Draws currentAd into a cardWidth by cardHeight bitmap, or draws
     * the bare layout on white when there is no current ad.
     */
    public final Bitmap renderAdBitmap (Context context, boolean isPrivate) {
        synchronized (this) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View mAdEntryLayout = mInflater.inflate(R.layout.h0, null);
        CachedAd ad = this.currentAd;
        if (ad != null) {
            ad.shown = true;
            TextView titleView = (TextView)mAdEntryLayout.findViewById(R.id.ah);
            titleView.setText(ad.nativeAd.getTitle());
            TextView descView = (TextView)mAdEntryLayout.findViewById(R.id.af);
            descView.setText(ad.nativeAd.getBody());

            ImageView imageView = (ImageView)mAdEntryLayout.findViewById(R.id.a2);
            // Image height is cardWidth times 0.5232, truncated, so a 540-pixel card gives a
            // 282-pixel image.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cardWidth, (int) (cardWidth * 0.5232f));
            imageView.setLayoutParams(layoutParams);

            ImageView iconView = (ImageView)mAdEntryLayout.findViewById(R.id.a3);
            try {
                // Glide's submit().get() blocks until the image is ready and must not run on the
                // main thread. Any failure is swallowed, which leaves that view without a drawable
                // while the text is still drawn.
                imageView.setImageDrawable(Glide.with(context).load(ad.nativeAd.getImageUrl()).submit(layoutParams.width, layoutParams.height).get());
                iconView.setImageDrawable(Glide.with(context).load(ad.nativeAd.getIconUrl()).submit().get());
            } catch (Exception e){
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(cardWidth , cardHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Measuring and laying out at exactly the card size is needed because the inflated view
        // has no parent to size it before it is drawn.
        mAdEntryLayout.measure(View.MeasureSpec.makeMeasureSpec(cardWidth,
                        View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(cardHeight,
                        View.MeasureSpec.EXACTLY));
        mAdEntryLayout.layout(0, 0, cardWidth, cardHeight);

        mAdEntryLayout.draw(canvas);
        return bitmap;
  }
    }
    /**
     * Loads only when the policy state is 3 and isAdDisabledForDefaultBrowser(3) is false. On
     * success the callback posts fitAdToCache to the handler instead of calling it, so the cache
     * is changed on the handler's thread.
     */
    public void requestAd() {
        int state = AdPolicy.canShowTabAd();
        if (state == 3 && !AdPolicy.isAdDisabledForDefaultBrowser(3)) {
            BrowserLog.debug("adtab","[ADTab] requestAd, posId = "+ BrowserConfig.getTabFullChannelAb());
            BaseAdLoader adloader = AdLoaderFactory.getInstance().getLoader(BrowserConfig.getTabFullChannelAb());
            adloader.setLoadAdListener(new BaseAdLoader.ILoadAdListener() {
                @Override
                public void onAdLoaded() {
                    BrowserLog.debug("adtab","[ADTab] AD loaded ");
                    AdTabSwitchReport.reportTabSwitchAction2();
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            fitAdToCache();
                        }
                    });
                }

                @Override
                public void onAdLoadFailed(int error) {
                    AdTabSwitchReport.reportTabSwitchAction9(error);
                    BrowserLog.debug("adtab","[ADTab] AD fail, error = " + error);
                }
            });
            adloader.loadAd();
        }
    }
    /**
     * Polls one ad from the same loader only when the cache is empty; a null poll leaves the cache
     * empty.
     */
    private void  fitAdToCache() {
        BrowserLog.debug("adtab","[ADTab] fit Ad To Cache");
        if (adCache.size() < 1) {

            INativeAd nativeAd = AdLoaderFactory.getInstance().getLoader(BrowserConfig.getTabFullChannelAb()).pollAd();
            if (nativeAd != null) {
                adCache.add(new CachedAd(nativeAd));
            }
        }
    }
    /**
     * Hands the current ad out and clears currentAd, so the next acquireAd has to pick another ad.
     * Returns null when there is no current ad.
     */
    public INativeAd takeAd() {
        BrowserLog.debug("adtab","[ADTab] get Ad and clean from cache");
        INativeAd ad = null;
        if (currentAd != null) {
            ad = currentAd.nativeAd;
            currentAd = null;
        }
        return ad;
    }
    public void reportCurrentAdResult(boolean result) {
        CachedAd ad = currentAd;
        if (ad != null) {
            if (result == true) {
                AdTabSwitchReport.reportTabSwitchAction3(ad.nativeAd.getAdType(), 3);
            } else {
                AdTabSwitchReport.reportTabSwitchAction3(ad.nativeAd.getAdType(), 1);
            }
        }
    }
    public void recordCurrentAdClick(boolean result) {
        CachedAd ad = currentAd;
        if (ad != null) {
            CommonPrefs prefs = CommonPrefs.getInstance(KApplication.getInstance());
            // The removed-times counter in prefs rises by one on every call that has a current ad,
            // whatever the result.
            prefs.updateTabAdRemovedTimes(prefs.getTabAdRemovedTimes() + 1);

            if (result == true) {
                AdTabSwitchReport.reportTabSwitchAction5(ad.nativeAd.getAdType(),3);
            } else {
                AdTabSwitchReport.reportTabSwitchAction5(ad.nativeAd.getAdType(),1);
            }
        }
    }
}
