/*
 * Deletes the temporary file via the content resolver; does nothing when tempFileUri is null.
 */
package my.frank.schedule.edit.view

internal suspend fun AddScheduleGoogleCalendar3.deleteTempFile() {
    tempFileUri?.let { applicationContext.contentResolver.delete(it, null, null) }
}
