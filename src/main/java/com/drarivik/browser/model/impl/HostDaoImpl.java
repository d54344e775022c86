package com.drarivik.browser.model.impl;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.b_2;
import android.database.Cursor;

import io.reactivex.c_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the Host entity. Each query reads columns by name, so a missing column throws from
 * getColumnIndexOrThrow.
 */
public class HostDaoImpl implements HostDao {
	private final android.arch.persistence.room.f __db;
	private final android.arch.persistence.room.c<Host> __insertionAdapterOfHost;
	private final b_2<Host> __deletionAdapterOfHost;
	private final b_2<Host> __updateAdapterOfHost;
	private final android.arch.persistence.room.k __preparedStmtOfDeleteByHost;
	private final android.arch.persistence.room.k __preparedStmtOfDeleteAll;

	public HostDaoImpl(android.arch.persistence.room.f __db) {
		this.__db = __db;
		this.__insertionAdapterOfHost = new android.arch.persistence.room.c<Host>(__db) {
			public String a() {
				// OR ABORT means inserting a host that already exists fails instead of replacing
				// the row.
				return "INSERT OR ABORT INTO `Host`(`host`,`title`,`count`,`lastVisit`,`iconLoad`,`iconUrl`) VALUES (?,?,?,?,?,?)";
			}

			// Parameter positions follow the column list: 1 host, 2 title, 3 count, 4 lastVisit, 5
			// iconLoad as 1 or 0, 6 iconUrl.
			public void a(SupportSQLiteStatement stmt, Host value) {
				if (value.host == null) {
					stmt.a(1);
				} else {
					stmt.a(1, value.host);
				}

				if (value.title == null) {
					stmt.a(2);
				} else {
					stmt.a(2, value.title);
				}

				stmt.a(3, (long) value.count);
				stmt.a(4, value.lastVisit);
				stmt.a(5, value.iconLoad ? 1L : 0L);
				if (value.iconUrl == null) {
					stmt.a(6);
				} else {
					stmt.a(6, value.iconUrl);
				}

			}
		};
		this.__deletionAdapterOfHost = new b_2<Host>(__db) {
			public String a() {
				return "DELETE FROM `Host` WHERE `host` = ?";
			}

			public void a(SupportSQLiteStatement stmt, Host value) {
				if (value.host == null) {
					stmt.a(1);
				} else {
					stmt.a(1, value.host);
				}

			}
		};
		this.__updateAdapterOfHost = new b_2<Host>(__db) {
			public String a() {
				// The same host fills both SET position 1 and WHERE position 7. Update therefore
				// changes every column except the key, and a Host with no stored row changes
				// nothing.
				return "UPDATE OR ABORT `Host` SET `host` = ?,`title` = ?,`count` = ?,`lastVisit` = ?,`iconLoad` = ?,`iconUrl` = ? WHERE `host` = ?";
			}

			public void a(SupportSQLiteStatement stmt, Host value) {
				if (value.host == null) {
					stmt.a(1);
				} else {
					stmt.a(1, value.host);
				}

				if (value.title == null) {
					stmt.a(2);
				} else {
					stmt.a(2, value.title);
				}

				stmt.a(3, (long) value.count);
				stmt.a(4, value.lastVisit);
				stmt.a(5, value.iconLoad ? 1L : 0L);
				if (value.iconUrl == null) {
					stmt.a(6);
				} else {
					stmt.a(6, value.iconUrl);
				}

				if (value.host == null) {
					stmt.a(7);
				} else {
					stmt.a(7, value.host);
				}

			}
		};
		this.__preparedStmtOfDeleteByHost = new android.arch.persistence.room.k(__db) {
			public String a() {
				return "delete from host where host = ?";
			}
		};
		this.__preparedStmtOfDeleteAll = new android.arch.persistence.room.k(__db) {
			public String a() {
				return "DELETE FROM host";
			}
		};
	}

	@Override
	public void insert(Host... hosts) {
		this.__db.f();

		try {
			this.__insertionAdapterOfHost.a(hosts);
			this.__db.h();
		} finally {
			this.__db.g();
		}

	}

	@Override
	public void update(Host... hosts) {
		this.__db.f();

		try {
			this.__updateAdapterOfHost.a(hosts);
			this.__db.h();
		} finally {
			this.__db.g();
		}

	}

	@Override
	public int deleteByHost(String host) {
		SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByHost.c();
		this.__db.f();

		int _result;
		try {
			if (host == null) {
				_stmt.a(1);
			} else {
				_stmt.a(1, host);
			}

			_result = _stmt.a();
			this.__db.h();
		} finally {
			this.__db.g();
			this.__preparedStmtOfDeleteByHost.a(_stmt);
		}

		return _result;
	}

	@Override
	public void deleteAll() {
		SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.c();
		this.__db.f();

		try {
			_stmt.a();
			this.__db.h();
		} finally {
			this.__db.g();
			this.__preparedStmtOfDeleteAll.a(_stmt);
		}

	}

	@Override
	public List<Host> getTopHosts() {
		// Returns at most five hosts, highest count first. Order among equal counts is left to
		// SQLite.
		final android.arch.persistence.room.i _statement = android.arch.persistence.room.i.a("Select * FROM host order by count DESC limit 5", 0);
		Cursor _cursor = __db.a(_statement);

		List _result;
		try {
			int _cursorIndexOfHost = _cursor.getColumnIndexOrThrow("host");
			int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
			int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
			int _cursorIndexOfLastVisit = _cursor.getColumnIndexOrThrow("lastVisit");
			int _cursorIndexOfIconLoad = _cursor.getColumnIndexOrThrow("iconLoad");
			int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
			_result = new ArrayList(_cursor.getCount());

			while (_cursor.moveToNext()) {
				String _item = _cursor.getString(_cursorIndexOfHost);
				String _item1 = _cursor.getString(_cursorIndexOfTitle);
				int _item2 = _cursor.getInt(_cursorIndexOfCount);
				long _item3 = _cursor.getLong(_cursorIndexOfLastVisit);
				boolean _item4 = _cursor.getInt(_cursorIndexOfIconLoad) != 0;
				String _item5 = _cursor.getString(_cursorIndexOfIconUrl);
				// Host's constructor takes iconUrl third, before count, which differs from the
				// column order.
				_result.add(new Host(_item, _item1, _item5, _item2, _item3, _item4));
			}
		} finally {
			_cursor.close();
			_statement.b();
		}

		return _result;
	}

	@Override
	public Host findByHost(String host) {
		// host is the primary key, so at most one row matches. The method returns null when none
		// does.
		final android.arch.persistence.room.i _statement = android.arch.persistence.room.i.a("SELECT * FROM host WHERE host == ?", 1);
		if (host == null) {
			_statement.a(1);
		} else {
			_statement.a(1, host);
		}

		Cursor _cursor = this.__db.a(_statement);

		Host _result;
		try {
			int _cursorIndexOfHost = _cursor.getColumnIndexOrThrow("host");
			int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
			int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
			int _cursorIndexOfLastVisit = _cursor.getColumnIndexOrThrow("lastVisit");
			int _cursorIndexOfIconLoad = _cursor.getColumnIndexOrThrow("iconLoad");
			int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
			if (_cursor.moveToFirst()) {
				String _tmpHost = _cursor.getString(_cursorIndexOfHost);
				String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
				int _tmpCount = _cursor.getInt(_cursorIndexOfCount);
				long _tmpLastVisit = _cursor.getLong(_cursorIndexOfLastVisit);
				boolean _tmpIconLoad = _cursor.getInt(_cursorIndexOfIconLoad) != 0;
				String _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
				_result = new Host(_tmpHost, _tmpTitle, _tmpIconUrl, _tmpCount, _tmpLastVisit, _tmpIconLoad);
			} else {
				_result = null;
			}
		} finally {
			_cursor.close();
			_statement.b();
		}

		return _result;
	}

	@Override
	public c_2<List<Host>> observeTopHosts() {
		final android.arch.persistence.room.i _statement = android.arch.persistence.room.i.a("Select * FROM host order by count DESC limit 5", 0);
		// The "host" table named here must match the table in the query.
		return android.arch.persistence.room.j.a(this.__db, new String[]{"host"}, new Callable<List<Host>>() {
			public List<Host> call() {
				Cursor _cursor = HostDaoImpl.this.__db.a(_statement);

				List _list;
				try {
					int _cursorIndexOfHost = _cursor.getColumnIndexOrThrow("host");
					int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
					int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
					int _cursorIndexOfLastVisit = _cursor.getColumnIndexOrThrow("lastVisit");
					int _cursorIndexOfIconLoad = _cursor.getColumnIndexOrThrow("iconLoad");
					int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
					List _result = new ArrayList(_cursor.getCount());

					while (_cursor.moveToNext()) {
						String _item = _cursor.getString(_cursorIndexOfHost);
						String _item1 = _cursor.getString(_cursorIndexOfTitle);
						int _item2 = _cursor.getInt(_cursorIndexOfCount);
						long _item3 = _cursor.getLong(_cursorIndexOfLastVisit);
						boolean _item4 = _cursor.getInt(_cursorIndexOfIconLoad) != 0;
						String _item5 = _cursor.getString(_cursorIndexOfIconUrl);
						_result.add(new Host(_item, _item1, _item5, _item2, _item3, _item4));
					}

					_list = _result;
				} finally {
					_cursor.close();
				}

				return _list;
			}

			// Every call() reuses the same statement. That is why b() waits for finalization here,
			// instead of following each query as it does in getTopHosts.
			protected void finalize() {
				_statement.b();
			}
		});
	}
}
