package app.schedule.viewmodel

import androidx.lifecycle.ViewModel
import app.schedule.event.DeliveredEvent

/**
 * State of the daily dialog shared with its day pages: the event the dialog was opened on, which
 * the page showing it selects once and then clears.
 */
class DailyViewModel : ViewModel() {
    private var deliveredEvent: DeliveredEvent? = null

    fun setDeliveredEvent(event: DeliveredEvent?) {
        deliveredEvent = event
    }

    fun getDeliveredEvent(): DeliveredEvent? = deliveredEvent
}
