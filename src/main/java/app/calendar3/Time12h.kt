/*
 * Turns a 24-hour hour and a minute into 12-hour text with the am or pm word through the
 * ampm_and_time string resource.
 */
package app.calendar3

import android.content.res.Resources
import my.Frank.R

/** The time in 12-hour style with the am/pm word, e.g. 20, 30 gives "PM 08:30". */
fun formatTime12h(resources: Resources, hour: Int, minute: Int): String {
    var h = hour
    val amPm: String
    when {
        h == 12 -> amPm = resources.getString(R.string.pm)
        h > 12 -> { h -= 12; amPm = resources.getString(R.string.pm) }
        // Midnight shows as 12 with am, so 0, 5 gives am, "12", "05"; each number below 10 gets a
        // leading zero.
        h == 0 -> { amPm = resources.getString(R.string.am); h = 12 }
        else -> amPm = resources.getString(R.string.am)
    }
    return resources.getString(R.string.ampm_and_time, amPm, if (h >= 10) h else "0$h", if (minute >= 10) minute else "0$minute")
}
