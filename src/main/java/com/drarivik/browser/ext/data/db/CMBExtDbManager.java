/*
 * Holds the one SQLiteOpenHelper for cmb_ext.db and hands out readable and writable databases,
 * each opened on first request and then reused. initialize must run before either getter, since
 * openHelper is null until then. The nested DbHelper creates the current schema, version 2, on a
 * new database and steps an older one up one version at a time.
 */
package com.drarivik.browser.ext.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.alterel.security.util.Singleton;
import com.drarivik.browser.ext.data.fetch.FetchConfig;
import com.drarivik.browser.utils.BrowserLog;

/**
 * 扩展数据库的管理类
 */
public class CMBExtDbManager {
    private static final Singleton<CMBExtDbManager> SINGLETON = new Singleton<CMBExtDbManager>() {
        @Override
        protected CMBExtDbManager create() {
            return newInstance();
        }

        protected CMBExtDbManager newInstance() {
            return new CMBExtDbManager();
        }
    };
    public static synchronized CMBExtDbManager getInstance() {
        return SINGLETON.get();
    }
    private SQLiteOpenHelper openHelper;
    private SQLiteDatabase writableDb;
    private SQLiteDatabase readableDb;

    /**
     * Calling this again replaces the helper but keeps any database already cached in the fields
     * below.
     */
    public void initialize(Context context) {
        openHelper = new DbHelper(context);
    }

    public SQLiteDatabase getWritableDb() {
        if (writableDb == null) {
            writableDb = openHelper.getWritableDatabase();
        }
        return writableDb;
    }

    public SQLiteDatabase getReadableDb() {
        if (readableDb == null) {
            readableDb = openHelper.getReadableDatabase();
        }
        return readableDb;
    }

    private static class DbHelper extends SQLiteOpenHelper implements ICMBExtDbSchema {
        public DbHelper(Context context) {
            super(context, "cmb_ext.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A fresh install gets the version 2 columns here directly, so onUpgrade runs only for
            // databases created at an earlier version.
            db.execSQL("CREATE TABLE IF NOT EXISTS cmb_ext (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER NOT NULL, ext_ver TEXT NOT NULL, min_cmb_ver TEXT NOT NULL, pkg TEXT NOT NULL, thumb_url TEXT NOT NULL, name TEXT NOT NULL, desc TEXT, menu_thumb_url TEXT, mcc_blacklist TEXT, min_sdk TEXT, status INTEGER ) ");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (newVersion > oldVersion) {
                // Each version after oldVersion is applied in turn; going from 1 to 2 runs only
                // the case 2 step, which adds three columns.
                for (int i = oldVersion + 1; i <= newVersion; i++) {
                    upgradeToVersion(db, i);
                }
            }
        }

        private void upgradeToVersion(SQLiteDatabase db, int version) {
            switch (version) {
                case 1:
                    //does nothing
                    break;
                case 2:
                    addColumn(db, "cmb_ext", FetchConfig.keyMenuThumbUrl, "TEXT NOT NULL DEFAULT ''");
                    addColumn(db, "cmb_ext", FetchConfig.keyMccBlacklist, "TEXT NOT NULL DEFAULT ''");
                    addColumn(db, "cmb_ext", FetchConfig.keyMinSdk, "TEXT NOT NULL DEFAULT ''");
                    break;
                default:
                    // An unlisted target version throws, so raising the version number passed to
                    // the super constructor needs a new case here.
                    throw new IllegalStateException("Don't know how to upgrade to " + version);
            }
        }

        /**
         * A failed ALTER TABLE is logged and swallowed, so the remaining columns of the same step
         * are still attempted and the upgrade continues.
         */
        private void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnSpec) {
            try {
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnSpec);
            } catch (SQLiteException e) {
                e.printStackTrace();
                StringBuffer sbBuffer = new StringBuffer();
                sbBuffer.append("addColumn ").append(columnName).append(" to ").append(tableName).append("failed.");
                BrowserLog.debug("CMBExtDbKeeper", sbBuffer.toString());
            }
        }
    }
}
