/*
 * Opens a year or quarter picker for one yearly widget, then saves the choice and refreshes that
 * widget. It reads the widget id from the launching intent and loads that widget's stored row. It
 * seeds the picker with the row's year, quarter mode and quarter index. On confirm it writes the
 * chosen year and month back, then sends an update broadcast to AppWidgetProviderYearly for that
 * id.
 */
package my.appWidget.yearly

import android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE
import android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID
import android.content.Intent
import android.os.Bundle
import app.ui.LazyHelperActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.db.MyRoomDatabase
import my.frank.schedule.common.util.openDatePickerForYearly

class ActivityDatePickerForAppWidgetYearly:LazyHelperActivity()
{
    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra gives 0. If findByAppWidgetId returns null, no picker is shown.
        val appWidgetId = intent.getIntExtra(EXTRA_APPWIDGET_ID, 0)
        CoroutineScope(Dispatchers.Main).launch {
            MyRoomDatabase.getDatabase(this@ActivityDatePickerForAppWidgetYearly).getYearlyThemeDao().findByAppWidgetId(appWidgetId)?.let{
                // The picker callback starts its own main-dispatcher coroutine, so the write and
                // the broadcast happen after the dialog returns.
                openDatePickerForYearly(this@ActivityDatePickerForAppWidgetYearly, supportFragmentManager, it.selectedYear, 0, 1, it.quarterMode, it.selectedQuarterIndex) { year, month ->
                    CoroutineScope(Dispatchers.Main).launch {
                        // The selection is written before the broadcast, so the redraw it triggers
                        // reads the new year and month.
                        MyRoomDatabase.getDatabase(this@ActivityDatePickerForAppWidgetYearly).getYearlyThemeDao().updateSelection(year, month, appWidgetId) // db update
                        // The explicit intent reaches only AppWidgetProviderYearly. It carries the
                        // single id, which the provider's onReceive forwards to WidgetUpdater with
                        // this action.
                        val intent = Intent(this@ActivityDatePickerForAppWidgetYearly, AppWidgetProviderYearly::class.java).apply{
                            action = ACTION_APPWIDGET_UPDATE
                            putExtra(EXTRA_APPWIDGET_ID, appWidgetId)
                        }
                        this@ActivityDatePickerForAppWidgetYearly.sendBroadcast(intent)
                    }
                }
            }
        }
    }
}
