/*
 * Wraps one native ad so it travels as a typed event; stored without null checks.
 */
package com.drarivik.browser.events;

import com.cmcm.cmadsdk.ads.INativeAd;

public class NativeAdHolder {
    private INativeAd nativeAd;

    public NativeAdHolder(INativeAd ad) {
        nativeAd = ad;
    }

    public INativeAd getNativeAd() {
        return nativeAd;
    }
}
