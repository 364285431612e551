/*
 * Supplies a fresh DatePickerHelper bound to the stored context on each invocation.
 */
package my.frank.pickers

import android.content.Context
import app.picker.DatePickerHelper

internal class DatePickerHelperFactory(val context: Context):()-> DatePickerHelper {
    override fun invoke(): DatePickerHelper {
        return DatePickerHelper(context)
    }
}
