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
        // Opens the "preference" file privately (mode 0) on every call.
        return context.getSharedPreferences("preference", 0)
    }
}
