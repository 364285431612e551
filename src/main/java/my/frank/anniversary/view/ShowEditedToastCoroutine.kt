/*
 * Shows a short toast saying the edit is complete, then hides the keyboard.
 */
package my.frank.anniversary.view

import android.widget.Toast
import my.Frank.R

fun showEditedToastCoroutine(material: AddAnniversaryMaterial) {
    Toast.makeText(
        material,
        material.resources
            .getString(R.string.anniversary_editing_has_been_completed),
        Toast.LENGTH_SHORT,
    )
        .show()
    // The keyboard is hidden only when a view in material currently holds focus.
    if (material.currentFocus != null) material.dateFormatter.hideKeyboard(
        material
    )
}
