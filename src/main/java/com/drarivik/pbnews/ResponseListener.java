/*
 * Receives provider results: items per request, a Volley error for a channel, or a map of items.
 */
package com.drarivik.pbnews;

import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

public interface ResponseListener {

    void onNewsLoaded(String request, List<NewsItem> items);

    void onError(String channelName, VolleyError error);

    void onNewsMapLoaded(Map<String, List<NewsItem>> result);
}
