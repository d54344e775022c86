package com.cmcm.cmadsdk.adsdk.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad sources configured for each ad position. The config is JSON that maps a position id to
 * its sources: {"1001": [{"key": "ab_1", "value": "unit-id", "priority": 2, "label": "home"}]}.
 * The last config set is kept in preferences per publisher, so init and refresh read it back.
 */
public class RequestConfig {
    private static final String PREFS_NAME = "cmadsdk_request_config";
    private static final String KEY_CONFIG = "config";

    private static RequestConfig instance;

    private Context context;
    private String publisherId;
    private boolean defaultFlag = true;
    private final Map<String, List<ConfigItem>> items = new HashMap<String, List<ConfigItem>>();

    public static synchronized RequestConfig getInstance() {
        if (instance == null) {
            instance = new RequestConfig();
        }
        return instance;
    }

    public synchronized void init(Context context, String publisherId) {
        this.context = context;
        this.publisherId = publisherId;
        String saved = readSaved();
        if (!TextUtils.isEmpty(saved)) {
            parse(saved);
        }
    }

    /**
     * True while no config has been set in this process, only the saved one.
     */
    public synchronized void setDefaultFlag(boolean defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    /**
     * Sets the config from JSON. News positions share one table with the browser's, so isNews
     * doesn't change where they go. An empty or broken config leaves the current one in force.
     */
    public synchronized void setRequestFlag(String configJson, boolean isNews) {
        if (TextUtils.isEmpty(configJson) || !parse(configJson)) {
            return;
        }
        defaultFlag = false;
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_CONFIG, configJson).apply();
        }
    }

    /**
     * Reads the saved config again (another process may have set it); without force, only while
     * this process has set none itself.
     */
    public synchronized void refresh(boolean force) {
        if (force || defaultFlag) {
            String saved = readSaved();
            if (!TextUtils.isEmpty(saved)) {
                parse(saved);
            }
        }
    }

    /**
     * The sources of a position, highest priority first; empty for an unknown position.
     */
    public synchronized List<ConfigItem> getConfigItems(String posId) {
        List<ConfigItem> list = items.get(posId);
        return list == null ? new ArrayList<ConfigItem>() : new ArrayList<ConfigItem>(list);
    }

    private SharedPreferences prefs() {
        return context == null ? null
                : context.getSharedPreferences(PREFS_NAME + "_" + publisherId, Context.MODE_PRIVATE);
    }

    private String readSaved() {
        SharedPreferences prefs = prefs();
        return prefs == null ? null : prefs.getString(KEY_CONFIG, null);
    }

    @SuppressWarnings("unchecked")
    private boolean parse(String configJson) {
        Map<String, List<ConfigItem>> parsed = new HashMap<String, List<ConfigItem>>();
        try {
            JSONObject root = new JSONObject(configJson);
            JSONArray names = root.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                String posId = names.getString(i);
                JSONArray sources = root.getJSONArray(posId);
                List<ConfigItem> list = new ArrayList<ConfigItem>();
                for (int j = 0; j < sources.length(); j++) {
                    JSONObject source = sources.getJSONObject(j);
                    list.add(new ConfigItem(source.getString("key"), source.optString("value"),
                            source.optInt("priority", 1), j, source.optString("label", posId)));
                }
                Collections.sort(list);
                parsed.put(posId, list);
            }
        } catch (JSONException e) {
            return false;
        }
        items.clear();
        items.putAll(parsed);
        return true;
    }
}
