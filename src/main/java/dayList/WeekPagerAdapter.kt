package dayList

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.util.keyIterator
import androidx.core.util.valueIterator
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.binding.PagerItemDayListDaysWeekBinding
import app.calendar.model.DayListFormItem
import app.calendar.model.ItemDailyHeader
import app.calendar3.calendarToLocalDate
import app.calendar3.clearTimeOfDay
import app.calendar3.getStartOfWeekCalendar
import app.calendar3.getStartOfWeekLocal
import app.schedule.calendar.CalendarEventLoader
import org.threeten.bp.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.temporal.ChronoUnit
import my.frank.schedule.dayList.model.ItemDailyEvent
import my.widget.GridLayoutManagerAutoFitHeight
import java.util.Calendar

/**
 * ViewPager2 adapter that shows one week per page, with the days of the week
 * and their events.
 * */
class WeekPagerAdapter(
    private val viewPager: ViewPager2,
    private val showEvents: Boolean,
    private val cellClickCallback: (LocalDate) -> Unit,
) : RecyclerView.Adapter<WeekPagerAdapter.WeekViewHolder>() {

    private val context: Context = viewPager.context
    /**
     * Page count is the number of whole weeks from 1 Jan 1800 to 31 Dec 2100, plus one for the
     * week holding 31 Dec 2100. loadWeek counts positions from the same 1 Jan 1800 origin, so both
     * must change together.
     */
    private val weekCount: Int =
        ChronoUnit.WEEKS.between(LocalDate.of(1800, 1, 1), LocalDate.of(2100, 12, 31)).toInt() + 1

    private val selectedDate: Calendar = Calendar.getInstance()

    /*is a dedicated data structure that acts as a sparse (disperse) array of int values to Objects.
    it maps integers to Objects, but in a more memory-efficient way than a traditional HashMap<Integer,Object>*/
    private val boundWeeks: SparseArray<PagerItemDayListDaysWeekBinding> = SparseArray()

    override fun getItemCount(): Int {
        return weekCount
    }

    override fun onBindViewHolder(holder: WeekViewHolder, position: Int) {
        holder.bind(position) // pass the position to bind properly
    }

    override fun onViewAttachedToWindow(holder: WeekViewHolder) {
        super.onViewAttachedToWindow(holder)
        val pos = holder.bindingAdapterPosition
        // Keyed by adapter position, so refreshWeeks and selection changes reach only attached
        // pages.
        boundWeeks.put(pos, holder.binding)
        if (pos < minAttachedPosition) minAttachedPosition = pos
    }

    override fun onViewRecycled(holder: WeekViewHolder) {
        super.onViewRecycled(holder)
        val pos = holder.bindingAdapterPosition
        boundWeeks.remove(pos)
        if (pos == minAttachedPosition) minAttachedPosition++
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekViewHolder {
        val binding = PagerItemDayListDaysWeekBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return WeekViewHolder(binding)
    }

    inner class WeekViewHolder(val binding: PagerItemDayListDaysWeekBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private var loadJob: Job? = null

        fun bind(position: Int) {
            loadJob?.cancel()
            loadJob = CoroutineScope(Dispatchers.Default).launch {
                loadWeek(binding, position)
            }
        }
    }

    private var minAttachedPosition: Int = 0

    fun refreshWeeks() {
        CoroutineScope(Dispatchers.Main).launch {
            buildList {
                for (i in boundWeeks.keyIterator()) {
                    add(launch {
                        // Each bound week reloads its events at the same time as the others.
                        // joinAll waits for all of them.
                        boundWeeks[i]?.let { loadWeek(it, i, true) }
                    })
                }
            }.joinAll()
        }
    }

    /**
     * Loads the week at [position] into [binding] on the default dispatcher.
     * Use [keepData] to keep the day blocks already shown and only reload the events, useful when refreshing data.
     * 1. build the day blocks of the week
     * 2. build the click area cells of the week
     * 3. load the events of the week and assign them to each day
     * 4. show data to user
     * */
    suspend fun loadWeek(
        binding: PagerItemDayListDaysWeekBinding,
        position: Int,
        keepData: Boolean = false
    ) = withContext(Dispatchers.Default) {
        // prepare info for current week
        val startWeek = Calendar.getInstance().apply {
            set(1800, Calendar.JANUARY, 1)
            // Position p is p weeks after 1 Jan 1800, moved back to the locale's first day of the
            // week. Position 0 is the week that contains 1 Jan 1800.
            add(Calendar.WEEK_OF_YEAR, position)
            set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
            clearTimeOfDay(this)
        }
        val endWeek = startWeek.clone() as Calendar
        // endWeek is always exactly seven days after startWeek.
        endWeek.add(Calendar.DAY_OF_MONTH, 7)
        val startWeekLocal = getStartOfWeekLocal(context, startWeek)

        // build day blocks of current week
        val days: MutableList<DayListFormItem> = mutableListOf()
        val daysLocalDate = mutableListOf<LocalDate>()
        for (i in 0..6) {
            val day = getStartOfWeekCalendar(context, startWeek).apply {
                add(Calendar.DAY_OF_MONTH, i)
            }
            val dayForm = CalendarEventLoader.createCalendarPage(context, day, showEvents)
            days.add(dayForm)
            daysLocalDate.add(startWeekLocal.plusDays(i.toLong()))
        }

        // build click area cells
        val cellAdapter = CellAdapter {
            updateSelectedDate(it)
            cellClickCallback(it)
        }
        cellAdapter.submitList(daysLocalDate)
        binding.recyclerViewClickArea.setHasFixedSize(true)
        launch(Dispatchers.Main) { // show data to user
            // With keepData the day blocks already shown stay as they are until the events are
            // loaded, so a refresh does not blank the week.
            if (!keepData) binding.viewWeekDays.setData(days, false, selectedDate)
            // Seven columns give one click cell for each day.
            binding.recyclerViewClickArea.layoutManager = GridLayoutManagerAutoFitHeight(context, 7, RecyclerView.VERTICAL)
            binding.recyclerViewClickArea.adapter = cellAdapter
        }

        // load events
        val events = CalendarEventLoader.loadMonthItems(context, startWeek, endWeek, showEvents, false, false).first
        // the events are scanned once; each day continues where the previous day stopped
        var j = 0
        for (day in days) {
            // j is never reset between days, so the events are read once in total and must be in
            // date order. A break leaves j on the first item of a later date, and the next day
            // starts from that item.
            while (j < events.size) {
                when (val content = events[j].content) {
                    is ItemDailyEvent -> {
                        // Checked events are skipped, and so are events dated before this day.
                        if (content.date == day.date && !content.checked) {
                            day.events.add(content)
                        } else if (content.date > day.date) {
                            break
                        }
                    }
                    is ItemDailyHeader -> {
                        if (content.date > day.date) {
                            break
                        }
                    }
                }
                j++
            }
        }
        // show data to user
        launch(Dispatchers.Main) {
            // Sets the same day blocks a second time, now filled with their events.
            binding.viewWeekDays.setData(days, false, selectedDate)
        }
    }


    fun updateSelectedDate(newSelectedDate: LocalDate) {
        // Calendar months start at 0, so March (3) becomes 2.
        selectedDate.set(newSelectedDate.year, newSelectedDate.monthValue - 1, newSelectedDate.dayOfMonth)
        for (binding in boundWeeks.valueIterator()) {
            binding.viewWeekDays.setSelectedDate(selectedDate)
        }
    }

    /** The day marked in the strip. */
    fun getSelectedDate(): Calendar = selectedDate.clone() as Calendar

    fun setSelectedDate(newSelectedDate: Calendar) {
        updateSelectedDate(calendarToLocalDate(newSelectedDate))
    }

}
