package my.frank.schedule.edit.view

import android.os.Build
import android.os.Bundle
import my.frank.fileExplorer.model.DriveFileInfoForDelivery
import my.frank.schedule.edit.model.AttachFileInfo
import my.lab.AddScheduleForGoogleCalendarLab

internal suspend fun AddScheduleForGoogleCalendarLab.restoreAttachments(savedInstanceState: Bundle) {
    val selectedAccountName = savedInstanceState.getString("selectedAccountName")
    // API 33 added the typed overload; older versions need the deprecated untyped call.
    val driveFileInfoForDelivery =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            savedInstanceState.getParcelableArrayList("driveFileInfoForDelivery", DriveFileInfoForDelivery::class.java)
        } else {
            @Suppress("DEPRECATION")
            savedInstanceState.getParcelableArrayList("driveFileInfoForDelivery")
        }

    // Passes null when no list was saved under that key.
    val dataList = toAttachmentList(driveFileInfoForDelivery?.toList(), selectedAccountName)
    attachmentManager.refreshAttachmentViews(binding.layoutAttachFileList, dataList, true)
}

/**
 * The Drive files the Drive picker returned, as attachments of [accountName]'s Drive: the file's web view link is the
 * url and its icon link the icon. Empty when none came.
 */
internal fun toAttachmentList(files: List<DriveFileInfoForDelivery>?, accountName: String?): MutableList<AttachFileInfo> =
    files.orEmpty().mapTo(ArrayList()) {
        AttachFileInfo(it.id, it.title, it.webViewLink, it.mimeType, it.fileIconLink, accountName, "drive")
    }
