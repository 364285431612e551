/*
 * Supports date pickers by working out the locale's day/month/year order, picking the year a year
 * wheel should centre on, building that wheel's labels and styling an EditText's cursor and
 * selection handles. getDateOrder reads the locale's short date pattern on its first call and
 * keeps the result in cachedDateOrder for the life of the instance. findNearestYear and yearLabels
 * are plain arithmetic on a year and a window size and share no state. applyCursorAndHandles uses
 * public setters on API 29 and above and reflection on private TextView and editor fields below
 * that.
 */
package app.picker

import android.content.Context
import android.os.Build
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import app.calendar3.getCurrentLocale

import my.Frank.R

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Helpers for date pickers: date order, year labels and cursor styling.
 *
 * The date order is computed once and cached.
 */
class DatePickerHelper(private var context: Context) {

    /**
     * -1 marks that the order has not been computed yet; once set it is never reset, so a locale
     * change after the first call is not seen by this instance.
     */
    private var cachedDateOrder: Int = -1

    companion object

    /**
     * 0: month/day/year 1: year/month/day 2: day/month/year
     */
    fun getDateOrder(): Int {
        if (cachedDateOrder == -1) {
            val locale = getCurrentLocale(context.resources)
            val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale)

            // The first letter of the short pattern decides the order: a leading y gives 1, a
            // leading d gives 2, and anything else, including a leading M, gives 0; formats that
            // are not SimpleDateFormat have no pattern to read and also give 0.
            val order = if (dateFormat is SimpleDateFormat) {
                val pattern = dateFormat.toPattern()
                when {
                    pattern.startsWith("y") -> 1
                    pattern.startsWith("d") -> 2
                    else -> 0
                }
            } else 0
            cachedDateOrder = order
        }
        return cachedDateOrder
    }

    /**
     * Shifts the current year by whole windows of visibleItems so that the given year falls into the window.
     */
    fun findNearestYear(year: Int, visibleItems: Int): Int {
        val c = Calendar.getInstance()
        val current = c.get(Calendar.YEAR)
        // With visibleItems 7 the buffer is 3, so the window around the current year C runs from
        // C-3 to C+3; an even count such as 6 gives C-3 to C+2.
        val bufferSize = visibleItems / 2

        val visibleStartYear = current - bufferSize
        val visibleLastYear = visibleStartYear + visibleItems - 1

        return when {
            year in visibleStartYear..visibleLastYear -> c.get(Calendar.YEAR)
            // The jump is rounded up to whole windows: with visibleItems 7 and year C-10, diff is
            // 7, div 1, mod 0, giving C-7, whose window C-10..C-4 holds the year; year C-11 gives
            // diff 8, mod 1, so C-14, window C-17..C-11.
            year < visibleStartYear -> {
                val diff = visibleStartYear - year
                val div = diff / visibleItems
                val mod = diff % visibleItems
                current - (if (mod == 0) div else div + 1) * visibleItems
            }
            else -> {
                val diff = year - visibleLastYear
                val div = diff / visibleItems
                val mod = diff % visibleItems
                current + (if (mod == 0) div else div + 1) * visibleItems
            }
        }
    }

    /**
     * Produce label array centered on selected year. Years outside [1800, 2100] become empty strings.
     */
    fun yearLabels(centeredYear: Int, visibleItems: Int): Array<String> {
        val arr = Array(visibleItems) { "" }
        // Slots before the buffer hold the years below the centre and the rest hold the centre and
        // the years after it, so visibleItems 5 and centre Y give Y-2, Y-1, Y, Y+1, Y+2, and 4
        // gives Y-2, Y-1, Y, Y+1.
        val buffer = visibleItems / 2
        for (i in 0 until buffer) {
            val y = centeredYear - (buffer - i)
            arr[i] = if (y in 1800..2100) y.toString() else ""
        }
        for (i in buffer until visibleItems) {
            val y = centeredYear + (i - buffer)
            arr[i] = if (y in 1800..2100) y.toString() else ""
        }
        return arr
    }

    /**
     * Applies the text cursor drawable and the selection handles to the given EditText.
     */
    fun applyCursorAndHandles(context: Context, editText: EditText?) {
        // Any exception, such as a private field that cannot be found on the reflection path, is
        // swallowed, leaving the EditText's existing cursor and handles in place.
        try {
            val sdk = Build.VERSION.SDK_INT

            if (sdk >= Build.VERSION_CODES.Q) {
                editText?.textCursorDrawable = ResourcesCompat.getDrawable(
                    context.resources, R.drawable.text_cursor_material, null
                )
            } else {
                // Legacy reflection (mCursorDrawableRes)
                val f = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                f.isAccessible = true
                // This private field holds a drawable resource id, not a Drawable, so the id is
                // stored directly.
                f[editText] = R.drawable.text_cursor_material
            }

            // Selection/Insertion Handles
            if (sdk >= Build.VERSION_CODES.Q) {
                // api29+: public API
                editText?.setTextSelectHandle(R.drawable.text_select_handle_middle_material)
                editText?.setTextSelectHandleLeft(R.drawable.text_select_handle_left_material)
                editText?.setTextSelectHandleRight(R.drawable.text_select_handle_right_material)
            } else {
                // pre-api29: field reflection mSelectHandleLeft / Right / Center
                val fEditor = TextView::class.java.getDeclaredField("mEditor")
                fEditor.isAccessible = true
                // The handles live on the TextView's internal editor object, so that object is
                // fetched first and its own fields receive loaded Drawable instances.
                val mEditor = fEditor[editText]

                val hLeft = mEditor.javaClass.getDeclaredField("mSelectHandleLeft")
                val hRight = mEditor.javaClass.getDeclaredField("mSelectHandleRight")
                val hCenter = mEditor.javaClass.getDeclaredField("mSelectHandleCenter")
                hLeft.isAccessible = true
                hRight.isAccessible = true
                hCenter.isAccessible = true

                val res = context.resources
                hLeft[mEditor] = ResourcesCompat.getDrawable(
                    res, R.drawable.text_select_handle_left_material, null
                )
                hRight[mEditor] = ResourcesCompat.getDrawable(
                    res, R.drawable.text_select_handle_right_material, null
                )
                hCenter[mEditor] = ResourcesCompat.getDrawable(
                    res, R.drawable.text_select_handle_middle_material, null
                )
            }
        } catch (ignored: Exception) {
        }
    }
}
