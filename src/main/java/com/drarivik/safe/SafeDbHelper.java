/*
 * Keeps a SQLite table of URLs in safe.db, where each row holds a url key, the time it was saved
 * and a url_type. saveUrlType writes or replaces a row, and getUrlType reads the type back.
 * isRecentlyAllowed checks whether the row was saved within the last seven days and deletes it
 * when it was not. Both readers skip the database for URLs whose host is in the static
 * trustedHosts set, as tested by isTrustedHost. Database errors are swallowed, so callers get the
 * default type or false rather than an exception.
 */
package com.drarivik.safe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarivik.browser.utils.CursorUtils;

import java.net.URI;
import java.util.HashSet;

public class SafeDbHelper extends SQLiteOpenHelper {
    private static HashSet<String> trustedHosts = new HashSet<String>();
    static {
        trustedHosts.add("browser.vendor.example");
        trustedHosts.add("ads.vendor.example");
        trustedHosts.add("lock.partner.example");
    }

    public SafeDbHelper(Context context) {
        // Schema version 3; raising it makes onUpgrade run with the stored version as oldVersion.
        super(context, WEB_SAFETY_DATABASE, null, 3);
    }

    private void createTable(SQLiteDatabase db) {
        // Dropping first lets createTable also serve onUpgrade, where old url_white rows are
        // discarded and the table is rebuilt with url_type.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_URL_WHITE);
        db.execSQL(String.format("CREATE TABLE %s (%s TEXT PRIMARY KEY, %s INTEGER, %s INTEGER NOT NULL DEFAULT 0);",
                TABLE_URL_WHITE, "url", "time", "url_type"));
    }

    private void addColumn(SQLiteDatabase db, String table, String column, String type) {
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The checks are cumulative: a version-1 database gets url_type added here, then also
        // falls into the next block, which drops and recreates the table anyway.
        if (oldVersion <= 1) {
            addColumn(db, TABLE_URL_WHITE, "url_type", "INTEGER NOT NULL DEFAULT 0");
        }
        // For version 2 or older, this removes host_white and rebuilds url_white, so every saved
        // row is lost.
        if (oldVersion <= 2) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOST_WHITE);
            createTable(db);
        }
    }

    public int getUrlType(String url, int defaultUrlType) {
        int result = defaultUrlType;
        // A URL whose host is in trustedHosts returns defaultUrlType without a query, and so does
        // a missing row or a failed query.
        if (!isTrustedHost(url)) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getWritableDatabase();
                cursor = db.query(TABLE_URL_WHITE, new String[]{"url_type"}, String.format("%s = ?", "url"), new String[]{url}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) result = cursor.getInt(0);
            } catch (Exception ignored) {
            } finally {
                CursorUtils.close(cursor);
            }
        }
        return result;
    }

    public boolean isTrustedHost(String url) {
        String host = null;
        try {
            // A malformed URL throws here and leaves host null, so it counts as not in the set; a
            // relative URL such as "/a" also yields a null host.
            host = URI.create(url).getHost();
        } catch (Exception ignored) {
        }
        if (host != null && trustedHosts.contains(host)) return true;
        return false;
    }

    public void saveUrlType(String url, int urlType) {
        try {
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("time", System.currentTimeMillis());
            values.put("url_type", urlType);
            SQLiteDatabase db = getWritableDatabase();
            // CONFLICT_REPLACE on the url primary key overwrites an existing row, so saving again
            // refreshes both time and type.
            db.insertWithOnConflict(TABLE_URL_WHITE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception ignored) {
        }
    }

    public boolean isRecentlyAllowed(String url) {
        if (isTrustedHost(url)) return true;

        boolean trusted = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            cursor = db.query(TABLE_URL_WHITE, new String[]{"time"}, String.format("%s = ?", "url"), new String[]{url}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                long time = cursor.getLong(0);
                long now = System.currentTimeMillis();
                // Seven days is 604800000 ms, which fits in an int before it is added to the long
                // time. A row saved at t passes until t + 604800000. A time later than now also
                // fails the check and deletes the row.
                if (now >= time && now <= time + 7 * 24 * 60 * 60 * 1000) {
                    trusted = true;
                } else {
                    // Expired rows are removed on read, so the next call finds no row and returns
                    // false.
                    db.delete(TABLE_URL_WHITE, String.format("%s = ?", "url"), new String[]{url});
                }
            }
        } catch (Exception ignored) {
        } finally {
            CursorUtils.close(cursor);
        }
        return trusted;
    }

    private static final String TABLE_HOST_WHITE = "host_white";
    private static final String TABLE_URL_WHITE = "url_white";//白名单表名称;

    private static final String WEB_SAFETY_DATABASE = "safe.db";
}
