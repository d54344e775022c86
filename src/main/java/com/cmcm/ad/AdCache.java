/*
 * Holds native ads for one position, admitting each only after Glide has tried to fetch its image,
 * and hands them out highest weight first. cacheAd starts the image load. On success or failure
 * addAdToList queues the append on the UI thread, fires the one-time ShowAdEvent for the home card
 * position, then calls the show callback. pollAd, getAds, needsMoreAds and hasAds each queue an
 * expiry sweep before reading the list. That sweep also runs later on the UI thread, so it may not
 * have run by the time the list is read.
 */
package com.cmcm.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.cmcm.cmadsdk.ads.INativeAd;
import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.events.ShowAdEvent;
import com.drarivik.browser.screen.BrowserActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.chromium.base.ThreadUtils;

public class AdCache {

  /**
   * Set by the owning loader and called after every ad is added, not only the first.
   */
  private OnShowAdCallback showCallback;
  // 首页卡片位置的缓存在第一次拿到广告时发送 ShowAdEvent
  private boolean needsShow = false;
  public interface OnShowAdCallback {
    public void onShown();
  }

  //更新慎重
  private Object lock = new Object();
  //注意锁的使用
  private List<INativeAd> ads = new ArrayList<>();

  private String posId;
  private Context context;

  /**
   * needsShow starts true only when posId equals the home card channel id as text; a configured
   * channel of 123 matches posId "123".
   */
  public AdCache(String posId, Context context) {
    if((BrowserConfig.getHomepageCardChannelAb()+"").equals(posId)) {
      needsShow = true;
    }
    this.posId = posId;
    this.context = context;
  }

  public void setShowAdCallback(OnShowAdCallback callback) {
    this.showCallback = callback;
  }

  public void cacheAd(INativeAd ad) {
    loadAdImage(ad);
  }

  /**
   * Returns and removes the highest-weight ad, or null when none is held. Ties keep their
   * insertion order because Collections.sort is stable.
   */
  public INativeAd pollAd() {
    removeExpiredAds();
    sortAds();
    synchronized (ads) {
      INativeAd ad = null;
      if(ads.size() > 0) {
        ad = ads.remove(0);
      }
      return ad;
    }
  }

  /**
   * Returns the live list itself, not a copy, so a caller iterating it shares it with the
   * UI-thread appends and sweeps.
   */
  public List<INativeAd> getAds() {
    removeExpiredAds();
    return ads;
  }

  /**
   * True while two or fewer ads are held: sizes 0, 1 and 2 ask for more, 3 does not.
   */
  public boolean needsMoreAds() {
    removeExpiredAds();
    return ads.size() <= 2;
  }

  public boolean hasAds() {
    removeExpiredAds();
    return ads.size() > 0;
  }

  /**
   * Weight is parsed as an int, sorted high to low: weights "5","9","1" give 9, 5, 1. A
   * weight that is not an integer throws NumberFormatException.
   */
  private void sortAds() {
    if(ads != null) {
      Collections.sort(ads, new Comparator<INativeAd>() {
        @Override
        public int compare(INativeAd iNativeAd1, INativeAd iNativeAd2) {
          int wight1 = Integer.parseInt(iNativeAd1.getWeight());
          int wight2 = Integer.parseInt(iNativeAd2.getWeight());

          return wight1 > wight2?-1:(wight1 == wight2?0:1);
        }
      });
    }
  }

  //清理下过期的广告
  private void removeExpiredAds() {
    ThreadUtils.postOnUiThread(new Runnable() {
      @Override
      public void run() {
        synchronized (ads) {
          Iterator<INativeAd> iterator = ads.iterator();
          while (iterator.hasNext()) {
            INativeAd ad = iterator.next();
            // Null entries are kept. Only a non-null ad reporting expiry is dropped, and it goes
            // through the iterator so the walk stays valid.
            if (ad != null && ad.isExpired()) {
              iterator.remove();
            }
          }
        }
      }
    });

  }

  /**
   * An ad with an empty image URL is never cached.
   */
  private void loadAdImage(final INativeAd ad) {
    if(!TextUtils.isEmpty(ad.getImageUrl())){
      ThreadUtils.postOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Glide is started on the UI thread. The bitmap itself is discarded; the load only
          // decides when the ad joins the list.
          Glide.with(context)
              .asBitmap()
              .load(ad.getImageUrl())
              .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                  addAdToList(ad);

                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                  super.onLoadFailed(errorDrawable);
                  // A failed image still admits the ad, so image failure delays caching but never
                  // blocks it.
                  addAdToList(ad);
                }
              });
        }
      });
    }
  }

  private void addAdToList(final INativeAd ad) {
    ThreadUtils.postOnUiThread(new Runnable() {
      @Override
      public void run() {
        synchronized (ads) {
          ads.add(ad);
        }

        // Cleared before notifying, so the ShowAdEvent goes out at most once per cache, on the
        // first ad added.
        if(needsShow) {
          needsShow = false;
          notifyAdShown();
        }
        if(showCallback != null) {
          showCallback.onShown();
        }

      }
    });
  }

  private void notifyAdShown() {
    // Each link of the chain is checked for null. If any is missing the event is dropped, and
    // since needsShow is already false it is not retried.
    if (BrowserActivity.getInstance() != null && BrowserActivity.getInstance().getController() != null
        && BrowserActivity.getInstance().getController().getEventBus() != null) {
      BrowserActivity.getInstance().getController().getEventBus().post(new ShowAdEvent());
    }
  }
}
