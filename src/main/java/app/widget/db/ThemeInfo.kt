package app.widget.db

import java.io.Serializable

/**
 * Yearly widget theme, stored as one ScheduleYearlyTheme row per appWidgetId.
 */
data class ThemeInfo(
    var theme: Int,
    var quarterMode: Int,
    var widgetCornerRadius: Int,
    var headerColor: Int,
    var monthAreaColor: Int,
    var todayOutlineColor: Int,
    var priorityOpacity: Int,
    var backgroundOpacity: Int,
    var showLineBottomOfHeader: Boolean,
    var lineBottomOfHeaderColor: Int,
    var monthAreaBorderColor: Int,
    var lineOpacity: Int,
    var headerTextColor: Int,
    var headerIconColor: Int,
    var dayTextColor: Int,
    var saturdayTextColor: Int,
    var sundayTextColor: Int,
    var textAndIconOpacity: Int,
    var textSize: Int,
    var contentSize: Int,
    var appWidgetId: Int,
    var selectedYear: Int,
    var selectedQuarterIndex: Int,
) : Serializable {
    /** row id */
    var id = 0
}
