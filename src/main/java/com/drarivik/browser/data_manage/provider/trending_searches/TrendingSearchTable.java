/*
 * Stores the latest trending-search list in the trending_search_new SQLite table and reads it back
 * in insertion order. saveList is the write path: it skips short lists, compares titles with the
 * rows from loadAll, copies links over from stored rows with fillLink, then clears the table,
 * inserts each entry and calls the listener. Every method gets the database from
 * BrowserProvider.getWriteDB and either returns quietly or reports a code through ReportGate when
 * the database is null or a call fails.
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
import com.drarivik.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class TrendingSearchTable {

    public static final String CREATE_TABLE_SQL = String.format("CREATE TABLE IF NOT EXISTS %s (%s %s, %s %s, %s %s, %s %s);",
            "trending_search_new",
            "_id", "INTEGER PRIMARY KEY AUTOINCREMENT",
            "title_new", "TEXT",
            "link_new", "TEXT",
            "type_new", "INTEGER");

    /**
     * The order matches the table definition, so with select * the cursor indices 1, 2 and 3 read
     * title, link and type.
     */
    public static final String[] COLUMNS = {
            "_id",
            "title_new",
            "link_new",
            "type_new"
    };

    /**
     * Returns null when the cloud hotwords flag is off or no database is available; otherwise
     * returns a list ordered by _id, which follows insertion order. Any query error is swallowed
     * and yields the rows read so far. Rank is not stored, so loaded entries keep rank 0.
     */
    public static List<TrendingSearchData> loadAll() {
        if (!BrowserConfig.isHotwordsInSearchCloudEnabled()) {
            return null;
        }

        SQLiteDatabase db = BrowserProvider.getWriteDB();
        Cursor c = null;
        if (db == null) {
            return null;
        }

        ArrayList<TrendingSearchData> r = new ArrayList<>();

        try {
            c = db.rawQuery("select * from " +
                    "trending_search_new" + " order by _id", null);
            if (c.getCount() > 0) {
                while (c.moveToNext()) {
                    final TrendingSearchData t = new TrendingSearchData();
                    String title = c.getString(1);
                    String link = c.getString(2);
                    int type = c.getInt(3);

                    t.setTitle(title);
                    t.setLink(link);
                    t.setType(type);

                    r.add(t);
                }
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            CursorUtils.closeQuietly(c);
        }

        return r;
    }

    /**
     * Copies the link of the first stored row (lowest _id) whose title equals the entry's title;
     * with no match the entry keeps its current link, such as the empty link parseList gives
     * q-style entries.
     */
    private static void fillLink(TrendingSearchData t) {
        Cursor c = null;
        try {
            SQLiteDatabase db = BrowserProvider.getWriteDB();

            if (db == null) {
                return;
            }
            c = db.rawQuery("select * from " +
                    "trending_search_new"
                    + " where " + "title_new" + "=? order by _id",
                    new String[]{t.getTitle()});
            if (c.getCount() > 0 && c.moveToNext()) {
                String link = c.getString(2);

                t.setLink(link);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(c);
        }
    }

    public static void updateTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }

        SQLiteDatabase db = BrowserProvider.getWriteDB();

        if (db == null) {
            return;
        }

        // Sets title_new on the rows whose title equals the given title; an empty or null title,
        // or a missing database, returns before any write.
        String where = "title_new=?";
        ContentValues cv = new ContentValues();
        cv.put("title_new", title);

        try {
            db.update("trending_search_new", cv, where, new String[]{title});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the list was written or already matched the stored one, and false when it
     * has fewer than 6 entries, the database is unavailable or an error escapes.
     */
    public static boolean saveList(List<TrendingSearchData> tsdList, RequestListener listener) {
        final SQLiteDatabase db = BrowserProvider.getWriteDB();

        try {
            if (tsdList == null || tsdList.size() < 6) {
                return false;
            }

            Logger.log("HotWords", "TrendingSearchTable:insert");
            boolean needUpdate = false;
            List<TrendingSearchData> old = loadAll();

            // A null from loadAll (flag off or no database) counts as a change, so the list is
            // still written. For example, 8 stored rows against 10 new entries force a rewrite.
            if (old == null || old.size() != tsdList.size()) {
                needUpdate = true;
            } else {
                // With equal sizes, titles are compared pairwise by position, so the same titles
                // in a different order also trigger a rewrite; links and types are not compared.
                for (int i = 0; i < tsdList.size(); i++) {
                    TrendingSearchData newItem = tsdList.get(i);
                    TrendingSearchData oldItem = old.get(i);

                    if (!newItem.getTitle().equals(oldItem.getTitle())) {
                        needUpdate = true;
                        break;
                    }
                }

            }

            if (!needUpdate) {
                return true;
            }

            // Must run before clearTable, since the links are read from the rows that are about to
            // be deleted.
            for (TrendingSearchData t : tsdList) {
                fillLink(t);
            }

            if (db != null) {
                clearTable();
                for (TrendingSearchData t : tsdList) {
                    final ContentValues values = new ContentValues();
                    values.put("title_new", t.getTitle());
                    values.put("link_new", t.getLink());
                    values.put("type_new", t.getType());

                    try {
                        // A failed insert is reported and the loop moves on to the next entry, and
                        // the method still returns true afterwards.
                        long rowId = db.insertOrThrow("trending_search_new", null, values);
                        if (rowId == -1) {
                            ReportGate.report((byte) 24, "db.insert return -1");
                        }
                    } catch (Exception e) {
                        ReportGate.report((byte) 16, e.toString() + " " + e.getMessage());
                    }
                }

                // The listener is called once, after the insert loop has finished.
                if (listener != null) {
                    listener.onUpdate();
                }
                return true;
            } else {
                ReportGate.report((byte) 14, "getWriteDB return null");
            }
        } catch (Exception e) {
            ReportGate.report((byte) 15, e.toString());
        }

        return false;
    }

    private static void clearTable() {
        try {
            SQLiteDatabase db = BrowserProvider.getWriteDB();

            if (db == null) {
                return;
            }

            // Removes every row; with AUTOINCREMENT, new _id values keep rising after the delete,
            // so order by _id still follows insertion order.
            String sql = "delete from " + "trending_search_new";
            db.execSQL(sql);
        } catch (Exception e) {
            ReportGate.report((byte) 23, e.toString() + " " + e.getMessage());
        }
    }
}
