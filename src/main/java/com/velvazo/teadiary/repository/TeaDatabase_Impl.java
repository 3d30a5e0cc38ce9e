/*
 * Builds and opens the SQLite database behind TeaDatabase and hands out a single shared TeaDao.
 * createOpenHelper supplies schema version 1. Its delegate creates the Tea table and Room's
 * bookkeeping table, drops Tea, checks after a migration that Tea has the expected columns, and
 * forwards create and open events to registered callbacks. The invalidation tracker watches Tea,
 * which lets the DAO's Flowable queries re-run after writes.
 */
package com.velvazo.teadiary.repository;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class TeaDatabase_Impl extends TeaDatabase {
  /**
   * volatile so that a dao assigned inside the synchronized block is visible to threads reading it
   * on the unlocked fast path of getTeaDao.
   */
  private volatile TeaDao dao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    final RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // The column types and NOT NULL flags here must match the TableInfo built in
        // validateMigration, otherwise that check throws.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Tea` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `shop` TEXT NOT NULL, `price` TEXT NOT NULL, `rating` REAL NOT NULL, `note` TEXT NOT NULL, `temp` INTEGER NOT NULL, `duration_sec` INTEGER NOT NULL, `flavour` TEXT NOT NULL, `images` TEXT NOT NULL, `avatar` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores a fixed identity string in row 42. It is the same string passed to RoomOpenHelper
        // below, which compares the two when the database is opened.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f0cf9fa2b768b28450e8dc2af0931550\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `Tea`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (TeaDatabase_Impl.this.mCallbacks != null) {
          int _size = TeaDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) TeaDatabase_Impl.this.mCallbacks.get(_i)).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is assigned before the tracker is initialised and before callbacks run, so
        // both already see the open database.
        TeaDatabase_Impl.this.mDatabase = db;
        TeaDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (TeaDatabase_Impl.this.mCallbacks != null) {
          int _size = TeaDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            ((RoomDatabase.Callback) TeaDatabase_Impl.this.mCallbacks.get(_i)).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase db) {
        // The expected layout has 11 columns, all not null. id is primary key position 1 and every
        // other column has 0, and there are no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsTea = new HashMap<String, TableInfo.Column>(11);
        _columnsTea.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTea.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsTea.put("shop", new TableInfo.Column("shop", "TEXT", true, 0));
        _columnsTea.put("price", new TableInfo.Column("price", "TEXT", true, 0));
        _columnsTea.put("rating", new TableInfo.Column("rating", "REAL", true, 0));
        _columnsTea.put("note", new TableInfo.Column("note", "TEXT", true, 0));
        _columnsTea.put("temp", new TableInfo.Column("temp", "INTEGER", true, 0));
        _columnsTea.put("duration_sec", new TableInfo.Column("duration_sec", "INTEGER", true, 0));
        _columnsTea.put("flavour", new TableInfo.Column("flavour", "TEXT", true, 0));
        _columnsTea.put("images", new TableInfo.Column("images", "TEXT", true, 0));
        _columnsTea.put("avatar", new TableInfo.Column("avatar", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTea = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTea = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTea = new TableInfo("Tea", _columnsTea, _foreignKeysTea, _indicesTea);
        final TableInfo _existingTea = TableInfo.read(db, "Tea");
        // TableInfo.read describes the table as it exists on disk. Any difference aborts opening,
        // with both layouts included in the message.
        if (! _infoTea.equals(_existingTea)) {
          throw new IllegalStateException("Migration didn't properly handle Tea(com.velvazo.teadiary.repository.Tea).\n"
                  + " Expected:\n" + _infoTea + "\n"
                  + " Found:\n" + _existingTea);
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {

      }
    }, "f0cf9fa2b768b28450e8dc2af0931550", "a1b9f47db0e29479d1a105de7346dd4c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(openHelper)
        .build();
    // The factory from the configuration creates the actual helper, with openHelper as its
    // callback so that the delegate's hooks above run.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views are declared; only Tea is tracked for changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Tea");
  }

  @Override
  public void clearAllTables() {
    // Deletes every row in one transaction, so the table either empties completely or not at all;
    // the table and its schema remain.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Tea`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public TeaDao getTeaDao() {
    // Double-checked locking: the outer check skips the lock once dao exists, and the inner check
    // stops two racing threads from each creating a TeaDao_Impl.
    if (dao != null) {
      return dao;
    } else {
      synchronized(this) {
        if(dao == null) {
          dao = new TeaDao_Impl(this);
        }
        return dao;
      }
    }
  }
}
