/*
 * Maps Tea objects to rows of the Tea table and back. The constructor builds three statement
 * adapters that share one FlavourConverter. insert, delete and update each run their adapter
 * inside a transaction on the same RoomDatabase, away from the main thread. getAll returns a
 * Flowable that reruns a name-sorted select whenever Room reports a change to the tea table,
 * building each Tea from its cursor row.
 */
package com.velvazo.teadiary.repository;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TeaDao_Impl implements TeaDao {
  private final RoomDatabase __db;

  /**
   * One converter instance handles both directions: lists to strings when writing, strings to
   * lists when reading. Both the flavour and images columns use it, so the two directions must
   * agree on format for data to round-trip.
   */
  private final FlavourConverter converters = new FlavourConverter();

  private final EntityInsertionAdapter<Tea> __insertionAdapterOfTea;

  private final EntityDeletionOrUpdateAdapter<Tea> __deletionAdapterOfTea;

  private final EntityDeletionOrUpdateAdapter<Tea> __updateAdapterOfTea;

  public TeaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTea = new EntityInsertionAdapter<Tea>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so AUTOINCREMENT assigns a new key; any other
        // id is inserted as given, and OR ABORT makes a clash with an existing id fail the
        // statement. For example, a Tea with id 0 gets the next free id, while one with id 5 is
        // stored as 5.
        return "INSERT OR ABORT INTO `Tea`(`id`,`name`,`shop`,`price`,`rating`,`note`,`temp`,`duration_sec`,`flavour`,`images`,`avatar`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tea value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getShop() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getShop());
        }
        if (value.getPrice() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPrice());
        }
        stmt.bindDouble(5, value.getRating());
        if (value.getNote() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNote());
        }
        stmt.bindLong(7, value.getTemp());
        stmt.bindLong(8, value.getDurationSec());
        final String _tmp;
        // The flavour list is flattened to a single string by the converter, and a null result
        // binds SQL NULL.
        _tmp = converters.flavoursToString(value.getFlavour());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp);
        }
        final String _tmp_1;
        // images is also a list and goes through the same flavoursToString conversion as flavour.
        _tmp_1 = converters.flavoursToString(value.getImages());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAvatar());
        }
      }
    };
    this.__deletionAdapterOfTea = new EntityDeletionOrUpdateAdapter<Tea>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on the primary key alone, so only the Tea's id matters and every other
        // field is ignored.
        return "DELETE FROM `Tea` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tea value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfTea = new EntityDeletionOrUpdateAdapter<Tea>(__db) {
      @Override
      public String createQuery() {
        // SET rewrites every column including id, and WHERE uses the id bound at position 12.
        // Since both come from getId, the key stays the same. A Tea whose id matches no row
        // updates nothing.
        return "UPDATE OR ABORT `Tea` SET `id` = ?,`name` = ?,`shop` = ?,`price` = ?,`rating` = ?,`note` = ?,`temp` = ?,`duration_sec` = ?,`flavour` = ?,`images` = ?,`avatar` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Tea value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getShop() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getShop());
        }
        if (value.getPrice() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPrice());
        }
        stmt.bindDouble(5, value.getRating());
        if (value.getNote() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNote());
        }
        stmt.bindLong(7, value.getTemp());
        stmt.bindLong(8, value.getDurationSec());
        final String _tmp;
        _tmp = converters.flavoursToString(value.getFlavour());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = converters.flavoursToString(value.getImages());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAvatar());
        }
        // Position 12 feeds the WHERE clause, repeating the id already bound at position 1.
        stmt.bindLong(12, value.getId());
      }
    };
  }

  @Override
  public long insert(final Tea tea) {
    // assertNotMainThread throws when called on the main thread, so callers must dispatch this to
    // a background thread. endTransaction in finally rolls the insert back if
    // setTransactionSuccessful was never reached.
    this.__db.assertNotMainThread();
    this.__db.beginTransaction();
    try {
      // insertAndReturnId yields the row id SQLite assigned, which is the newly generated key when
      // the Tea's id was 0.
      final long _result = this.__insertionAdapterOfTea.insertAndReturnId(tea);
      this.__db.setTransactionSuccessful();
      return _result;
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void delete(final Tea tea) {
    this.__db.assertNotMainThread();
    this.__db.beginTransaction();
    try {
      // handle executes the DELETE for this Tea. An id with no matching row simply deletes
      // nothing.
      this.__deletionAdapterOfTea.handle(tea);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public void update(final Tea tea) {
    this.__db.assertNotMainThread();
    this.__db.beginTransaction();
    try {
      // Same transaction pattern as insert: the update commits only if handle returns without
      // throwing.
      this.__updateAdapterOfTea.handle(tea);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public Flowable<List<Tea>> getAll() {
    final String _sql = "SELECT * FROM tea ORDER BY name";
    // The query has no arguments, so the count is 0. The pooled query object lives as long as the
    // Callable and is released in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createFlowable observes the tea table through the invalidation tracker and calls the
    // Callable again after each change. As a result, writes through insert, update or delete make
    // subscribers receive a fresh sorted list.
    return RxRoom.createFlowable(__db, new String[]{"tea"}, new Callable<List<Tea>>() {
      @Override
      public List<Tea> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column indexes are looked up once per query rather than once per row, and
          // getColumnIndexOrThrow fails if a column is absent from the result.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfShop = CursorUtil.getColumnIndexOrThrow(_cursor, "shop");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfTemp = CursorUtil.getColumnIndexOrThrow(_cursor, "temp");
          final int _cursorIndexOfDurationSec = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_sec");
          final int _cursorIndexOfFlavour = CursorUtil.getColumnIndexOrThrow(_cursor, "flavour");
          final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          // getCount presizes the list. An empty table yields an empty list, not null.
          final List<Tea> _result = new ArrayList<Tea>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Tea _item;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpShop;
            _tmpShop = _cursor.getString(_cursorIndexOfShop);
            final String _tmpPrice;
            _tmpPrice = _cursor.getString(_cursorIndexOfPrice);
            final float _tmpRating;
            _tmpRating = _cursor.getFloat(_cursorIndexOfRating);
            final String _tmpNote;
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
            final int _tmpTemp;
            _tmpTemp = _cursor.getInt(_cursorIndexOfTemp);
            final int _tmpDurationSec;
            _tmpDurationSec = _cursor.getInt(_cursorIndexOfDurationSec);
            final ArrayList<String> _tmpFlavour;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfFlavour);
            // The stored string is expanded back into a list with the converter's inverse method;
            // images below is read the same way.
            _tmpFlavour = converters.stringToFlavours(_tmp);
            final ArrayList<String> _tmpImages;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfImages);
            _tmpImages = converters.stringToFlavours(_tmp_1);
            final String _tmpAvatar;
            _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            // The constructor takes every column except id, so the key is assigned afterwards
            // through setId.
            _item = new Tea(_tmpName,_tmpShop,_tmpPrice,_tmpRating,_tmpNote,_tmpTemp,_tmpDurationSec,_tmpFlavour,_tmpImages,_tmpAvatar);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in finally so it is released even when a read or conversion
          // throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query object when the Callable is finalized.
        _statement.release();
      }
    });
  }
}
