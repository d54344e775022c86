/*
 * Requests a number of native ads, with the results going to the listener set through
 * setLoadListener.
 */
package nativesdk.ad.common.adapter;

public interface IAdvancedNativeAd {
  public void setLoadListener(INativeAdLoadListener listener);
  public void loadAds(int numberOfAds);
}
