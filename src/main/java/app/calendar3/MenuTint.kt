/*
 * Tints a menu item's icon in the given colour; an item without an icon is left unchanged.
 */
package app.calendar3

import android.view.MenuItem
import androidx.core.graphics.drawable.DrawableCompat

fun MenuItem.tintMenuIcon(color: Int) {
    icon?.let {
        val wrappedDrawable = DrawableCompat.wrap(it)
        DrawableCompat.setTint(wrappedDrawable, color)
        this.icon = wrappedDrawable
    }
}
