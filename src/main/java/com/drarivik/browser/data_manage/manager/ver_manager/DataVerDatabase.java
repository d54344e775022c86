/*
 * SQLite backend for the data_ver table, which holds one version string per name. Each public
 * method first calls assertMainThread. After logging, a failed query returns null and a failed
 * insert or update returns -1. A successful insert, or an update that changes at least one row,
 * reports to the IDataVerChange listener with the handler index for the name, the old version and
 * the new one.
 */
package com.drarivik.browser.data_manage.manager.ver_manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.browser.data_manage.manager.IDataVerChange;
import com.drarivik.browser.data_manage.manager.db_manager.DbBackendBase;
import com.drarivik.browser.data_manage.manager.update.IUpdateHandler;
import com.drarivik.browser.utils.CursorUtils;
import com.drarivik.browser.utils.BrowserLog;

public class DataVerDatabase extends DbBackendBase<Object> {
    /**
     * Not null-checked; it is called whenever an insert or update writes a row.
     */
    private IDataVerChange listener;
    public DataVerDatabase(IDataVerChange listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BrowserLog.info("DataVerHandler","Create db!");
        // Because name is the primary key, inserting an existing name makes SQLiteDatabase.insert
        // return -1, so existing entries must be changed with updateVersion.
        String dataVerTableCreateSql = "CREATE TABLE if not exists data_ver ( name TEXT PRIMARY KEY, ver TEXT);";

        db.execSQL(dataVerTableCreateSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With "if not exists" this leaves an existing table and its rows unchanged on upgrade or
        // downgrade.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public String queryVersion(String filename) {
        assertMainThread();

        String result = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDb().rawQuery(String.format("select * from %s where %s=?", "data_ver", "name"), new String[] { filename });

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    int verIndex = cursor.getColumnIndex("ver");
                    result = cursor.getString(verIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            BrowserLog.error("DataVerHandler", e.toString());
            logError("data_ver", e);
        } finally {
            CursorUtils.closeCursor(cursor);
        }
        // Null both when no row matches and when the query threw.
        return result;
    }

    public long insertVersion(String filename, String version) {
        assertMainThread();

        long insertRow = -1;
        try {
            SQLiteDatabase db = getWritableDb();
            ContentValues values = new ContentValues();
            values.put("name", filename);
            values.put("ver", version);
            insertRow = db.insert("data_ver", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            BrowserLog.error("DataVerHandler", e.toString());
            logError("data_ver", e);
        }

        if(insertRow >0){
            // An insert has no previous value, so the listener receives "" as the old version.
            listener.onVersionChanged(findHandlerIndex(filename), "", version);
        }


        return insertRow;
    }

    public long updateVersion(String filename, String version) {
        assertMainThread();

        // Read first so the listener can get the previous value; if no row exists it is null, but
        // then the update changes nothing and the listener is not called.
        String oldVersion = queryVersion(filename);

        long effectedRow = 0;
        try {
            SQLiteDatabase db = getWritableDb();
            ContentValues values = new ContentValues();
            values.put("ver", version);
            effectedRow += db.update("data_ver", values, "name=?", new String[]{filename});
        } catch (Exception e) {
            e.printStackTrace();
            BrowserLog.error("DataVerHandler", e.toString());
            logError("data_ver", e);
            effectedRow = -1;
        }

        if(effectedRow > 0){
            listener.onVersionChanged(findHandlerIndex(filename), oldVersion, version);
        }

        return effectedRow;
    }

    /**
     * Linear scan in which the last match wins; a name absent from TYPE_NAMES yields 0, the same
     * index as the first entry.
     */
    private int findHandlerIndex(String file){
        int result = 0;
        for (int i = 0; i < IUpdateHandler.TYPE_NAMES.length; i++) {
            if (IUpdateHandler.TYPE_NAMES[i].equals(file)) {
                result = i;
            }
        }
        return result;
    }
}
