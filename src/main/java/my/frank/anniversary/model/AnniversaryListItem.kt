package my.frank.anniversary.model

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

/**
 * One row of the anniversaries list, as AnniversaryItemLoader builds it: dDay is the D-day text,
 * diffDays the days from today to nextSolarDate, and solarTimeMillis that date in millis. The
 * editor hands an edited one back as "addOrEditedItems". isExpanded and isEmphasisByShortcut are
 * the list's row state (bottom bar shown, blink once when opened by a shortcut); they are not
 * part of equals and are not parcelled.
 */
@Parcelize
data class AnniversaryListItem(
    val id: Int,
    val title: String?,
    val date: String,
    val dDay: String,
    val nextSolarDate: String,
    val nextAlarm: String?,
    val color: Int,
    val diffDays: Int,
    val noExistNextLeapMonth: Boolean,
    val solarTimeMillis: Long
) : Parcelable {
    @IgnoredOnParcel
    var isExpanded: Boolean = false

    @IgnoredOnParcel
    var isEmphasisByShortcut: Boolean = false
}
