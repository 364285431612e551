package theme

import android.content.Context
import androidx.appcompat.app.AlertDialog
import my.Frank.R

/**
 * Lets the user pick the app theme: 0 is black and 1 is white, the values stored as "widgetTheme"
 * in the "preference" file. The choice is handed to onSelected; the caller stores it.
 */
object ThemeSelectDialog {
    fun show(context: Context, onSelected: (Int) -> Unit) {
        val current = context.getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("widgetTheme", 1)
        val themes = arrayOf(context.getString(R.string.black), context.getString(R.string.white))
        AlertDialog.Builder(context)
            .setTitle(R.string.theme)
            .setSingleChoiceItems(themes, current) { dialog, which ->
                dialog.dismiss()
                onSelected(which)
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
