package com.drarivik.browser.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.drarivik.browser.data_manage.provider.trending_searches.TrendingSearchDb;
import com.drarivik.browser.home.SearchHistoryTable;

/**
 * The browser's own database: bookmarks and history (through {@link BookmarksContract}), search
 * history and trending searches. The other tables are reached through the static helpers.
 */
public class BrowserProvider extends ContentProvider {
    private static final String DATABASE_NAME = "browser.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_BOOKMARKS = "bookmarks";

    private static final int BOOKMARKS = 1;
    private static final int BOOKMARKS_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(BookmarksContract.AUTHORITY, "bookmarks", BOOKMARKS);
        MATCHER.addURI(BookmarksContract.AUTHORITY, "bookmarks/#", BOOKMARKS_ID);
    }

    private static DatabaseHelper helper;

    /** The helper of the browser database, made on first use. */
    public static synchronized SQLiteOpenHelper getDatabaseHelper(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context.getApplicationContext());
        }
        return helper;
    }

    /** The open browser database, or null before the provider or a caller has made the helper. */
    public static SQLiteDatabase getDatabase() {
        DatabaseHelper current;
        synchronized (BrowserProvider.class) {
            current = helper;
        }
        return current == null ? null : current.getWritableDatabase();
    }

    public static SQLiteDatabase getWriteDB() {
        return getDatabase();
    }

    @Override
    public boolean onCreate() {
        getDatabaseHelper(getContext());
        return true;
    }

    /**
     * Queries go through SQLiteQueryBuilder, which puts the selection in parentheses; callers
     * rely on that to close them and append a GROUP BY.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE_BOOKMARKS);
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, whereClause(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), BookmarksContract.CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case BOOKMARKS:
                return "vnd.android.cursor.dir/bookmark";
            case BOOKMARKS_ID:
                return "vnd.android.cursor.item/bookmark";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != BOOKMARKS) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        long id = helper.getWritableDatabase().insert(TABLE_BOOKMARKS, null, values);
        if (id < 0) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(BookmarksContract.CONTENT_URI, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (MATCHER.match(uri) != BOOKMARKS) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                if (db.insert(TABLE_BOOKMARKS, null, row) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE_BOOKMARKS, whereClause(uri, selection),
                whereArgs(uri, selectionArgs));
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE_BOOKMARKS, values, whereClause(uri, selection),
                whereArgs(uri, selectionArgs));
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /** The selection, narrowed to the row of an id uri. */
    private static String whereClause(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case BOOKMARKS:
                return selection;
            case BOOKMARKS_ID:
                return "_id=?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    /** The arguments of whereClause: the id of an id uri comes first. */
    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) != BOOKMARKS_ID) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = Long.toString(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(BookmarksContract.CONTENT_URI, null);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "title TEXT,"
                    + "url TEXT,"
                    + "visits INTEGER NOT NULL DEFAULT 0,"
                    + "date LONG NOT NULL DEFAULT 0,"
                    + "created LONG NOT NULL DEFAULT 0,"
                    + "bookmark INTEGER NOT NULL DEFAULT 0,"
                    + "user_entered INTEGER NOT NULL DEFAULT 0,"
                    + "favicon BLOB,"
                    + "thumbnail BLOB,"
                    + "touch_icon BLOB,"
                    + "folder_id INTEGER NOT NULL DEFAULT 0,"
                    + "postion LONG NOT NULL DEFAULT 0,"
                    + "type INTEGER NOT NULL DEFAULT " + BookmarksContract.BookmarkConfig.TYPE_BOOKMARK + ","
                    + "source TEXT"
                    + ");");
            db.execSQL(SearchHistoryTable.createTableSql);
            db.execSQL(TrendingSearchDb.CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
