/*
 * Extends the material date picker builder so that, once its dialog is prepared, the shown year
 * and month are reported through onDateSelected. In lunar mode the picker's date is converted to a
 * solar date first. In other modes the year and month come from the dialog's stored preference
 * pair.
 */
package my.frank.schedule.common.util

import com.rey.material.app.a_2
import app.schedule.model.LunarCalendar
import my.frank.pickers.DatePickerDialogMaterial

/**
 * Custom builder which can get Lunar year and month, support Chinese Lunar date
 */
class YearlyDatePickerBuilder(
    title: Int,
    positive: Int,
    negative: Int,
    pickerType: Int,
    flags: Int,
    private val onDateSelected: (year: Int, month: Int) -> Unit,
    chineseLunarString: Int,
) :
    DatePickerDialogMaterial.Builder(chineseLunarString, title, positive, negative, 6, false, pickerType, flags) {

        override fun onDialogPrepared(dialogFragment: a_2?) {
            super.onDialogPrepared(dialogFragment)
            // The nullable cast yields null only when there is no dialog; a dialog of another type
            // would throw.
            val dpd = dialogFragment?.dialog as DatePickerDialogMaterial?
            if (dpd != null) {
                val p = onDateSelected
                if (dpd.pickerMode == 3) {
                    val cal = dpd.currentDate
                    //傳到農曆轉西元轉方法，會找到對應的西元
                    val solar = LunarCalendar().toSolarString(cal.year, cal.month + 1, cal.day, cal.isLeapMonth)
                    // The solar string is split on dashes, and its second field is 1-based, so a
                    // field of 2 becomes 1, the same zero-based form the picker's own month uses.
                    val position = solar.split("-")
                    val year = position[0].toInt()
                    val month = position[1].toInt() - 1
                    p.invoke(year, month)
                }
                else {
                    val pref =
                    dpd.datePickerPreferences
                    if(pref != null){
                        val yea: Int = (pref.first as Number).toInt()
                        val mon: Int = (pref.second as Number).toInt()
                        p.invoke(yea, mon)
                    }
                }

            }
        }

}
