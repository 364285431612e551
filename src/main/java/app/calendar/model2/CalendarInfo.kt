package app.calendar.model2

/**
     * リスト用の汎用カレンダー情報
     *
     * @property item
     * @property viewType
     */
    data class CalendarInfo(val item: CalendarListItem, val viewType: Int) {


        /**
         * An empty companion lets extension members be declared on CalendarInfo.Companion.
         */
        companion object
    }
