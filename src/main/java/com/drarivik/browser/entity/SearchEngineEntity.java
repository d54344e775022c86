package com.drarivik.browser.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One engine of the search engine list as it comes in JSON, from the bundled default or from the
 * cloud. Unknown keys are ignored and missing ones stay empty.
 */
public class SearchEngineEntity {
    private String name;
    private String shortName;
    private String searchUrl;
    private String suggestUrl;
    private String inputEncoding;
    private String logoUrl;
    private String iconUrl;
    private String thumbnailUrl;
    private boolean isDefault;
    private boolean enabled;
    private String version;
    private boolean forceRecover;

    /**
     * @param json    one entry of the "engines" array
     * @param enabled whether the engine may be offered; the entry's own "enabled" key overrides it
     */
    public SearchEngineEntity(Context context, String json, boolean enabled) {
        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            obj = new JSONObject();
        }
        name = obj.optString("serialNumber");
        shortName = obj.optString("search_engine_name");
        searchUrl = obj.optString("search_uri");
        suggestUrl = obj.optString("suggest_uri");
        inputEncoding = obj.optString("encoding", "UTF-8");
        logoUrl = obj.optString("search_logo");
        iconUrl = obj.optString("search_icon");
        thumbnailUrl = obj.optString("favicon_uri");
        // "true" and "false" come as strings in the bundled list
        isDefault = Boolean.parseBoolean(obj.optString("default_search_engine"));
        this.enabled = obj.has("enabled") ? Boolean.parseBoolean(obj.optString("enabled")) : enabled;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public String getSuggestUrl() {
        return suggestUrl;
    }

    public String getInputEncoding() {
        return inputEncoding;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setForceRecover(boolean forceRecover) {
        this.forceRecover = forceRecover;
    }
}
