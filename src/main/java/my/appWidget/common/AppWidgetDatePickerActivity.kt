/*
 * Shows a date picker for a calendar widget and saves the chosen date for that widget. onCreate
 * reads the year, month, widget id and openedFrom extras, works out the picker's starting year,
 * month and day, then calls showDatePickerDialog. When a date is picked, openedFrom 0 stores the
 * year and month in the monthly theme table, and openedFrom 1 stores the week year and week number
 * in the weekly theme table. Each write is followed by an update broadcast to the matching
 * provider, and the other callback finishes the activity.
 */
package my.appWidget.common

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.calendar3.WidgetColorScheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.log.Logger
import java.util.Calendar
import my.appWidget.weekly.WeeklyAppWidgetProvider
import my.db.MyRoomDatabase
import my.frank.WidgetCalendar_44
import my.frank.schedule.common.util.showDatePickerDialog

class AppWidgetDatePickerActivity : AppCompatActivity() {

    companion object

    /**
     * The colour scheme is built on the first read of helper, which happens in onCreate after
     * super.onCreate.
     */
    private val helperLazy = lazy { WidgetColorScheme(this@AppWidgetDatePickerActivity) }

    private val helper: WidgetColorScheme by helperLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without extras the picker opens on January 2022; months here are zero-based, as in
        // Calendar.
        val currentYear = intent.getIntExtra("currentYear", 2022)
        val currentMonth = intent.getIntExtra("currentMonth", 0)

        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        val openedFrom = intent.getIntExtra("openedFrom", 0)

        // For openedFrom 1, currentYear is the week's year; at the year's end the shown day's year,
        // which goes with currentMonth, can differ from it.
        var pickerYear = currentYear
        var pickerMonth = currentMonth
        // Only openedFrom 1 picks a real day: today if the shown week is the current one,
        // otherwise that week's first day; every other openedFrom starts on day 1.
        val dayOfMonth: Int = when(openedFrom) {
            1-> {
                val currentWeekOfYear = intent.getIntExtra("currentWeekOfYear", 1)

                Logger.tag("dhfgoweihoewt").log("currentWeekOfYear: ${currentWeekOfYear}")

                val selectedWeekCal = Calendar.getInstance()
                selectedWeekCal.set(Calendar.YEAR, currentYear)
                selectedWeekCal.set(Calendar.MONTH, currentMonth)
                // Set last, so it wins over MONTH when the date is next computed.
                selectedWeekCal.set(Calendar.WEEK_OF_YEAR, currentWeekOfYear)
                pickerYear = selectedWeekCal.get(Calendar.YEAR)

                val today = Calendar.getInstance()

                // weekYear is compared rather than YEAR because a week spanning New Year, such as
                // one holding 30 December that counts as week 1, belongs to the next week year.
                if(today.weekYear == selectedWeekCal.weekYear
                    && today.get(Calendar.WEEK_OF_YEAR) == selectedWeekCal.get(Calendar.WEEK_OF_YEAR)) {
                    today.get(Calendar.DAY_OF_MONTH)
                }
                else {
                    // This day can fall in the month before currentMonth, for example the 29th
                    // when a January week starts in December; its own year and month are passed on.
                    selectedWeekCal.set(Calendar.DAY_OF_WEEK, selectedWeekCal.firstDayOfWeek)
                    pickerYear = selectedWeekCal.get(Calendar.YEAR)
                    pickerMonth = selectedWeekCal.get(Calendar.MONTH)
                    selectedWeekCal.get(Calendar.DAY_OF_MONTH)
                }
            }

            else-> 1
        }

        showDatePickerDialog(
            resources,
            supportFragmentManager,
            helper,
            pickerYear,
            pickerMonth,
            dayOfMonth,
            openedFrom,
            { year, month, day ->
                CoroutineScope(Dispatchers.IO).launch {
                    val context: Context = this@AppWidgetDatePickerActivity
                    when (openedFrom) {
                        0 -> {
                            // The DAO gets a one-based month, so picking January (month 0) stores
                            // 1.
                            MyRoomDatabase.getDatabase(context).getMonthlyThemeDao().updateSelectedDate(year, month + 1, appWidgetId)
                            val intent = Intent(context, WidgetCalendar_44::class.java)
                            // The action and the "appWidgetId" key match AppWidgetManager's update
                            // action and its single-id extra.
                            intent.action = "android.appwidget.action.APPWIDGET_UPDATE"
                            intent.putExtra("appWidgetId", appWidgetId)
                            context.sendBroadcast(intent)
                        }

                        1 -> {
                            val selectedWeekCal = Calendar.getInstance()
                            selectedWeekCal.set(year, month, day)
                            // The week is recomputed from the chosen day, so picking 31 December
                            // in a week counted as week 1 of the next year stores that next year
                            // with week 1.
                            MyRoomDatabase.getDatabase(context).getWeeklyThemeDao().updateYearAndWeek(selectedWeekCal.weekYear, selectedWeekCal.get(Calendar.WEEK_OF_YEAR), appWidgetId)
                            val intent = Intent(context, WeeklyAppWidgetProvider::class.java)
                            intent.action = "android.appwidget.action.APPWIDGET_UPDATE"
                            intent.putExtra("appWidgetId", appWidgetId)
                            context.sendBroadcast(intent)
                        }
                    }
                }
            },
            {
                finish()
            }
        )
    }
}
