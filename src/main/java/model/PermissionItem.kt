package model

import androidx.annotation.DrawableRes

/**
 * One row of the first-launch permission list: an icon, the permission's label and why the app
 * asks for it.
 */
data class PermissionItem(
    @DrawableRes val iconResId: Int,
    val title: String,
    val summary: String,
)
