/*
 * Seeds and publishes the home-page tips cards. applyData reads the stored cards through the
 * provider. While the settings JSON version is below 2, it replaces them with cards parsed from a
 * bundled asset JSON file, with icons also loaded from assets, and writes those cards back to the
 * table. The resulting list is wrapped in a HomeDataCache and sent to BrowserEngine as message
 * 2322. The shared settings object decides both whether anything runs and whether the asset is
 * read.
 */
package com.drarivik.browser.home_card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IDataUpdateComplete;
import com.drarivik.browser.home.LoadListener;
import com.drarivik.browser.home.LoadRequest;
import com.drarivik.browser.home.data.HomeDataCache;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.utils.CommonUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsCardEventHandler implements IDataEvent, LoadListener<Bitmap> {

    /**
     * Used by readAssetConfig and parseJson: the asset folder, the file name matched
     * case-insensitively inside it, and the top-level key of the card array.
     */
    private static String ASSET_DIR = "tipscard";
    private static String ASSET_FILE = "tipscard.json";
    private static String JSON_LIST_KEY = "tips_card_list";

    private TipsCardDataProvider dataProvider;

    public TipsCardEventHandler(TipsCardDataProvider provider) {
        this.dataProvider = provider;
    }

    /**
     * Always 0. isReady and processFile always return false, and the update and load callbacks do
     * nothing.
     */
    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean processFile(String filepath) {
        return false;
    }

    @Override
    public void applyData() {
        requestTipsCards();
    }

    @Override
    public void onLoaded(LoadRequest<Bitmap> loadRequest) {

    }

    @Override
    public void onLoadFailed(LoadRequest<Bitmap> request, Exception e) {

    }

    @Override
    public void startUpdate(String filePath, IDataUpdateComplete update) {

    }

    @Override
    public void onDataCleared() {

    }
    private void requestTipsCards() {
        final SettingsModel settings = SettingsModel.getInstance();
        // Nothing is queried or published unless the settings report the user survey card as not
        // checked.
        if (settings.isUserSurveyCardNotChecked()) {
            dataProvider.query(new TipsCardDataProvider.QueryCallback() {
                @Override
                public void onResult(List<TipsCardUtil.TipsCardItem> list) {
                    // A stored version below 2 triggers the asset reseed. The version is written
                    // as 2 before the asset is read, so later calls publish the stored rows even
                    // if this read returned null.
                    if (settings.getTipsCardJsonVersion() < 2) {
                        // update db
                        settings.setTipsCardJsonVersion(2);
                        if (list != null) {
                            list.clear();
                        }
                        // Replaces the database list with the asset list, which is null when the
                        // asset is absent or unreadable.
                        list = loadFallbackList();
                    }
                    publishCards(list);
                }
            });
        }
    }

    private List<TipsCardUtil.TipsCardItem> loadFallbackList() {
        TipsCardUtil.CardList list = readAssetConfig();
        if (list == null) {
            return null;
        }
        // insertAll deletes all rows before inserting. This runs inside the query callback, which
        // comes from the Runnable given to runOnMainThread, and insertAll asserts the main thread.
        dataProvider.insert(list.cards);
        return list.cards;
    }

    private void publishCards(List<TipsCardUtil.TipsCardItem> list) {
        // A null list is passed to setTipsCards unchanged.
        HomeDataCache homeCache = new HomeDataCache();
        homeCache.setTipsCards(list);
        Message msg = Message.obtain();
        msg.what = 2322;
        msg.obj = homeCache;
        BrowserEngine.getInstance().sendEngineMessage(msg);
    }

    private TipsCardUtil.CardList readAssetConfig() {
        Context context = BrowserEngine.getAppContext();
        if (context != null) {
            try {
                String[] files = context.getAssets().list(ASSET_DIR);
                // Compares listed names ignoring case, so TipsCard.JSON would also match; with no
                // match, or with no app context, the result is null.
                for (String file : files) {
                    if (file.equalsIgnoreCase(ASSET_FILE)) {
                        return parseStream(context.getAssets().open(ASSET_DIR + "/" + file));
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private TipsCardUtil.CardList parseStream(InputStream is) {
        BufferedInputStream bis = new BufferedInputStream(is);
        TipsCardUtil.CardList list = null;
        try {
            // Sizes the buffer from available() and reads once, then decodes with the platform
            // default charset.
            byte[] buf = new byte[bis.available()];
            bis.read(buf);
            String jsonString = new String(buf);
            list = parseJson(jsonString);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Read or parse errors leave list null; the stream is closed in both cases.
        if (bis != null) {
            try {
                bis.close();
            } catch (IOException e) {
                // ignore close failures
            }
        }
        return list;
    }

    private TipsCardUtil.CardList parseJson(String jsonString) throws JSONException {
        TipsCardUtil.CardList list = new TipsCardUtil.CardList();
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray jsonArr = jsonObject.optJSONArray(JSON_LIST_KEY);

        int len = jsonArr.length();
        list.cards = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            TipsCardUtil.TipsCardItem item = new TipsCardUtil.TipsCardItem();
            jsonObject = jsonArr.getJSONObject(i);
            // Missing keys fall back to optInt's 0 and optString's empty string.
            item.type = jsonObject.optInt("type");
            item.subtype = jsonObject.optInt("subtype");
            item.title = jsonObject.optString("title");
            item.url = jsonObject.optString("url");
            item.bgColor = parseColor(jsonObject, "bgcolor");
            item.detail = jsonObject.optString("detail");
            item.clickTitle = jsonObject.optString("clicktitle");
            item.clickColor = parseColor(jsonObject, "clickcolor");

            item.iconBitmap = loadAssetBitmap(jsonObject.optString("iconpath"));
            list.cards.add(item);
        }

        return list;
    }

    private Bitmap loadAssetBitmap(String filePath) {
        InputStream is = null;
        if (!TextUtils.isEmpty(filePath) && filePath.startsWith("assets://")) {
            String file = filePath.replaceAll("assets://", "");

            try {
                is = BrowserEngine.getAppContext().getAssets().open(file);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Bitmap bitmap = null;
        if (is != null) {
            try {
                // decodeStream returns null for undecodable data; the stream is closed both on
                // success and on a read error.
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


    /**
     * A missing or empty value gives 0. Otherwise Color.BLACK is passed to parseColorOrDefault as
     * the default.
     */
    private static int parseColor(JSONObject jsonObject, String key) {
        String value = jsonObject.optString(key);
        int color = 0;
        if (!TextUtils.isEmpty(value)) {
            color = CommonUtils.parseColorOrDefault(value, Color.BLACK);
        }
        return color;
    }
}
