package com.drarivik.browser.data_manage.provider.hot_search;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.data_manage.manager.DataManagerBase;
import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IDataUpdateComplete;
import com.drarivik.browser.data_manage.manager.IGetDateEvent;
import com.drarivik.browser.data_manage.manager.IGetIDataBackend;
import com.drarivik.browser.data_manage.manager.db_manager.IDataDbBackend;
import com.drarivik.browser.home.LoadListener;
import com.drarivik.browser.home.LoadRequest;
import com.drarivik.browser.home.data.HomeCardInfo;
import com.drarivik.browser.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotSearchProvider extends DataManagerBase implements 
            IDataEvent, IGetDateEvent, IGetIDataBackend, LoadListener<Bitmap>{
    private HotSearchDbHandler dbHandler = new HotSearchDbHandler();

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * A list that parses but is empty still returns true, and the database is not touched.
     */
    @Override
    public boolean processFile(String filePath) {
        // Parsed items are written to the database as a side effect. The method returns false
        // when the file cannot be parsed.
        String jsonString = readFileText(filePath);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            List<HomeCardInfo> list = parseHotSearchList(jsonObject);
            if (list != null && !list.isEmpty()) {
                dbHandler.saveItems(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void applyData() {
        // A null list from a failed query and an empty table both trigger the asset fallback.
        List<HomeCardInfo> list = dbHandler.loadItems();
        if (list == null || list.isEmpty()) {
            String jsonString = readAssetJson();
            try {
                // If the asset can't be read, readAssetJson returns an empty string, which
                // JSONObject rejects with a JSONException that is caught below.
                JSONObject jsonObject = new JSONObject(jsonString);
                list = parseHotSearchList(jsonObject);
                if (list != null && !list.isEmpty()) {
                    dbHandler.saveItems(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startUpdate(String filePath, IDataUpdateComplete updateListener) {
        // The parsed list is not stored here; only its icons are requested from Glide.
        String jsonString = readFileText(filePath);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            List<HomeCardInfo> list = parseHotSearchList(jsonObject);
            for (HomeCardInfo info : list) {
                preloadIcon(info.getUrl());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataCleared() {

    }

    @Override
    public int getType() {
        return 8;
    }

    public IDataDbBackend getDbBackend() {
        return dbHandler;
    }

    public IDataEvent getDataEvent() {
        return this;
    }

    @Override
    public void onLoaded(LoadRequest<Bitmap> request) {

    }

    @Override
    public void onLoadFailed(LoadRequest<Bitmap> request, Exception e) {

    }

    /**
     * Reads the whole bundled file in 5 KB chunks as UTF-8 text. Any IOException yields an empty
     * string, and the stream is still closed.
     */
    private String readAssetJson() {
        InputStream is = null;
        try {
            Context context = BrowserEngine.getAppContext();
            AssetManager am = context.getAssets();
            is = am.open("hotsearch/hotsearch.json");
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[5 * 1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            return new String(outStream.toByteArray(), "UTF-8") ;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return "";
    }

    public interface QueryCallback {

    }

    /**
     * A missing or null data key yields an empty list. A data value that isn't an array, or an
     * element that isn't an object, throws JSONException to the caller.
     */
    private List<HomeCardInfo> parseHotSearchList(JSONObject root) throws JSONException {
        List<HomeCardInfo> jsonList = new ArrayList<>();
        if (!root.isNull("data")) {
            JSONArray jsonArray = root.getJSONArray("data");
            for (int k = 0; k < jsonArray.length(); ++k) {
                HomeCardInfo item = parseHotSearchItem(jsonArray.getJSONObject(k));
                jsonList.add(item);
            }
        }
        return jsonList;
    }

    /**
     * JSON keys land in crossed fields, matching the column mapping in HotSearchDbHandler. id goes
     * to title, url goes to iconUrl, and icon_url goes to url, which is the address loadIcon
     * fetches.
     */
    private HomeCardInfo parseHotSearchItem(JSONObject jsonItem) throws JSONException {
        HomeCardInfo item = new HomeCardInfo();
        item.setTitle(jsonItem.optString("id"));
        item.setLabel(jsonItem.optString("name"));
        // The color is parsed only when it is present and non-empty, and a value that can't be
        // parsed falls back to black. Otherwise type is left unset.
        if (!jsonItem.isNull("color_value") &&
                !TextUtils.isEmpty(jsonItem.getString("color_value"))) {
            item.setType(CommonUtils.parseColorOrDefault(jsonItem.getString("color_value"),
                    Color.BLACK));
        }
        item.setIconUrl(jsonItem.optString("url"));
        item.setUrl(jsonItem.optString("icon_url"));
        // optString returns a string even for a missing key, so loadIcon never receives null.
        item.setIcon(loadIcon(item.getUrl()));
        return item;
    }

    private Bitmap loadIcon(String url) {
        InputStream is = null;
        Bitmap bitmap = null;
        if (url.startsWith("assets://")) {
            String localPath = url.replaceAll("assets://", "");
            try {
                Context context = BrowserEngine.getAppContext();
                AssetManager am = context.getAssets();
                is = am.open(localPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // submit().get() blocks until Glide delivers the bitmap. Any failure is swallowed
                // and leaves bitmap null, and in that case an asynchronous fetch is started
                // instead.
                bitmap = Glide.with(KApplication.getInstance())
                        .asBitmap().load(url).submit().get();
            } catch (Exception e) {
            }
            if (bitmap == null) {
                preloadIcon(url);
            }
        }

        // Only the assets branch sets the stream. decodeStream returns null for data it can't
        // decode, and the stream is closed on both the success and the error path.
        if (is != null) {
            try {
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    private void preloadIcon(String url) {
        // The bitmap handed to the target is discarded; the request only makes Glide fetch the
        // image in the background.
        Glide.with(KApplication.getInstance()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource,
                                        Transition<? super Bitmap> transition) {
                onBitmapReady(resource, transition);
            }

            public void onBitmapReady(Bitmap resource, Transition<? super Bitmap> transition) {
            }

        });
    }
}
