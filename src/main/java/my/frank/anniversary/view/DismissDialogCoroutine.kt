/*
 * Dismisses the blocking dialog first, then calls material.finishActivity.
 */
package my.frank.anniversary.view

import app.inputform.BlockingDialogFragment

fun BlockingDialogFragment.dismissDialogCoroutine(material: AddAnniversaryMaterial) {
    dismiss()
    material.finishActivity()
}
