/*
 * Adds the monthly widget theme table when moving from version 1 to 2. Each row holds one widget's
 * colours, opacities, text sizes and selected year and month. A unique index on the widget id
 * keeps it to one row per widget. Nothing else is changed and no rows are inserted.
 */
package my.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

// 月ウィジェットのテーマテーブル作成
class CreateMonthlyThemeMigration extends Migration {

    public CreateMonthlyThemeMigration() {
        // Room runs this step for a database stored at version 1 and opened at version 2 or later,
        // chaining it with the other steps to reach the target.
        super(1, 2);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        // IF NOT EXISTS leaves an existing table as it is and does not check its columns. With no
        // 'localtime' modifier, 'now' is taken in UTC. strftime returns text such as '03', which
        // INTEGER affinity stores as 3. Only rows inserted without these columns get the defaults.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ScheduleMonthlyTheme` " +
                "(`theme` INTEGER NOT NULL, " +
                "`isIndependentArea` INTEGER NOT NULL, " +
                "`widgetCornerRadius` INTEGER NOT NULL, " +
                "`headerColor` INTEGER NOT NULL, " +
                "`dateAreaColor` INTEGER NOT NULL, " +
                "`isMoreTransparentBeforeNextMonthArea` INTEGER NOT NULL, " +
                "`backgroundOpacity` INTEGER NOT NULL, " +
                "`showLineBottomOfHeader` INTEGER NOT NULL, " +
                "`lineBottomOfHeaderColor` INTEGER NOT NULL, " +
                "`dateAreaBorderColor` INTEGER NOT NULL, " +
                "`todayOutlineColor` INTEGER NOT NULL, " +
                "`lineOpacity` INTEGER NOT NULL, " +
                "`headerStyle` INTEGER NOT NULL, " +
                "`headerTextColor` INTEGER NOT NULL, " +
                "`headerIconColor` INTEGER NOT NULL, " +
                "`dayOfWeekWeekdayTextColor` INTEGER NOT NULL, " +
                "`dayOfWeekSaturdayTextColor` INTEGER NOT NULL, " +
                "`dayOfWeekSundayTextColor` INTEGER NOT NULL, " +
                "`weekdayTextColor` INTEGER NOT NULL, " +
                "`saturdayTextColor` INTEGER NOT NULL, " +
                "`sundayTextColor` INTEGER NOT NULL, " +
                "`eventCountAndLunarDateColor` INTEGER NOT NULL, " +
                "`bottomButtonColor` INTEGER NOT NULL, " +
                "`textAndIconOpacity` INTEGER NOT NULL, " +
                "`menuTextSize` INTEGER NOT NULL, " +
                "`contentTextSize` INTEGER NOT NULL, " +
                "`appWidgetId` INTEGER NOT NULL DEFAULT -1, " +
                "`selectedYear` INTEGER NOT NULL DEFAULT (strftime('%Y', 'now')), " +
                "`selectedMonth` INTEGER NOT NULL DEFAULT (strftime('%m', 'now')), " +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // appWidgetId becomes unique, so each widget has at most one theme row. Two inserts that
        // both rely on the default -1 would collide.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ScheduleMonthlyTheme_appWidgetId` ON `ScheduleMonthlyTheme` (`appWidgetId`)");

    }
}
