package com.cmcm.onews.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema helpers for the news tables.
 */
public class DatabaseUtil {

    /**
     * Names of all tables in the database, read from sqlite_master.
     */
    public static List<String> tableNames(SQLiteDatabase db) {
        List<String> names = new ArrayList<String>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    /**
     * Creates the index "idx_" + indexName on table(column) unless it exists.
     */
    public static void createIndex(SQLiteDatabase db, String indexName, String table, String column) {
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + indexName + " ON " + table + "(" + column + ")");
    }
}
