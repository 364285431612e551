package schedule.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext

/**
 * The small settings store of the move/copy dialog, kept in the "preference" prefs file: the
 * action last chosen in its spinner, 0 move or 1 copy.
 */
class AttendeeInputHistoryRepository(context: Context) {

    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences("preference", Context.MODE_PRIVATE)

    /** The saved action (0, move, until one is saved), then every newly saved one. */
    val modeFlow: Flow<Int> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            if (key == KEY_MOVE_OR_COPY_MODE) {
                trySend(prefs.getInt(KEY_MOVE_OR_COPY_MODE, 0))
            }
        }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        send(preferences.getInt(KEY_MOVE_OR_COPY_MODE, 0))
        awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    suspend fun saveMode(mode: Int) {
        withContext(Dispatchers.IO) {
            preferences.edit().putInt(KEY_MOVE_OR_COPY_MODE, mode).commit()
        }
    }

    companion object {
        private const val KEY_MOVE_OR_COPY_MODE = "moveOrCopyMode"
    }
}
