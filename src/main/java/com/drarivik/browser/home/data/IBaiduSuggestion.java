package com.drarivik.browser.home.data;

/** A suggestion row with its own icon and badge resources. */
public interface IBaiduSuggestion {
    String getTitle();

    String getSubtitle();

    String getLabel();

    int getIconResId();

    int getBadgeResId();
}
