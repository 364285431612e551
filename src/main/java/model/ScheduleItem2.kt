package model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One schedule of the own calendar as a list shows it, handed between the list and the editor
 * ("itemToEdit", "addOrEditedItems"). Times are epoch milliseconds; the texts are formatted for
 * display.
 */
@Parcelize
data class ScheduleItem2(
    val id: Int,
    val priority: String?,
    val title: String?,
    val memo: String?,
    val dateText: CharSequence?,
    val repeatText: String?,
    val location: String?,
    val isChecked: Boolean,
    val alarmText: String?,
    val isExpanded: Boolean,
    val animationDuration: Int,
    val animationOffset: Int,
    val repeatState: Int,
    val deleteState: Int,
    val begin: Long,
    val end: Long,
    val archiveState: Int,
    val repeatInfo: String?,
    val itemType: Int,
    val summary: String?,
    val originalStartAt: String?,
    val originalEndAt: String?
) : Parcelable
