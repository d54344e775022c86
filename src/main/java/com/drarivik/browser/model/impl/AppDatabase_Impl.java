/*
 * Supplies the concrete Room database behind AppDatabase. createOpenHelper builds a RoomOpenHelper
 * delegate that creates the Host table and runs registered callbacks on create and open. After a
 * migration it checks that the table matches what HostEntity expects. The helper itself comes from
 * the configured factory. clearAllTables empties Host, and getHostDao lazily builds one shared
 * HostDaoImpl.
 */
package com.drarivik.browser.model.impl;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so the unlocked read in getHostDao sees a fully built HostDaoImpl published by
   * another thread.
   */
  private volatile HostDao _hostDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Types and nullability here must match validateMigration below. Because host is the
        // primary key, no two rows share a host.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Host` (`host` TEXT NOT NULL, `title` TEXT, `count` INTEGER NOT NULL, `lastVisit` INTEGER NOT NULL, `iconLoad` INTEGER NOT NULL, `iconUrl` TEXT, PRIMARY KEY(`host`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash in the master table. RoomOpenHelper compares it with the
        // hash passed after the delegate when an existing database opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"05ea295573f7ec628b9c0a3d6e963e75\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Host`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before the registered callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsHost = new HashMap<String, TableInfo.Column>(6);
        _columnsHost.put("host", new TableInfo.Column("host", "TEXT", true, 1));
        _columnsHost.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsHost.put("count", new TableInfo.Column("count", "INTEGER", true, 0));
        _columnsHost.put("lastVisit", new TableInfo.Column("lastVisit", "INTEGER", true, 0));
        _columnsHost.put("iconLoad", new TableInfo.Column("iconLoad", "INTEGER", true, 0));
        _columnsHost.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHost = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHost = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHost = new TableInfo("Host", _columnsHost, _foreignKeysHost, _indicesHost);
        final TableInfo _existingHost = TableInfo.read(_db, "Host");
        // Any difference in columns, foreign keys or indices between the expected and the read
        // table info aborts the open with an exception that lists both.
        if (! _infoHost.equals(_existingHost)) {
          throw new IllegalStateException("Migration didn't properly handle Host(com.drarivik.browser.model.impl.HostEntity).\n"
                  + " Expected:\n" + _infoHost + "\n"
                  + " Found:\n" + _existingHost);
        }
      }
    }, "05ea295573f7ec628b9c0a3d6e963e75");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread. The finally block ends the transaction even if the delete
    // fails, then checkpoints the WAL. It runs VACUUM only when no outer transaction is still
    // open, because SQLite cannot vacuum inside one.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Host`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only changes to the Host table are tracked for invalidation.
    return new InvalidationTracker(this, "Host");
  }

  @Override
  public HostDao getHostDao() {
    // Once the field is set, the volatile read skips the lock. The second null check under the
    // lock stops two racing threads from each building a HostDaoImpl.
    if (_hostDao != null) {
      return _hostDao;
    } else {
      synchronized(this) {
        if(_hostDao == null) {
          _hostDao = new HostDaoImpl(this);
        }
        return _hostDao;
      }
    }
  }
}
