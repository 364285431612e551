package app.widget.db;

import android.database.Cursor;

import d2.k_2;

import java.util.Collections;
import java.util.List;

import z1.i_2;
import z1.j_2;
import z1.r_2;
import z1.u_2;
import z1.x_2;

/**
 * Maps ThemeInfo to the ScheduleYearlyTheme table. Each bind uses 1-based placeholder positions
 * that must follow the column order in its SQL text. Adding or moving a column means changing the
 * SQL, both bind methods and the cursor read together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ScheduleYearlyThemeDao_Impl implements ScheduleYearlyThemeDao {
    private final r_2 __db;

    private final j_2 __insertionAdapterOfYearlyTheme;

    private final i_2 __deletionAdapterOfYearlyTheme;

    private final i_2 __updateAdapterOfYearlyTheme;

    private final x_2 __updateSelectionStatement;

    private final x_2 __deleteStatement;

    public ScheduleYearlyThemeDao_Impl(r_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfYearlyTheme = new j_2(__db) {
            @Override
            public String e() {
                // INSERT OR REPLACE lets a row that clashes with an existing unique key overwrite
                // it instead of failing. nullif turns an id of 0 into NULL, so a ThemeInfo that
                // has never been saved is not written with id 0; any other id is written as given.
                return "INSERT OR REPLACE INTO `ScheduleYearlyTheme` (`theme`,`quarterMode`,`widgetCornerRadius`,`headerColor`,`monthAreaColor`,`todayOutlineColor`,`priorityOpacity`,`backgroundOpacity`,`showLineBottomOfHeader`,`lineBottomOfHeaderColor`,`monthAreaBorderColor`,`lineOpacity`,`headerTextColor`,`headerIconColor`,`dayTextColor`,`saturdayTextColor`,`sundayTextColor`,`textAndIconOpacity`,`textSize`,`contentSize`,`appWidgetId`,`selectedYear`,`selectedQuarterIndex`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
            }

            @Override
            public void i(k_2 stmt, Object value) {
                bind(stmt, (ThemeInfo) value);
            }

            public void bind(k_2 stmt, ThemeInfo value) {
                stmt.I(1, value.getTheme());
                stmt.I(2, value.getQuarterMode());
                stmt.I(3, value.getWidgetCornerRadius());
                stmt.I(4, value.getHeaderColor());
                stmt.I(5, value.getMonthAreaColor());
                stmt.I(6, value.getTodayOutlineColor());
                stmt.I(7, value.getPriorityOpacity());
                stmt.I(8, value.getBackgroundOpacity());
                // The boolean is stored as 1 or 0, and the read side treats any nonzero value as
                // true.
                final int _tmp = value.getShowLineBottomOfHeader() ? 1 : 0;
                stmt.I(9, _tmp);
                stmt.I(10, value.getLineBottomOfHeaderColor());
                stmt.I(11, value.getMonthAreaBorderColor());
                stmt.I(12, value.getLineOpacity());
                stmt.I(13, value.getHeaderTextColor());
                stmt.I(14, value.getHeaderIconColor());
                stmt.I(15, value.getDayTextColor());
                stmt.I(16, value.getSaturdayTextColor());
                stmt.I(17, value.getSundayTextColor());
                stmt.I(18, value.getTextAndIconOpacity());
                stmt.I(19, value.getTextSize());
                stmt.I(20, value.getContentSize());
                stmt.I(21, value.getAppWidgetId());
                stmt.I(22, value.getSelectedYear());
                stmt.I(23, value.getSelectedQuarterIndex());
                // Position 24 is the id, the nullif placeholder.
                stmt.I(24, value.getId());
            }
        };
        this.__deletionAdapterOfYearlyTheme = new i_2(__db) {
            @Override
            public String e() {
                return "DELETE FROM `ScheduleYearlyTheme` WHERE `id` = ?";
            }

            @Override
            public void i(k_2 stmt, Object value) {
                bind(stmt, (ThemeInfo) value);
            }

            public void bind(k_2 stmt, ThemeInfo value) {
                stmt.I(1, value.getId());
            }
        };
        this.__updateAdapterOfYearlyTheme = new i_2(__db) {
            @Override
            public String e() {
                // UPDATE OR ABORT means a constraint failure stops this statement and undoes its
                // changes. If no row has the id, nothing changes and no error is raised.
                return "UPDATE OR ABORT `ScheduleYearlyTheme` SET `theme` = ?,`quarterMode` = ?,`widgetCornerRadius` = ?,`headerColor` = ?,`monthAreaColor` = ?,`todayOutlineColor` = ?,`priorityOpacity` = ?,`backgroundOpacity` = ?,`showLineBottomOfHeader` = ?,`lineBottomOfHeaderColor` = ?,`monthAreaBorderColor` = ?,`lineOpacity` = ?,`headerTextColor` = ?,`headerIconColor` = ?,`dayTextColor` = ?,`saturdayTextColor` = ?,`sundayTextColor` = ?,`textAndIconOpacity` = ?,`textSize` = ?,`contentSize` = ?,`appWidgetId` = ?,`selectedYear` = ?,`selectedQuarterIndex` = ?,`id` = ? WHERE `id` = ?";
            }

            @Override
            public void i(k_2 stmt, Object value) {
                bind(stmt, (ThemeInfo) value);
            }

            public void bind(k_2 stmt, ThemeInfo value) {
                stmt.I(1, value.getTheme());
                stmt.I(2, value.getQuarterMode());
                stmt.I(3, value.getWidgetCornerRadius());
                stmt.I(4, value.getHeaderColor());
                stmt.I(5, value.getMonthAreaColor());
                stmt.I(6, value.getTodayOutlineColor());
                stmt.I(7, value.getPriorityOpacity());
                stmt.I(8, value.getBackgroundOpacity());
                final int _tmp = value.getShowLineBottomOfHeader() ? 1 : 0;
                stmt.I(9, _tmp);
                stmt.I(10, value.getLineBottomOfHeaderColor());
                stmt.I(11, value.getMonthAreaBorderColor());
                stmt.I(12, value.getLineOpacity());
                stmt.I(13, value.getHeaderTextColor());
                stmt.I(14, value.getHeaderIconColor());
                stmt.I(15, value.getDayTextColor());
                stmt.I(16, value.getSaturdayTextColor());
                stmt.I(17, value.getSundayTextColor());
                stmt.I(18, value.getTextAndIconOpacity());
                stmt.I(19, value.getTextSize());
                stmt.I(20, value.getContentSize());
                stmt.I(21, value.getAppWidgetId());
                stmt.I(22, value.getSelectedYear());
                stmt.I(23, value.getSelectedQuarterIndex());
                // The id is bound twice. Position 24 sets it and position 25 selects the row in
                // WHERE, both with the same value, so an update never changes a row's id.
                stmt.I(24, value.getId());
                stmt.I(25, value.getId());
            }
        };
        this.__updateSelectionStatement = new x_2(__db) {
            @Override
            public String e() {
                // Only the two selection columns change, on every row with this appWidgetId; the
                // rest of the theme stays as stored.
                return "UPDATE ScheduleYearlyTheme SET selectedYear = ?, selectedQuarterIndex = ? WHERE appWidgetId = ?";
            }
        };
        this.__deleteStatement = new x_2(__db) {
            @Override
            public String e() {
                // Removes every row for the widget, not just one. No match is not an error.
                return "DELETE FROM ScheduleYearlyTheme WHERE appWidgetId = ?";
            }
        };
    }

    // Empty, because every column is an int or a boolean stored as an int.
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void insert(final ThemeInfo themeInfo) {
        __db.d();
        __db.e();
        // __db.i() sits in finally, so it runs even when the write throws, while __db.D() is
        // reached only on success.
        try {
            __insertionAdapterOfYearlyTheme.k(themeInfo);
            __db.D();
        } finally {
            __db.i();
        }
    }

    @Override
    public void update(final ThemeInfo themeInfo) {
        __db.d();
        __db.e();
        try {
            __updateAdapterOfYearlyTheme.j(themeInfo);
            __db.D();
        } finally {
            __db.i();
        }
    }

    @Override
    public void delete(final int appWidgetId) {
        __db.d();
        final k_2 _stmt = __deleteStatement.b();
        int _argIndex = 1;
        _stmt.I(_argIndex, appWidgetId);
        __db.e();
        // h(_stmt) runs in finally, after __db.i(), whether or not execution throws.
        try {
            _stmt.u();
            __db.D();
        } finally {
            __db.i();
            __deleteStatement.h(_stmt);
        }
    }

    @Override
    public ThemeInfo findByAppWidgetId(final int appWidgetId) {
        // LIMIT 1 has no ORDER BY, so if several rows share the widget id, which one comes back is
        // not fixed.
        final String _sql = "SELECT * FROM ScheduleYearlyTheme WHERE appWidgetId = ? LIMIT 1";
        final u_2 _statement = u_2.h(_sql, 1);
        int _argIndex = 1;
        _statement.I(_argIndex, appWidgetId);
        __db.d();
        final Cursor _cursor = b2.b_2.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfTheme = b2.a_2.e(_cursor, "theme");
            final int _cursorIndexOfQuarterMode = b2.a_2.e(_cursor, "quarterMode");
            final int _cursorIndexOfWidgetCornerRadius = b2.a_2.e(_cursor, "widgetCornerRadius");
            final int _cursorIndexOfHeaderColor = b2.a_2.e(_cursor, "headerColor");
            final int _cursorIndexOfMonthAreaColor = b2.a_2.e(_cursor, "monthAreaColor");
            final int _cursorIndexOfTodayOutlineColor = b2.a_2.e(_cursor, "todayOutlineColor");
            final int _cursorIndexOfPriorityOpacity = b2.a_2.e(_cursor, "priorityOpacity");
            final int _cursorIndexOfBackgroundOpacity = b2.a_2.e(_cursor, "backgroundOpacity");
            final int _cursorIndexOfShowLineBottomOfHeader = b2.a_2.e(_cursor, "showLineBottomOfHeader");
            final int _cursorIndexOfLineBottomOfHeaderColor = b2.a_2.e(_cursor, "lineBottomOfHeaderColor");
            final int _cursorIndexOfMonthAreaBorderColor = b2.a_2.e(_cursor, "monthAreaBorderColor");
            final int _cursorIndexOfLineOpacity = b2.a_2.e(_cursor, "lineOpacity");
            final int _cursorIndexOfHeaderTextColor = b2.a_2.e(_cursor, "headerTextColor");
            final int _cursorIndexOfHeaderIconColor = b2.a_2.e(_cursor, "headerIconColor");
            final int _cursorIndexOfDayTextColor = b2.a_2.e(_cursor, "dayTextColor");
            final int _cursorIndexOfSaturdayTextColor = b2.a_2.e(_cursor, "saturdayTextColor");
            final int _cursorIndexOfSundayTextColor = b2.a_2.e(_cursor, "sundayTextColor");
            final int _cursorIndexOfTextAndIconOpacity = b2.a_2.e(_cursor, "textAndIconOpacity");
            final int _cursorIndexOfTextSize = b2.a_2.e(_cursor, "textSize");
            final int _cursorIndexOfContentSize = b2.a_2.e(_cursor, "contentSize");
            final int _cursorIndexOfAppWidgetId = b2.a_2.e(_cursor, "appWidgetId");
            final int _cursorIndexOfSelectedYear = b2.a_2.e(_cursor, "selectedYear");
            final int _cursorIndexOfSelectedQuarterIndex = b2.a_2.e(_cursor, "selectedQuarterIndex");
            final int _cursorIndexOfId = b2.a_2.e(_cursor, "id");
            final ThemeInfo _result;
            // No matching row gives null, so callers must handle a missing theme.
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
                // Any nonzero stored value reads as true.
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
                // The constructor takes no id, so the id is read and set separately below. Without
                // setId the stored id would be lost.
                _result = new ThemeInfo(_tmpTheme,_tmpQuarterMode,_tmpWidgetCornerRadius,_tmpHeaderColor,_tmpMonthAreaColor,_tmpTodayOutlineColor,_tmpPriorityOpacity,_tmpBackgroundOpacity,_tmpShowLineBottomOfHeader,_tmpLineBottomOfHeaderColor,_tmpMonthAreaBorderColor,_tmpLineOpacity,_tmpHeaderTextColor,_tmpHeaderIconColor,_tmpDayTextColor,_tmpSaturdayTextColor,_tmpSundayTextColor,_tmpTextAndIconOpacity,_tmpTextSize,_tmpContentSize,_tmpAppWidgetId,_tmpSelectedYear,_tmpSelectedQuarterIndex);
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released even when a column read throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updateSelection(final int year, final int quarterIndex, final int appWidgetId) {
        __db.d();
        final k_2 _stmt = __updateSelectionStatement.b();
        int _argIndex = 1;
        // Positions 1 to 3 follow the SQL: year, quarter index, then widget id. Swapping them
        // would write values into the wrong columns.
        _stmt.I(_argIndex, year);
        _argIndex = 2;
        _stmt.I(_argIndex, quarterIndex);
        _argIndex = 3;
        _stmt.I(_argIndex, appWidgetId);
        __db.e();
        try {
            _stmt.u();
            __db.D();
        } finally {
            __db.i();
            __updateSelectionStatement.h(_stmt);
        }
    }
}
