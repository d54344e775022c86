/*
 * Holds one trending search term with its link, a type code and the grid position it was last
 * shown at, and builds lists of them from two JSON shapes. parseList reads either a guide response
 * whose candidates carry term, link and categories, or a plain array of queries. Only type 1
 * counts as commercial.
 */
package com.drarivik.browser.data_manage.provider.trending_searches;

import android.text.TextUtils;

import com.drarivik.browser.data_manage.provider.search_engine.SearchEngineLoader;
import com.drarivik.browser.report.ReportGate;
import com.drarivik.browser.utils.BrowserLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendingSearchItem {
    private String title;
    private String link;
    private int type;
    /**
     * Set by the grid adapter each time the item is bound to a cell.
     */
    private int position;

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

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * On a JSONException the items parsed before the failing entry are returned and the failure is
     * reported with that count, so callers can receive a partial list.
     */
    public static List<TrendingSearchItem> parseList(JSONObject data, boolean from_guide) {
        List<TrendingSearchItem> list = new ArrayList<TrendingSearchItem>();
        try {
            if (from_guide) {
                JSONObject j = data.getJSONObject("data");
                if (j != null) {
                    JSONArray arr = j.getJSONArray("candidates");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        String title = obj.getString("searchTerm");
                        String link = obj.getString("searchLink");
                        JSONArray arrCate = obj.getJSONArray("categories");
                        int type = 0;
                        String cate = null;
                        // Only the first category is checked; commercial gives type 1, and
                        // anything else leaves 0. An empty categories array throws here and ends
                        // parsing at this entry.
                        if (arrCate != null && !TextUtils.isEmpty(cate = arrCate.getString(0))) {
                            if (cate.equals("commercial")) {
                                type = 1;
                            }
                        }
                        TrendingSearchItem item = new TrendingSearchItem();
                        item.setTitle(title);
                        item.setLink(link);
                        item.setType(type);
                        list.add(item);
                    }
                }

            } else {
                // Read once per call, so every item in the list gets the same type: 2 when
                // trending is shown, otherwise 0, always with an empty link.
                boolean supportsTrending = SearchEngineLoader.shouldShowTrending();
                JSONArray arr = data.getJSONArray("data");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    String title = obj.getString("q");
                    TrendingSearchItem item = new TrendingSearchItem();
                    item.setTitle(title);
                    item.setLink("");
                    item.setType(0);
                    if (supportsTrending) {
                        item.setType(2);
                    }
                    list.add(item);
                }
            }
            BrowserLog.debug("HotWords", "TrendingSearchData: parse json successfully");
        } catch (JSONException e) {
            ReportGate.report((byte) 12, e.toString() + " :: tsd.size()=" + list.size());
        }
        return list;
    }

    /**
     * Type 2 items count as regular, so the grid's commercial/regular split puts them with the
     * regular words.
     */
    public boolean isCommercial() {
        return (type == 1);
    }
}
