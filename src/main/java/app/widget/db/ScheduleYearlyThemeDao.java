package app.widget.db;

/**
 * Rows are keyed by appWidgetId for lookup, delete and selection updates.
 */
public interface ScheduleYearlyThemeDao {
    void insert(ThemeInfo themeInfo);

    void update(ThemeInfo themeInfo);

    void delete(int appWidgetId);

    ThemeInfo findByAppWidgetId(int appWidgetId);

    void updateSelection(int year, int quarterIndex, int appWidgetId);
}
