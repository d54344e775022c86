/*
 * Native ad load listener type that adds no methods of its own.
 */
package com.cmcm.cmadsdk.adsdk.nativead;

import com.cmcm.cmadsdk.ads.INativeAdLoaderListener;

public interface INativeAdListListener extends INativeAdLoaderListener {

}
