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
}
