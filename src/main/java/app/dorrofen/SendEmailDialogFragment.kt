/*
 * Shows an AlertDialog that lists canned guest messages through EmailRecipientAdapter, built from
 * the organizerEmail, attendeesEmailList, eventTitle and ownerAccount arguments. When there is
 * more than one attendee and the owner is not the organizer, a toggle group lets the user send to
 * everyone or to the organizer only. That choice is restored from the "sendEmailToAttendee"
 * preference and written back by saveSendOption, which also updates the adapter. In every other
 * case the toggles are hidden and the selection stays 0. The binding is created in onCreateDialog
 * and cleared in onDestroy.
 */
package app.dorrofen

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import app.binding.SendEmailToAttendeeBinding
import my.Frank.R

class SendEmailDialogFragment : DialogFragment() {

    private var binding: SendEmailToAttendeeBinding? = null
    /**
     * Throws NullPointerException if read before onCreateDialog has run or after onDestroy.
     */
    private val requireBinding get() = binding!!
    /**
     * Lazy, so requireContext runs on first use, once the fragment is attached.
     */
    private val preferences: SharedPreferences by lazy {
        requireContext().getSharedPreferences("preference", Context.MODE_PRIVATE)
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = SendEmailToAttendeeBinding.inflate(layoutInflater)

        val arguments = arguments
        val organizerEmail = arguments?.getString("organizerEmail")
        val attendeesEmailList = arguments?.getStringArray("attendeesEmailList")
        val eventTitle = arguments?.getString("eventTitle")
        val ownerAccount = arguments?.getString("ownerAccount")
        // A missing title becomes an empty string, so the adapter's subject reads just "Re: ".
        val sendToTitle = eventTitle ?: ""

        val dialog = AlertDialog.Builder(requireContext())
                .setTitle(R.string.send_email)
                .setView(requireBinding.root)
                .setNegativeButton(R.string.close, null)
                .create()

        // For example, 3 attendees, owner "a" and organizer "b" give true, and the toggles are
        // shown. A single attendee, a null list (counted as 0) or owner equal to organizer give
        // false.
        val fakeSendToOrganizerOnly = (attendeesEmailList?.size ?: 0) > 1 && ownerAccount != organizerEmail
        // the send options are only offered when there are several guests and the owner isn't the organizer
        val dontDisplayRadioGroup = !fakeSendToOrganizerOnly
        // 0 equals DO_NOT_NOTIFY_OWNER_ONLY, so when the toggles are hidden the adapter addresses
        // all attendees.
        var selection = 0
        if (!dontDisplayRadioGroup) {
            selection = preferences.getInt("sendEmailToAttendee", 0)
        }

        // Each message tap dismisses the whole dialog through this callback.
        val adapter = EmailRecipientAdapter(sendToTitle, organizerEmail, attendeesEmailList, selection) {
            dialog.dismiss()
        }
        requireBinding.recyclerView.adapter = adapter
        val messages = resources.getStringArray(R.array.email_msg_to_send_to_guest)
        adapter.submitList(messages.toList())

        if (dontDisplayRadioGroup) {
            requireBinding.textViewSendTo.visibility = View.GONE
            requireBinding.materialButtonToggleGroupSendTo.visibility = View.GONE
        } else {
            // A stored value matching neither constant checks no button, and the adapter treats it
            // like send to everyone because it only tests for DO_NOTIFY_OWNER_ONLY.
            when (selection) {
                DO_NOT_NOTIFY_OWNER_ONLY -> requireBinding.buttonSendToEveryone.isChecked = true
                DO_NOTIFY_OWNER_ONLY -> requireBinding.buttonSendToOrganizerOnly.isChecked = true
            }
            requireBinding.buttonSendToEveryone.setOnClickListener {
                // A click toggles a checkable button, so it is forced back to checked; tapping the
                // current choice again leaves it selected.
                requireBinding.buttonSendToEveryone.isChecked = true
                saveSendOption(adapter, DO_NOT_NOTIFY_OWNER_ONLY)
            }
            requireBinding.buttonSendToOrganizerOnly.setOnClickListener {
                requireBinding.buttonSendToOrganizerOnly.isChecked = true
                saveSendOption(adapter, DO_NOTIFY_OWNER_ONLY)
            }
        }
        return dialog
    }

    /**
     * apply writes asynchronously. The adapter field is updated directly, so the next tap uses the
     * new option even before the write lands.
     */
    private fun saveSendOption(adapter: EmailRecipientAdapter, option: Int) {
        val editor = preferences.edit()
        editor.putInt("sendEmailToAttendee", option)
        editor.apply()
        adapter.selectedOption = option
    }

    /**
     * These values are stored in preferences and compared by the adapter, so changing them alters
     * what saved settings mean.
     */
    companion object {
        const val DO_NOT_NOTIFY_OWNER_ONLY = 0 // for send to everyone
        const val DO_NOTIFY_OWNER_ONLY = 1 // for send to organizer only
    }
}
