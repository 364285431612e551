/*
 * Runs a confirmation dialog for deleting schedules: when the dialog appears, it reads the events
 * passed in the "items" argument, works out which ones to remove off the main thread, then picks
 * one of three flows. Several events get a "this one only / all checked" choice. A single
 * recurring event gets the choices from RecurrenceUtils. A single plain event gets a plain
 * confirm. Every flow runs its deletion in the fragment's lifecycleScope, then refreshes
 * deleteListener, shows a toast and dismisses. applyState keeps the progress bar, choice list,
 * message and positive button consistent with the loading flag.
 */
package app.dorrofen

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.binding.DeleteConfirmDialogBinding
import app.calendar.RecurrenceDeleter
import app.calendar.RecurrenceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import my.Frank.R
import my.frank.schedule.common.util.collectEventsToRemove
import my.frank.schedule.day2.model.EventToRemoveInfo
import my.frank.schedule.dayList.model.ItemDailyEvent

class DeleteSchedulesDialog : DialogFragment() {
    companion object {
        /**
         * Public entry to the private applyState, so the static helpers and outside callers set
         * the view state through one path.
         */
        fun refreshState(
            dialog: DeleteSchedulesDialog,
            binding: DeleteConfirmDialogBinding,
            btn: Button,
            isLoading: Boolean,
            items: List<EventToRemoveInfo>
        ) {
            dialog.applyState(binding, btn, isLoading, items)
        }

        /**
         * Called from the show listener, since AlertDialog only creates its buttons once shown.
         * The button starts in the loading state (disabled, list and message hidden) until the
         * background lookup finishes.
         */
        private fun onDialogShown(
            dialog: AlertDialog,
            instance: DeleteSchedulesDialog,
            binding: DeleteConfirmDialogBinding,
            @Suppress("unused") di: DialogInterface
        ) {
            val btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            instance.applyState(binding, btn, isLoading = true, items = emptyList())
            // The lookup runs on IO; every view change below is posted back with
            // launch(Dispatchers.Main), a child of this coroutine in the fragment's
            // lifecycleScope.
            instance.lifecycleScope.launch(Dispatchers.IO) {
                val bundleAnchoredArr: ArrayList<ItemDailyEvent>? =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        instance.arguments?.getParcelableArrayList("items", ItemDailyEvent::class.java)
                    } else {
                        @Suppress("DEPRECATION")
                        instance.arguments?.getParcelableArrayList("items")
                    }
                // Without an "items" argument the coroutine ends here and the dialog stays in its
                // loading state.
                val allDailyEvents = bundleAnchoredArr ?: return@launch
                val items = collectEventsToRemove(
                    instance.requireContext(), allDailyEvents.toList()
                )
                launch(Dispatchers.Main) {
                    // With an empty result no branch sets a click listener, so the positive button
                    // keeps AlertDialog's default of just dismissing.
                    when {
                        // More than one event: the first choice string deletes only the event
                        // named by the begin and id arguments, and the second deletes all of them.
                        // The strings themselves are later compared to tell which was picked.
                        items.size > 1 -> {
                            val choices = listOf(
                                instance.resources.getString(R.string.delete_this_schedule_only),
                                instance.resources.getString(
                                    R.string.delete_all_checked_schedules_of_this_list
                                )
                            )
                            val choicesAdapter = RecurrenceItemAdapter(binding.recyclerViewSingleChoiceItems)
                            binding.recyclerViewSingleChoiceItems.adapter = choicesAdapter
                            choicesAdapter.submitItems(choices)
                            refreshState(
                                dialog = instance, binding = binding,
                                btn = btn, isLoading = false, items = items
                            )
                            btn.setOnClickListener {
                                onRecurrenceChoiceClick(
                                    instance, choicesAdapter,
                                    choices, items, dialog, it
                                )
                            }
                        }

                        // One recurring event gets its scope choices from RecurrenceUtils; one
                        // non-recurring event is deleted without a choice list.
                        items.size == 1 -> {
                            if (items.first().isRecurrenceEvent) {
                                val choicesAdapter = RecurrenceItemAdapter(binding.recyclerViewSingleChoiceItems)
                                binding.recyclerViewSingleChoiceItems.adapter = choicesAdapter
                                choicesAdapter.submitItems(
                                    RecurrenceUtils.buildRecurrenceItems(
                                        instance.resources, items.first()
                                    )
                                )
                                btn.setOnClickListener {
                                    onConfirmDeleteClick(
                                        instance, binding, btn,
                                        items, choicesAdapter, dialog, it
                                    )
                                }
                            } else {
                                btn.setOnClickListener {
                                    onDeleteAllClick(
                                        instance, items, dialog, it
                                    )
                                }
                            }
                        }
                    }
                    // For two items, or one recurring item, this shows the list; for one plain
                    // item it shows the confirm message. Both paths also re-enable the button.
                    refreshState(
                        dialog = instance, binding = binding,
                        btn = btn, isLoading = false, items = items
                    )
                    btn.isEnabled = true
                }
            }
        }

        /**
         * Chooses the scope by comparing the adapter's selected text with choices[0]. Any other
         * selection, including none, deletes every item.
         */
        private fun onRecurrenceChoiceClick(
            instance: DeleteSchedulesDialog,
            choicesAdapter: RecurrenceItemAdapter,
            choices: List<String>,
            items: List<EventToRemoveInfo>,
            dialog: AlertDialog,
            @Suppress("unused") v: View
        ) {
            // Disabled first so a second tap cannot start a second deletion while this one runs.
            v.isEnabled = false
            instance.lifecycleScope.launch(Dispatchers.IO) {
                if (choicesAdapter.selectedText == choices[0]) {
                    instance.arguments?.let { bundle ->
                        val eventId = bundle.getInt("eventIdForDeletionSingleRecurrenceEvent")
                        val begin = bundle.getLong("eventBeginForDeletionSingleRecurrenceEvent")
                        // Keeps at most the first event whose id and begin both match, for example
                        // id 7 with begin 1000 picks that single occurrence even if the list has
                        // other entries for id 7.
                        val filteredItems = mutableListOf<EventToRemoveInfo>().apply {
                            for (e in items) {
                                if (e.eventId == eventId && e.begin == begin) {
                                    add(e)
                                    break
                                }
                            }
                        }
                        // When nothing matches, nothing is deleted and the button is enabled again
                        // so the user can choose the other option.
                        if (filteredItems.size > 0) {
                            RecurrenceDeleter(
                                instance.requireContext(),
                                instance.childFragmentManager, filteredItems
                            ) {
                                // RecurrenceDeleter passes its jobs to this callback; the dialog
                                // waits for all of them on IO before refreshing, toasting and
                                // dismissing on Main.
                                instance.lifecycleScope.launch(Dispatchers.IO) {
                                    it.joinAll()
                                    launch(Dispatchers.Main) {
                                        instance.deleteListener?.refresh()
                                        Toast.makeText(
                                            instance.requireContext(),
                                            R.string.current_schedules_delete_work_has_been_completed,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                        dialog.dismiss()
                                    }
                                }
                            }.deleteRecurrences()
                        } else {
                            launch(Dispatchers.Main) { v.isEnabled = true }
                        }
                    }
                } else {
                    RecurrenceDeleter(
                        instance.requireContext(), instance.childFragmentManager, items
                    ) {
                        instance.lifecycleScope.launch(Dispatchers.IO) {
                            it.joinAll()
                            launch(Dispatchers.Main) {
                                instance.deleteListener?.refresh()
                                Toast.makeText(
                                    instance.requireContext(),
                                    R.string.current_schedules_delete_work_has_been_completed,
                                    Toast.LENGTH_SHORT
                                ).show()
                                dialog.dismiss()
                            }
                        }
                    }.deleteRecurrences()
                }
            }
        }

        /**
         * Used only for the single recurring event: the selected choice text is handed to
         * RecurrenceUtils.deleteRecurrenceEvent to decide the scope.
         */
        private fun onConfirmDeleteClick(
            instance: DeleteSchedulesDialog,
            binding: DeleteConfirmDialogBinding,
            btn: Button,
            items: List<EventToRemoveInfo>,
            choicesAdapter: RecurrenceItemAdapter,
            dialog: AlertDialog,
            @Suppress("unused") v: View
        ) {
            // Re-entering the loading state hides the list and disables the button while the
            // deletion runs.
            refreshState(dialog = instance, binding = binding, btn = btn, isLoading = true, items = items)
            instance.lifecycleScope.launch(Dispatchers.IO) {
                RecurrenceUtils.deleteRecurrenceEvent(
                    instance.requireContext(),
                    items.first(), choicesAdapter.selectedText
                )
                launch(Dispatchers.Main) {
                    instance.deleteListener?.refresh()
                    Toast.makeText(
                        instance.requireContext(),
                        R.string.schedule_has_been_deleted,
                        Toast.LENGTH_SHORT
                    ).show()
                    dialog.dismiss()
                }
            }
        }

        /**
         * Deletes the given items through RecurrenceDeleter without asking about scope; the dialog
         * closes only after all of its returned jobs have completed.
         */
        private fun onDeleteAllClick(
            instance: DeleteSchedulesDialog,
            items: List<EventToRemoveInfo>,
            dialog: AlertDialog,
            @Suppress("unused") v: View
        ) {
            v.isEnabled = false
            instance.lifecycleScope.launch(Dispatchers.IO) {
                RecurrenceDeleter(
                    instance.requireContext(), instance.childFragmentManager, items
                ) {
                    instance.lifecycleScope.launch(Dispatchers.IO) {
                        it.joinAll()
                        launch(Dispatchers.Main) {
                            instance.deleteListener?.refresh()
                            Toast.makeText(
                                instance.requireContext(),
                                R.string.schedule_has_been_deleted,
                                Toast.LENGTH_SHORT
                            ).show()
                            dialog.dismiss()
                        }
                    }
                }.deleteRecurrences()
            }
        }
    }

    /**
     * Refreshed on Main after each finished deletion; when null, deletion still happens but
     * nothing is told to reload.
     */
    var deleteListener: ScheduleDataSource? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val binding = DeleteConfirmDialogBinding.inflate(layoutInflater)
        // Both buttons get null listeners. The positive button's real listener is attached later
        // in onDialogShown, so a click can keep the dialog open while work runs.
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.delete_schedules).setView(binding.root)
            .setPositiveButton(R.string.yes, null)
            .setNegativeButton(R.string.no, null).create()
        val instance = this@DeleteSchedulesDialog
        dialog.setOnShowListener {
            onDialogShown(dialog, instance, binding, it)
        }
        return dialog
    }

    /**
     * The list-or-message choice mirrors the flow selection in onDialogShown. One non-recurring
     * item with isLoading false gives list GONE, message VISIBLE and the button enabled. Three
     * items with isLoading true give list GONE, message GONE and the button disabled.
     */
    private fun applyState(
        binding: DeleteConfirmDialogBinding, btn: Button,
        isLoading: Boolean, items: List<EventToRemoveInfo>
    ) {
        // The && binds tighter than ||, so this reads as: more than one item, or exactly one item
        // that recurs.
        val hasMoreThanOneEventToRemove = items.size > 1 || items.size == 1 && items.first().isRecurrenceEvent
        binding.progressBarLoading.visibility = if (isLoading) View.VISIBLE else View.GONE
        if (hasMoreThanOneEventToRemove) {
            binding.recyclerViewSingleChoiceItems.visibility = if (isLoading) View.GONE else View.VISIBLE
            binding.textViewConfirmDeleteMsg.visibility = View.GONE
        } else {
            binding.recyclerViewSingleChoiceItems.visibility = View.GONE
            binding.textViewConfirmDeleteMsg.visibility = if (isLoading) View.GONE else View.VISIBLE
        }
        btn.isEnabled = !isLoading
    }
}
