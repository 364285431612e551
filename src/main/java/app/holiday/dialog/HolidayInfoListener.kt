package app.holiday.dialog

import model.HolidayInfo

/** Told which holiday source was picked in HolidaySourceDialogFragment. */
interface HolidayInfoListener {
    fun onHolidayInfoChanged(holidayInfo: HolidayInfo)
}
