/*
 * Lets the user pick the month shown by one monthly calendar widget. onCreate opens a date picker
 * seeded from the launching intent's extras. A chosen date has its year and month saved for that
 * widget id in the Room database, and its day is ignored. After the save, an update broadcast
 * makes WidgetCalendar_44 redraw.
 */
package my.appWidget.monthly

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.db.MyRoomDatabase
import my.frank.WidgetCalendar_44
import app.calendar3.WidgetColorScheme
import my.frank.schedule.common.util.showDatePickerDialog

class ActivityDatePickerForMonthly2 : AppCompatActivity() {
    /**
     * WidgetColorScheme is built on first access, which happens in onCreate when calendarHolder is
     * handed to the picker, so the activity context is ready by then.
     */
    private val calendarLazy = lazy { WidgetColorScheme(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras fall back to year 2022, month 0 and widget id 0.
        val currentYear = intent.getIntExtra("currentYear", 2022)
        val currentMonth = intent.getIntExtra("currentMonth", 0)
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)

        showDatePickerDialog(
            resources,
            supportFragmentManager,
            calendarHolder,
            currentYear,
            currentMonth,
            1,
            0,
            { year, month, day ->
                CoroutineScope(Dispatchers.Default).launch {
                    // The picker's month is zero-based, the stored month one-based
                    MyRoomDatabase.getDatabase(this@ActivityDatePickerForMonthly2).getMonthlyThemeDao()
                        .updateSelectedDate(year, month + 1, appWidgetId)
                    // This broadcast is sent only after the database update in the same coroutine,
                    // so the redraw reads the newly saved month.
                    val updateIntent = Intent(this@ActivityDatePickerForMonthly2, WidgetCalendar_44::class.java)
                    updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                    // The extra carries one widget id, not an id array.
                    updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    this@ActivityDatePickerForMonthly2.sendBroadcast(updateIntent)
                }
            },
            { finish() }
        )
    }

    /**
     * Reads through calendarLazy, so the scheme is built once and then reused.
     */
    private val calendarHolder: WidgetColorScheme by calendarLazy

    companion object {
    }

}
