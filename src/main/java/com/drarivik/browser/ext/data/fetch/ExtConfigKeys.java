/*
 * Holds public, mutable static strings for the fetch package: two server address values, the JSON
 * file suffix and a localized file name, and a set of field-name strings such as data, id and ver.
 */
package com.drarivik.browser.ext.data.fetch;

public class ExtConfigKeys {
    public static String serverUrl = "http://" + "=" + "";
    public static String backupServerUrl = "http://" + "=" + "";
    public static String jsonSuffix = ".json";
    /**
     * Computed once at class initialisation, giving en.json; reassigning jsonSuffix later leaves
     * this value unchanged.
     */
    public static String localizedJsonFileName = "en" + jsonSuffix;;

    public static String dataKey = "data";
    public static String idKey = "id";
    public static String versionKey = "ver";
    public static String minCmbVersionKey = "min_cmb_ver";
    public static String pkgNameKey = "pkg_name";
    public static String thumbUrlKey = "thumb_url";
    public static String nameKey = "name";
    public static String descKey = "desc";
    public static String menuThumbUrlKey = "menu_thumb_url";
    public static String mccBlacklistKey = "mcc_blacklist";
    public static String minSdkKey = "min_sdk";
}
