package com.drarivik.cloudconfig.deepcloudconfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Typed values of the cloud config: the key is looked up in the section's items, highest priority
 * first; a key that no item has, or a value of another type, gives the default.
 */
public class CloudConfigValues {

    private static JSONObject find(int funcType, String section, String key) {
        for (ConfigInfo info : CloudConfigManager.getInstance().getConfigInfos(funcType, section)) {
            try {
                JSONObject json = new JSONObject(info.getJsonString());
                if (json.has(key)) {
                    return json;
                }
            } catch (JSONException e) {
                // a broken item is skipped
            }
        }
        return null;
    }

    public static String getString(int funcType, String section, String key, String def) {
        JSONObject json = find(funcType, section, key);
        return json == null ? def : json.optString(key, def);
    }

    public static int getInt(int funcType, String section, String key, int def) {
        JSONObject json = find(funcType, section, key);
        return json == null ? def : json.optInt(key, def);
    }

    public static long getLong(int funcType, String section, String key, long def) {
        JSONObject json = find(funcType, section, key);
        return json == null ? def : json.optLong(key, def);
    }

    public static boolean getBoolean(int funcType, String section, String key, boolean def) {
        JSONObject json = find(funcType, section, key);
        return json == null ? def : json.optBoolean(key, def);
    }

    public static double getDouble(int funcType, String section, String key, double def) {
        JSONObject json = find(funcType, section, key);
        return json == null ? def : json.optDouble(key, def);
    }
}
