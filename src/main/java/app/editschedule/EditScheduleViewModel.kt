/*
 * Keeps the state of a schedule-editing screen so it survives configuration changes: widget id,
 * type, theme, preset, a list of items, the chosen schedule and memo, and a folder title. The
 * advance-mode and share-menu flags are read from SharedPreferences on first query and then
 * cached. Their setters update the cache and write the new value through to the same keys. Both
 * flags default to true when the key is absent.
 */
package app.editschedule

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import app.calendar.model2.CalendarItemInfo
import app.calendar.model2.EmailAddressInfo

class EditScheduleViewModel : ViewModel() {

    var appWidgetId: Int = -1

    var widgetType: Int = 1

    val items = mutableListOf<Any>()

    var selectedSchedule: EmailAddressInfo? = null

    var selectedMemo: CalendarItemInfo? = null

    /**
     * Null means the flag has not been read from preferences yet; once set, later reads use this
     * cache and do not see changes written to the preferences elsewhere.
     */
    private var advanceModeEnabled: Boolean? = null

    private var shareMenuEnabled: Boolean? = null

    var folderTitle: String? = null

    var widgetTheme: Int = 1

    var presetId: Int = 0

    fun isAdvanceModeEnabled(prefs: SharedPreferences): Boolean {
        if (advanceModeEnabled == null) {
            advanceModeEnabled = prefs.getBoolean("editScheduleAdvanceModeEnabled", true)
        }
        return advanceModeEnabled!!
    }

    /**
     * The cache is updated before the asynchronous apply(), so an immediate isAdvanceModeEnabled
     * returns the new value even if the write has not finished.
     */
    fun setAdvanceModeEnabled(prefs: SharedPreferences, enabled: Boolean) {
        advanceModeEnabled = enabled
        val editor = prefs.edit()
        editor.putBoolean("editScheduleAdvanceModeEnabled", enabled)
        editor.apply()
    }

    fun isShareMenuEnabled(prefs: SharedPreferences): Boolean {
        if (shareMenuEnabled == null) {
            shareMenuEnabled = prefs.getBoolean("editScheduleShareMenuEnabled", true)
        }
        return shareMenuEnabled!!
    }

    /**
     * Same write-through pattern as setAdvanceModeEnabled, under its own preference key.
     */
    fun setShareMenuEnabled(prefs: SharedPreferences, enabled: Boolean) {
        shareMenuEnabled = enabled
        val editor = prefs.edit()
        editor.putBoolean("editScheduleShareMenuEnabled", enabled)
        editor.apply()
    }
}
