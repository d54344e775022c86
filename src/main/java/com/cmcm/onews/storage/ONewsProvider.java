package com.cmcm.onews.storage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsResponseHeader;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.model.ONewsStat;

/**
 * The news database behind the scenario URIs: content://AUTHORITY/news/scenario?table=0x.. is the
 * news table of that scenario and news/scenario/stat its liked table. Tables are created on first
 * use.
 */
public class ONewsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.telbenex.cc.onews";

    private static final int SCENARIO = 1;
    private static final int STAT = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "news/scenario", SCENARIO);
        MATCHER.addURI(AUTHORITY, "news/scenario/stat", STAT);
    }

    private static Helper helper;

    /**
     * Opens the shared database helper; the provider and ONewsStorage use the same one.
     */
    public static synchronized void init(Context context) {
        if (helper == null) {
            helper = new Helper(context.getApplicationContext());
        }
    }

    static SQLiteDatabase database(Context context) {
        init(context);
        return helper.getWritableDatabase();
    }

    @Override
    public boolean onCreate() {
        init(getContext());
        return true;
    }

    /**
     * The table for the uri, created when missing.
     */
    private String table(Uri uri, SQLiteDatabase db) {
        String hexId = uri.getQueryParameter("table");
        if (hexId == null) {
            throw new IllegalArgumentException("no table in " + uri);
        }
        ONewsScenario scenario = ONewsScenario.fromString(hexId);
        switch (MATCHER.match(uri)) {
            case SCENARIO:
                ONews.createScenarioTable(db, scenario);
                return ONews.getTableName(scenario);
            case STAT:
                ONewsStat.ensureTable(db, scenario);
                return ONewsStat.tableName(scenario);
            default:
                throw new IllegalArgumentException("unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = database(getContext());
        return db.query(table(uri, db), projection, selection, selectionArgs,
                uri.getQueryParameter("group"), uri.getQueryParameter("having"),
                sortOrder != null ? sortOrder : uri.getQueryParameter("order"),
                uri.getQueryParameter("limit"));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = database(getContext());
        long id = db.insert(table(uri, db), null, values);
        return id < 0 ? null : uri.buildUpon().appendQueryParameter("id", String.valueOf(id)).build();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database(getContext());
        return db.delete(table(uri, db), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database(getContext());
        return db.update(table(uri, db), values, selection, selectionArgs);
    }

    static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "onews.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            ONewsResponseHeader.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            ONews.dropOnewsTables(db, oldVersion, newVersion);
            ONewsStat.dropStatTables(db);
            ONewsResponseHeader.dropTable(db, oldVersion, newVersion);
            onCreate(db);
        }
    }
}
