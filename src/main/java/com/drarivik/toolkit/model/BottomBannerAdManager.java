/*
 * Shared coordinator that hands one banner ad to every registered listener. showBanner checks the
 * ad policy for the scene. It then either delivers a cached ad at once or starts a load and
 * delivers the ad when the loader reports success, sending a report tagged with the scene.
 * Listeners are looked up when the ad arrives, not when the request is made.
 */
package com.drarivik.toolkit.model;

import android.util.Log;

import com.alterel.security.util.Singleton;
import com.cmcm.ad.AdLoaderFactory;
import com.cmcm.ad.AdPolicy;
import com.cmcm.ad.BaseAdLoader;
import com.cmcm.cmadsdk.ads.INativeAd;
import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.report.AdBannerReport;

import java.util.HashMap;
import java.util.Map;

public class BottomBannerAdManager {
    private static Singleton<BottomBannerAdManager> sInstance = new Singleton<BottomBannerAdManager>() {
        @Override
        protected BottomBannerAdManager create() {
            return new BottomBannerAdManager();
        }
    };

    public static BottomBannerAdManager getInstance() {
        return sInstance.get();
    }

    /**
     * Keyed by tag; adding under an existing tag replaces the earlier callback.
     */
    private Map<String, IBannerReadyCallback> callbacks = new HashMap<>();

    public void addCallback(String tag, IBannerReadyCallback callback) {
        callbacks.put(tag, callback);
    }

    public void removeCallback(String tag) {
        callbacks.remove(tag);
    }

    public synchronized void showBanner(final byte scene) {
        // When ads are off for the default browser, the call returns silently and sends no report.
        boolean isAdDisabledForBrowser = AdPolicy.isAdDisabledForDefaultBrowser(2);
        if (!isAdDisabledForBrowser) {
            final int showBannerAdState = AdPolicy.canShowListAd(scene);
            // Only a policy result of 3 goes on to fetch an ad; any other value is just logged.
            if (showBannerAdState != 3) {
                Log.d("BottomBannerAdManager", "showBannerAdState = " + showBannerAdState);
            } else {
                final BaseAdLoader loader = AdLoaderFactory.getInstance().getLoader(BrowserConfig.getListpageBannerChannelAb());
                final INativeAd nativeAd = loader.pollAd();
                boolean adIsNull = nativeAd == null;

                // A cached ad is delivered synchronously on the calling thread, and the same
                // object goes to every callback.
                if (!adIsNull) {
                    Log.d("BottomBannerAdManager", "ad in cache");

                    for (IBannerReadyCallback callback : callbacks.values()) {
                        callback.onBannerReady(nativeAd);
                    }

                } else {
                    Log.d("BottomBannerAdManager", "load ad");
                    loader.loadAd();
                    loader.setLoadAdListener(new BaseAdLoader.ILoadAdListener() {
                        @Override
                        public void onAdLoaded() {
                            Log.d("BottomBannerAdManager", "ILoadAdListener_onAdLoaded");
                            // Every registered callback receives the same loaded ad.
                            final INativeAd loadedAd = callbacks.isEmpty() ? null : loader.pollAd();
                            for (IBannerReadyCallback callback : callbacks.values()) {
                                callback.onBannerReady(loadedAd);
                            }

                            AdBannerReport report = new AdBannerReport((byte) 2, scene, "", (byte) 0, (byte) 0, "");
                            report.report();
                        }

                        @Override
                        public void onAdLoadFailed(int adError) {
                            Log.d("BottomBannerAdManager", "ILoadAdListener_onAdLoadFail : error = " + adError);
                            // The loader's error code travels as text in the report's last field;
                            // callbacks are not told of the failure.
                            AdBannerReport failReport = new AdBannerReport((byte) 9, scene, "", (byte) 0, (byte) 0, String.valueOf(adError));
                            failReport.report();
                        }
                    });


                    AdBannerReport loadReport = new AdBannerReport((byte) 1, scene, "", (byte) 0, (byte) 0, "");
                    loadReport.report();
                }
            }
        }
    }


    public interface IBannerReadyCallback {
        void onBannerReady(INativeAd nativeAd);
    }
}
