package widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews
import app.calendar3.AppWidgetSizes
import app.calendar3.clearTimeOfDay
import app.calendar3.colorWithAlphaHexPair
import app.calendar3.colorWithAlphaPercent
import app.calendar3.formatCalendarIso
import app.calendar3.formatYearMonthOf
import app.schedule.ScheduleWeeklyTheme
import my.Frank.R
import my.appWidget.common.AppWidgetDatePickerActivity
import my.appWidget.weekly.setting.view.WeeklyAppWidgetSettingActivity
import my.appWidget.yearly.JobIntentServiceUpdateAppWidgetYearly
import my.db.MyRoomDatabase
import my.frank.AddTaskMaterial
import my.Frank.Frank
import my.frank.schedule.common.util.buildDates
import my.frank.schedule.common.util.putItemsAsync2
import my.frank.schedule.weekly.view.ScheduleWeekContentView
import my.frank.schedule.weekly.view.ScheduleWeekFormView
import my.lab.AddScheduleForGoogleCalendarLab
import theme.ThemeProvider
import java.util.Calendar

/**
 * Draws the weekly widgets: for each id, the week its stored ScheduleWeeklyTheme selects (a new
 * theme 0 on the current week when none is stored), with the events of that week as the weekly
 * view draws them, and gives the views to the widget host.
 */
suspend fun Context.updateWeeklyWidgets(appWidgetIds: IntArray?) {
    if (appWidgetIds == null) {
        return
    }
    val context = applicationContext
    val appWidgetManager = AppWidgetManager.getInstance(context)
    val dao = MyRoomDatabase.getDatabase(context).getWeeklyThemeDao()
    for (appWidgetId in appWidgetIds) {
        val today = Calendar.getInstance()
        val theme = dao.getByAppWidgetId(appWidgetId)
            ?: ThemeProvider(context).createTheme(0, appWidgetId, today.weekYear, today.get(Calendar.WEEK_OF_YEAR), 2)
        appWidgetManager.updateAppWidget(appWidgetId, buildWeeklyViews(context, appWidgetId, theme))
    }
}

/**
 * The week starts on the calendar's first day of the week at midnight, as the settings preview
 * draws it; the events are read for the seven days from there.
 */
private suspend fun buildWeeklyViews(context: Context, appWidgetId: Int, theme: ScheduleWeeklyTheme): RemoteViews {
    val views = RemoteViews(context.packageName, R.layout.app_widget_weekly)
    val today = Calendar.getInstance()
    val startOfWeek = Calendar.getInstance().apply {
        set(Calendar.YEAR, theme.selectedYear)
        set(Calendar.WEEK_OF_YEAR, theme.selectedWeekOfYear)
        set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
    }
    clearTimeOfDay(startOfWeek)
    val endOfWeek = (startOfWeek.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 7) }
    val isCurrentWeek = theme.selectedYear == today.weekYear &&
            theme.selectedWeekOfYear == today.get(Calendar.WEEK_OF_YEAR)

    val items = buildDates(context, startOfWeek, endOfWeek, useWeek = true)
    putItemsAsync2(context, items, startOfWeek, endOfWeek)

    // Header: background in the header colour, the week's month and its week number.
    val headerColor = colorWithAlphaHexPair(theme.headerColor, theme.backgroundOpacity)
    views.setImageViewResource(R.id.imageViewTitle, R.drawable.solid_background)
    views.setInt(R.id.imageViewTitle, "setColorFilter", Color.parseColor(headerColor.second))
    WidgetUtils.setImageAlpha(views, R.id.imageViewTitle, headerColor.first)
    val titleDate = Calendar.getInstance().apply {
        set(Calendar.YEAR, theme.selectedYear)
        set(Calendar.WEEK_OF_YEAR, theme.selectedWeekOfYear)
    }
    views.setTextViewText(R.id.textViewTitle, context.resources.formatYearMonthOf(titleDate))
    views.setTextViewText(R.id.textViewSubtitle, context.resources.getString(R.string.week_x, theme.selectedWeekOfYear))
    views.setTextColor(R.id.textViewTitle, colorWithAlphaPercent(theme.headerTitleTextColor, theme.textAndIconOpacity))
    views.setTextColor(R.id.textViewSubtitle, colorWithAlphaPercent(theme.headerSubtitleTextColor, theme.textAndIconOpacity))
    val iconColor = colorWithAlphaPercent(theme.headerIconColor, theme.textAndIconOpacity)
    for (iconId in intArrayOf(R.id.imageViewToday, R.id.imageViewPrevious, R.id.imageViewNext)) {
        views.setInt(iconId, "setColorFilter", iconColor)
    }
    val bottomButtonColor = colorWithAlphaPercent(theme.bottomButtonColor, theme.textAndIconOpacity)
    views.setInt(R.id.imageViewSetting, "setColorFilter", bottomButtonColor)
    views.setInt(R.id.imageViewAdd, "setColorFilter", bottomButtonColor)
    views.setViewVisibility(R.id.imageViewToday, if (isCurrentWeek) View.GONE else View.VISIBLE)

    views.setViewVisibility(R.id.lineBottomOfHeader, if (theme.showLineBottomOfHeader) View.VISIBLE else View.GONE)
    views.setInt(R.id.lineBottomOfHeader, "setBackgroundColor", colorWithAlphaPercent(theme.lineBottomOfHeaderColor, theme.lineOpacity))

    // The week: the form (days, cells) and the content (events) as two images of the widget's size.
    val size = AppWidgetSizes.getWidgetSize(context, appWidgetId)
    val formView = ScheduleWeekFormView(context)
    formView.updateTheme(2, theme)
    formView.updateItems(items)
    WidgetUtils.setWidgetImage(context, views, R.id.imageViewForm, formView, size.first, size.second, "view", appWidgetId)
    val contentView = ScheduleWeekContentView(context)
    contentView.updateTheme(2, theme)
    contentView.updateItems(items)
    WidgetUtils.setWidgetImage(context, views, R.id.imageViewContent, contentView, size.first, size.second, "contentView", appWidgetId)

    val pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    // A tap on the week opens the app on today in the current week, else on the week's first day.
    val openDate = if (isCurrentWeek) today.clone() as Calendar else startOfWeek
    val openIntent = Intent(context, Frank::class.java)
        .putExtra("whereFrom", "fromMonthly")
        .putExtra("appWidgetSelectedDate", openDate.timeInMillis)
        .putExtra("appWidgetCurrentDate", openDate.timeInMillis)
    views.setOnClickPendingIntent(R.id.imageViewContent,
        PendingIntent.getActivity(context, WidgetUtils.requestCode(appWidgetId, -5), openIntent, pendingFlags))

    val datePickerIntent = Intent(context, AppWidgetDatePickerActivity::class.java)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        .putExtra("openedFrom", 1)
        .putExtra("currentYear", theme.selectedYear)
        .putExtra("currentMonth", titleDate.get(Calendar.MONTH))
        .putExtra("currentWeekOfYear", theme.selectedWeekOfYear)
    views.setOnClickPendingIntent(R.id.textViewTitle,
        PendingIntent.getActivity(context, WidgetUtils.requestCode(appWidgetId, -6), datePickerIntent, pendingFlags))

    if (!isCurrentWeek) {
        views.setOnClickPendingIntent(R.id.imageViewToday, WidgetUtils.actionPendingIntent(context, appWidgetId, "my.appWidget.action.TODAY"))
    }
    views.setOnClickPendingIntent(R.id.imageViewPrevious, WidgetUtils.actionPendingIntent(context, appWidgetId, "my.appWidget.action.PREVIOUS_DATE"))
    views.setOnClickPendingIntent(R.id.imageViewNext, WidgetUtils.actionPendingIntent(context, appWidgetId, "my.appWidget.action.NEXT_DATE"))

    // "+" opens the editor of the chosen calendar source on today, or on the shown week's first day.
    val addIntent = if (context.getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("currentCalendar", 0) == 1) {
        Intent(context, AddScheduleForGoogleCalendarLab::class.java)
    } else {
        Intent(context, AddTaskMaterial::class.java)
    }
    addIntent.putExtra("addOrModify", "add")
    addIntent.putExtra("savedTaskDate", formatCalendarIso(openDate))
    addIntent.putExtra("fromAppWidget", true)
    views.setOnClickPendingIntent(R.id.imageViewAdd,
        PendingIntent.getActivity(context, appWidgetId - 1259010, addIntent, pendingFlags))

    val settingIntent = Intent(context, WeeklyAppWidgetSettingActivity::class.java)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
    views.setOnClickPendingIntent(R.id.imageViewSetting,
        PendingIntent.getActivity(context, appWidgetId - 192499, settingIntent, pendingFlags))
    return views
}

/**
 * Hands the yearly widgets to their renderer service, JobIntentServiceUpdateAppWidgetYearly,
 * which reads the ids from "appWidgetIds". False when there are no ids to draw.
 */
fun updateYearlyWidgets(context: Context, appWidgetIds: IntArray?): Boolean {
    if (appWidgetIds == null) {
        return false
    }
    JobIntentServiceUpdateAppWidgetYearly.enqueueWork(context, Intent().putExtra("appWidgetIds", appWidgetIds))
    return true
}
