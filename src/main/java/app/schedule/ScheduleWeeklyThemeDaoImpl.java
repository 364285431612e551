/*
 * Runs the weekly theme operations against a RoomDatabase. The constructor prepares one adapter or
 * shared statement per write. Each write binds its values and runs them in a transaction that is
 * marked successful only if the statement completes. Reads bind arguments into a pooled query,
 * resolve each column index by name and map each row back through the 24-value ScheduleWeeklyTheme
 * constructor plus setId. Cursors, pooled queries and shared statements are handed back in finally
 * blocks, so they are freed even when execution throws.
 */
package app.schedule;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ScheduleWeeklyThemeDaoImpl implements ScheduleWeeklyThemeDao {
  /**
   * Provides transactions, statement compilation and the query pool for every method below.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole objects with INSERT OR REPLACE; insert is the only method that uses it.
   */
  private final EntityInsertionAdapter<ScheduleWeeklyTheme> __insertionAdapterOfScheduleWeeklyTheme;

  private final EntityDeletionOrUpdateAdapter<ScheduleWeeklyTheme> __deletionAdapterOfScheduleWeeklyTheme;

  /**
   * Writes every column of an object to the row with the same id; update is the only method that
   * uses it.
   */
  private final EntityDeletionOrUpdateAdapter<ScheduleWeeklyTheme> __updateAdapterOfScheduleWeeklyTheme;

  /**
   * Reused across calls through acquire and release rather than compiled from scratch each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateYearAndWeek;

  /**
   * Shared the same way for deletion by widget id.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByAppWidgetId;

  /**
   * Only defines the SQL and the binding for each write; nothing touches the database until a
   * method is called.
   */
  public ScheduleWeeklyThemeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScheduleWeeklyTheme = new EntityInsertionAdapter<ScheduleWeeklyTheme>(__db) {
      @Override
      public String createQuery() {
        // The column order here must match the bind indexes below. nullif sends an id of 0 as NULL
        // rather than storing 0, and any other id is written as given. OR REPLACE first removes
        // any existing row that clashes on a unique constraint.
        return "INSERT OR REPLACE INTO `ScheduleWeeklyTheme` (`theme`,`widgetCornerRadius`,`headerColor`,`cell1Color`,`cell2Color`,`todayAreaColor`,`backgroundOpacity`,`showLineBottomOfHeader`,`lineBottomOfHeaderColor`,`lineOpacity`,`headerTitleTextColor`,`headerSubtitleTextColor`,`headerIconColor`,`weekdayTextColor`,`saturdayTextColor`,`sundayTextColor`,`eventCountColor`,`bottomButtonColor`,`textAndIconOpacity`,`menuTextSize`,`contentTextSize`,`selectedWeekOfYear`,`appWidgetId`,`selectedYear`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScheduleWeeklyTheme value) {
        stmt.bindLong(1, value.getTheme());
        stmt.bindLong(2, value.getWidgetCornerRadius());
        stmt.bindLong(3, value.getHeaderColor());
        stmt.bindLong(4, value.getCell1Color());
        stmt.bindLong(5, value.getCell2Color());
        stmt.bindLong(6, value.getTodayAreaColor());
        stmt.bindLong(7, value.getBackgroundOpacity());
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 or 0, and reads turn any nonzero
        // value back into true.
        _tmp = value.getShowLineBottomOfHeader() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.getLineBottomOfHeaderColor());
        stmt.bindLong(10, value.getLineOpacity());
        stmt.bindLong(11, value.getHeaderTitleTextColor());
        stmt.bindLong(12, value.getHeaderSubtitleTextColor());
        stmt.bindLong(13, value.getHeaderIconColor());
        stmt.bindLong(14, value.getWeekdayTextColor());
        stmt.bindLong(15, value.getSaturdayTextColor());
        stmt.bindLong(16, value.getSundayTextColor());
        stmt.bindLong(17, value.getEventCountColor());
        stmt.bindLong(18, value.getBottomButtonColor());
        stmt.bindLong(19, value.getTextAndIconOpacity());
        stmt.bindLong(20, value.getMenuTextSize());
        stmt.bindLong(21, value.getContentTextSize());
        stmt.bindLong(22, value.getSelectedWeekOfYear());
        stmt.bindLong(23, value.getAppWidgetId());
        stmt.bindLong(24, value.getSelectedYear());
        stmt.bindLong(25, value.getId());
      }
    };
    this.__deletionAdapterOfScheduleWeeklyTheme = new EntityDeletionOrUpdateAdapter<ScheduleWeeklyTheme>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ScheduleWeeklyTheme` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScheduleWeeklyTheme value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfScheduleWeeklyTheme = new EntityDeletionOrUpdateAdapter<ScheduleWeeklyTheme>(__db) {
      @Override
      public String createQuery() {
        // The same id is both assigned in slot 25 and matched in slot 26, so the key itself never
        // changes. OR ABORT makes any constraint clash throw and undo this statement.
        return "UPDATE OR ABORT `ScheduleWeeklyTheme` SET `theme` = ?,`widgetCornerRadius` = ?,`headerColor` = ?,`cell1Color` = ?,`cell2Color` = ?,`todayAreaColor` = ?,`backgroundOpacity` = ?,`showLineBottomOfHeader` = ?,`lineBottomOfHeaderColor` = ?,`lineOpacity` = ?,`headerTitleTextColor` = ?,`headerSubtitleTextColor` = ?,`headerIconColor` = ?,`weekdayTextColor` = ?,`saturdayTextColor` = ?,`sundayTextColor` = ?,`eventCountColor` = ?,`bottomButtonColor` = ?,`textAndIconOpacity` = ?,`menuTextSize` = ?,`contentTextSize` = ?,`selectedWeekOfYear` = ?,`appWidgetId` = ?,`selectedYear` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScheduleWeeklyTheme value) {
        stmt.bindLong(1, value.getTheme());
        stmt.bindLong(2, value.getWidgetCornerRadius());
        stmt.bindLong(3, value.getHeaderColor());
        stmt.bindLong(4, value.getCell1Color());
        stmt.bindLong(5, value.getCell2Color());
        stmt.bindLong(6, value.getTodayAreaColor());
        stmt.bindLong(7, value.getBackgroundOpacity());
        final int _tmp;
        _tmp = value.getShowLineBottomOfHeader() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.getLineBottomOfHeaderColor());
        stmt.bindLong(10, value.getLineOpacity());
        stmt.bindLong(11, value.getHeaderTitleTextColor());
        stmt.bindLong(12, value.getHeaderSubtitleTextColor());
        stmt.bindLong(13, value.getHeaderIconColor());
        stmt.bindLong(14, value.getWeekdayTextColor());
        stmt.bindLong(15, value.getSaturdayTextColor());
        stmt.bindLong(16, value.getSundayTextColor());
        stmt.bindLong(17, value.getEventCountColor());
        stmt.bindLong(18, value.getBottomButtonColor());
        stmt.bindLong(19, value.getTextAndIconOpacity());
        stmt.bindLong(20, value.getMenuTextSize());
        stmt.bindLong(21, value.getContentTextSize());
        stmt.bindLong(22, value.getSelectedWeekOfYear());
        stmt.bindLong(23, value.getAppWidgetId());
        stmt.bindLong(24, value.getSelectedYear());
        stmt.bindLong(25, value.getId());
        // Slot 26 fills the WHERE clause. If no row has this id, nothing changes and no error is
        // raised.
        stmt.bindLong(26, value.getId());
      }
    };
    this.__preparedStmtOfUpdateYearAndWeek = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE ScheduleWeeklyTheme SET selectedYear = ?, selectedWeekOfYear = ? WHERE appWidgetId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByAppWidgetId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ScheduleWeeklyTheme WHERE appWidgetId = ?";
        return _query;
      }
    };
  }

  /**
   * Every column maps to an int or a boolean, so no type converter classes are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final ScheduleWeeklyTheme theme) {
    // Fails fast if this blocking call is made from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If this throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
      // the write back.
      __insertionAdapterOfScheduleWeeklyTheme.insert(theme);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ScheduleWeeklyTheme theme) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of changed rows, but that count is dropped, so a missing row
      // goes unnoticed by the caller.
      __updateAdapterOfScheduleWeeklyTheme.handle(theme);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateYearAndWeek(final int selectedYear, final int selectedWeekOfYear,
      final int appWidgetId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction starts, in the SQL order: year, week,
    // widget id. For example, arguments (Y, 15, 7) set every row with appWidgetId 7 to week 15 of
    // year Y.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateYearAndWeek.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, selectedYear);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, selectedWeekOfYear);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, appWidgetId);
    __db.beginTransaction();
    try {
      // Changes every row carrying this widget id, not just one; matching zero rows is not an
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release runs after the transaction ends, even on failure, so the shared statement is free
      // for the next call.
      __preparedStmtOfUpdateYearAndWeek.release(_stmt);
    }
  }

  @Override
  public void deleteByAppWidgetId(final int appWidgetId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAppWidgetId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, appWidgetId);
    __db.beginTransaction();
    try {
      // Removes all rows with this widget id; finding none is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByAppWidgetId.release(_stmt);
    }
  }

  @Override
  public ScheduleWeeklyTheme getByAppWidgetId(final int appWidgetId) {
    final String _sql = "SELECT * FROM ScheduleWeeklyTheme WHERE appWidgetId = ? LIMIT 1";
    // Takes a pooled query with a single argument slot; it is returned to the pool in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appWidgetId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name, so table column order does not matter; a missing column
      // throws.
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfWidgetCornerRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetCornerRadius");
      final int _cursorIndexOfHeaderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerColor");
      final int _cursorIndexOfCell1Color = CursorUtil.getColumnIndexOrThrow(_cursor, "cell1Color");
      final int _cursorIndexOfCell2Color = CursorUtil.getColumnIndexOrThrow(_cursor, "cell2Color");
      final int _cursorIndexOfTodayAreaColor = CursorUtil.getColumnIndexOrThrow(_cursor, "todayAreaColor");
      final int _cursorIndexOfBackgroundOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundOpacity");
      final int _cursorIndexOfShowLineBottomOfHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "showLineBottomOfHeader");
      final int _cursorIndexOfLineBottomOfHeaderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "lineBottomOfHeaderColor");
      final int _cursorIndexOfLineOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "lineOpacity");
      final int _cursorIndexOfHeaderTitleTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTitleTextColor");
      final int _cursorIndexOfHeaderSubtitleTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerSubtitleTextColor");
      final int _cursorIndexOfHeaderIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerIconColor");
      final int _cursorIndexOfWeekdayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "weekdayTextColor");
      final int _cursorIndexOfSaturdayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "saturdayTextColor");
      final int _cursorIndexOfSundayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "sundayTextColor");
      final int _cursorIndexOfEventCountColor = CursorUtil.getColumnIndexOrThrow(_cursor, "eventCountColor");
      final int _cursorIndexOfBottomButtonColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bottomButtonColor");
      final int _cursorIndexOfTextAndIconOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "textAndIconOpacity");
      final int _cursorIndexOfMenuTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "menuTextSize");
      final int _cursorIndexOfContentTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTextSize");
      final int _cursorIndexOfSelectedWeekOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedWeekOfYear");
      final int _cursorIndexOfAppWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "appWidgetId");
      final int _cursorIndexOfSelectedYear = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedYear");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final ScheduleWeeklyTheme _result;
      // No row yields null, so callers must handle a widget with no saved theme. If several rows
      // share the widget id, LIMIT 1 keeps just one, and without ORDER BY which one is not fixed.
      if (_cursor.moveToFirst()) {
        // The 24 arguments follow the insert column order without id. The flag column becomes true
        // for any nonzero value.
        _result = new ScheduleWeeklyTheme(_cursor.getInt(_cursorIndexOfTheme),_cursor.getInt(_cursorIndexOfWidgetCornerRadius),_cursor.getInt(_cursorIndexOfHeaderColor),_cursor.getInt(_cursorIndexOfCell1Color),_cursor.getInt(_cursorIndexOfCell2Color),_cursor.getInt(_cursorIndexOfTodayAreaColor),_cursor.getInt(_cursorIndexOfBackgroundOpacity),_cursor.getInt(_cursorIndexOfShowLineBottomOfHeader) != 0,_cursor.getInt(_cursorIndexOfLineBottomOfHeaderColor),_cursor.getInt(_cursorIndexOfLineOpacity),_cursor.getInt(_cursorIndexOfHeaderTitleTextColor),_cursor.getInt(_cursorIndexOfHeaderSubtitleTextColor),_cursor.getInt(_cursorIndexOfHeaderIconColor),_cursor.getInt(_cursorIndexOfWeekdayTextColor),_cursor.getInt(_cursorIndexOfSaturdayTextColor),_cursor.getInt(_cursorIndexOfSundayTextColor),_cursor.getInt(_cursorIndexOfEventCountColor),_cursor.getInt(_cursorIndexOfBottomButtonColor),_cursor.getInt(_cursorIndexOfTextAndIconOpacity),_cursor.getInt(_cursorIndexOfMenuTextSize),_cursor.getInt(_cursorIndexOfContentTextSize),_cursor.getInt(_cursorIndexOfSelectedWeekOfYear),_cursor.getInt(_cursorIndexOfAppWidgetId),_cursor.getInt(_cursorIndexOfSelectedYear));
        // id is not a constructor argument, so it is read from its own column and set afterwards.
        _result.setId(_cursor.getInt(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ScheduleWeeklyTheme> getByAppWidgetIds(final int[] appWidgetIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM ScheduleWeeklyTheme WHERE appWidgetId IN (");
    final int _inputSize = appWidgetIds.length;
    // Adds one placeholder per array element. For example, {4, 9, 12} gives IN (?,?,?), with 4, 9
    // and 12 bound to slots 1 to 3 by the loop below.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No arguments come before the IN list, so the slot count equals the array length.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A repeated id takes an extra slot, but a matching row is still returned only once, because
    // IN tests membership.
    for (int _item : appWidgetIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    // The read runs outside an explicit transaction; the cursor is closed and the query released
    // in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfWidgetCornerRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetCornerRadius");
      final int _cursorIndexOfHeaderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerColor");
      final int _cursorIndexOfCell1Color = CursorUtil.getColumnIndexOrThrow(_cursor, "cell1Color");
      final int _cursorIndexOfCell2Color = CursorUtil.getColumnIndexOrThrow(_cursor, "cell2Color");
      final int _cursorIndexOfTodayAreaColor = CursorUtil.getColumnIndexOrThrow(_cursor, "todayAreaColor");
      final int _cursorIndexOfBackgroundOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundOpacity");
      final int _cursorIndexOfShowLineBottomOfHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "showLineBottomOfHeader");
      final int _cursorIndexOfLineBottomOfHeaderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "lineBottomOfHeaderColor");
      final int _cursorIndexOfLineOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "lineOpacity");
      final int _cursorIndexOfHeaderTitleTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTitleTextColor");
      final int _cursorIndexOfHeaderSubtitleTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerSubtitleTextColor");
      final int _cursorIndexOfHeaderIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerIconColor");
      final int _cursorIndexOfWeekdayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "weekdayTextColor");
      final int _cursorIndexOfSaturdayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "saturdayTextColor");
      final int _cursorIndexOfSundayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "sundayTextColor");
      final int _cursorIndexOfEventCountColor = CursorUtil.getColumnIndexOrThrow(_cursor, "eventCountColor");
      final int _cursorIndexOfBottomButtonColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bottomButtonColor");
      final int _cursorIndexOfTextAndIconOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "textAndIconOpacity");
      final int _cursorIndexOfMenuTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "menuTextSize");
      final int _cursorIndexOfContentTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTextSize");
      final int _cursorIndexOfSelectedWeekOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedWeekOfYear");
      final int _cursorIndexOfAppWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "appWidgetId");
      final int _cursorIndexOfSelectedYear = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedYear");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // The list is presized to the cursor's row count. Rows arrive in the database's order, not
      // the order of appWidgetIds.
      final List<ScheduleWeeklyTheme> _result = new ArrayList<ScheduleWeeklyTheme>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ScheduleWeeklyTheme _item_1;
        _item_1 = new ScheduleWeeklyTheme(_cursor.getInt(_cursorIndexOfTheme),_cursor.getInt(_cursorIndexOfWidgetCornerRadius),_cursor.getInt(_cursorIndexOfHeaderColor),_cursor.getInt(_cursorIndexOfCell1Color),_cursor.getInt(_cursorIndexOfCell2Color),_cursor.getInt(_cursorIndexOfTodayAreaColor),_cursor.getInt(_cursorIndexOfBackgroundOpacity),_cursor.getInt(_cursorIndexOfShowLineBottomOfHeader) != 0,_cursor.getInt(_cursorIndexOfLineBottomOfHeaderColor),_cursor.getInt(_cursorIndexOfLineOpacity),_cursor.getInt(_cursorIndexOfHeaderTitleTextColor),_cursor.getInt(_cursorIndexOfHeaderSubtitleTextColor),_cursor.getInt(_cursorIndexOfHeaderIconColor),_cursor.getInt(_cursorIndexOfWeekdayTextColor),_cursor.getInt(_cursorIndexOfSaturdayTextColor),_cursor.getInt(_cursorIndexOfSundayTextColor),_cursor.getInt(_cursorIndexOfEventCountColor),_cursor.getInt(_cursorIndexOfBottomButtonColor),_cursor.getInt(_cursorIndexOfTextAndIconOpacity),_cursor.getInt(_cursorIndexOfMenuTextSize),_cursor.getInt(_cursorIndexOfContentTextSize),_cursor.getInt(_cursorIndexOfSelectedWeekOfYear),_cursor.getInt(_cursorIndexOfAppWidgetId),_cursor.getInt(_cursorIndexOfSelectedYear));
        // As in the single lookup, id is set after construction because the constructor does not
        // take it.
        _item_1.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
