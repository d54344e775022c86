/*
 * Loads list page native ads through a NativeAdProvider into an AdCache, the same way
 * BannerAdLoader does but with provider argument 6. Requests go out only while the cache holds two
 * or fewer ads. onAdsLoaded drains the provider and tells the one-shot load listener whether any
 * ad is cached.
 */
package com.cmcm.ad;

import android.content.Context;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.cmcm.cmadsdk.ads.INativeAdLoaderListener;
import com.cmcm.cmadsdk.adsdk.nativead.NativeAdProvider;

import java.util.List;

public class ListAdLoader extends BaseAdLoader implements INativeAdLoaderListener {

  private NativeAdProvider adLoader;
  private AdCache cache;
  public ListAdLoader(Context context, String posId) {
    super(context, posId);
    initLoaders(context, posId);
  }

  private void initLoaders(Context context, String posId) {
    if (cache == null) {
      cache = new AdCache(posId, context);
      // The show listener is read at each addition, not captured when the callback is set.
      cache.setShowAdCallback(new AdCache.OnShowAdCallback() {
        @Override
        public void onShown() {
          if (showListener != null) {
            showListener.onAdShown();
          }
        }
      });
    }

    if (adLoader == null) {
      adLoader = new NativeAdProvider(this.context, this.posId, 6);
      adLoader.setAdListener(this);
    }
  }

  @Override
  public void onAdsLoaded() {
    // getAd is called until it returns null, and each ad is handed to the cache. There it lands
    // only after its image load finishes.
    INativeAd ad = adLoader.getAd();
    while (ad != null) {
      cache.cacheAd(ad);
      ad = adLoader.getAd();
    }

    if (cache.hasAds()) {
      if(loadListener != null) {
        loadListener.onAdLoaded();
        loadListener = null;
      }
    } else {
      onAdsFailed(-101);
    }
  }

  @Override
  public void onAdsFailed(int errorCode) {
    if(loadListener != null) {
      loadListener.onAdLoadFailed(errorCode);
      loadListener = null;
    }
  }

  @Override
  public void loadAd() {
    if(cache.needsMoreAds()){
      adLoader.requestFreshAd();
    }  else {
      // With three or more ads cached, no request is made and -102 goes to the load listener,
      // which is then cleared.
      onAdsFailed(-102);
    }
  }

  @Override
  public void showAd() {
    if(cache.needsMoreAds()){
      adLoader.requestAd();
    }  else {
      onAdsFailed(-102);
    }
  }

  @Override
  public List<INativeAd> getAds() {
    return cache.getAds();
  }

  @Override
  public INativeAd pollAd() {
    return cache.pollAd();
  }
}
