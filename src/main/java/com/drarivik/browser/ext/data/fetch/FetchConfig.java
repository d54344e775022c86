/*
 * Holds the URLs and JSON field names used when fetching the extension list.
 */
package com.drarivik.browser.ext.data.fetch;

public class FetchConfig {

  public static String stagingUrl = "https://files.example/staging/ext/en.json";

  public static String baseUrl = "https://files.example/v1/ext/";
  public static String jsonSuffix = ".json";
  /**
   * Evaluated once at class load, so "en" + ".json" gives "en.json". Because these fields are
   * mutable statics, reassigning jsonSuffix later does not change this value.
   */
  public static String defaultFile = "en" + jsonSuffix;

  // json key id
  public static String keyData = "data";
  public static String keyId = "id";
  public static String keyVersion = "ver";
  public static String keyMinCmbVer = "min_cmb_ver";
  public static String keyPkgName = "pkg_name";
  public static String keyThumbUrl = "thumb_url";
  public static String keyName = "name";
  public static String keyDesc = "desc";
  public static String keyMenuThumbUrl = "menu_thumb_url";
  public static String keyMccBlacklist = "mcc_blacklist";
  public static String keyMinSdk = "min_sdk";
}
