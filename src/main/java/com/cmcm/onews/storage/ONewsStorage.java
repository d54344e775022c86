package com.cmcm.onews.storage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsResponseHeader;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.sdk.NewsSdk;

/**
 * Saved news and response headers, kept in ONewsProvider's database.
 */
public class ONewsStorage {
    private static final ONewsStorage INSTANCE = new ONewsStorage();

    public static ONewsStorage getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the saved row of the same content id, or adds one. False when no context is set
     * or the write failed.
     */
    public boolean saveNews(ONewsScenario scenario, ONews news) {
        Context context = NewsSdk.INSTANCE.getContext();
        if (context == null || news == null) {
            return false;
        }
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = news.toContentValues();
            int updated = resolver.update(scenario.scenarioUri(), values, "contentid=?",
                    new String[]{news.getContentId()});
            return updated > 0 || resolver.insert(scenario.scenarioUri(), values) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The latest header saved for the scenario, or null.
     */
    public ONewsResponseHeader getResponseHeader(ONewsScenario scenario) {
        Context context = NewsSdk.INSTANCE.getContext();
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = ONewsProvider.database(context).query("tbl_newsresponseheader", null,
                    "scenario=?", new String[]{scenario.hexId()}, null, null, "_id DESC", "1");
            if (cursor.moveToFirst()) {
                ONewsResponseHeader header = new ONewsResponseHeader().fromCursor(cursor);
                header.setScenario(scenario);
                return header;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
