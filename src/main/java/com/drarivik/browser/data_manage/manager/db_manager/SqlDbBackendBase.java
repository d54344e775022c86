/*
 * Base for SQLite-backed data holders. A helper injected through setHelper supplies readable or
 * writable databases, and each open is guarded by the looper-thread assertion. Table errors go to
 * ReportGate.
 */
package com.drarivik.browser.data_manage.manager.db_manager;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarivik.browser.data_manage.manager.BaseDataHolder;
import com.drarivik.browser.report.ReportGate;

public abstract class SqlDbBackendBase<T> extends BaseDataHolder<T> implements
		IDataDbBackend {
	protected SQLiteOpenHelper helper;

	/**
	 * setHelper must have run first, since both open methods dereference helper directly.
	 */
	protected SQLiteDatabase openReadable() {
		assertLooperThread();
		return helper.getReadableDatabase();
	}

	protected SQLiteDatabase openWritable() {
		assertLooperThread();
		return helper.getWritableDatabase();
	}

	@Override
	public void setHelper(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	protected void logError(String table, Exception ex) {
		ReportGate.report((byte) 21, "table:" + table + " exception:" + ex.toString());
	}
}
