package app.colorpicker

import android.content.Context
import android.provider.CalendarContract
import androidx.appcompat.app.AlertDialog
import my.Frank.R

/**
 * Picks a calendar's colour from the calendar colours its account offers in
 * CalendarContract.Colors; the index handed on is the colour's key there. The calendar's current
 * colour stands first, with index -2 (a colour of the app's own, not of the provider).
 */
class CalendarColorPicker(
    private val context: Context,
    private val color: Int,
    private val title: String,
    private val mode: Int,
    private val accountName: String,
    private val accountType: String
) {
    interface ColorSelectListener {
        /** A colour was tapped in the list. */
        fun onColorChosen(color: Int)

        /** A colour was saved; syncWithServer is true for a colour of the provider. */
        fun onColorSaved(color: Int, index: Int, syncWithServer: Boolean)

        /** OK replaced the calendar's colour by color, at index (-2: not a provider colour). */
        fun onColorRemoved(color: Int, index: Int)
    }

    var listener: ColorSelectListener? = null

    fun show2() {
        val colors = arrayListOf(color)
        val indexes = arrayListOf(-2)
        context.contentResolver.query(
            CalendarContract.Colors.CONTENT_URI,
            arrayOf(CalendarContract.Colors.COLOR, CalendarContract.Colors.COLOR_KEY),
            CalendarContract.Colors.ACCOUNT_NAME + " = ? AND " + CalendarContract.Colors.ACCOUNT_TYPE + " = ? AND " +
                CalendarContract.Colors.COLOR_TYPE + " = ?",
            arrayOf(accountName, accountType, CalendarContract.Colors.TYPE_CALENDAR.toString()),
            null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                colors.add(cursor.getInt(0))
                indexes.add(cursor.getString(1)?.toIntOrNull() ?: -1)
            }
        }
        val labels = colors.map { String.format("#%06X", 0xFFFFFF and it) }.toTypedArray()
        var picked = 0
        AlertDialog.Builder(context)
            .setTitle(title)
            .setSingleChoiceItems(labels, 0) { _, which ->
                picked = which
                listener?.onColorChosen(colors[which])
            }
            .setPositiveButton(R.string.ok) { _, _ ->
                listener?.onColorRemoved(colors[picked], indexes[picked])
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
