/*
 * Loads recommended-site entries from a bundled asset JSON or an imported JSON file, turns them
 * into RecommendItem lists with blocked URLs skipped, and stores them through a static
 * RecommendDataProvider. query asks the provider asynchronously. When the stored list comes back
 * empty, it falls back to the asset file, queues an insert, and publishes the items to the
 * engine's home data and to the caller. processFile imports a file only when the applied cloud
 * JSON version in settings is below the available one. Both paths share parseStream and parseJson.
 */
package com.drarivik.browser.data_manage.provider.recommend;

import static com.drarivik.browser.data_manage.provider.recommend.RecommandUtil.BLOCKED_URLS;

import android.content.Context;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IDataUpdateComplete;
import com.drarivik.browser.data_manage.provider.recommend.RecommandUtil.RecommendItem;
import com.drarivik.browser.data_manage.provider.recommend.RecommandUtil.RecommendPayload;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.util.log.Logger;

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

/**
 * Desc: 1. read the bundled asset or an imported json file
 * 2. parse result to List<RecommandUtil.RecommendItem>
 * 3. save items to the Db Table through the provider.
 */
public class RecommendLoader implements IDataEvent {

    /**
     * Static, so each constructor call replaces it for every instance; the instance methods read
     * it and fail if no loader has been constructed yet.
     */
    private static RecommendDataProvider provider;

    /**
     * The asset file is found by comparing names inside ASSET_DIR with JSON_FILE_NAME, ignoring
     * case.
     */
    public static String ASSET_DIR = "recommend";
    public static String JSON_FILE_NAME = "recommend.json";

    public RecommendLoader(RecommendDataProvider dataProvider) {
        provider = dataProvider;
    }

    /**
     * 更新内存+数据库+主页
     */
    private long saveItems(List<RecommendItem> items) {
        // Must run on the looper thread, as insert writes synchronously.
        long ret = provider.insert(items);
        // postUpdate runs only when insert reports a positive count; zero or less skips it and
        // makes processFile return false.
        if (ret > 0) {
            provider.postUpdate(items);
        }
        return ret;
    }

    @Override
    public int getType() {
        return 3;
    }

    public void query(final RecommendDataProvider.QueryCallback callback) {
        provider.queryAsync(new RecommendDataProvider.QueryCallback() {
            @Override
            public void onResult(List<RecommendItem> items) {
                // A null result is passed on unchanged; only an empty, non-null list triggers the
                // asset fallback, and if the asset cannot be read the empty list is published.
                if (items != null && items.isEmpty()) {
                    RecommandUtil.RecommendPayload list = loadFromAssets();

                    if (list != null) {
                        // save to database
                        provider.insertAsync(list.items, null);
                        items = list.items;
                    }
                }

                // Home data is always updated before the caller's callback, even when items is
                // null.
                BrowserEngine.getInstance().getHomeData().setRecommendItems(items);
                if (callback != null) callback.onResult(items);
            }
        });
    }

    @Override
    public void startUpdate(String url, IDataUpdateComplete updateCallback) {
    }

    @Override
    public boolean processFile(String filePath) {
        File file = new File(filePath);
        // A missing or unreadable file returns false without touching the version settings.
        if (!file.exists() || !file.canRead()) return false;

        boolean isSuc = false;
        SettingsModel settings = SettingsModel.getInstance();
        int updatedJsonVer = settings.getRecommendCloudJsonUpdatedVer();
        int jsonVer = settings.getRecommendCloudJsonVer();
        // For example, applied version 4 and available version 5 load the file and then store 5,
        // so a later call with the same values skips loading and returns false.
        if (updatedJsonVer < jsonVer) {
            List<RecommendItem> items = loadFromFile(filePath);
            if (items != null && !items.isEmpty()) {
                isSuc = (saveItems(items) > 0);
                // The version is recorded whenever parsing yields items, whatever saveItems
                // returned.
                settings.setRecommendCloudJsonUpdatedVer(jsonVer);
            }
        }
        return isSuc;
    }

    private List<RecommendItem> loadFromFile(String path) {
        RecommendPayload list = null;
        List<RecommendItem> result = null;
        // A null app context returns null before the file is opened.
        if (BrowserEngine.getAppContext() == null) {
            return result;
        }
        InputStream inputStream = null;
        File file = new File(path);
        // read from file
        if (file != null) {
            try {
                inputStream = new FileInputStream(file);
                list = parseStream(inputStream);
            } catch (FileNotFoundException e) {
                // ignore
            }
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                // ignore
            }
        }

        result = list == null ? null : list.items;
        return result;
    }

    private RecommendPayload parseStream(InputStream inputStream) {
        RecommendPayload list = null;
        BufferedInputStream bufferIn = new BufferedInputStream(inputStream);
        try {
            // The buffer is sized from available() and filled by a single read call; the bytes are
            // decoded with the platform default charset.
            int length = (int) bufferIn.available();
            byte[] buf = new byte[length];
            bufferIn.read(buf);
            String string = new String(buf);
            // Read or JSON errors are logged and leave list null, so callers treat a malformed
            // file like a missing one.
            list = parseJson(string);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log("RecommendLoader", "Json format error");
        }
        if (bufferIn != null) {
            try {
                bufferIn.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return list;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    private RecommendPayload parseJson(String string) throws JSONException {
        RecommendPayload list = new RecommendPayload();
        JSONObject jsonObject = new JSONObject(string);

        parseHeader(list, jsonObject);

        JSONArray jsonArrays = jsonObject.optJSONArray("items");

        // A missing or non-array "items" value yields an empty list rather than null.
        int count = jsonArrays == null ? 0 : jsonArrays.length();
        list.items = new ArrayList<RecommendItem>();
        for (int i = 0; i < count; i++) {
            JSONObject jsonItem = jsonArrays.getJSONObject(i);
            // getString and getInt throw when a key is absent, which aborts the whole parse and
            // makes parseStream return null; note the item key is "advertis".
            String url = jsonItem.getString("url");
            // 黑名单屏蔽
            if (BLOCKED_URLS.contains(url)) continue;

            RecommendItem item = new RecommendItem();
            item.title = jsonItem.getString("title");
            item.url = url;
            item.advertise = jsonItem.getInt("advertis");
            item.favicon = jsonItem.getString("favicon");
            list.items.add(item);
        }
        return list;
    }

    private void parseHeader(RecommendPayload recommendList, JSONObject jsonObject) {

    }

    @Override
    public void applyData() {
        // Runs with no callback, so results only reach the home data and, through the asset
        // fallback, the database.
        query(null);
    }

    private RecommendPayload loadFromAssets() {
        RecommendPayload list = null;
        Context context = BrowserEngine.getAppContext();
        if (context == null) {
            return list;
        }
        InputStream inputStream = null;
        // read from asset
        try {
            // Only the first name that matches is parsed; an IOException here leaves list null.
            String[] dirs = context.getAssets().list(ASSET_DIR);
            for (String file : dirs) {
                if (file.equalsIgnoreCase(JSON_FILE_NAME)) {
                    String filePath = ASSET_DIR + "/" + file;
                    inputStream = context.getAssets().open(filePath);
                    list = parseStream(inputStream);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void onDataCleared() {
    }

}
