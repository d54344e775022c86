package com.drarivik.browser.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * The object the text holds; null, empty or unparsable text gives an empty object, so the
     * opt getters find nothing.
     */
    public static JSONObject toJSONObject(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                BrowserLog.warn("JsonUtils", "not a json object: " + e.getMessage());
            }
        }
        return new JSONObject();
    }
}
