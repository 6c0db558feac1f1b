/*
 * Builds the Room-backed SQLite database for log items. createOpenHelper wires a RoomOpenHelper
 * delegate that creates, drops, opens and validates the single BSLogItem table, then hands it to
 * the configured helper factory. Callers reach the data through getBSLogDao, which lazily builds
 * one shared DAO bound to this database. clearAllTables empties the table off the main thread, and
 * the invalidation tracker watches BSLogItem so observers learn of writes. The schema built in
 * createAllTables and the one expected in validateMigration must stay identical, or opening after
 * a migration fails.
 */
package com.ixvoro.android.bslog.core.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class BSLogDB_Impl extends BSLogDB {
  /**
   * Lazily created DAO; volatile so the double-checked locking in getBSLogDao publishes a fully
   * built instance to other threads.
   */
  private volatile BSLogDao bsLogDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 1 is passed to the delegate; the first hash string after it must equal the
    // one written into room_master_table in createAllTables, since RoomOpenHelper compares them on
    // open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `BSLogItem` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `userid` TEXT, `store` TEXT, `logTime` INTEGER, `data` TEXT)");
        // These index statements lack IF NOT EXISTS, so they only succeed on a fresh database
        // where the indices do not exist yet.
        db.execSQL("CREATE  INDEX `index_BSLogItem_userid` ON `BSLogItem` (`userid`)");
        db.execSQL("CREATE  INDEX `index_BSLogItem_store` ON `BSLogItem` (`store`)");
        db.execSQL("CREATE  INDEX `index_BSLogItem_logTime` ON `BSLogItem` (`logTime`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash so later opens can detect a stored schema that differs
        // from this code.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"aa65be683d8b4f02ca57787d9c169fa1\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the data table is dropped; room_master_table is left in place.
        db.execSQL("DROP TABLE IF EXISTS `BSLogItem`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        // Callbacks are optional, so a null list just skips notification.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The open database is stored and the invalidation tracker set up before user callbacks
        // run, so those callbacks already see a ready database.
        mDatabase = db;
        BSLogDB_Impl.this.internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase db) {
        // Builds the expected table description (five columns, no foreign keys, three
        // single-column non-unique indices) and compares it with what TableInfo.read finds on
        // disk; any difference, such as a missing index or a changed column type, throws instead
        // of using the table.
        final HashMap<String, TableInfo.Column> _columnsBSLogItem = new HashMap<String, TableInfo.Column>(5);
        // The trailing 1 marks id as the primary key column; every other column carries 0.
        _columnsBSLogItem.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
        _columnsBSLogItem.put("userid", new TableInfo.Column("userid", "TEXT", false, 0));
        _columnsBSLogItem.put("store", new TableInfo.Column("store", "TEXT", false, 0));
        _columnsBSLogItem.put("logTime", new TableInfo.Column("logTime", "INTEGER", false, 0));
        _columnsBSLogItem.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBSLogItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBSLogItem = new HashSet<TableInfo.Index>(3);
        _indicesBSLogItem.add(new TableInfo.Index("index_BSLogItem_userid", false, Arrays.asList("userid")));
        _indicesBSLogItem.add(new TableInfo.Index("index_BSLogItem_store", false, Arrays.asList("store")));
        _indicesBSLogItem.add(new TableInfo.Index("index_BSLogItem_logTime", false, Arrays.asList("logTime")));
        final TableInfo _infoBSLogItem = new TableInfo("BSLogItem", _columnsBSLogItem, _foreignKeysBSLogItem, _indicesBSLogItem);
        final TableInfo _existingBSLogItem = TableInfo.read(db, "BSLogItem");
        if (! _infoBSLogItem.equals(_existingBSLogItem)) {
          throw new IllegalStateException("Migration didn't properly handle BSLogItem(com.ixvoro.android.bslog.core.db.BSLogItem).\n"
                  + " Expected:\n" + _infoBSLogItem + "\n"
                  + " Found:\n" + _existingBSLogItem);
        }
      }
    }, "aa65be683d8b4f02ca57787d9c169fa1", "6d58cebebaa042903daf1721c9d48e0b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Clearing runs blocking SQL, so calls from the main thread are rejected.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BSLogItem`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletions back to the main
      // file, then VACUUM shrinks it; VACUUM is skipped while an outer transaction is still open,
      // because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only BSLogItem is tracked, so observers react to writes on that table.
    return new InvalidationTracker(this, "BSLogItem");
  }

  @Override
  public BSLogDao getBSLogDao() {
    // Fast path without locking once the DAO exists; the second null check inside the lock stops
    // two threads from both creating one.
    if (bsLogDao != null) {
      return bsLogDao;
    } else {
      synchronized(this) {
        if(bsLogDao == null) {
          bsLogDao = new BSLogDaoImpl(this);
        }
        return bsLogDao;
      }
    }
  }
}
