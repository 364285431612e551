/*
 * Stores per-occurrence check state and custom colors for calendar events in the
 * taskCheckedListForGoogleCalendar table, where each row has its own id but is looked up by
 * event_id and startDateTime. The constructor prepares an insert adapter, a full-row update
 * adapter and several reusable single-purpose statements, all bound to the same RoomDatabase. Each
 * write method first asserts it is not inside a suspending transaction, binds its arguments, runs
 * in its own transaction and returns the affected row count or the new row id. Each read method
 * builds a one-off query, maps rows into TaskCheckedListForGoogleCalendar with the same column
 * handling, and closes the cursor and releases the query in finally.
 */
package app.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Every adapter and statement held here is created against the database passed to the constructor,
 * so all methods work on that one RoomDatabase.
 */
public final class TaskCheckedListDaoImpl implements TaskCheckedListDao {
    /**
     * Backs deleteSince, where the startDateTime cutoff is inclusive.
     */
    private final SharedSQLiteStatement deleteAfterStatement;

    private final SharedSQLiteStatement deleteByEventAndDateStatement;

    /**
     * Backs deleteByEventId and removes every row of one event, whatever its startDateTime.
     */
    private final SharedSQLiteStatement deleteByEventStatement;

    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Backs updateChecked, which changes one occurrence identified by event and exact start time.
     */
    private final SharedSQLiteStatement updateCheckedStatement;
    /**
     * Backs updateCustomColor, which recolors every occurrence of an event at once.
     */
    private final SharedSQLiteStatement updateColorStatement;
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;

    public TaskCheckedListDaoImpl(RoomDatabase __db) {
        this.database = __db;
        // Backs insertEvent; the six values are bound in the column order of the INSERT text, so
        // the two must change together.
        this.insertionAdapter = (new EntityInsertionAdapter(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so an entity not yet saved (id 0) is not
                // stored with a literal 0 key; OR ABORT makes a constraint conflict throw instead
                // of replacing the row.
                return "INSERT OR ABORT INTO `taskCheckedListForGoogleCalendar` (`event_id`,`checked`,`customColor`,`startDateTime`,`hasCustomColor`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))";
            }

            public void bind(SupportSQLiteStatement statement, TaskCheckedListForGoogleCalendar entity) {
                statement.bindLong(1, entity.getEventId());
                statement.bindLong(2, entity.getChecked());
                // customColor and startDateTime are nullable columns, so a null field is bound as
                // SQL NULL rather than unboxed, which would throw NullPointerException.
                if (entity.getCustomColor() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.getCustomColor().intValue());
                }

                if (entity.getStartDateTime() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, entity.getStartDateTime());
                }

                statement.bindLong(5, entity.getHasCustomColor());
                statement.bindLong(6, entity.getId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                this.bind(statement, (TaskCheckedListForGoogleCalendar) entity);
            }
        });
        this.updateAdapter = (new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                // The id is written back into itself, so this statement can change every other
                // column but never moves a row to a new key.
                return "UPDATE OR ABORT `taskCheckedListForGoogleCalendar` SET `event_id` = ?,`checked` = ?,`customColor` = ?,`startDateTime` = ?,`hasCustomColor` = ?,`id` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement statement, TaskCheckedListForGoogleCalendar entity) {
                statement.bindLong(1, entity.getEventId());
                statement.bindLong(2, entity.getChecked());
                if (entity.getCustomColor() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, entity.getCustomColor().intValue());
                }

                if (entity.getStartDateTime() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, entity.getStartDateTime());
                }

                statement.bindLong(5, entity.getHasCustomColor());
                // Slot 6 sets id and slot 7 selects the row by it; both get the same value, so a
                // row is matched and rewritten under the same id.
                statement.bindLong(6, entity.getId());
                statement.bindLong(7, entity.getId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                this.bind(statement, (TaskCheckedListForGoogleCalendar) entity);
            }
        });
        this.updateCheckedStatement = (new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // SQL equality never matches NULL, so rows whose startDateTime is NULL cannot be
                // checked or unchecked through this statement.
                return "UPDATE taskCheckedListForGoogleCalendar SET checked = ? WHERE event_id = ? AND startDateTime = ?";
            }
        });
        this.updateColorStatement = (new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The WHERE clause has no date term, so every stored occurrence of the event gets
                // the same color flags.
                return "UPDATE taskCheckedListForGoogleCalendar SET hasCustomColor = ?, customColor = ? WHERE event_id = ?";
            }
        });
        this.deleteAfterStatement = (new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Example: with cutoff 1000 and rows at 900, 1000 and 1500, the rows at 1000 and
                // 1500 are deleted and 900 stays; rows with NULL startDateTime are never matched.
                return "DELETE FROM taskCheckedListForGoogleCalendar WHERE event_id = ? AND startDateTime >= ?";
            }
        });
        this.deleteByEventStatement = (new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM taskCheckedListForGoogleCalendar WHERE event_id = ?";
            }
        });
        this.deleteByEventAndDateStatement = (new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM taskCheckedListForGoogleCalendar WHERE event_id = ? AND startDateTime = ?";
            }
        });
    }

    // This DAO needs no type converters.
    public static List getEmptyList() {
        return Collections.emptyList();
    }

    @Override
    public List findByEventId(int eventId) {
        String sql = "SELECT * FROM taskCheckedListForGoogleCalendar WHERE event_id = ?";
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        statement.bindLong(1, eventId);
        // Fails before touching the database if called inside a suspending Room transaction, where
        // this blocking call is not allowed.
        this.database.assertNotSuspendingTransaction();
        List result = null;
        Cursor cursor = DBUtil.query(this.database, statement, false, null);

        try {
            // idIndex holds the event_id column while rowIdIndex holds id; mixing them up would
            // swap the event key and the row key in the built entity.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_id");
            int checkedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "checked");
            int customColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customColor");
            int startDateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startDateTime");
            int hasCustomColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hasCustomColor");
            int rowIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            // Sizing the list from the cursor count avoids regrowing it while rows are added.
            List viewList = new ArrayList(cursor.getCount());

            while (cursor.moveToNext()) {
                int eventId_1 = cursor.getInt(idIndex);
                int checked = cursor.getInt(checkedIndex);
                // isNull is checked first because getInt on a NULL column returns 0, which would
                // be indistinguishable from a real stored value of 0.
                Integer customColorNullable = cursor.isNull(customColorIndex) ? null : Integer.valueOf(cursor.getInt(customColorIndex));

                Long startDateTimeNullable = cursor.isNull(startDateTimeIndex) ? null : Long.valueOf(cursor.getLong(startDateTimeIndex));

                int hasCustomColor = cursor.getInt(hasCustomColorIndex);
                int id = cursor.getInt(rowIdIndex);
                TaskCheckedListForGoogleCalendar item = new TaskCheckedListForGoogleCalendar(eventId_1, checked, customColorNullable, startDateTimeNullable, hasCustomColor, id);
                viewList.add(item);
            }

            // Assigned only after the loop finishes, so an exception while reading leaves nothing
            // half-built to return.
            result = viewList;
        } finally {
            // Closing the cursor and releasing the pooled query in finally keeps both from leaking
            // when a column lookup throws.
            cursor.close();
            statement.release();
        }

        return result;
    }

    @Override
    public TaskCheckedListForGoogleCalendar findByRange(int eventId, long startDateTime, long endDateTime) {
        // Both bounds are inclusive: with start 100 and end 200, rows at 100, 150 and 200 all
        // match.
        String sql = "SELECT * FROM taskCheckedListForGoogleCalendar WHERE event_id = ? AND startDateTime >= ? AND startDateTime <= ?";
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 3);
        statement.bindLong(1, eventId);
        statement.bindLong(2, startDateTime);
        statement.bindLong(3, endDateTime);
        this.database.assertNotSuspendingTransaction();
        TaskCheckedListForGoogleCalendar result = null;
        Cursor cursor = DBUtil.query(this.database, statement, false, null);

        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_id");
            int checkedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "checked");
            int customColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customColor");
            int startDateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startDateTime");
            int hasCustomColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hasCustomColor");
            int rowIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");

            // Only the first matching row is read; the query has no ORDER BY, so when several
            // occurrences fall in the range, which one comes back is not fixed. With no match the
            // result stays null.
            if (cursor.moveToFirst()) {
                int eventId_1 = cursor.getInt(idIndex);
                int checked = cursor.getInt(checkedIndex);
                Integer customColorNullable = cursor.isNull(customColorIndex) ? null : Integer.valueOf(cursor.getInt(customColorIndex));

                Long startDateTimeNullable = cursor.isNull(startDateTimeIndex) ? null : Long.valueOf(cursor.getLong(startDateTimeIndex));

                int hasCustomColor = cursor.getInt(hasCustomColorIndex);
                int id = cursor.getInt(rowIdIndex);
                TaskCheckedListForGoogleCalendar item = new TaskCheckedListForGoogleCalendar(eventId_1, checked, customColorNullable, startDateTimeNullable, hasCustomColor, id);
                result = item;
            }
        } finally {
            cursor.close();
            statement.release();
        }

        return result;
    }

    @Override
    public int updateCustomColor(int eventId, int hasCustomColor, Integer customColor) {
        this.database.assertNotSuspendingTransaction();
        // The shared statement is reused across calls, so it must be handed back through release
        // in every path, which the finally below does.
        SupportSQLiteStatement statement = this.updateColorStatement.acquire();
        statement.bindLong(1, hasCustomColor);
        // A null color clears the stored color to NULL instead of unboxing and throwing.
        if (customColor == null) {
            statement.bindNull(2);
        } else {
            statement.bindLong(2, customColor.intValue());
        }

        statement.bindLong(3, eventId);
        // The statement is bound before the transaction starts, so a binding error never leaves an
        // open transaction behind.
        this.database.beginTransaction();

        int result;
        try {
            // The count returned is the number of rows matched, which is 0 when the event has no
            // stored rows.
            result = statement.executeUpdateDelete();
            // Without this call, endTransaction rolls the change back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Released only after the transaction has ended, so the statement is not reused while
            // its update may still be pending.
            this.updateColorStatement.release(statement);
        }

        return result;
    }

    @Override
    public int updateChecked(int eventId, long startDateTime, int checked) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.updateCheckedStatement.acquire();
        statement.bindLong(1, checked);
        statement.bindLong(2, eventId);
        // Slot order follows the SQL text, not the parameter order: checked first, then event_id,
        // then startDateTime.
        statement.bindLong(3, startDateTime);
        this.database.beginTransaction();

        int result;
        try {
            result = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateCheckedStatement.release(statement);
        }

        return result;
    }

    @Override
    public int deleteByEventId(int eventId) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteByEventStatement.acquire();
        // Returns how many rows were removed, 0 if the event had none.
        statement.bindLong(1, eventId);
        this.database.beginTransaction();

        int result;
        try {
            result = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByEventStatement.release(statement);
        }

        return result;
    }

    @Override
    public int deleteSince(int eventId, long minDateTime) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteAfterStatement.acquire();
        statement.bindLong(1, eventId);
        // minDateTime is compared in the same units as the stored startDateTime values, so callers
        // must pass it in those units.
        statement.bindLong(2, minDateTime);
        this.database.beginTransaction();

        int result;
        try {
            result = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAfterStatement.release(statement);
        }

        return result;
    }

    @Override
    public long insertEvent(TaskCheckedListForGoogleCalendar item) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        long result;
        try {
            // Returns the row id SQLite assigned, which is the generated key when the entity came
            // in with id 0; a constraint conflict throws and the transaction is rolled back.
            result = this.insertionAdapter.insertAndReturnId(item);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return result;
    }

    @Override
    public TaskCheckedListForGoogleCalendar findByEventAndStart(int eventId, long startDateTime) {
        // Exact-match lookup on event and start time; a NULL startDateTime can never match, and
        // when no row matches the method returns null.
        String sql = "SELECT * FROM taskCheckedListForGoogleCalendar WHERE event_id = ? AND startDateTime = ?";
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 2);
        statement.bindLong(1, eventId);
        statement.bindLong(2, startDateTime);
        this.database.assertNotSuspendingTransaction();
        TaskCheckedListForGoogleCalendar result = null;
        Cursor cursor = DBUtil.query(this.database, statement, false, null);

        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "event_id");
            int checkedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "checked");
            int customColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customColor");
            int startDateTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startDateTime");
            int hasCustomColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hasCustomColor");
            int rowIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");

            // Only the first row is mapped; if the table holds duplicates for this event and start
            // time, the rest are ignored.
            if (cursor.moveToFirst()) {
                int eventId_1 = cursor.getInt(idIndex);
                int checked = cursor.getInt(checkedIndex);
                Integer customColorNullable = cursor.isNull(customColorIndex) ? null : Integer.valueOf(cursor.getInt(customColorIndex));

                Long startDateTimeNullable = cursor.isNull(startDateTimeIndex) ? null : Long.valueOf(cursor.getLong(startDateTimeIndex));

                int hasCustomColor = cursor.getInt(hasCustomColorIndex);
                int id = cursor.getInt(rowIdIndex);
                TaskCheckedListForGoogleCalendar item = new TaskCheckedListForGoogleCalendar(eventId_1, checked, customColorNullable, startDateTimeNullable, hasCustomColor, id);
                result = item;
            }
        } finally {
            cursor.close();
            statement.release();
        }

        return result;
    }
}
