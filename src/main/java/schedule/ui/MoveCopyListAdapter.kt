package schedule.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import model.MoveCopyViewModel
import schedule.data.AttendeeInputHistoryRepository

/**
 * Builds the move/copy dialog's MoveCopyViewModel around the store of its last chosen action.
 */
class MoveCopyListAdapter(
    private val repo: AttendeeInputHistoryRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(MoveCopyViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return MoveCopyViewModel(repo) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
