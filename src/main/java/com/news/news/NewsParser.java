package com.news.news;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a "fresh" response: {"data": [items], "tip": "text"}.
 */
class NewsParser {

    static NewsListResult parse(RefreshTypes.RefreshType refreshType, JSONObject json, int page) {
        NewsListResult result = new NewsListResult();
        result.setPage(page);
        JSONArray data = json.optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item != null) {
                    result.getItems().add(NewsItem.fromJson(item));
                }
            }
        }
        String tip = json.optString("tip");
        if (tip.length() > 0) {
            result.setTip(new NewsListResult.Tip(tip));
        }
        return result;
    }
}
