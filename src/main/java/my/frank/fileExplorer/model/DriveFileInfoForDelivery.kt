package my.frank.fileExplorer.model

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * Data class that holds the Drive file information passed on as a Parcelable
 */
@Parcelize
data class DriveFileInfoForDelivery(
        val id: String?,
        val title: String?,
        val mimeType: String?,
        val webViewLink: String?,
        val fileIconLink: String?
) : Parcelable
