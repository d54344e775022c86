/*
 * Keeps a list of lowercase words in the SQLite table sensitive_words and answers whether a whole
 * text equals one of them, ignoring case. SensitiveWordEvent receives a downloaded file, reads the
 * "words" array of its JSON object and passes it to SensitiveWordDb.insertWords. insertWords drops
 * and recreates the table inside one transaction before inserting, so each successful update
 * replaces the whole list. Lookups from checkSensitiveWord are handed to runOnMainThread, and each
 * database method asserts that it runs on the THREAD_DATA looper thread.
 */
package com.drarivik.browser.data_manage.provider.keyword_sensitive;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drarivik.browser.data_manage.manager.DataManagerBase;
import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IDataUpdateComplete;
import com.drarivik.browser.data_manage.manager.IGetDateEvent;
import com.drarivik.browser.data_manage.manager.IGetIDataBackend;
import com.drarivik.browser.data_manage.manager.db_manager.DbBackendBase;
import com.drarivik.browser.data_manage.manager.db_manager.IDataDbBackend;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.browser.utils.CursorUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeywordSensitiveProvider extends DataManagerBase implements
		IGetDateEvent, IGetIDataBackend {

	SensitiveWordEvent dataEvent = null;
	SensitiveWordDb dbHelper = null;

	public KeywordSensitiveProvider() {
		dataEvent = new SensitiveWordEvent();
		dbHelper = new SensitiveWordDb();
	}

	/**
	 * Database work must run on the thread of handler 2.
	 */
	@Override
	protected void assertMainThread() {
		// Java assert statements only run when assertions are enabled, so otherwise this check
		// does nothing.
		assert getWorkThreadId() == Thread.currentThread().getId();
	}

	public static long getWorkThreadId() {
		// Resolves the id of the thread behind the THREAD_DATA handler's looper, which is the
		// thread the database methods check against.
		return ThreadManager.getHandler(ThreadManager.THREAD_DATA).getLooper().getThread().getId();
	}

	public interface IsSensitiveWordCallback {
		public void onResult(boolean sensitive);
	}

	/**
	 * 检测文本敏感文本
	 */
	public void checkSensitiveWord(final String word,
			final IsSensitiveWordCallback callback) {

		// Null or empty text returns at once, and the callback is never called.
		if (TextUtils.isEmpty(word)) {
			return;
		}

		runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (callback != null) {
					callback.onResult(dbHelper.isSensitive(word));
				} else {
					// With no callback the lookup still runs, and its result is dropped.
					dbHelper.isSensitive(word);
				}
			}
		});
	}

	public IDataEvent getDataEvent() {
		return dataEvent;
	}

	public IDataDbBackend getDbBackend() {
		return dbHelper;
	}

	private class SensitiveWordDb extends DbBackendBase<Object> {

		@Override
		public void onCreate(SQLiteDatabase db) {
			rebuildTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			BrowserLog.info("KeywordSensitiveProvider",
					"onUpgrade , old ver : " + oldVersion + ", new ver : "
							+ newVersion);
			onCreate(db);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			BrowserLog.warn("KeywordSensitiveProvider",
					"onDowngrade , clean db, old ver : " + oldVersion
							+ ", new ver : " + newVersion);
			rebuildTable(db);
		}

		/**
		 * Matches the whole text against stored words, not substrings: with "foo" stored, "FOO"
		 * gives true and "foobar" gives false. Any database error is logged and gives false.
		 */
		public boolean isSensitive(String word) {
			assertMainThread();

			if (TextUtils.isEmpty(word)) {
				return false;
			}

			boolean result = false;
			try {
				result = containsWord(getReadableDb(),
						word.toLowerCase(Locale.US));
			} catch (Exception e) {
				e.printStackTrace();
				BrowserLog.error(
						"KeywordSensitiveProvider",
						e.toString());
				logError("sensitive_words", e);
			}

			return result;
		}

		/**
		 * 往数据库中插入敏感词
		 */
		public boolean insertWords(JSONArray words) {
			assertMainThread();

			// A null or empty array returns false before the table is touched, so the current list
			// stays.
			if (words == null || words.length() == 0) {
				return false;
			}

			boolean result = false;
			SQLiteDatabase db = null;
			try {

				db = getWritableDb();

				db.beginTransaction();

				// The table is dropped and recreated inside the transaction. Any later throw skips
				// setTransactionSuccessful, so endTransaction rolls back the drop too and the old
				// list survives. Example: ["a", "", "b"] throws "invalid word" at index 1 and
				// returns false with the old words kept.
				createTable(db);

				for (int j = 0; j < words.length(); j++) {
					String word = words.getString(j);
					if (!TextUtils.isEmpty(word)) {
						ContentValues values = new ContentValues();
						// There is no unique constraint on word, so duplicates become separate
						// rows, and lookups still find them.
						values.put("word", word.toLowerCase(Locale.US));
						if (!insertRow(db, values)) {
							throw new IllegalStateException("cant insert word");
						}
					} else {
						throw new IllegalStateException("invalid word");
					}
				}

				db.setTransactionSuccessful();

				result = true;

			} catch (Exception e) {
				e.printStackTrace();
				BrowserLog.error(
						"KeywordSensitiveProvider",
						e.toString());
				logError("sensitive_words", e);
			} finally {
				// db stays null if getWritableDb threw, and then no transaction was begun.
				if (db != null) {
					db.endTransaction();
				}
			}

			return result;
		}

		private boolean insertRow(SQLiteDatabase db, ContentValues values) {
			long rowId = db.insert("sensitive_words", null, values);
			if (rowId >= 0) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * 检测表中是否包含该敏感词
		 */
		@SuppressWarnings("resource")
		private boolean containsWord(SQLiteDatabase db, String word) {
			assertMainThread();

			boolean containsWord = false;
			Cursor cursor = null;
			try {
				// Only _id is read and the word is bound as a parameter; the first row is enough
				// to answer.
				cursor = db.query("sensitive_words", new String[] { "_id" },
						"word = ?", new String[] { word }, null, null, null);
				if (cursor.moveToNext()) {
					containsWord = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				BrowserLog.error(
						"KeywordSensitiveProvider",
						e.toString());
				logError("sensitive_words", e);
			} finally {
				CursorUtils.close(cursor);
			}
			return containsWord;
		}

		/**
		 * 重建 table
		 */
		private void rebuildTable(SQLiteDatabase db) {
			// Used on create, upgrade and downgrade, so any version change leaves an empty table
			// until the next update stores words.
			try {
				db.beginTransaction();
				createTable(db);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				BrowserLog.error(
						"KeywordSensitiveProvider",
						e.toString());
				logError("sensitive_words", e);
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}

		private void createTable(SQLiteDatabase db) {
			// Drops the index and table before creating them, so no old rows survive. The
			// transaction each caller wraps around this makes the rebuild all-or-nothing.
			db.execSQL("DROP INDEX IF EXISTS index_word_of_sensitive_words");
			db.execSQL("DROP TABLE IF EXISTS sensitive_words");
			String sql = String.format(Locale.US,
					"CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT);",
					"sensitive_words", "_id", "word");
			db.execSQL(sql);
			db.execSQL("CREATE INDEX IF NOT EXISTS index_word_of_sensitive_words ON sensitive_words (word)");
		}
	}

	/**
	 * Reports type 7 and is always ready. Storing happens while parsing, so applyData has nothing
	 * left to do.
	 */
	private class SensitiveWordEvent implements IDataEvent {

		@Override
		public int getType() {
			return 7;
		}

		@Override
		public boolean isReady() {
			return true;
		}

		@Override
		public boolean processFile(String outFilePath) {
			// Processing parses and stores the list, so processing a file also replaces the stored
			// words.
			return parseWordList(outFilePath);
		}

		@Override
		public void applyData() {
		}

		@Override
		public void startUpdate(String outFilePath,
				IDataUpdateComplete dataUpdateComplete) {
			// Parses and stores on the calling thread before reporting. The reported result is
			// true only if the database write succeeded.
			if (dataUpdateComplete != null) {
				dataUpdateComplete.onUpdateResult(getType(),
						parseWordList(outFilePath));
			} else {
				parseWordList(outFilePath);
			}
		}

		@Override
		public void onDataCleared() {
		}

		private boolean parseWordList(String infilePath) {
			// A null path, a null or empty read result, or invalid JSON returns false. A missing
			// "words" key gives null from optJSONArray, which insertWords also turns into false.
			if (infilePath != null) {
				String result = CommonUtils.readFileToString(infilePath);
				if (result != null && result.length() != 0) {
					JSONObject resultJson = null;
					try {
						resultJson = new JSONObject(result);
						if (resultJson == null)
							return false;

					} catch (JSONException e) {
						e.printStackTrace();
						return false;
					}
					JSONArray words = resultJson.optJSONArray("words");
					return storeWords(words);
				}
			}
			return false;
		}

		private boolean storeWords(JSONArray words) {
			return dbHelper.insertWords(words);
		}

	}

}
