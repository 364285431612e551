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

    /**
     * Stores the theme as the row of its widget: the widget's row, when there is one, is updated
     * (the theme takes its row id), else the theme is inserted.
     */
    default void upsert(ThemeInfo themeInfo) {
        ThemeInfo stored = findByAppWidgetId(themeInfo.getAppWidgetId());
        if (stored == null) {
            insert(themeInfo);
        } else {
            themeInfo.setId(stored.getId());
            update(themeInfo);
        }
    }
}
