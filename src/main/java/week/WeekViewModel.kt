package week

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by the weekly host and its pages: the host reports the pager's scroll state, and the
 * pages drop their pressed and hover look when the pager leaves the idle state (0) or the week
 * is refreshed.
 */
class WeekViewModel : ViewModel() {
    private val touchState = MutableLiveData<Int>()
    val touchStateLive: LiveData<Int> = touchState

    private val hoverState = MutableLiveData<Unit>()
    val hoverStateLive: LiveData<Unit> = hoverState

    fun setTouchState(state: Int) {
        touchState.value = state
    }

    fun refresh() {
        hoverState.value = Unit
    }
}
