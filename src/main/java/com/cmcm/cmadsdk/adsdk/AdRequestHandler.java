package com.cmcm.cmadsdk.adsdk;

/**
 * Options that the caller of a request hands to the loaders: how many ads to load, how to filter
 * them, and what to pass on to the ad network.
 */
public interface AdRequestHandler {

    int getLoadSize();

    boolean isStrictFilter();

    boolean isSkipCheckView();

    boolean isFilterAdmobInstallAd();

    boolean isFilterAdmobContentAd();

    Object getExtraObject();

    int getTabId();

    boolean isTop();
}
