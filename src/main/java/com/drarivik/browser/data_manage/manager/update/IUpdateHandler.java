/*
 * Contract for one updatable data type: its identity and current version, a check step, and two
 * ways to persist what the server returns.
 */
package com.drarivik.browser.data_manage.manager.update;

import java.io.File;

public interface IUpdateHandler {
	/*
	 * 初始化时的操作
	 * */
	void prepare();
	/*
	 * 返回更新项目的类型
	 * */
	int getType();
	/*
	 * 返回当前文件的版本号
	 * */
	String getVersion();
	/*
	 * 设置当前文件版本号
	 * */
	void setVersion(String ver);
	/*
	 * 检查更新
	 * */
	void check();
	
	/*
	 * 保存内容，如果返回了内容使用此方法保存
	 * */
	void saveContent(String version, String content);
	/*
	 * 保存文件，如果返回了文件URL使用此方法保存
	 * */
	void saveFile(String version, File f);
	
	/**
	 * Indexed by update type id, e.g. type 2 is quick_access. These names build storage paths,
	 * preference file names and request module names, so a type must be below 19.
	 */
	String[] TYPE_NAMES = { 
		"reserve",
		"search_engine",
		"quick_access",
		"recommend",
		"most_visit",
		"cmb_update",
		"preferences",
		"keyword_sensitive",
		"hot_search",
		"adblack" ,
		"adblock",
		"adblockhide",
		"adblockjs",
		"night_mode",
		"hot_sites",
		"game_adb",
		"webappicon_js",
		"addshortcut_opt",
		"count" 
		};

}
