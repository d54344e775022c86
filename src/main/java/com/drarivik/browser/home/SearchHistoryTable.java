/*
 * Stores search terms in the SQLite table search_history, taken from BrowserProvider, each row
 * with a title, a millisecond timestamp and a numeric search type. saveSearch posts its work to
 * ThreadManager; there it looks up an existing row by title and refreshes its timestamp, or else
 * trims old rows with truncateHistory before inserting a new one. querySearchHistory reads the
 * titles of one type, newest first. Every method returns early when the database is null, and most
 * swallow or log exceptions.
 */
package com.drarivik.browser.home;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drarivik.browser.android.provider.BrowserProvider;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryTable {
	private static final String TABLENAME = "search_history";
	private static final String KEY_ID = "_id";
	private static final String KEY_TITLE = "title";
	private static final String KEY_TIMESTAMP = "time_stamp";
	private static final String KEY_TYPE = "search_type";
	private static final int MAX_SIZE = 50;
	/**
	 * With 50 rows, truncateHistory deletes the 30 oldest and leaves 20, and the insert that
	 * follows brings the table to 21.
	 */
	private static final int LEFT_SIZE = 20;
	
	/**
	 * search_type is left out, so querySearchHistory reads the title at position 1 and
	 * findIdByTitle reads the id at position 0.
	 */
	public static final String[] columns = { KEY_ID, KEY_TITLE, KEY_TIMESTAMP };
	
	public static final String createTableSql;
	static {
        // Produces: CREATE TABLE search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, title
        // TEXT, time_stamp TIMESTAMP, search_type SMALLINT);
        createTableSql = String.format("CREATE TABLE %s (%s %s, %s %s, %s %s, %s %s);",
        		TABLENAME,
        		KEY_ID, "INTEGER PRIMARY KEY AUTOINCREMENT",
                KEY_TITLE, "TEXT",
                KEY_TIMESTAMP, "TIMESTAMP",
                KEY_TYPE, "SMALLINT"
                );
    }
	
	/**
	 * Returns the titles of one search type ordered by timestamp, newest first, with limit passed
	 * as the SQL LIMIT string (null means no limit). It returns null, not an empty list, when the
	 * database is missing, no row matches or the query throws, and it skips empty titles.
	 */
	public static List<String> querySearchHistory(int searchType, String limit) {
        Cursor c = null;
        List<String> list = null;
        int index = 0;
        try {
            SQLiteDatabase db = BrowserProvider.getDatabase();
            if (db == null) {
                return null;
            }
            c = db.query(TABLENAME, columns, KEY_TYPE + "=?", new String[]{String.valueOf(searchType)}, null, null, KEY_TIMESTAMP + " desc", limit == null? null:limit);
            if ((c != null) && (c.getCount() > 0)) {
            	
                list = new ArrayList<String>();
                while (c.moveToNext()) {
                    // index + 1 is column 1 of columns, the title.
                    String title = c.getString(index + 1);
                    if (!TextUtils.isEmpty(title)){
                    	list.add(title);
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            CursorUtils.closeQuietly(c);
        }
        return list;
    }
	
	/**
	 * Empty titles are ignored. The write runs later on a ThreadManager thread, so it has not
	 * happened yet when this returns.
	 */
	public static void saveSearch(final String title,final int searchType){
		if (TextUtils.isEmpty(title)) {
            return;
        }		
		ThreadManager.post(1,
                new Runnable() {
                    public void run() {
                    	SQLiteDatabase db = BrowserProvider.getDatabase();
                        if (db == null) {
                            return;
                        }
                    	// The match ignores search type, so a title saved earlier under another
                    	// type keeps that old type, because updateSearch writes only the title and
                    	// timestamp.
                    	int id = findIdByTitle(db, title);
                    	if (id != -1) {
                    		//更新列表中原有的
                    		updateSearch(db,id,title);
                    	}else{
                    		//先判断长度，把多的删掉，再inser新的
                    		truncateHistory(db);
                    		// Trimming runs before the insert, so the table never grows past
                    		// MAX_SIZE rows: 49 rows plus an insert makes 50, and the next new
                    		// title trims to 20 and then inserts the 21st.
                    		insertSearch(db,title,searchType);
                    	}
                    }
                });
		
	}

	/**
	 * Setting the timestamp to now moves the row to the top of querySearchHistory's descending
	 * order. The where clause is built by concatenating the int id.
	 */
	public static void updateSearch(SQLiteDatabase db, int id, String title) {
		if (TextUtils.isEmpty(title) || null == db) {
            return;
        }
		try {
            String where = KEY_ID + "=" + id;
            ContentValues value = new ContentValues();
            value.put(KEY_TITLE, title);
            value.put(KEY_TIMESTAMP, System.currentTimeMillis());
            db.update(TABLENAME, value, where, null);
        } catch (Exception e) {
        	
        }  

	}
	
	/**
	 * Deletes every row of every search type on the calling thread, unlike saveSearch, which posts
	 * its work.
	 */
	public static void clearAll(){
		  SQLiteDatabase db = BrowserProvider.getDatabase();
	        if (db == null) {
	            return ;
	        }
	        try {
	            db.delete(TABLENAME, null, null);
	        } catch (Exception e) {
	            BrowserLog.error("SearchHistoryTable", "deleteAllHistory fail " + e);
	        }
	}
	
	/**
	 * Removes all rows with this exact title, across all search types.
	 */
	public static void deleteByTitle(String title){
		  SQLiteDatabase db = BrowserProvider.getDatabase();
	        if (db == null) {
	            return ;
	        }
	        try {
	            db.delete(TABLENAME, KEY_TITLE + "=?", new String[]{title});
	        } catch (Exception e) {
	            BrowserLog.error("SearchHistoryTable", "deleteAllHistory fail " + e);
	        }
	}

	/**
	 * Returns the _id of the first row the query yields with this exact title, of any type. It
	 * returns -1 for an empty title, a null database, no match or a thrown query.
	 */
	public static int findIdByTitle(SQLiteDatabase db, String title) {
		int id = -1;
		int index = 0;
		Cursor c = null;
		if (TextUtils.isEmpty(title) || null == db) {
			return id;
		}

		try {
			c = db.query(TABLENAME, columns, KEY_TITLE + "=?",
					new String[] { title }, null, null, null);
			if ((c != null) && (c.getCount() > 0)) {
				c.moveToNext();
				id = c.getInt(index);
			}
		} catch (Exception e) {

		} finally {
			CursorUtils.closeQuietly(c);
		}
		return id;
	}


	/**
	 * Stamps the row with the current time in milliseconds and the given search type.
	 */
	public static void insertSearch(SQLiteDatabase db, String title,int searchType) {

		if (TextUtils.isEmpty(title) || null == db) {
			return;
		}
		ContentValues value = new ContentValues();
		value.put(KEY_TITLE, title);
		value.put(KEY_TIMESTAMP, System.currentTimeMillis());
		value.put(KEY_TYPE, searchType);
		db.insert(TABLENAME, null, value);
	}
	
	// Once the table holds MAX_SIZE entries, deletes the oldest so that LEFT_SIZE remain.
	static public void truncateHistory(SQLiteDatabase db) {
		Cursor c = null;
		if (db == null) {
			return;
		}
		try {
			// Oldest first, so the first count - LEFT_SIZE rows the cursor passes are the ones
			// deleted.
			c = db.rawQuery("select _id from search_history order by time_stamp asc;", null);
			// moveToFirst places the cursor on the oldest row before the loop. For example, with
			// 55 rows, 35 are deleted and 20 remain.
			if ((c != null) && c.moveToFirst() && c.getCount() >= MAX_SIZE) {
				for (int i = 0; i < c.getCount() - LEFT_SIZE; i++) {
	                // Each pass deletes the row under the cursor, then steps to the next newer
	                // row.
	                db.delete(TABLENAME, KEY_ID + "=" + c.getInt(0), null);
	                c.moveToNext();
	            }
			}
		} catch (Exception e) {
			BrowserLog.error("SearchHistoryTable", "truncateHistory fail " + e);
		} finally {
			CursorUtils.closeQuietly(c);
		}
	}
	
}
