/*
 * Callbacks for a finished ad load: success, or failure with an integer code.
 */
package com.cmcm.cmadsdk.ads;

public interface INativeAdLoaderListener {
    void onAdsLoaded();
    void onAdsFailed(int errorCode);
}
