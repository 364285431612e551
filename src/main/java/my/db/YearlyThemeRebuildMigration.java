/*
 * Rebuilds the yearly and monthly widget theme tables when moving from version 2 to 3. SQLite's
 * ALTER TABLE cannot change a column default, so each table is replaced rather than altered. First
 * a `_new_` table is created, then every row is copied by an explicit column list. The old table
 * is then dropped, the new one renamed, and the unique appWidgetId index created again. Stored
 * values, ids included, are kept; the new definitions affect only rows inserted later.
 */
package my.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

// 年・月ウィジェットのテーマテーブルを再作成するMigration
@SuppressWarnings("SpellCheckingInspection")
class YearlyThemeRebuildMigration extends Migration {

    public YearlyThemeRebuildMigration() {
        // Precondition: ScheduleYearlyTheme and ScheduleMonthlyTheme both exist at version 2 with
        // every column named in the SELECTs. If one is missing, the copy statement fails.
        super(2,3);
    }

    /**
     * Both regions follow the same order. The copy must come before the drop, or the rows are
     * lost. The rename must come before the index, so the index is bound to the final table name.
     * The new yearly table gives selectedQuarterIndex a default of 0 and selectedYear the
     * local-time year.
     */
    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        
        //region === ScheduleYearlyTheme ===

        db.execSQL("CREATE TABLE IF NOT EXISTS `_new_ScheduleYearlyTheme` " +
                "(`theme` INTEGER NOT NULL, " +
                "`quarterMode` INTEGER NOT NULL, " +
                "`widgetCornerRadius` INTEGER NOT NULL, " +
                "`headerColor` INTEGER NOT NULL, " +
                "`monthAreaColor` INTEGER NOT NULL, " +
                "`todayOutlineColor` INTEGER NOT NULL, " +
                "`priorityOpacity` INTEGER NOT NULL, " +
                "`backgroundOpacity` INTEGER NOT NULL, " +
                "`showLineBottomOfHeader` INTEGER NOT NULL, " +
                "`lineBottomOfHeaderColor` INTEGER NOT NULL, " +
                "`monthAreaBorderColor` INTEGER NOT NULL, " +
                "`lineOpacity` INTEGER NOT NULL, " +
                "`headerTextColor` INTEGER NOT NULL, " +
                "`headerIconColor` INTEGER NOT NULL, " +
                "`dayTextColor` INTEGER NOT NULL, " +
                "`saturdayTextColor` INTEGER NOT NULL, " +
                "`sundayTextColor` INTEGER NOT NULL, " +
                "`textAndIconOpacity` INTEGER NOT NULL, " +
                "`textSize` INTEGER NOT NULL, " +
                "`contentSize` INTEGER NOT NULL, " +
                "`appWidgetId` INTEGER NOT NULL DEFAULT -1, " +
                "`selectedYear` INTEGER NOT NULL DEFAULT (strftime('%Y','now', 'localtime')), " +
                "`selectedQuarterIndex` INTEGER NOT NULL DEFAULT 0, " +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");

        // Copies every yearly row with its id unchanged, so AUTOINCREMENT later hands out ids
        // above the highest copied one. Values map by position, not by name, so the INSERT list
        // and the SELECT list must keep the same 24 columns in the same order.
        db.execSQL("INSERT INTO `_new_ScheduleYearlyTheme` (`theme`,`quarterMode`,`widgetCornerRadius`,`headerColor`,`monthAreaColor`,`todayOutlineColor`,`priorityOpacity`,`backgroundOpacity`,`showLineBottomOfHeader`,`lineBottomOfHeaderColor`,`monthAreaBorderColor`,`lineOpacity`,`headerTextColor`,`headerIconColor`,`dayTextColor`,`saturdayTextColor`,`sundayTextColor`,`textAndIconOpacity`,`textSize`,`contentSize`,`appWidgetId`,`selectedYear`,`selectedQuarterIndex`,`id`) SELECT `theme`,`quarterMode`,`widgetCornerRadius`,`headerColor`,`monthAreaColor`,`todayOutlineColor`,`priorityOpacity`,`backgroundOpacity`,`showLineBottomOfHeader`,`lineBottomOfHeaderColor`,`monthAreaBorderColor`,`lineOpacity`,`headerTextColor`,`headerIconColor`,`dayTextColor`,`saturdayTextColor`,`sundayTextColor`,`textAndIconOpacity`,`textSize`,`contentSize`,`appWidgetId`,`selectedYear`,`selectedQuarterIndex`,`id` FROM `ScheduleYearlyTheme`");

        // Dropping the old table also removes any index on it, which is why the unique index is
        // created again after the rename.
        db.execSQL("DROP TABLE `ScheduleYearlyTheme`");

        // The rebuilt table takes back the name the rest of the code queries, and the temporary
        // `_new_` name disappears.
        db.execSQL("ALTER TABLE `_new_ScheduleYearlyTheme` RENAME TO `ScheduleYearlyTheme`");
        // Restores appWidgetId uniqueness on the renamed table. The statement fails if copied rows
        // share an appWidgetId.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ScheduleYearlyTheme_appWidgetId` ON `ScheduleYearlyTheme` (`appWidgetId`)");

        //endregion

        //region === ScheduleMonthlyTheme ===

        db.execSQL("CREATE TABLE IF NOT EXISTS `_new_ScheduleMonthlyTheme` " +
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
                "`selectedYear` INTEGER NOT NULL DEFAULT (strftime('%Y', 'now', 'localtime')), " +
                "`selectedMonth` INTEGER NOT NULL DEFAULT (strftime('%m', 'now', 'localtime')), " +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");

        // The new monthly table has the same 30 columns, in the same order, as the version 1
        // definition. The only difference is that 'localtime' is added to the selectedYear and
        // selectedMonth defaults. For example, on a device at UTC+9 at 23:00 UTC on a month's last
        // day, the old default gave that month and the new one gives the next. Copied rows keep
        // their stored year and month.
        db.execSQL("INSERT INTO `_new_ScheduleMonthlyTheme` (`theme`,`isIndependentArea`,`widgetCornerRadius`,`headerColor`,`dateAreaColor`,`isMoreTransparentBeforeNextMonthArea`,`backgroundOpacity`,`showLineBottomOfHeader`,`lineBottomOfHeaderColor`,`dateAreaBorderColor`,`todayOutlineColor`,`lineOpacity`,`headerStyle`,`headerTextColor`,`headerIconColor`,`dayOfWeekWeekdayTextColor`,`dayOfWeekSaturdayTextColor`,`dayOfWeekSundayTextColor`,`weekdayTextColor`,`saturdayTextColor`,`sundayTextColor`,`eventCountAndLunarDateColor`,`bottomButtonColor`,`textAndIconOpacity`,`menuTextSize`,`contentTextSize`,`appWidgetId`,`selectedYear`,`selectedMonth`,`id`) SELECT `theme`,`isIndependentArea`,`widgetCornerRadius`,`headerColor`,`dateAreaColor`,`isMoreTransparentBeforeNextMonthArea`,`backgroundOpacity`,`showLineBottomOfHeader`,`lineBottomOfHeaderColor`,`dateAreaBorderColor`,`todayOutlineColor`,`lineOpacity`,`headerStyle`,`headerTextColor`,`headerIconColor`,`dayOfWeekWeekdayTextColor`,`dayOfWeekSaturdayTextColor`,`dayOfWeekSundayTextColor`,`weekdayTextColor`,`saturdayTextColor`,`sundayTextColor`,`eventCountAndLunarDateColor`,`bottomButtonColor`,`textAndIconOpacity`,`menuTextSize`,`contentTextSize`,`appWidgetId`,`selectedYear`,`selectedMonth`,`id` FROM `ScheduleMonthlyTheme`");

        // Safe to drop only now that every row sits in `_new_ScheduleMonthlyTheme`; this also
        // removes the old unique index.
        db.execSQL("DROP TABLE `ScheduleMonthlyTheme`");

        // The rename makes the rebuilt table answer to the original name again.
        db.execSQL("ALTER TABLE `_new_ScheduleMonthlyTheme` RENAME TO `ScheduleMonthlyTheme`");
        // Recreates the index that the drop removed, with the same name and column as in the
        // version 1 step.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ScheduleMonthlyTheme_appWidgetId` ON `ScheduleMonthlyTheme` (`appWidgetId`)");

        //endregion
    }
}
