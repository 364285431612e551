/*
 * These are stateless helpers for showing the day's data. showItemsDialog hands a list of
 * parcelables to DeleteAllSchedulesDialogFragment under "items" and shows the dialog.
 * createAddScheduleIntent targets AddScheduleForGoogleCalendarLab, and isToday compares a
 * calendar's date with the current one. formatDateWithLunarIfKorean builds a weekday subtitle and
 * adds the lunar date for Korean.
 */
package app.calendar3

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.FragmentManager
import app.dorrofen.DeleteAllSchedulesDialogFragment
import app.schedule.model.LunarCalendar
import my.Frank.R
import my.lab.AddScheduleForGoogleCalendarLab
import java.util.Calendar

fun showItemsDialog(showDialog: Boolean, fragmentManager: FragmentManager, items: List<Parcelable>?) {
    // Nothing happens when showDialog is false or items is null, but an empty list still shows the
    // dialog.
    if (!showDialog || items == null) return
    val dialog = DeleteAllSchedulesDialogFragment()
    // The items are copied into an ArrayList because putParcelableArrayList only accepts
    // ArrayList.
    val args = Bundle().apply { putParcelableArrayList("items", ArrayList(items)) }
    dialog.arguments = args
    dialog.show(fragmentManager, null)
}

fun createAddScheduleIntent(context: Context): Intent =
    Intent(context, AddScheduleForGoogleCalendarLab::class.java)

fun isToday(calendar: Calendar): Boolean {
    val today = Calendar.getInstance()
    // Each calendar's fields are read in its own zone, so a calendar set to another zone can
    // compare against a different date.
    return today[Calendar.YEAR] == calendar[Calendar.YEAR] &&
            today[Calendar.MONTH] == calendar[Calendar.MONTH] &&
            today[Calendar.DAY_OF_MONTH] == calendar[Calendar.DAY_OF_MONTH]
}

/**
 * The day's weekday name, as the main screen's day subtitle shows it; in Korean the lunar date
 * follows it after ", ".
 */
fun Resources.formatDateWithLunarIfKorean(calendar: Calendar): String {
    var subtitle = when (calendar[Calendar.DAY_OF_WEEK]) {
        Calendar.SUNDAY -> getString(R.string.sunday)
        Calendar.MONDAY -> getString(R.string.monday)
        Calendar.TUESDAY -> getString(R.string.tuesday)
        Calendar.WEDNESDAY -> getString(R.string.wednesday)
        Calendar.THURSDAY -> getString(R.string.thursday)
        Calendar.FRIDAY -> getString(R.string.friday)
        else -> getString(R.string.saturday)
    }
    if (getCurrentLocale(this).toString().startsWith("ko")) {
        // The month is passed 1-based, so March 8 gives month 3, day 8.
        val lunar = LunarCalendar.fromSolarYmd(
            calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH]
        )
        subtitle += ", " + formatYearMonthDay(this, lunar.year, lunar.month, lunar.day)
    }
    return subtitle
}
