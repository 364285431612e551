package my.frank.schedule.edit.view

import android.view.inputmethod.InputMethodManager
import my.frank.BaseCalendarActivity

/**
 * Adds or edits an event of a device calendar (CalendarContract).
 */
class AddScheduleGoogleCalendar3 : BaseCalendarActivity() {

    /**
     * Called by AttachmentManager when the upload button of an attachment row is tapped, just
     * before the upload opens the Google sign-in over this screen: the keyboard is closed and the
     * focused field gives up its focus.
     */
    fun onAttachmentUploadClick() {
        val focused = currentFocus ?: return
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(focused.windowToken, 0)
        focused.clearFocus()
    }
}
