/*
 * Extends HomeShortcut with one extra public int field, position2, and adds nothing else.
 */
package com.drarivik.browser.data_manage.provider.quick_access;

import com.drarivik.browser.home.data.HomeShortcut;

class QuickAccessEntry extends HomeShortcut {
    public int position2;
}
