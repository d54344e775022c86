/*
 * Persists one row per host in the Room table Host, holding a title, a visit count, a last-visit
 * time, an icon flag and an icon URL, and reads those rows back as HostEntity objects. Inserts and
 * updates run inside a transaction that commits only if every entity succeeds, so a failing batch
 * leaves no partial rows. Reads return either the five rows with the highest count or a single row
 * by host. observeHosts wraps the top-five query in a Flowable that reruns it whenever Room's
 * invalidation tracker reports a change to the host table. The SQL spells the table both Host and
 * host; SQLite table names are case-insensitive, so both name the same table.
 */
package com.drarivik.browser.model.impl;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Cancellable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Room DAO for the HostEntity entity. Each query reads columns by name, so a missing column throws from
 * getColumnIndexOrThrow.
 */
public class HostDaoImpl implements HostDao {
	/**
	 * Every statement and query in this class runs against this database; the adapters and shared
	 * statements below are bound to it at construction.
	 */
	private final RoomDatabase __db;
	private final EntityInsertionAdapter<HostEntity> __insertionAdapterOfHost;
	private final EntityDeletionOrUpdateAdapter<HostEntity> __deletionAdapterOfHost;
	private final EntityDeletionOrUpdateAdapter<HostEntity> __updateAdapterOfHost;
	private final SharedSQLiteStatement __preparedStmtOfDeleteByHost;
	private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

	public HostDaoImpl(RoomDatabase __db) {
		this.__db = __db;
		// Binds fields in the column order of the SQL; iconLoaded is stored as 1 or 0 and null
		// strings become SQL NULL. OR ABORT makes inserting an existing host fail with a
		// constraint error instead of replacing the row.
		this.__insertionAdapterOfHost = new EntityInsertionAdapter<HostEntity>(__db) {
			protected String createQuery() {
				return "INSERT OR ABORT INTO `Host`(`host`,`title`,`count`,`lastVisit`,`iconLoad`,`iconUrl`) VALUES (?,?,?,?,?,?)";
			}

			protected void bind(SupportSQLiteStatement stmt, HostEntity value) {
				if (value.host == null) {
					stmt.bindNull(1);
				} else {
					stmt.bindString(1, value.host);
				}

				if (value.title == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.title);
				}

				stmt.bindLong(3, (long) value.count);
				stmt.bindLong(4, value.lastVisit);
				stmt.bindLong(5, value.iconLoaded ? 1L : 0L);
				if (value.iconUrl == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, value.iconUrl);
				}

			}
		};
		// Deletes by primary key only; every other field of the passed entity is ignored.
		this.__deletionAdapterOfHost = new EntityDeletionOrUpdateAdapter<HostEntity>(__db) {
			protected String createQuery() {
				return "DELETE FROM `Host` WHERE `host` = ?";
			}

			protected void bind(SupportSQLiteStatement stmt, HostEntity value) {
				if (value.host == null) {
					stmt.bindNull(1);
				} else {
					stmt.bindString(1, value.host);
				}

			}
		};
		// The host is bound twice: position 1 sets the key and position 7 selects the row, so an
		// entity can only update the row whose host it already carries.
		this.__updateAdapterOfHost = new EntityDeletionOrUpdateAdapter<HostEntity>(__db) {
			protected String createQuery() {
				return "UPDATE OR ABORT `Host` SET `host` = ?,`title` = ?,`count` = ?,`lastVisit` = ?,`iconLoad` = ?,`iconUrl` = ? WHERE `host` = ?";
			}

			protected void bind(SupportSQLiteStatement stmt, HostEntity value) {
				if (value.host == null) {
					stmt.bindNull(1);
				} else {
					stmt.bindString(1, value.host);
				}

				if (value.title == null) {
					stmt.bindNull(2);
				} else {
					stmt.bindString(2, value.title);
				}

				stmt.bindLong(3, (long) value.count);
				stmt.bindLong(4, value.lastVisit);
				stmt.bindLong(5, value.iconLoaded ? 1L : 0L);
				if (value.iconUrl == null) {
					stmt.bindNull(6);
				} else {
					stmt.bindString(6, value.iconUrl);
				}

				if (value.host == null) {
					stmt.bindNull(7);
				} else {
					stmt.bindString(7, value.host);
				}

			}
		};
		// Shared statements are compiled once and handed out by acquire; each user must release
		// them, which deleteByHost and clearHosts do in finally.
		this.__preparedStmtOfDeleteByHost = new SharedSQLiteStatement(__db) {
			protected String createQuery() {
				return "delete from host where host = ?";
			}
		};
		this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
			protected String createQuery() {
				return "DELETE FROM host";
			}
		};
	}

	@Override
	public void insertHosts(HostEntity... hosts) {
		this.__db.beginTransaction();

		try {
			// A constraint failure on any entity throws before setTransactionSuccessful, so
			// endTransaction rolls back the entities already inserted in this call.
			this.__insertionAdapterOfHost.insert(hosts);
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
		}

	}

	@Override
	public void updateHosts(HostEntity... hosts) {
		this.__db.beginTransaction();

		try {
			// Runs the update for each entity; a host with no matching row changes nothing and
			// raises no error.
			this.__updateAdapterOfHost.handleMultiple(hosts);
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
		}

	}

	@Override
	public int deleteByHost(String host) {
		SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByHost.acquire();
		this.__db.beginTransaction();

		int _result;
		try {
			// Binding null makes the condition host = NULL, which SQL never treats as true, so a
			// null argument deletes nothing and returns 0.
			if (host == null) {
				_stmt.bindNull(1);
			} else {
				_stmt.bindString(1, host);
			}

			// Number of rows removed: 1 when the host existed, 0 otherwise, since host is the
			// primary key.
			_result = _stmt.executeUpdateDelete();
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
			this.__preparedStmtOfDeleteByHost.release(_stmt);
		}

		return _result;
	}

	@Override
	public void clearHosts() {
		SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
		this.__db.beginTransaction();

		try {
			// Removes every row; the affected-row count is discarded.
			_stmt.executeUpdateDelete();
			this.__db.setTransactionSuccessful();
		} finally {
			this.__db.endTransaction();
			this.__preparedStmtOfDeleteAll.release(_stmt);
		}

	}

	@Override
	public List<HostEntity> getAllHosts() {
		// Top five hosts by count, highest first; with three rows the list has three entries, and
		// an empty table gives an empty list, never null.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select * FROM host order by count DESC limit 5", 0);
		Cursor _cursor = __db.query(_statement);

		List _result;
		try {
			int _cursorIndexOfHost = _cursor.getColumnIndexOrThrow("host");
			int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
			int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
			int _cursorIndexOfLastVisit = _cursor.getColumnIndexOrThrow("lastVisit");
			int _cursorIndexOfIconLoad = _cursor.getColumnIndexOrThrow("iconLoad");
			int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
			// getCount presizes the list; rows are appended in cursor order, so the descending
			// count order is kept.
			_result = new ArrayList(_cursor.getCount());

			while (_cursor.moveToNext()) {
				String _tmpHost = _cursor.getString(_cursorIndexOfHost);
				String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
				int _tmpCount = _cursor.getInt(_cursorIndexOfCount);
				long _tmpLastVisit = _cursor.getLong(_cursorIndexOfLastVisit);
				// Booleans come back as integers; any non-zero value reads as true.
				boolean _tmpIconLoad = _cursor.getInt(_cursorIndexOfIconLoad) != 0;
				String _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
				// HostEntity's constructor takes iconUrl third, before count, which differs from the
				// column order.
				_result.add(new HostEntity(_tmpHost, _tmpTitle, _tmpIconUrl, _tmpCount, _tmpLastVisit, _tmpIconLoad));
			}
		} finally {
			_cursor.close();
			// Closing and releasing in finally frees the cursor and the pooled query even when a
			// missing column throws above.
			_statement.release();
		}

		return _result;
	}

	@Override
	public HostEntity getHost(String host) {
		// == is SQLite's equality operator, the same as =; a null host binds NULL and so matches
		// no row.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM host WHERE host == ?", 1);
		if (host == null) {
			_statement.bindNull(1);
		} else {
			_statement.bindString(1, host);
		}

		Cursor _cursor = this.__db.query(_statement);

		HostEntity _result;
		try {
			int _cursorIndexOfHost = _cursor.getColumnIndexOrThrow("host");
			int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
			int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
			int _cursorIndexOfLastVisit = _cursor.getColumnIndexOrThrow("lastVisit");
			int _cursorIndexOfIconLoad = _cursor.getColumnIndexOrThrow("iconLoad");
			int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
			// Only the first row is read; when nothing matches the method returns null rather than
			// throwing.
			if (_cursor.moveToFirst()) {
				String _tmpHost = _cursor.getString(_cursorIndexOfHost);
				String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
				int _tmpCount = _cursor.getInt(_cursorIndexOfCount);
				long _tmpLastVisit = _cursor.getLong(_cursorIndexOfLastVisit);
				boolean _tmpIconLoad = _cursor.getInt(_cursorIndexOfIconLoad) != 0;
				String _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
				_result = new HostEntity(_tmpHost, _tmpTitle, _tmpIconUrl, _tmpCount, _tmpLastVisit, _tmpIconLoad);
			} else {
				_result = null;
			}
		} finally {
			_cursor.close();
			_statement.release();
		}

		return _result;
	}

	@Override
	public Flowable<List<HostEntity>> observeHosts() {
		// Acquired once when observeHosts is called, not per subscription, and shared by every
		// later run of call().
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("Select * FROM host order by count DESC limit 5", 0);
		// Only the host table is watched; changes to other tables do not rerun the query.
		return createFlowable(this.__db, new String[]{"host"}, new Callable<List<HostEntity>>() {
			public List<HostEntity> call() {
				// Runs on the subscribing thread for the first emission and on the thread that
				// delivers onInvalidated for later ones.
				Cursor _cursor = HostDaoImpl.this.__db.query(_statement);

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
						String _tmpHost = _cursor.getString(_cursorIndexOfHost);
						String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
						int _tmpCount = _cursor.getInt(_cursorIndexOfCount);
						long _tmpLastVisit = _cursor.getLong(_cursorIndexOfLastVisit);
						boolean _tmpIconLoad = _cursor.getInt(_cursorIndexOfIconLoad) != 0;
						String _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
						_result.add(new HostEntity(_tmpHost, _tmpTitle, _tmpIconUrl, _tmpCount, _tmpLastVisit, _tmpIconLoad));
					}

					_list = _result;
				} finally {
					_cursor.close();
				}

				return _list;
			}

			// Every call() reuses the same statement. That is why release() waits for finalization here,
			// instead of following each query as it does in getAllHosts.
			protected void finalize() {
				_statement.release();
			}
		});
	}

	/**
	 * Emits the query's result at once and again each time one of the tables changes, until the
	 * subscriber cancels; the latest result wins when the subscriber is slower than the changes.
	 */
	private static <T> Flowable<T> createFlowable(final RoomDatabase db, final String[] tables, final Callable<T> query) {
		return Flowable.create(new FlowableOnSubscribe<T>() {
			@Override
			public void subscribe(final FlowableEmitter<T> emitter) throws Exception {
				// Created per subscriber, so each subscription is registered and removed on its
				// own.
				final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tables) {
					@Override
					public void onInvalidated(Set<String> changed) {
						// Skips the query once the subscriber has cancelled; a query exception
						// goes to tryOnError, which drops it instead of throwing when the stream
						// has already ended.
						if (!emitter.isCancelled()) {
							try {
								emitter.onNext(query.call());
							} catch (Exception e) {
								emitter.tryOnError(e);
							}
						}
					}
				};
				// The observer is added before the first query, so a change made while that query
				// runs still triggers a later emission.
				db.getInvalidationTracker().addObserver(observer);
				// Cancelling unregisters the observer, which stops further queries for this
				// subscriber.
				emitter.setCancellable(new Cancellable() {
					@Override
					public void cancel() {
						db.getInvalidationTracker().removeObserver(observer);
					}
				});
				if (!emitter.isCancelled()) {
					// An exception here escapes subscribe, and Flowable.create passes it to the
					// subscriber as an error.
					emitter.onNext(query.call());
				}
			}
		}, BackpressureStrategy.LATEST);
	}
}
