/*
 * Hands the ad loader framework one shared AppwallInterface, which supplies a market loader for a
 * given Context and a new feature fragment.
 */
package com.sdk.aw;

import appwall.market.core.FeatureFragment;
import appwall.market.core.MarketLoaderProvider;

import android.content.Context;
import android.support.v4.app.Fragment;

import nativesdk.ad.common.modules.activityad.loader.AppwallInterface;
import nativesdk.ad.common.modules.activityad.loader.BaseLoaderInterface;

public class AwInterface implements AppwallInterface {

    private static AppwallInterface sInstance = null;

    /**
     * Synchronized so that concurrent first calls cannot create two instances; every later call
     * returns the same object.
     */
    public synchronized static AppwallInterface getInstance() {
        if (sInstance == null) {
            sInstance = new AwInterface();
        }
        return sInstance;
    }

    @Override
    public BaseLoaderInterface getMarketLoader(Context context) {
        return MarketLoaderProvider.getLoader(context);
    }

    /**
     * A new fragment is built on every call, so each caller gets its own instance.
     */
    public Fragment getFeatureFragment() {
        return new FeatureFragment();
    }
}
