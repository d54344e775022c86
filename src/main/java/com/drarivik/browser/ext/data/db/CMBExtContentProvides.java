/*
 * Exposes the single cmb_ext SQLite table through a content provider whose authority is the
 * class's full name. onCreate hands the shared CMBExtDbManager the context. Each of query, insert,
 * update and delete opens its database handle on first use and keeps it in a field. Every
 * operation works on the whole table with the caller's selection, and writes notify the content
 * resolver so cursors registered on the URI can refresh.
 */
package com.drarivik.browser.ext.data.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.drarivik.browser.utils.BrowserLog;

/**
 * 扩展数据表的ContentProviders
 */
public class CMBExtContentProvides extends ContentProvider implements ICMBExtDbSchema {
    private CMBExtDbManager dbManager = null;
    /**
     * Maps the bare Extension path to 1 and a single extra segment under it to 2; getType relies
     * on these codes, while query only logs the match.
     */
    static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    public static final Uri CONTENT_URI = Uri.parse("content://com.drarivik.browser.ext.data.db.CMBExtContentProvides/Extension");
    private SQLiteDatabase writableDb = null;
    private SQLiteDatabase readableDb = null;
    static {
        // The authority given here is the class name, the same string as the authority inside
        // CONTENT_URI, so URIs built from CONTENT_URI match.
        uriMatcher.addURI(CMBExtContentProvides.class.getName(), "Extension", 1);
        uriMatcher.addURI(CMBExtContentProvides.class.getName(), "Extension/*", 2);
    }

    @Override
    public boolean onCreate() {
        // dbManager is only set here, so the data methods below depend on the framework having run
        // onCreate first.
        if (dbManager == null) {
            dbManager = CMBExtDbManager.getInstance();
            dbManager.initialize(getContext());
        }
        return true;
    }

    @Override
    @Nullable
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (readableDb == null) {
            readableDb = dbManager.getReadableDb();
        }
        if (readableDb != null) {
            SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
            sqLiteQueryBuilder.setTables("cmb_ext");
            BrowserLog.debug("CMBExtContentProvider", "uriMatcher.match(uri) : " + uriMatcher.match(uri));
            // The URI's path never narrows the query: a row URI such as Extension/5 still searches
            // the whole table, filtered only by selection.
            Cursor cursor = sqLiteQueryBuilder.query(readableDb, projection, selection, selectionArgs, null, null, sortOrder);
            if (cursor != null) {
                // Registering the URI lets the notifyChange calls in the write methods reach
                // observers of this cursor.
                cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
            }
            return cursor;
        }
        return null;
    }

    @Override
    @Nullable
    public String getType(Uri uri) {
        String mimeType = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                mimeType = "vnd.android.cursor.dir/vnd.cmb.Extension";
                break;    
            case 2:
                mimeType = "vnd.android.cursor.item/vnd.cmb.Extension";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return mimeType;
    }

    @Override
    @Nullable
    public Uri insert(Uri uri, ContentValues values) {
        if (writableDb == null) {
            writableDb = dbManager.getWritableDb();
        }
        if (writableDb != null) {
            long rowId = writableDb.insert("cmb_ext", "_id", values);
            // SQLiteDatabase.insert returns -1 on failure, so only a real row id yields a result
            // URI; row id 7 gives CONTENT_URI/7, built from the _id key, not the id column.
            if (rowId > 0) {
                Uri returnUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
                getContext().getContentResolver().notifyChange(returnUri, null);
                return returnUri;
            }
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (writableDb == null) {
            writableDb = dbManager.getWritableDb();
        }
        int rowsDeleted = 0;
        if (writableDb != null) {
            rowsDeleted = writableDb.delete("cmb_ext", selection, selectionArgs);
            // The change is announced on the caller's URI even when no row was deleted.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (writableDb == null) {
            writableDb = dbManager.getWritableDb();
        }
        int rowsUpdated = 0;
        if (writableDb != null) {
            rowsUpdated = writableDb.update("cmb_ext", values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }
}
