package app.calendar.model2

/**
     * リスト用ヘッダ
     */
    data class CalendarHeaderInfo(val accountName: String, val accountType: String) :
        CalendarListItem()
