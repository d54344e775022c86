/*
 * Holds one page of quick-access entries with its forceInsert, forceDelete and vcode values.
 */
package com.drarivik.browser.data_manage.provider.quick_access;

import java.util.List;

/**
 * A page of data
 */
class ItemPage {

    public int forceInsert;

    public int forceDelete;

    public int vcode;

    public List<QuickAccessEntry> items;
}
