package app.schedule.theme;

import java.util.List;

public interface ScheduleMonthlyThemeDao {
    void insert(ScheduleMonthlyTheme scheduleMonthlyTheme);

    void update(ScheduleMonthlyTheme scheduleMonthlyTheme);

    ScheduleMonthlyTheme getByAppWidgetId(int appWidgetId);

    /**
     * Rows come back in no fixed order, and ids with no stored row add nothing.
     */
    List<ScheduleMonthlyTheme> getByAppWidgetIds(int[] appWidgetIds);

    void updateSelectedDate(int selectedYear, int selectedMonth, int appWidgetId);

    void deleteByAppWidgetId(int appWidgetId);

    /**
     * Stores the theme as the row of its widget: the widget's row, when there is one, is updated
     * (the theme takes its row id), else the theme is inserted.
     */
    default void upsert(ScheduleMonthlyTheme scheduleMonthlyTheme) {
        ScheduleMonthlyTheme stored = getByAppWidgetId(scheduleMonthlyTheme.getAppWidgetId());
        if (stored == null) {
            insert(scheduleMonthlyTheme);
        } else {
            scheduleMonthlyTheme.setId(stored.getId());
            update(scheduleMonthlyTheme);
        }
    }
}
