/*
 * Stores the hot-search card list in one SQLite table and keeps an in-memory copy in the base
 * class's value slot. replaceAll clears that copy, then wipes and rewrites the table inside a
 * transaction, so the next queryAll reads the new rows from disk and caches them again.
 * toContentValues and readRow are the two halves of the row mapping and must stay in step. Schema
 * upgrades and downgrades only re-run the create-if-missing statement.
 */
package com.drarivik.browser.data_manage.provider.hot_search;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarivik.browser.data_manage.manager.db_manager.SqlDbBackendBase;
import com.drarivik.browser.home.data.HomeCardInfo;
import com.drarivik.browser.utils.CursorUtils;
import com.drarivik.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

class HotSearchBackend extends SqlDbBackendBase<List<HomeCardInfo>> {

    private String tableName = "hot_search";

    private String idColumn = "_id";
    private String serverIdColumn = "id_svr";
    private String titleColumn = "title";
    private String colorColumn ="color";
    private String urlColumn = "url";
    private String iconUrlColumn = "icon_url";
    private String iconColumn = "icon";

    /**
     * Maps each HomeCardInfo getter to a column. readRow reads every column back into the setter
     * paired with the same getter here, so label, icon URL, type, URL and title survive a round
     * trip unchanged. Editing one side without the other swaps fields on reload.
     */
    private ContentValues toContentValues(HomeCardInfo item) {
        ContentValues values = new ContentValues();
        values.put(titleColumn, item.getLabel());
        values.put(urlColumn, item.getIconUrl());
        values.put(colorColumn, item.getType());
        values.put(iconUrlColumn, item.getUrl());
        values.put(serverIdColumn, item.getTitle());
        // The icon blob is written only when an icon URL (held in url) is present. Otherwise the
        // column keeps its NULL default.
        if (item.getUrl() != null) {
            values.put(iconColumn, encodeBitmap(item.getIcon()));
        }
        return values;
    }

    private HomeCardInfo readRow(Cursor cursor) {
        HomeCardInfo item =  new HomeCardInfo();
        item.setLabel(cursor.getString(cursor.getColumnIndex(titleColumn)));
        item.setIconUrl(cursor.getString(cursor.getColumnIndex(urlColumn)));
        item.setType(cursor.getInt(cursor.getColumnIndex(colorColumn)));
        item.setUrl(cursor.getString(cursor.getColumnIndex(iconUrlColumn)));
        item.setTitle(cursor.getString(cursor.getColumnIndex(serverIdColumn)));

        // The blob is null when the row was stored without an icon.
        byte[] data = cursor.getBlob(cursor.getColumnIndex(iconColumn));

        Bitmap bitmap = null;
        try {
            if (null != data) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (OutOfMemoryError error) {
            bitmap = null;
        }
        item.setIcon(bitmap);
        return item;
    }

    public long replaceAll(List<HomeCardInfo> values) {
        assertLooperThread();
        // The cached list is dropped before writing, so a later queryAll rereads the table even if
        // this rewrite fails.
        clearValueSet();
        SQLiteDatabase db = null;
        long res = 0;
        try {
            db = openWritable();
            db.beginTransaction();

            // Deleting and inserting in one transaction makes the rewrite all-or-nothing:
            // endTransaction without setTransactionSuccessful rolls back and leaves the old rows.
            db.delete(tableName, null, null);
            for (int i = 0; i < values.size(); i ++) {
                ContentValues row = toContentValues(values.get(i));
                // res ends as the row id of the last insert, so an empty list returns 0 and only
                // the final insert's outcome is reported.
                res = db.insert(tableName, null, row);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("HotSearchBackendHandler", e.toString());
            res = -1;
            logError(tableName, e);
        } finally {
            // If openWritable threw, no transaction was begun and db is still null.
            if (db != null) {
                db.endTransaction();
            }
        }

        return res;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.i("HotSearchBackendHandler", "Create db!");
        String sql = "CREATE TABLE if not exists " + tableName + " ( "
                + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + titleColumn + " TEXT, "
                + urlColumn + " TEXT, "
                + serverIdColumn +" TEXT, "
                + colorColumn + " INTEGER, "
                + iconUrlColumn +" TEXT, "
                + iconColumn + " BLOB DEFAULT NULL "
                + ");"
                ;
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.i("HotSearchBackendHandler", "onUpgrade , old ver : "  + oldVersion + ", new ver : " + newVersion);
        // The if-not-exists create leaves an existing table and its rows untouched, so a version
        // change does not alter the schema.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.w("HotSearchBackendHandler", "onDowngrade , clean db, old ver : " + oldVersion + ", new ver : " + newVersion);
        onCreate(db);
    }

    public List<HomeCardInfo> queryAll() {
        assertLooperThread();
        if (!isValueSet()) {
            List<HomeCardInfo> result = null;
            String queryString = "select * from "
                    + tableName;
            Cursor cursor = null;
            try {
                cursor = openReadable().rawQuery(queryString, null);
                if (cursor != null) {
                    result = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        result.add(readRow(cursor));
                    }
                    // An empty table is not cached, so every call on an empty table queries again.
                    if (!result.isEmpty()) {
                        setValue(result);
                    }
                }
            } catch (Exception e) {
                // On failure the result is null if the query itself failed, or else the rows read
                // so far, and neither is cached.
                e.printStackTrace();
                Logger.e("HotSearchBackendHandler", e.toString());
                logError(tableName, e);
            } finally {
                CursorUtils.close(cursor);
            }
            return result;
        } else {
            return getValue();
        }
    }

}
