/*
 * Keeps URLs with their save time and URL type in the url_white table of the SQLite file safe.db,
 * and answers whether a URL is whitelisted and what type it has. A fixed set of hosts counts as
 * whitelisted without reading the table. A row counts for a week after its save time, and
 * isWhitelisted deletes a row it finds expired. All database errors are swallowed, so reads fall
 * back to false or the caller's default and failed saves are dropped.
 */
package com.drarivik.safe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarivik.browser.utils.CursorUtils;

import java.net.URI;
import java.util.HashSet;

public class UrlWhiteDatabase extends SQLiteOpenHelper {
	
	/**
	 * Compared by exact, case-sensitive host string, so subdomains of these hosts don't match.
	 */
	private static HashSet<String> TRUSTED_HOSTS = new HashSet<String>();
	
	static {
		TRUSTED_HOSTS.add("portal.browser.example");
		TRUSTED_HOSTS.add("sdk.ads.example");
		TRUSTED_HOSTS.add("cdn.partner.example");
	}

    public UrlWhiteDatabase(Context context) {
        super(context, "safe.db", null, 3);
    }


    /**
     * A URL that URI.create rejects, or one without a host, gives a null host and returns false.
     */
    public boolean isTrustedHost(String url) {
		String host = null;
		try {
			host = URI.create(url).getHost();
		} catch (Exception e) {
		}
		
		return host != null && TRUSTED_HOSTS.contains(host);
    }

    public boolean isWhitelisted(String url) {
		if (isTrustedHost(url)) {
			return true;
		}
    	
    	Cursor cursor = null;
	    try {
    	SQLiteDatabase db = getWritableDatabase();	    	
    	cursor = db.query("url_white",
    			new String[] { "time" },
    			String.format("%s = ?", "url"),
    			new String[] { url },
    			null, null, null);
    	
    	if (cursor != null) {
	    	if (cursor.moveToFirst()) {
		    	long time = cursor.getLong(0);
		    	long now = System.currentTimeMillis();
		    	
		    	// Check TTL
		    	if ((now >= time) && (now <= time + 10080 * 60 * 1000)) {
		    		return true;
		    	} else {
		        	db.delete("url_white", String.format("%s = ?", "url"), new String[] { url });
		    	}
	    	}
    	}
    	} catch (Exception e) {
    		
    	} finally {
    		CursorUtils.closeQuietly(cursor);
    	}

    	return false;
    }

    public int getUrlType(String url, int def) {
		// Trusted hosts return the default without reading any stored row.
		if (isTrustedHost(url)) {
			return def;
		}
		
    	Cursor cursor = null;
	    try {
    	SQLiteDatabase db = getWritableDatabase();	    	
    	cursor = db.query("url_white",
    			new String[] { "url_type" },
    			String.format("%s = ?", "url"),
    			new String[] { url },
    			null, null, null);
    	
    	if (cursor != null) {
	    	if (cursor.moveToFirst()) {
	    		return cursor.getInt(0);
	    	}
    	}
    	} catch (Exception e) {
    		
    	} finally {
    		CursorUtils.closeQuietly(cursor);
    	}

    	return def;
    }

    public void saveUrlType(String url, int type) {
    	try {
        	ContentValues values = new ContentValues();
        	values.put("url", url);
        	values.put("time", System.currentTimeMillis());
        	values.put("url_type", type);
        	
        	SQLiteDatabase db = getWritableDatabase();
        	// The url column is the primary key, so saving an existing URL replaces its row,
        	// resetting the time and thus the week.
        	db.insertWithOnConflict("url_white", null, values, SQLiteDatabase.CONFLICT_REPLACE);	
    	} catch (Exception e) {
    		
    	}
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// From version 1 both branches run, so the column added here is then dropped along with
    	// the whole table by createTable; from version 2 only the rebuild runs, and old rows are
    	// not kept either way.
    	if (oldVersion <= 1) {
    		addColumn(db, "url_white", "url_type", "INTEGER NOT NULL DEFAULT 0");
    	}
    	
    	if (oldVersion <= 2) {
    		db.execSQL("DROP TABLE IF EXISTS host_white");
    		createTable(db);
    	}
    }
    

    private void addColumn(SQLiteDatabase database,
    		String table, String column, String definition) {
    	database.execSQL("ALTER TABLE " + table +
    			" ADD COLUMN " + column + " " + definition);
    }

    private void createTable(SQLiteDatabase database) {
        final String TABLE_URL_WHITE = "url_white";

        final String TABLE_URL_WHITE_COLUMN_URL = "url";
        final String TABLE_URL_WHITE_COLUMN_TIME = "time";
        final String TABLE_URL_WHITE_COLUMN_URL_TYPE = "url_type";

        // Dropping first lets onUpgrade reuse this method to rebuild the table.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_URL_WHITE);
        database.execSQL(String.format(
                "CREATE TABLE %s ("
                        + "%s TEXT PRIMARY KEY, "
                        + "%s INTEGER, "
                        + "%s INTEGER NOT NULL DEFAULT 0"
                        + ");",
                TABLE_URL_WHITE,
                TABLE_URL_WHITE_COLUMN_URL,
                TABLE_URL_WHITE_COLUMN_TIME,
                TABLE_URL_WHITE_COLUMN_URL_TYPE));

	}
}
