package quartermodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by the year/quarter host and its pages: the host calls refresh when the pager starts a
 * drag, and the pages drop the day they hold pressed.
 */
class QuarterViewModel : ViewModel() {
    private val refreshState = MutableLiveData<Unit>()
    val refreshLive: LiveData<Unit> = refreshState

    fun refresh() {
        refreshState.value = Unit
    }
}
