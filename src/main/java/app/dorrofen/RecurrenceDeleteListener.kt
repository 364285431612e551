package app.dorrofen

import kotlinx.coroutines.Job

/**
 * Receives the deletion jobs RecurrenceDeleteDialog queued for the events confirmed with OK.
 */
interface RecurrenceDeleteListener {
    fun onRecurrenceJobs(recurrenceJobs: List<Job>)
}
