/*
 * On success only the progress dialog is dismissed; otherwise material.finishActivity is called.
 */
package my.frank.anniversary.view

fun dismissOrRestoreCoroutine(
    success: Boolean,
    material: AddAnniversaryMaterial,
) {
    if (success) {
        material.progressDialog.dismiss()
    } else {
        material.finishActivity()
    }
}
