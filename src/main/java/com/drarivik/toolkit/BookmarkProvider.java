package com.drarivik.toolkit;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;

import com.drarivik.browser.android.provider.BookmarksContract;
import com.drarivik.browser.android.provider.BookmarksContract.BookmarkConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * Backs the bookmarks up into a small database file (dir/name.db, table "bookmarks": title, url,
 * created, favicon) and reads such a file back into a folder.
 */
public class BookmarkProvider {

    public interface ExportBookmarkCompleteCallback {
        /** The number of bookmarks written; 0 or less when the backup failed. */
        void onExportComplete(long result);
    }

    private static final String[] COLUMNS = {"title", "url", "created", "favicon"};

    private final Context context;
    private ExportBookmarkCompleteCallback exportCallback;

    public BookmarkProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setExportCallback(ExportBookmarkCompleteCallback callback) {
        exportCallback = callback;
    }

    /** Writes on a thread of its own; the callback runs on the main thread. */
    public void exportBookmarks(final String dir, final String name, final boolean coverExisted) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long result = export(new File(dir, name + ".db"), coverExisted);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (exportCallback != null) {
                            exportCallback.onExportComplete(result);
                        }
                    }
                });
            }
        }, "BookmarkExport").start();
    }

    private long export(File file, boolean coverExisted) {
        if (file.exists()) {
            if (!coverExisted || !file.delete()) {
                return -1;
            }
        }
        file.getParentFile().mkdirs();
        Cursor cursor = context.getContentResolver().query(BookmarksContract.CONTENT_URI, COLUMNS,
                "bookmark = 1 AND type = ?", new String[]{String.valueOf(BookmarkConfig.TYPE_BOOKMARK)},
                "postion ASC");
        if (cursor == null) {
            return -1;
        }
        SQLiteDatabase db = null;
        long count = 0;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            db.execSQL("CREATE TABLE bookmarks (title TEXT, url TEXT, created INTEGER, favicon BLOB)");
            db.beginTransaction();
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("title", cursor.getString(0));
                values.put("url", cursor.getString(1));
                values.put("created", cursor.getLong(2));
                if (!cursor.isNull(3)) {
                    values.put("favicon", cursor.getBlob(3));
                }
                if (db.insert("bookmarks", null, values) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            count = -1;
        } finally {
            cursor.close();
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
        if (count <= 0) {
            file.delete();
        }
        return count;
    }

    /**
     * Adds the bookmarks of the backup at path into the folder folderKey, ahead of what it holds.
     * Returns how many were added; 0 when the file can't be read.
     */
    public int importBookmarks(String path, int folderKey) {
        if (path == null || !new File(path).exists()) {
            return 0;
        }
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            cursor = db.query("bookmarks", COLUMNS, null, null, null, null, null);
            long now = System.currentTimeMillis();
            int pos = -BookmarkConfig.POSITION_STEP;
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("title", cursor.getString(0));
                values.put("url", cursor.getString(1));
                values.put("created", cursor.isNull(2) ? now : cursor.getLong(2));
                values.put("date", now);
                values.put("bookmark", 1);
                values.put("type", BookmarkConfig.TYPE_BOOKMARK);
                values.put("folder_id", folderKey);
                values.put("postion", pos);
                if (!cursor.isNull(3)) {
                    values.put("favicon", cursor.getBlob(3));
                }
                rows.add(values);
                pos -= BookmarkConfig.POSITION_STEP;
            }
        } catch (SQLiteException e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        if (rows.isEmpty()) {
            return 0;
        }
        ContentResolver resolver = context.getContentResolver();
        return resolver.bulkInsert(BookmarksContract.CONTENT_URI, rows.toArray(new ContentValues[rows.size()]));
    }
}
