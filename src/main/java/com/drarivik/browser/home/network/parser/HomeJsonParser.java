/*
 * Builds home-page item objects from JSON objects and pulls suggestion keywords out of a JSON
 * array reply. parseItem and parseStyledItem share fillItem for the common fields, and
 * parseStyledItem adds a title color on top. parseKeywords is a separate path used by
 * KeywordListParser. org.json errors reach the caller as JSONException.
 */
package com.drarivik.browser.home.network.parser;

import android.graphics.Color;
import android.text.TextUtils;

import com.drarivik.browser.home.data.HomeItem;
import com.drarivik.browser.home.data.HomeRankedItem;
import com.drarivik.browser.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeJsonParser {

    /**
     * 解析Item
     *
     * @param itemObject Json中的Item对象
     */
    public static HomeItem parseItem(JSONObject itemObject) throws JSONException {
        final HomeItem homeItem = new HomeItem();
        fillItem(itemObject, homeItem);
        return homeItem;
    }

    /**
     * 填充Item
     *
     * @param itemObject Json中的Item对象
     * @param homeItem   数据源Item
     */
    private static void fillItem(JSONObject itemObject, HomeItem homeItem) throws JSONException {
        // Every field is optional. A missing or null key leaves that property of the item
        // untouched.
        if (!itemObject.isNull("title")) {
            homeItem.setTitle(itemObject.getString("title"));
        }

        if (!itemObject.isNull("url")) {
            homeItem.setUrl(itemObject.getString("url"));
        }

        if (!itemObject.isNull("highlight")) {
            // Flags accept a number or a boolean. 1 gives true and any other integer gives false.
            // A JSON true makes getInt throw, so getBoolean reads it instead.
            try {
                homeItem.setHighlight(1 == itemObject.getInt("highlight"));
            } catch (Exception e) {
                homeItem.setHighlight(itemObject.getBoolean("highlight"));
            }
        }

        if (!itemObject.isNull("video")) {
            try {
                homeItem.setVideo(1 == itemObject.getInt("video"));
            } catch (Exception e) {
                homeItem.setVideo(itemObject.getBoolean("video"));
            }
        }
    }

    /**
     * 解析Item
     *
     * @param jsonObject Json中的Item对象
     */
    public static HomeRankedItem parseStyledItem(JSONObject jsonObject) throws JSONException {
        final HomeRankedItem homeItem = new HomeRankedItem();

        // HomeRankedItem goes through the same fillItem as a plain item, so title, url and flags
        // are set before the color.
        fillItem(jsonObject, homeItem);

        // Only a present, non-empty title_color is used. It is passed to
        // CommonUtils.parseColorOrDefault with Color.BLACK as the fallback.
        if (!jsonObject.isNull("title_color") && !TextUtils.isEmpty(jsonObject.getString("title_color"))) {
            homeItem.setTitleColor(CommonUtils.parseColorOrDefault(jsonObject.getString("title_color"), Color.BLACK));
        }

        return homeItem;
    }

    /**
     * 解析热词
     *
     * @param result String
     */
    public static List<String> parseKeywords(String result) throws JSONException {
        //不使用resultArray[0]
        List<String> keywordList = new ArrayList<String>();

        // Expects a top-level array whose element 1 is an array of strings. For example, [ab,
        // [abc, abd]] yields [abc, abd]. At most the first 10 strings are kept, so a list of 15
        // gives 10.
        JSONArray resultArray = new JSONArray(result);
        JSONArray queryArray = resultArray.getJSONArray(1);
        for (int i = 0; i < queryArray.length() && i < 10; i++) {
            keywordList.add(queryArray.getString(i));
        }

        return keywordList;
    }
}
