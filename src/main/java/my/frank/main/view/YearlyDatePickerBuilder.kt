/*
 * Builds a date-picker dialog opened in picker mode 6 with an initial selection, and handles
 * confirmation after the base onDateSet has run. If the dialog reports mode 3, the picked date is
 * converted through LunarCalendar.toSolarString, stored in the shared calendar, and Frank is
 * relaid out to that day. Otherwise the dialog's datePickerPreferences pair supplies year and
 * month, which set the calendar and scroll the quarterly fragment to the period from
 * getPeriodMonths and the stored quarterMode.
 */
package my.frank.main.view

import com.rey.material.app.a_2
import app.schedule.model.LunarCalendar
import app.calendar3.LunarDate
import util.getPeriodMonths
import my.frank.pickers.DatePickerDialogMaterial
import java.util.Calendar

class YearlyDatePickerBuilder(
    year: Int,
    month: Int,
    day: Int,
    initialSelection: Int,
    private val frank: Frank,
    from: Int
) : DatePickerDialogMaterial.Builder(
    from,
    year,
    month,
    day,
    6,
    false,
    initialSelection = initialSelection
) {

    override fun onDateSet(activity: a_2?) {
        super.onDateSet(activity)
        // A null activity or dialog falls through to the else branch, where the null preferences
        // then skip all work.
        val pickerDialog = activity?.dialog as DatePickerDialogMaterial?
        if (pickerDialog != null && pickerDialog.getPickerMode() == 3) {
            val currentValues: LunarDate = pickerDialog.currentDate
            val solarDate = LunarCalendar().toSolarString(
                currentValues.year,
                currentValues.month + 1,
                currentValues.day,
                currentValues.isLeapMonth
            )

            val selectedYear = solarDate.split("-")[0].toInt()
            val selectedMonth = solarDate.split("-")[1].toInt() - 1//因為Calendar要從0開始
            val selectedDay = solarDate.split("-")[2].toInt()
            frank.scheduleViewModel.calendar.run {
                set(selectedYear, selectedMonth, selectedDay)
            }
            if (pickerDialog.getPickerMode()== 3) {
                frank.relayout(selectedYear, selectedMonth, selectedDay, 1)
            }
        } else {
            val datePreferences = pickerDialog?.datePickerPreferences
            if (datePreferences != null) {
                val calendar = frank.scheduleViewModel.calendar
                calendar.set(Calendar.YEAR, datePreferences.first)
                calendar.set(Calendar.MONTH, datePreferences.second)
                val period = getPeriodMonths(
                    datePreferences.second,
                    frank.getPreferenceStore().getInt("quarterMode", 0)
                )
                frank.quarterlyFragment?.scrollToYearOf(datePreferences.first, period)
            }
        }
    }
}
