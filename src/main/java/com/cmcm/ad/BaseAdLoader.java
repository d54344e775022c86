/*
 * Abstract base for the position-specific ad loaders, holding the context, position id and the
 * show and load listeners that subclasses call. Subclasses decide through loadAd, showAd, getAds
 * and pollAd how ads are requested, cached and handed out.
 */
package com.cmcm.ad;

import android.content.Context;

import com.cmcm.cmadsdk.ads.INativeAd;

import java.util.List;

public abstract class BaseAdLoader {
  protected Context context;
  protected String posId;
  protected IShowAdListener showListener;
  protected ILoadAdListener loadListener;
  protected String logTag="CMCMADSDK";
  protected AdCache adCache = null;

  public void setShowAdListener(IShowAdListener showListener) {
    this.showListener = showListener;
  }

  public void setLoadAdListener(ILoadAdListener loadListener) {
    this.loadListener = loadListener;
  }

  public BaseAdLoader(Context context, String posId) {
    this.context = context;
    this.posId = posId;
  }

  public abstract void loadAd();
  public abstract void showAd();
  public abstract List<INativeAd> getAds();
  public abstract INativeAd pollAd();

  public interface IShowAdListener {
    public void onAdShown();
  }

  public interface ILoadAdListener {
    public void onAdLoaded();
    /**
     * The shown loaders pass -101 when the cache is empty after a load and -102 when enough ads
     * are already cached.
     */
    public void onAdLoadFailed(int reason);
  }
}
