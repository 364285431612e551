package app.dorrofen

/**
 * Told by DeleteSchedulesDialog, after a deletion completes, to reload the events it shows.
 */
interface ScheduleDataSource {
    fun refresh()
}
