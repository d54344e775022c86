/*
 * Turns JSON objects from the home-page feed into HomeItem or HomeRankedItem values, and pulls a
 * short list of strings out of a nested JSON array. Both item parsers share fillHotKeyItem for the
 * common fields, so the ranked variant only adds its title colour afterward.
 */
package com.drarivik.browser.home.network.parser;

import android.graphics.Color;
import android.text.TextUtils;

import com.drarivik.browser.home.data.HomeRankedItem;
import com.drarivik.browser.home.data.HomeItem;
import com.drarivik.browser.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeItemParser {

    public static HomeItem parseHotKeyItem(JSONObject obj) throws JSONException {
        HomeItem item = new HomeItem();
        fillHotKeyItem(obj, item);
        return item;
    }

    public static HomeRankedItem parseColoredHotKeyItem(JSONObject obj) throws JSONException {
        HomeRankedItem item = new HomeRankedItem();
        fillHotKeyItem(obj, item);
        // The colour is applied only when the key is present, not JSON null and not empty;
        // otherwise the item keeps whatever colour it already had.
        if (!obj.isNull("title_color") && !TextUtils.isEmpty(obj.getString("title_color"))) {
            item.setTitleColor(CommonUtils.parseColorOrDefault(obj.getString("title_color"), Color.BLACK));
        }
        return item;
    }

    /**
     * Any key that is absent or JSON null is skipped, so the matching setter is never called and
     * the item keeps its existing value.
     */
    private static void fillHotKeyItem(JSONObject obj, HomeItem item) throws JSONException {
        if (!obj.isNull("title")) {
            item.setTitle(obj.getString("title"));
        }
        if (!obj.isNull("url")) {
            item.setUrl(obj.getString("url"));
        }
        // these flags may arrive either as 0/1 or as booleans
        if (!obj.isNull("highlight")) {
            // For example, 1 gives true and 0 gives false, while a JSON boolean true makes getInt
            // throw and the catch reads it again with getBoolean.
            try {
                item.setHighlight(obj.getInt("highlight") == 1);
            } catch (Exception e) {
                item.setHighlight(obj.getBoolean("highlight"));
            }
        }
        if (!obj.isNull("video")) {
            try {
                item.setVideo(obj.getInt("video") == 1);
            } catch (Exception e) {
                item.setVideo(obj.getBoolean("video"));
            }
        }
    }

    public static List<String> parseStringList(String content) throws JSONException {
        List<String> result = new ArrayList<>();
        // Only the element at index 1 of the top-level array is read, and it must itself be an
        // array, or a JSONException propagates.
        JSONArray jsons = new JSONArray(content).getJSONArray(1);
        // The list is capped at ten strings, so a 15-element array yields its first 10.
        for (int i = 0; i < jsons.length() && i < 10; i++) {
            result.add(jsons.getString(i));
        }
        return result;
    }
}
