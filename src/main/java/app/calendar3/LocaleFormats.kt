package app.calendar3

import android.content.res.Resources
import androidx.core.os.ConfigurationCompat
import java.util.Locale
import my.Frank.R

/** The first locale of the resources' configuration, i.e. the language the app is shown in. */
fun getCurrentLocale(resources: Resources): Locale =
    ConfigurationCompat.getLocales(resources.configuration)[0] ?: Locale.getDefault()

/** month is 1-based: (2024, 3, 9) gives the text for 9 March 2024. */
fun formatYearMonthDay(resources: Resources, year: Int, month: Int, day: Int): String {
    val monthName = resources.getStringArray(R.array.months_simplification)[month - 1]
    return resources.getString(R.string.year_month_day_with_text, year, monthName, day)
}
