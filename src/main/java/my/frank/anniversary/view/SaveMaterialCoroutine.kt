/*
 * Saves material to the database in the calling coroutine, and only then launches the dialog
 * dismissal and activity finish on the main thread.
 */
package my.frank.anniversary.view

import app.inputform.BlockingDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun CoroutineScope.saveMaterialCoroutine(
    material: AddAnniversaryMaterial,
    dialog: BlockingDialogFragment
) {
    material.saveToDatabase()
    launch(Dispatchers.Main) { dialog.dismissDialogCoroutine(material) }
}
