package my.frank.schedule.edit.view

import android.os.Build
import android.os.Bundle
import my.frank.fileExplorer.model.DriveFileInfoForDelivery

internal suspend fun AddScheduleGoogleCalendar3.restoreAttachments(savedInstanceState: Bundle) {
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
