/*
 * Persists update payloads per type and records where they live. Each type gets a
 * SharedPreferences file named after its TYPE_NAMES entry, holding ver and path. The payload goes
 * to update/<name>/<name>.dat under the data directory, and both save methods commit the version
 * and path synchronously.
 */
package com.drarivik.browser.data_manage.manager.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.browser.utils.FileUtils;
import com.drarivik.browser.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class UpdateStorage {

	private static UpdateStorage instance = null;

	public static UpdateStorage getInstance() {
		if (instance == null) {
			instance = new UpdateStorage();
		}
		return instance;
	}
	
	public void saveContent(int type, String version, String content) {

		String path = buildFilePath(type);
		// Empty or null content writes no file, yet the version and path below are still
		// committed.
		if (!TextUtils.isEmpty(content)) {
			try {
				InputStream is = new ByteArrayInputStream(
						content.getBytes("UTF-8"));
				File f = new File(path);
				FileUtils.copyStream(is, f);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		getPrefs(type).edit().putString("ver", version).putString("path", path)
				.commit();
	}

	public void saveFile(int type, String version, File f) {
		String path = buildFilePath(type);
		try {
			if(f.exists()){
				File newFile = new File(path);
				// The incoming file is moved by rename to the fixed .dat path; if the rename
				// fails, the file stays where it was.
				if(f.renameTo(newFile)){
					f.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		getPrefs(type).edit().putString("ver", version).putString("path", path)
				.commit();
	}

	/**
	 * Returns an empty string for a type that was never saved.
	 */
	public String getVersion(int type) {
		SharedPreferences prefs = getPrefs(type);
		return prefs.getString("ver", "");
	}

	public String getPath(int type) {
		SharedPreferences prefs = getPrefs(type);
		String result = prefs.getString("path", "");
		// quick_access and recommend fall back to the default file location
		if((type == 2 || type == 3)&& StringUtils.isNullOrEmpty(result)){
			result = buildFilePath(type);
		}
		return result;
	}

	/**
	 * Example: type 3 gives update/recommend/recommend.dat after the data directory path; the
	 * directory is created on demand.
	 */
	private String buildFilePath(int type) {
		String path = CommonUtils.getDataDir(BrowserEngine.getAppContext())
				+ String.format("update%s%s%s", File.separator,
						IUpdateHandler.TYPE_NAMES[type], File.separator);

		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}

		path += IUpdateHandler.TYPE_NAMES[type] + ".dat";
		return path;
	}

	private SharedPreferences getPrefs(int type) {
		String fileName = String.format("%s", IUpdateHandler.TYPE_NAMES[type]);

		return BrowserEngine.getAppContext().getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
	}

}
