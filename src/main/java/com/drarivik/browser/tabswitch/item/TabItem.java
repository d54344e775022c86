/*
 * Base for tab gallery entries: getType returns PAGE_TYPE or AD_TYPE, and getTab defaults to null.
 */
package com.drarivik.browser.tabswitch.item;

import com.drarivik.browser.KTab;

public abstract class TabItem
{
    static public final int PAGE_TYPE = 1;
    static public final int AD_TYPE = 2;

    public TabItem()
    {
    }

    public abstract int getType();

    public KTab getTab()
    {
        return null;
    }
}
