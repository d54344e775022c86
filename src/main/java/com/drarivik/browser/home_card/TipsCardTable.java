/*
 * Keeps tips cards in a SQLite table and caches the last non-empty read through DbBackendBase's
 * value slot. insertAll calls reset() and then replaces every row inside one transaction. queryAll
 * returns the cached list when isLoaded(), and otherwise reads every row and caches the result.
 * Icons are stored as PNG bytes and decoded on read; both public methods call assertMainThread
 * first.
 */
package com.drarivik.browser.home_card;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarivik.browser.data_manage.manager.db_manager.DbBackendBase;
import com.drarivik.browser.utils.CursorUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class TipsCardTable extends DbBackendBase<List<TipsCardUtil.TipsCardItem>> {

    public String tableName = "tips_card";
    public String columnId = "_id";
    public String columnType = "type";
    public String columnSubtype = "subtype";
    public String columnTitle = "title";
    public String columnUrl = "url";
    public String columnBgColor = "bgcolor";
    public String columnDetail = "detail";
    public String columnClickTitle = "clicktitle";
    public String columnClickColor = "clickcolor";
    public String columnIconBitmap = "iconbitmap";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Pairs each column name with its type, for example type INTEGER DEFAULT 0. iconbitmap
        // defaults to NULL, so cards saved without an icon read back with none.
        db.execSQL(String.format("CREATE TABLE if not exists %s (" +
                        "%s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s);",
                tableName,
                columnId, "INTEGER PRIMARY KEY AUTOINCREMENT",
                columnType, "INTEGER DEFAULT 0",
                columnSubtype, "INTEGER DEFAULT 0",
                columnTitle, "TEXT",
                columnUrl, "TEXT",
                columnClickTitle, "TEXT",
                columnBgColor, "INTEGER DEFAULT 0",
                columnClickColor, "INTEGER DEFAULT 0",
                columnIconBitmap, " BLOB DEFAULT NULL",
                columnDetail, "TEXT")
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upward version change drops the table, so stored cards are lost and the table is
        // rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        this.onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // CREATE TABLE if not exists leaves an existing table and its rows untouched on downgrade.
        this.onCreate(db);
    }

    public long insertAll(List<TipsCardUtil.TipsCardItem> items) {
        assertMainThread();

        long id = -1;
        reset();
        SQLiteDatabase db = null;
        try {
            db = getWritableDb();
            db.beginTransaction();
            // A null where clause deletes all rows; the delete is rolled back with the inserts if
            // anything throws before setTransactionSuccessful.
            db.delete(tableName, null, null);
            // The result is 0 for an empty list and otherwise the row id of the last insert.
            // db.insert signals a failed row with -1 instead of throwing, so only the last row's
            // outcome is reported. Any exception, including one from a null list, yields -1.
            id = 0;
            for (int i = 0; i < items.size(); i++) {
                ContentValues values = toContentValues(items.get(i));
                id = db.insert(tableName, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            id = -1;
            logError(tableName, e);
        } finally {
            // db stays null when getWritableDb throws, and then no transaction was begun.
            if (db != null) {
                db.endTransaction();
            }
        }
        return id;
    }

    public List<TipsCardUtil.TipsCardItem> queryAll() {
        assertMainThread();
        if (isLoaded()) {
            //Cached
            return getValue();
        }

        // Returns null if the read fails before a cursor is obtained, and a partial, uncached list
        // if it fails midway.
        List<TipsCardUtil.TipsCardItem> list = null;

        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDb();
            cursor = db.rawQuery("select * from " + tableName, null);
            if (cursor != null) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    TipsCardUtil.TipsCardItem result = readRow(cursor);
                    list.add(result);
                }
                // Only non-empty results are cached, so an empty table is read from disk on every
                // call.
                if (!list.isEmpty()) {
                    setValue(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logError(tableName, e);
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        return list;
    }

    private ContentValues toContentValues(TipsCardUtil.TipsCardItem item) {
        ContentValues values = new ContentValues();
        values.put(columnTitle, item.title);
        values.put(columnUrl, item.url);
        values.put(columnType, item.type);
        values.put(columnSubtype, item.subtype);
        values.put(columnDetail, item.detail);
        values.put(columnBgColor, item.bgColor);
        values.put(columnClickTitle, item.clickTitle);
        values.put(columnClickColor, item.clickColor);
        // _id is left to AUTOINCREMENT; a null icon omits the column so its NULL default applies.
        if (item.iconBitmap != null) {
            byte[] bitMapData = bitmapToBytes(item.iconBitmap);
            values.put(columnIconBitmap, bitMapData);
        }
        return values;
    }

    @Override
    protected byte[] bitmapToBytes(Bitmap bmp) {
        if (null == bmp) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value of 100.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    private TipsCardUtil.TipsCardItem readRow(Cursor cursor) {
        TipsCardUtil.TipsCardItem item = new TipsCardUtil.TipsCardItem();
        // Columns are looked up by name, so their order in the CREATE statement does not matter.
        item.type = cursor.getInt(cursor.getColumnIndex(columnType));
        item.subtype = cursor.getInt(cursor.getColumnIndex(columnSubtype));
        item.title = cursor.getString(cursor.getColumnIndex(columnTitle));
        item.url = cursor.getString(cursor.getColumnIndex(columnUrl));
        item.bgColor = cursor.getInt(cursor.getColumnIndex(columnBgColor));
        item.detail = cursor.getString(cursor.getColumnIndex(columnDetail));
        item.clickTitle = cursor.getString(cursor.getColumnIndex(columnClickTitle));
        item.clickColor = cursor.getInt(cursor.getColumnIndex(columnClickColor));
        Bitmap bmpIcon = null;
        byte[] bitMapData = cursor.getBlob(cursor.getColumnIndex(columnIconBitmap));
        if (bitMapData != null) {
            try {
                bmpIcon = BitmapFactory.decodeByteArray(bitMapData, 0, bitMapData.length);
            } catch (OutOfMemoryError e) {
                // keep the item without an icon
            }
        }
        item.iconBitmap = bmpIcon;
        return item;
    }
}
