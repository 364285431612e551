/*
 * Maps ScheduleMonthlyTheme objects to rows of the ScheduleMonthlyTheme table and back, all
 * through the one RoomDatabase handed to the constructor. The constructor only prepares reusable
 * statement objects, each supplying SQL text and a binder. Each write method first asserts it is
 * not inside a suspending transaction, binds its values, and runs inside its own begin,
 * mark-successful, end transaction. The two readers bind widget ids, walk a cursor and rebuild
 * entities column by column, closing the cursor and releasing the query in finally. update matches
 * a row by id, while updateSelectedDate and deleteByAppWidgetId match by appWidgetId, and the
 * interface's upsert chains getByAppWidgetId with insert or update.
 */
package app.schedule.theme;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

/**
 * Data access for ScheduleMonthlyTheme rows. Every column is an int: the three flags are written
 * as 1 or 0 and read back as true for any nonzero value. Adding or moving a column means
 * changing the SQL text, both bind
 * methods and both readers together, with positions kept aligned.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ScheduleMonthlyThemeDaoImpl implements ScheduleMonthlyThemeDao {
  // Shared by every method: the adapters and shared statements below are all built on this same
  // instance, and each method checks its transaction state before using it.
  private final RoomDatabase database;

  // Backs insert(); its bind fills all 30 placeholders of the INSERT text below, in the order of
  // that text's column list.
  private final EntityInsertionAdapter<ScheduleMonthlyTheme> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<ScheduleMonthlyTheme> deletionAdapter;

  // Backs update(); it rewrites every column of the row whose id equals the entity's getId().
  private final EntityDeletionOrUpdateAdapter<ScheduleMonthlyTheme> updateAdapter;

  // Held for the life of this object and acquired and released once per updateSelectedDate call;
  // its three placeholders are year, month, then widget id.
  private final SharedSQLiteStatement updateSelectedDateStatement;

  // Acquired and released once per deleteByAppWidgetId call; its single placeholder is the widget
  // id.
  private final SharedSQLiteStatement deleteByAppWidgetIdStatement;

  // Nothing is read or written here: each anonymous subclass only returns SQL text and, for the
  // adapters, a binder that the methods below use later.
  public ScheduleMonthlyThemeDaoImpl(RoomDatabase database) {
    this.database = database;
    // INSERT OR REPLACE means a new row that clashes with an existing one on the primary key or a
    // unique constraint deletes that row first, so inserting a theme whose getId() matches a
    // stored id overwrites that row instead of failing.
    this.insertionAdapter = new EntityInsertionAdapter<ScheduleMonthlyTheme>(database) {
      @Override
      public String createQuery() {
        // An id of 0 is stored as NULL so that SQLite assigns a new row id.
        return "INSERT OR REPLACE INTO `ScheduleMonthlyTheme` (`theme`,`isIndependentArea`,`widgetCornerRadius`,`headerColor`,`dateAreaColor`,`isMoreTransparentBeforeNextMonthArea`,`backgroundOpacity`,`showLineBottomOfHeader`,`lineBottomOfHeaderColor`,`dateAreaBorderColor`,`todayOutlineColor`,`lineOpacity`,`headerStyle`,`headerTextColor`,`headerIconColor`,`dayOfWeekWeekdayTextColor`,`dayOfWeekSaturdayTextColor`,`dayOfWeekSundayTextColor`,`weekdayTextColor`,`saturdayTextColor`,`sundayTextColor`,`eventCountAndLunarDateColor`,`bottomButtonColor`,`textAndIconOpacity`,`menuTextSize`,`contentTextSize`,`appWidgetId`,`selectedYear`,`selectedMonth`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
          ScheduleMonthlyTheme entity) {
        // Positions follow the INSERT column list one for one. Position 30 feeds nullif, so a
        // getId() of 0 asks for a fresh id.
        statement.bindLong(1, entity.getTheme());
        // Flags become 1 or 0 before binding; for example a theme with isIndependentArea() true
        // puts 1 at position 2, and one with it false puts 0 there.
        final int _tmp = entity.isIndependentArea() ? 1 : 0;
        statement.bindLong(2, _tmp);
        statement.bindLong(3, entity.getWidgetCornerRadius());
        statement.bindLong(4, entity.getHeaderColor());
        statement.bindLong(5, entity.getDateAreaColor());
        final int _tmp_1 = entity.isMoreTransparentBeforeNextMonthArea() ? 1 : 0;
        statement.bindLong(6, _tmp_1);
        statement.bindLong(7, entity.getBackgroundOpacity());
        final int _tmp_2 = entity.getShowLineBottomOfHeader() ? 1 : 0;
        statement.bindLong(8, _tmp_2);
        statement.bindLong(9, entity.getLineBottomOfHeaderColor());
        statement.bindLong(10, entity.getDateAreaBorderColor());
        statement.bindLong(11, entity.getTodayOutlineColor());
        statement.bindLong(12, entity.getLineOpacity());
        statement.bindLong(13, entity.getHeaderStyle());
        statement.bindLong(14, entity.getHeaderTextColor());
        statement.bindLong(15, entity.getHeaderIconColor());
        statement.bindLong(16, entity.getDayOfWeekWeekdayTextColor());
        statement.bindLong(17, entity.getDayOfWeekSaturdayTextColor());
        statement.bindLong(18, entity.getDayOfWeekSundayTextColor());
        statement.bindLong(19, entity.getWeekdayTextColor());
        statement.bindLong(20, entity.getSaturdayTextColor());
        statement.bindLong(21, entity.getSundayTextColor());
        statement.bindLong(22, entity.getEventCountAndLunarDateColor());
        statement.bindLong(23, entity.getBottomButtonColor());
        statement.bindLong(24, entity.getTextAndIconOpacity());
        statement.bindLong(25, entity.getMenuTextSize());
        statement.bindLong(26, entity.getContentTextSize());
        // Position 27 stores the widget id that getByAppWidgetId, getByAppWidgetIds,
        // updateSelectedDate and deleteByAppWidgetId later match on.
        statement.bindLong(27, entity.getAppWidgetId());
        statement.bindLong(28, entity.getSelectedYear());
        statement.bindLong(29, entity.getSelectedMonth());
        statement.bindLong(30, entity.getId());
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ScheduleMonthlyTheme>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ScheduleMonthlyTheme` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
          ScheduleMonthlyTheme entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ScheduleMonthlyTheme>(database) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint clash throw and undo this statement's change rather
        // than replace another row; the text has 31 placeholders, 30 for SET and one for the WHERE
        // id.
        return "UPDATE OR ABORT `ScheduleMonthlyTheme` SET `theme` = ?,`isIndependentArea` = ?,`widgetCornerRadius` = ?,`headerColor` = ?,`dateAreaColor` = ?,`isMoreTransparentBeforeNextMonthArea` = ?,`backgroundOpacity` = ?,`showLineBottomOfHeader` = ?,`lineBottomOfHeaderColor` = ?,`dateAreaBorderColor` = ?,`todayOutlineColor` = ?,`lineOpacity` = ?,`headerStyle` = ?,`headerTextColor` = ?,`headerIconColor` = ?,`dayOfWeekWeekdayTextColor` = ?,`dayOfWeekSaturdayTextColor` = ?,`dayOfWeekSundayTextColor` = ?,`weekdayTextColor` = ?,`saturdayTextColor` = ?,`sundayTextColor` = ?,`eventCountAndLunarDateColor` = ?,`bottomButtonColor` = ?,`textAndIconOpacity` = ?,`menuTextSize` = ?,`contentTextSize` = ?,`appWidgetId` = ?,`selectedYear` = ?,`selectedMonth` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement,
          ScheduleMonthlyTheme entity) {
        // Positions 1 to 30 repeat the insert binder one for one, so a column added to one binder
        // has to be added to the other at the same position.
        statement.bindLong(1, entity.getTheme());
        final int _tmp = entity.isIndependentArea() ? 1 : 0;
        statement.bindLong(2, _tmp);
        statement.bindLong(3, entity.getWidgetCornerRadius());
        statement.bindLong(4, entity.getHeaderColor());
        statement.bindLong(5, entity.getDateAreaColor());
        final int _tmp_1 = entity.isMoreTransparentBeforeNextMonthArea() ? 1 : 0;
        statement.bindLong(6, _tmp_1);
        statement.bindLong(7, entity.getBackgroundOpacity());
        final int _tmp_2 = entity.getShowLineBottomOfHeader() ? 1 : 0;
        statement.bindLong(8, _tmp_2);
        statement.bindLong(9, entity.getLineBottomOfHeaderColor());
        statement.bindLong(10, entity.getDateAreaBorderColor());
        statement.bindLong(11, entity.getTodayOutlineColor());
        statement.bindLong(12, entity.getLineOpacity());
        statement.bindLong(13, entity.getHeaderStyle());
        statement.bindLong(14, entity.getHeaderTextColor());
        statement.bindLong(15, entity.getHeaderIconColor());
        statement.bindLong(16, entity.getDayOfWeekWeekdayTextColor());
        statement.bindLong(17, entity.getDayOfWeekSaturdayTextColor());
        statement.bindLong(18, entity.getDayOfWeekSundayTextColor());
        statement.bindLong(19, entity.getWeekdayTextColor());
        statement.bindLong(20, entity.getSaturdayTextColor());
        statement.bindLong(21, entity.getSundayTextColor());
        statement.bindLong(22, entity.getEventCountAndLunarDateColor());
        statement.bindLong(23, entity.getBottomButtonColor());
        statement.bindLong(24, entity.getTextAndIconOpacity());
        statement.bindLong(25, entity.getMenuTextSize());
        statement.bindLong(26, entity.getContentTextSize());
        statement.bindLong(27, entity.getAppWidgetId());
        statement.bindLong(28, entity.getSelectedYear());
        statement.bindLong(29, entity.getSelectedMonth());
        statement.bindLong(30, entity.getId());
        // Position 30 sets `id` and position 31 picks the row, both from getId(), so the
        // row keeps its id.
        statement.bindLong(31, entity.getId());
      }
    };
    this.updateSelectedDateStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Matches on appWidgetId rather than id, so every row with that widget id gets the new
        // year and month, and no other column changes.
        final String _query = "UPDATE ScheduleMonthlyTheme SET selectedYear = ?, selectedMonth = ? WHERE appWidgetId = ?";
        return _query;
      }
    };
    this.deleteByAppWidgetIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Removes every row whose appWidgetId matches; when none match, the statement changes
        // nothing and does not throw.
        final String _query = "DELETE FROM ScheduleMonthlyTheme WHERE appWidgetId = ?";
        return _query;
      }
    };
  }

  // Returns an empty list because every column here is read and written as a plain int or a
  // boolean stored as an int, so no converter class takes part.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteByAppWidgetId(int appWidgetId) {
    // Runs before the statement is acquired, so a call from inside a suspending transaction fails
    // without taking a statement that would need releasing.
    this.database.assertNotSuspendingTransaction();
    // The statement taken here must go back through release in finally, on the success and the
    // failure path alike, so later calls can take it again.
    final SupportSQLiteStatement _stmt = this.deleteByAppWidgetIdStatement.acquire();
    // Binding happens before the transaction opens, so only the execute call sits inside it.
    _stmt.bindLong(1, appWidgetId);
    this.database.beginTransaction();
    try {
      // If executeUpdateDelete() throws, setTransactionSuccessful() is skipped and endTransaction()
      // still runs in finally.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteByAppWidgetIdStatement.release(_stmt);
    }
  }

  @Override
  public ScheduleMonthlyTheme getByAppWidgetId(int appWidgetId) {
    // LIMIT 1 returns a single row even when several share the widget id; with no ORDER BY, which
    // of them comes back is up to SQLite.
    final String _sql = "SELECT * FROM ScheduleMonthlyTheme WHERE appWidgetId = ? LIMIT 1";
    // Sized for the single widget id placeholder; it is released in finally once the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, appWidgetId);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Indexes are looked up by column name, so the column order of SELECT * does not matter; a
      // column missing from the table throws here, before any row is read.
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfIsIndependentArea = CursorUtil.getColumnIndexOrThrow(_cursor, "isIndependentArea");
      final int _cursorIndexOfWidgetCornerRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetCornerRadius");
      final int _cursorIndexOfHeaderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerColor");
      final int _cursorIndexOfDateAreaColor = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAreaColor");
      final int _cursorIndexOfIsMoreTransparentBeforeNextMonthArea = CursorUtil.getColumnIndexOrThrow(_cursor, "isMoreTransparentBeforeNextMonthArea");
      final int _cursorIndexOfBackgroundOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundOpacity");
      final int _cursorIndexOfShowLineBottomOfHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "showLineBottomOfHeader");
      final int _cursorIndexOfLineBottomOfHeaderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "lineBottomOfHeaderColor");
      final int _cursorIndexOfDateAreaBorderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAreaBorderColor");
      final int _cursorIndexOfTodayOutlineColor = CursorUtil.getColumnIndexOrThrow(_cursor, "todayOutlineColor");
      final int _cursorIndexOfLineOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "lineOpacity");
      final int _cursorIndexOfHeaderStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "headerStyle");
      final int _cursorIndexOfHeaderTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColor");
      final int _cursorIndexOfHeaderIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerIconColor");
      final int _cursorIndexOfDayOfWeekWeekdayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "dayOfWeekWeekdayTextColor");
      final int _cursorIndexOfDayOfWeekSaturdayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "dayOfWeekSaturdayTextColor");
      final int _cursorIndexOfDayOfWeekSundayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "dayOfWeekSundayTextColor");
      final int _cursorIndexOfWeekdayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "weekdayTextColor");
      final int _cursorIndexOfSaturdayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "saturdayTextColor");
      final int _cursorIndexOfSundayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "sundayTextColor");
      final int _cursorIndexOfEventCountAndLunarDateColor = CursorUtil.getColumnIndexOrThrow(_cursor, "eventCountAndLunarDateColor");
      final int _cursorIndexOfBottomButtonColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bottomButtonColor");
      final int _cursorIndexOfTextAndIconOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "textAndIconOpacity");
      final int _cursorIndexOfMenuTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "menuTextSize");
      final int _cursorIndexOfContentTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTextSize");
      final int _cursorIndexOfAppWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "appWidgetId");
      final int _cursorIndexOfSelectedYear = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedYear");
      final int _cursorIndexOfSelectedMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedMonth");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final ScheduleMonthlyTheme _result;
      // An empty result gives null rather than an exception, and upsert uses that null to choose
      // insert over update.
      if (_cursor.moveToFirst()) {
        final int _tmpTheme;
        _tmpTheme = _cursor.getInt(_cursorIndexOfTheme);
        final boolean _tmpIsIndependentArea;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsIndependentArea);
        _tmpIsIndependentArea = _tmp != 0;
        final int _tmpWidgetCornerRadius;
        _tmpWidgetCornerRadius = _cursor.getInt(_cursorIndexOfWidgetCornerRadius);
        final int _tmpHeaderColor;
        _tmpHeaderColor = _cursor.getInt(_cursorIndexOfHeaderColor);
        final int _tmpDateAreaColor;
        _tmpDateAreaColor = _cursor.getInt(_cursorIndexOfDateAreaColor);
        final boolean _tmpIsMoreTransparentBeforeNextMonthArea;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMoreTransparentBeforeNextMonthArea);
        _tmpIsMoreTransparentBeforeNextMonthArea = _tmp_1 != 0;
        final int _tmpBackgroundOpacity;
        _tmpBackgroundOpacity = _cursor.getInt(_cursorIndexOfBackgroundOpacity);
        final boolean _tmpShowLineBottomOfHeader;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfShowLineBottomOfHeader);
        _tmpShowLineBottomOfHeader = _tmp_2 != 0;
        final int _tmpLineBottomOfHeaderColor;
        _tmpLineBottomOfHeaderColor = _cursor.getInt(_cursorIndexOfLineBottomOfHeaderColor);
        final int _tmpDateAreaBorderColor;
        _tmpDateAreaBorderColor = _cursor.getInt(_cursorIndexOfDateAreaBorderColor);
        final int _tmpTodayOutlineColor;
        _tmpTodayOutlineColor = _cursor.getInt(_cursorIndexOfTodayOutlineColor);
        final int _tmpLineOpacity;
        _tmpLineOpacity = _cursor.getInt(_cursorIndexOfLineOpacity);
        final int _tmpHeaderStyle;
        _tmpHeaderStyle = _cursor.getInt(_cursorIndexOfHeaderStyle);
        final int _tmpHeaderTextColor;
        _tmpHeaderTextColor = _cursor.getInt(_cursorIndexOfHeaderTextColor);
        final int _tmpHeaderIconColor;
        _tmpHeaderIconColor = _cursor.getInt(_cursorIndexOfHeaderIconColor);
        final int _tmpDayOfWeekWeekdayTextColor;
        _tmpDayOfWeekWeekdayTextColor = _cursor.getInt(_cursorIndexOfDayOfWeekWeekdayTextColor);
        final int _tmpDayOfWeekSaturdayTextColor;
        _tmpDayOfWeekSaturdayTextColor = _cursor.getInt(_cursorIndexOfDayOfWeekSaturdayTextColor);
        final int _tmpDayOfWeekSundayTextColor;
        _tmpDayOfWeekSundayTextColor = _cursor.getInt(_cursorIndexOfDayOfWeekSundayTextColor);
        final int _tmpWeekdayTextColor;
        _tmpWeekdayTextColor = _cursor.getInt(_cursorIndexOfWeekdayTextColor);
        final int _tmpSaturdayTextColor;
        _tmpSaturdayTextColor = _cursor.getInt(_cursorIndexOfSaturdayTextColor);
        final int _tmpSundayTextColor;
        _tmpSundayTextColor = _cursor.getInt(_cursorIndexOfSundayTextColor);
        final int _tmpEventCountAndLunarDateColor;
        _tmpEventCountAndLunarDateColor = _cursor.getInt(_cursorIndexOfEventCountAndLunarDateColor);
        final int _tmpBottomButtonColor;
        _tmpBottomButtonColor = _cursor.getInt(_cursorIndexOfBottomButtonColor);
        final int _tmpTextAndIconOpacity;
        _tmpTextAndIconOpacity = _cursor.getInt(_cursorIndexOfTextAndIconOpacity);
        final int _tmpMenuTextSize;
        _tmpMenuTextSize = _cursor.getInt(_cursorIndexOfMenuTextSize);
        final int _tmpContentTextSize;
        _tmpContentTextSize = _cursor.getInt(_cursorIndexOfContentTextSize);
        final int _tmpAppWidgetId;
        _tmpAppWidgetId = _cursor.getInt(_cursorIndexOfAppWidgetId);
        final int _tmpSelectedYear;
        _tmpSelectedYear = _cursor.getInt(_cursorIndexOfSelectedYear);
        final int _tmpSelectedMonth;
        _tmpSelectedMonth = _cursor.getInt(_cursorIndexOfSelectedMonth);
        // The constructor takes the 29 stored values in the INSERT column order but not id, which
        // is why id is set separately on the next line.
        _result = new ScheduleMonthlyTheme(_tmpTheme,_tmpIsIndependentArea,_tmpWidgetCornerRadius,_tmpHeaderColor,_tmpDateAreaColor,_tmpIsMoreTransparentBeforeNextMonthArea,_tmpBackgroundOpacity,_tmpShowLineBottomOfHeader,_tmpLineBottomOfHeaderColor,_tmpDateAreaBorderColor,_tmpTodayOutlineColor,_tmpLineOpacity,_tmpHeaderStyle,_tmpHeaderTextColor,_tmpHeaderIconColor,_tmpDayOfWeekWeekdayTextColor,_tmpDayOfWeekSaturdayTextColor,_tmpDayOfWeekSundayTextColor,_tmpWeekdayTextColor,_tmpSaturdayTextColor,_tmpSundayTextColor,_tmpEventCountAndLunarDateColor,_tmpBottomButtonColor,_tmpTextAndIconOpacity,_tmpMenuTextSize,_tmpContentTextSize,_tmpAppWidgetId,_tmpSelectedYear,_tmpSelectedMonth);
        // Setting the stored id is what lets update(), and upsert through it, find this same row
        // again.
        _result.setId(_cursor.getInt(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even when a column lookup
      // above throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ScheduleMonthlyTheme> getByAppWidgetIds(int[] appWidgetIds) {
    // Builds the IN list with one placeholder per id; for ids {5, 9} the text ends in IN (?,?),
    // the argument count is 2, and 5 and 9 are bound at positions 1 and 2.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM ScheduleMonthlyTheme WHERE appWidgetId IN (");
    // A null array throws NullPointerException here; an empty array gives an empty IN list, which
    // SQLite accepts and which matches no rows.
    final int _inputSize = appWidgetIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding follows array order, and a repeated id matches its rows only once, so duplicates in
    // the input never duplicate the output.
    for (int _item : appWidgetIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
      final int _cursorIndexOfIsIndependentArea = CursorUtil.getColumnIndexOrThrow(_cursor, "isIndependentArea");
      final int _cursorIndexOfWidgetCornerRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetCornerRadius");
      final int _cursorIndexOfHeaderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerColor");
      final int _cursorIndexOfDateAreaColor = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAreaColor");
      final int _cursorIndexOfIsMoreTransparentBeforeNextMonthArea = CursorUtil.getColumnIndexOrThrow(_cursor, "isMoreTransparentBeforeNextMonthArea");
      final int _cursorIndexOfBackgroundOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundOpacity");
      final int _cursorIndexOfShowLineBottomOfHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "showLineBottomOfHeader");
      final int _cursorIndexOfLineBottomOfHeaderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "lineBottomOfHeaderColor");
      final int _cursorIndexOfDateAreaBorderColor = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAreaBorderColor");
      final int _cursorIndexOfTodayOutlineColor = CursorUtil.getColumnIndexOrThrow(_cursor, "todayOutlineColor");
      final int _cursorIndexOfLineOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "lineOpacity");
      final int _cursorIndexOfHeaderStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "headerStyle");
      final int _cursorIndexOfHeaderTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerTextColor");
      final int _cursorIndexOfHeaderIconColor = CursorUtil.getColumnIndexOrThrow(_cursor, "headerIconColor");
      final int _cursorIndexOfDayOfWeekWeekdayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "dayOfWeekWeekdayTextColor");
      final int _cursorIndexOfDayOfWeekSaturdayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "dayOfWeekSaturdayTextColor");
      final int _cursorIndexOfDayOfWeekSundayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "dayOfWeekSundayTextColor");
      final int _cursorIndexOfWeekdayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "weekdayTextColor");
      final int _cursorIndexOfSaturdayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "saturdayTextColor");
      final int _cursorIndexOfSundayTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "sundayTextColor");
      final int _cursorIndexOfEventCountAndLunarDateColor = CursorUtil.getColumnIndexOrThrow(_cursor, "eventCountAndLunarDateColor");
      final int _cursorIndexOfBottomButtonColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bottomButtonColor");
      final int _cursorIndexOfTextAndIconOpacity = CursorUtil.getColumnIndexOrThrow(_cursor, "textAndIconOpacity");
      final int _cursorIndexOfMenuTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "menuTextSize");
      final int _cursorIndexOfContentTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "contentTextSize");
      final int _cursorIndexOfAppWidgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "appWidgetId");
      final int _cursorIndexOfSelectedYear = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedYear");
      final int _cursorIndexOfSelectedMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "selectedMonth");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // The list is sized from the cursor's row count, and its order is the cursor's order, not
      // the order of the ids passed in, since the query has no ORDER BY.
      final List<ScheduleMonthlyTheme> _result = new ArrayList<ScheduleMonthlyTheme>(_cursor.getCount());
      // moveToNext starts from before the first row, so a query with no matches returns an empty
      // list, never null.
      while (_cursor.moveToNext()) {
        final ScheduleMonthlyTheme _item_1;
        final int _tmpTheme;
        _tmpTheme = _cursor.getInt(_cursorIndexOfTheme);
        final boolean _tmpIsIndependentArea;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsIndependentArea);
        _tmpIsIndependentArea = _tmp != 0;
        final int _tmpWidgetCornerRadius;
        _tmpWidgetCornerRadius = _cursor.getInt(_cursorIndexOfWidgetCornerRadius);
        final int _tmpHeaderColor;
        _tmpHeaderColor = _cursor.getInt(_cursorIndexOfHeaderColor);
        final int _tmpDateAreaColor;
        _tmpDateAreaColor = _cursor.getInt(_cursorIndexOfDateAreaColor);
        final boolean _tmpIsMoreTransparentBeforeNextMonthArea;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMoreTransparentBeforeNextMonthArea);
        _tmpIsMoreTransparentBeforeNextMonthArea = _tmp_1 != 0;
        final int _tmpBackgroundOpacity;
        _tmpBackgroundOpacity = _cursor.getInt(_cursorIndexOfBackgroundOpacity);
        final boolean _tmpShowLineBottomOfHeader;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfShowLineBottomOfHeader);
        _tmpShowLineBottomOfHeader = _tmp_2 != 0;
        final int _tmpLineBottomOfHeaderColor;
        _tmpLineBottomOfHeaderColor = _cursor.getInt(_cursorIndexOfLineBottomOfHeaderColor);
        final int _tmpDateAreaBorderColor;
        _tmpDateAreaBorderColor = _cursor.getInt(_cursorIndexOfDateAreaBorderColor);
        final int _tmpTodayOutlineColor;
        _tmpTodayOutlineColor = _cursor.getInt(_cursorIndexOfTodayOutlineColor);
        final int _tmpLineOpacity;
        _tmpLineOpacity = _cursor.getInt(_cursorIndexOfLineOpacity);
        final int _tmpHeaderStyle;
        _tmpHeaderStyle = _cursor.getInt(_cursorIndexOfHeaderStyle);
        final int _tmpHeaderTextColor;
        _tmpHeaderTextColor = _cursor.getInt(_cursorIndexOfHeaderTextColor);
        final int _tmpHeaderIconColor;
        _tmpHeaderIconColor = _cursor.getInt(_cursorIndexOfHeaderIconColor);
        final int _tmpDayOfWeekWeekdayTextColor;
        _tmpDayOfWeekWeekdayTextColor = _cursor.getInt(_cursorIndexOfDayOfWeekWeekdayTextColor);
        final int _tmpDayOfWeekSaturdayTextColor;
        _tmpDayOfWeekSaturdayTextColor = _cursor.getInt(_cursorIndexOfDayOfWeekSaturdayTextColor);
        final int _tmpDayOfWeekSundayTextColor;
        _tmpDayOfWeekSundayTextColor = _cursor.getInt(_cursorIndexOfDayOfWeekSundayTextColor);
        final int _tmpWeekdayTextColor;
        _tmpWeekdayTextColor = _cursor.getInt(_cursorIndexOfWeekdayTextColor);
        final int _tmpSaturdayTextColor;
        _tmpSaturdayTextColor = _cursor.getInt(_cursorIndexOfSaturdayTextColor);
        final int _tmpSundayTextColor;
        _tmpSundayTextColor = _cursor.getInt(_cursorIndexOfSundayTextColor);
        final int _tmpEventCountAndLunarDateColor;
        _tmpEventCountAndLunarDateColor = _cursor.getInt(_cursorIndexOfEventCountAndLunarDateColor);
        final int _tmpBottomButtonColor;
        _tmpBottomButtonColor = _cursor.getInt(_cursorIndexOfBottomButtonColor);
        final int _tmpTextAndIconOpacity;
        _tmpTextAndIconOpacity = _cursor.getInt(_cursorIndexOfTextAndIconOpacity);
        final int _tmpMenuTextSize;
        _tmpMenuTextSize = _cursor.getInt(_cursorIndexOfMenuTextSize);
        final int _tmpContentTextSize;
        _tmpContentTextSize = _cursor.getInt(_cursorIndexOfContentTextSize);
        final int _tmpAppWidgetId;
        _tmpAppWidgetId = _cursor.getInt(_cursorIndexOfAppWidgetId);
        final int _tmpSelectedYear;
        _tmpSelectedYear = _cursor.getInt(_cursorIndexOfSelectedYear);
        final int _tmpSelectedMonth;
        _tmpSelectedMonth = _cursor.getInt(_cursorIndexOfSelectedMonth);
        _item_1 = new ScheduleMonthlyTheme(_tmpTheme,_tmpIsIndependentArea,_tmpWidgetCornerRadius,_tmpHeaderColor,_tmpDateAreaColor,_tmpIsMoreTransparentBeforeNextMonthArea,_tmpBackgroundOpacity,_tmpShowLineBottomOfHeader,_tmpLineBottomOfHeaderColor,_tmpDateAreaBorderColor,_tmpTodayOutlineColor,_tmpLineOpacity,_tmpHeaderStyle,_tmpHeaderTextColor,_tmpHeaderIconColor,_tmpDayOfWeekWeekdayTextColor,_tmpDayOfWeekSaturdayTextColor,_tmpDayOfWeekSundayTextColor,_tmpWeekdayTextColor,_tmpSaturdayTextColor,_tmpSundayTextColor,_tmpEventCountAndLunarDateColor,_tmpBottomButtonColor,_tmpTextAndIconOpacity,_tmpMenuTextSize,_tmpContentTextSize,_tmpAppWidgetId,_tmpSelectedYear,_tmpSelectedMonth);
        // Each item gets its stored id, as in getByAppWidgetId, so it can be passed straight to
        // update().
        _item_1.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(ScheduleMonthlyTheme scheduleMonthlyTheme) {
    this.database.assertNotSuspendingTransaction();
    // The adapter call sits inside try, so endTransaction() runs in finally on every path.
    // setTransactionSuccessful() is reached only when the insert returns normally.
    this.database.beginTransaction();
    try {
      // The adapter binds through the insert binder above and runs the statement; the row id
      // SQLite assigns is not written back to the entity, so a theme inserted with id 0 still
      // reports 0 until it is read again.
      this.insertionAdapter.insert(scheduleMonthlyTheme);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void update(ScheduleMonthlyTheme scheduleMonthlyTheme) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The update is matched by the entity's getId() value. If no row has that id, the
      // update still returns normally and changes nothing.
      this.updateAdapter.handle(scheduleMonthlyTheme);
      // Reached only when handle returns normally; an abort from a constraint clash skips it, and
      // the finally block ends the transaction without committing.
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void updateSelectedDate(int selectedYear, int selectedMonth, int appWidgetId) {
    this.database.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and handed back after it ends.
    final SupportSQLiteStatement _stmt = this.updateSelectedDateStatement.acquire();
    // The placeholder positions must stay in step with the SQL text: year at 1, month at 2, widget
    // id at 3; swapping two of these would write the wrong column or match the wrong widget.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, selectedYear);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, selectedMonth);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, appWidgetId);
    this.database.beginTransaction();
    try {
      // A throw here skips setTransactionSuccessful(). The statement is still passed back in
      // finally.
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      // The transaction ends before the statement is released, so the statement is handed back
      // only after this call's write has been committed or rolled back.
      this.database.endTransaction();
      this.updateSelectedDateStatement.release(_stmt);
    }
  }
}
