package app.calendar.model2

/**
     * リスト用アイテム
     *
     * @property calendarId
     * @property title
     * @property defaultGoogleCalendarColor
     * @property eventColor
     * @property colorIndex
     * @property isHidden
     * @property canPartiallyUpdate
     */
    data class CalendarItemInfo(
        val calendarId: Int,
        val title: String,
        val defaultGoogleCalendarColor: Int?,
        var eventColor: Int,
        var colorIndex: Int,
        val isHidden: Boolean,
        val accountName: String,
        val accountType: String?,
        val timezone: String?,
        val canPartiallyUpdate: Int,
    ) : CalendarListItem()
