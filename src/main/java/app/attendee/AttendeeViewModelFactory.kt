/*
 * Creates the attendee history view model with the application and DAO it needs, and throws
 * IllegalArgumentException for any other requested class.
 */
package app.attendee

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.data.AttendeeInputHistoryDao

class AttendeeViewModelFactory(
    private val application: Application,
    private val dao: AttendeeInputHistoryDao
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(AttendeeInputHistoryViewModel::class.java)) {
            // The cast holds because the check above ensures T is a supertype of the created
            // class.
            @Suppress("UNCHECKED_CAST")
            return AttendeeInputHistoryViewModel(application, dao) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
