/*
 * Date picker dialog builder whose positive action copies the picked lunar date into material's
 * year, month, day and leap-month fields and rewrites its title. Which fields are written and how
 * the title is formatted depend on the selected positions of material's second and third spinners,
 * and the parent's close runs only after these updates.
 */
package my.frank.anniversary.view

import com.rey.material.app.DialogFragment
import my.frank.pickers.DatePickerDialogMaterial
import app.schedule.model.LunarCalendar
import app.calendar3.LunarDate

class DatePickerBuilder(
    year: Int,
    month: Int,
    dayOfMonth: Int,
    pickerMode: Int,
    private val showLeapMonth: Boolean,
    private val material: AddAnniversaryMaterial,
    themeResId: Int
) : DatePickerDialogMaterial.Builder(
    themeResId,
    year,
    month,
    dayOfMonth,
    pickerMode,
    showLeapMonth
) {

    override fun onNegativeActionClicked(fragment: DialogFragment) {
        super.onNegativeActionClicked(fragment)
    }

    /**
     * Other second-spinner positions, or third-spinner positions above 2, change no fields and
     * only close the dialog.
     */
    override fun onPositiveActionClicked(fragment: DialogFragment) {
        val dialog = fragment.dialog as DatePickerDialogMaterial
        // Works on a copy, not on the dialog's own date object.
        val lunarDate = dialog.getCurrentDate().clone() as LunarDate
        when (material.binding.secondSpinner.selectedItemPosition) {
            0 -> {
                when (material.binding.thirdSpinner.selectedItemPosition) {
                    0 -> {
                        // The picked month is zero-based and stored one-based, so a picked month
                        // of 0 becomes material.month 1.
                        material.month = lunarDate.month + 1
                        material.day = lunarDate.day
                        material.binding.title.text =
                            material.dateFormatter.formatMonthDay(
                                material.month,
                                material.day,
                            )
                    }
                    1 -> {
                        material.day = lunarDate.day
                        material.binding.title.text =
                            material.dateFormatter.formatDays(material.day)
                    }
                    2 -> {
                        material.year = lunarDate.year
                        material.month = lunarDate.month + 1
                        material.day = lunarDate.day
                        material.binding.title.text =
                            material.dateFormatter
                                .formatDate(material.year, material.month, material.day)
                    }
                }
                // In the 0/0 case year, and in the 0/1 case year and month, keep earlier values,
                // and the leap-month check uses them.
                if (showLeapMonth) {
                    setLeapMonth(LunarCalendar.hasLeapMonth(material.year, material.month))
                }
            }
            1 -> {
                material.year = lunarDate.year
                material.month = lunarDate.month + 1
                material.day = lunarDate.day
                material.leapMonth = lunarDate.isLeapMonth
                // The month goes back to clampDay zero-based; only the shown day is adjusted,
                // while material.day keeps the picked value.
                material.binding.title.text =
                    material.dateFormatter.formatLunarDate(
                        material.year,
                        material.month,
                        material.clampDay(
                            material.year,
                            material.month - 1,
                            material.day,
                            false,
                            material.leapMonth,
                        ),
                        material.leapMonth,
                    )
                // Refreshes the repeat choices for the second-spinner position, which is always 1
                // on this path.
                with(material) {
                    setRepeatOptions(
                        binding.secondSpinner.selectedItemPosition,
                    )
                } }
        }
        super.onPositiveActionClicked(fragment)
    }
}
