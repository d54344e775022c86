/*
 * SQLite store with two tables. push_msg_table holds saved push messages keyed by source id, along
 * with the cid as channel, the notify id as action, the version and the raw JSON.
 * common_action_table holds one version per action type. Every write method locks on the shared
 * static object and opens and closes the database within the call.
 */
package com.cmcm.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cmcm.push.pushapi.PushConfig;

/**
 *
 *<B>Description:</B> 消息数据库驱动 <br>
 *
 */
public class PushMessageDbHelper extends SQLiteOpenHelper {
	private static Object lock = new Object();
	private static PushMessageDbHelper instance = null;

	public static synchronized PushMessageDbHelper getInstance(Context c) {
		if (null == instance && c != null) {
			instance = new PushMessageDbHelper(c);
		}
		return instance;
	}

	/**
	 * Database file name and schema version 1 are fixed here; a higher version triggers onUpgrade.
	 */
	private PushMessageDbHelper(Context c) {
		super(c, "cm_push_message_db.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE push_msg_table(push_id INTEGER primary key, push_channel TEXT, push_action INTEGER, push_version TEXT, push_content TEXT);");
		db.execSQL("CREATE TABLE common_action_table(common_action INTEGER primary key, common_action_version TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		PushLogger.getInstance().log("PushMessageDbHelper -- onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
		onCreate(db);
	}
	
	/**
	 * 根据配置保存消息
	 * @param cid PUSH CID
	 * @param config 消息配置
	 * @return 写库异常时 false，否则 true
	 */
	public boolean saveMessage(String cid, PushConfig config) {
		// Incomplete input, such as a missing config, a non-positive notify id, an empty source,
		// cid or version, or no database, returns true without writing. Only an exception returns
		// false. A non-numeric source fails Integer.valueOf and is caught here.
		boolean ret = false;
		synchronized (lock) {
			SQLiteDatabase db = null;
			try {
				if (config == null || config.getNotifyId() <= 0) {
					return true;
				}
				if (TextUtils.isEmpty(config.getSource())) {
					return true;
				}
				if (TextUtils.isEmpty(cid)) {
					return true;
				}
				if (TextUtils.isEmpty(config.getValue(ConfigKeys.VERSION))) {
					return true;
				}
				db = getWritableDatabase();
				if (db == null) {
					return true;
				}
				// Deleting before inserting leaves at most one row per cid and notify id pair:
				// saving cid "5" with notify id 3 twice keeps only the second content.
				db.delete("push_msg_table", "push_channel=? AND push_action=?", new String[]{cid, String.valueOf(config.getNotifyId())});
				db.execSQL("insert into push_msg_table(push_id, push_channel, push_action, push_version, push_content) values(?,?,?,?,?)",
						new Object[]{Integer.valueOf(config.getSource()), cid, config.getNotifyId(), config.getValue(ConfigKeys.VERSION), config.getRawJson()});
                ret = true;
			} catch (Exception e) {
				ret = false;
			} finally {
				// The database is closed in finally so each call releases it, even on early return
				// or error.
				if (db != null) {
					db.close();
				}
			}
		}
		return ret;
	}
	
	/**
	 * 刪除消息
	 * @param msgId 消息ID
	 * @return 刪除行數
	 */
	public int deleteMessage(int msgId) {
		// Stays -1 when no database is available or the delete throws; otherwise it becomes the
		// number of rows removed, which is 0 if none had that id.
		int row = -1;
		synchronized (lock) {
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				if (db == null) {
					return row;
				}
				row = db.delete("push_msg_table", "push_id=" + String.valueOf(msgId), null);
			} catch (Exception e) {
				
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return row;
	}
	
	/**
	 * 保存行為統計數據
	 * @param type 統計类型
	 * @param version 統計版本
	 * @return true 成功 false 失败
	 */
	public boolean saveCommonAction(int type, String version) {
		// An empty version returns false without opening the database.
		boolean ret = false;
		if (TextUtils.isEmpty(version)) {
			return ret;
		}
		synchronized (lock) {
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				if (db == null) {
					return ret;
				}
				ContentValues cv = new ContentValues();
				cv.put("common_action", type);
				cv.put("common_action_version", version);
				int num = db.update("common_action_table",
						cv, "common_action=?",
						new String[] { String.valueOf(type) });
				// The update matches no row the first time a type is saved, so the row is inserted
				// then; later saves of the same type overwrite its version.
				if (num==0) {
					db.execSQL("insert into common_action_table(common_action, common_action_version) values(?,?)", new Object[]{String.valueOf(type), version});
				}
				ret = true;
			} catch (Exception e) {
				ret = false;
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
		return ret;
	}	
}
