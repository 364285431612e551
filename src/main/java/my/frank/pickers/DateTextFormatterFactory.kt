/*
 * Builds a new DateTextFormatter for the stored context each time it is invoked.
 */
package my.frank.pickers

import android.content.Context
import app.calendar3.DateTextFormatter

internal class DateTextFormatterFactory(val context: Context):()-> DateTextFormatter  {
    override fun invoke(): DateTextFormatter {
        return DateTextFormatter(context)
    }
}
