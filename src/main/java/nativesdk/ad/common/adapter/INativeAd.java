/*
 * A read-only view of one native ad's content, plus attaching and detaching the View that shows
 * it; getRawAd exposes the underlying ad object.
 */
package nativesdk.ad.common.adapter;

import android.view.View;

public interface INativeAd {
  public boolean isInstalled();
  public void attachView(View view);
  public void detachView(View view);
  public String getTitle();
  public String getDescription();
  public String getIconUrl();
  public String getImageUrl();
  public String getCategory();
  public String getPackageName();
  public String getLinkUrl();
  public long getPublishTime();
  public String getButtonText();
  public Object getRawAd();
}
