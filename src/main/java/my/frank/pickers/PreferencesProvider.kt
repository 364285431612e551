/*
 * Returns the private SharedPreferences file named "preference" for the held context whenever
 * invoked as a function.
 */
package my.frank.pickers

import android.content.Context
import android.content.SharedPreferences

internal class PreferencesProvider(private val context: Context): () -> SharedPreferences {
    override fun invoke(): SharedPreferences =
        context.getSharedPreferences("preference", Context.MODE_PRIVATE)
}
