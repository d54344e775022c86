/*
 * Holds a quick access item list alongside three counters that start at zero.
 */
package com.drarivik.browser.data_manage.provider.quick_access;

import java.util.List;

class QuickAccessBucket {

    /**
     * Null until assigned.
     */
    public List<QuickAccessItem> items;

    public int promotionCount = 0;
    public int otherCount = 0;
    public int removedCount = 0;
}
