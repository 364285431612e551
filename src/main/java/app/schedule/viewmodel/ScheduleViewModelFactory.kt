/*
 * Creates ScheduleEditViewModel for ViewModelProvider; any other requested class throws
 * IllegalArgumentException, and the extras overload ignores its extras.
 */
package app.schedule.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class ScheduleViewModelFactory() : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes of ScheduleEditViewModel, such as ViewModel
        // itself.
        if (modelClass.isAssignableFrom(ScheduleEditViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ScheduleEditViewModel() as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        return create(modelClass)
    }
}
