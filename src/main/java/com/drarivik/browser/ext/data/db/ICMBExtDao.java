package com.drarivik.browser.ext.data.db;

/**
 * 扩展信息数据库接口
 */
public interface ICMBExtDao {
}
