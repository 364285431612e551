package my.frank.anniversary.model

/**
 * One row of the anniversaries list, as AnniversaryItemLoader builds it: dDay is the D-day text,
 * diffDays the days from today to nextSolarDate, and solarTimeMillis that date in millis.
 */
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
)
