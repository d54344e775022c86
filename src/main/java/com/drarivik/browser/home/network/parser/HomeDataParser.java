/*
 * Turns the home-page JSON reply into a HomeData holding the hotKey and hotKeyOpe item lists and
 * their versions. parse is the IHomeDataParser entry point and passes the string to parseHomeData.
 * parseHomeData checks errno, walks the metadatas array and sends each entry, chosen by data_name,
 * to HomeJsonParser: parseItem for hotKey and parseStyledItem for hotKeyOpe. An org.json failure
 * surfaces as a DataParseException carrying the JSON error message.
 */
package com.drarivik.browser.home.network.parser;

import com.drarivik.browser.home.data.HomeData;
import com.drarivik.browser.home.network.IHomeDataParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDataParser implements IHomeDataParser {

    @Override
    public Object parse(String data) throws DataParseException {
        return parseHomeData(data);
    }

    /**
     * 解析hotKey和hotKeyOpe数据
     *
     * @throws DataParseException 数据为空、请求失败或解析出错时
     */
    public HomeData parseHomeData(String data) throws DataParseException {
        if (null == data || data.equals("")) {
            throw new DataParseException("null data");
        }
        try {
            final JSONObject jsonObject = new JSONObject(data);
            //判断请求是否成功
            final int errno = jsonObject.getInt("errno");
            // A missing errno makes getInt throw, which ends as a parse error. Any nonzero value,
            // such as 1, is treated as a failed request.
            if (0 != errno) {
                throw new DataParseException("data result error");
            }
            // The result is filled while scanning. If metadatas is absent or null, an empty
            // HomeData is returned instead of an error.
            final HomeData homeData = new HomeData();
            //解析metadatas数组
            if (!jsonObject.isNull("metadatas")) {
                final JSONArray jsonMetadatasArray = jsonObject.getJSONArray("metadatas");
                for (int i = 0; i < jsonMetadatasArray.length(); i++) {
                    final JSONObject jsonMetadatasItem = jsonMetadatasArray.getJSONObject(i);
                    // Entries without data_name are skipped. Names other than hotKey and hotKeyOpe
                    // fall through both branches and are ignored.
                    if (jsonMetadatasItem.isNull("data_name")) continue;
                    final String dataName = jsonMetadatasItem.getString("data_name");
                    if ("hotKey".equals(dataName)) {
                        // version is required here, so a missing one fails the whole parse. If two
                        // hotKey entries appear, the later version wins and the items of both are
                        // appended to the same list.
                        homeData.setHotKeyVersion(jsonMetadatasItem.getInt("version"));
                        if (!jsonMetadatasItem.isNull("data")) {
                            final JSONArray dataArray = jsonMetadatasItem.getJSONArray("data");
                            for (int j = 0; j < dataArray.length(); j++) {
                                final JSONObject jsonDataItem = dataArray.getJSONObject(j);
                                //解析Item
                                homeData.getHotKeyList().add(HomeJsonParser.parseItem(jsonDataItem));
                            }
                        }
                    } else if ("hotKeyOpe".equals(dataName)) {
                        // Same flow as hotKey, but each item goes through parseStyledItem so it
                        // also carries a title color.
                        homeData.setHotKeyOpeVersion(jsonMetadatasItem.getInt("version"));
                        if (!jsonMetadatasItem.isNull("data")) {
                            final JSONArray dataArray = jsonMetadatasItem.getJSONArray("data");
                            for (int j = 0; j < dataArray.length(); j++) {
                                final JSONObject jsonDataItem = dataArray.getJSONObject(j);
                                //解析Item
                                homeData.getHotKeyOpeList().add(HomeJsonParser.parseStyledItem(jsonDataItem));
                            }
                        }
                    }
                }
            }
            return homeData;
        } catch (JSONException e) {
            throw new DataParseException("data parse error:" + e.getMessage());
        }
    }
}
