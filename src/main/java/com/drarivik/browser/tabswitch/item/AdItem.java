/*
 * Gallery entry standing for an ad slot; it reports AD_TYPE and has no tab, so getTab returns
 * null.
 */
package com.drarivik.browser.tabswitch.item;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.drarivik.browser.KTab;

public class AdItem extends TabItem
{
    private INativeAd adNative = null;

    public AdItem()
    {
    }

    @Override
    public int getType()
    {
        return AD_TYPE;
    }

    @Override
    public KTab getTab()
    {
        return null;
    }
}
