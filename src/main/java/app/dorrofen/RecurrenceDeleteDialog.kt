/*
 * Builds a non-cancelable AlertDialog whose list comes from RecurrenceUtils.buildRecurrenceItems
 * for the event at shownIndex, and advances that index on either button. The index, the queued
 * jobs and the total count live in locals captured by the button closures; Ref.IntRef gives those
 * closures a mutable int. Each deletion coroutine starts on Dispatchers.IO as soon as OK is
 * pressed, and the listener only receives the already running jobs at the end, so it must be set
 * before the last button press.
 */
package app.dorrofen

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.binding.CustomListDialogFormBinding
import app.calendar.RecurrenceUtils
import app.calendar3.TitlePriorityParser
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import my.Frank.R
import my.frank.schedule.day2.model.EventToRemoveInfo

/**
 * Steps through the events in recurrenceItems one at a time. OK queues deletion of the current
 * event with the option selected in the list, and Skip (or Cancel) moves on. After the last event,
 * every queued job goes to the listener and the dialog closes.
 */
class RecurrenceDeleteDialog : DialogFragment() {
    companion object

    /**
     * Read only after the last event has been handled. If it is null, the queued jobs still run
     * but no caller receives them.
     */
    var listener: RecurrenceDeleteListener? = null

    /**
     * For three items at index 1 the suffix is "(2 / 3)"; a single item gets no counter. eventType
     * 2 selects the anniversary wording, and only the title half of parsePriorityAndTitle is shown
     * in quotes.
     */
    private fun buildTitle(
        recurrenceItems: ArrayList<EventToRemoveInfo>,
        index: Int,
    ): String {
        val recurrence = recurrenceItems[index]
        var title =
            if (2 == recurrence.eventType) {
                resources.getString(R.string.delete_anniversary)
            } else {
                resources.getString(R.string.delete_schedules)
            }
        val priorityContainer = TitlePriorityParser.parsePriorityAndTitle(recurrence.title)
        val summary = if (recurrenceItems.size > 1) "(${index + 1} / ${recurrenceItems.size})" else ""
        title += " '${priorityContainer.second}' $summary"
        return title
    }

    private fun updateDialog(
        dialog: AlertDialog,
        recurrenceItems: ArrayList<EventToRemoveInfo>,
        index: Int,
        adapter: RecurrenceItemAdapter,
    ) {
        val title = buildTitle(recurrenceItems, index)
        dialog.setTitle(title)
        val nextItems = RecurrenceUtils.buildRecurrenceItems(resources, recurrenceItems[index])
        adapter.submitItems(nextItems)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val deleteJobs = mutableListOf<Job>()
        val recurrenceItems = ArrayList<EventToRemoveInfo>()
        val allRemoveCount = Ref.IntRef()
        // Missing arguments leave recurrenceItems empty, and the recurrenceItems[0] lookups below
        // then throw, so at least one item must be passed under "recurrenceItems".
        arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelableArrayList("recurrenceItems", EventToRemoveInfo::class.java)?.let(recurrenceItems::addAll)
            } else {
                @Suppress("DEPRECATION")
                val list =
                    it.getParcelableArrayList<EventToRemoveInfo>("recurrenceItems")
                list?.let(recurrenceItems::addAll)
            }
            // allItemsToRemoveCount only sets the negative button's label; it is never compared
            // with recurrenceItems.size.
            allRemoveCount.element = it.getInt("allItemsToRemoveCount")
        }
        val shownIndex = Ref.IntRef()
        val binding = CustomListDialogFormBinding.inflate(layoutInflater)
        val title = buildTitle(recurrenceItems, shownIndex.element)
        val dialog =
            AlertDialog
                .Builder(requireContext())
                .setTitle(title)
                .setView(binding.root)
                .setPositiveButton(R.string.ok, null) // Set to null to override later
                .setNegativeButton(R.string.skip, null)
                .setCancelable(false)
                .create()
        val adapter = RecurrenceItemAdapter(binding.recyclerView)
        binding.recyclerView.adapter = adapter
        // With no item animator, swapping the list for the next event changes the rows without
        // animation.
        binding.recyclerView.itemAnimator = null

        val nextItems = RecurrenceUtils.buildRecurrenceItems(resources, recurrenceItems[shownIndex.element])
        adapter.submitItems(nextItems)

        // The buttons exist only once the dialog is shown. Listeners set on them directly replace
        // the builder's handling, which would dismiss the dialog after the first event.
        dialog.setOnShowListener { di ->
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)

            // With at most one item overall, the negative button reads Cancel; it still only
            // advances the index.
            if (allRemoveCount.element <= 1) {
                negativeButton.setText(R.string.cancel)
            }

            positiveButton.setOnClickListener {
                val event = recurrenceItems[shownIndex.element]
                val selectedText = adapter.selectedText
                val context = requireContext()
                deleteJobs.add(
                    CoroutineScope(Dispatchers.IO).launch {
                        // selectedText is read at the click, so a selection made later for the
                        // next event does not affect this job.
                        RecurrenceUtils.deleteRecurrenceEvent(context, event, selectedText)
                    },
                )
                shownIndex.element++
                if (shownIndex.element < recurrenceItems.size) {
                    updateDialog(dialog, recurrenceItems, shownIndex.element, adapter)
                } else {
                    listener?.onRecurrenceJobs(deleteJobs)
                    dismiss()
                }
            }
            // Skip queues nothing, but it ends the dialog the same way, so jobs queued earlier
            // still reach the listener.
            negativeButton.setOnClickListener {
                shownIndex.element++
                if (shownIndex.element < recurrenceItems.size) {
                    updateDialog(dialog, recurrenceItems, shownIndex.element, adapter)
                } else {
                    listener?.onRecurrenceJobs(deleteJobs)
                    dismiss()
                }
            }
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Turns off outside taps once the dialog window exists, in addition to
        // setCancelable(false).
        dialog?.setCanceledOnTouchOutside(false)
    }
}
