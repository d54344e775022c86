/*
 * Parses a hot-key response string into HomeData, handing each item to HomeItemParser. The root
 * must carry errno 0, and its metadatas array is scanned entry by entry. Each entry is routed by
 * data_name: "hotKey" entries set the hot-key version and add plain items, and "hotKeyOpe" entries
 * set their own version and add coloured items. Every failure, JSON errors included, ends in
 * ParseException2, so a caller never receives a partly filled result.
 */
package com.drarivik.browser.home.network.parser;

import com.drarivik.browser.home.data.HomeData;
import com.drarivik.browser.home.network.IHomeDataParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotKeyDataParser implements IHomeDataParser {

    public HomeData parseHotKeyData(String result) throws ParseException2 {
        if (result == null || result.equals(""))
            throw new ParseException2("null data");
        try {
            JSONObject root = new JSONObject(result);
            // A missing errno makes getInt throw JSONException, which the catch below reports as a
            // parse error rather than a result error.
            if (root.getInt("errno") == 0) {
                HomeData homeData = new HomeData();
                if (!root.isNull("metadatas")) {
                    JSONArray jsonMetadatas = root.getJSONArray("metadatas");
                    for (int i = 0; i < jsonMetadatas.length(); i++) {
                        JSONObject itemObj = jsonMetadatas.getJSONObject(i);

                        // Entries with no data_name, or with any other name, are skipped without
                        // error.
                        if (!itemObj.isNull("data_name")) {
                            String name = itemObj.getString("data_name");
                            if ("hotKey".equals(name)) {
                                // Once the name matches, version is required: without it getInt
                                // throws and the whole parse fails. A second "hotKey" entry would
                                // overwrite this version and append its items to the same list.
                                homeData.setHotKeyVersion(itemObj.getInt("version"));
                                if (!itemObj.isNull("data")) {
                                    JSONArray dataArray = itemObj.getJSONArray("data");
                                    for (int j = 0; j < dataArray.length(); j++) {
                                        homeData.getHotKeyList().add(HomeItemParser.parseHotKeyItem(dataArray.getJSONObject(j)));
                                    }
                                }
                            } else if ("hotKeyOpe".equals(name)) {
                                homeData.setHotKeyOpeVersion(itemObj.getInt("version"));
                                if (!itemObj.isNull("data")) {
                                    JSONArray dataArray = itemObj.getJSONArray("data");
                                    for (int j = 0; j < dataArray.length(); j++) {
                                        homeData.getHotKeyOpeList().add(HomeItemParser.parseColoredHotKeyItem(dataArray.getJSONObject(j)));
                                    }
                                }
                            }
                        }
                    }
                }
                return homeData;
            } else {
                throw new ParseException2("data result error");
            }
        } catch (JSONException e) {
            throw new ParseException2("data parse error:" + e.getMessage());
        }
    }

    /**
     * This is the interface entry point, and it returns the HomeData typed as Object.
     */
    @Override
    public Object parse(String result) throws ParseException2 {
        return parseHotKeyData(result);
    }
}
