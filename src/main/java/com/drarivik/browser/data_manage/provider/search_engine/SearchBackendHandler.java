/*
 * Stores the browser's search engine list in one SQLite table, search_engine, and reads it back,
 * with one row marked as the default by the def_search flag. Writes either replace the whole table
 * or flip the flag inside a transaction, and they return a row id, a row count or -1. Reads use
 * the list held by the base class when isLoaded() reports true; otherwise they query the table,
 * and a full read stores its list with setValue. toContentValues and fromCursor are the two halves
 * of one row mapping and must stay in step. Failures are logged and reported, and a failed default
 * update also attaches the read and write access of app data files.
 */
package com.drarivik.browser.data_manage.provider.search_engine;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.data_manage.manager.db_manager.DbBackendBase;
import com.drarivik.browser.home.data.SearchEngine;
import com.drarivik.browser.report.SearchEngineReport;
import com.drarivik.browser.utils.CursorUtils;
import com.drarivik.browser.utils.BrowserLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchBackendHandler extends DbBackendBase<List<SearchEngine>> {

    @Override
    public void onCreate(SQLiteDatabase db) {
        BrowserLog.info("SearchBackendHandler", "Create db!");
        // The schema uses "if not exists", so running it again on an existing database leaves the
        // table and its rows as they are; onUpgrade and onDowngrade depend on this.
        db.execSQL("CREATE TABLE if not exists search_engine ( " +
                "_index INTEGER, " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "serial_number TEXT, " +
                "title TEXT, " +
                "url TEXT, " +
                "img_url TEXT, " +
                "icon_url TEXT, " +
                "hint_text TEXT, " +
                "suggest_url TEXT, " +
                "encoding TEXT, " +
                "def_search INTEGER default 0, " +
                "logo_bitmap BLOB DEFAULT NULL, " +
                "icon_bitmap BLOB DEFAULT NULL " +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BrowserLog.info("SearchBackendHandler", "onUpgrade , old ver : " + oldVersion + ", new ver : " + newVersion);
        // Only re-runs the create statement, so existing rows survive a version change and no
        // columns are added to an older table.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BrowserLog.warn("SearchBackendHandler", "onDowngrade , clean db, old ver : " + oldVersion + ", new ver : " + newVersion);
        onCreate(db);
    }

    /**
     * Replaces every row with engineList in one transaction. The delete and all inserts commit
     * together only when setTransactionSuccessful is reached. An exception sets -1, and
     * endTransaction in finally then rolls everything back, including the delete, so the old rows
     * stay.
     */
    public long insertAll(List<SearchEngine> engineList) {
        assertMainThread();
        reset();

        long result = 0;
        SQLiteDatabase db = null;
        try {
            db = getWritableDb();
            db.beginTransaction();
            db.delete("search_engine", null, null);

            for (int i = 0; i < engineList.size(); i++) {
                SearchEngine engine = engineList.get(i);
                ContentValues cv = toContentValues(engine);
                // Only the row id of the last insert is kept: three engines give the third row's
                // id, and an empty list clears the table and returns 0. db.insert signals failure
                // by returning -1 rather than throwing, so only a failed last insert shows in the
                // result.
                result = db.insert("search_engine", null, cv);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            BrowserLog.error("SearchBackendHandler", e.toString());
            result = -1;

            logError("search_engine", e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * Returns the cached list when isLoaded() reports true; otherwise it reads every row in the
     * order SQLite yields them. The result is null after an exception and an empty list for an
     * empty table.
     */
    public List<SearchEngine> queryAll() {
        assertMainThread();

        List<SearchEngine> engineList = null;
        if (!isLoaded()) {
            Cursor cursor = null;

            try {
                SQLiteDatabase db = getReadableDb();
                cursor = db.rawQuery("select * from search_engine", null);
                if (cursor != null) {
                    engineList = new ArrayList<SearchEngine>();
                    while (cursor.moveToNext()) {
                        SearchEngine engine = fromCursor(cursor);
                        engineList.add(engine);
                    }

                    // An empty table is not stored with setValue, so the next call reads the
                    // database again.
                    if (!engineList.isEmpty()) {
                        setValue(engineList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                BrowserLog.error("SearchBackendHandler", e.toString());
                logError("search_engine", e);
            }

            finally {
                CursorUtils.close(cursor);
            }
        } else {
            engineList = getValue();
        }

        return engineList;
    }

    /**
     * Builds a diagnostic fragment of the form " <path> canRead:true canWrite:false" for a file
     * under the app's data directory. On any exception the partial text is dropped and only the
     * path is reported, and that path is still null if the failure came before it was built.
     */
    private static String describeFile(String fileName) {
        StringBuilder sb = new StringBuilder();
        String fullPath = null;
        try {
            fullPath = "/data/data/" + KApplication.getInstance().getApplicationContext().getPackageName().toString() + "/" + fileName;
            File f = new File(fullPath);
            sb.append(" ").append(fullPath)
                    .append(" canRead:").append(f.canRead())
                    .append(" canWrite:").append(f.canWrite())
            ;
        } catch (Exception e) {
            sb.setLength(0);
            sb.append(" exceptionGetFileInfoForDebug ").append(fullPath);
        }

        return sb.toString();
    }

    public static String describeFiles() {
        StringBuilder sb = new StringBuilder();

        // Covers two databases and two preference files; each fragment starts with its own space,
        // so they concatenate directly.
        sb.append(" filesInfo:")
        .append(describeFile("databases/data.db"))
                .append(describeFile("databases/browser.db"))
                .append(describeFile("shared_prefs/setting_pref.xml"))
                .append(describeFile("shared_prefs/common_pref.xml"))
        ;

        return sb.toString();
    }

    /**
     * Acts only when data.db exists, is readable and is not writable; it then tries setWritable
     * and reports the outcome with code 4. Any exception is reported with code 5 and swallowed, so
     * updateDefault always goes on to its write.
     */
    private void makeDbWritable() {
        try {
            String fullPath = "/data/data/" + KApplication.getInstance().getApplicationContext().getPackageName() + "/databases/data.db";
            File f = new File(fullPath);
            if (f.exists() && f.canRead()) {
                if (!f.canWrite()) {
                    boolean succ = f.setWritable(true);

                    SearchEngineReport.reportSearchEngineFail((byte) 4, "succ=" + succ);
                }
            }
        } catch (Exception e) {
            SearchEngineReport.reportSearchEngineFail((byte) 5, e.toString());

        }
    }


    /**
     * Sets def_search to 1 on rows whose title equals engineName and to 0 on all other rows, in
     * one transaction so that both updates commit or neither does.
     */
    public long updateDefault(String engineName) {
        assertMainThread();
        reset();

        makeDbWritable();

        long result = 0;
        SQLiteDatabase db = null;
        try {
            db = getWritableDb();
            db.beginTransaction();
            //update
            ContentValues cv = new ContentValues();
            cv.put("def_search", Integer.valueOf(1));
            result += db.update("search_engine", cv, "title=?", new String[]{engineName});

            cv = new ContentValues();
            cv.put("def_search", Integer.valueOf(0));
            // The result is the sum of both row counts. With five engines and one matching title
            // it is 1 + 4 = 5; with no matching title it is 0 + 5 = 5, so a positive result does
            // not prove the name was found. Rows with a NULL title match neither condition,
            // because SQL comparisons with NULL are never true, and they keep their flag.
            result += db.update("search_engine", cv, "title<>?", new String[]{engineName});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            BrowserLog.error("SearchBackendHandler", e.toString());

            result = -1;

            // When this runs the transaction is rolled back and -1 is returned, and the report
            // carries the API level and the file access details from describeFiles.
            SearchEngineReport.reportSearchEngineFail((byte) 2, e.toString() + " apiLevel:" + Build.VERSION.SDK_INT + describeFiles());
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * Returns a one-element list holding the engine flagged as default, or null when no engine is
     * flagged or the read fails. The cached path scans the list with findDefault(false); the
     * database path takes the first row with def_search=1.
     */
    public List<SearchEngine> queryDefaultRow() {
        assertMainThread();

        Cursor cursor = null;
        List<SearchEngine> tempList = null;
        if (isLoaded()) {
            SearchEngine defaultEngine = findDefault(false);
            if (defaultEngine != null) {
                tempList = new ArrayList<SearchEngine>();
                tempList.add(defaultEngine);
            }
        } else {
            SearchEngine defaultEngine = null;
            try {
                // def_search is compared with the text "1"; the column's INTEGER affinity converts
                // that text to a number, so rows stored as 1 match.
                cursor = getReadableDb().rawQuery(String.format("select * from %s where %s=?", "search_engine", "def_search"), new String[]{"1"});
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        defaultEngine = fromCursor(cursor);

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                BrowserLog.error("SearchBackendHandler", e.toString());

                logError("search_engine", e);
            }

            finally {
                CursorUtils.close(cursor);
            }
            if (defaultEngine != null) {
                tempList = new ArrayList<SearchEngine>();
                tempList.add(defaultEngine);
            }
        }

        return tempList;

    }

    /**
     * Works like queryDefaultRow but falls back to a non-default engine when none is flagged. In
     * the cache the fallback is the last priority-0 engine seen before any default; in the
     * database it is the single row returned by "limit 1".
     */
    public List<SearchEngine> queryDefaultOrFirst() {
        assertMainThread();

        SearchEngine defaultEngine = null;
        List<SearchEngine> tempList = null;
        if (isLoaded()) {
            defaultEngine = findDefault(true);
            if (defaultEngine != null) {
                tempList = new ArrayList<SearchEngine>();
                tempList.add(defaultEngine);
            }
        } else {
            Cursor cursor = null;
            Cursor firstCursor = null;
            try {
                SQLiteDatabase db = getReadableDb();
                cursor = db.rawQuery(String.format("select * from %s where %s=?", "search_engine", "def_search"), new String[]{"1"});
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        defaultEngine = fromCursor(cursor);

                    }
                }

                if (defaultEngine == null) {
                    // No ORDER BY is given, so the fallback is whichever row SQLite yields first,
                    // not necessarily the lowest _index.
                    firstCursor = db.rawQuery(String.format("select * from %s limit 1", "search_engine"), null);
                    if (firstCursor != null) {
                        if (firstCursor.moveToNext()) {
                            defaultEngine = fromCursor(firstCursor);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                BrowserLog.error("SearchBackendHandler", e.toString());
                logError("search_engine", e);
            }

            finally {
                CursorUtils.close(cursor);
                CursorUtils.close(firstCursor);
            }

            // The list is built even when defaultEngine is null, so an empty table or a failed
            // read gives a one-element list holding null, while the cached branch returns null
            // instead.
            tempList = new ArrayList<SearchEngine>();
            tempList.add(defaultEngine);
        }

        return tempList;
    }

    /**
     * Maps an engine to a row. fromCursor reads each of these columns back under the same name, so
     * a change on one side needs the matching change on the other. _id is left out so that
     * AUTOINCREMENT assigns it.
     */
    private ContentValues toContentValues(SearchEngine engine) {
        ContentValues cv = new ContentValues();
        cv.put("_index", Integer.valueOf(engine.getPriority()));
        cv.put("title", engine.getShortName());
        cv.put("url", engine.getSearchUrl());
        cv.put("img_url", engine.getLogoUrl());
        cv.put("icon_url", engine.getIconUrl());

        // The favicon URL is stored in the hint_text column, and fromCursor reads hint_text back
        // into the favicon URL.
        cv.put("hint_text", engine.getFaviconUrl());

        cv.put("suggest_url", engine.getSuggestUrl());
        cv.put("encoding", engine.getInputEncoding());
        // Android binds a Boolean as 1 or 0, and fromCursor turns the value back into true only
        // when it is 1.
        cv.put("def_search", Boolean.valueOf(engine.isDefault()));
        cv.put("serial_number", engine.getName());
        // A bitmap column is omitted when its icon is absent, so the schema default NULL applies.
        if (engine.getIcon() != null) {
            cv.put("logo_bitmap", bitmapToBytes(engine.getIcon()));
        }
        if (engine.getLargeIcon() != null) {
            cv.put("icon_bitmap", bitmapToBytes(engine.getLargeIcon()));
        }

        return cv;
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter, but each name
     * must exist in the result set.
     */
    private SearchEngine fromCursor(Cursor cursor) {
        SearchEngine engine = new SearchEngine();
        engine.setPriority(cursor.getInt(cursor.getColumnIndex("_index")));
        engine.setShortName(cursor.getString(cursor.getColumnIndex("title")));
        engine.setSearchUrl(cursor.getString(cursor.getColumnIndex("url")));
        engine.setLogoUrl(cursor.getString(cursor.getColumnIndex("img_url")));
        engine.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
        engine.setFaviconUrl(cursor.getString(cursor.getColumnIndex("hint_text")));
        engine.setSuggestUrl(cursor.getString(cursor.getColumnIndex("suggest_url")));
        engine.setInputEncoding(cursor.getString(cursor.getColumnIndex("encoding")));

        boolean isDefault = cursor.getInt(cursor.getColumnIndex("def_search")) == 1;
        engine.setDefault(isDefault);
        engine.setIcon(bytesToBitmap(cursor.getBlob(cursor.getColumnIndex("logo_bitmap"))));
        engine.setLargeIcon(bytesToBitmap(cursor.getBlob(cursor.getColumnIndex("icon_bitmap"))));
        engine.setName(cursor.getString(cursor.getColumnIndex("serial_number")));
        return engine;
    }

    /**
     * Scans the cached list and stops at the first engine flagged as default. Before that point
     * each priority-0 engine replaces first, so priorities 1, 0, 0 with no default make the third
     * engine the fallback. With orFirst false only a flagged engine or null is returned.
     * getValue() is iterated without a null check, so callers use this only when isLoaded()
     * reports true.
     */
    private SearchEngine findDefault(boolean orFirst) {
        List<SearchEngine> engines = getValue();
        SearchEngine first = null;
        SearchEngine defaultEngine = null;
        for (int i = 0; i < engines.size(); i++) {
            SearchEngine engine = engines.get(i);
            if (engine.isDefault()) {
                defaultEngine = engine;
                break;
            }

            if (engine.getPriority() == 0) {
                first = engine;
            }
        }

        if (orFirst && defaultEngine == null) {
            defaultEngine = first;
        }
        return defaultEngine;
    }
}
