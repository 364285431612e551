/*
 * Declares the Room database operations for per-widget weekly theme rows. It covers
 * insert-or-replace and whole-row update, plus lookup, year/week update and deletion keyed by
 * appWidgetId.
 */
package app.schedule;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ScheduleWeeklyThemeDao {

    /**
     * A new row that clashes with an existing row on a unique constraint replaces that row instead
     * of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ScheduleWeeklyTheme theme);

    @Update
    void update(ScheduleWeeklyTheme theme);

    @Query("SELECT * FROM ScheduleWeeklyTheme WHERE appWidgetId = :appWidgetId LIMIT 1")
    ScheduleWeeklyTheme getByAppWidgetId(int appWidgetId);

    @Query("UPDATE ScheduleWeeklyTheme SET selectedYear = :selectedYear, selectedWeekOfYear = :selectedWeekOfYear WHERE appWidgetId = :appWidgetId")
    void updateYearAndWeek(int selectedYear, int selectedWeekOfYear, int appWidgetId);

    /**
     * Rows come back in no set order, and ids with no matching row are simply absent from the
     * list.
     */
    @Query("SELECT * FROM ScheduleWeeklyTheme WHERE appWidgetId IN (:appWidgetIds)")
    List<ScheduleWeeklyTheme> getByAppWidgetIds(int[] appWidgetIds);

    @Query("DELETE FROM ScheduleWeeklyTheme WHERE appWidgetId = :appWidgetId")
    void deleteByAppWidgetId(int appWidgetId);
}
