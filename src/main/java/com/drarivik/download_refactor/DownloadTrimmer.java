package com.drarivik.download_refactor;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.drarivik.browser.utils.CursorUtils;

import java.io.File;

/**
 * This class encapsulates a thread that trims old finished downloads from the
 * DownloadProvider's database. It runs on creation and every 250 writes.
 */
class DownloadTrimmer {

    /**
     * Both values come from system integer resources below. If a lookup throws, the defaults stay:
     * 0 storage and a 200 MB threshold.
     */
    private static long maxStorageBytes = 0;
    private static long trimThresholdBytes = 200 * 1024 * 1024;

    static {
        // max download storage in MB, read from a system integer resource
        try {
            maxStorageBytes = 1024 * 1024 * Resources.getSystem().getInteger(
                    17694836);
        } catch (Throwable ignore) {

        }

        // trim threshold as a percentage of the max storage, read from a system integer resource
        try {
            // The resource is a percentage of max storage; multiplying first keeps precision: 10 *
            // 524288000 / 100 = 52428800. If the first lookup failed, this yields 0 rather than
            // keeping 200 MB.
            trimThresholdBytes = Resources.getSystem().getInteger(
                    17694838)
                    * maxStorageBytes
                    / 100;
        } catch (Throwable ignore) {

        }
    }

    private int trimCount = 0;
    private int writeCount = 0;
    private Thread trimThread = null;

    private final Context context;
    private final File externalDir;
    private final File filesDir;

    /**
     * Starts a trim pass at once, so construction triggers a background query.
     */
    public DownloadTrimmer(Context context) {
        this.context = context;
        this.externalDir = Environment.getExternalStorageDirectory();
        this.filesDir = context.getFilesDir();

        startTrimThread();
    }

    /**
     * Every 250th call starts a pass, e.g. calls 250, 500 and 750. Synchronized so the count and
     * the thread check stay together.
     */
    synchronized void onWrite() {
        writeCount++;
        if (writeCount % 250 == 0) {
            startTrimThread();
        }
    }

    /**
     * Starts the trim thread unless one is already running.
     */
    private synchronized void startTrimThread() {
        // At most one trim thread runs. A request arriving meanwhile is dropped, not queued.
        if (trimThread != null && trimThread.isAlive()) {
            return;
        }
        trimThread = new Thread() {
            public void run() {
                trimDatabase();
            }
        };
        trimThread.start();
    }

    /**
     * Deletes the oldest finished downloads so that at most 1000 remain.
     */
    private void trimDatabase() {
        Log.i("downloads", "in trimDatabase");
        Cursor cursor = null;
        try {
            // Finished rows oldest first by lastmod, so deletion starts at the oldest end.
            cursor = context.getContentResolver().query(DownloadContract.Downloads.CONTENT_URI,
                    new String[] {DownloadContract.Downloads._ID}, "status >= '200'", null,
                    "lastmod");
            if (cursor == null) {
                Log.e("downloads", "null cursor in trimDatabase");
                return;
            }
            if (cursor.moveToFirst()) {
                // E.g. 1003 finished rows gives 3 deletions; 1000 or fewer gives none.
                int numDelete = cursor.getCount() - 1000;
                int columnId = cursor.getColumnIndexOrThrow(DownloadContract.Downloads._ID);
                while (numDelete > 0) {
                    Uri downloadUri = ContentUris.withAppendedId(
                            DownloadContract.Downloads.CONTENT_URI, cursor.getLong(columnId));
                    context.getContentResolver().delete(downloadUri, null, null);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    numDelete--;
                }
            }
        } catch (SQLiteException e) {
            // Only SQLite failures are caught here; the cursor is closed either way.
            Log.w("downloads", "trimDatabase failed with exception: " + e.getMessage());
        } finally {
            CursorUtils.close(cursor);
        }
    }

}
