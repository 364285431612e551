package app.widget2

import android.content.Context
import app.widget.db.ThemeInfo
import theme.ThemeProvider

/**
 * Preset themes of the yearly widget. A preset takes the colours of the widget palette of the same
 * number (theme.ThemeProvider, the weekly widget's presets): header, month area, today outline,
 * lines, header text and icons, weekday/Saturday/Sunday texts; opacities and sizes at 100%.
 */
class CalendarThemeProvider(private val context: Context) {
    /**
     * type is the quarterMode (0 whole year, 1 halves, 2 quarters); year and periodIndex the
     * period the widget shows.
     */
    fun buildTheme(themeId: Int, widgetId: Int, type: Int, year: Int, periodIndex: Int): ThemeInfo {
        val palette = ThemeProvider(context).createTheme(themeId, widgetId, year, 0, 2)
        return ThemeInfo(
            theme = themeId,
            quarterMode = type,
            widgetCornerRadius = palette.widgetCornerRadius,
            headerColor = palette.headerColor,
            monthAreaColor = palette.cell1Color,
            todayOutlineColor = palette.todayAreaColor,
            priorityOpacity = 100,
            backgroundOpacity = palette.backgroundOpacity,
            showLineBottomOfHeader = palette.showLineBottomOfHeader,
            lineBottomOfHeaderColor = palette.lineBottomOfHeaderColor,
            monthAreaBorderColor = palette.cell2Color,
            lineOpacity = palette.lineOpacity,
            headerTextColor = palette.headerTitleTextColor,
            headerIconColor = palette.headerIconColor,
            dayTextColor = palette.weekdayTextColor,
            saturdayTextColor = palette.saturdayTextColor,
            sundayTextColor = palette.sundayTextColor,
            textAndIconOpacity = palette.textAndIconOpacity,
            textSize = 100,
            contentSize = 100,
            appWidgetId = widgetId,
            selectedYear = year,
            selectedQuarterIndex = periodIndex,
        )
    }
}
