/*
 * Base activity whose companion caches app-wide settings read from the "preference"
 * SharedPreferences, the SettingDatabase settings cursor and the calendar provider. Each cached
 * value starts at -1 or null, and its getter loads it on first need; the matching reset or clear
 * call forces a reload, and a setter replaces it. Each instance reads the Google colour flag in
 * onCreate. The back key finishes the activity with a result, and the following onPause skips the
 * widget refresh that other pauses trigger.
 */
package my.frank

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.CalendarContract
import android.text.format.DateFormat
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.calendar3.refreshWidgetsIfFlagged
import my.db.SettingDatabase
import my.frank.schedule.common.util.getCurrentCalendarType

abstract class BaseCalendarActivity : AppCompatActivity() {
    companion object {
        /**
         * -1f marks "not read yet"; the first call reads the float with a 2.8 default, and later
         * calls return the cached value until setAnimationSpeedValue replaces it.
         */
        private var animationSpeed = -1f
        fun getAnimationSpeedFor(context: Context): Float {
            if (animationSpeed == -1f)
                animationSpeed = context.getSharedPreferences("preference", MODE_PRIVATE).getFloat("animationSpeedForItemExpand", 2.8f)
            return animationSpeed
        }

        private var numberPickerPopup = -1
        fun getNumberPickerPopupFor(context: Context): Int {
            // Returns -1 when the database or cursor is unavailable and 0 for an empty settings
            // table, without caching either, so the next call queries again.
            if (numberPickerPopup == -1) {
                val db = SettingDatabase.getInstance(context) ?: return numberPickerPopup
                val cursor = db.getSettings() ?: return numberPickerPopup
                if (cursor.count > 0) {
                    numberPickerPopup = cursor.getInt(cursor.getColumnIndexOrThrow("autoPopupWhenOpenNumberPickerDialog"))
                } else {
                    cursor.close()
                    return 0
                }
                cursor.close()
            }
            return numberPickerPopup
        }

        private var timeFormat = -1
        fun getTimeFormatFor(context: Context) : Int {
            if (timeFormat == -1) {
                timeFormat = context.getSharedPreferences("preference", MODE_PRIVATE).getInt("timeFormat", 0)
            }

            // A stored 0 means follow the system clock: a 24-hour device gives 2, otherwise 1. Any
            // other stored value is returned unchanged.
            return when (timeFormat) {
                0 -> {
                    when (DateFormat.is24HourFormat(context)) {
                        true -> 2
                        false -> 1
                    }
                }

                else -> {
                    timeFormat
                }
            }
        }

        /**
         * Set by onKeyDown on a back press and cleared by the next onPause, which then skips
         * refreshWidgetsIfFlagged.
         */
        @JvmField
        var backPressed = false

        /**
         * When true at a back press, the activity finishes with RESULT_OK and the flag is reset;
         * otherwise RESULT_CANCELED is sent.
         */
        @JvmField
        var resultOk = false

        /**
         * Set by a screen that changed the data (search, holidays) so the screens behind it reload.
         */
        @JvmField
        var dataChanged = false

        /**
         * Set before a screen starts another screen of the app, so the pause is not taken for leaving the app.
         */
        @JvmField
        var isNavigatingInternally = false

        private var useGoogleColor = false
        fun isUseGoogleColor() = useGoogleColor

        private var calendarSelection: String? = null
        /**
         * Builds an OR list of calendar_id tests over visible calendars whose owner account is
         * null or does not contain holiday, so calendars 3 and 7 give "calendar_id = 3 or
         * calendar_id = 7". The result is cached until clearCalendarSelection. Without
         * READ_CALENDAR, or when no calendar matches, the cached value is returned, possibly null,
         * and the query is retried on the next call.
         */
        fun loadCalendarSelection(context: Context) : String? {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && calendarSelection == null) {
                val projection = arrayOf(CalendarContract.Calendars._ID, CalendarContract.Calendars.VISIBLE)
                val selection = "${CalendarContract.Calendars.VISIBLE}=1 and (${CalendarContract.Calendars.OWNER_ACCOUNT} not like '%holiday%' or ${CalendarContract.Calendars.OWNER_ACCOUNT} is null)"
                val query = context.contentResolver.query(CalendarContract.Calendars.CONTENT_URI, projection, selection, null, null)
                query?.let { cursor ->
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        var i = 0
                        val calendarSelectionTemp = StringBuilder()
                        do {
                            if (cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.VISIBLE)) == 1) {
                                // The first match gets no leading " or ", so the string never
                                // starts with an operator.
                                if (i == 0) {
                                    calendarSelectionTemp.append("${CalendarContract.Events.CALENDAR_ID} = ").append(cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID)))
                                } else {
                                    calendarSelectionTemp.append(" or ${CalendarContract.Events.CALENDAR_ID} = ").append(cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID)))
                                }
                                i++
                            }
                        } while (cursor.moveToNext())
                        calendarSelection = calendarSelectionTemp.toString()
                    }
                    cursor.close()
                }
            }
            return calendarSelection
        }

        /**
         * Kept in the companion, so every activity shares them; -1 means not loaded, and the
         * instance getters below fill them.
         */
        private var autoPopupAddOrSearch = -1
        private var autoPopupEdit = -1

        /**
         * Clears all three popup caches, the number picker one included, so each is read again
         * from the settings database.
         */
        fun resetAutoPopups() {
            autoPopupAddOrSearch = -1
            autoPopupEdit = -1
            numberPickerPopup = -1
        }

        fun resetTimeFormat() {
            timeFormat = -1
        }

        fun clearCalendarSelection() {
            calendarSelection = null
        }

        fun setAnimationSpeedValue(value : Float) {
            animationSpeed = value
        }

        fun setShowPreviewHint(value: Boolean) {
            showPreviewHint = value
        }

        fun setCancelled(value: Boolean) {
            cancelled = value
        }

        fun setPendingRefresh(value : Boolean) {
            pendingRefresh = value
        }

        fun setUseGoogleColor(value : Boolean) {
            useGoogleColor = value
        }

        fun setCalendarChanged(value: Boolean) {
            calendarChanged = value
        }

        private var showPreviewHint = false

        private var cancelled = false
        private var calendarChanged = false

        private var pendingRefresh = false
    }

    val sharedPreferences: SharedPreferences by lazy { getSharedPreferences("preference", MODE_PRIVATE) }

    private fun loadGoogleColorSetting() {
        val db = SettingDatabase.getInstance(this) ?: return
        val cursor = db.getSettings() ?: return
        cursor.use {
            if (it.count > 0) {
                // True only when the calendar type is 1 and the settings column holds 1; an empty
                // settings table leaves the previous value in place.
                useGoogleColor = (getCurrentCalendarType(this) == 1
                        && it.getInt(it.getColumnIndexOrThrow("useGoogleCalendarColor")) == 1)
            }
        }
    }

    /**
     * Follows the same loading rule as the number picker value: -1 when there is no database or
     * cursor, and 0 without caching for an empty table. cursor.use closes the cursor on both
     * branches.
     */
    fun  getAutoPopupAddOrSearch() : Int {
        if (autoPopupAddOrSearch == -1) {
            val db = SettingDatabase.getInstance(this)?: return autoPopupAddOrSearch
            val cursor = db.getSettings() ?: return autoPopupAddOrSearch
            return cursor.use {
                if (it.count > 0) {
                    autoPopupAddOrSearch = it.getInt(it.getColumnIndexOrThrow("autoPopupWhenOpenAddOrSearchActivity"))
                    autoPopupAddOrSearch
                } else {
                    0
                }
            }
        }
        return autoPopupAddOrSearch
    }

    fun getAutoPopupEdit() : Int {
        if (autoPopupEdit == -1) {
            val db = SettingDatabase.getInstance(this)?: return autoPopupEdit
            val cursor = db.getSettings() ?: return autoPopupEdit
            if (cursor.count > 0) {
                autoPopupEdit = cursor.getInt(cursor.getColumnIndexOrThrow("autoPopupWhenOpenEditActivity"))
            } else {
                cursor.close()
                return 0
            }
            cursor.close()
        }
        return autoPopupEdit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation, so an activity sees the colour setting as it stood when the
        // activity was created.
        loadGoogleColorSetting()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
    backPressed = true
    if (!resultOk) {
        // The activity's own launching intent is sent back as result data.
        setResult(RESULT_CANCELED, intent)
    } else {
        resultOk = false
        setResult(RESULT_OK, intent)
    }
    finish()
}
        return false
    }

    override fun onPause() {
        super.onPause()
        if (backPressed) {
    backPressed = false
} else {
    refreshWidgetsIfFlagged(this)
}
    }
}
