package com.drarivik.pbnews;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a feed as a provider delivers it: the items in the order they are shown.
 */
public class FeedPage {
    public final List<NewsItem> items = new ArrayList<NewsItem>();
}
