package app.drive2

import com.google.api.services.drive.model.File

/**
 * Holds a Google Drive file together with its summary text and its selection state.
 */

data class DriveFileInfo(
    val file: File,
    val summary: String,
    var isSelected: Boolean = false
)
