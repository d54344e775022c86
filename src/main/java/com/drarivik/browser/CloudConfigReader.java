/*
 * Looks up cloud config values in two layers. CloudConfigValues is tried first, and when it
 * returns the default, the JSON of a config entry in the section is read through
 * CloudConfigManager. The *FromJson methods and getLong go straight to the JSON layer. Each JSON
 * lookup passes through safeFindConfigJson, and any exception there ends in the caller's default,
 * as do OutOfMemoryError and NoSuchMethodError.
 */
package com.drarivik.browser;

import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigManager;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigValues;
import com.drarivik.cloudconfig.deepcloudconfig.ConfigInfo;

import java.util.List;

import org.json.JSONObject;

public class CloudConfigReader {
    
    public static String getString(Integer key, String section, String name, String def) {
        String result = CloudConfigValues.getString(key, section, name, def);
        // Both identity and equals are checked so that a null default also triggers the fallback:
        // a null result matches a null def by ==, and the JSON is then consulted.
        if (result == def || (result != null && result.equals(def))) {
            result = getStringFromJson(key, section, name, def);
        }
        return result;
    }
    
    public static String getStringFromJson(Integer key, String section, String name, String def) {
        String result = def;
        try {
            JSONObject json = safeFindConfigJson(key, section, name);
            if (json != null) {
                // optString with a null fallback tells a missing name apart from a present one, so
                // only a present value replaces def.
                String tmp = json.optString(name, null);
                if (tmp != null) {
                    result = tmp;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static int getInt(Integer key, String section, String name, int def) {
        int result = CloudConfigValues.getInt(key, section, name, def);
        // A configured value that happens to equal def cannot be told apart from a missing one, so
        // it also triggers the JSON lookup; that lookup returns def again when the name is absent.
        if (result == def ) {
            result = getIntFromJson(key, section, name, def);
        }
        return result;
    }
    
    public static int getIntFromJson(Integer key, String section, String name, int def) {
        int result = def;
        try {
            JSONObject json = safeFindConfigJson(key, section, name);
            if (json != null) {
                result = json.optInt(name, def);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Unlike the other typed getters, this one reads only the section JSON and never
     * CloudConfigValues.
     */
    public static long getLong(Integer key, String section, String name, long def) {
        long result = def;
        try {
            JSONObject json = safeFindConfigJson(key, section, name);
            if (json != null) {
                long tmp = json.optLong(name, def);
                result = tmp;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean getBoolean(Integer key, String section, String name, boolean def) {
        boolean result = CloudConfigValues.getBoolean(key, section, name, def);
        if (result == def) {
            result = getBooleanFromJson(key, section, name, def);
        }
        return result;
    }
    
    public static boolean getBooleanFromJson(Integer key, String section, String name, boolean def) {
        boolean result = def;
        try {
            JSONObject json = safeFindConfigJson(key, section, name);
            if (json != null) {
                result = json.optBoolean(name, def);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Turns OutOfMemoryError and NoSuchMethodError into a null result. Ordinary exceptions, such
     * as the empty-section one from findConfigJson, still propagate and are swallowed by the
     * calling getter.
     */
    private static JSONObject safeFindConfigJson(Integer key, String section, String name) throws Exception {
        JSONObject ret = null;
        try {
            return findConfigJson(key, section, name);
        } catch (OutOfMemoryError e){
        } catch (NoSuchMethodError e){
        }
        return ret;
    }

    // Prefers the config entry that contains the name; otherwise uses the first entry
    private static JSONObject findConfigJson(Integer key, String section, String name) throws Exception {
        List<ConfigInfo> cloudlist = CloudConfigManager.getInstance().getConfigInfos(key, section);
        JSONObject json = null;
        // A null or empty entry list throws, which the getters turn into their default.
        if (cloudlist == null || cloudlist.size() <= 0) {
            throw new Exception("No config");
        } else if (cloudlist.size() > 1) {
            // Entries are parsed in list order and the first one that has the name is returned. A
            // single-entry list skips this loop and is returned without checking for the name.
            for (ConfigInfo conf : cloudlist) {
                json = new JSONObject(conf.getJsonString());
                if (json.has(name)) {
                    return json;
                }
            }
        }
        json = new JSONObject(cloudlist.get(0).getJsonString());
        return json;
    }
}
