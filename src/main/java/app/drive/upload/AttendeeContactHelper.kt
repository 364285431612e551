/*
 * Bridges attendee data between the device contacts provider, the calendar provider and a local
 * input-history database. The lookup methods query the Email data table for an exact address match
 * and build EmailAddressInfo values. When READ_CONTACTS is not granted, lookupContactInfo instead
 * builds an entry from the address itself. syncAttendees reconciles an event's attendee rows with
 * an edited guest list and records newly added guests in history. updateAttendeeStatus writes a
 * response status on a background coroutine and reports it with a toast. The only shared state is
 * a mutex that serializes status updates made through the same instance.
 */
package app.drive.upload

import android.Manifest
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.CalendarContract.Attendees
import android.provider.ContactsContract
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import app.attendee.AttendeeInfo
import app.dorrofen.SendEmailDialogFragment
import app.calendar.model2.EmailAddressInfo
import app.calendar3.dpToPxInt
import app.data.AttendeeInputHistory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import my.Frank.R
import my.db.RoomDatabaseNonBackupData
import java.util.Date

class AttendeeContactHelper {

    /**
     * Held per instance, so status updates are serialized only among calls on this same helper;
     * separate instances do not wait on each other.
     */
    private val mutex = Mutex()

    /**
     * Rebuilds a contact entry from a stored history row: the stored photo string is parsed back
     * into a Uri, and a missing string stays a null photoUri.
     */
    fun contactFromHistory(attendeeInputHistory: AttendeeInputHistory): EmailAddressInfo {
        val uri = attendeeInputHistory.photoUri?.let { Uri.parse(it) }
        return EmailAddressInfo(
            contactId = attendeeInputHistory.contactId,
            email = attendeeInputHistory.email,
            displayName = attendeeInputHistory.name,
            photoUri = uri,
            1,
            true
        )
    }

    /**
     * Builds an entry without any contact: the name is the text before the first '@', and input
     * without '@' is used whole as the name; contactId and photoUri are null.
     */
    fun contactFromEmail(email: String, accepted: Boolean): EmailAddressInfo {
        return EmailAddressInfo(null, email, email.split("@").first(), null, 1, accepted)
    }

    /**
     * Matches the address exactly against the Email data rows and returns the contact id of the
     * first matching row. It returns null when nothing matches or the query yields no cursor; use
     * closes the cursor in both cases.
     */
    fun findContactId(context: Context, email: String): Int? {
        val cursor = context.contentResolver.query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            null,
            ContactsContract.CommonDataKinds.Email.DATA1 + " = ?",
            arrayOf(email),
            null
        )
        return cursor?.use {
            if (it.moveToFirst()) {
                it.getInt(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.CONTACT_ID))
            } else null
        }
    }

    /**
     * Uses the same exact-address lookup and returns the contact id, the URI of that contact's
     * photo subdirectory and the DISPLAY_NAME column. The name is null when that column is null,
     * and the photo URI is built from the id whether or not the contact actually has a photo.
     */
    fun findContactDetails(context: Context, email: String): Triple<Int, Uri, String?>? {
        return context.contentResolver.query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            null,
            ContactsContract.CommonDataKinds.Email.DATA1 + " = ?",
            arrayOf(email),
            null
        )?.use {
            if (it.moveToFirst()) {
                val contactId = it.getInt(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.CONTACT_ID))
                val photoUri = Uri.withAppendedPath(
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId.toLong()),
                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY
                )
                val nameIndex = it.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME)
                val displayName = if (it.isNull(nameIndex)) null else it.getString(nameIndex)

                Triple(contactId, photoUri, displayName)
            } else null
        }
    }

    /**
     * Works like findContactDetails but reads DISPLAY_NAME_ALTERNATIVE instead of DISPLAY_NAME. It
     * packs the result into an EmailAddressInfo carrying the caller's email and accepted flag, and
     * returns null when the address is not among the contacts.
     */
    fun findContactInfo(context: Context, email: String, accepted: Boolean): EmailAddressInfo? {
        return context.contentResolver.query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            null,
            "${ContactsContract.CommonDataKinds.Email.DATA1} = ?",
            arrayOf(email),
            null
        )?.use {
            if (it.moveToFirst()) {
                val contactId = it.getInt(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.CONTACT_ID))
                val photoUri = Uri.withAppendedPath(
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId.toLong()),
                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY
                )
                val nameIndex = it.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE)
                val displayName = if (it.isNull(nameIndex)) null else it.getString(nameIndex)

                EmailAddressInfo(contactId, email, displayName, photoUri, 1, accepted)
            } else null
        }
    }

    fun lookupContactInfo(context: Context, email: String, accepted:Boolean): EmailAddressInfo? {
        // Queries contacts only when READ_CONTACTS is granted. Without the permission the result
        // is never null because the address-derived entry is used; with it, an unknown address
        // yields null, so callers must handle both outcomes.
        return if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)

            findContactInfo(context, email, accepted)
        else contactFromEmail(email, accepted)
    }

    /**
     * Compares strings exactly, so addresses that differ only in letter case count as different
     * guests.
     */
    fun containsEmail(guestList: List<EmailAddressInfo>, email: String) = guestList.any { it.email == email }

    fun openContactOrInsert(context: Context, contactId: Int?, email: String) {
        // With a known id this opens that contact; otherwise it starts the insert-or-edit flow
        // prefilled with the email, letting the user create a contact or add the address to an
        // existing one.
        if (contactId != null) {
            Intent(Intent.ACTION_VIEW).apply {
                data = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,  contactId.toLong())
            }.also { context.startActivity(it) }
        } else {
            Intent(Intent.ACTION_INSERT_OR_EDIT).apply {
                type = ContactsContract.RawContacts.CONTENT_ITEM_TYPE
                putExtra(ContactsContract.Intents.Insert.EMAIL, email)
            }.also { context.startActivity(it) }
        }
    }

    fun openContactByEmail(context: Context, email: String) {
        // Follows the same two branches as openContactOrInsert, but resolves the id itself through
        // findContactId, so a contacts query runs on the calling thread before the activity
        // starts.
        val contactId = findContactId(context, email)
        if (contactId != null) {
            Intent(Intent.ACTION_VIEW).apply {
                data = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,  contactId.toLong())
            }.also { context.startActivity(it) }
        } else {
            Intent(Intent.ACTION_INSERT_OR_EDIT).apply {
                type = ContactsContract.RawContacts.CONTENT_ITEM_TYPE
                putExtra(ContactsContract.Intents.Insert.EMAIL, email)
            }.also { context.startActivity(it) }
        }
    }

    fun showAttendeeDialog(
        fragmentManager: FragmentManager,
        attendeeInfos: List<AttendeeInfo>,
        eventTitle: String,
        organizerEmail: String?,
        ownerAccount: String?
    ) {
        val dialog = SendEmailDialogFragment()
        val args = Bundle()

        args.putString("eventTitle", eventTitle)
        args.putString("organizerEmail", organizerEmail)

        // Builds the recipient list without the owner's own address: organizer first, then each
        // attendee. For example, an organizer equal to the owner with attendees [owner, b] yields
        // just [b]. A null organizer is still added when ownerAccount is non-null, so the array
        // may hold nulls.
        var attendees = arrayOf<String?>()
        if (organizerEmail != ownerAccount) attendees += organizerEmail
        attendeeInfos.forEach {
            if (it.email != ownerAccount) attendees += it.email
        }

        args.putStringArray("attendeesEmailList", attendees)
        args.putString("ownerAccount", ownerAccount)
        dialog.arguments = args

        dialog.show(fragmentManager, null)
    }

    fun loadContactPhoto(
        imageView: ImageView,
        contactInfo: EmailAddressInfo
    ) {
        // Glide ties the request to the view's context. The placeholder shows until the photo
        // loads, and corners are rounded by 2 dp converted to pixels.
        Glide.with(imageView.context)
            .load(contactInfo.photoUri)
            .placeholder(R.drawable.user_colored)
            .apply(RequestOptions().transform(RoundedCorners(2.dpToPxInt())))
            .into(imageView)
    }

    // Inserts new guests, renames existing ones and removes attendees missing from the guest list
    suspend fun syncAttendees(context: Context, eventId: Int, guestList: List<EmailAddressInfo>) {
        // Runs all provider and database work on the IO dispatcher, so callers may invoke it from
        // the main thread; the call returns only after every insert, update and delete has
        // finished.
        withContext(Dispatchers.IO) {
            val contentResolver = context.contentResolver

            val attendeeQueue = mutableListOf<Deferred<String>>()

            context.contentResolver.query(
                Attendees.CONTENT_URI,
                null,
                "${Attendees.EVENT_ID} = ${eventId}",
                null,
                null
            )?.use {
                // Collects the email of every existing attendee row of the event. Each value is
                // already read from the cursor, so every deferred completes at once and awaitAll
                // returns the emails in cursor order.
                if (it.moveToFirst()) {
                    do {
                        val attendeeEmail =
                            it.getString(it.getColumnIndexOrThrow(Attendees.ATTENDEE_EMAIL))
                        attendeeQueue.add(async { attendeeEmail })
                    } while (it.moveToNext())
                }
            }

            val attendeeEmails = attendeeQueue.awaitAll()

            // Guests not yet on the event are inserted with only event id, email and name, then
            // upserted into input history stamped with the current time. Guests already present
            // only get their name overwritten, which sets it to null when displayName is null.
            guestList.forEach { guest ->
                if (!attendeeEmails.contains(guest.email)) {
                    val values = ContentValues().apply {
                        put(Attendees.EVENT_ID, eventId)
                        put(Attendees.ATTENDEE_EMAIL, guest.email)
                        put(Attendees.ATTENDEE_NAME, guest.displayName)
                    }
                    contentResolver.insert(Attendees.CONTENT_URI, values)

                    val attendeeInputHistory = AttendeeInputHistory(
                        email = guest.email,
                        name = guest.displayName,
                        contactId = guest.contactId,
                        photoUri = guest.photoUri?.toString(),
                        lastUsedDate = Date()
                    )
                    val db = RoomDatabaseNonBackupData.getDatabase(context)
                    db.getAttendeeInputHistoryDao().upsertByEmail(attendeeInputHistory)
                } else {
                    val values = ContentValues().apply {
                        put(Attendees.ATTENDEE_NAME, guest.displayName)
                    }
                    val selection =
                        "${Attendees.EVENT_ID} = $eventId AND ${Attendees.ATTENDEE_EMAIL} = ?"
                    contentResolver.update(Attendees.CONTENT_URI, values, selection, arrayOf(guest.email))
                }
            }

            // Deletion runs after the insert pass, so a guest list identical to the current
            // attendees causes no deletes, while an empty guest list deletes every attendee row of
            // the event.
            attendeeEmails.forEach { email ->
                val contains = guestList.map {
                    it.email
                }.contains(email)
                if (!contains) {
                    val selection =
                        "${Attendees.EVENT_ID} = $eventId AND ${Attendees.ATTENDEE_EMAIL} = ?"
                    contentResolver.delete(CalendarContract.Attendees.CONTENT_URI, selection, arrayOf(email))
                }
            }
        }
    }

    fun updateAttendeeStatus(appContext: Context, status: Int, eventId: Int, email: String): Job {
        // Launches on a fresh IO scope that is not tied to any lifecycle; the returned Job lets
        // the caller wait for or cancel the work. The mutex makes status changes through this
        // helper run one at a time.
        return CoroutineScope(Dispatchers.IO).launch {
            mutex.withLock {

                val values = ContentValues().apply {
                    put(CalendarContract.Attendees.ATTENDEE_STATUS, status)
                }

                // Only this event's attendee row with this email gets the new status.
                appContext.contentResolver.update(
                    CalendarContract.Attendees.CONTENT_URI,
                    values, "${CalendarContract.Attendees.EVENT_ID} = ? AND ${CalendarContract.Attendees.ATTENDEE_EMAIL} = ?",
                    arrayOf(eventId.toString(), email)
                )

                // Any status other than accepted or tentative, including invited or none, shows
                // the declined message.
                val messageResId = when (status) {
                    CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED -> R.string.accepted_invitation
                    CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE -> R.string.tentatively_accepted_invitation
                    else -> R.string.declined_invitation
                }

                // Toasts have to be shown on the main thread. The lock is released without waiting
                // for this child, but the returned Job completes only after the toast has been
                // shown.
                launch(Dispatchers.Main) {
                    Toast.makeText(appContext, messageResId, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
