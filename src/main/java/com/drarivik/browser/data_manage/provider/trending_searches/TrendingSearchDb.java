/*
 * Stores the current trending searches in the trending_search_new table and reads them back in
 * insertion order. saveSearches compares the incoming list with queryAll's result and carries over
 * stored links for matching titles with fillLinkFromDb. It then clears the table and inserts every
 * item, notifying the listener only after a rewrite. Failures are reported through ReportGate
 * rather than thrown.
 */
package com.drarivik.browser.data_manage.provider.trending_searches;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.android.provider.BrowserProvider;
import com.drarivik.browser.report.ReportGate;
import com.drarivik.browser.utils.CursorUtils;
import com.drarivik.browser.utils.BrowserLog;

import java.util.ArrayList;
import java.util.List;

public class TrendingSearchDb {
    /**
     * Column order here matches the table definition, which queryAll relies on when it reads
     * columns 1 to 3 by index.
     */
    public static final String[] COLUMNS = {"_id", "title_new", "link_new", "type_new"};
    public static final String CREATE_TABLE_SQL = String.format("CREATE TABLE IF NOT EXISTS %s (" +
                    "%s %s, %s %s, %s %s, %s %s);",
            "trending_search_new", "_id", "INTEGER PRIMARY KEY AUTOINCREMENT", "title_new", "TEXT", "link_new", "TEXT", "type_new", "INTEGER");

    /**
     * Returns false for null or fewer than six items, true when the stored titles already match
     * position by position, and true after a rewrite. A null title in the new list throws inside
     * the loop, which the outer catch reports and turns into false.
     */
    public static boolean saveSearches(List<TrendingSearchItem> searches, RequestListener listener) {
        SQLiteDatabase db = BrowserProvider.getDatabase();
        try {
            if (searches == null || searches.size() < 6) return false;

            BrowserLog.debug("HotWords", "TrendingSearchTable:insert");
            boolean doUpdate = true;

            // queryAll returns null when hot words in search are disabled or no database is
            // available, which leaves doUpdate true and forces a rewrite.
            List<TrendingSearchItem> currentList = queryAll();
            if (currentList != null && currentList.size() == searches.size()) {
                doUpdate = false;
                for (int i = 0; i < searches.size(); i++) {
                    TrendingSearchItem newItem = searches.get(i);
                    TrendingSearchItem oldItem = currentList.get(i);
                    if (newItem.getTitle().equals(oldItem.getTitle())) continue;
                    else {
                        doUpdate = true;
                        break;
                    }
                }
            }

            if (!doUpdate) return true;

            // Must run before clearTable, because it reads the link from the rows that clearTable
            // deletes; an item whose title is already stored takes the stored link in place of its
            // own.
            for (TrendingSearchItem item : searches) {
                fillLinkFromDb(item);
            }
            if (db == null) {
                ReportGate.report((byte) 14, "getWriteDB return null");
                return false;
            }
            // Deleting all rows and inserting anew keeps the table holding just the latest list,
            // ordered by autoincrement _id.
            clearTable();
            for (TrendingSearchItem item : searches) {
                ContentValues enabledValues = new ContentValues();
                enabledValues.put("title_new", item.getTitle());
                enabledValues.put("link_new", item.getLink());
                enabledValues.put("type_new", item.getType());
                // Each insert failure is reported and skipped, so the table can end up with fewer
                // rows than the list while the method still returns true.
                try {
                    long result = db.insertOrThrow("trending_search_new", null, enabledValues);
                    if (result == -1) {
                        ReportGate.report((byte) 24, "db.insert return -1");
                    }
                } catch (Exception e) {
                    ReportGate.report((byte) 16, e.toString() + " " + e.getMessage());
                }
            }
            if (listener != null) listener.onUpdate();
            return true;
        } catch (Exception e) {
            ReportGate.report((byte) 15, e.toString());
        }
        return false;
    }

    private static void clearTable() {
        try {
            SQLiteDatabase db = BrowserProvider.getDatabase();
            if (db != null) db.execSQL("delete from trending_search_new");
        } catch (Exception e) {
            ReportGate.report((byte) 23, e.toString() + " " + e.getMessage());
        }
    }

    /**
     * Returns null when the feature flag is off or the database is unavailable, an empty list when
     * the table is empty, and the rows read so far if the query fails partway.
     */
    public static List<TrendingSearchItem> queryAll() {
        List<TrendingSearchItem> ret = null;
        Cursor cursor = null;
        if (BrowserConfig.isHotwordsInSearchEnabled()) {
            SQLiteDatabase db = BrowserProvider.getDatabase();
            if (db != null) {
                ret = new ArrayList<TrendingSearchItem>();
                try {
                    cursor = db.rawQuery("select * from trending_search_new order by _id", null);
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            TrendingSearchItem item = new TrendingSearchItem();
                            String title = cursor.getString(1);
                            String link = cursor.getString(2);
                            int type = cursor.getInt(3);
                            item.setTitle(title);
                            item.setLink(link);
                            item.setType(type);
                            ret.add(item);
                        }
                    }
                } catch (Exception e) {
                    // keeps whatever was read before the failure
                } finally {
                    CursorUtils.closeCursor(cursor);
                }
            }
        }
        return ret;
    }

    /**
     * Uses the first matching row by _id; with no match the item keeps its own link.
     */
    private static void fillLinkFromDb(TrendingSearchItem item) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = BrowserProvider.getDatabase();
            if (db != null) {
                cursor = db.rawQuery("select * from trending_search_new where title_new=? order by _id",
                        new String[]{item.getTitle()});
                if (cursor.getCount() > 0) {
                    if (cursor.moveToNext()) {
                        item.setLink(cursor.getString(2));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeCursor(cursor);
        }

    }

    public static void updateTitle(String title) {
        // Empty or null titles return early; an update failure is printed and otherwise ignored.
        if (TextUtils.isEmpty(title)) return;
        final SQLiteDatabase db = BrowserProvider.getDatabase();
        if (db != null) {
            try {
                String whereClause = "title_new=?";
                ContentValues cv = new ContentValues();
                cv.put("title_new", title);
                db.update("trending_search_new", cv, whereClause, new String[]{title});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
