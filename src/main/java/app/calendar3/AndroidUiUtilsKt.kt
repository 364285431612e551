/*
 * Top-level Android helpers that share no state. They cover picking a dialog theme from a stored
 * preference, opening the history dialog, recolouring and tinting, weekday codes, path trimming,
 * hiding the keyboard, email checks, progress updates and relative date text.
 * startBackgroundJobAsync moves startBackgroundTask onto the IO dispatcher so that alarm
 * rescheduling runs off the caller's thread.
 */
package app.calendar3

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentManager

import app.itemlist2.HistoryDialogFragment
import app.reminder.EventAlarmScheduler

import com.google.android.material.progressindicator.CircularProgressIndicator

import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import my.Frank.R

fun applyDialogTheme(activity: Activity) {
    val widgetTheme = getWidgetThemeFromPrefs(activity)
    // Only the value 1 gives the light theme. Every other stored value, unset ones included, falls
    // back to dark.
    val themeResId = if (widgetTheme == 1)
        R.style.Theme_Notification_Dialog_Light
    else
        R.style.Theme_Notification_Dialog_Dark
    activity.setTheme(themeResId)
}

fun showCategoryDialog(fragmentManager: FragmentManager, initialCategory: Int) {
    val dialog = HistoryDialogFragment()
    // The category reaches the fragment only through this argument key. The dialog is shown with a
    // null tag.
    val args = Bundle().apply { putInt("initialCategory", initialCategory) }
    dialog.arguments = args
    dialog.show(fragmentManager, null)
}

/**
 * Keeps the RGB channels and replaces the alpha. For example, 0xFFFF0000 with alpha 128 gives
 * 0x80FF0000.
 */
fun applyAlpha(color: Int, alpha: Int): Int {
    val red = Color.red(color)
    val green = Color.green(color)
    val blue = Color.blue(color)
    return Color.argb(alpha, red, green, blue)
}

fun toWeekdayCode(field: Int): String {
    // Maps to two-letter weekday codes. Any value other than Sunday to Friday, including
    // out-of-range ones, yields "SA".
    return when (field) {
        Calendar.SUNDAY -> "SU"
        Calendar.MONDAY -> "MO"
        Calendar.TUESDAY -> "TU"
        Calendar.WEDNESDAY -> "WE"
        Calendar.THURSDAY -> "TH"
        Calendar.FRIDAY -> "FR"
        else -> "SA"
    }
}

/**
 * Returns null for an out-of-range index instead of calling getChildAt with it.
 */
fun ViewGroup.getChildAtOrNull(index: Int): View? =
    if (index in 0 until childCount) getChildAt(index) else null

fun stripExternalStorageRoot(fullPath: String): String {
    val externalPath = Environment.getExternalStorageDirectory().absolutePath
    // The trailing "/" means only paths strictly inside the root are trimmed. With root
    // "/storage/emulated/0", "/storage/emulated/0/DCIM/a.jpg" becomes "DCIM/a.jpg", while the root
    // itself or "/storage/emulated/0x/a" comes back unchanged.
    return if (fullPath.startsWith(externalPath + "/"))
        fullPath.substring(externalPath.length + 1)
    else
        fullPath
}
fun Context.hideKeyboard(view: View) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}
fun CheckBox.getCheckedValue(): Int = if (isChecked) 1 else 0
fun isGmailAddress(email: String): Boolean {
    val emailPattern = Regex("^[a-zA-Z0-9.+_-]+@gmail\\.com$")
    return emailPattern.matches(email)
}
fun isValidEmail(value: String): Boolean {
    val emailPattern = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
    return emailPattern.matches(value)
}
fun CircularProgressIndicator.updateProgress(value: Int, animated: Boolean = true) {
    // The animated setProgress overload needs API 24. Older versions set the value directly and
    // ignore animated.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        setProgress(value, animated)
    } else {
        progress = value
    }
}

fun startBackgroundTask(context: Context) {
    EventAlarmScheduler().rescheduleAlarm(context)
}
fun startBackgroundJobAsync(context: Context) {
    // Each call creates its own scope and returns at once. The application context keeps the job
    // from holding an Activity.
    CoroutineScope(Dispatchers.IO).launch {
        startBackgroundTask(context.applicationContext)
    }
}
fun TextView.tintTextViewDrawablesColor(@ColorInt color: Int) {
    // A single-colour list tints the compound drawables the same in every state.
    // tintTextViewDrawablesList takes per-state colours.
    TextViewCompat.setCompoundDrawableTintList(
        this,
        ColorStateList.valueOf(color)
    )
}
fun TextView.tintTextViewDrawablesList(colorStateList: ColorStateList) {
    TextViewCompat.setCompoundDrawableTintList(
        this,
        colorStateList
    )
}
/**
 * Splits a "yyyy-MM-dd" date (as stored for anniversaries, lunar ones included) into year, month
 * and day; the month stays 1-based as written.
 */
fun parseSimpleDate(date: String): Triple<Int, Int, Int> {
    val parts = date.split("-")
    // Input with fewer than three dash-separated parts throws IndexOutOfBoundsException. A
    // non-numeric part throws NumberFormatException.
    return Triple(parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
}
/**
 * The day relative to today ("Today", "Tomorrow", "In 3 days" ...) and the time, as a reminder's
 * notification shows when its event begins.
 */
fun formatRelativeDate(context: Context, millis: Long): String {
    // With day resolution the relative part counts whole days. Beyond a week's distance the text
    // switches to an absolute date.
    return DateUtils.getRelativeDateTimeString(
        context, millis, DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0
    ).toString()
}
fun formatRelativeCalendar(context: Context, calendar: Calendar): String =
    formatRelativeDate(context, calendar.timeInMillis)
/**
 * The colour of a priority code: "S" anniversaries, "A" to "E" the ranks; any other code gives 0.
 */
fun getPriorityColorByCode(context: Context, code: String?): Int =
    DateTextFormatter(context).priorityColor(code)
/**
 * Whole days from the date of start to the date of end, each read in its own zone; negative when
 * end lies on an earlier day.
 */
fun daysBetweenMillis(start: Calendar, end: Calendar): Int =
    (calendarToLocalDate(end).toEpochDay() - calendarToLocalDate(start).toEpochDay()).toInt()
