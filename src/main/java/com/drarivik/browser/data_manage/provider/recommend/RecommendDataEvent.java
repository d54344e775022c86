/*
 * Loads the recommended-site list for the home page and keeps its database table filled. A query
 * reads the provider's table. If that comes back empty, the bundled asset JSON is parsed, written
 * back asynchronously and used instead, and the result goes into the engine's home data cache
 * before the caller's callback runs. processFile replaces the stored list from a downloaded JSON
 * file once per cloud version recorded in settings, and saveItems then pushes the new list to the
 * page through the provider.
 */
package com.drarivik.browser.data_manage.provider.recommend;

import android.content.Context;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IDataUpdateComplete;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.utils.BrowserLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendDataEvent implements IDataEvent {

	/**
	 * Static, so each constructor call replaces the provider used by every instance.
	 */
	private static RecommendDataProvider provider;

	public static String ASSET_DIR = "recommend";
	public static String ASSET_FILE = "recommend.json";

	public RecommendDataEvent(RecommendDataProvider provider) {
		this.provider = provider;
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public void applyData() {
		// Passing null runs the load and the cache update without anyone to notify.
		queryItems(null);
	}

	public void queryItems(final RecommendDataProvider.QueryCallback callback) {
		provider.queryAsync(new RecommendDataProvider.QueryCallback() {
			@Override
			public void onResult(List<RecommandUtil.RecommendItem> items) {
				// Only an empty list triggers the asset fallback; a null result from the table
				// skips it, and null is cached and passed on.
				if (items != null && items.isEmpty()) {
					RecommandUtil.RecommendPayload payload = loadFromAssets();
					if (payload != null) {
						// Written back so later queries find rows in the table; no insert callback
						// is needed because the parsed list is used directly.
						provider.insertAsync(payload.items, null);
						items = payload.items;
					}
				}
				// 放到缓存中
				BrowserEngine.getInstance().getHomeData().setRecommendItems(items);

				if (callback != null) {
					callback.onResult(items);
				}
			}
		});
	}

	private RecommandUtil.RecommendPayload loadFromAssets() {
		Context context = BrowserEngine.getAppContext();
		if (context != null) {
			try {
				// Asset names are compared ignoring case, so Recommend.json would also match; if
				// no name matches, null is returned.
				String[] files = context.getAssets().list(ASSET_DIR);
				for (String file : files) {
					if (file.equalsIgnoreCase(ASSET_FILE)) {
						return parseStream(context.getAssets().open(
								ASSET_DIR + "/" + file));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private RecommandUtil.RecommendPayload parseStream(InputStream stream) {
		BufferedInputStream bis = new BufferedInputStream(stream);
		RecommandUtil.RecommendPayload payload = null;
		try {
			// The buffer is sized from available() and filled by one read call, and the bytes are
			// decoded with the platform's default charset.
			byte[] data = new byte[bis.available()];
			bis.read(data);
			String response = new String(data);
			payload = parseJson(response);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
			// Json格式异常
			BrowserLog.error("RecommendLoader", "Json format error");
		}
		if (bis != null) {
			try {
				// Closing the buffered wrapper also closes the asset or file stream beneath it.
				bis.close();
			} catch (IOException e) {
			}
		}
		return payload;
	}

	private RecommandUtil.RecommendPayload parseJson(String json)
			throws JSONException {
		RecommandUtil.RecommendPayload payload = new RecommandUtil.RecommendPayload();
		JSONObject object = new JSONObject(json);
		readExtras(payload, object);
		// A missing items array, or an entry lacking url, title, an int advertis or favicon,
		// throws JSONException, so parseStream returns null for the whole file.
		JSONArray array = object.getJSONArray("items");
		int count = array.length();
		List<RecommandUtil.RecommendItem> items = new ArrayList<RecommandUtil.RecommendItem>();
		for (int i = 0; i < count; i++) {
			JSONObject item = array.getJSONObject(i);
			String url = item.getString("url");
			// The URL is checked before the other keys are read, so a blocked entry that lacks
			// them does not fail the parse.
			if(!RecommandUtil.BLOCKED_URLS.contains(url)){
				RecommandUtil.RecommendItem recommendItem = new RecommandUtil.RecommendItem();
				recommendItem.title = item.getString("title");
				recommendItem.url = url;
				recommendItem.advertise = item.getInt("advertis");
				recommendItem.favicon = item.getString("favicon");
				items.add(recommendItem);
			}
		}
		payload.items = items;
		return payload;
	}

	private void readExtras(RecommandUtil.RecommendPayload payload,
			JSONObject object) {
	}

	/**
	 * Returns null when there is no app context, the file cannot be opened, or its JSON cannot be
	 * parsed.
	 */
	private List<RecommandUtil.RecommendItem> loadFromFile(String path) {
		List<RecommandUtil.RecommendItem> items = null;
		RecommandUtil.RecommendPayload payload = null;
		Context context = BrowserEngine.getAppContext();
		if (context != null) {
			File file = new File(path);
			InputStream stream = null;
			if (file != null) {
				try {
					stream = new FileInputStream(file);
					payload = parseStream(stream);
				} catch (FileNotFoundException e) {
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
			// 文件无法解析时返回null
			if (payload != null) {
				items = payload.items;
			}
		}
		return items;
	}

	private long saveItems(List<RecommandUtil.RecommendItem> items) {
		// insert gives the row id of the last insert, 0 when nothing was inserted and -1 on
		// failure; only a positive result pushes the list to the page.
		long result = provider.insert(items);
		if (result > 0) {
			provider.postUpdate(items);
		}
		return result;
	}

	@Override
	public void startUpdate(String path, IDataUpdateComplete complete) {
		// do nothing
	}

	@Override
	public boolean processFile(String path) {
		boolean result = false;
		File file = new File(path);
		if (file.exists() && file.canRead()) {
			SettingsModel preference = SettingsModel.getInstance();
			int recommendCloudJsonUpdatedVer = preference
					.getRecommendCloudJsonUpdatedVer();
			int recommendCloudJsonVer = preference.getRecommendCloudJsonVer();
			// 已更新过的不用再更新
			if (recommendCloudJsonUpdatedVer < recommendCloudJsonVer) {
				List<RecommandUtil.RecommendItem> items = loadFromFile(path);
				if (items != null && !items.isEmpty()) {
					long rowid = saveItems(items);
					if (rowid > 0) {
						result = true;
					}
					// The version is marked as applied even when the insert fails; an empty or
					// unreadable file leaves it unmarked.
					preference.setRecommendCloudJsonUpdatedVer(recommendCloudJsonVer);
				}
			}
		}
		return result;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void onDataCleared() {

	}

}
