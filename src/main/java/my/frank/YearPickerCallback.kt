/*
 * Applies a year-picker result to Frank after the base callback runs. A solar pick stores the year
 * and one-based month, then shows that year in the yearly fragment at the matching quarter. A
 * lunar pick is converted to a solar date and forwarded as a layout change.
 */
package my.frank

import common.ScheduleResources
import dialog.FrankDialogFragment
import lunar.ChineseCalendarDate
import picker.DatePickerDialog

class YearPickerCallback internal constructor(
    year: Int,
    month: Int,
    day: Int,
    extra: Int,
    private val frank: Frank,
    mode: Int
): DatePickerDialog.Callback(mode, year, month, day, 6, false, extra = extra) {

    override fun onPositive(fragment: FrankDialogFragment?) {
        super.onPositive(fragment)
        // A null fragment or dialog takes the first branch, where the null pair turns the call
        // into a no-op.
        val picker = fragment?.dialog as DatePickerDialog?
        // calendar type 3 holds a lunar date that is converted to a solar one
        if (picker == null || picker.calendarType() != 3) {
            val pair = picker?.selectedYearMonth()
            if (pair != null) {
                Frank.setSelectedYearOf(frank, pair.first)
                Frank.setSelectedMonthOf(frank, pair.second + 1)
                // The quarter comes from the zero-based month and the quarterMode preference,
                // which defaults to 0.
                val quarter = ScheduleResources.quarterOf(pair.second, frank.preferences.getInt("quarterMode", 0))
                Frank.getYearlyFragmentOf(frank).showYear(Frank.getSelectedYearOf(frank), quarter)
            }
        } else {
            val date = picker.selectedDate()
            val s = ChineseCalendarDate().toSolarDate(date.year, date.month + 1, date.day, date.leapMonth)
            Frank.setSelectedYearOf(frank, s.split("-")[0].toInt())
            Frank.setSelectedMonthOf(frank, s.split("-")[1].toInt())
            frank.setCurrentPage(s.split("-")[2].toInt())
            if (picker.calendarType() == 3) {
                Frank.forwardLayoutChange(frank,
                    Frank.getSelectedYearOf(frank),
                    Frank.getSelectedMonthOf(frank) - 1,
                    frank.getCurrentPage(),
                    1)
            }
        }
    }
}
