package app.attendee

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The sort order of the text-input history dialog, kept in the "preference" prefs file: 0 most
 * recent (until one is saved), 1 most used, 2 alphabetical.
 */
class AttendeeInputHistoryRepository(context: Context) {

    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences("preference", Context.MODE_PRIVATE)

    /** The saved sort mode, then every newly saved one. */
    fun getAllHistoryLiveData(): Flow<Int> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            if (key == KEY_SORT_MODE) {
                trySend(prefs.getInt(KEY_SORT_MODE, 0))
            }
        }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        send(preferences.getInt(KEY_SORT_MODE, 0))
        awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    fun setSortMode(mode: Int) {
        preferences.edit().putInt(KEY_SORT_MODE, mode).apply()
    }

    companion object {
        private const val KEY_SORT_MODE = "textInputHistorySortMode"
    }
}
