/*
 * Stores site icons with their titles in a SQLite table and supplies the JavaScript used for
 * web-app icons, as data manager type 16. Icon inserts and lookups go through the private
 * FaviconDb, whose methods assert they run on the main thread; the async wrappers post the work
 * with runOnMainThread and pass the result to a callback. The script comes from a text-file cache
 * when its file exists, else from the bundled webicon.js asset. applyData creates that cache and
 * must run before getWebAppIconJs; applyData and startUpdate both push the script to
 * WebAppIconJavaInterface.
 */
package com.drarivik.browser.data_manage.provider.wabapp_icon;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarivik.browser.data_manage.manager.DataManagerBase;
import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IDataUpdateComplete;
import com.drarivik.browser.data_manage.manager.IGetDateEvent;
import com.drarivik.browser.data_manage.manager.IGetIDataBackend;
import com.drarivik.browser.data_manage.manager.db_manager.DbBackendBase;
import com.drarivik.browser.data_manage.manager.db_manager.IDataDbBackend;
import com.drarivik.browser.data_manage.manager.file_manager.IDataFileBackend;
import com.drarivik.browser.data_manage.manager.file_manager.TextFileBackend;
import com.drarivik.browser.utils.AssetsUtil;
import com.drarivik.browser.utils.CursorUtils;
import com.drarivik.browser.webui_interface.WebAppIconJavaInterface;

public class WebAppIconProvider extends DataManagerBase implements IDataEvent, IGetDateEvent, IGetIDataBackend {

    private FaviconDb faviconDb = new FaviconDb();
    private TextFileBackend jsCache;

    @Override
    public int getType() {
        // The same id is passed to TextFileBackend in applyData and to the update callback in
        // startUpdate.
        return 16;
    }

    public IDataDbBackend getDbBackend() {
        return faviconDb;
    }

    /**
     * Wraps the insert in a Runnable for runOnMainThread because insertIcon asserts the main
     * thread; the callback gets true only when a row was written, and false for a null bitmap or
     * any database error.
     */
    public void insertIconAsync(
            final String host, final Bitmap bitmap, final String title, final InsertCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onInsertComplete(faviconDb.insertIcon(host, bitmap, title));
            }
        });
    }

    public void queryIconAsync(final String host, final QueryCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The callback receives null when no row matches the host.
                callback.onQueryComplete(findIcon(host));
            }
        });
    }

    /**
     * Runs the query synchronously, so it must itself be called on the main thread.
     */
    public IconEntry findIcon(final String host) {
        return faviconDb.queryIcon(host);
    }

    public interface InsertCallback {
        abstract void onInsertComplete(boolean isSuccess);
    }

    public interface QueryCallback {
        abstract void onQueryComplete(IconEntry entry);
    }

    private class FaviconDb extends DbBackendBase<Object> {
        public String tableName = "favicon";

        @Override
        public void onCreate(SQLiteDatabase db) {
            // host has no unique constraint and each insert adds a row, so one host can have
            // several rows.
            String tableCreateCMD = "CREATE TABLE if not exists " + tableName + " ( "
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "host TEXT, "
                    + "title TEXT, "
                    + "bitmap BLOB DEFAULT NULL "
                    + ");";

            db.execSQL(tableCreateCMD);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // CREATE TABLE if not exists leaves an existing table and its rows untouched, so
            // upgrades and downgrades keep the same schema and data.
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }

        public boolean insertIcon(String host, Bitmap bitmap, String title) {
            assertMainThread();
            boolean isSuccess = false;
            if (bitmap != null) {
                try {
                    SQLiteDatabase db = getWritableDb();
                    ContentValues cv = new ContentValues();
                    cv.put("host", host);
                    cv.put("bitmap", bitmapToBytes(bitmap));
                    cv.put("title", title);
                    // SQLiteDatabase.insert returns -1 on failure, which becomes false here.
                    isSuccess = db.insert(tableName, null, cv) != -1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return isSuccess;
        }

        public IconEntry queryIcon(final String host) {
            assertMainThread();
            Cursor c = null;
            IconEntry entry = null;

            try {
                // sqlEscapeString turns the host into a quoted SQL literal, so a quote character
                // in it cannot break the WHERE clause.
                String select = "host=" + DatabaseUtils.sqlEscapeString(host);
                SQLiteDatabase db = getReadableDb();
                c = db.query(tableName, new String[]{"bitmap", "title"}, select, null, null, null, null);
                // When a host has several rows, only the first one the cursor returns is used, and
                // the query sets no ordering.
                if (c.getCount() != 0) {
                    entry = new IconEntry();
                    c.moveToFirst();
                    byte[] bitmapData = c.getBlob(c.getColumnIndex("bitmap"));
                    entry.title = c.getString(c.getColumnIndex("title"));

                    // A row with a NULL bitmap gives an entry with a title and no bitmap; an
                    // OutOfMemoryError while decoding ends the same way.
                    if (bitmapData != null) {
                        try {
                            entry.bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
                        } catch (OutOfMemoryError e) {
                            entry.bitmap = null;   // ignore
                        }
                    }

                    return entry;
                } else {
                    return null;
                }
            } catch (Exception e) {
                // After an exception the method returns whatever entry held at that point: null,
                // or an entry created before the failure.
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, including the early returns above.
                CursorUtils.closeQuietly(c);
            }
            return entry;
        }
    }

    public static class IconEntry {
        public String title;
        public Bitmap bitmap;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean processFile(String path) {
        return false;
    }

    public interface GetJsCallback {
        abstract void onJsReady(final String js);
    }

    public String getWebAppIconJs() {
        assertMainThread();
        String str = "";
        // Because str is always empty the first test never picks it; the result is the cache
        // file's content when that file exists, otherwise the bundled asset, and jsCache must
        // already have been created by applyData.
        return !str.isEmpty() ? str : (!jsCache.exists() ? readBundledIconJs() : jsCache.readContent());
    }

    public String readBundledIconJs() {
        return AssetsUtil.readAssetFile(getContext(), "webicon.js", "UTF-8");
    }

    @Override
    public void applyData() {
        // The cache backend is created once and reused by later applyData calls.
        if (null == jsCache) {
            jsCache = new TextFileBackend(getType());
            jsCache.setDefaultPath("");
        }
        WebAppIconJavaInterface.setWebAppIconJs(getWebAppIconJs());
    }

    @Override
    public void onDataCleared() {
        // nothing
    }

    @Override
    public void startUpdate(String path, IDataUpdateComplete callback) {
        WebAppIconJavaInterface.setWebAppIconJs(getWebAppIconJs());
        // Success is reported unconditionally and the path argument is not used.
        callback.onUpdateResult(getType(), true);
    }

    public IDataEvent getDataEvent() {
        return this;
    }

    public IDataFileBackend getFileBackend() {
        return jsCache;
    }
}
