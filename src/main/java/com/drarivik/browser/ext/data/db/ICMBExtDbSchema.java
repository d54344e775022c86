/*
 * Column names of the cmb_ext table in creation order; CMBExtDao passes them as the full
 * projection when listing extensions.
 */
package com.drarivik.browser.ext.data.db;

/**
 * 扩展信息数据库变量
 */
public interface ICMBExtDbSchema {
    String[] COLUMNS = {
            "_id", 
            "id", 
            "ext_ver", 
            "min_cmb_ver", 
            "pkg",
            "thumb_url", 
            "name", 
            "desc", 
            "menu_thumb_url",
            "mcc_blacklist",
            "min_sdk",
            "status", 
            };
}
