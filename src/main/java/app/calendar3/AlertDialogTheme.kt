/*
 * Chooses the alert dialog theme from the saved app theme: dark for 0, light for any other value.
 */
package app.calendar3

import android.content.Context

fun Context.getAlertDialogThemeId(): Int =
    if (getWidgetThemeFromPrefs(this) == 0)
        android.R.style.Theme_DeviceDefault_Dialog_Alert
    else
        android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
