/*
 * Attaches the files from a picker activity result as links, without adding references to the
 * description.
 */
package my.frank.schedule.edit.view

import androidx.activity.result.ActivityResult
import app.log.Logger
import my.lab.AddScheduleForGoogleCalendarLab

internal suspend fun AddScheduleForGoogleCalendarLab.handleActivityResultFiles(result: ActivityResult) {
    val clipData = result.data?.clipData
    when {
        // With no clipData, the result's single data uri is attached.
        clipData == null -> {
            result.data?.data.let { fileUri ->
                Logger.tag("dfhoishoew").log("fileUri: $fileUri")
                attachmentManager.addFilesFromUri(contentResolver, binding.layoutAttachFileList, fileUri, link = true, addLinkRefToDescription = false)
            }
        }
        else -> {
            // Multiple selections arrive in clipData, and each item's uri is attached in order.
            for (i in 0 until clipData.itemCount) {
                val fileUri = clipData.getItemAt(i).uri
                attachmentManager.addFilesFromUri(contentResolver, binding.layoutAttachFileList, fileUri, link = true, addLinkRefToDescription = false)
            }
        }
    }
}
