/*
 * Implements the log-item DAO by turning BSLogItem objects into rows of the BSLogItem table and
 * back. The constructor prepares four statement adapters that share one binding order (id, userid,
 * store, logTime, data), with logTime passed through LogTimeConverter in both directions. Each
 * write method wraps its adapter call in a database transaction, and loadItems reads rows through
 * a pooled query whose cursor and statement are freed in a finally block. All methods go through
 * the RoomDatabase given to the constructor.
 */
package com.ixvoro.android.bslog.core.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class BSLogDaoImpl implements BSLogDao {
  /**
   * Database used for transactions and queries; every adapter is bound to this same instance.
   */
  private final RoomDatabase __db;

  /**
   * Insert that replaces an existing row with the same id; used by insert.
   */
  private final EntityInsertionAdapter __insertionAdapter;

  /**
   * Insert that aborts on a conflicting id; used by insertList.
   */
  private final EntityInsertionAdapter __insertOrAbortAdapter;

  /**
   * Deletes by id; used by deleteList.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapter;

  /**
   * Rewrites all columns of the row matching the item's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapter;

  public BSLogDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapter = new EntityInsertionAdapter<BSLogItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BSLogItem`(`id`,`userid`,`store`,`logTime`,`data`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BSLogItem value) {
        // A null id binds NULL, so the AUTOINCREMENT key gives the row a new id; a set id is
        // reused and, under REPLACE, overwrites the row already holding that id.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.userid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userid);
        }
        if (value.store == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.store);
        }
        final Long _tmp;
        // The converter turns logTime into a Long; a null result is stored as NULL.
        _tmp = LogTimeConverter.toTimestamp(value.logTime);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        if (value.data == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.data);
        }
      }
    };
    this.__insertOrAbortAdapter = new EntityInsertionAdapter<BSLogItem>(__db) {
      @Override
      public String createQuery() {
        // With ABORT, an item whose id already exists raises a constraint error instead of
        // overwriting the row.
        return "INSERT OR ABORT INTO `BSLogItem`(`id`,`userid`,`store`,`logTime`,`data`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BSLogItem value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.userid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userid);
        }
        if (value.store == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.store);
        }
        final Long _tmp;
        _tmp = LogTimeConverter.toTimestamp(value.logTime);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        if (value.data == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.data);
        }
      }
    };
    this.__deletionAdapter = new EntityDeletionOrUpdateAdapter<BSLogItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `BSLogItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BSLogItem value) {
        // A null id binds NULL, and id = NULL matches no row, so such an item deletes nothing.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    this.__updateAdapter = new EntityDeletionOrUpdateAdapter<BSLogItem>(__db) {
      @Override
      public String createQuery() {
        // The id appears twice: parameter 1 sets the new value and parameter 6 selects the row,
        // both bound from value.id.
        return "UPDATE OR ABORT `BSLogItem` SET `id` = ?,`userid` = ?,`store` = ?,`logTime` = ?,`data` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BSLogItem value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.userid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userid);
        }
        if (value.store == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.store);
        }
        final Long _tmp;
        _tmp = LogTimeConverter.toTimestamp(value.logTime);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        if (value.data == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.data);
        }
        // Sixth parameter feeds the WHERE clause.
        if (value.id == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.id);
        }
      }
    };
  }

  @Override
  public void insert(BSLogItem... items) {
    // All items go in one transaction; if any insert throws, setTransactionSuccessful is skipped
    // and endTransaction rolls every row back.
    __db.beginTransaction();
    try {
      __insertionAdapter.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertList(List<BSLogItem> items) {
    __db.beginTransaction();
    try {
      // Under ABORT one duplicate id makes the adapter throw, and since the transaction is then
      // not marked successful, none of the list's rows are kept.
      __insertOrAbortAdapter.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteList(List<BSLogItem> items) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once per item inside this transaction.
      __deletionAdapter.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<BSLogItem> loadItems(int maxCount) {
    // No ORDER BY, so which rows come back is up to SQLite; a maxCount of 3 returns at most three
    // rows, and a negative limit means no limit in SQLite.
    final String _sql = "SELECT * FROM BSLogItem limit ?";
    // Acquired from Room's query pool with one argument slot; it is released only after the cursor
    // closes, in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, maxCount);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are looked up once before the loop; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserid = _cursor.getColumnIndexOrThrow("userid");
      final int _cursorIndexOfStore = _cursor.getColumnIndexOrThrow("store");
      final int _cursorIndexOfLogTime = _cursor.getColumnIndexOrThrow("logTime");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final List<BSLogItem> _result = new ArrayList<BSLogItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BSLogItem _item;
        _item = new BSLogItem();
        // id is nullable in the object, so a NULL column stays null rather than being read as 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getInt(_cursorIndexOfId);
        }
        // getString returns null for NULL text columns.
        _item.userid = _cursor.getString(_cursorIndexOfUserid);
        _item.store = _cursor.getString(_cursorIndexOfStore);
        final Long _tmp;
        // A NULL logTime reaches the converter as a null Long.
        if (_cursor.isNull(_cursorIndexOfLogTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLogTime);
        }
        _item.logTime = LogTimeConverter.fromTimestamp(_tmp);
        _item.data = _cursor.getString(_cursorIndexOfData);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
