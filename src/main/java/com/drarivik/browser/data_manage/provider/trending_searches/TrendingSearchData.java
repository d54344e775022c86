/*
 * Builds trending-search entries from a JSON response and holds each entry's title, link, type and
 * rank. parseList reads one of two response shapes, chosen by its boolean flag, and maps each
 * element to an entry. The entry's type is 0, 1 for commercial, or 2 when SearchEngineConfig
 * selects the alternate hotword type.
 */
package com.drarivik.browser.data_manage.provider.trending_searches;

import android.text.TextUtils;

import com.drarivik.browser.data_manage.provider.search_engine.SearchEngineConfig;
import com.drarivik.browser.report.ReportGate;
import com.drarivik.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingSearchData {
    private String title;
    private String link;
    /**
     * Type code: isCommercial treats only 1 as commercial, and parseList also sets 0 and 2.
     */
    private int type;
    private int rank;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getType() {
        return type;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isCommercial() {
        return type == 1;
    }

    /**
     * With searchEngine true, reads data.candidates, where each candidate has searchTerm,
     * searchLink and a categories array; otherwise reads a data array of objects with a q field
     * and gives every entry an empty link. A JSONException stops the loop and is reported with the
     * count parsed so far, and the entries built before it are still returned, so the result can
     * be partial or empty but is never null.
     */
    public static List<TrendingSearchData> parseList(JSONObject response, boolean searchEngine) {
        List<TrendingSearchData> items = new ArrayList<>();

        try {
            if (searchEngine) {
                JSONObject data = response.getJSONObject("data");
                if (data == null) {
                    // return empty list
                } else {
                    JSONArray candidates = data.getJSONArray("candidates");

                    for (int i = 0; i < candidates.length(); i++) {
                        JSONObject jo = candidates.getJSONObject(i);
                        String title = jo.getString("searchTerm");
                        String link = jo.getString("searchLink");
                        JSONArray categories = jo.getJSONArray("categories");
                        boolean isCommercial = false;

                        // Only the first category is checked; an empty categories array makes
                        // getString(0) throw, which ends the whole parse.
                        if (categories != null) {
                            String cat0 = categories.getString(0);
                            if (!TextUtils.isEmpty(cat0)) {
                                if (cat0.equals("commercial")) {
                                    isCommercial = true;
                                }
                            }
                        }

                        int type = isCommercial ? 1 : 0;
                        TrendingSearchData item = new TrendingSearchData();
                        item.setTitle(title);
                        item.setLink(link);
                        item.setType(type);

                        items.add(item);
                    }
                }
            } else {
                boolean alternateType = SearchEngineConfig.useAlternateHotwordType();
                // type is 2 only when the alternate flag is on; each item starts at 0 and is
                // raised to 2 below, so with the flag off every item stays 0.
                int type = alternateType ? 2 : 0;

                JSONArray array = response.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.getJSONObject(i);

                    String q = jo.getString("q");
                    String link = "";
                    TrendingSearchData item = new TrendingSearchData();

                    item.setTitle(q);
                    item.setLink(link);
                    item.setType(0);

                    if (alternateType) {
                        item.setType(type);
                    }

                    items.add(item);
                }
            }

            // Logged only when every element parsed without a JSONException.
            Logger.log("HotWords", "TrendingSearchData: parse json successfully");
        } catch (JSONException e) {
            ReportGate.report((byte) 12, e.toString() + " :: tsd.size()=" + items.size());
        }

        return items;
    }
}
