package my.frank.anniversary.view

import android.widget.Toast
import my.Frank.R

/**
 * Shows a short toast, with material as context, saying the anniversary was added.
 */
fun showAddedToastCoroutine(material: AddAnniversaryMaterial) {
    Toast.makeText(
        material,
        material.resources.getString(R.string.anniversary_has_been_added),
        Toast.LENGTH_SHORT,
    )
        .show()
}
