/*
 * Adds the weekly widget theme table when moving from version 4 to 5. It is keyed by an
 * autoincrement id, with a unique index on the widget id so there is one row per widget.
 */
package my.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

// 週ウィジェットのテーマテーブル作成
class CreateWeeklyThemeMigration extends Migration {

    public CreateWeeklyThemeMigration() {
        // Room applies this step only to a database stored at version 4 on its way to version 5 or
        // later.
        super(4,5);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        // selectedWeekOfYear has no default, so every insert must supply it. selectedYear defaults
        // to the local-time year, and INTEGER affinity turns strftime's four-digit text into a
        // number. IF NOT EXISTS keeps an already present table unchanged.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ScheduleWeeklyTheme` (" +
                "`theme` INTEGER NOT NULL, " +
                "`widgetCornerRadius` INTEGER NOT NULL, " +
                "`headerColor` INTEGER NOT NULL, " +
                "`cell1Color` INTEGER NOT NULL, " +
                "`cell2Color` INTEGER NOT NULL, " +
                "`todayAreaColor` INTEGER NOT NULL, " +
                "`backgroundOpacity` INTEGER NOT NULL, " +
                "`showLineBottomOfHeader` INTEGER NOT NULL, " +
                "`lineBottomOfHeaderColor` INTEGER NOT NULL, " +
                "`lineOpacity` INTEGER NOT NULL, " +
                "`headerTitleTextColor` INTEGER NOT NULL, " +
                "`headerSubtitleTextColor` INTEGER NOT NULL, " +
                "`headerIconColor` INTEGER NOT NULL, " +
                "`weekdayTextColor` INTEGER NOT NULL, " +
                "`saturdayTextColor` INTEGER NOT NULL, " +
                "`sundayTextColor` INTEGER NOT NULL, " +
                "`eventCountColor` INTEGER NOT NULL, " +
                "`bottomButtonColor` INTEGER NOT NULL, " +
                "`textAndIconOpacity` INTEGER NOT NULL, " +
                "`menuTextSize` INTEGER NOT NULL, " +
                "`contentTextSize` INTEGER NOT NULL, " +
                "`selectedWeekOfYear` INTEGER NOT NULL, " +
                "`appWidgetId` INTEGER NOT NULL DEFAULT -1, " +
                "`selectedYear` INTEGER NOT NULL DEFAULT (strftime('%Y', 'now', 'localtime')), " +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Each widget id maps to at most one theme row. The default -1 is itself a value, so only
        // one row may keep it.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ScheduleWeeklyTheme_appWidgetId` ON `ScheduleWeeklyTheme` (`appWidgetId`)");
    }
}
