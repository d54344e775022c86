// Stand-in for Google Mobile Ads' MobileAds (play-services-ads, not served): there is no ad service to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        // no ad service: nothing to initialize
    }
}
