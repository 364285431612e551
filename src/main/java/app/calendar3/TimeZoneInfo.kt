package app.calendar3

import android.content.Context
import java.util.TimeZone

/**
 * The time zone the time-zone picker's default button gives, as (id, display name).
 *
 * From the event editor it is the zone the setting "editScreenDefaultTimezone" (prefs "preference")
 * names: 0 the device's zone, 1 the calendar's zone [defaultTimezoneId] (the device's when the
 * calendar has none), 2 the custom zone "customTimezoneId". From the settings, where the picker
 * chooses that custom zone itself ([useLastSelectedTimezone]), it is the device's zone.
 */
fun getTimeZoneInfo(context: Context, defaultTimezoneId: String?, useLastSelectedTimezone: Boolean): Pair<String, String> {
    val prefs = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
    val deviceTimezoneId = TimeZone.getDefault().id
    val timezoneId = if (useLastSelectedTimezone) {
        deviceTimezoneId
    } else {
        when (prefs.getInt("editScreenDefaultTimezone", 0)) {
            1 -> defaultTimezoneId ?: deviceTimezoneId
            2 -> prefs.getString("customTimezoneId", deviceTimezoneId) ?: deviceTimezoneId
            else -> deviceTimezoneId
        }
    }
    val timeZone = TimeZone.getTimeZone(timezoneId)
    return timeZone.id to timeZone.displayName
}
