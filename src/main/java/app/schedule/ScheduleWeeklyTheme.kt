/*
 * Holds the colour, opacity, text size and selected week and year settings of one weekly schedule
 * widget, with its appWidgetId, as a Serializable data object.
 */
package app.schedule

import java.io.Serializable

/**
 * 現在のスケジュールのテーマ設定を保持
 */
data class ScheduleWeeklyTheme (
    var theme:Int,
    var widgetCornerRadius:Int,
    var headerColor:Int,
    var cell1Color:Int,
    var cell2Color:Int,
    var todayAreaColor:Int,
    var backgroundOpacity:Int,
    var showLineBottomOfHeader:Boolean,
    var lineBottomOfHeaderColor:Int,
    var lineOpacity:Int,
    var headerTitleTextColor:Int,
    var headerSubtitleTextColor:Int,
    var headerIconColor:Int,
    var weekdayTextColor:Int,
    var saturdayTextColor:Int,
    var sundayTextColor:Int,
    var eventCountColor:Int,
    var bottomButtonColor:Int,
    var textAndIconOpacity:Int,
    var menuTextSize:Int,
    var contentTextSize:Int,
    var selectedWeekOfYear:Int, // 現在選択中のスケジュールの該当週
    var appWidgetId:Int,
    var selectedYear: Int //選択されている年
) : Serializable {
    /**
     * Declared in the body, so selectedMonth and id are left out of equals, hashCode, toString and
     * copy, and a copy resets them to 0.
     */
    var selectedMonth=0 //選択されている月
    var id=0 //行ID
    /**
     * The empty companion gives a target for companion extension members on this class.
     */
    companion object
}
