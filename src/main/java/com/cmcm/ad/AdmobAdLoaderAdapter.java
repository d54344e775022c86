/*
 * Bridges AdMob unified native ads into the ad SDK's native loader interface. loadNativeAd creates
 * a fresh AdmobNativeAd for each request on a background task, and that object builds the request.
 * When AdMob calls back, it copies headline, body, image, icon and call-to-action into its base
 * fields, reports the load and passes itself to notifyNativeAdLoaded. Failures thrown while
 * building, or reported by the listener, go to notifyNativeAdFailed.
 */
package com.cmcm.ad;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;

import apk.tool.patcher.RemoveAds;

import com.cmcm.cmadsdk.adsdk.adapter.NativeloaderAdapter;
import com.cmcm.cmadsdk.adsdk.base.CMBaseNativeAd;
import com.cmcm.cmadsdk.utils.TaskDispatcher;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.report.AdReport;
import com.drarivik.browser.report.ReportGate;
import com.drarivik.browser.utils.BrowserUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdmobAdLoaderAdapter extends NativeloaderAdapter {
  private static final String TAG = "AdmobAdLoaderAdapter";
  /**
   * Static, so MobileAds initialization is attempted once per process across all instances, even
   * when it throws.
   */
  private static AtomicBoolean sInited = new AtomicBoolean(false);

  public AdmobAdLoaderAdapter() {
    initAd();
  }

  private void initAd() {
    if (!sInited.get()) {
      sInited.set(true);
      try {
        MobileAds.initialize(KApplication.getInstance(), "fuck");
      } catch (Throwable e) {
        // A failed initialization is only reported, with the message and SDK version. The flag
        // stays set, so it is not retried.
        ReportGate.report((byte) 22,
              "errorMsg = " + e.getMessage() +
                    " sdkVersion = " + BrowserUtils.getSdkVersion());
      }
    }

  }

  private class AdmobNativeAd extends CMBaseNativeAd implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    private String placementId;
    private Context context;
    private UnifiedNativeAd nativeAd;
    private String juhePosId;
    private String adName;
    private String adWeight;
    private int requestFrom;

    /**
     * Values come from the SDK's extras map. request_from is unboxed, so a missing entry throws
     * NullPointerException here.
     */
    private AdmobNativeAd(Context context, Map<String, Object> localExtras) {
      this.context = context;
      this.juhePosId = (String) localExtras.get("juhe_posid");
      this.placementId = (String) localExtras.get("placementid");
      this.adName = (String) localExtras.get("ad_name");
      this.adWeight = (String) localExtras.get("ad_weight");
      this.requestFrom = (Integer) localExtras.get("request_from");
    }

    @Override
    public String getAdType() {
      return "ab";
    }

    @Override
    public boolean registerView(ViewGroup viewGroup, AdScene scene) {
      // Rendering uses the stored UnifiedNativeAd, which stays null until onUnifiedNativeAdLoaded
      // has run.
      NativeAdRenderer.INSTANCE.render(scene, nativeAd, viewGroup);
      return true;
    }


    private void loadAd() {
      try {
        // When user data is not allowed, the request carries the "npa" extra set to "1".
        boolean isGDPR = !AdSdkManager.getInstance().isUserDataAllowed();
        AdRequest.Builder builder = new AdRequest.Builder();
        if (isGDPR) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            builder.build();
        }

        // the built loader and request are not used to load an ad
        new AdLoader.Builder(context, placementId)
                    .withAdListener(adListener)
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .forUnifiedNativeAd(this)
                    .build();
        RemoveAds.Zero();
        // Sends the request report with code 1; the load report in fillFromUnifiedAd uses 2.
        AdReport.reportAd((byte) 1,
                    this.requestFrom, this.adName, this.juhePosId);
      } catch (Throwable e) {
        // Any Throwable while building becomes a load failure carrying its text.
        AdmobAdLoaderAdapter.this.notifyNativeAdFailed(e.toString());
      }
    }

    @Override
    public Object getAdObject() {
      return nativeAd;
    }

    private void fillFromUnifiedAd(@NonNull UnifiedNativeAd nativeAd) {


      setLoadTime(System.currentTimeMillis());
      setWeight(adWeight);

      if (nativeAd.getHeadline() != null) {
        setTitle(nativeAd.getHeadline().toString());
      }

      if (nativeAd.getBody() != null) {
        setBody(nativeAd.getBody().toString());
      }

      // Only the first image is used, and only when the list, that image and its URI are all
      // non-null.
      if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0
          && nativeAd.getImages().get(0) != null
          && nativeAd.getImages().get(0).getUri() != null) {
        setImageUrl(nativeAd.getImages().get(0).getUri().toString());
      }

      if (nativeAd.getIcon() != null && nativeAd.getIcon().getUri() != null) {
        setIconUrl(nativeAd.getIcon().getUri().toString());
      }

      setCallToAction(nativeAd.getCallToAction());

      // Complete means image URL, body and title are all present.
      String infoStatus = TextUtils.isEmpty(getImageUrl()) || TextUtils.isEmpty(getBody()) || TextUtils.isEmpty(getTitle())
          ? "info_not_complete"
          : "info_complete";

      // The elapsed time is now minus AdSdkManager's stamp for this position: a stamp of 1,000 and
      // a now of 3,500 give "2500". With no stamp, the full epoch time is sent.
      AdReport.reportAdWithReserve((byte) 2,
          this.requestFrom, this.adName,
          this.juhePosId,
          "",
          String.valueOf(System.currentTimeMillis() - AdSdkManager.getInstance().getAdTime(juhePosId)),
          infoStatus);
    }


    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd loadedAd) {
      // Fields are filled and the ad stored before notifying, so the listener sees a complete ad
      // and getAdObject returns it.
      fillFromUnifiedAd(loadedAd);
      this.nativeAd = loadedAd;
      AdmobAdLoaderAdapter.this.notifyNativeAdLoaded(AdmobNativeAd.this);
    }

    @Override
    public void destroy() {
      super.destroy();
      // Errors from destroying the AdMob ad are ignored; the base cleanup has already run.
      try {
        if (nativeAd != null) {
          nativeAd.destroy();
        }
      } catch(Exception e) {

      }
    }

    AdListener adListener = new AdListener() {

      @Override
      public void onAdOpened() {
        super.onAdOpened();
        // An opened ad is handled as a click.
        handleAdClick(AdmobNativeAd.this);
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        // The AdMob error code is passed on as its decimal string, so 3 becomes "3".
        AdmobAdLoaderAdapter.this.notifyNativeAdFailed(String.valueOf(errorCode));
      }

    };

  }

  @Override
  public int getReportRes(String s) {
    return 0;
  }

  @Override
  public String getAdKeyType() {
    return "ab";
  }

  @Override
  public long getDefaultCacheTime() {
    // One hour: 60 × 60 × 1000 = 3,600,000 ms.
    return 60 * 60 * 1000;
  }

  @Override
  public String getReportPkgName(String s) {
    return s;
  }

  @Override
  public void loadNativeAd(@NonNull final Context context,
            @NonNull final Map<String, Object> localExtras
  ) {
    // Runs off the calling thread. Each request gets its own AdmobNativeAd, so no fields are
    // shared between loads.
    TaskDispatcher.postBackgroundTask(new Runnable() {
      @Override
      public void run() {
        AdmobNativeAd admobNativeAd = new AdmobNativeAd(context, localExtras);
        admobNativeAd.loadAd();
      }
    });

  }


}
