/*
 * A mutable ICMBExtension with public fields, usually built from a JSON object by fromJson.
 * fromJson requires "id" to be an int and reads every other key with optString, so absent string
 * keys become "" rather than null. Malformed JSON, or an id that is missing or not an int, makes
 * fromJson return null. The MCC blacklist is kept as a list split out of one string, and type
 * defaults to 1 because the JSON never sets it.
 */
package com.drarivik.browser.ext.impl;

import com.drarivik.browser.ext.ICMBExtension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionInfo implements ICMBExtension {

    public int id;
    public String version;
    public String minVersion;
    public String packageName;
    public String thumbUrl;
    public String name;
    public String menuThumbUrl;
    public String desc;
    public String minSdk;
    public int type = 1;
    /**
     * Starts as an empty list, so a fresh object passes filterExtensions' size check without a
     * null test.
     */
    public ArrayList<String> mccBlacklist = new ArrayList<String>();

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getMinVersion() {
        return minVersion;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getThumbUrl() {
        return thumbUrl;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    @Override
    public String getMenuThumbUrl() {
        return menuThumbUrl;
    }

    @Override
    public String getMinSdk() {
        return minSdk;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setMinVersion(String version) {
        this.minVersion = version;
    }

    @Override
    public void setPackageName(String pkgName) {
        this.packageName = pkgName;
    }

    @Override
    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    @Override
    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public void setMenuThumbUrl(String menuThumbUrl) {
        this.menuThumbUrl = menuThumbUrl;
    }

    @Override
    public void setMccBlacklist(String mcc) {
        // Appends to the existing list rather than replacing it, so calling this twice accumulates
        // entries from both strings.
        parseList(mcc, mccBlacklist);
    }

    @Override
    public ArrayList<String> getMccBlacklist() {
        // Returns the live list; changes made by the caller alter this object.
        return mccBlacklist;
    }

    @Override
    public void setMinSdk(String minSdk) {
        this.minSdk = minSdk;
    }

    @Override
    public String toString() {
        // Leaves out type, minSdk, menuThumbUrl and the blacklist.
        return "id = " + id + ", ver = " + version + ", min = " + minVersion + ", pkg = " + packageName + ", name = "
                + name + ", thumb = " + thumbUrl + ", desc = " + desc;
    }

    /**
     * 将扩展信息的json解析为ExtensionInfo，解析失败时返回null
     */
    public static ExtensionInfo fromJson(String json) {
        ExtensionInfo info = null;
        try {
            JSONObject obj = new JSONObject(json);
            info = new ExtensionInfo();
            // getInt throws JSONException if "id" is absent or not convertible; the catch below
            // turns that into a null result.
            info.id = obj.getInt("id");
            info.version = obj.optString("ver");
            info.minVersion = obj.optString("min_cmb_ver");
            info.packageName = obj.optString("pkg_name");
            info.thumbUrl = obj.optString("thumb_url");
            info.name = obj.optString("name");
            info.desc = obj.optString("desc");
            info.menuThumbUrl = obj.optString("menu_thumb_url");
            info.setMccBlacklist(obj.optString("mcc_blacklist"));
            info.minSdk = obj.optString("min_sdk");
        } catch (JSONException e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    private void parseList(String value, ArrayList<String> list) {
        // Example: "[100, 200]" loses its brackets, leaving "100, 200", which splits on runs of
        // spaces and commas into "100" and "200". A leading separator, as in " 100", yields a
        // leading empty entry.
        list.addAll(Arrays.asList(value.replace("[", "").replace("]","").split("[\\s,]+")));
    }
}
