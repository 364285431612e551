/*
 * Asks the user to confirm deleting all schedules passed under the arguments key items, then
 * deletes them. When the dialog appears, it shows progress and works out on an IO coroutine which
 * events can be removed. If there are none, the dialog turns into a notice with one OK button.
 * Otherwise Yes starts a RecurrenceDeleter, whose callback waits for the returned jobs, shows a
 * toast, asks a parent fragment that implements OnAllSchedulesDeletionFinishedListener to refresh,
 * and closes the dialog. The helpers live in the companion and receive the dialog, fragment and
 * binding as parameters.
 */
package app.dorrofen

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.binding.SimpleDialogFormBinding
import app.calendar.RecurrenceDeleter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import my.Frank.R
import my.frank.schedule.common.util.collectEventsToRemove
import my.frank.schedule.day2.model.EventToRemoveInfo
import my.frank.schedule.day2.view.OnAllSchedulesDeletionFinishedListener
import my.frank.schedule.dayList.model.ItemDailyEvent

class DeleteAllSchedulesDialogFragment: DialogFragment() {
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a Context no custom dialog is built, and the default dialog from super is
        // returned.
        val context: Context? = context

        if(context != null) {
            val binding: SimpleDialogFormBinding = SimpleDialogFormBinding.inflate(layoutInflater)
    
            val dialog:AlertDialog = AlertDialog.Builder(context)
                .setTitle(this.resources.getString(R.string.delete_all_schedules))
                .setView(binding.root)
                .setPositiveButton(R.string.yes, null)
                .setNegativeButton(R.string.no, null)
                .create()
    
            // The buttons can be fetched only after the dialog is shown, so all further wiring
            // happens in this listener.
            dialog.setOnShowListener { di ->
                DeleteAllSchedulesDialogFragment.onDialogShown(dialog, this, binding, context, di)
            }

            binding.messageText.setText(R.string.do_you_really_want_to_delete_all_schedules)
            return  dialog
        }

        return super.onCreateDialog(savedInstanceState)
    }

    companion object{
        /**
         * true shows the progress bar, hides the message and disables Yes. false does the reverse.
         */
        private fun showProgress(binding:SimpleDialogFormBinding, positiveButton: Button, inProgress:Boolean): Unit {
            binding.progressBar.visibility = if (inProgress) View.VISIBLE else View.GONE
            binding.messageText.visibility = if (inProgress) View.GONE else View.VISIBLE
            positiveButton.isEnabled = !inProgress
        }

        private fun onDialogShown(
            dialog: AlertDialog,
            fragment: DeleteAllSchedulesDialogFragment,
            binding: SimpleDialogFormBinding,
            context: Context,
            di:DialogInterface
        ): Unit {

            val positiveButton: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val negativeButton: Button=dialog.getButton(AlertDialog.BUTTON_NEGATIVE)

            // Yes stays disabled while the removable events are being collected.
            showProgress(binding, positiveButton, true)

            CoroutineScope(Dispatchers.IO).launch {

                val items:List<ItemDailyEvent>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    fragment.arguments?.getParcelableArrayList("items",ItemDailyEvent::class.java)
                } else {
                    fragment.arguments?.getParcelableArrayList("items")
                }

                // Without an items list the coroutine stops here, leaving the progress bar shown
                // and Yes disabled.
                if(items == null) {
                    return@launch
                }

                val itemsToRemove:List<EventToRemoveInfo> = collectEventsToRemove(
                    context,  items.toList()
                )

                // Hiding the progress re-enables Yes. This runs on the main thread because it
                // touches views.
                launch(Dispatchers.Main) {
                    showProgress(binding, positiveButton, false)
                }

                if (itemsToRemove.isNotEmpty()) {

                    // Replacing the button's listener after the dialog is shown keeps the dialog
                    // open on click, so it stays up while deletion runs.
                    positiveButton.setOnClickListener{ view ->
                        showProgress(binding, positiveButton, true)

                        val recurrenceDeleter = RecurrenceDeleter(
                            fragment.requireContext(),
                            fragment.childFragmentManager,
                            itemsToRemove,
                            { jobs ->
                                CoroutineScope(Dispatchers.IO).launch {
                                    launch(Dispatchers.Main) {
                                        showProgress(binding, positiveButton, true)
                                    }

                                    jobs.joinAll()

                                    launch(Dispatchers.Main) {
                                        // requireContext would throw once the fragment is
                                        // detached, so nothing is shown or refreshed in that case.
                                        if (!fragment.isAdded) return@launch
                                        Toast.makeText(
                                            fragment.requireContext(),
                                            R.string.current_schedules_delete_work_has_been_completed,
                                            Toast.LENGTH_SHORT
                                        ).show()

                                        // Only a parent fragment that implements the listener is
                                        // told to refresh; any other parent, or none, is skipped.
                                        val listener = fragment.parentFragment

                                        if (listener is OnAllSchedulesDeletionFinishedListener) {
                                            listener.refresh()
                                        }

                                        dialog.dismiss()
                                    }
                                }
                            }
                        )

                        // deleteRecurrences is started on its own IO coroutine. Completion is
                        // reported through the callback above, not through this job.
                        CoroutineScope(Dispatchers.IO).launch {
                            recurrenceDeleter.deleteRecurrences()
                        }
                    }
                } else {
                    // With nothing to delete, Yes becomes OK and No is hidden. Yes keeps the
                    // builder's null listener, so tapping it just closes the dialog.
                    launch(Dispatchers.Main) {
                        binding.messageText.setText(R.string.there_are_no_events_available_for_deletion)
                        positiveButton.setText(R.string.ok)
                        negativeButton.visibility = View.GONE
                    }
                }
            }
        }
    }
}
