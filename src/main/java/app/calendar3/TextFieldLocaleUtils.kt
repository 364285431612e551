package app.calendar3

import android.content.res.Resources
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView

// Moved here from the left-out app/calendar3/AndroidUiUtilsKt.kt so the holiday dialog builds now.

fun AutoCompleteTextView.setTextAndResetFilter(text: CharSequence) {
    setText(text)
    (adapter as? ArrayAdapter<*>)?.filter?.filter(null)
}

/**
 * Keeps the first two characters of the locale string, e.g. "en_US" gives "en". A shorter string
 * throws.
 */
fun getLanguageCode(resources: Resources): String =
    getCurrentLocale(resources).toString().substring(0, 2)

