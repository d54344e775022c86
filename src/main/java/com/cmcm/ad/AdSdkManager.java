/*
 * Singleton that starts the ad SDK with the consent flags, registers the AdMob adapter and keeps a
 * timestamp per position id. recordAdTime and getAdTime share one list of entries matched ignoring
 * case. The AdMob adapter reads that list to report the time elapsed since the stamp.
 */
package com.cmcm.ad;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.cmcm.cmadsdk.adsdk.AdSdk;
import com.cmcm.cmadsdk.adsdk.b;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.gdpr.GDPR;
import com.drarivik.util.log.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AdSdkManager {
  private static AdSdkManager instance = new AdSdkManager();
  private AdSdkManager() {

  }

  private List<TimedEntry> records = new ArrayList<>();

  public static AdSdkManager getInstance() {
    return instance;
  }

  /**
   * Updates the first entry whose key matches ignoring case, otherwise appends one; "Abc" then
   * "abc" share a single entry. Null or empty ids are ignored.
   */
  public void recordAdTime(String posId) {
    if(!TextUtils.isEmpty(posId)) {
      for(TimedEntry t: records) {
        if(posId.equalsIgnoreCase(t.key)) {
          t.timestamp = System.currentTimeMillis();
          return;
        }
      }
      TimedEntry entry = new TimedEntry(System.currentTimeMillis(), posId);
      records.add(entry);
    }
  }

  /**
   * Returns 0 for an empty id or one never recorded, so a caller subtracting it from now gets the
   * full epoch milliseconds.
   */
  public long getAdTime(String pos) {
    if(!TextUtils.isEmpty(pos)) {
      for(TimedEntry t: records) {
        if(pos.equalsIgnoreCase(t.key)) {
          return t.timestamp;
        }
      }
    }
    return 0;
  }

  /**
   * Both SDK flags come from the GDPR answer, and the second call passes its negation.
   */
  public void initSdk(boolean isGdprAgreed) {
    boolean isEUUser = AdSdk.isCacheEnabled(KApplication.getInstance(), isGdprAgreed);
    boolean allowUserData = AdSdk.isAdsEnabled(KApplication.getInstance(), !isGdprAgreed);

    Logger.debug("Ad","***initJuheSDK*** isEUUser="+isEUUser + " allowUserData=" + allowUserData);
    AdSdk.init(KApplication.getInstance(), "YOUR_AD_SDK_MID",
          false,
          isEUUser, allowUserData);
    String jsonData = readAssetJson(KApplication.getInstance(), "local_ad_json_data.json");
    b.setRequestFlag(jsonData, false);


    // The key "ab" matches what AdmobAdLoaderAdapter returns from getAdKeyType and getAdType.
    AdSdk.getImpl().putIfAbsent("ab", "com.cmcm.ad.AdmobAdLoaderAdapter");
  }
  public boolean isUserDataAllowed() {
    return AdSdk.isAdsEnabled(KApplication.getInstance(), !GDPR.isPolicyAccepted(KApplication.getInstance()));

  }

  public void setAdDataConsent(boolean isUserAgree) {
    AdSdk.setCacheEnabled(KApplication.getInstance(), isUserAgree);
  }

  /**
   * Lines are joined without separators. On any exception the stack trace is printed and whatever
   * was read so far is returned.
   */
  private String readAssetJson(Context context, String assetName) {

    StringBuilder sb = new StringBuilder();
    AssetManager am = context.getAssets();
    try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(assetName)))) {
      String next = "";
      while (null != (next = br.readLine())) {
        sb.append(next);
      }
    }catch (Exception e) {
      e.printStackTrace();
    }
    return sb.toString();
  }

  private class TimedEntry {
    private long timestamp;
    private String key;

    private TimedEntry(long timestamp, String key) {
      this.timestamp = timestamp;
      this.key = key;
    }
  }
}
