/*
 * Applies a date picked in a DatePickerDialog to Frank. A solar pick stores the year and month and
 * scrolls the monthly view to that month. A lunar pick is converted to a solar date and forwarded
 * as a layout change, with the day used as the current page.
 */
package my.frank

import dialog.FrankDialogFragment
import lunar.ChineseCalendarDate
import picker.DatePickerDialog

class DatePickerCallback internal constructor(mode: Int, private val frank: Frank, year: Int, month: Int, day: Int, extra: Int):
    DatePickerDialog.Callback(year, month, day, extra, mode, false) {

    override fun onPositive(fragment: FrankDialogFragment) {
        val dialog = fragment.dialog as DatePickerDialog
        val date = dialog.selectedDate()
        // calendar type 3 holds a lunar date that is converted to a solar one
        if (dialog.calendarType() != 3) {
            Frank.setSelectedYearOf(frank, date.year)
            // The picked month is stored plus one and read back minus one, so a picked month 0 is
            // stored as 1 and scrolled to as 0.
            Frank.setSelectedMonthOf(frank, date.month + 1)
        } else {
            // toSolarDate returns a dash-separated string whose fields 0, 1 and 2 become year,
            // month and page.
            val s = ChineseCalendarDate().toSolarDate(date.year, date.month + 1, date.day, date.leapMonth)
            Frank.setSelectedYearOf(frank, s.split("-")[0].toInt())
            Frank.setSelectedMonthOf(frank, s.split("-")[1].toInt())
            frank.setCurrentPage(s.split("-")[2].toInt())
        }
        if (dialog.calendarType() != 3)
            Frank.getMonthlyFragmentOf(frank)?.scrollToMonth(Frank.getSelectedYearOf(frank), Frank.getSelectedMonthOf(frank) - 1)
        else
            Frank.forwardLayoutChange(frank,
                Frank.getSelectedYearOf(frank),
                Frank.getSelectedMonthOf(frank) - 1,
                frank.getCurrentPage(),
                1)
        super.onPositive(fragment)
    }

    override fun onDismiss(fragment: FrankDialogFragment) {
        super.onDismiss(fragment)
    }
}
