// Stand-in for Google Mobile Ads' NativeAd (play-services-ads, not served): the ad and image types; no ad is ever made.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
