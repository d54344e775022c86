/*
 * Keeps the hot search cards in a single SQLite table and caches what it last read. saveItems
 * replaces the whole table inside one transaction. loadItems queries the table only until the base
 * class reports the data loaded, and after that returns the cached list. toContentValues and
 * fromCursor mirror each other, so every card field that is written is read back from the same
 * column. Both public methods assert that they run on the main thread.
 */
package com.drarivik.browser.data_manage.provider.hot_search;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarivik.browser.data_manage.manager.db_manager.DbBackendBase;
import com.drarivik.browser.home.data.HomeCardInfo;
import com.drarivik.browser.utils.CursorUtils;
import com.drarivik.browser.utils.BrowserLog;

import java.util.ArrayList;
import java.util.List;

class HotSearchDbHandler extends DbBackendBase<List<HomeCardInfo>> {
    private String tableName = "hot_search";

    private String idColumn = "_id";
    private String serverIdColumn = "id_svr";
    private String titleColumn = "title";
    private String colorColumn = "color";
    private String urlColumn = "url";
    private String iconUrlColumn = "icon_url";
    private String iconColumn = "icon";

    @Override
    public void onCreate(SQLiteDatabase db) {
        BrowserLog.info("HotSearchBackendHandler", "Create db!");
        // The 'if not exists' clause lets onUpgrade and onDowngrade call this method again without
        // failing on an existing table.
        String sql = "CREATE TABLE if not exists " + tableName + " ( "
                + idColumn + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + titleColumn + " TEXT, "
                + urlColumn + " TEXT, "
                + serverIdColumn + " TEXT, "
                + colorColumn + " INTEGER, "
                + iconUrlColumn + " TEXT, "
                + iconColumn + " BLOB DEFAULT NULL );";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        BrowserLog.info("HotSearchBackendHandler", "onUpgrade , old ver : "
                + oldVersion + ", new ver : " + newVersion);
        // This only creates the table when it is missing; an existing table keeps its columns and
        // rows.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion,
                            int newVersion) {
        BrowserLog.warn("HotSearchBackendHandler", "onDowngrade , clean db, old ver : "
                + oldVersion + ", new ver : " + newVersion);
        // As with an upgrade, the table is created if it is absent and otherwise left as it is.
        onCreate(db);
    }

    /**
     * Returns the row id of the last insert, 0 for an empty list, or -1 if anything throws. For
     * example, three cards written into a freshly created table return 3.
     */
    public long saveItems(List<HomeCardInfo> list) {
        assertMainThread();
        reset();

        SQLiteDatabase sqLiteDb = null;
        long ret = 0;
        try {
            sqLiteDb = this.getWritableDb();
            sqLiteDb.beginTransaction();
            // The delete and the inserts share one transaction. If any step throws, endTransaction
            // runs without setTransactionSuccessful, and the previous rows are kept.
            sqLiteDb.delete(tableName, null, null);
            for (int i = 0; i < list.size(); ++i) {
                ContentValues values = toContentValues(list.get(i));
                ret = sqLiteDb.insert(tableName, null, values);
            }
            sqLiteDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            BrowserLog.error("HotSearchBackendHandler", e.toString());
            ret = -1;
            logError(tableName, e);
        } finally {
            // The null check covers getWritableDb throwing before any transaction was begun.
            if (sqLiteDb != null) {
                sqLiteDb.endTransaction();
            }
        }
        return ret;
    }

    /**
     * Returns null when the query throws, an empty list when the table has no rows, and the cached
     * list once it has been loaded.
     */
    public List<HomeCardInfo> loadItems() {
        assertMainThread();

        List<HomeCardInfo> ret = null;
        if (!this.isLoaded()) {
            Cursor cursor = null;
            try {
                SQLiteDatabase sqLiteDb = getReadableDb();
                cursor = sqLiteDb.rawQuery("select * from " + tableName, null);
                if (cursor != null) {
                    ret = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        ret.add(fromCursor(cursor));
                    }

                    // An empty result is not cached, so the next call queries the table again.
                    if (!ret.isEmpty()) {
                        this.setValue(ret);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                BrowserLog.error("HotSearchBackendHandler", e.toString());
                logError(tableName, e);
            } finally {
                CursorUtils.closeCursor(cursor);
            }
        } else {
            ret = this.getValue();
        }
        return ret;
    }

    private ContentValues toContentValues(HomeCardInfo info) {
        ContentValues values = new ContentValues();
        // Fields map to columns crosswise, for example label to title and url to icon_url.
        // fromCursor applies the same mapping in reverse.
        values.put(titleColumn, info.getLabel());
        values.put(urlColumn, info.getIconUrl());
        values.put(colorColumn, info.getType());
        values.put(iconUrlColumn, info.getUrl());
        values.put(serverIdColumn, info.getTitle());
        // The icon blob is written only when the card's url is set. Otherwise the column keeps its
        // NULL default, and fromCursor restores a null icon.
        if (info.getUrl() != null) {
            values.put(iconColumn, bitmapToBytes(info.getIcon()));
        }

        return values;
    }

    private HomeCardInfo fromCursor(Cursor cursor) {
        HomeCardInfo info = new HomeCardInfo();
        info.setLabel(cursor.getString(cursor.getColumnIndex(titleColumn)));
        info.setIconUrl(cursor.getString(cursor.getColumnIndex(urlColumn)));
        info.setType(cursor.getInt(cursor.getColumnIndex(colorColumn)));
        info.setUrl(cursor.getString(cursor.getColumnIndex(iconUrlColumn)));
        info.setTitle(cursor.getString(cursor.getColumnIndex(serverIdColumn)));
        Bitmap bitmap = null;
        byte[] data = cursor.getBlob(cursor.getColumnIndex(iconColumn));
        if (data != null) {
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (OutOfMemoryError e) {
            }
        }
        info.setIcon(bitmap);
        return info;
    }
}
