/*
 * Stores and reads widget themes in the ScheduleYearlyTheme table of a Room database. The
 * constructor builds an insert adapter, an update adapter and two shared SQL statements once, and
 * the write methods reuse them. Each write method runs its statement inside a transaction that
 * commits only when the statement returns normally. findByAppWidgetId turns the first row for a
 * widget id into a ThemeInfo and sets its id afterwards. The five query methods each first assert
 * that they are not called inside a suspending transaction.
 */
package app.widget.db;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ScheduleYearlyThemeDao_Impl implements ScheduleYearlyThemeDao {
    // Database that every statement, query and transaction below runs against.
    private final RoomDatabase __db;

    // Raw-typed, so its bind(Object) overload casts to ThemeInfo and hands off to the typed bind.
    private final EntityInsertionAdapter __insertionAdapterOfYearlyTheme;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfYearlyTheme;

    // Binds the full row plus the id for the WHERE clause; handle runs one update per call.
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfYearlyTheme;

    // Compiled once and reused; acquire and release must pair around each use.
    private final SharedSQLiteStatement __updateSelectionStatement;

    private final SharedSQLiteStatement __deleteStatement;

    public ScheduleYearlyThemeDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfYearlyTheme = new EntityInsertionAdapter(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE replaces a row it conflicts with instead of failing. nullif(?,
                // 0) sends NULL in place of an id of 0, while any other id is stored as given.
                return "INSERT OR REPLACE INTO `ScheduleYearlyTheme` (`theme`,`quarterMode`,`widgetCornerRadius`,`headerColor`,`monthAreaColor`,`todayOutlineColor`,`priorityOpacity`,`backgroundOpacity`,`showLineBottomOfHeader`,`lineBottomOfHeaderColor`,`monthAreaBorderColor`,`lineOpacity`,`headerTextColor`,`headerIconColor`,`dayTextColor`,`saturdayTextColor`,`sundayTextColor`,`textAndIconOpacity`,`textSize`,`contentSize`,`appWidgetId`,`selectedYear`,`selectedQuarterIndex`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                bind(stmt, (ThemeInfo) value);
            }

            // Positions 1 to 24 must follow the column list in createQuery; id goes last, into the
            // nullif placeholder.
            public void bind(SupportSQLiteStatement stmt, ThemeInfo value) {
                stmt.bindLong(1, value.getTheme());
                stmt.bindLong(2, value.getQuarterMode());
                stmt.bindLong(3, value.getWidgetCornerRadius());
                stmt.bindLong(4, value.getHeaderColor());
                stmt.bindLong(5, value.getMonthAreaColor());
                stmt.bindLong(6, value.getTodayOutlineColor());
                stmt.bindLong(7, value.getPriorityOpacity());
                stmt.bindLong(8, value.getBackgroundOpacity());
                // The boolean is stored as 1 or 0; findByAppWidgetId reads any nonzero value back
                // as true.
                final int _tmp = value.getShowLineBottomOfHeader() ? 1 : 0;
                stmt.bindLong(9, _tmp);
                stmt.bindLong(10, value.getLineBottomOfHeaderColor());
                stmt.bindLong(11, value.getMonthAreaBorderColor());
                stmt.bindLong(12, value.getLineOpacity());
                stmt.bindLong(13, value.getHeaderTextColor());
                stmt.bindLong(14, value.getHeaderIconColor());
                stmt.bindLong(15, value.getDayTextColor());
                stmt.bindLong(16, value.getSaturdayTextColor());
                stmt.bindLong(17, value.getSundayTextColor());
                stmt.bindLong(18, value.getTextAndIconOpacity());
                stmt.bindLong(19, value.getTextSize());
                stmt.bindLong(20, value.getContentSize());
                stmt.bindLong(21, value.getAppWidgetId());
                stmt.bindLong(22, value.getSelectedYear());
                stmt.bindLong(23, value.getSelectedQuarterIndex());
                stmt.bindLong(24, value.getId());
            }
        };
        this.__deletionAdapterOfYearlyTheme = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `ScheduleYearlyTheme` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                bind(stmt, (ThemeInfo) value);
            }

            public void bind(SupportSQLiteStatement stmt, ThemeInfo value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfYearlyTheme = new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT matches the row by id, the 25th binding, and also writes id as
                // the 24th, so the row keeps its id; a constraint violation aborts the statement.
                return "UPDATE OR ABORT `ScheduleYearlyTheme` SET `theme` = ?,`quarterMode` = ?,`widgetCornerRadius` = ?,`headerColor` = ?,`monthAreaColor` = ?,`todayOutlineColor` = ?,`priorityOpacity` = ?,`backgroundOpacity` = ?,`showLineBottomOfHeader` = ?,`lineBottomOfHeaderColor` = ?,`monthAreaBorderColor` = ?,`lineOpacity` = ?,`headerTextColor` = ?,`headerIconColor` = ?,`dayTextColor` = ?,`saturdayTextColor` = ?,`sundayTextColor` = ?,`textAndIconOpacity` = ?,`textSize` = ?,`contentSize` = ?,`appWidgetId` = ?,`selectedYear` = ?,`selectedQuarterIndex` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                bind(stmt, (ThemeInfo) value);
            }

            // Positions 1 to 23 must match the SET list in the same order as the insert binder.
            public void bind(SupportSQLiteStatement stmt, ThemeInfo value) {
                stmt.bindLong(1, value.getTheme());
                stmt.bindLong(2, value.getQuarterMode());
                stmt.bindLong(3, value.getWidgetCornerRadius());
                stmt.bindLong(4, value.getHeaderColor());
                stmt.bindLong(5, value.getMonthAreaColor());
                stmt.bindLong(6, value.getTodayOutlineColor());
                stmt.bindLong(7, value.getPriorityOpacity());
                stmt.bindLong(8, value.getBackgroundOpacity());
                final int _tmp = value.getShowLineBottomOfHeader() ? 1 : 0;
                stmt.bindLong(9, _tmp);
                stmt.bindLong(10, value.getLineBottomOfHeaderColor());
                stmt.bindLong(11, value.getMonthAreaBorderColor());
                stmt.bindLong(12, value.getLineOpacity());
                stmt.bindLong(13, value.getHeaderTextColor());
                stmt.bindLong(14, value.getHeaderIconColor());
                stmt.bindLong(15, value.getDayTextColor());
                stmt.bindLong(16, value.getSaturdayTextColor());
                stmt.bindLong(17, value.getSundayTextColor());
                stmt.bindLong(18, value.getTextAndIconOpacity());
                stmt.bindLong(19, value.getTextSize());
                stmt.bindLong(20, value.getContentSize());
                stmt.bindLong(21, value.getAppWidgetId());
                stmt.bindLong(22, value.getSelectedYear());
                stmt.bindLong(23, value.getSelectedQuarterIndex());
                stmt.bindLong(24, value.getId());
                // Second binding of id fills the WHERE clause.
                stmt.bindLong(25, value.getId());
            }
        };
        this.__updateSelectionStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Changes only the two selection columns, in every row with that widget id; the
                // other theme values stay as stored.
                return "UPDATE ScheduleYearlyTheme SET selectedYear = ?, selectedQuarterIndex = ? WHERE appWidgetId = ?";
            }
        };
        this.__deleteStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes rows by widget id, not by row id, so every row for that widget goes.
                return "DELETE FROM ScheduleYearlyTheme WHERE appWidgetId = ?";
            }
        };
    }

    // Lists no type converters; each column is bound as a long.
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(final ThemeInfo themeInfo) {
        // Fails fast when called from inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        // __db.endTransaction() sits in finally, so it runs even when the write throws, while __db.setTransactionSuccessful() is
        // reached only on success.
        try {
            // The insert returns nothing here, so a generated id is not written back into
            // themeInfo.
            __insertionAdapterOfYearlyTheme.insert(themeInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final ThemeInfo themeInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds and runs the update; if no row has the theme's id, the table is left
            // unchanged and no error is raised.
            __updateAdapterOfYearlyTheme.handle(themeInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final int appWidgetId) {
        __db.assertNotSuspendingTransaction();
        // The statement is bound before the transaction starts and stays acquired until the
        // finally block.
        final SupportSQLiteStatement _stmt = __deleteStatement.acquire();
        int _argIndex = 1;
        // Bind indexes are 1-based; index 1 is the single placeholder in the DELETE.
        _stmt.bindLong(_argIndex, appWidgetId);
        __db.beginTransaction();
        // h(_stmt) runs in finally, after __db.endTransaction(), whether or not execution throws.
        try {
            // Zero matching rows is not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __deleteStatement.release(_stmt);
        }
    }

    @Override
    public ThemeInfo findByAppWidgetId(final int appWidgetId) {
        // LIMIT 1 keeps only the first matching row, if there is one.
        final String _sql = "SELECT * FROM ScheduleYearlyTheme WHERE appWidgetId = ? LIMIT 1";
        // Pooled query with one argument slot; release in finally returns it for reuse.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, appWidgetId);
        __db.assertNotSuspendingTransaction();
        // The cursor is not copied into memory, and no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, so SELECT * order does not matter; a
            // missing column throws before any row is read.
            final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
            final int _cursorIndexOfQuarterMode = CursorUtil.getColumnIndexOrThrow(_cursor, "quarterMode");
            final int _cursorIndexOfWidgetCornerRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetCornerRadius");
            final int _cursorIndexOfHeaderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerColor");
            final int _cursorIndexOfMonthAreaColor = CursorUtil.getColumnIndexOrThrow(_cursor, "monthAreaColor");
            final int _cursorIndexOfTodayOutlineColor = CursorUtil.getColumnIndexOrThrow(_cursor, "todayOutlineColor");
            final int _cursorIndexOfPriorityOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "priorityOpacity");
            final int _cursorIndexOfBackgroundOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundOpacity");
            final int _cursorIndexOfShowLineBottomOfHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "showLineBottomOfHeader");
            final int _cursorIndexOfLineBottomOfHeaderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "lineBottomOfHeaderColor");
            final int _cursorIndexOfMonthAreaBorderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "monthAreaBorderColor");
            final int _cursorIndexOfLineOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "lineOpacity");
            final int _cursorIndexOfHeaderTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColor");
            final int _cursorIndexOfHeaderIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerIconColor");
            final int _cursorIndexOfDayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "dayTextColor");
            final int _cursorIndexOfSaturdayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "saturdayTextColor");
            final int _cursorIndexOfSundayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "sundayTextColor");
            final int _cursorIndexOfTextAndIconOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "textAndIconOpacity");
            final int _cursorIndexOfTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "textSize");
            final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "contentSize");
            final int _cursorIndexOfAppWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "appWidgetId");
            final int _cursorIndexOfSelectedYear = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedYear");
            final int _cursorIndexOfSelectedQuarterIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedQuarterIndex");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final ThemeInfo _result;
            // With no matching row the result is null, which upsert takes as no stored theme.
            if (_cursor.moveToFirst()) {
                final int _tmpTheme;
                _tmpTheme = _cursor.getInt(_cursorIndexOfTheme);
                final int _tmpQuarterMode;
                _tmpQuarterMode = _cursor.getInt(_cursorIndexOfQuarterMode);
                final int _tmpWidgetCornerRadius;
                _tmpWidgetCornerRadius = _cursor.getInt(_cursorIndexOfWidgetCornerRadius);
                final int _tmpHeaderColor;
                _tmpHeaderColor = _cursor.getInt(_cursorIndexOfHeaderColor);
                final int _tmpMonthAreaColor;
                _tmpMonthAreaColor = _cursor.getInt(_cursorIndexOfMonthAreaColor);
                final int _tmpTodayOutlineColor;
                _tmpTodayOutlineColor = _cursor.getInt(_cursorIndexOfTodayOutlineColor);
                final int _tmpPriorityOpacity;
                _tmpPriorityOpacity = _cursor.getInt(_cursorIndexOfPriorityOpacity);
                final int _tmpBackgroundOpacity;
                _tmpBackgroundOpacity = _cursor.getInt(_cursorIndexOfBackgroundOpacity);
                final boolean _tmpShowLineBottomOfHeader;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfShowLineBottomOfHeader);
                _tmpShowLineBottomOfHeader = _tmp != 0;
                final int _tmpLineBottomOfHeaderColor;
                _tmpLineBottomOfHeaderColor = _cursor.getInt(_cursorIndexOfLineBottomOfHeaderColor);
                final int _tmpMonthAreaBorderColor;
                _tmpMonthAreaBorderColor = _cursor.getInt(_cursorIndexOfMonthAreaBorderColor);
                final int _tmpLineOpacity;
                _tmpLineOpacity = _cursor.getInt(_cursorIndexOfLineOpacity);
                final int _tmpHeaderTextColor;
                _tmpHeaderTextColor = _cursor.getInt(_cursorIndexOfHeaderTextColor);
                final int _tmpHeaderIconColor;
                _tmpHeaderIconColor = _cursor.getInt(_cursorIndexOfHeaderIconColor);
                final int _tmpDayTextColor;
                _tmpDayTextColor = _cursor.getInt(_cursorIndexOfDayTextColor);
                final int _tmpSaturdayTextColor;
                _tmpSaturdayTextColor = _cursor.getInt(_cursorIndexOfSaturdayTextColor);
                final int _tmpSundayTextColor;
                _tmpSundayTextColor = _cursor.getInt(_cursorIndexOfSundayTextColor);
                final int _tmpTextAndIconOpacity;
                _tmpTextAndIconOpacity = _cursor.getInt(_cursorIndexOfTextAndIconOpacity);
                final int _tmpTextSize;
                _tmpTextSize = _cursor.getInt(_cursorIndexOfTextSize);
                final int _tmpContentSize;
                _tmpContentSize = _cursor.getInt(_cursorIndexOfContentSize);
                final int _tmpAppWidgetId;
                _tmpAppWidgetId = _cursor.getInt(_cursorIndexOfAppWidgetId);
                final int _tmpSelectedYear;
                _tmpSelectedYear = _cursor.getInt(_cursorIndexOfSelectedYear);
                final int _tmpSelectedQuarterIndex;
                _tmpSelectedQuarterIndex = _cursor.getInt(_cursorIndexOfSelectedQuarterIndex);
                // Argument order must match the ThemeInfo constructor, which takes no id.
                _result = new ThemeInfo(_tmpTheme,_tmpQuarterMode,_tmpWidgetCornerRadius,_tmpHeaderColor,_tmpMonthAreaColor,_tmpTodayOutlineColor,_tmpPriorityOpacity,_tmpBackgroundOpacity,_tmpShowLineBottomOfHeader,_tmpLineBottomOfHeaderColor,_tmpMonthAreaBorderColor,_tmpLineOpacity,_tmpHeaderTextColor,_tmpHeaderIconColor,_tmpDayTextColor,_tmpSaturdayTextColor,_tmpSundayTextColor,_tmpTextAndIconOpacity,_tmpTextSize,_tmpContentSize,_tmpAppWidgetId,_tmpSelectedYear,_tmpSelectedQuarterIndex);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                // The id is set separately; upsert copies it into the theme it updates, so it must
                // be the stored row's id.
                _result.setId(_tmpId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even when reading throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updateSelection(final int year, final int quarterIndex, final int appWidgetId) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired here; release in finally frees it for the next call.
        final SupportSQLiteStatement _stmt = __updateSelectionStatement.acquire();
        int _argIndex = 1;
        // Bindings follow the SQL: year, quarter index, then the widget id for the WHERE clause.
        _stmt.bindLong(_argIndex, year);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, quarterIndex);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, appWidgetId);
        __db.beginTransaction();
        try {
            // A widget with no stored row gets no update and no error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __updateSelectionStatement.release(_stmt);
        }
    }
}
