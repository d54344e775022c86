/*
 * Base class for SQLite-backed data holders: it keeps the helper that DbManager.register hands
 * over through setHelper and opens the database through it.
 */
package com.drarivik.browser.data_manage.manager.db_manager;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarivik.browser.data_manage.manager.DataHolder;
import com.drarivik.browser.report.ReportGate;

public abstract class DbBackendBase<T> extends DataHolder<T> implements IDataDbBackend {
	protected SQLiteOpenHelper helper;

	@Override
	public void setHelper(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	protected SQLiteDatabase getReadableDb() {
		// Both accessors run the inherited main-thread check before opening. setHelper must have
		// run first, otherwise helper is still null.
		assertMainThread();
		return helper.getReadableDatabase();
	}

	protected SQLiteDatabase getWritableDb() {
		assertMainThread();
		return helper.getWritableDatabase();
	}

	protected void logError(String table, Exception e) {
		ReportGate.report((byte) 21, "table:" + table + " exception:" + e.toString());
	}
}
