package com.drarivik.browser.model.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.drarivik.browser.android.provider.BookmarksContract;
import com.drarivik.browser.model.IHistory;
import com.drarivik.browser.model.impl.manager.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The browsing history: the rows of the bookmarks table that have visits or were typed, newest
 * first. Work runs on the database executor and the callbacks come back on the main thread.
 */
public class HistoryModel extends KURLImpl implements IHistory {

    /** Receives the history list that loadHistory asked for. */
    public interface HistoryListener {
        void onLoaded(Object param, List<HistoryItem> list);
    }

    public abstract static class ListCallback implements HistoryListener {
    }

    private static final String[] HISTORY_PROJECTION = {"_id", "url", "title", "date", "favicon", "source"};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HistoryModel(Context context) {
        super(context);
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private List<HistoryItem> readHistory() {
        List<HistoryItem> items = new ArrayList<HistoryItem>();
        Cursor cursor = contentResolver.query(BookmarksContract.CONTENT_URI, HISTORY_PROJECTION,
                "visits > ? OR user_entered > ?", new String[] {"0", "0"}, "date DESC");
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                HistoryItem item = new HistoryItem();
                item.rowId = cursor.getInt(0);
                item.url = cursor.getString(1);
                item.title = cursor.getString(2);
                item.date = cursor.getLong(3);
                item.source = cursor.getString(5);
                byte[] favicon = cursor.getBlob(4);
                if (favicon != null) {
                    try {
                        item.icon = BitmapFactory.decodeByteArray(favicon, 0, favicon.length);
                    } catch (OutOfMemoryError ignore) {
                        item.icon = null;
                    }
                }
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * Reads the history and hands it to the listener as onLoaded(param, list).
     */
    public void loadHistory(final Object param, final HistoryListener listener, final boolean onMainThread) {
        DatabaseManager.serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<HistoryItem> items = readHistory();
                if (listener == null) {
                    return;
                }
                if (onMainThread) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoaded(param, items);
                        }
                    });
                } else {
                    listener.onLoaded(param, items);
                }
            }
        });
    }

    @Override
    public void queryHistory(final IHistoryReceiver receiver, final Object origin) {
        DatabaseManager.serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<HistoryItem> items = readHistory();
                if (receiver != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            receiver.onHistoryListed(origin, items);
                        }
                    });
                }
            }
        });
    }

    /** Records a visit of url; the title comes first, as in deleteVisitsOfDay. */
    @Override
    public void addHistory(final String title, final String url, long date, final String source,
                           final IHistoryReceiver receiver, final Object origin) {
        DatabaseManager.serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BookmarksContract.updateVisitedHistory(contentResolver, url, source, true);
                notifyChanged(receiver, origin, true);
            }
        });
    }

    @Override
    public void addVisit(final String url, final String title, String source, long date, boolean iconStatus,
                         final IHistoryReceiver receiver, final Object origin) {
        addHistory(title, url, date, source, receiver, origin);
    }

    private void notifyChanged(final IHistoryReceiver receiver, final Object origin, final boolean changed) {
        if (receiver != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    receiver.onHistoryChanged(origin, changed);
                }
            });
        }
    }

    /**
     * Deletes the visits of url made on the day of date, the day being date formatted with
     * pattern (such as "yyyy-MM-dd"). Returns whether a row was deleted.
     */
    @Override
    public boolean deleteVisitsOfDay(String title, String url, long date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        String day = format.format(new Date(date));
        List<Long> ids = new ArrayList<Long>();
        Cursor cursor = contentResolver.query(BookmarksContract.CONTENT_URI, new String[] {"_id", "date"},
                "url = ? AND (visits > ? OR user_entered > ?)", new String[] {url, "0", "0"}, null);
        if (cursor == null) {
            return false;
        }
        try {
            while (cursor.moveToNext()) {
                if (day.equals(format.format(new Date(cursor.getLong(1))))) {
                    ids.add(cursor.getLong(0));
                }
            }
        } finally {
            cursor.close();
        }
        int deleted = 0;
        for (Long id : ids) {
            deleted += forget("_id = ?", new String[] {String.valueOf(id)});
        }
        return deleted > 0;
    }

    /**
     * Removes the matching rows from the history: history rows are deleted, bookmarks only lose
     * their visits. Returns the number of rows touched.
     */
    private int forget(String selection, String[] args) {
        String[] historyArgs = new String[args.length + 1];
        System.arraycopy(args, 0, historyArgs, 0, args.length);
        historyArgs[args.length] = "0";
        int count = contentResolver.delete(BookmarksContract.CONTENT_URI, selection + " AND bookmark = ?", historyArgs);
        historyArgs[args.length] = "1";
        ContentValues values = new ContentValues();
        values.put("visits", 0);
        values.put("date", 0);
        values.put("user_entered", 0);
        count += contentResolver.update(BookmarksContract.CONTENT_URI, values, selection + " AND bookmark = ?",
                historyArgs);
        return count;
    }

    @Override
    public boolean containsHistory(String url, String title) {
        Cursor cursor = contentResolver.query(BookmarksContract.CONTENT_URI, new String[] {"_id"},
                "url = ? AND visits > ?", new String[] {url, "0"}, null);
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void deleteHistory(String title, String url) {
        forget("url = ?", new String[] {url});
    }

    @Override
    public void clearHistory(final IHistoryReceiver receiver, final Object origin) {
        DatabaseManager.serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BookmarksContract.deleteHistory(contentResolver);
                if (receiver != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            receiver.onHistoryDeleted(origin, true);
                        }
                    });
                }
            }
        });
    }
}
