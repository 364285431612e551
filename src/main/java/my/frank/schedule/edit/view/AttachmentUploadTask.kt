/*
 * Adds the file behind one content URI to the attachment list layout, reading it through the
 * screen's own content resolver.
 */
package my.frank.schedule.edit.view

import android.net.Uri
import my.lab.AddScheduleForGoogleCalendarLab

class AttachmentUploadTask(
    private val calendar: AddScheduleForGoogleCalendarLab,
    private val uri: Uri
) {
    suspend fun upload() {
        calendar.attachmentManager.addFilesFromUri(calendar.contentResolver, calendar.binding.layoutAttachFileList, uri, true, true)
    }
}
