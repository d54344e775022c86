/*
 * Marker interface with no members that the native ad code never uses.
 */
package com.cmcm.cmadsdk.adsdk.interstitial;

public interface InterstitialAdCallBack {
}
