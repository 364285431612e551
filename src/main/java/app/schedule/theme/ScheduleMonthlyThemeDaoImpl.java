package app.schedule.theme;

import android.database.Cursor;

import b2.d_2;

import d2.k_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import z1.i_2;
import z1.j_2;
import z1.r_2;
import z1.u_2;
import z1.x_2;

/**
 * Data access for ScheduleMonthlyTheme rows. Every column is an int: the three flags are written
 * as 1 or 0 and read back as true for any nonzero value. The `id` column is written from
 * getSelectedDay() and read back through setSelectedDay(), so in every statement here that
 * property carries the row id. Adding or moving a column means changing the SQL text, both bind
 * methods and both readers together, with positions kept aligned.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ScheduleMonthlyThemeDaoImpl implements ScheduleMonthlyThemeDao {
  private final r_2 database;

  private final j_2<ScheduleMonthlyTheme> insertionAdapter;

  private final i_2<ScheduleMonthlyTheme> deletionAdapter;

  private final i_2<ScheduleMonthlyTheme> updateAdapter;

  private final x_2 updateSelectedDateStatement;

  private final x_2 deleteByAppWidgetIdStatement;

  public ScheduleMonthlyThemeDaoImpl(r_2 database) {
    this.database = database;
    // INSERT OR REPLACE lets a row that clashes on a key be replaced instead of rejected, so
    // inserting an entity whose id already exists overwrites that row.
    this.insertionAdapter = new j_2<ScheduleMonthlyTheme>(database) {
      @Override
      public String e() {
        // An id of 0 is stored as NULL so that SQLite assigns a new row id.
        return "INSERT OR REPLACE INTO `ScheduleMonthlyTheme` (`theme`,`isIndependentArea`,`widgetCornerRadius`,`headerColor`,`dateAreaColor`,`isMoreTransparentBeforeNextMonthArea`,`backgroundOpacity`,`showLineBottomOfHeader`,`lineBottomOfHeaderColor`,`dateAreaBorderColor`,`todayOutlineColor`,`lineOpacity`,`headerStyle`,`headerTextColor`,`headerIconColor`,`dayOfWeekWeekdayTextColor`,`dayOfWeekSaturdayTextColor`,`dayOfWeekSundayTextColor`,`weekdayTextColor`,`saturdayTextColor`,`sundayTextColor`,`eventCountAndLunarDateColor`,`bottomButtonColor`,`textAndIconOpacity`,`menuTextSize`,`contentTextSize`,`appWidgetId`,`selectedYear`,`selectedMonth`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void i(k_2 statement,
          ScheduleMonthlyTheme entity) {
        // Positions follow the INSERT column list one for one. Position 30 feeds nullif, so a
        // getSelectedDay() of 0 asks for a fresh id.
        statement.I(1, entity.getTheme());
        final int _tmp = entity.isIndependentArea() ? 1 : 0;
        statement.I(2, _tmp);
        statement.I(3, entity.getWidgetCornerRadius());
        statement.I(4, entity.getHeaderColor());
        statement.I(5, entity.getDateAreaColor());
        final int _tmp_1 = entity.isMoreTransparentBeforeNextMonthArea() ? 1 : 0;
        statement.I(6, _tmp_1);
        statement.I(7, entity.getBackgroundOpacity());
        final int _tmp_2 = entity.isShowLineBottomOfHeader() ? 1 : 0;
        statement.I(8, _tmp_2);
        statement.I(9, entity.getLineBottomOfHeaderColor());
        statement.I(10, entity.getDateAreaBorderColor());
        statement.I(11, entity.getTodayOutlineColor());
        statement.I(12, entity.getLineOpacity());
        statement.I(13, entity.getHeaderStyle());
        statement.I(14, entity.getHeaderTextColor());
        statement.I(15, entity.getHeaderIconColor());
        statement.I(16, entity.getDayOfWeekWeekdayTextColor());
        statement.I(17, entity.getDayOfWeekSaturdayTextColor());
        statement.I(18, entity.getDayOfWeekSundayTextColor());
        statement.I(19, entity.getWeekdayTextColor());
        statement.I(20, entity.getSaturdayTextColor());
        statement.I(21, entity.getSundayTextColor());
        statement.I(22, entity.getEventCountAndLunarDateColor());
        statement.I(23, entity.getBottomButtonColor());
        statement.I(24, entity.getTextAndIconOpacity());
        statement.I(25, entity.getMenuTextSize());
        statement.I(26, entity.getContentTextSize());
        statement.I(27, entity.getAppWidgetId());
        statement.I(28, entity.getSelectedYear());
        statement.I(29, entity.getSelectedMonth());
        statement.I(30, entity.getSelectedDay());
      }
    };
    // Matches on `id` alone. Every other field of the passed entity is ignored.
    this.deletionAdapter = new i_2<ScheduleMonthlyTheme>(database) {
      @Override
      public String e() {
        return "DELETE FROM `ScheduleMonthlyTheme` WHERE `id` = ?";
      }

      @Override
      public void i(k_2 statement,
          ScheduleMonthlyTheme entity) {
        // The id comes from getSelectedDay(), the same property the insert and update write into
        // `id`.
        statement.I(1, entity.getSelectedDay());
      }
    };
    // The row is found by `id`. If no row has that id, nothing changes and no error is raised.
    this.updateAdapter = new i_2<ScheduleMonthlyTheme>(database) {
      @Override
      public String e() {
        return "UPDATE OR ABORT `ScheduleMonthlyTheme` SET `theme` = ?,`isIndependentArea` = ?,`widgetCornerRadius` = ?,`headerColor` = ?,`dateAreaColor` = ?,`isMoreTransparentBeforeNextMonthArea` = ?,`backgroundOpacity` = ?,`showLineBottomOfHeader` = ?,`lineBottomOfHeaderColor` = ?,`dateAreaBorderColor` = ?,`todayOutlineColor` = ?,`lineOpacity` = ?,`headerStyle` = ?,`headerTextColor` = ?,`headerIconColor` = ?,`dayOfWeekWeekdayTextColor` = ?,`dayOfWeekSaturdayTextColor` = ?,`dayOfWeekSundayTextColor` = ?,`weekdayTextColor` = ?,`saturdayTextColor` = ?,`sundayTextColor` = ?,`eventCountAndLunarDateColor` = ?,`bottomButtonColor` = ?,`textAndIconOpacity` = ?,`menuTextSize` = ?,`contentTextSize` = ?,`appWidgetId` = ?,`selectedYear` = ?,`selectedMonth` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void i(k_2 statement,
          ScheduleMonthlyTheme entity) {
        // Positions 1 to 29 follow the SET list in the same order as the insert binds.
        statement.I(1, entity.getTheme());
        final int _tmp = entity.isIndependentArea() ? 1 : 0;
        statement.I(2, _tmp);
        statement.I(3, entity.getWidgetCornerRadius());
        statement.I(4, entity.getHeaderColor());
        statement.I(5, entity.getDateAreaColor());
        final int _tmp_1 = entity.isMoreTransparentBeforeNextMonthArea() ? 1 : 0;
        statement.I(6, _tmp_1);
        statement.I(7, entity.getBackgroundOpacity());
        final int _tmp_2 = entity.isShowLineBottomOfHeader() ? 1 : 0;
        statement.I(8, _tmp_2);
        statement.I(9, entity.getLineBottomOfHeaderColor());
        statement.I(10, entity.getDateAreaBorderColor());
        statement.I(11, entity.getTodayOutlineColor());
        statement.I(12, entity.getLineOpacity());
        statement.I(13, entity.getHeaderStyle());
        statement.I(14, entity.getHeaderTextColor());
        statement.I(15, entity.getHeaderIconColor());
        statement.I(16, entity.getDayOfWeekWeekdayTextColor());
        statement.I(17, entity.getDayOfWeekSaturdayTextColor());
        statement.I(18, entity.getDayOfWeekSundayTextColor());
        statement.I(19, entity.getWeekdayTextColor());
        statement.I(20, entity.getSaturdayTextColor());
        statement.I(21, entity.getSundayTextColor());
        statement.I(22, entity.getEventCountAndLunarDateColor());
        statement.I(23, entity.getBottomButtonColor());
        statement.I(24, entity.getTextAndIconOpacity());
        statement.I(25, entity.getMenuTextSize());
        statement.I(26, entity.getContentTextSize());
        statement.I(27, entity.getAppWidgetId());
        statement.I(28, entity.getSelectedYear());
        statement.I(29, entity.getSelectedMonth());
        statement.I(30, entity.getSelectedDay());
        // Position 30 sets `id` and position 31 picks the row, both from getSelectedDay(), so the
        // row keeps its id.
        statement.I(31, entity.getSelectedDay());
      }
    };
    // Touches every row with the given appWidgetId, and none when no row has it. Other columns,
    // the id included, keep their values.
    this.updateSelectedDateStatement = new x_2(database) {
      @Override
      public String e() {
        final String _query = "UPDATE ScheduleMonthlyTheme SET selectedYear = ?, selectedMonth = ? WHERE appWidgetId = ?";
        return _query;
      }
    };
    // Removes every row for the widget id, not just one.
    this.deleteByAppWidgetIdStatement = new x_2(database) {
      @Override
      public String e() {
        final String _query = "DELETE FROM ScheduleMonthlyTheme WHERE appWidgetId = ?";
        return _query;
      }
    };
  }

  // Every column maps to an int or a boolean, so no converter classes are listed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteByAppWidgetId(int appWidgetId) {
    this.database.d();
    // All binding is done before the try. _stmt is passed back to deleteByAppWidgetIdStatement in
    // the finally block on every path.
    final k_2 _stmt = this.deleteByAppWidgetIdStatement.b();
    _stmt.I(1, appWidgetId);
    this.database.e();
    try {
      // If u() throws, D() is skipped and i() still runs in finally.
      _stmt.u();
      this.database.D();
    } finally {
      this.database.i();
      this.deleteByAppWidgetIdStatement.h(_stmt);
    }
  }

  @Override
  public ScheduleMonthlyTheme getByAppWidgetId(int appWidgetId) {
    // With LIMIT 1 and no ORDER BY, the row returned when several share a widget id is not fixed.
    final String _sql = "SELECT * FROM ScheduleMonthlyTheme WHERE appWidgetId = ? LIMIT 1";
    final u_2 _statement = u_2.h(_sql, 1);
    int _argIndex = 1;
    _statement.I(_argIndex, appWidgetId);
    this.database.d();
    final Cursor _cursor = b2.b_2.b(this.database, _statement, false, null);
    try {
      // Indices are looked up by column name once, so the order in which SELECT * returns columns
      // does not matter.
      final int _cursorIndexOfTheme = b2.a_2.e(_cursor, "theme");
      final int _cursorIndexOfIsIndependentArea = b2.a_2.e(_cursor, "isIndependentArea");
      final int _cursorIndexOfWidgetCornerRadius = b2.a_2.e(_cursor, "widgetCornerRadius");
      final int _cursorIndexOfHeaderColor = b2.a_2.e(_cursor, "headerColor");
      final int _cursorIndexOfDateAreaColor = b2.a_2.e(_cursor, "dateAreaColor");
      final int _cursorIndexOfIsMoreTransparentBeforeNextMonthArea = b2.a_2.e(_cursor, "isMoreTransparentBeforeNextMonthArea");
      final int _cursorIndexOfBackgroundOpacity = b2.a_2.e(_cursor, "backgroundOpacity");
      final int _cursorIndexOfShowLineBottomOfHeader = b2.a_2.e(_cursor, "showLineBottomOfHeader");
      final int _cursorIndexOfLineBottomOfHeaderColor = b2.a_2.e(_cursor, "lineBottomOfHeaderColor");
      final int _cursorIndexOfDateAreaBorderColor = b2.a_2.e(_cursor, "dateAreaBorderColor");
      final int _cursorIndexOfTodayOutlineColor = b2.a_2.e(_cursor, "todayOutlineColor");
      final int _cursorIndexOfLineOpacity = b2.a_2.e(_cursor, "lineOpacity");
      final int _cursorIndexOfHeaderStyle = b2.a_2.e(_cursor, "headerStyle");
      final int _cursorIndexOfHeaderTextColor = b2.a_2.e(_cursor, "headerTextColor");
      final int _cursorIndexOfHeaderIconColor = b2.a_2.e(_cursor, "headerIconColor");
      final int _cursorIndexOfDayOfWeekWeekdayTextColor = b2.a_2.e(_cursor, "dayOfWeekWeekdayTextColor");
      final int _cursorIndexOfDayOfWeekSaturdayTextColor = b2.a_2.e(_cursor, "dayOfWeekSaturdayTextColor");
      final int _cursorIndexOfDayOfWeekSundayTextColor = b2.a_2.e(_cursor, "dayOfWeekSundayTextColor");
      final int _cursorIndexOfWeekdayTextColor = b2.a_2.e(_cursor, "weekdayTextColor");
      final int _cursorIndexOfSaturdayTextColor = b2.a_2.e(_cursor, "saturdayTextColor");
      final int _cursorIndexOfSundayTextColor = b2.a_2.e(_cursor, "sundayTextColor");
      final int _cursorIndexOfEventCountAndLunarDateColor = b2.a_2.e(_cursor, "eventCountAndLunarDateColor");
      final int _cursorIndexOfBottomButtonColor = b2.a_2.e(_cursor, "bottomButtonColor");
      final int _cursorIndexOfTextAndIconOpacity = b2.a_2.e(_cursor, "textAndIconOpacity");
      final int _cursorIndexOfMenuTextSize = b2.a_2.e(_cursor, "menuTextSize");
      final int _cursorIndexOfContentTextSize = b2.a_2.e(_cursor, "contentTextSize");
      final int _cursorIndexOfAppWidgetId = b2.a_2.e(_cursor, "appWidgetId");
      final int _cursorIndexOfSelectedYear = b2.a_2.e(_cursor, "selectedYear");
      final int _cursorIndexOfSelectedMonth = b2.a_2.e(_cursor, "selectedMonth");
      final int _cursorIndexOfId = b2.a_2.e(_cursor, "id");
      final ScheduleMonthlyTheme _result;
      // With no matching row the method returns null, so callers must check for it.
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
        // The constructor takes the other 29 columns in this positional order. The id is not among
        // them and is set right after.
        _result = new ScheduleMonthlyTheme(_tmpTheme,_tmpIsIndependentArea,_tmpWidgetCornerRadius,_tmpHeaderColor,_tmpDateAreaColor,_tmpIsMoreTransparentBeforeNextMonthArea,_tmpBackgroundOpacity,_tmpShowLineBottomOfHeader,_tmpLineBottomOfHeaderColor,_tmpDateAreaBorderColor,_tmpTodayOutlineColor,_tmpLineOpacity,_tmpHeaderStyle,_tmpHeaderTextColor,_tmpHeaderIconColor,_tmpDayOfWeekWeekdayTextColor,_tmpDayOfWeekSaturdayTextColor,_tmpDayOfWeekSundayTextColor,_tmpWeekdayTextColor,_tmpSaturdayTextColor,_tmpSundayTextColor,_tmpEventCountAndLunarDateColor,_tmpBottomButtonColor,_tmpTextAndIconOpacity,_tmpMenuTextSize,_tmpContentTextSize,_tmpAppWidgetId,_tmpSelectedYear,_tmpSelectedMonth);
        _result.setSelectedDay(_cursor.getInt(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both run in finally, so the cursor and statement are released even when a read throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ScheduleMonthlyTheme> getByAppWidgetIds(int[] appWidgetIds) {
    final StringBuilder _stringBuilder = d_2.b();
    _stringBuilder.append("SELECT * FROM ScheduleMonthlyTheme WHERE appWidgetId IN (");
    // A null array throws NullPointerException here. An empty array binds nothing and leaves an
    // empty IN list, which SQLite matches to no rows.
    final int _inputSize = appWidgetIds.length;
    d_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument per element. For {7, 9, 12} the count is 3, bound at positions 1, 2 and 3.
    // SQLite caps the number of bound parameters per statement, so a very long array can make the
    // query fail.
    final int _argCount = 0 + _inputSize;
    final u_2 _statement = u_2.h(_sql, _argCount);
    int _argIndex = 1;
    // A duplicate id is bound twice, but IN still returns each matching row only once.
    for (int _item : appWidgetIds) {
      _statement.I(_argIndex, _item);
      _argIndex++;
    }
    this.database.d();
    final Cursor _cursor = b2.b_2.b(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfTheme = b2.a_2.e(_cursor, "theme");
      final int _cursorIndexOfIsIndependentArea = b2.a_2.e(_cursor, "isIndependentArea");
      final int _cursorIndexOfWidgetCornerRadius = b2.a_2.e(_cursor, "widgetCornerRadius");
      final int _cursorIndexOfHeaderColor = b2.a_2.e(_cursor, "headerColor");
      final int _cursorIndexOfDateAreaColor = b2.a_2.e(_cursor, "dateAreaColor");
      final int _cursorIndexOfIsMoreTransparentBeforeNextMonthArea = b2.a_2.e(_cursor, "isMoreTransparentBeforeNextMonthArea");
      final int _cursorIndexOfBackgroundOpacity = b2.a_2.e(_cursor, "backgroundOpacity");
      final int _cursorIndexOfShowLineBottomOfHeader = b2.a_2.e(_cursor, "showLineBottomOfHeader");
      final int _cursorIndexOfLineBottomOfHeaderColor = b2.a_2.e(_cursor, "lineBottomOfHeaderColor");
      final int _cursorIndexOfDateAreaBorderColor = b2.a_2.e(_cursor, "dateAreaBorderColor");
      final int _cursorIndexOfTodayOutlineColor = b2.a_2.e(_cursor, "todayOutlineColor");
      final int _cursorIndexOfLineOpacity = b2.a_2.e(_cursor, "lineOpacity");
      final int _cursorIndexOfHeaderStyle = b2.a_2.e(_cursor, "headerStyle");
      final int _cursorIndexOfHeaderTextColor = b2.a_2.e(_cursor, "headerTextColor");
      final int _cursorIndexOfHeaderIconColor = b2.a_2.e(_cursor, "headerIconColor");
      final int _cursorIndexOfDayOfWeekWeekdayTextColor = b2.a_2.e(_cursor, "dayOfWeekWeekdayTextColor");
      final int _cursorIndexOfDayOfWeekSaturdayTextColor = b2.a_2.e(_cursor, "dayOfWeekSaturdayTextColor");
      final int _cursorIndexOfDayOfWeekSundayTextColor = b2.a_2.e(_cursor, "dayOfWeekSundayTextColor");
      final int _cursorIndexOfWeekdayTextColor = b2.a_2.e(_cursor, "weekdayTextColor");
      final int _cursorIndexOfSaturdayTextColor = b2.a_2.e(_cursor, "saturdayTextColor");
      final int _cursorIndexOfSundayTextColor = b2.a_2.e(_cursor, "sundayTextColor");
      final int _cursorIndexOfEventCountAndLunarDateColor = b2.a_2.e(_cursor, "eventCountAndLunarDateColor");
      final int _cursorIndexOfBottomButtonColor = b2.a_2.e(_cursor, "bottomButtonColor");
      final int _cursorIndexOfTextAndIconOpacity = b2.a_2.e(_cursor, "textAndIconOpacity");
      final int _cursorIndexOfMenuTextSize = b2.a_2.e(_cursor, "menuTextSize");
      final int _cursorIndexOfContentTextSize = b2.a_2.e(_cursor, "contentTextSize");
      final int _cursorIndexOfAppWidgetId = b2.a_2.e(_cursor, "appWidgetId");
      final int _cursorIndexOfSelectedYear = b2.a_2.e(_cursor, "selectedYear");
      final int _cursorIndexOfSelectedMonth = b2.a_2.e(_cursor, "selectedMonth");
      final int _cursorIndexOfId = b2.a_2.e(_cursor, "id");
      // Result order follows the database, not appWidgetIds. Ids with no stored row are simply
      // absent.
      final List<ScheduleMonthlyTheme> _result = new ArrayList<ScheduleMonthlyTheme>(_cursor.getCount());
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
        // Done after construction because the id is not a constructor argument.
        _item_1.setSelectedDay(_cursor.getInt(_cursorIndexOfId));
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
    this.database.d();
    // The adapter call sits inside try, so i() runs in finally on every path. D() is reached only
    // when the insert returns normally.
    this.database.e();
    try {
      this.insertionAdapter.k(scheduleMonthlyTheme);
      this.database.D();
    } finally {
      this.database.i();
    }
  }

  @Override
  public void update(ScheduleMonthlyTheme scheduleMonthlyTheme) {
    this.database.d();
    this.database.e();
    try {
      // The update is matched by the entity's getSelectedDay() value. If no row has that id, the
      // update still returns normally and changes nothing.
      this.updateAdapter.j(scheduleMonthlyTheme);
      this.database.D();
    } finally {
      this.database.i();
    }
  }

  @Override
  public void updateSelectedDate(int selectedYear, int selectedMonth, int appWidgetId) {
    this.database.d();
    // Arguments 1 and 2 fill the SET values and argument 3 the WHERE clause, matching the
    // placeholder order in the query text.
    final k_2 _stmt = this.updateSelectedDateStatement.b();
    int _argIndex = 1;
    _stmt.I(_argIndex, selectedYear);
    _argIndex = 2;
    _stmt.I(_argIndex, selectedMonth);
    _argIndex = 3;
    _stmt.I(_argIndex, appWidgetId);
    this.database.e();
    try {
      // A throw here skips D(). The statement is still passed back in finally.
      _stmt.u();
      this.database.D();
    } finally {
      this.database.i();
      this.updateSelectedDateStatement.h(_stmt);
    }
  }
}
