package app.attendee

import android.net.Uri

/**
 * One guest of a device-calendar event as the day list shows it: address, the name to show, the
 * Attendees relationship (role) and status, and the matching contact's id and photo, when known.
 */
data class AttendeeInfo(
    val email: String,
    val displayName: String,
    val role: Int,
    val status: Int,
    val contactId: Int?,
    val photoUri: Uri?
) {
    fun getSafeImageUri(): Uri? = photoUri
}
