/*
 * Builds font weight settings from the device's font weight adjustment, using 0 below Android 12
 * (API S), which lacks that field.
 */
package app.font

import android.content.Context
import android.os.Build

object DeviceFontSettings {
    fun createWeightSettings(context: Context): FontWeightSettings {
        return FontWeightSettings(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                context.resources.configuration.fontWeightAdjustment
            else 0,
        )
    }
}
