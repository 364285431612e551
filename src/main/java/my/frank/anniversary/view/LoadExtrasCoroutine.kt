/*
 * In add mode, clears the title input, updates the alarm, resets the leap-month flag and records
 * the current date text, category and repeat selections as saved values.
 */
package my.frank.anniversary.view

fun loadExtrasCoroutine(material: AddAnniversaryMaterial) {
    // The default of true sends an intent with no addState extra down the add path.
    if (material.intent.getBooleanExtra("addState", true)) {
        material.binding.titleLayout.titleInput.setText("")
        material.updateAlarm()
        material.isLeapMonth = false
        material.savedDateText =
            material.binding.dateText.text.toString()
        material.savedCategory =
            material.binding.calendarSpinner.selectedItemPosition
        material.savedRepeat =
            material.binding.repeatSpinner.selectedItemPosition
    }
}
