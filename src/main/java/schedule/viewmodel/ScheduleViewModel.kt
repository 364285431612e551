package schedule.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import app.calendar3.clearTimeOfDay
import app.schedule.calendar.CalendarEventLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import my.frank.schedule.dayList.model.ItemDailyEvent
import java.util.Calendar

/**
 * The events of one day, listed by the move/copy dialog's first page to pick from.
 */
class ScheduleViewModel : ViewModel() {

    private val itemsState = MutableStateFlow<List<ItemDailyEvent>>(emptyList())
    val items: StateFlow<List<ItemDailyEvent>> = itemsState

    /**
     * Loads the events of the date's whole day from the chosen calendar source into items.
     */
    suspend fun loadDate(context: Context, date: Calendar) {
        val day = (date.clone() as Calendar).apply { clearTimeOfDay(this) }
        itemsState.value = withContext(Dispatchers.IO) {
            CalendarEventLoader.loadEventsForDate(context, day)
        }
    }
}
