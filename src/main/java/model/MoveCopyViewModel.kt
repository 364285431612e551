package model

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import app.calendar3.parseDateToCalendar
import my.frank.schedule.dayList.model.ItemDailyEvent
import schedule.data.AttendeeInputHistoryRepository
import scheduling.moveOrCopyEvents
import java.util.Calendar

/**
 * What the move/copy dialog shows: the step (0 pick events, 1 pick a date), the action (0 move,
 * 1 copy), the picked events, the picked date and the first day of the month shown on step 1.
 */
data class MoveCopyUiState(
    val step: Int,
    val action: Int?,
    val items: List<ItemDailyEvent>?,
    val selectedDate: Calendar?,
    val monthDate: Calendar?,
)

/**
 * A date picked on the dialog's month page, shown once: after consume() its date reads null.
 */
class SelectedDateEvent(private val selectedDate: Calendar?) {
    private var consumed = false

    val date: Calendar?
        get() = if (consumed) null else selectedDate

    fun consume() {
        consumed = true
    }
}

/**
 * State of the move/copy dialog, shared with the month pages it hosts.
 */
class MoveCopyViewModel(repo: AttendeeInputHistoryRepository) : ViewModel() {

    private val stepData = MutableLiveData(0)
    val step: LiveData<Int> = stepData

    private val actionData: LiveData<Int> = repo.modeFlow.asLiveData()
    private val itemsData = MutableLiveData<List<ItemDailyEvent>>()
    private val selectedDateData = MutableLiveData<Calendar?>()
    private val monthDateData = MutableLiveData<Calendar?>()

    private val calendarEventsData = MutableLiveData<SelectedDateEvent>()
    val calendarEvents: LiveData<SelectedDateEvent> = calendarEventsData

    val state: LiveData<MoveCopyUiState> = MediatorLiveData<MoveCopyUiState>().apply {
        val update = Observer<Any?> {
            value = MoveCopyUiState(
                step = stepData.value ?: 0,
                action = actionData.value,
                items = itemsData.value,
                selectedDate = selectedDateData.value,
                monthDate = monthDateData.value
            )
        }
        addSource(stepData, update)
        addSource(actionData, update)
        addSource(itemsData, update)
        addSource(selectedDateData, update)
        addSource(monthDateData, update)
    }

    fun setStep(step: Int) {
        stepData.value = step
    }

    fun setItems(items: List<ItemDailyEvent>) {
        itemsData.value = items
    }

    /** The date tapped on a month page; the pages are told through calendarEvents. */
    fun setSelectedDate(date: Calendar) {
        selectedDateData.value = date
        calendarEventsData.value = SelectedDateEvent(date)
    }

    /** The first day of the month the month page shows. */
    fun setCalendar(calendar: Calendar) {
        monthDateData.value = calendar
    }

    /**
     * Moves (action 0) or copies (action 1) the picked events from the day they are listed on to
     * the picked date. Nothing happens without picked events or a date.
     */
    suspend fun moveOrCopy(context: Context) {
        val items = itemsData.value
        val date = selectedDateData.value
        if (items.isNullOrEmpty() || date == null) return
        moveOrCopyEvents(
            context,
            items,
            parseDateToCalendar(items.first().date),
            date,
            isMove = actionData.value != 1
        )
    }
}
