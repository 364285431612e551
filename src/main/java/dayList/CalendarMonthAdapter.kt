/*
 * Drives a ViewPager2 with one page per calendar month, each showing a 42-day grid. bind starts a
 * coroutine that calls loadMonth for the page's position. loadMonth first installs a date grid
 * with a click adapter, then loads the month's items, groups them into per-day lists and pushes
 * the result to weekDaysView on the main thread. Attached pages are tracked by position in
 * holders, so refreshAllPages and setSelectedDate can reach them. selectedDate is one shared
 * Calendar that is mutated in place and passed to every page.
 */
package dayList

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.util.keyIterator
import androidx.core.util.valueIterator
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.binding.PagerItemDayListDaysMonthBinding
import app.calendar.model.DayListFormItem
import app.calendar.model.ItemDailyHeader
import app.calendar3.calendarToLocalDate
import app.calendar3.clearTimeOfDay
import app.calendar3.getStartOfWeekCalendar
import app.calendar3.getStartOfWeekLocal
import app.schedule.calendar.CalendarEventLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import my.frank.schedule.dayList.model.ItemDailyEvent
import my.widget.GridLayoutManagerAutoFitHeight
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.ChronoUnit
import java.util.Calendar

/**
 * 月份适配器（ViewPager2 使用）
 */
class CalendarMonthAdapter(
    private val viewPager: ViewPager2,
    private val showDaysOutsideMonth: Boolean,
    private val cellClickCallback: (LocalDate) -> Unit  // 点击回调
) : RecyclerView.Adapter<CalendarMonthAdapter.MonthViewHolder>() {

    private val context = viewPager.context
    /**
     * Works out to 3612 pages: Jan 1800 through Dec 2100.
     */
    private val monthCount: Int
    /**
     * The same instance is handed to every page's weekDaysView.setData; setSelectedDate overwrites
     * its date fields rather than replacing it.
     */
    private val selectedDate: Calendar
    /**
     * Keyed by binding position. Entries are added on attach and removed only on recycle, so pages
     * that are detached but not yet recycled still receive refreshes and selection updates.
     */
    private val holders: SparseArray<PagerItemDayListDaysMonthBinding>

    init {
        // 计算从 1800 年 1 月 1 日 到 2100 年 12 月 31 日的总月数
        val startDate = LocalDate.of(1800, 1, 1)
        val endDate = LocalDate.of(2100, 12, 31)
        // ChronoUnit.MONTHS.between counts only whole months, so one is added to include December
        // 2100, giving one page per month starting January 1800.
        monthCount = ChronoUnit.MONTHS.between(startDate, endDate).toInt() + 1

        selectedDate = Calendar.getInstance()
        holders = SparseArray<PagerItemDayListDaysMonthBinding>()
    }

    override fun getItemCount(): Int = monthCount

    override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        val binding = PagerItemDayListDaysMonthBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MonthViewHolder(binding)
    }

    override fun onViewAttachedToWindow(holder: MonthViewHolder) {
        super.onViewAttachedToWindow(holder)
        holders.put(holder.bindingAdapterPosition, holder.binding)
    }

    override fun onViewRecycled(holder: MonthViewHolder) {
        super.onViewRecycled(holder)
        holders.remove(holder.bindingAdapterPosition)
    }

    /**
     * 刷新所有页面数据
     */
    fun refreshAllPages() {
        // Each position gets a child coroutine on Main; loadMonth switches to Default itself. The
        // binding is read again inside the child, so a page recycled in the meantime yields null
        // and is skipped.
        CoroutineScope(Dispatchers.Main).launch {
            val jobs = mutableListOf<Job>()
            for (position in holders.keyIterator()) {
                jobs.add(launch {
                    val binding = holders.get(position)
                    binding?.let { loadMonth(it, position, true) }
                })
            }
            // Waits until every page's reload has finished; nothing runs after it.
            jobs.joinAll()
        }
    }

    suspend fun loadMonth(binding: PagerItemDayListDaysMonthBinding, position: Int, isRefresh: Boolean = false) =
        withContext(Dispatchers.Default) {
            // 计算当前位置对应的月份（如 1800年1月 → position=0）
            val firstDayofMonth = Calendar.getInstance().apply {
                set(1800, Calendar.JANUARY, 1)
                // Example: position 13 moves 1 Jan 1800 forward 13 months, giving 1 Feb 1801.
                add(Calendar.MONTH, position)  // 按位置偏移月份
                clearTimeOfDay(this)
            }
            // Counted from the first of the month, not from the week start that the grid begins
            // on.
            val lastDayOfExtendedRange = (firstDayofMonth.clone() as Calendar).apply {
                add(Calendar.DAY_OF_MONTH, 41) // 42 days in total
            }
            // Cell dates are this start plus 0 to 41 days.
            val startDayOfMonth = getStartOfWeekLocal(context, firstDayofMonth)
            val calendarList = mutableListOf<DayListFormItem>()
            val localDateList = mutableListOf<LocalDate>()
            // Builds 42 cells (0..41 inclusive), filling the 7-column, 6-row grid set up below.
            for (index in 0..41) {
                // A new start-of-week Calendar is built for each index, so the day offsets do not
                // add up across iterations.
                val day = getStartOfWeekCalendar(context, firstDayofMonth).apply {
                    add(Calendar.DAY_OF_MONTH, index)
                }
                // These items later collect the day's events in the grouping loop.
                calendarList.add(CalendarEventLoader.createCalendarPage(context, day, showDaysOutsideMonth))
                localDateList.add(startDayOfMonth.plusDays(index.toLong()))
            }
            // 创建日期单元格适配器（含点击回调）
            val cellAdapter = CellAdapter { localDate ->
                // 转发点击事件给上层
                cellClickCallback.invoke(localDate)
                // Pushes the new selection to every tracked page, not only this one.
                setSelectedDate(localDate) // 更新选中状态

            }
            cellAdapter.submitList(localDateList)
            binding.recyclerView.setHasFixedSize(true)
            launch(Dispatchers.Main) {
                // On refresh the grid keeps its current data until the events are ready, instead
                // of briefly showing days without events.
                if (!isRefresh) {
                    binding.weekDaysView.setData(
                        calendarList, true, selectedDate,
                        firstDayofMonth.get(Calendar.YEAR), firstDayofMonth.get(Calendar.MONTH)
                    )
                }
                // Seven columns by six rows matches the 42 cells.
                binding.recyclerView.layoutManager = GridLayoutManagerAutoFitHeight(context, 7, 6)
                binding.recyclerView.adapter = cellAdapter
            }
            // Only the first element of the returned pair is used. It spans from the grid's week
            // start to lastDayOfExtendedRange.
            val dayListItems = CalendarEventLoader.loadMonthItems(context, getStartOfWeekCalendar(context, firstDayofMonth), lastDayOfExtendedRange, showDaysOutsideMonth, false, true).first
            // The index is not reset for each day, so this grouping relies on dayListItems being
            // ordered by date. Each item is visited at most once across the whole month.
            var startIndex = 0
            // 遍历每日日程，按日期分组填充
            for (calendar in calendarList) {
                // 筛选属于当前日期的事件（下标在各日期之间延续）
                while (startIndex < dayListItems.size) {
                    // Checked events and items dated before the current day move the index forward
                    // without being added. Example: [header d1, event d1, event d2] gives d1 one
                    // event, then stops at d2; d2 then picks up event d2.
                    val entity = dayListItems[startIndex].content
                    if (entity is ItemDailyEvent) {
                        // 事件日期 == 当前日期且未勾选 → 计入当日列表
                        if (entity.date == calendar.date && !entity.checked) {
                            calendar.events.add(entity)

                        } else if (entity.date > calendar.date) {
                            // 事件日期晚于当前日期 → 后续事件不用再比较，跳出循环
                            break
                        }
                    } else if (entity is ItemDailyHeader) {
                        if (entity.date > calendar.date) {
                            break
                        }
                    }
                    startIndex++
                }
            }
            // Runs on initial load and on refresh, so this is where events reach the view.
            launch(Dispatchers.Main) {

                binding.weekDaysView.setData(
                    calendarList, true, selectedDate,
                    firstDayofMonth.get(Calendar.YEAR), firstDayofMonth.get(Calendar.MONTH)
                )
            }
        }

    /**
     * 更新选中日期（触发月历刷新）
     */
    fun setSelectedDate(newSelectedDate: LocalDate) {
        // Calendar months are zero-based, hence the minus one; the time fields are left unchanged.
        selectedDate.set(newSelectedDate.year, newSelectedDate.monthValue - 1, newSelectedDate.dayOfMonth)
        for (binding in holders.valueIterator()) {
            if (binding != null) {
                binding.weekDaysView?.setSelectedDate(selectedDate)
            }
        }
    }

    fun setSelectedDateFromCalendar(newSelectedDate: Calendar) {
        // Converts to LocalDate and reuses the same update path.
        setSelectedDate(calendarToLocalDate(newSelectedDate))
    }

    /**
     * 月份页面ViewHolder（绑定数据和加载日程）
     */
    inner class MonthViewHolder(val binding: PagerItemDayListDaysMonthBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Holds the load for the position this holder currently shows.
         */
        private var loadJob: Job? = null

        fun bind(position: Int) {
            // Cancels the previous month's load when the holder is bound to a new position.
            loadJob?.cancel()
            loadJob = CoroutineScope(Dispatchers.Default).launch {
                loadMonth(binding, position)
            }
        }
    }
}
