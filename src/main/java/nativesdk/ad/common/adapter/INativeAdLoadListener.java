/*
 * Load outcome callbacks: one ad, a list of ads, a failure reason, or a cancellation.
 */
package nativesdk.ad.common.adapter;

import java.util.List;

public interface INativeAdLoadListener {
  public void onAdLoaded(INativeAd ad);
  public void onAdsLoaded(List<INativeAd> ads);
  public void onLoadFailed(String reason);
  public void onLoadCancelled();
}
