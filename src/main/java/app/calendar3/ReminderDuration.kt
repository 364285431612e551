package app.calendar3

import android.content.res.Resources
import my.Frank.R
import my.frank.schedule.common.util.formatAlarmOffset

/** The reminder offset as the reminder time dialog shows it, e.g. 120, 2 gives "2 hours before (Email)". */
fun formatReminderDuration(resources: Resources, minutes: Int, method: Int): String {
    val offset = formatAlarmOffset(resources, minutes)
    return if (method == 2) "$offset (${resources.getString(R.string.email)})" else offset
}
