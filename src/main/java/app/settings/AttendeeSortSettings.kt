package app.settings

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The sort type of the guest input history, kept in the "preference" prefs file: 1 most used,
 * 2 by name, 3 by email, anything else (0 until one is saved) most recent.
 */
class AttendeeSortSettings(context: Context) {

    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences("preference", Context.MODE_PRIVATE)

    /** The saved sort type, then every newly saved one. */
    fun sortTypeFlow(): Flow<Int> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            if (key == KEY_SORT_TYPE) {
                trySend(prefs.getInt(KEY_SORT_TYPE, 0))
            }
        }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        send(preferences.getInt(KEY_SORT_TYPE, 0))
        awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    companion object {
        private const val KEY_SORT_TYPE = "attendeeHistorySortType"
    }
}
