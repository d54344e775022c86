/*
 * Callback a loader uses to report, per placement id, that ads loaded or failed with a reason.
 */
package com.cmcm.cmadsdk.adsdk.base;

public interface INativeReqeustCallBack {
    public void onAdsLoaded(String placementId );
    public void onAdsFailed(String placementId ,String reason);
}
