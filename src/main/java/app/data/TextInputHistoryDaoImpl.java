/*
 * Keeps a history of text entries per category in the TextInputHistory table, where a row is
 * identified by its text and category pair and carries a last-used date and a use count. Dates
 * pass through DateConverter to a nullable long timestamp on write and back to a Date on read, and
 * reads reject a row whose date converts to null. Single writes each run in their own transaction;
 * upsertByText wraps the interface's default logic in one outer transaction, and increaseCount
 * bumps the count directly in SQL. rawQuery returns a Flow that re-runs the caller's query
 * whenever the table changes, mapping each row through readEntity.
 */
package app.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import app.cursor.DateConverter;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import kotlinx.coroutines.flow.Flow;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class TextInputHistoryDaoImpl implements TextInputHistoryDao {
    /**
     * One converter instance serves every bind and read in this class, turning Date values into
     * nullable long timestamps and back.
     */
    private final DateConverter __dateConverter = new DateConverter();
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Backs deleteByCategory, which clears every entry of one category at once.
     */
    private final SharedSQLiteStatement deleteByCategoryStatement;
    private final EntityInsertionAdapter insertionAdapter;

    private final RoomDatabase database;

    /**
     * Backs increaseCount, which updates the row in place without reading it first.
     */
    private final SharedSQLiteStatement updateCountStatement;

    public TextInputHistoryDaoImpl(RoomDatabase __db) {
        this.database = __db;
        // Backs insert; OR ABORT makes a constraint conflict throw instead of overwriting the
        // existing row.
        this.insertionAdapter = (new EntityInsertionAdapter(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `TextInputHistory` (`text`,`category`,`lastUsedDate`,`count`) VALUES (?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement statement, TextInputHistory entity) {
                String textModel = entity.getText();
                if (textModel == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, textModel);
                }

                statement.bindLong(2, entity.getCategory());
                // The converter may yield null, in which case lastUsedDate is stored as SQL NULL.
                Long dateTime = __dateConverter.dateToTimestamp(entity.getLastUsedDate());
                if (dateTime == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, dateTime);
                }

                statement.bindLong(4, entity.getCount());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                this.bind(statement, (TextInputHistory) entity);
            }
        });
        // Rows are matched on text and category only, so any count or date held in the entity is
        // ignored when deleting.
        this.deleteAdapter = (new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `TextInputHistory` WHERE `text` = ? AND `category` = ?";
            }

            public void bind(SupportSQLiteStatement statement, TextInputHistory entity) {
                String textModel = entity.getText();
                // A null text binds NULL, and text = NULL matches no row, so deleting an entity
                // with null text removes nothing.
                if (textModel == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, textModel);
                }

                statement.bindLong(2, entity.getCategory());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                this.bind(statement, (TextInputHistory) entity);
            }
        });
        this.updateAdapter = (new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                // The row is found by text and category, which are also written back unchanged.
                return "UPDATE OR ABORT `TextInputHistory` SET `text` = ?,`category` = ?,`lastUsedDate` = ?,`count` = ? WHERE `text` = ? AND `category` = ?";
            }

            public void bind(SupportSQLiteStatement statement, TextInputHistory entity) {
                String textModel = entity.getText();
                if (textModel == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, textModel);
                }

                statement.bindLong(2, entity.getCategory());
                Long dateTime = __dateConverter.dateToTimestamp(entity.getLastUsedDate());
                if (dateTime == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, dateTime);
                }

                statement.bindLong(4, entity.getCount());
                // Slots 5 and 6 repeat the text and category bound in slots 1 and 2, because they
                // select the row being rewritten.
                if (textModel == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, textModel);
                }

                statement.bindLong(6, entity.getCategory());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object entity) {
                this.bind(statement, (TextInputHistory) entity);
            }
        });
        this.updateCountStatement = (new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Incrementing in SQL avoids a read-then-write race. Example: a row with count 3
                // becomes 4 and takes the new date; if no row matches, nothing is inserted and
                // nothing changes.
                return "UPDATE TextInputHistory SET count = count + 1, lastUsedDate = ? WHERE text = ? AND category = ?";
            }
        });
        this.deleteByCategoryStatement = (new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM TextInputHistory WHERE category = ?";
            }
        });
    }

    // Columns may be missing from a raw query's result; missing ones keep their defaults.
    private TextInputHistory readEntity(Cursor cursor) {
        int idIndex = CursorUtil.getColumnIndex(cursor, "text");
        int categoryId = CursorUtil.getColumnIndex(cursor, "category");
        int lastUsedDateId = CursorUtil.getColumnIndex(cursor, "lastUsedDate");
        int countId = CursorUtil.getColumnIndex(cursor, "count");
        String text = null;
        // CursorUtil.getColumnIndex returns -1 for an absent column, so each field is read only
        // when its column is present in the result.
        if (idIndex != -1 && !cursor.isNull(idIndex)) {
            text = cursor.getString(idIndex);
        }

        int category = 0;
        if (categoryId != -1) {
            category = cursor.getInt(categoryId);
        }

        Date _tmpLastUsedDate = null;
        // A present but NULL lastUsedDate is passed to the converter as null; an absent column
        // leaves the date null and skips the check below.
        if (lastUsedDateId != -1) {
            Long dateTime = cursor.isNull(lastUsedDateId) ? null : Long.valueOf(cursor.getLong(lastUsedDateId));

            _tmpLastUsedDate = this.__dateConverter.fromTimestamp(dateTime);
            // A row whose date cannot be turned into a Date is rejected with an exception instead
            // of yielding an entity without one.
            if (_tmpLastUsedDate == null) {
                throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
            }
        }

        int temp = 0;
        if (countId != -1) {
            temp = cursor.getInt(countId);
        }

        return new TextInputHistory(text, category, _tmpLastUsedDate, temp);
    }

    // This DAO needs no type converters.
    public static List getEmptyList() {
        return Collections.emptyList();
    }

    @Override
    public void deleteByCategory(int category) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteByCategoryStatement.acquire();
        statement.bindLong(1, category);
        this.database.beginTransaction();

        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByCategoryStatement.release(statement);
        }
    }

    @Override
    public Flow rawQuery(SupportSQLiteQuery query) {
        // The Flow is tied to this table, so any write to TextInputHistory makes it run the query
        // again and emit a fresh list.
        String[] tableNames = new String[]{"TextInputHistory"};
        return CoroutinesRoom.createFlow(this.database, false, tableNames, new Callable<List<TextInputHistory>>() {
            @Override
            public List<TextInputHistory> call() {
                // The query belongs to the caller and is only closed through its cursor here, not
                // released, so it can be run again on every re-emission.
                Cursor cursor = DBUtil.query(TextInputHistoryDaoImpl.this.database, query, false, null);

                List textInputHistories;
                try {
                    textInputHistories = new ArrayList(cursor.getCount());

                    while (cursor.moveToNext()) {
                        textInputHistories.add(TextInputHistoryDaoImpl.this.readEntity(cursor));
                    }
                } finally {
                    // The cursor is closed even when readEntity throws on a row with a null date.
                    cursor.close();
                }

                return textInputHistories;
            }
        });
    }

    @Override
    public void update(TextInputHistory textInputHistory) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        try {
            // Rewrites the date and count of the row with the entity's text and category; if no
            // row matches, nothing changes.
            this.updateAdapter.handle(textInputHistory);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void delete(TextInputHistory textInputHistory) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        try {
            // Deletes the row matching the entity's text and category, if one exists.
            this.deleteAdapter.handle(textInputHistory);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void insert(TextInputHistory textInputHistory) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        try {
            // A null text is bound as SQL NULL rather than rejected here.
            this.insertionAdapter.insert(textInputHistory);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void upsertByText(TextInputHistory textInputHistory) {
        // Any DAO methods the default body calls start their own transactions, which nest inside
        // this one, so its reads and writes commit together or are rolled back together.
        this.database.beginTransaction();

        try {
            // The upsert logic itself lives in the interface's default body; this method only adds
            // the transaction around it.
            TextInputHistoryDao.DefaultImpls.upsertByText(this, textInputHistory);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void increaseCount(String text, int category, Date lastUsedDate) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.updateCountStatement.acquire();
        Long dateTime = this.__dateConverter.dateToTimestamp(lastUsedDate);
        // The new last-used date may convert to null, in which case the row's date is cleared to
        // NULL.
        if (dateTime == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, dateTime);
        }

        // A null text is bound as NULL, and text = NULL matches no row, so the call then changes
        // nothing.
        if (text == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, text);
        }

        statement.bindLong(3, category);
        this.database.beginTransaction();

        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateCountStatement.release(statement);
        }
    }

    @Override
    public TextInputHistory findByTextAndCategory(String text, int category) {
        String sql = "SELECT * FROM TextInputHistory WHERE text = ? AND category = ?";
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 2);
        if (text == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, text);
        }

        statement.bindLong(2, category);
        this.database.assertNotSuspendingTransaction();
        TextInputHistory textInputHistoryNullable = null;
        Cursor cursor = DBUtil.query(this.database, statement, false, null);

        try {
            // Unlike readEntity, this query selects every column, so a missing one is treated as
            // an error through getColumnIndexOrThrow.
            int textId = CursorUtil.getColumnIndexOrThrow(cursor, "text");
            int categoryId = CursorUtil.getColumnIndexOrThrow(cursor, "category");
            int lastUsedDateId = CursorUtil.getColumnIndexOrThrow(cursor, "lastUsedDate");
            int countId = CursorUtil.getColumnIndexOrThrow(cursor, "count");
            if (cursor.moveToFirst()) {
                String _tmpText = null;
                if (!cursor.isNull(textId)) {
                    _tmpText = cursor.getString(textId);
                }

                int _tmpCategoryId = cursor.getInt(categoryId);
                // isNull is checked first so a NULL date reaches the converter as null rather than
                // as timestamp 0.
                Long _tmp = cursor.isNull(lastUsedDateId) ? null : Long.valueOf(cursor.getLong(lastUsedDateId));

                Date _tmpLastUsedDate = this.__dateConverter.fromTimestamp(_tmp);
                // A row whose date converts to null makes the lookup throw instead of returning an
                // entity without a date.
                if (_tmpLastUsedDate == null) {
                    throw new IllegalStateException("Expected non-null java.util.Date, but it was null.");
                }

                int _tmpCount = cursor.getInt(countId);
                textInputHistoryNullable = new TextInputHistory(_tmpText, _tmpCategoryId, _tmpLastUsedDate, _tmpCount);
            }
        } finally {
            // The cursor is closed and the pooled query released even when the date check throws.
            cursor.close();
            statement.release();
        }

        return textInputHistoryNullable;
    }
}
