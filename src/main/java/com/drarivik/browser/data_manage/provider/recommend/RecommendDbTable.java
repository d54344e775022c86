/*
 * Stores the recommended-site list in one SQLite table and keeps the last loaded list in the base
 * class's value. insertItems replaces the whole table in one transaction. queryItems returns the
 * stored value once one is set, and otherwise reads every row. Both skip blocked URLs.
 */
package com.drarivik.browser.data_manage.provider.recommend;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.browser.data_manage.manager.db_manager.DbBackendBase;
import com.drarivik.browser.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendDbTable extends
		DbBackendBase<List<RecommandUtil.RecommendItem>> {

	public String tableName = "recommend";

	public String idColumn = "_id";

	public String titleColumn = "title";

	public String urlColumn = "url";

	public String faviconColumn = "favicon";

	public String advertiseColumn = "advtis";

	/**
	 * Field initializers run in order, so this builds: CREATE TABLE if not exists recommend (_id
	 * INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT, favicon TEXT, advtis INTEGER
	 * DEFAULT 0);
	 */
	public String createSql = String.format("CREATE TABLE if not exists %s ("
			+ "%s %s, %s %s, %s %s, %s %s, %s %s);", tableName, idColumn,
			"INTEGER PRIMARY KEY AUTOINCREMENT", titleColumn, "TEXT", urlColumn,
			"TEXT", faviconColumn, "TEXT",
			advertiseColumn, "INTEGER DEFAULT 0");

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrade and downgrade only rerun the if-not-exists create, so existing rows and columns
		// stay as they are.
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	public long insertItems(List<RecommandUtil.RecommendItem> items) {
		assertMainThread();
		reset();
		long result = 0;
		SQLiteDatabase db = null;
		try {
			db = getWritableDb();
			db.beginTransaction();
			// The old rows are deleted inside the same transaction, so a failure anywhere rolls
			// back to the previous list instead of leaving it half replaced.
			db.delete(tableName, null, null);
			// A null list throws here; the exception is caught and -1 is returned.
			int size = items.size();
			for (int i = 0; i < size; i++) {
				RecommandUtil.RecommendItem item = items.get(i);
				if(!RecommandUtil.BLOCKED_URLS.contains(item.url)){
					ContentValues value = toContentValues(item);
					// result keeps the row id of the last item inserted; with an empty list or
					// only blocked items it stays 0.
					result = db.insert(tableName, null, value);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
			logError(tableName, e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
		return result;
	}

	public List<RecommandUtil.RecommendItem> queryItems() {
		assertMainThread();
		if (isLoaded()) {
			return getValue();
		}
		List<RecommandUtil.RecommendItem> result = null;
		Cursor c = null;
		try {
			SQLiteDatabase db = getReadableDb();
			c = db.rawQuery("select * from " + tableName, null);
			if (c != null) {
				result = new ArrayList<RecommandUtil.RecommendItem>();
				while (c.moveToNext()) {
					String url = c.getString(c.getColumnIndex(urlColumn));
					if(!RecommandUtil.BLOCKED_URLS.contains(url)){
						String title = c.getString(c.getColumnIndex(titleColumn));
						int advtis = c.getInt(c.getColumnIndex(advertiseColumn));
						String favicon = c.getString(c.getColumnIndex(faviconColumn));
						RecommandUtil.RecommendItem item = new RecommandUtil.RecommendItem();
						item.favicon = favicon;
						item.title = title;
						item.url = url;
						item.advertise = advtis;
						result.add(item);
					}
				}
				// An empty result is returned but not stored, so the next call reads the database
				// again.
				if (!result.isEmpty()) {
					setValue(result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logError(tableName, e);
		} finally {
			CursorUtils.close(c);
		}
		return result;
	}

	private ContentValues toContentValues(RecommandUtil.RecommendItem item) {
		ContentValues value = new ContentValues();
		value.put(titleColumn, item.title);
		value.put(urlColumn, item.url);
		value.put(advertiseColumn, item.advertise);
		value.put(faviconColumn, item.favicon);
		return value;
	}
}
