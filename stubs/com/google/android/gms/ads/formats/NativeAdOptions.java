// Stand-in for Google Mobile Ads' NativeAdOptions (play-services-ads, not served): default options only.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
