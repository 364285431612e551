package my.frank

/** App-wide refresh after settings that other screens have cached change. */
object AppRefresher {
    /**
     * The shown calendars changed: the cached selection of visible calendars is dropped, so the
     * next load reads it again from the calendar provider.
     */
    fun notifyCalendarsChanged() {
        BaseCalendarActivity.clearCalendarSelection()
    }
}
