/*
 * Stores one version string per data name in a SQLite table data_ver and tells the IDataVerChange
 * listener when a stored version is added or changed. insertVersion and updateVersion each write
 * through openWritable and call listener.onVersionChanged only when the write reports rows,
 * passing the name's position in IUpdateHandler.TYPE_NAMES plus old and new versions.
 * updateVersion calls queryVersion first to capture the old value. Every public method calls
 * assertLooperThread before touching the database, and failures are logged rather than thrown.
 */
package com.drarivik.browser.data_manage.manager.ver_manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.browser.data_manage.manager.IDataVerChange;
import com.drarivik.browser.data_manage.manager.db_manager.SqlDbBackendBase;
import com.drarivik.browser.data_manage.manager.update.IUpdateHandler;
import com.drarivik.browser.utils.CursorUtils;
import com.drarivik.util.log.Logger;

public class VersionDbBackend extends SqlDbBackendBase<Object> {

    /**
     * Receives every successful insert or update; the constructor does not check it, and a null
     * here would fail once a write succeeds.
     */
    private IDataVerChange listener;

    public VersionDbBackend(IDataVerChange listener) {
        this.listener = listener;
    }

    /**
     * Gives the module's position in TYPE_NAMES. An unknown name gives 0, and if a name is
     * listed twice the last match wins.
     */
    private int indexOfName(String moduleName) {
        int index = 0;

        for (int i = 0; i < IUpdateHandler.TYPE_NAMES.length; ++i) {
            if (IUpdateHandler.TYPE_NAMES[i].equals(moduleName)) {
                index = i;
            }
        }

        return index;
    }

    public long insertVersion(String dataID, String version) {
        assertLooperThread();

        // Stays -1 if opening or inserting throws, so no notification is sent on failure.
        long result = -1;

        try {
            SQLiteDatabase db = openWritable();

            ContentValues values = new ContentValues();
            values.put("name", dataID);
            values.put("ver", version);
            // name is the primary key, so inserting a name that already exists fails and insert
            // returns -1; use updateVersion for existing rows.
            result = db.insert("data_ver", null, values);
        } catch (Exception e) {
            e.printStackTrace();

            Logger.error("DataVerHandler", e.toString());
            logError("data_ver", e);
        }

        if (result > 0) {

            // A new row has no previous version, so "" is passed as the old value.
            listener.onVersionChanged(indexOfName(dataID), "", version);
        }

        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug("DataVerHandler", "Create db!");
        // "if not exists" makes this a no-op when the table is already there, so the upgrade and
        // downgrade paths below keep existing rows.
        db.execSQL("CREATE TABLE if not exists data_ver ( name TEXT PRIMARY KEY, ver TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 直接全部执行Oncreate
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public long updateVersion(final String dataID, final String version) {
        assertLooperThread();
        long result = -1;
        // Read before the write so the listener gets the previous value; null when the name has no
        // row yet.
        String oldVersion = queryVersion(dataID);

        try {
            SQLiteDatabase db = openWritable();

            ContentValues values = new ContentValues();
            values.put("ver", version);

            // Reset to 0 so an exception from update itself leaves 0, while a failure in
            // openWritable leaves -1.
            result = 0;

            // Counts matched rows: updating a missing name gives 0 and no notification. Example:
            // name A stored as 1, update to 2 gives result 1 and onVersionChanged(index of A, "1",
            // "2").
            result += db.update("data_ver", values, "name=?", new String[]{dataID});
        } catch (Exception e) {
            e.printStackTrace();

            Logger.error("DataVerHandler", e.toString());
            logError("data_ver", e);
        }

        if (result > 0) {

            listener.onVersionChanged(indexOfName(dataID), oldVersion, version);
        }

        return result;
    }

    public String queryVersion(final String dataID) {

        assertLooperThread();

        String result = null;
        Cursor c = null;

        try {
            SQLiteDatabase db = openReadable();

            c = db.rawQuery(String.format("select * from %s where %s=?", "data_ver", "name"), new String[]{dataID});

            if (c != null) {
                // Only the first row is read; the primary key allows at most one.
                if (c.moveToNext()) {
                    int idxVerColumn = c.getColumnIndex("ver");
                    result = c.getString(idxVerColumn);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();

            Logger.error("DataVerHandler", e.toString());
            logError("data_ver", e);
            // The finally block still closes the cursor on this early return; null comes back on
            // any error.
            return result;
        } finally {

            CursorUtils.closeQuietly(c);

        }

        return result;

    }

}
