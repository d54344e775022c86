package com.drarivik.browser.widget.tablayout;

/**
 * Marks the view pagers of the browser's own paged dialogs and panels.
 */
public interface KViewPager {
}
