package com.drarivik.browser.android.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.drarivik.browser.model.impl.HostRepository;
import com.drarivik.browser.scheduling.ThreadManager;

/**
 * The bookmarks table of {@link BrowserProvider}: bookmarks (bookmark = 1, in folders) and
 * history rows (bookmark = 0) share it, as do their visit counts and favicons.
 */
public final class BookmarksContract {
    public static final String AUTHORITY = "com.telbenex.cc.browser";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/bookmarks");

    /** Every column of the table, in table order. */
    public static final String[] PROJECTION = {
            "_id",
            "title",
            "url",
            "visits",
            "date",
            "created",
            "bookmark",
            "user_entered",
            "favicon",
            "thumbnail",
            "touch_icon",
            "folder_id",
            "postion",
            "type",
            "source"
    };

    public static final class BookmarkConfig {
        public static final int TYPE_BOOKMARK = 1;
        public static final int TYPE_FOLDER = 2;
        /** Gap between neighbouring positions in a folder, so a row fits between two others. */
        public static final int POSITION_STEP = 1024;
        public static final int MAX_POSITION = 1 << 30;

        private BookmarkConfig() {
        }
    }

    private BookmarksContract() {
    }

    /** Deletes the history rows, resets the visits of the bookmarks and forgets the visited hosts. */
    public static void deleteHistory(ContentResolver cr) {
        ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
            @Override
            public void run() {
                HostRepository.INSTANCE.clearHosts();
            }
        });
        cr.delete(CONTENT_URI, "bookmark = ?", new String[] {"0"});
        ContentValues values = new ContentValues();
        values.put("visits", 0);
        values.put("date", 0);
        values.put("user_entered", 0);
        cr.update(CONTENT_URI, values, "bookmark = ?", new String[] {"1"});
    }

    public static void deleteBookmarks(ContentResolver cr) {
        cr.delete(CONTENT_URI, "bookmark = ?", new String[] {"1"});
    }

    /**
     * Records a visit of url: the rows of that url get the visit time, and one more visit when
     * real is true, else the mark of a url the user typed; an unknown url gets a new history row
     * from the given source (such as "ext_qrcode"). The url's host is counted for the home page's
     * most visited sites.
     */
    public static void updateVisitedHistory(ContentResolver cr, String url, final String source, boolean real) {
        final String host = Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
        if (host != null) {
            ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
                @Override
                public void run() {
                    HostRepository.INSTANCE.recordVisit(host, "");
                }
            });
        }
        long now = System.currentTimeMillis();
        Cursor cursor = cr.query(CONTENT_URI, new String[] {"_id", "visits"}, "url = ?", new String[] {url}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    values.put("date", now);
                    if (real) {
                        values.put("visits", cursor.getInt(1) + 1);
                    } else {
                        values.put("user_entered", 1);
                    }
                    cr.update(ContentUris.withAppendedId(CONTENT_URI, cursor.getLong(0)), values, null, null);
                } while (cursor.moveToNext());
                return;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", "");
        values.put("source", source);
        values.put("visits", real ? 1 : 0);
        values.put("user_entered", real ? 0 : 1);
        values.put("date", now);
        values.put("created", now);
        values.put("bookmark", 0);
        cr.insert(CONTENT_URI, values);
    }
}
