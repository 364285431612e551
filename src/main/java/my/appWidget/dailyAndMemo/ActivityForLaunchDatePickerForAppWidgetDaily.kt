/*
 * Shows a date picker over an app widget and stores the picked day as that widget's daily date.
 * onCreate reads the widget id from the launching intent, then showDatePicker seeds the picker
 * with the date already saved for that widget, or with today. Confirming turns the choice into
 * local midnight, converting lunar input to solar first, and writes it with updateDailyDate. It
 * then redraws only that widget and returns RESULT_OK with the id. Any dismissal of the dialog
 * finishes the activity.
 */
package my.appWidget.dailyAndMemo

import android.appwidget.AppWidgetManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.rey.material.app.Dialog
import com.rey.material.app.DialogFragment
import app.calendar3.DateTextFormatter
import app.calendar3.WidgetColorScheme
import app.calendar3.getCurrentLocale
import app.schedule.model.LunarCalendar
import my.Frank.R
import my.db.SettingDatabase
import my.frank.BaseCalendarActivity
import my.frank.pickers.DatePickerDialogMaterial
import widget.updateWidgets
import java.util.Calendar

class ActivityForLaunchDatePickerForAppWidgetDaily : BaseCalendarActivity() {
    val presenter by lazy { DateTextFormatter(this) }
    private var colorScheme: WidgetColorScheme?=null

    /**
     * Id of the widget being edited; it stays INVALID_APPWIDGET_ID when the intent carries none,
     * and it is the key for every database read and write here.
     */
    var appWidgetId:Int = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        // The dialog theme is applied before super.onCreate, so it is in place before the base
        // activity sets up its window.
        presenter.applyDialogTheme()
        super.onCreate(savedInstanceState)

        colorScheme = WidgetColorScheme(this)

        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        showDatePicker()

        // Default result, so backing out or cancelling reports RESULT_CANCELED; only the positive
        // button replaces it with RESULT_OK.
        setResult(RESULT_CANCELED)
    }


    private fun showDatePicker() {
        // Fallback start date: today at 00:00:00.000 local time.
        val today = Calendar.getInstance()
        today.set(Calendar.HOUR_OF_DAY, 0)
        today.set(Calendar.MINUTE, 0)
        today.set(Calendar.SECOND, 0)
        today.set(Calendar.MILLISECOND, 0)

        var date: Long
        val database = SettingDatabase.getInstance(this)!!
        val cursor = database.getDailySchedules(appWidgetId)!!
        if (cursor.count > 0) {
            date = cursor.getLong(cursor.getColumnIndexOrThrow("date"))
            // -1 marks a widget with no saved date, which keeps the picker on today.
            if (date != -1L) {
                today.setTimeInMillis(date)
            }
        }
        cursor.close()

        // The display type comes from the first two letters of the locale string, e.g. "ko_KR"
        // gives "ko" and so 4; any other locale gives 0.
        val defaultDisplayType = if (getCurrentLocale(resources).toString().substring(0, 2) == "ko")
            4
        else
            0

        val b: Dialog.Builder =  object: DatePickerDialogMaterial.Builder(
            colorScheme!!.datePickerStyle, today[Calendar.YEAR], today[Calendar.MONTH], today[Calendar.DAY_OF_MONTH], defaultDisplayType, false) {

            override fun onNegativeActionClicked(dialogFragment: DialogFragment) {
                super.onNegativeActionClicked(dialogFragment)
            }

            // The activity exists only to host this dialog, so whatever closes the dialog also
            // finishes the activity.
            override fun onDismiss(dialog: DialogInterface) {
                super.onDismiss(dialog)
                finish()
            }

            override fun onPositiveActionClicked(dialogFragment: DialogFragment) {
                val datePickerDialog = (dialogFragment.getDialog() as DatePickerDialogMaterial?)!!
                val rawCurrentDate = datePickerDialog.getCurrentDate()
                val year: Int
                val month: Int
                val day: Int
                // Mode 3 holds a lunar date, which is converted to the solar calendar
                if (datePickerDialog.pickerMode == 3) {
                    val isLeapMonth = rawCurrentDate.isLeapMonth
                    // toSolarString takes a 1-based month, hence month + 1; its result is split on
                    // "-" into year, month and day, and the month is made 0-based again for
                    // Calendar, e.g. "2024-03-05" gives 2024, 2, 5.
                    val solarDate = LunarCalendar().toSolarString(rawCurrentDate.year, rawCurrentDate.month + 1, rawCurrentDate.day, isLeapMonth)
                    year = solarDate.split("-").toTypedArray()[0].toInt()
                    month = solarDate.split("-").toTypedArray()[1].toInt() - 1
                    day = solarDate.split("-").toTypedArray()[2].toInt()
                } else {
                    year = rawCurrentDate.year
                    month = rawCurrentDate.month
                    day = rawCurrentDate.day
                }

                // The chosen day is rebuilt at 00:00:00.000 so the stored millis mark the start of
                // that day, like the fallback date above.
                val today = Calendar.getInstance()
                today.set(year, month, day, 0, 0, 0)
                today.set(Calendar.MILLISECOND, 0)
                val date =  today.timeInMillis

                val database = SettingDatabase.getInstance(this@ActivityForLaunchDatePickerForAppWidgetDaily)
                database?.updateDailyDate(appWidgetId, date)
                updateWidgets(this@ActivityForLaunchDatePickerForAppWidgetDaily, intArrayOf(appWidgetId))

                val resultValue = Intent()
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                // The result is recorded before the base handler runs, so it is already set when
                // onDismiss calls finish().
                setResult(RESULT_OK, resultValue)

                super.onPositiveActionClicked(dialogFragment)
            }
        }

        b.positiveAction(resources.getString(R.string.ok))
        b.negativeAction(resources.getString(R.string.cancel))

        val dialogFragment = DialogFragment.newInstance(b)
        dialogFragment.show(supportFragmentManager, null)

    }
}
