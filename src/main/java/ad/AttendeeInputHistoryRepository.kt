package ad

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Whether the remove-ads purchase was made, kept in the "preference" prefs file. Billing is a
 * stand-in that answers unpaid, so the value stays false until a purchase is saved.
 */
class AttendeeInputHistoryRepository(context: Context) {

    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences("preference", Context.MODE_PRIVATE)

    /** The saved purchase state: true when ads are removed. */
    fun isAdRemoved(): Boolean = preferences.getBoolean(KEY_ADS_REMOVED, false)

    /** Saves the purchase state the billing flow found: true removes the ads. */
    fun savePurchased(purchased: Boolean) {
        preferences.edit().putBoolean(KEY_ADS_REMOVED, purchased).apply()
    }

    /** The saved purchase state, then every newly saved one. */
    fun adStateFlow(): Flow<Boolean> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == KEY_ADS_REMOVED) {
                trySend(isAdRemoved())
            }
        }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        send(isAdRemoved())
        awaitClose { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    companion object {
        private const val KEY_ADS_REMOVED = "adsRemoved"
    }
}
