/*
 * Fans every database lifecycle callback out to a list of backends, so several backends can share
 * one SQLiteOpenHelper and one database file. Backends are added through add after create, and
 * each callback reaches them in insertion order. With no backends added, every callback does
 * nothing.
 */
package com.drarivik.browser.data_manage.manager.db_manager;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class CompositeDbBackend implements IDataDbBackend {
	
	private List<IDataDbBackend> backends = new ArrayList<IDataDbBackend>();

    public static CompositeDbBackend create() {
    	return new CompositeDbBackend();
    }
    
	private CompositeDbBackend() {
	}
	
	public void add(IDataDbBackend backend) {
		backends.add(backend);
	}

	@Override
	public void setHelper(SQLiteOpenHelper helper) {
		// Each child receives the same helper, so all of them open the same database. The
		// composite keeps no copy of the helper, so children must be added before
		// DbManager.register passes it in; later additions never receive it.
		for(int i = 0; i < backends.size(); ++i) {
			IDataDbBackend backend = backends.get(i);
			backend.setHelper(helper);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for(int i = 0; i < backends.size(); ++i) {
			IDataDbBackend backend = backends.get(i);
			backend.onCreate(db);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every child sees the same old and new version numbers, for example 1 and 3, and must
		// decide for itself which steps apply.
		for(int i = 0; i < backends.size(); ++i) {
			IDataDbBackend backend = backends.get(i);
			backend.onUpgrade(db, oldVersion, newVersion);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for(int i = 0; i < backends.size(); ++i) {
			IDataDbBackend backend = backends.get(i);
			backend.onDowngrade(db, oldVersion, newVersion);
		}
	}

}
