/*
 * Queries the calendar provider for all columns of calendars with at least editor access, ordered
 * by account type ignoring case and then by account name. It flattens them into one list: a header
 * entry tagged 0 for each new account, then an entry tagged 1 for each calendar. The list goes to
 * the adapter on the main thread, even when the query yields nothing.
 */
package my.frank.schedule.edit.view

import android.provider.CalendarContract
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.calendar.model2.CalendarHeaderInfo
import app.calendar.model2.CalendarInfo
import notify.reminder.CalendarListAdapter

internal suspend fun AddScheduleGoogleCalendar3.loadCalendarAccounts(coroutineScope: CoroutineScope, adapter: CalendarListAdapter) {
    val list = mutableListOf<String>()
    val calendarData: MutableList<CalendarInfo<Any?>> = mutableListOf()

    val projection = null
    val selection = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= " + CalendarContract.Calendars.CAL_ACCESS_EDITOR
    val selectionArgs = null
    val sortOrder = "LOWER(" + CalendarContract.Calendars.ACCOUNT_TYPE + "), " + CalendarContract.Calendars.ACCOUNT_NAME

    val uri = CalendarContract.Calendars.CONTENT_URI
    val cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)

    cursor?.use {
        if (cursor.moveToFirst()) {
            do {
                val accountName = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_NAME))
                val accountType = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.ACCOUNT_TYPE))

                // The account keys stop repeat headers; for example, two calendars of one account
                // give header, item, item.
                if (!list.contains(accountKey(accountName, accountType))) {
                    val calendarHeaderInfo = CalendarHeaderInfo(accountName, accountType)
                    calendarData.add(CalendarInfo(calendarHeaderInfo, 0))

                    list.add(accountKey(accountName, accountType))
                }
                val calendarItemInfo = cursor.readCalendarItem()
                calendarData.add(CalendarInfo(calendarItemInfo, 1))
            } while (cursor.moveToNext())
        }
    }
    // The adapter update runs on the main thread, and this function returns without waiting for
    // it.
    coroutineScope.launch(Dispatchers.Main) {
        adapter.publishAccountList(calendarData)
    }
}
