/*
 * Builds the toolbar's date-picker dialog and, on confirmation, sends the chosen date to whichever
 * tab Frank shows. The picked date is first turned into year, 0-based month and day, going through
 * LunarCalendar.toSolarString in picker mode 3. Tab 0 scrolls the yearly fragment, tab 2 moves the
 * daily fragment, tab 1 scrolls the day list, and tab 5 updates the shared calendar and the weekly
 * fragment; other tab values do nothing before the base onDateSet runs.
 */
package my.frank.main.view

import app.calendar3.LunarDate
import app.log.Logger
import app.model.ShortcutInfo
import app.schedule.model.LunarCalendar
import com.rey.material.app.a_2
import org.threeten.bp.LocalDate
import util.clearTimeOfDay
import util.formatFullDateTime
import my.frank.pickers.DatePickerDialogMaterial
import java.util.Calendar

class ToolbarDatePickerBuilder(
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
        //把名叫dialog的元件轉型為DatePickerDialogMaterial並設為名叫pickerDialog的變數
        val pickerDialog = fragment.dialog as DatePickerDialogMaterial
        val lunar: LunarDate = pickerDialog.currentDate
        val isLeap = lunar.isLeapMonth
        val gregorian = pickerDialog.getPickerMode() == 3
        var year: Int

        var month: Int
        var day: Int
        // Outside mode 3 the picker's values are used as they are, with the month already 0-based.
        if (pickerDialog.getPickerMode() != 3) {
            year = lunar.year
            month = lunar.month
            day = lunar.day
        } else {
            val solarDate = LunarCalendar().toSolarString(
                lunar.year,
                lunar.month + 1,
                lunar.day,
                isLeap
            )
            // The string is year-month-day with a 1-based month, so 1 is subtracted for Calendar:
            // "2024-02-10" gives 2024, 1, 10.
            year = solarDate.split("-")[0].toInt()
            month = solarDate.split("-")[1].toInt() - 1
            day = solarDate.split("-")[2].toInt()
        }

        if (frank.getCurrentTab() == 0) {
            frank.yearlyFragment?.scrollToDate(year, month, day, true)

        } else if (frank.getCurrentTab() == 2) {
            // clear() drops the current time, so the date lands at midnight with no leftover
            // fields.
            frank.dailyFragment?.goToDate(Calendar.getInstance().apply {
                clear()
                set(year, month, day)
            })
        } else if (frank.getCurrentTab() == 1) {
            val dayListFragment = frank.dayListFragment
            if (dayListFragment != null) {
                // LocalDate wants a 1-based month, hence month + 1.
                val date = LocalDate.of(year, month + 1, day)
                dayListFragment.scrollToLocalDate(frank, date)
            }
        } else if (frank.getCurrentTab() == 5) {
            val today = Calendar.getInstance()
            today.clearTimeOfDay()
            val yearOfToday = today[Calendar.YEAR]
            val monthOfToday = today[Calendar.MONTH]
            val weekOfCurrentDate = today[Calendar.WEEK_OF_MONTH]

            val swipedDate = Calendar.getInstance()
            swipedDate.clearTimeOfDay()
            swipedDate[year, month] = day

            val yearOfSwipedDate = swipedDate[Calendar.YEAR]
            val monthOfSwipedDate = swipedDate[Calendar.MONTH]
            val dayOfSwipedDate = swipedDate[Calendar.DAY_OF_MONTH]
            val weekOfSwipedDate = swipedDate[Calendar.WEEK_OF_MONTH]

            // A date in a different year, month or week of month than today moves the calendar to
            // the first day of that week; a date inside today's week snaps the calendar to today
            // instead.
            if (
                yearOfToday != yearOfSwipedDate ||
                monthOfToday != monthOfSwipedDate ||
                weekOfCurrentDate != weekOfSwipedDate
            ) {
                swipedDate[Calendar.DAY_OF_WEEK] = swipedDate.firstDayOfWeek //the user's first day of the week
                // 這個東西的意思是 移到最前面的日期
                frank.scheduleViewModel.calendar.timeInMillis =
                    swipedDate.timeInMillis
            } else {
                frank.scheduleViewModel.calendar.timeInMillis =
                    today.timeInMillis
            }
            // The shortcut uses fields read before swipedDate was moved to the week start, so it
            // carries the picked day itself; only mode 3 sets it.
            if (gregorian) {
                Logger.tag("dghjoiewhtoewt").log("setToolbarClickEvent() selectedDate: " + frank.formatFullDateTime(swipedDate))
                frank.
                scheduleViewModel.setShortcut(
                    ShortcutInfo(
                        yearOfSwipedDate,
                        monthOfSwipedDate,
                        dayOfSwipedDate,
                        1
                    )
                )
            }
            frank.weeklyFragment?.goToCurrentDate2()
        }
        super.onDateSet(fragment)
    }
}
