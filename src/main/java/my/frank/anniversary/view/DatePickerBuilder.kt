package my.frank.anniversary.view

import com.prinorio.material_library.app.DialogFragment
import kotlin.jvm.internal.y_2
import my.frank.pickers.DatePickerDialogMaterial
import app.schedule.model.LunarCalendar
import utils.CalendarString

class DatePickerBuilder(
    year: Int,
    month: Int,
    dayOfMonth: Int,
    client: y_2,
    private val showLeapMonth: Boolean,
    private val material: AddAnniversaryMaterial,
    themeResId: Int
) : DatePickerDialogMaterial.Builder(
    themeResId,
    year,
    month,
    dayOfMonth,
    client.a,
    showLeapMonth
) {

    override fun onFragmentAttached(fragment: DialogFragment) {
        super.onFragmentAttached(fragment)
    }

    /**
     * Copies the picked date into material according to the calendar and repeat spinners, then
     * passes the change to the base class.
     */
    override fun onDateChanged(fragment: DialogFragment) {
        val dialog = fragment.dialog as DatePickerDialogMaterial
        val lunarDate = dialog.getCurrentDate().clone() as CalendarString
        when (material.binding.calendarSpinner.selectedItemPosition) {
            0 -> {
                when (material.binding.repeatSpinner.selectedItemPosition) {
                    0 -> {
                        // The picker's month is zero-based and the stored month is one-based, so
                        // picker month 0 is stored as 1.
                        material.month = lunarDate.month + 1
                        material.day = lunarDate.day
                        material.binding.dateText.text =
                            material.dateFormatter.formatMonthDay(
                                material.month,
                                material.day,
                            )
                    }
                    // Repeat position 1 keeps only the day and leaves year and month as they were.
                    1 -> {
                        material.day = lunarDate.day
                        material.binding.dateText.text =
                            material.dateFormatter.formatDayCount(material.day)
                    }
                    2 -> {
                        material.year = lunarDate.year
                        material.month = lunarDate.month + 1
                        material.day = lunarDate.day
                        material.binding.dateText.text =
                            material.dateFormatter
                                .formatDate(material.year, material.month, material.day)
                    }
                }
                // Uses material.year as last set, because repeat positions 0 and 1 do not update
                // it.
                if (showLeapMonth) {
                    leapMonth = LunarCalendar.hasLeapMonth(material.year, material.month)
                }
            }
            1 -> {
                material.year = lunarDate.year
                material.month = lunarDate.month + 1
                material.day = lunarDate.day
                material.isLeapMonth = lunarDate.isLeapMonth
                // computeDay is given the zero-based month again, hence month - 1.
                material.binding.dateText.text =
                    material.dateFormatter.formatLunarDate(
                        material.year,
                        material.month,
                        material.computeDay(
                            material.year,
                            material.month - 1,
                            material.day,
                            false,
                            material.isLeapMonth,
                        ),
                        material.isLeapMonth,
                    )
                // Repeat options are refreshed only after the lunar date and leap flag are stored.
                with(material) {
                    updateRepeatOptions(
                        binding.calendarSpinner.selectedItemPosition,
                    )
                } }
        }
        super.onDateChanged(fragment)
    }
}
