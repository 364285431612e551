/*
 * Holds schedule-editing UI state in LiveData: visibility, an optional date filter, the latest
 * schedule update and a click counter. The setters assign value, so they must run on the main
 * thread. today is computed once, when the model is created.
 */
package app.schedule.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.calendar3.clearTimeOfDay
import app.model.ScheduleUpdateBy
import app.model.ShortcutInfo
import my.frank.schedule.edit.model.AttachFileInfo
import java.util.Calendar

class ScheduleEditViewModel() : ViewModel() {
    private val visibleState = MutableLiveData(false)
    val visible: LiveData<Boolean> = visibleState

    /**
     * clearTimeOfDay is applied once here; later reads never refresh it.
     */
    val today = Calendar.getInstance().apply { clearTimeOfDay(this) }

    private var dateFilterSource = MutableLiveData<ShortcutInfo?>()
    val dateFilter: LiveData<ShortcutInfo?> = dateFilterSource

    val scheduleUpdate = MutableLiveData(ScheduleUpdateBy())

    // click count
    private var clickCount = 0
    /**
     * Starts at 0; incrementClickCount keeps this live value and the private counter in step, but
     * a direct write here does not change the counter.
     */
    val clickCountLive = MutableLiveData(clickCount)

    // attached file
    var attachFile: AttachFileInfo? = null
    /**
     * Plain fields with nothing observing them; readers see only the latest assignment.
     */
    var fileName: String? = null

    fun incrementClickCount() {
        clickCount++
        clickCountLive.value = clickCount
    }

    /**
     * Calling with no argument resets to a fresh ScheduleUpdateBy.
     */
    fun updateSchedule(scheduleUpdateBy: ScheduleUpdateBy = ScheduleUpdateBy()) {
        scheduleUpdate.value = scheduleUpdateBy
    }

    fun setVisible(visible: Boolean) {
        visibleState.value = visible
    }

    fun setDateFilter(shortcutInfo: ShortcutInfo?) {
        dateFilterSource.value = shortcutInfo
    }
}
