package my.frank.anniversary.view

/**
 * Shows material's progress dialog through its support fragment manager, with no tag.
 */
fun showDialogCoroutine(material: AddAnniversaryMaterial) {
    material.progressDialog
        .show(
            material.supportFragmentManager,
            null,
        )
}
