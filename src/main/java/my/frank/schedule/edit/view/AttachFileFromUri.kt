package my.frank.schedule.edit.view

import android.net.Uri

/**
 * Shared URIs also add a link reference to the description, unlike picker results.
 */
internal suspend fun AddScheduleGoogleCalendar3.attachFileFromUri(uri: Uri) = attachmentManager.addFilesFromUri(contentResolver, binding.layoutAttachFileList, uri, link = true, addLinkRefToDescription = true)
