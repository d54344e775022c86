/*
 * Gallery entry for a real tab; it reports PAGE_TYPE and returns the tab passed to its
 * constructor.
 */
package com.drarivik.browser.tabswitch.item;

import com.drarivik.browser.KTab;

public class TabPageItem extends TabItem
{
    private KTab tab = null;

    public TabPageItem( KTab tab )
    {
        super();
        this.tab = tab;
    }

    @Override
    public int getType()
    {
        return PAGE_TYPE;
    }

    @Override
    public KTab getTab()
    {
        return tab;
    }
}
