/*
 * Builds a dialog listing an event's organizer and guests, read from the calendar provider on an
 * IO coroutine for the eventId argument. The event row supplies the organizer, owner account,
 * title and guest-visibility flags, and these configure an AttendeeAdapter. The attendee rows then
 * become AttendeeInfo items, named from contacts when READ_CONTACTS is granted. The items are
 * ordered as an organizer header, the organizer, then, if there are guests, a guests header, an
 * optional no-permission notice and the guests allowed to be seen. The list is submitted on the
 * main thread, after onCreateDialog has already returned the dialog.
 */
package soltetec

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract.Attendees
import android.provider.CalendarContract.Events
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.binding.AttendeesDialogFormBinding
import app.calendar3.TitlePriorityParser
import util.dpToPxInt
import app.drive.upload.AttendeeContactHelper
import app.log.Logger
import model.AttendeeInfo
import decoration.SpacingItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.Frank.R

class GuestListDialog : DialogFragment() {

    /**
     * The binding is set in onCreateDialog and cleared in onDestroy; getBinding throws outside
     * that window.
     */
    private var binding: AttendeesDialogFormBinding? = null
    private fun getBinding() = binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = AttendeesDialogFormBinding.inflate(layoutInflater)

        val alertDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.guests)
            .setView(getBinding().root)
            .setNegativeButton(R.string.close, null)
            .create()

        // Get data from fragment arguments
        arguments?.getInt("eventId")?.let { eventId ->
            lifecycleScope.launch(Dispatchers.IO) {
                // requireContext, and the resources used further down, throw if the fragment is
                // detached by the time the coroutine reaches them.
                val c = requireContext()
                val contentResolver = c.contentResolver
                // Permission is checked once, and the result decides whether each attendee in the
                // loop gets a contact lookup.
                val hasReadContactsPermission = c.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED

                // Load the event
                var organizer: String? = null
                var ownerAccount: String? = null
                // The defaults stand when the event query returns null or no row: a null organizer
                // and owner, guests visible, and an empty title.
                var ownerCanSeeGuests = true
                var eventTitle = ""
                contentResolver.query(Events.CONTENT_URI, null, "${Events._ID} = $eventId", null, null)?.use { eventCursor ->
                    if (eventCursor.moveToFirst()) {
                        val organizerIndex = eventCursor.getColumnIndexOrThrow(Events.ORGANIZER)
                        organizer = if (eventCursor.isNull(organizerIndex)) null else eventCursor.getString(organizerIndex)
                        val ownerAccountIndex = eventCursor.getColumnIndexOrThrow(Events.OWNER_ACCOUNT)
                        ownerAccount = if (eventCursor.isNull(ownerAccountIndex)) null else eventCursor.getString(ownerAccountIndex)

                        val guestsCanSeeGuests = eventCursor.getInt(eventCursor.getColumnIndexOrThrow(Events.GUESTS_CAN_SEE_GUESTS))
                        val guestsCanModify = eventCursor.getInt(eventCursor.getColumnIndexOrThrow(Events.GUESTS_CAN_MODIFY))

                        // Guests are visible when the owner is the organizer or either flag is 1.
                        // Two null values count as equal. Example: an owner other than the
                        // organizer with both flags 0 gives false.
                        if (organizer == ownerAccount || guestsCanModify == 1 || guestsCanSeeGuests == 1) ownerCanSeeGuests = true
                        else ownerCanSeeGuests = false

                        // Only the second element of the parsed pair is kept as the title; an
                        // empty result is replaced with the no-title string.
                        eventTitle = TitlePriorityParser.parsePriorityAndTitle(eventCursor.getString(eventCursor.getColumnIndexOrThrow(Events.TITLE))).second
                        if (eventTitle.isEmpty()) eventTitle = resources.getString(R.string.no_title_with_parentheses)
                    }
                }
                // The adapter is built from the event values before any attendee is read.
                val adapter = AttendeeAdapter(requireActivity(), childFragmentManager, organizer, ownerAccount, eventTitle, eventId)

                // Load the attendees
                contentResolver.query(Attendees.CONTENT_URI, null, "${Attendees.EVENT_ID} = $eventId", null, null)?.use { attendeeCursor ->
                    if (attendeeCursor.moveToFirst()) {
                        val guests: MutableList<AttendeeInfo> = mutableListOf()
                        var host: AttendeeInfo? = null
                        do {
                            val attendeeRelationship = attendeeCursor.getInt(attendeeCursor.getColumnIndexOrThrow(Attendees.ATTENDEE_RELATIONSHIP))
                            val email = attendeeCursor.getString(attendeeCursor.getColumnIndexOrThrow(Attendees.ATTENDEE_EMAIL))
                            var profileImageUri: Uri? = null
                            var initials: Int? = null
                            // Without a contact name, the text before the first @ is used; an
                            // email with no @ is kept whole.
                            val name = if (hasReadContactsPermission) {
                                val attendeeContactData = presenter.findContactDetails(c, email)
                                initials =  attendeeContactData?.first
                                profileImageUri = attendeeContactData?.second
                                attendeeContactData?.third ?: email.split("@")[0]
                            } else email.split("@")[0]

                            val attendeeRsvp = attendeeCursor.getInt(attendeeCursor.getColumnIndexOrThrow(Attendees.ATTENDEE_STATUS))

                            // The owner's own entry is renamed with the me string. The
                            // relationship goes in the third argument and the RSVP status in the
                            // fourth.
                            val attendeeInfo = AttendeeInfo(email, if (ownerAccount == email) resources.getString(R.string.me) else name, attendeeRelationship, attendeeRsvp, initials, profileImageUri)
                            // Organizer-relationship rows are kept apart from guests; if there are
                            // several, the last one read wins.
                            if (attendeeRelationship == Attendees.RELATIONSHIP_ORGANIZER) {
                                host = attendeeInfo
                            } else {
                                guests.add(attendeeInfo)
                            }
                        } while (attendeeCursor.moveToNext())

                        val items: MutableList<AttendeeInfo> = mutableListOf()

                        // With no organizer on the event, items stays empty, and an empty list is
                        // submitted even when guests exist.
                        organizer?.let { organizer ->
                            items.add(AttendeeInfo("", resources.getString(R.string.organizer), 0, 0, null, null, 0))
                            // This lambda's organizer is the host item, shadowing the email from
                            // the outer lambda.
                            host?.let { organizer ->
                                items.add(organizer)
                            } ?: run {
                                // With no attendee row marked as organizer, an organizer item is
                                // built from the event's organizer email, with status 1.
                                val attendeeContactData = presenter.findContactDetails(c, organizer)
                                val initials = attendeeContactData?.first
                                val profileImageUri = attendeeContactData?.second
                                val name = attendeeContactData?.third ?: organizer.split("@")[0]
                                items.add(AttendeeInfo(organizer, if (ownerAccount  == organizer) resources.getString(R.string.me) else name, Attendees.RELATIONSHIP_ORGANIZER, 1, initials, profileImageUri))
                            }

                            if (guests.isNotEmpty()) {
                                // The guests header carries DEFAULT_SPACING in pixels as an extra
                                // trailing argument.
                                items.add(AttendeeInfo("", resources.getString(R.string.guests), 0, 0, null, null, 0, DEFAULT_SPACING.dpToPxInt()))
                                Logger.logger.tag("dghjwoeithwoiet").log("ownerCanSeeGuests: $ownerCanSeeGuests")
                                if (ownerCanSeeGuests == false) {
                                    // Icon given by its raw drawable resource id
                                    val imageUri = Uri.parse("android.resource://${c.packageName}/2131231229")
                                    // The notice row reuses the header shape, with its icon passed
                                    // as a resource URI.
                                    items.add(AttendeeInfo("", resources.getString(R.string.do_not_have_permission_to_see_guests), 0, 0, null, imageUri, 0))
                                }
                                // When guests are hidden, only the owner's own entry is added. For
                                // example, guests made up of the owner and two others give the
                                // notice plus one row.
                                guests.forEach { attendeeInfo ->
                                    if (attendeeInfo.email == ownerAccount || ownerCanSeeGuests == true) items.add(attendeeInfo)
                                }
                            }
                        }

                        // A child coroutine on Main does the view work, because the RecyclerView
                        // must not be touched from the IO thread.
                        launch(Dispatchers.Main) {
                            getBinding().recyclerView.let { recyclerView ->
                                recyclerView.adapter = adapter
                                recyclerView.addItemDecoration(SpacingItemDecoration(6.dpToPxInt()))
                                adapter.submitList(items)
                            }
                        }
                    }
                }
            }
        }

        // The dialog is returned before the queries finish, and the list fills in when the
        // coroutine submits it.
        return alertDialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the binding drops the view references once the fragment is destroyed.
        binding = null
    }

    private val presenter: AttendeeContactHelper by lazy { AttendeeContactHelper() }

    companion object {
        /**
         * A value in dp, converted to pixels for the guests header's top padding.
         */
        const val DEFAULT_SPACING = 8
    }
}
