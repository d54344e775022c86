/*
 * Loads home card native ads through a NativeAdProvider into an AdCache. For the home card channel
 * id the factory passes, that cache also posts a ShowAdEvent on its first ad. Unlike the banner
 * and list loaders, it sets no show callback, so its show listener is never called here. Requests
 * go out only while two or fewer ads are cached, and the load listener gets one result before it
 * is cleared.
 */
package com.cmcm.ad;

import android.content.Context;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.cmcm.cmadsdk.ads.INativeAdLoaderListener;
import com.cmcm.cmadsdk.adsdk.nativead.NativeAdProvider;

import java.util.List;

public class TabAdLoader extends BaseAdLoader implements INativeAdLoaderListener{

  private AdCache cache;
  private NativeAdProvider adLoader;
  public TabAdLoader(Context context, String posId) {
    super(context, posId);
    initLoaders(context, posId);
  }

  private void initLoaders(Context context, String posId) {
    if (cache == null) {
      cache = new AdCache(posId, context);
    }

    if (adLoader == null) {
      adLoader = new NativeAdProvider(this.context, this.posId, 1);
      adLoader.setAdListener(this);
    }
  }

  @Override
  public void loadAd() {
    if(cache.needsMoreAds()){
      adLoader.requestFreshAd();
    }  else {
      onAdsFailed(-102);
    }
  }

  public INativeAd pollAd() {
    return cache.pollAd();
  }

  @Override
  public List<INativeAd> getAds() {
    return cache.getAds();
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
  public void onAdsLoaded() {
    INativeAd ad = adLoader.getAd();
    while (ad != null) {
      cache.cacheAd(ad);
      ad = adLoader.getAd();
    }

    // hasAds only sees ads whose image load has already finished. If the cache was empty and the
    // new ads are still fetching images, this load reports -101.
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
}
