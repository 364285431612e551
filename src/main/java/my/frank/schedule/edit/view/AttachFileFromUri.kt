/*
 * Attaches the file at uri as a link and adds a link reference to the description.
 */
package my.frank.schedule.edit.view

import android.net.Uri
import my.lab.AddScheduleForGoogleCalendarLab

internal suspend fun AddScheduleForGoogleCalendarLab.attachFileFromUri(uri: Uri) = attachmentManager.addFilesFromUri(contentResolver, binding.layoutAttachFileList, uri, link = true, addLinkRefToDescription = true)
