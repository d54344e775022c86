package com.drarivik.download_refactor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.drarivik.browser.model.impl.DownloadPathProvider;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.download_refactor.DownloadInfo;
import com.drarivik.download_refactor.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * The downloads table. Writes from a running task go straight to the database; the list
 * queries, inserts and runInBackground work run on the database thread (ThreadManager 1).
 */
public class DownloadProvider {

    public interface QueryDownloadListsCallback {
        void onLoaded(ArrayList<DownloadInfo> list);
    }

    public interface InsertDownloadCallback {
        void onInserted(long id);
    }

    public interface UpdateDownloadCallback {
        void onUpdated(boolean successed, long id);
    }

    public interface UpdateDownloadStatusCallback {
        void onStatusUpdated(boolean successed, long id, int status);
    }

    private static final String TABLE = "downloads";
    private static final String HEADER_PREFIX = "http_header_";

    private static DownloadProvider instance;

    private SQLiteOpenHelper helper;

    public static synchronized DownloadProvider getInstance() {
        if (instance == null) {
            instance = new DownloadProvider();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        if (helper != null) {
            return;
        }
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, file TEXT, download_file TEXT,"
                        + " scanned INTEGER, referer TEXT, mimetype TEXT, visibility INTEGER,"
                        + " allowed_network_types INTEGER DEFAULT 6, allow_roaming INTEGER,"
                        + " allow_metered INTEGER, is_visible_in_downloads_ui INTEGER,"
                        + " control INTEGER DEFAULT 0, status INTEGER DEFAULT 190,"
                        + " current_bytes INTEGER DEFAULT 0, total_bytes INTEGER DEFAULT -1,"
                        + " numfailed INTEGER DEFAULT 0, download_time INTEGER DEFAULT 0,"
                        + " continuing_state INTEGER DEFAULT 0, etag TEXT, lastmod INTEGER,"
                        + " method INTEGER DEFAULT 0, errorMsg TEXT, viruscheck INTEGER DEFAULT 0,"
                        + " headers TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized void release() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    public void runInBackground(Runnable task) {
        ThreadManager.post(1, task);
    }

    private static void deliver(Handler handler, Runnable r) {
        if (handler == null) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public void queryDownloadLists(QueryDownloadListsCallback callback) {
        queryDownloadLists(callback, null);
    }

    /** Loads every download, oldest first; the callback runs on handler (or the database thread). */
    public void queryDownloadLists(final QueryDownloadListsCallback callback, final Handler handler) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                final ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
                Cursor cursor = db().query(TABLE, null, null, null, null, null, "_id");
                try {
                    while (cursor.moveToNext()) {
                        DownloadTask task = new DownloadTask(null, null, null, null, null, null);
                        readRow(cursor, task);
                        list.add(task.toDownloadInfo());
                    }
                } finally {
                    cursor.close();
                }
                deliver(handler, new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(list);
                    }
                });
            }
        });
    }

    /** Stores a new request; its headers go into one column, a line each. */
    public void insertDownload(final ContentValues values, final InsertDownloadCallback callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                ContentValues row = new ContentValues();
                StringBuilder headers = new StringBuilder();
                for (Map.Entry<String, Object> e : values.valueSet()) {
                    if (e.getKey().startsWith(HEADER_PREFIX)) {
                        headers.append(e.getValue()).append('\n');
                    } else if (e.getValue() instanceof Boolean) {
                        row.put(e.getKey(), (Boolean) e.getValue() ? 1 : 0);
                    } else {
                        row.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
                    }
                }
                row.put("headers", headers.toString());
                row.put("lastmod", System.currentTimeMillis());
                long id = db().insert(TABLE, null, row);
                if (callback != null) {
                    callback.onInserted(id);
                }
            }
        });
    }

    /** Fills task with the stored row of id; an unknown id leaves it as it is. */
    public void loadTask(long id, DownloadTask task) {
        Cursor cursor = db().query(TABLE, null, "_id=?", new String[]{Long.toString(id)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                readRow(cursor, task);
                task.fallbackDir = DownloadPathProvider.getDownloadPath(null);
            }
        } finally {
            cursor.close();
        }
    }

    /** Drops the row of a removed download. */
    public void deleteTask(long id) {
        db().delete(TABLE, "_id=?", new String[]{Long.toString(id)});
    }

    /** Deletes the target and the partial file of id, keeping its row for a fresh start. */
    public void deleteDownload(long id) {
        Cursor cursor = db().query(TABLE, new String[]{"file", "download_file"}, "_id=?",
                new String[]{Long.toString(id)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < 2; i++) {
                    String path = cursor.getString(i);
                    if (!TextUtils.isEmpty(path)) {
                        new File(path).delete();
                    }
                }
                String temp = cursor.getString(1);
                if (!TextUtils.isEmpty(temp)) {
                    new File(temp + ".seg").delete();
                }
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("download_file", "");
        values.put("continuing_state", 0);
        updateDownload(id, values);
    }

    public boolean updateDownload(long id, ContentValues values) {
        return db().update(TABLE, values, "_id=?", new String[]{Long.toString(id)}) > 0;
    }

    public void updateDownload(long id, ContentValues values, UpdateDownloadCallback callback) {
        boolean done = updateDownload(id, values);
        if (callback != null) {
            callback.onUpdated(done, id);
        }
    }

    public void updateStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        updateDownload(id, values);
    }

    public void updateDownloadStatus(final long id, final int status,
            final UpdateDownloadStatusCallback callback, Handler handler) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("lastmod", System.currentTimeMillis());
        final boolean done = updateDownload(id, values);
        if (status == 200) {
            // A finished download holds all its bytes, whatever the last progress write said.
            db().execSQL("UPDATE " + TABLE + " SET current_bytes = total_bytes WHERE _id = ? AND total_bytes >= 0",
                    new Object[]{id});
        }
        deliver(handler, new Runnable() {
            @Override
            public void run() {
                callback.onStatusUpdated(done, id, status);
            }
        });
    }

    public void updateFilePath(long id, String filePath) {
        ContentValues values = new ContentValues();
        values.put("file", filePath);
        updateDownload(id, values);
    }

    private static void readRow(Cursor c, DownloadTask task) {
        task.downloadId = c.getLong(c.getColumnIndexOrThrow("_id"));
        task.uri = c.getString(c.getColumnIndexOrThrow("uri"));
        task.filePath = c.getString(c.getColumnIndexOrThrow("file"));
        task.tempPath = c.getString(c.getColumnIndexOrThrow("download_file"));
        task.mimeType = c.getString(c.getColumnIndexOrThrow("mimetype"));
        task.etag = c.getString(c.getColumnIndexOrThrow("etag"));
        task.referer = c.getString(c.getColumnIndexOrThrow("referer"));
        task.status = c.getInt(c.getColumnIndexOrThrow("status"));
        task.downloadedSize = c.getLong(c.getColumnIndexOrThrow("current_bytes"));
        task.totalSize = c.getLong(c.getColumnIndexOrThrow("total_bytes"));
        task.retryCount = c.getInt(c.getColumnIndexOrThrow("numfailed"));
        task.downloadTime = c.getLong(c.getColumnIndexOrThrow("download_time"));
        task.continuingState = c.getInt(c.getColumnIndexOrThrow("continuing_state"));
        task.allowedNetworkTypes = c.getInt(c.getColumnIndexOrThrow("allowed_network_types"));
        task.lastModified = c.getLong(c.getColumnIndexOrThrow("lastmod"));
        task.virusStatus = c.getInt(c.getColumnIndexOrThrow("viruscheck"));
        task.cancelFlag = c.getInt(c.getColumnIndexOrThrow("control"));
        task.headers.clear();
        String headers = c.getString(c.getColumnIndexOrThrow("headers"));
        if (headers != null) {
            for (String line : headers.split("\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    String key = line.substring(0, colon).trim();
                    task.headers.add(Pair.create(key, line.substring(colon + 1).trim()));
                    if ("User-Agent".equalsIgnoreCase(key)) {
                        task.userAgent = line.substring(colon + 1).trim();
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(task.referer)) {
            task.headers.add(Pair.create("Referer", task.referer));
        }
    }
}
