/*
 * Shows the event notifications that are currently active in a non-cancelable dialog, and clears
 * them all when the user presses the dismiss button. onCreateDialog picks the active notifications
 * in the event group, passes their ids to the view model and feeds each emitted list to the
 * adapter. The click handler then works on the adapter's current list off the main thread. It
 * marks matching calendar alerts as dismissed, deletes the stored rows, cancels the notifications
 * and closes the dialog.
 */
package app.alerts.ui

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.CalendarContract.CalendarAlerts
import android.util.TypedValue
import android.view.View
import alerts.AlertDismissListener
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.binding.NotificationDialogBinding
import app.calendar3.getWidgetThemeFromPrefs
import app.inputform.SpacingItemDecoration
import app.reminder.EventAlarmScheduler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.Frank.R
import my.db.RoomDatabaseNonBackupData
import notifications.NotificationViewModel

class AlertsDialogFragment : DialogFragment() {
    private val viewModel: NotificationViewModel by viewModels()
    /**
     * Created lazily, on first use inside the notification filter in onCreateDialog.
     */
    private val repository by lazy { EventAlarmScheduler() }
    companion object {
        /**
         * Runs on the IO dispatcher, so it does not block the UI. Without WRITE_CALENDAR the
         * provider update is skipped, but the stored rows and the notifications are still removed.
         */
        private fun onDeleteClicked(fragment: AlertsDialogFragment, context: Context, adapter: PlaceAdapter,
            contentResolver: ContentResolver,
            notificationManager: NotificationManager,
            view: View) {
            val lifeCycleScope = fragment.lifecycleScope
            lifeCycleScope.launch(Dispatchers.IO) {
                val hasCalendarPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
                if (hasCalendarPermission) {
                    // Mark the pending alerts of local calendar entries as dismissed
                    val values = ContentValues()
                    values.put(CalendarAlerts.STATE, CalendarAlerts.STATE_DISMISSED)
                    var events = StringBuilder()
                    adapter.currentList.forEach {
                        // Only entries whose category is 0 add a clause; if none qualify the
                        // selection stays empty and no update is sent.
                        if(it.calendarAccountCategory == 0) {
                            if (events.isNotEmpty()) {
                                events.append(" OR ")
                            }
                            // With event ids 5 and 9 the selection becomes "event_id = 5 OR event_id = 9".
                            events.append("${CalendarAlerts.EVENT_ID} = ${it.eventId}")
                        }
                    }
                    val eventsAsString = events.toString()
                    if(eventsAsString.isNotEmpty()) {
                        // Only alert rows still scheduled or fired become dismissed. The ids are
                        // embedded in the selection, so no selection arguments are passed.
                        contentResolver.update(CalendarAlerts.CONTENT_URI,
                            values,
                            "($events) AND (${CalendarAlerts.STATE} = ${CalendarAlerts.STATE_SCHEDULED}" +
                                    " OR ${CalendarAlerts.STATE} = ${CalendarAlerts.STATE_FIRED})",   null)
                    }
                }
                // Every listed entry is handled here, whatever its category, because
                // notificationId keys both the Room row and the system notification.
                adapter.currentList.forEach {
                    val notificationDao = RoomDatabaseNonBackupData.getDatabase(fragment.requireContext()).getEventDao()
                    notificationDao.deleteById(it.notificationId)
                    notificationManager.cancel(it.notificationId)
                }
                // dismiss() must run on the main thread; this launch starts only after all deletes
                // and cancels above have finished.
                launch (Dispatchers.Main) {
                    fragment.dismiss()
                }
            }
        }
    }

    private fun applyTheme(binding: NotificationDialogBinding) {
        val context = requireContext()

        // Theme 0 switches the title, button and card to the dark colour resources, and theme 1
        // recolours only the title. Any other value keeps the layout's defaults.
        when (getWidgetThemeFromPrefs(context)) {
            0 -> {
                binding.titleView.setTextColor( ResourcesCompat.getColor(resources, R.color.normalText_dark, null))

                binding.buttonDismiss.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.primary_black)
                binding.buttonDismiss.setTextColor(ResourcesCompat.getColor(resources, R.color.normalText_dark, null))
                binding.cardViewForm.setCardBackgroundColor(ResourcesCompat.getColor(resources, R.color.background_dark, null))
            }

            1 -> {
                binding.titleView.setTextColor(ResourcesCompat.getColor(resources, R.color.normalText, null))
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        // With cancel disabled, back and outside taps do nothing, so the dialog stays open until
        // dismiss() is called, as the button handler does.
        isCancelable = false

        val context = requireContext()
        val contentResolver = context.contentResolver
        val binding = NotificationDialogBinding.inflate(layoutInflater)
        val alertDialog = AlertDialog.Builder(context)
            .setView(binding.root)
            .setCancelable(false)
            .create()

        applyTheme(binding)

        // Lottie counts repeats after the first run, so the animation plays twice in all.
        binding.lottieAnimationView.repeatCount = 1
        val adapter = PlaceAdapter(context)
        binding.recyclerViewContents.adapter = adapter
        // Converts 12dp to whole pixels; at a density of 2.0 this gives 24, and toInt drops any
        // fraction.
        val spacingItemPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12F, resources.displayMetrics).toInt()
        binding.recyclerViewContents.addItemDecoration(SpacingItemDecoration(spacingItemPx))
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val activeNotifications = notificationManager.activeNotifications
        // Keeps only notifications whose parsed group key equals the event group string; their ids
        // choose what the view model loads.
        val eventNotifications = activeNotifications.filter { n->
            val group = n.groupKey
            val eventGroup = repository.parseNotificationGroup(group)
            eventGroup == "my.Frank.EVENT_NOTIFICATION"}
        val notificationIds = eventNotifications.map { n -> n.id }
        // Each emitted list replaces the adapter contents, and collection stops when the
        // fragment's lifecycle ends.
        lifecycleScope.launch {
            viewModel.loadNotifications(context, notificationIds).collect {
                adapter.submitList(it)
            }
        }

        binding.buttonDismiss.setOnClickListener { view: View ->
            onDeleteClicked(this@AlertsDialogFragment, context, adapter,
                contentResolver, notificationManager, view)
        }
        // A transparent window lets the inflated layout's own card background show instead of the
        // default dialog frame.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

        return alertDialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // context is null once the fragment is detached; the type check then fails and no listener
        // is called.
        val activity = context
        // The host is notified only if it implements AlertDismissListener.
        if(activity is AlertDismissListener) {
            activity.onDismiss()
        }
    }
}
