/*
 * Builds a date-picker dialog for the monthly view and, when a date is confirmed, writes it into
 * the schedule view model's shared calendar. In picker mode 3 the picked date goes through
 * LunarCalendar.toSolarString, the full date is stored and Frank is relaid out to that day. In any
 * other mode only year and month are copied, so the calendar keeps its old day, and the monthly
 * fragment is moved to that month. The base onDateSet runs last.
 */
package my.frank.main.view

import com.rey.material.app.a_2
import app.schedule.model.LunarCalendar
import app.calendar3.LunarDate
import my.frank.pickers.DatePickerDialogMaterial
import java.util.Calendar

class MonthlyDatePickerBuilder(
    pickerMode: Int,
    private val frank: Frank,
    from: Int,
    year: Int,
    month: Int,
    day: Int
) : DatePickerDialogMaterial.Builder(
    from,
    year,
    month,
    day,
    pickerMode,
    false
) {

    override fun onAttach(fragment: a_2) {
        super.onAttach(fragment)
    }

    override fun onDateSet(fragment: a_2) {
        val pickerDialog = fragment.dialog as DatePickerDialogMaterial
        val lunar: LunarDate = pickerDialog.currentDate

        if (pickerDialog.getPickerMode() != 3) {
            frank.scheduleViewModel.calendar.run {
                set(Calendar.YEAR, lunar.year)
                set(Calendar.MONTH, lunar.month)
            }
        } else {
            // toSolarString takes a 1-based month and returns a year-month-day string with a
            // 1-based month, so "2024-03-05" is stored as year 2024, Calendar month 2, day 5.
            val solarDate = LunarCalendar().toSolarString(
                lunar.year,
                lunar.month + 1,
                lunar.day,
                lunar.isLeapMonth
            )
            val calendar = frank.scheduleViewModel.calendar
            calendar.set(
                solarDate.split("-")[0].toInt(),
                solarDate.split("-")[1].toInt() - 1,
                solarDate.split("-")[2].toInt()
            )
        }

        // Values are read back from the calendar so both branches pass on the same fields.
        val selectedYear =
            frank.scheduleViewModel.calendar.get(Calendar.YEAR)
        val selectedMonth =
            frank.scheduleViewModel.calendar.get(Calendar.MONTH)
        val selectedDay =
            frank.scheduleViewModel.calendar.get(Calendar.DAY_OF_MONTH)

        if (pickerDialog.getPickerMode() == 3) {
            frank.relayout(selectedYear, selectedMonth, selectedDay, 1)
        } else {
            // 顯示選定月份的行事曆內容
            frank.monthlyFragment?.setSelectedYearAndMonth(selectedYear, selectedMonth)
        }
        super.onDateSet(fragment)
    }
}
