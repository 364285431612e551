/*
 * Implements AttendeeInputHistoryDao on Room for attendee rows that the writes and lookups find by
 * email, each with a name, an optional contact id and photo URI, a last-used date and a use count.
 * Dates cross the database boundary through dateConverter as nullable Long timestamps. Writes use
 * adapters or shared statements built once in the constructor and run in a transaction that
 * commits only when the statement completes. Readers map cursor rows to AttendeeInputHistory, and
 * rawQuery returns a flow that re-runs a caller-supplied query when the table changes.
 */
package app.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import app.cursor.DateConverter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlinx.coroutines.flow.Flow;

public final class AttendeeInputHistoryDaoImpl implements AttendeeInputHistoryDao {
   private final RoomDatabase database;
   /**
    * Converts between Date and the Long stored in lastUsedDate. The adapters (through the outer
    * instance) and every reader share it.
    */
   private final DateConverter dateConverter = new DateConverter();
   /**
    * Raw-typed adapter for INSERT OR ABORT, used by insert.
    */
   private final EntityInsertionAdapter insertionAdapter;
   /**
    * Deletes the row matched by email; used by delete.
    */
   private final EntityDeletionOrUpdateAdapter deletionAdapter;
   /**
    * Rewrites every column of the row matched by email; used by update.
    */
   private final EntityDeletionOrUpdateAdapter updateAdapter;
   private final SharedSQLiteStatement updateCountQuery;
   private final SharedSQLiteStatement updateNameQuery;
   private final SharedSQLiteStatement clearQuery;

   public AttendeeInputHistoryDaoImpl(RoomDatabase database) {
      super();
      this.database = database;
      this.insertionAdapter = new EntityInsertionAdapter<AttendeeInputHistory>(database) {
         @Override
         public String createQuery() {
            // OR ABORT: an insert that breaks a constraint, such as a duplicate key, throws.
            // insert() then skips setTransactionSuccessful, so its transaction rolls back.
            return "INSERT OR ABORT INTO `AttendeeInputHistory` (`email`,`name`,`contactId`,`photoUri`,`lastUsedDate`,`count`) VALUES (?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, AttendeeInputHistory entity) {
            if (entity.getEmail() == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, entity.getEmail());
            }

            if (entity.getName() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getName());
            }

            // contactId is a nullable Integer, stored as a long or as NULL.
            if (entity.getContactId() == null) {
               statement.bindNull(3);
            } else {
               statement.bindLong(3, (long)entity.getContactId().intValue());
            }

            if (entity.getPhotoUri() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.getPhotoUri());
            }

            // A null timestamp from the converter is bound as SQL NULL.
            Long lastUsedTimestamp = AttendeeInputHistoryDaoImpl.this.dateConverter.dateToTimestamp(entity.getLastUsedDate());
            if (lastUsedTimestamp == null) {
               statement.bindNull(5);
            } else {
               statement.bindLong(5, lastUsedTimestamp);
            }

            statement.bindLong(6, (long)entity.getCount());
         }
      };
      this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AttendeeInputHistory>(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM `AttendeeInputHistory` WHERE `email` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, AttendeeInputHistory entity) {
            // A null email binds NULL, and email = NULL matches no row, so nothing is deleted.
            if (entity.getEmail() == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, entity.getEmail());
            }

         }
      };
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<AttendeeInputHistory>(database) {
         @Override
         public String createQuery() {
            // The row is found by email, which is also written back unchanged.
            return "UPDATE OR ABORT `AttendeeInputHistory` SET `email` = ?,`name` = ?,`contactId` = ?,`photoUri` = ?,`lastUsedDate` = ?,`count` = ? WHERE `email` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, AttendeeInputHistory entity) {
            if (entity.getEmail() == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, entity.getEmail());
            }

            if (entity.getName() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getName());
            }

            if (entity.getContactId() == null) {
               statement.bindNull(3);
            } else {
               statement.bindLong(3, (long)entity.getContactId().intValue());
            }

            if (entity.getPhotoUri() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.getPhotoUri());
            }

            Long lastUsedTimestamp = AttendeeInputHistoryDaoImpl.this.dateConverter.dateToTimestamp(entity.getLastUsedDate());
            if (lastUsedTimestamp == null) {
               statement.bindNull(5);
            } else {
               statement.bindLong(5, lastUsedTimestamp);
            }

            statement.bindLong(6, (long)entity.getCount());
            // Index 7 is the WHERE email. With a null email no row matches, so nothing is updated.
            if (entity.getEmail() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, entity.getEmail());
            }

         }
      };
      this.updateCountQuery = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            // Adds one to count and stamps lastUsedDate on the row with the given email.
            return "UPDATE AttendeeInputHistory SET count = count + 1, lastUsedDate = ? WHERE email = ?";
         }
      };
      this.updateNameQuery = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            // Besides adding one to count, overwrites name and photoUri. For example, a row with
            // count 3 ends with count 4 and the new name and photo.
            return "UPDATE AttendeeInputHistory SET name = ?, photoUri = ?, count = count + 1, lastUsedDate = ? WHERE email = ?";
         }
      };
      this.clearQuery = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            // Has no WHERE clause, so it removes every attendee row.
            return "DELETE FROM AttendeeInputHistory";
         }
      };
   }

   @Override
   public void insert(AttendeeInputHistory attendeeInputHistory) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         this.insertionAdapter.insert(attendeeInputHistory);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public void update(AttendeeInputHistory attendeeInputHistory) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         // handle() runs the bound UPDATE. If no row has this email, nothing changes and nothing
         // is thrown.
         this.updateAdapter.handle(attendeeInputHistory);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public void upsertByEmail(AttendeeInputHistory attendeeInputHistory) {
      this.database.beginTransaction();

      try {
         // runs the interface's default implementation inside one transaction
         AttendeeInputHistoryDao.DefaultImpls.upsertByEmail(this, attendeeInputHistory);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public void delete(AttendeeInputHistory attendeeInputHistory) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         this.deletionAdapter.handle(attendeeInputHistory);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public void clearAll() {
      this.database.assertNotSuspendingTransaction();
      // Acquired per call and released in finally so that the next clearAll can reuse it.
      SupportSQLiteStatement _stmt = this.clearQuery.acquire();
      this.database.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.clearQuery.release(_stmt);
      }

   }

   @Override
   public AttendeeInputHistory findByEmail(String email) {
      // Only the first row the cursor returns is mapped; any further rows are ignored.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AttendeeInputHistory WHERE email = ?", 1);
      // A null email binds NULL, which email = ? never matches, so the method returns null.
      if (email == null) {
         _statement.bindNull(1);
      } else {
         _statement.bindString(1, email);
      }

      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

      AttendeeInputHistory _result;
      try {
         int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
         int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
         int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
         int _cursorIndexOfPhotoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUri");
         int _cursorIndexOfLastUsedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsedDate");
         int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
         // _tmp is the null Long handed to the converter when the lastUsedDate column is NULL.
         Long _tmp = null;
         AttendeeInputHistory _item;
         if (_cursor.moveToFirst()) {
            String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
               _tmpEmail = null;
            } else {
               _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }

            String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
               _tmpName = null;
            } else {
               _tmpName = _cursor.getString(_cursorIndexOfName);
            }

            Integer _tmpContactId;
            if (_cursor.isNull(_cursorIndexOfContactId)) {
               _tmpContactId = null;
            } else {
               _tmpContactId = _cursor.getInt(_cursorIndexOfContactId);
            }

            String _tmpPhotoUri;
            if (_cursor.isNull(_cursorIndexOfPhotoUri)) {
               _tmpPhotoUri = null;
            } else {
               _tmpPhotoUri = _cursor.getString(_cursorIndexOfPhotoUri);
            }

            Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastUsedDate)) {
               _tmp_1 = _tmp;
            } else {
               _tmp_1 = _cursor.getLong(_cursorIndexOfLastUsedDate);
            }

            Date _tmpLastUsedDate = this.dateConverter.fromTimestamp(_tmp_1);
            // The entity needs a non-null Date. Whenever the converter returns null, the read
            // fails with IllegalStateException instead of returning a row.
            if (_tmpLastUsedDate == null) {
               throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }

            int _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            _item = new AttendeeInputHistory(_tmpEmail, _tmpName, _tmpContactId, _tmpPhotoUri, _tmpLastUsedDate, _tmpCount);
         } else {
            // With no matching row the result is null, not an exception.
            _item = null;
         }

         _result = _item;
      } finally {
         _cursor.close();
         // The cursor and the pooled query are both released even if mapping throws.
         _statement.release();
      }

      return _result;
   }

   @Override
   public void updateNameAndPhotoUriAndIncreaseCount(String email, String name, String photoUri, Date lastUsedDate) {
      this.database.assertNotSuspendingTransaction();
      // Arguments bind in SQL order: name at 1, photoUri at 2, lastUsedDate at 3 and the WHERE
      // email at 4.
      SupportSQLiteStatement _stmt = this.updateNameQuery.acquire();
      if (name == null) {
         _stmt.bindNull(1);
      } else {
         _stmt.bindString(1, name);
      }

      if (photoUri == null) {
         _stmt.bindNull(2);
      } else {
         _stmt.bindString(2, photoUri);
      }

      Long _tmp = this.dateConverter.dateToTimestamp(lastUsedDate);
      if (_tmp == null) {
         _stmt.bindNull(3);
      } else {
         _stmt.bindLong(3, _tmp);
      }

      if (email == null) {
         _stmt.bindNull(4);
      } else {
         _stmt.bindString(4, email);
      }

      this.database.beginTransaction();

      try {
         // Updates zero rows when no row has this email; this method never inserts.
         _stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.updateNameQuery.release(_stmt);
      }

   }

   @Override
   public List getAll() {
      // Takes no arguments and returns every row, in an order the query leaves unspecified.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AttendeeInputHistory", 0);
      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

      List _list;
      try {
         int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
         int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
         int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
         int _cursorIndexOfPhotoUri = CursorUtil.getColumnIndexOrThrow(_cursor, "photoUri");
         int _cursorIndexOfLastUsedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsedDate");
         int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
         List _result = (List)(new ArrayList(_cursor.getCount()));

         while(_cursor.moveToNext()) {
            String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
               _tmpEmail = null;
            } else {
               _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }

            String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
               _tmpName = null;
            } else {
               _tmpName = _cursor.getString(_cursorIndexOfName);
            }

            Integer _tmpContactId;
            if (_cursor.isNull(_cursorIndexOfContactId)) {
               _tmpContactId = null;
            } else {
               _tmpContactId = _cursor.getInt(_cursorIndexOfContactId);
            }

            String _tmpPhotoUri;
            if (_cursor.isNull(_cursorIndexOfPhotoUri)) {
               _tmpPhotoUri = null;
            } else {
               _tmpPhotoUri = _cursor.getString(_cursorIndexOfPhotoUri);
            }

            Long _tmp;
            if (_cursor.isNull(_cursorIndexOfLastUsedDate)) {
               _tmp = null;
            } else {
               _tmp = _cursor.getLong(_cursorIndexOfLastUsedDate);
            }

            Date _tmpLastUsedDate = this.dateConverter.fromTimestamp(_tmp);
            // One row whose date converts to null makes the whole call throw, so no partial list
            // is returned.
            if (_tmpLastUsedDate == null) {
               throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }

            int _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            _result.add(new AttendeeInputHistory(_tmpEmail, _tmpName, _tmpContactId, _tmpPhotoUri, _tmpLastUsedDate, _tmpCount));
         }

         _list = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return _list;
   }

   @Override
   public Flow rawQuery(SupportSQLiteQuery query) {
      // Observes only AttendeeInputHistory. The flow re-runs the caller's query when that table
      // changes, but not when other tables the query reads change.
      return CoroutinesRoom.createFlow(this.database, false, new String[]{"AttendeeInputHistory"}, new Callable() {
         @Override
         public List call() {
            // The caller owns query. It is not released here, and each emission runs it again with
            // its existing bindings.
            Cursor _cursor = DBUtil.query(AttendeeInputHistoryDaoImpl.this.database, query, false, null);

            List _result;
            try {
               _result = (List)(new ArrayList(_cursor.getCount()));

               while (_cursor.moveToNext()) {
                  // Each row goes through readRow, which accepts results that leave columns out.
                  _result.add(AttendeeInputHistoryDaoImpl.this.readRow(_cursor));
               }
            } finally {
               _cursor.close();
            }

            return _result;
         }
      });
   }

   // Raw query results may lack columns; missing ones fall back to null or 0.
   private AttendeeInputHistory readRow(Cursor cursor) {
      // getColumnIndex returns -1 for an absent column, unlike getColumnIndexOrThrow in the fixed
      // queries.
      int _cursorIndexOfEmail = CursorUtil.getColumnIndex(cursor, "email");
      int _cursorIndexOfName = CursorUtil.getColumnIndex(cursor, "name");
      int _cursorIndexOfContactId = CursorUtil.getColumnIndex(cursor, "contactId");
      int _cursorIndexOfPhotoUri = CursorUtil.getColumnIndex(cursor, "photoUri");
      int _cursorIndexOfLastUsedDate = CursorUtil.getColumnIndex(cursor, "lastUsedDate");
      int _cursorIndexOfCount = CursorUtil.getColumnIndex(cursor, "count");
      Long _tmp = null;
      String _tmpEmail;
      if (_cursorIndexOfEmail != -1 && !cursor.isNull(_cursorIndexOfEmail)) {
         _tmpEmail = cursor.getString(_cursorIndexOfEmail);
      } else {
         _tmpEmail = null;
      }

      String _tmpName;
      if (_cursorIndexOfName != -1 && !cursor.isNull(_cursorIndexOfName)) {
         _tmpName = cursor.getString(_cursorIndexOfName);
      } else {
         _tmpName = null;
      }

      Integer _tmpContactId;
      if (_cursorIndexOfContactId != -1 && !cursor.isNull(_cursorIndexOfContactId)) {
         _tmpContactId = cursor.getInt(_cursorIndexOfContactId);
      } else {
         _tmpContactId = null;
      }

      String _tmpPhotoUri;
      if (_cursorIndexOfPhotoUri != -1 && !cursor.isNull(_cursorIndexOfPhotoUri)) {
         _tmpPhotoUri = cursor.getString(_cursorIndexOfPhotoUri);
      } else {
         _tmpPhotoUri = null;
      }

      Date _tmpLastUsedDate;
      // A present lastUsedDate column that holds NULL still throws if the converter returns null;
      // only an absent column yields a null date.
      if (_cursorIndexOfLastUsedDate != -1) {
         Long _tmp_1;
         if (cursor.isNull(_cursorIndexOfLastUsedDate)) {
            _tmp_1 = _tmp;
         } else {
            _tmp_1 = cursor.getLong(_cursorIndexOfLastUsedDate);
         }

         _tmpLastUsedDate = this.dateConverter.fromTimestamp(_tmp_1);
         if (_tmpLastUsedDate == null) {
            throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
         }
      } else {
         _tmpLastUsedDate = null;
      }

      int _tmpCount;
      if (_cursorIndexOfCount == -1) {
         _tmpCount = 0;
      } else {
         _tmpCount = cursor.getInt(_cursorIndexOfCount);
      }

      // For example, "SELECT email, count FROM AttendeeInputHistory" yields rows with a null name,
      // contactId, photoUri and lastUsedDate and the stored count.
      return new AttendeeInputHistory(_tmpEmail, _tmpName, _tmpContactId, _tmpPhotoUri, _tmpLastUsedDate, _tmpCount);
   }

   /**
    * Static helper that returns the shared immutable empty list from Collections, without a type
    * parameter.
    */
   public static List emptyList() {
      return Collections.emptyList();
   }
}
