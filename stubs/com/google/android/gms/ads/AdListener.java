// Stand-in for Google Mobile Ads' AdListener (play-services-ads, not served): callbacks a subclass overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
