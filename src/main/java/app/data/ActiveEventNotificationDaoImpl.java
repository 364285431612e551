/*
 * Implements ActiveEventNotificationDao on Room. The constructor builds the insert and delete SQL
 * once, and each method binds its arguments to those or to SQL built per call. Writes run inside a
 * database transaction that commits only when the statement finishes without throwing;
 * endTransaction in a finally block rolls back otherwise. observeByIds builds an IN query sized to
 * the id list and returns a flow that re-runs it whenever the ActiveEventNotification table is
 * invalidated. The blocking methods first call assertNotSuspendingTransaction, which Room uses to
 * reject blocking calls made from within a suspending transaction.
 */
package app.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlinx.coroutines.flow.Flow;

public final class ActiveEventNotificationDaoImpl implements ActiveEventNotificationDao {
   /**
    * Every method opens its transactions and compiles its statements through this database; the
    * flow's query callable also captures it.
    */
   private final RoomDatabase database;
   /**
    * Inserts rows with the INSERT OR REPLACE statement built in the constructor; insertAll runs it
    * once per list element.
    */
   private final EntityInsertionAdapter<ActiveEventNotification> insertionAdapter;
   private final EntityDeletionOrUpdateAdapter<ActiveEventNotification> deletionAdapter;
   /**
    * Shared DELETE-by-notificationId statement. A caller must acquire it, bind it and release it
    * afterwards so that later calls can reuse it.
    */
   private final SharedSQLiteStatement deleteQuery;

   public ActiveEventNotificationDaoImpl(RoomDatabase database) {
      super();
      this.database = database;
      this.insertionAdapter = new EntityInsertionAdapter<ActiveEventNotification>(database) {
         @Override
         public String createQuery() {
            // OR REPLACE means a new row that collides on a unique or primary key replaces the
            // stored one instead of failing the insert.
            return "INSERT OR REPLACE INTO `ActiveEventNotification` (`notificationId`,`notificationTimeInMillis`,`eventTitle`,`eventSummary`,`priority`,`eventId`,`eventDate`,`calendarAccountCategory`,`eventColor`,`eventBegin`,`allDay`,`location`,`description`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, ActiveEventNotification entity) {
            // Placeholders bind in the INSERT's column order, 1 through 13. Reordering either side
            // writes values into the wrong columns.
            statement.bindLong(1, (long)entity.getNotificationId());
            statement.bindLong(2, entity.getNotificationTimeInMillis());
            // Nullable text fields bind SQL NULL explicitly instead of passing null to bindString.
            if (entity.getEventTitle() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.getEventTitle());
            }

            if (entity.getEventSummary() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.getEventSummary());
            }

            if (entity.getPriority() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.getPriority());
            }

            statement.bindLong(6, (long)entity.getEventId());
            if (entity.getEventDate() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, entity.getEventDate());
            }

            statement.bindLong(8, (long)entity.getCalendarAccountCategory());
            statement.bindLong(9, (long)entity.getEventColor());
            statement.bindLong(10, entity.getEventBegin());
            // allDay is stored as an integer, true as 1 and false as 0; observeByIds reads any
            // nonzero value back as true.
            statement.bindLong(11, entity.getAllDay() ? 1L : 0L);
            if (entity.getLocation() == null) {
               statement.bindNull(12);
            } else {
               statement.bindString(12, entity.getLocation());
            }

            if (entity.getDescription() == null) {
               statement.bindNull(13);
            } else {
               statement.bindString(13, entity.getDescription());
            }

         }
      };
      // Deletes the one row whose notificationId equals the given entity's.
      this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ActiveEventNotification>(database) {
         @Override
         public String createQuery() {
            return "DELETE FROM `ActiveEventNotification` WHERE `notificationId` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, ActiveEventNotification entity) {
            statement.bindLong(1, (long)entity.getNotificationId());
         }
      };
      this.deleteQuery = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            // Same DELETE as deletionAdapter, but deleteById binds it from a bare id instead of
            // from an entity.
            return "DELETE FROM ActiveEventNotification WHERE notificationId = ?";
         }
      };
   }

   @Override
   public void insertAll(List<ActiveEventNotification> activeEventNotifications) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         // Because every element is inserted inside one transaction, a failure partway leaves none
         // of the batch committed.
         this.insertionAdapter.insert(activeEventNotifications);
         // Marking success is what lets endTransaction commit; if insert throws, this line is
         // skipped and the whole batch rolls back.
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public void deleteById(int notificationId) {
      this.database.assertNotSuspendingTransaction();
      // The statement is bound before the transaction opens and released in finally, even if the
      // delete throws.
      SupportSQLiteStatement _stmt = this.deleteQuery.acquire();
      _stmt.bindLong(1, (long)notificationId);
      this.database.beginTransaction();

      try {
         // An id with no matching row changes nothing and does not throw.
         _stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.deleteQuery.release(_stmt);
      }

   }

   @Override
   public void deleteNotIn(List<Integer> notificationIds) {
      this.database.assertNotSuspendingTransaction();
      StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("DELETE FROM ActiveEventNotification WHERE notificationId NOT IN (");
      // Writes one placeholder per id, so ids [3, 7] give "NOT IN (?,?)". An empty list gives "NOT
      // IN ()", which SQLite treats as true for every row, so every row is deleted.
      StringUtil.appendPlaceholders(_stringBuilder, notificationIds.size());
      _stringBuilder.append(")");
      String _sql = _stringBuilder.toString();
      // Compiled per call because the SQL text changes with the list size.
      SupportSQLiteStatement _stmt = this.database.compileStatement(_sql);
      int _argIndex = 1;

      // Binds ids left to right from index 1, matching the placeholder order; a null element
      // throws on intValue().
      for (Integer _item : notificationIds) {
         _stmt.bindLong(_argIndex, (long)_item.intValue());
         ++_argIndex;
      }

      this.database.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public Flow<List<ActiveEventNotification>> observeByIds(List<Integer> notificationIds) {
      StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append("SELECT * FROM ActiveEventNotification WHERE notificationId IN (");
      // For ids [5, 9] the SQL ends "IN (?,?)", with 5 bound at index 1 and 9 at index 2. An empty
      // list matches no rows, so the flow emits empty lists.
      int _inputSize = notificationIds.size();
      StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
      _stringBuilder.append(")");
      String _sql = _stringBuilder.toString();
      int _argCount = 0 + _inputSize;
      // The query is taken from Room's pool once and reused for every re-run of the flow, so its
      // bindings stay fixed for the flow's life.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
      int _argIndex = 1;

      for (Integer _item : notificationIds) {
         _statement.bindLong(_argIndex, (long)_item.intValue());
         ++_argIndex;
      }

      // false means a run is not wrapped in a transaction. The table array sets which
      // invalidations re-run the query, so the list is emitted again after inserts or deletes on
      // this table.
      return CoroutinesRoom.createFlow(this.database, false, new String[]{"ActiveEventNotification"}, new Callable<List<ActiveEventNotification>>() {
         @Override
         protected void finalize() {
            // Returns the pooled query only when the callable is finalized, because the flow may
            // re-run the callable for as long as it is collected.
            _statement.release();
         }

         @Override
         public List<ActiveEventNotification> call() {
            // Runs once per emission; the cursor is closed in finally even if a column lookup
            // throws.
            Cursor _cursor = DBUtil.query(database, _statement, false, null);

            List<ActiveEventNotification> _result;
            try {
               // getColumnIndexOrThrow fails fast if SELECT * lacks any expected column.
               int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
               int _cursorIndexOfNotificationTimeInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationTimeInMillis");
               int _cursorIndexOfEventTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTitle");
               int _cursorIndexOfEventSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "eventSummary");
               int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
               int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "eventId");
               int _cursorIndexOfEventDate = CursorUtil.getColumnIndexOrThrow(_cursor, "eventDate");
               int _cursorIndexOfCalendarAccountCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "calendarAccountCategory");
               int _cursorIndexOfEventColor = CursorUtil.getColumnIndexOrThrow(_cursor, "eventColor");
               int _cursorIndexOfEventBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "eventBegin");
               int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "allDay");
               int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
               int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
               // Presized to the row count. Rows are added in cursor order, which this query
               // leaves unspecified because it has no ORDER BY.
               _result = new ArrayList<ActiveEventNotification>(_cursor.getCount());

               while (_cursor.moveToNext()) {
                  int _tmpNotificationId = _cursor.getInt(_cursorIndexOfNotificationId);
                  long _tmpNotificationTimeInMillis = _cursor.getLong(_cursorIndexOfNotificationTimeInMillis);
                  String _tmpEventTitle;
                  if (_cursor.isNull(_cursorIndexOfEventTitle)) {
                     _tmpEventTitle = null;
                  } else {
                     _tmpEventTitle = _cursor.getString(_cursorIndexOfEventTitle);
                  }

                  String _tmpEventSummary;
                  if (_cursor.isNull(_cursorIndexOfEventSummary)) {
                     _tmpEventSummary = null;
                  } else {
                     _tmpEventSummary = _cursor.getString(_cursorIndexOfEventSummary);
                  }

                  String _tmpPriority;
                  if (_cursor.isNull(_cursorIndexOfPriority)) {
                     _tmpPriority = null;
                  } else {
                     _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
                  }

                  int _tmpEventId = _cursor.getInt(_cursorIndexOfEventId);
                  String _tmpEventDate;
                  if (_cursor.isNull(_cursorIndexOfEventDate)) {
                     _tmpEventDate = null;
                  } else {
                     _tmpEventDate = _cursor.getString(_cursorIndexOfEventDate);
                  }

                  int _tmpCalendarAccountCategory = _cursor.getInt(_cursorIndexOfCalendarAccountCategory);
                  int _tmpEventColor = _cursor.getInt(_cursorIndexOfEventColor);
                  long _tmpEventBegin = _cursor.getLong(_cursorIndexOfEventBegin);
                  boolean _tmpAllDay;
                  if (_cursor.getInt(_cursorIndexOfAllDay) != 0) {
                     _tmpAllDay = true;
                  } else {
                     _tmpAllDay = false;
                  }

                  String _tmpLocation;
                  if (_cursor.isNull(_cursorIndexOfLocation)) {
                     _tmpLocation = null;
                  } else {
                     _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
                  }

                  String _tmpDescription;
                  if (_cursor.isNull(_cursorIndexOfDescription)) {
                     _tmpDescription = null;
                  } else {
                     _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                  }

                  // The constructor arguments follow the same column order as the INSERT bindings.
                  _result.add(new ActiveEventNotification(_tmpNotificationId, _tmpNotificationTimeInMillis, _tmpEventTitle, _tmpEventSummary, _tmpPriority, _tmpEventId, _tmpEventDate, _tmpCalendarAccountCategory, _tmpEventColor, _tmpEventBegin, _tmpAllDay, _tmpLocation, _tmpDescription));
               }
            } finally {
               _cursor.close();
            }

            return _result;
         }
      });
   }

   /**
    * Static helper that returns the shared immutable empty list from Collections, without a type
    * parameter.
    */
   public static List emptyList() {
      return Collections.emptyList();
   }
}
