/*
 * Deletes a batch of calendar items on the IO dispatcher. Each non-recurring item is removed in
 * its own child coroutine, chosen by its eventType. Recurring items are gathered and passed to a
 * RecurrenceDeleteDialog, which is shown on the main thread. The caller gets every resulting Job
 * through preparationForDeletionCompletedCallback: at once when nothing recurs, and otherwise only
 * after the dialog's listener reports its own jobs.
 */
package app.calendar

import android.content.ContentValues
import android.content.Context
import android.os.Bundle
import android.provider.CalendarContract
import androidx.fragment.app.FragmentManager
import app.dorrofen.RecurrenceDeleteDialog
import app.dorrofen.RecurrenceDeleteListener
import app.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import my.db.CalendarDatabase
import my.db.RoomDatabaseNonBackupData
import my.frank.schedule.day2.model.EventToRemoveInfo

internal class RecurrenceDeleter(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private val itemsToRemove: List<EventToRemoveInfo>,
    private val preparationForDeletionCompletedCallback: (List<Job>) -> Unit
) {

    /**
     * The launched jobs are children of this withContext scope, so the call returns only after
     * they finish. The callback may already have received them before that.
     */
    suspend fun deleteRecurrences() =
        withContext(Dispatchers.IO) {
            val contentResolver = context.contentResolver
            val jobs = ArrayList<Job>()
            val recurringItems = ArrayList<EventToRemoveInfo>()
            Logger.tag("dhgoewhtoiewht").log("performRecurrenceEventsDelete() itemsToRemove size: " + itemsToRemove.size)
            
            for (info in itemsToRemove) {
                if (!info.isRecurrenceEvent) {
                    jobs.add(launch {
                        when (info.eventType) {
                            0 -> { // CALENDAR
                                val values = ContentValues().apply {
                                    put("eventStatus", 2) // STATUS_CANCELED
                                    put("deleted", 1)
                                }
                                // The event is marked canceled and deleted through an update
                                // filtered by _id, and then its checked-list rows in the Room
                                // database are deleted as well.
                                contentResolver.update(CalendarContract.Events.CONTENT_URI, values, "_id = ${info.eventId}", null)
                                RoomDatabaseNonBackupData.getDatabase(context).getTaskCheckedListDao().deleteByEventId(info.eventId)
                            }
                            // Types 1 and 2 go to CalendarDatabase and are skipped when
                            // getInstance returns null. Any other eventType still yields a Job
                            // that does nothing.
                            1 -> {
                                CalendarDatabase.getInstance(context)?.deleteSchedule(info.eventId)
                            }
                            2 -> {
                                CalendarDatabase.getInstance(context)?.deleteTask(info.eventId)
                                CalendarDatabase.getInstance(context)?.deleteAnniversaryCheckedListByAnniversaryId(info.eventId)
                            }
                        }
                    })
                } else {
                    recurringItems.add(info)
                }
            }
            
            // The jobs from the loop and the jobs from the dialog end up in the same list, so the
            // callback fires once with all of them.
            if (recurringItems.size > 0) {
                val dialog = RecurrenceDeleteDialog()
                val bundle = Bundle()
                bundle.putParcelableArrayList("recurrenceItems", ArrayList(recurringItems))
                bundle.putInt("allItemsToRemoveCount", itemsToRemove.size)
                dialog.setArguments(bundle)
                dialog.listener = object : RecurrenceDeleteListener {
                    override fun onRecurrenceJobs(recurrenceJobs: List<Job>) {
                        jobs.addAll(recurrenceJobs)
                        preparationForDeletionCompletedCallback(jobs)
                    }
                }
                // dialog.show has to run on the main thread, while this block runs on IO.
                launch(Dispatchers.Main) {
                    dialog.show(fragmentManager, null)
                }
            } else {
                preparationForDeletionCompletedCallback(jobs)
            }
        }
}
