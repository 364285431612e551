/*
 * Combines a loader over the given context and the device's weight settings into one FontFamily
 * resolver.
 */
package app.font

import android.content.Context

object FontFamilyFactory {

    fun createFontFamily(context: Context): FontFamilySpec.Resolver {
        val loader = AndroidFontLoader(context)
        val settings = DeviceFontSettings.createWeightSettings(context)
        return FontFamily(loader, settings)
    }
}
