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
import android.os.Parcelable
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

import app.dorrofen.DeleteAllSchedulesDialogFragment
import app.itemlist2.HistoryDialogFragment
import app.reminder.EventAlarmScheduler

import com.google.android.material.progressindicator.CircularProgressIndicator

import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import my.Frank.R
import my.frank.schedule.common.util.getMonthDayText
import my.frank.schedule.edit.view.AddScheduleGoogleCalendar3

fun applyDialogTheme(activity: Activity) {
    val widgetTheme = getWidgetThemeFromPrefs(activity)
    // Theme value 1 picks the light dialog and any other value the dark one.
    val themeResId = if (widgetTheme == 1)
        R.style.Theme_Notification_Dialog_Light
    else
        R.style.Theme_Notification_Dialog_Dark
    activity.setTheme(themeResId)
}

fun AutoCompleteTextView.setTextAndResetFilter(text: CharSequence) {
    setText(text)
    (adapter as? ArrayAdapter<*>)?.filter?.filter(null)
}

fun showItemsDialog(showDialog: Boolean, fragmentManager: FragmentManager, items: List<Parcelable>?) {
    if (!showDialog || items == null) return
    val dialog = DeleteAllSchedulesDialogFragment()
    // Copied into an ArrayList because the Bundle call accepts only that type.
    val args = Bundle().apply { putParcelableArrayList("items", ArrayList(items)) }
    dialog.arguments = args
    dialog.show(fragmentManager, null)
}

fun showCategoryDialog(fragmentManager: FragmentManager, initialCategory: Int) {
    val dialog = HistoryDialogFragment()
    val args = Bundle().apply { putInt("initialCategory", initialCategory) }
    dialog.arguments = args
    dialog.show(fragmentManager, null)
}

fun applyAlpha(color: Int, alpha: Int): Int {
    val red = Color.red(color)
    val green = Color.green(color)
    val blue = Color.blue(color)
    return Color.argb(alpha, red, green, blue)
}

/**
 * Yields iCalendar weekday codes. Any value outside Sunday to Friday, even an invalid one, becomes
 * "SA".
 */
fun toWeekdayCode(field: Int): String {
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

fun createAppSettingsIntent(context: Context): Intent {
    return Intent().apply {
        action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        addCategory(Intent.CATEGORY_DEFAULT)
        this.data = Uri.parse("package:${context.packageName}")
        // Needed when the context is not an Activity.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}

fun ViewGroup.getChildAtOrNull(index: Int): View? =
    if (index in 0 until childCount) getChildAt(index) else null

/**
 * Keeps the first two characters of the locale string, e.g. "en_US" gives "en". A shorter string
 * throws.
 */
fun getLanguageCode(resources: Resources): String =
    getCurrentLocale(resources).toString().substring(0, 2)

fun Context.getAlertDialogThemeId(): Int =
    if (getWidgetThemeFromPrefs(this) == 0)
        android.R.style.Theme_DeviceDefault_Dialog_Alert
    else
        android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
fun Float.dpToPx(): Int {
    val metrics = Resources.getSystem().displayMetrics
    // Uses system metrics and truncates, e.g. 10dp at density 2.75 gives 27.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, metrics).toInt()
}

fun Int.dpToPxInt(): Int = this.toFloat().dpToPx()

fun createAddScheduleIntent(context: Context): Intent =
    Intent(context, AddScheduleGoogleCalendar3::class.java)
fun stripExternalStorageRoot(fullPath: String): String {
    val externalPath = Environment.getExternalStorageDirectory().absolutePath
    return if (fullPath.startsWith(externalPath))
        // The + 1 also drops the separator after the root, so the path must lie strictly below the
        // root.
        fullPath.substring(externalPath.length + 1)
    else
        fullPath
}
fun getAnniversaryText(resources: Resources, day: Int): String =
    resources.getString(R.string.the_x_th_for_anniversary, day)

// repeatType 0 shows month and day, 1 shows year, month and day
fun getRepeatLabel(
    resources: Resources,
    repeatType: Int,
    month: Int,
    day: Int,
    year: Int
): String = when (repeatType) {
    0 -> getMonthDayText(resources, month, day)
    1 -> formatYearMonthDay(resources, year, month, day)
    else -> ""
}
fun Context.hideKeyboard(view: View) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}
fun isToday(calendar: Calendar): Boolean {
    val today = Calendar.getInstance()
    // Compares fields of today in the default time zone with the fields in the given calendar's
    // own zone.
    return today[Calendar.YEAR] == calendar[Calendar.YEAR] &&
            today[Calendar.MONTH] == calendar[Calendar.MONTH] &&
            today[Calendar.DAY_OF_MONTH] == calendar[Calendar.DAY_OF_MONTH]
}
fun CheckBox.getCheckedValue(): Int = if (isChecked) 1 else 0
fun isDarkColor(@ColorInt color: Int?): Boolean {
    // A null color becomes transparent black, which the next steps treat as light.
    val colorValue = color ?: 0
    val alpha = Color.alpha(colorValue)
    val red = Color.red(colorValue)
    val green = Color.green(colorValue)
    val blue = Color.blue(colorValue)
    // Weighted brightness, scaled up for translucent colors; fully transparent black counts as light
    val brightness = (red * 0.299 + green * 0.587 + blue * 0.114) * (256 / (alpha + 1))
    val value = if (alpha == 0 && red == 0 && green == 0 && blue == 0) 255.0 else brightness
    return value < 170.0
}
fun isGmailAddress(email: String): Boolean {
    // Case-sensitive, so an uppercase domain does not match.
    val emailPattern = Regex("^[a-zA-Z0-9.+_-]+@gmail\\.com$")
    return emailPattern.matches(email)
}
fun isValidEmail(value: String): Boolean {
    val emailPattern = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
    return emailPattern.matches(value)
}
fun CircularProgressIndicator.updateProgress(value: Int, animated: Boolean = true) {
    // The animated overload exists only from API 24. Older versions jump straight to the value.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        setProgress(value, animated)
    } else {
        progress = value
    }
}

fun openPlayStore(context: Context, theAppPackageName: String, messageResId: Int?) {
    try {
        // Tries the store app first and falls back to the web page when nothing handles the market
        // scheme.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$theAppPackageName")))
    } catch (e: ActivityNotFoundException) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$theAppPackageName")))
    }
    messageResId?.let {
        Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
    }
}

fun startBackgroundTask(context: Context) {
    EventAlarmScheduler().rescheduleAlarm(context)
}
fun startBackgroundJobAsync(context: Context) {
    CoroutineScope(Dispatchers.IO).launch {
        // The application context keeps an Activity from being held by the job. The scope is not
        // tied to any lifecycle.
        startBackgroundTask(context.applicationContext)
    }
}
fun MenuItem.tintMenuIcon(color: Int) {
    icon?.let {
        // Wrapping is what allows tinting on older versions. The wrapper is set back because it
        // may be a different drawable.
        val wrappedDrawable = DrawableCompat.wrap(it)
        DrawableCompat.setTint(wrappedDrawable, color)
        this.icon = wrappedDrawable
    }
}
fun TextView.tintTextViewDrawablesColor(@ColorInt color: Int) {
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
