/*
 * Keeps per-scenario like and unlike records, one SQLite table per scenario named from the
 * scenario's plain id. ensureTable creates that table and its contentid index directly on a
 * database. updateLiked and isLiked go through the content resolver with the scenario's stat Uri,
 * whose table parameter carries the scenario id. Each update also schedules removal of rows older
 * than five days on a background thread.
 */
package com.cmcm.onews.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.cmcm.onews.sdk.NewsSdk;
import com.cmcm.onews.sdk.SdkLogger;
import com.cmcm.onews.util.BackgroundThread;
import com.cmcm.onews.util.DatabaseUtil;
import com.cmcm.onews.util.TimeUtil;

import java.io.Serializable;
import java.util.Calendar;

public class ONewsStat implements Serializable {
    public interface Columns extends BaseColumns {
    }

    public static String tableName(ONewsScenario scenario) {
        // For of(0) this gives tbl_news_statistics_00000101.
        return "tbl_news_statistics_" + scenario.plainId();
    }

    public static void dropStatTables(SQLiteDatabase db) {
        // Drops every table whose name has the shared prefix, removing the stats of all scenarios
        // at once.
        for (String table : DatabaseUtil.tableNames(db)) {
            if (table.startsWith("tbl_news_statistics_")) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
        }
    }

    public static void ensureTable(SQLiteDatabase db, ONewsScenario scenario) {
        try {
            // The table is created with IF NOT EXISTS, so a repeated call leaves an existing table
            // as it is; a full disk is logged and ignored, and the caller goes on without the
            // table.
            createTable(tableName(scenario), db);
            DatabaseUtil.createIndex(db, tableName(scenario),
                    tableName(scenario), "contentid");
        } catch (android.database.sqlite.SQLiteFullException sqliteFullException) {
            Log.e("sqlerr", Log.getStackTraceString(sqliteFullException));
        }
    }

    /**
     * update stat liked or unliked
     *
     * @param liked     1 for 'liked' and 0 for 'unliked'
     */
    public static void updateLiked(ONewsScenario scenario, String contentId, int liked) {
        final ContentValues statCV = new ContentValues();
        statCV.put("contentid", contentId);
        statCV.put("liked", liked);
        // The row's time is refreshed on each change; deleteOldRows later compares against this
        // value.
        statCV.put("time", TimeUtil.formatTime(Calendar.getInstance().
                getTimeInMillis()));

        try {
            // Only existing rows with this contentid are changed; a failure is printed and
            // ignored, and the old-row cleanup still runs.
            NewsSdk.LEGACY_INSTANCE.getContext().getContentResolver().update(scenario.statUri(1),
                    statCV, "contentid" + "=?", new String[]{contentId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // delete the earlier rows
        deleteOldRows(scenario);
    }

    /**
     * create the statistics table
     */
    private static void createTable(String tablename, SQLiteDatabase db) {
        // When an insert gives no values, liked starts at 0 and time at the current timestamp.
        String sql = ("CREATE TABLE IF NOT EXISTS " +
                tablename +
                "(_id INTEGER PRIMARY KEY," +
                "contentid" + " TEXT," +
                "liked" + " INTEGER DEFAULT 0," +
                "time" + " DATETIME DEFAULT CURRENT_TIMESTAMP);");
        if (SdkLogger.DEBUG) {
            SdkLogger.log(sql);
        }

        try {
            db.execSQL(sql);
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
        }
    }

    /**
     * check the stat status whether it is liked or not
     */
    public static boolean isLiked(ONewsScenario scenario, String contentId) {
        Cursor cursor = null;
        try {
            cursor = NewsSdk.LEGACY_INSTANCE.getContext().getContentResolver().
                    query(scenario.statUri(1),
                            null,
                            "contentid" + " =?",
                            new String[]{contentId}, null);

            // No row, a null cursor or an exception all end in false; only a stored 1 counts as
            // liked.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndexOrThrow("liked")) == 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * only keep the data which in latest 5 days
     */
    private static void deleteOldRows(final ONewsScenario scenario) {
        // Runs off the caller's thread, so updateLiked returns before old rows are removed.
        BackgroundThread.getHandler().post(new Runnable() {

            @Override
            public void run() {
                try {
                    // 5 × 86,400 s × 1000 gives 432,000,000 ms. Rows whose time is at or before
                    // now minus this span are deleted, using the cut-off TimeUtil formats from
                    // that moment.
                    long fiveDayMillis = 5 * 86400L * 1000L;
                    String startTime = TimeUtil.formatTime(Calendar.getInstance().
                            getTimeInMillis() - fiveDayMillis);

                    NewsSdk.LEGACY_INSTANCE.getContext().getContentResolver().
                            delete(scenario.statUri(1),
                                    "time" + " <=?", new String[]{startTime});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
