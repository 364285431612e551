package com.alamkanak.weekview

import android.content.Context
import android.content.SharedPreferences

/**
 * Provides access to Android's [SharedPreferences].
 */
private class PreferencesProvider(
        private val context: Context
) : () -> SharedPreferences {

    override fun invoke(): SharedPreferences {
        // Opens the "preference" file privately on every call.
        return context.getSharedPreferences("preference", Context.MODE_PRIVATE)
    }
}
