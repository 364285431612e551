/*
 * Runs the DebugLog table's SQL on a RoomDatabase. Inserts and the full clear reuse shared
 * compiled statements, and deletion goes through an entity adapter keyed on id. observeAll builds
 * a Flow that re-reads every row into DebugLog objects. Each blocking write first asserts it is
 * not inside a suspending transaction, then executes inside a transaction that commits only when
 * the statement returns without throwing.
 */
package debuglog;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.debug.DebugLog;
import kotlinx.coroutines.flow.Flow;

/**
 * Data access for DebugLog rows. Each write runs in its own transaction.
 */
public final class DebugLogDao_Impl implements DebugLogDao {
   private final RoomDatabase database;
   private final EntityDeletionOrUpdateAdapter<DebugLog> deletionAdapter;
   /**
    * A shared statement hands out one reusable compiled statement, so each acquire below is paired
    * with a release in finally.
    */
   private final SharedSQLiteStatement insertQuery;
   private final SharedSQLiteStatement clearQuery;

   public DebugLogDao_Impl(RoomDatabase database) {
      super();
      this.database = database;
      // Deletes match on the primary key alone, so only the passed DebugLog's id matters.
      this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DebugLog>(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM `DebugLog` WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, DebugLog entity) {
            statement.bindLong(1, (long)entity.getId());
         }
      };
      this.insertQuery = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            // dateTime is left out, so the column default stamps the row.
            return "INSERT INTO DebugLog (log) VALUES (?)";
         }
      };
      this.clearQuery = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM DebugLog";
         }
      };
   }

   @Override
   public void insertItem(String log) {
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement _stmt = this.insertQuery.acquire();
      // A null log is bound as SQL NULL, not as the text "null".
      if (log == null) {
         _stmt.bindNull(1);
      } else {
         _stmt.bindString(1, log);
      }

      this.database.beginTransaction();

      try {
         // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
         // write back.
         _stmt.executeInsert();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         // The statement is handed back only after the transaction has ended.
         this.insertQuery.release(_stmt);
      }

   }

   @Override
   public void deleteItem(DebugLog debugLog) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         // handle binds the entity's id into the DELETE and runs it; an id with no row deletes
         // nothing.
         this.deletionAdapter.handle(debugLog);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public void clearAll() {
      this.database.assertNotSuspendingTransaction();
      SupportSQLiteStatement _stmt = this.clearQuery.acquire();
      this.database.beginTransaction();

      try {
         // The count of removed rows that executeUpdateDelete returns is not used.
         _stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.clearQuery.release(_stmt);
      }

   }

   @Override
   public Flow<List<DebugLog>> observeAll() {
      // The query takes no bind arguments, hence 0, and it is held for the Flow's whole life.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DebugLog", 0);
      // The query re-runs whenever the DebugLog table changes.
      return CoroutinesRoom.createFlow(this.database, false, new String[]{"DebugLog"}, new Callable<List<DebugLog>>() {
         @Override
         protected void finalize() {
            // The query is released only when the Callable is collected, because the Flow may call
            // it again after every table change.
            _statement.release();
         }

         @Override
         public List<DebugLog> call() {
            Cursor _cursor = DBUtil.query(database, _statement, false, null);

            List<DebugLog> _result;
            try {
               // Columns are found by name, so SELECT * works in any column order; a missing
               // column throws.
               int _cursorIndexOfLog = CursorUtil.getColumnIndexOrThrow(_cursor, "log");
               int _cursorIndexOfDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "dateTime");
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
               // Sized from the row count, so the list does not grow while it is filled.
               _result = new ArrayList<DebugLog>(_cursor.getCount());

               while (_cursor.moveToNext()) {
                  String _tmpLog = _cursor.isNull(_cursorIndexOfLog) ? null : _cursor.getString(_cursorIndexOfLog);
                  String _tmpDateTime = _cursor.isNull(_cursorIndexOfDateTime) ? null : _cursor.getString(_cursorIndexOfDateTime);
                  // id is read as an int without a null check, while log and dateTime map SQL NULL
                  // to null.
                  int _tmpId = _cursor.getInt(_cursorIndexOfId);
                  _result.add(new DebugLog(_tmpLog, _tmpDateTime, _tmpId));
               }
            } finally {
               // Closing in finally frees the cursor even when a column lookup throws.
               _cursor.close();
            }

            return _result;
         }
      });
   }

   // This DAO needs no type converters.
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }
}
