/*
 * Creates one SQLiteOpenHelper per registered database name and routes its create, upgrade and
 * downgrade callbacks to the backend registered with it. register builds the helper, stores the
 * helper-backend pair in a static map and immediately gives the backend its helper. The helper's
 * own callbacks, which SQLiteOpenHelper fires when the database is first opened, look the backend
 * up again by helper. getInstance must be called before register, because it captures the context
 * used for every helper.
 */
package com.drarivik.browser.data_manage.manager.db_manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class DbManager {

	private static DbManager instance; 
	/**
	 * Keyed by the helper object itself, and DbHelper defines no equality of its own. Each lookup
	 * therefore matches only the exact instance created in register.
	 */
	private static Map<DbHelper, IDataDbBackend> backends = new HashMap<DbHelper, IDataDbBackend>();
	private static Context context;
	
	public static DbManager getInstance(Context context) {
		// Only the first call stores its context; later calls return the existing instance and
		// ignore their argument.
		if(instance == null) { 
			instance = new DbManager(); 
			DbManager.context = context;
		}
		return instance; 
	
	}

	protected static void dispatchSetHelper(SQLiteOpenHelper helper) {
		if(backends.containsKey(helper)) {
			backends.get(helper).setHelper(helper);
		}
	}
	protected static void dispatchCreate(DbHelper helper, SQLiteDatabase db) {
		if(backends.containsKey(helper)) {
			backends.get(helper).onCreate(db);
		}
	}
	
	protected static void dispatchUpgrade(DbHelper helper, SQLiteDatabase db, int oldVersion, int newVersion) {
		if(backends.containsKey(helper)) {
			backends.get(helper).onUpgrade(db, oldVersion, newVersion);
		}
	}
	
	protected static void dispatchDowngrade(DbHelper helper, SQLiteDatabase db, int oldVersion, int newVersion) {
		if(backends.containsKey(helper)) {
			backends.get(helper).onDowngrade(db, oldVersion, newVersion);
		}
	}

	public void register(String name, IDataDbBackend backend, int version) {
		DbHelper helper = new DbHelper(context, name, null, version);
		backends.put(helper, backend);
		dispatchSetHelper(helper);
	}

	class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			dispatchCreate(this, db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			dispatchUpgrade(this, db, oldVersion, newVersion);
		}
		
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			dispatchDowngrade(this, db, oldVersion, newVersion);
		}
	}

}
