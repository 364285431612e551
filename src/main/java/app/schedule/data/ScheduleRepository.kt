/*
 * Gathers search results for the schedule screens: memos, objectives and values come from
 * CalendarDatabase cursors, schedules from ScheduleDataSource and anniversaries from
 * AnniversaryItemLoader, each turned into list item models. Preferences, resources and the date
 * formatter are created lazily on first use and reused by later calls. getSearchMode decides
 * whether schedule searches are limited to a window around today. The counting, filtering and
 * labelling helpers shape the loaded schedule lists for display.
 */
package app.schedule.data

import android.content.Context
import android.content.SharedPreferences
import app.anniversary.list.AnniversaryItemLoader
import app.calendar.ScheduleDataSource
import app.calendar3.DateTextFormatter
import app.calendar3.clearTimeOfDay
import calendar.model.ScheduleKey
import app.log.Logger
import my.Frank.R
import my.db.CalendarDatabase
import my.frank.model.ListItemMemo
import my.frank.model.ListItemObjective
import my.frank.model.ListItemSchedule
import my.frank.model.ListItemValue
import my.frank.schedule.common.util.readCurrentCalendar
import java.util.ArrayList
import java.util.Calendar

class ScheduleRepository(private val context: Context) {

    private val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences("preference", Context.MODE_PRIVATE)
    }

    private val resources by lazy {
        context.resources
    }

    private val dateFormatter: DateTextFormatter by lazy {
        DateTextFormatter(context)
    }

    /**
     * Falls back to mode 1, the time-window search in queryScheduleItems, when the preference was
     * never saved.
     */
    fun getSearchMode(): Int = sharedPreferences.getInt("scheduleSearchMode", 1)

    fun getTypeLabel(viewType: Int, itemCount: Int): String? {
        // Types 1 to 5 map to a string resource followed by the count in brackets; for example,
        // type 2 with 3 items gives the objective text followed by (3). Any other type gives null.
        return when (viewType) {
            1 -> "${resources.getString(R.string.schedule)}($itemCount)"
            2 -> "${resources.getString(R.string.objective)}($itemCount)"
            3 -> "${resources.getString(R.string.value)}($itemCount)"
            4 -> "${resources.getString(R.string.memo)}($itemCount)"
            5 -> "${resources.getString(R.string.anniversary)}($itemCount)"
            else -> null
        }
    }

    // Waits for the newer search screen (app.calendar.permission.SearchFragment and HostStatusBar.searchHandler
    // exist nowhere; my.search.Search is the search screen that is built); nothing calls it:
    //~ fun showFragmentSearch(fragmentSearch: SearchFragment, hostStatusBar: HostStatusBar?, searchStr: String?) {
    //~     hostStatusBar?.searchHandler?.searchSchedules(fragmentSearch, searchStr)
    //~ }

    fun getScheduleItemCount(items: List<ListItemSchedule?>?): Int {
        var i = 0
        // A null list counts as zero, and null entries are skipped by the safe call; only itemType
        // 1 is counted.
        items ?: return 0
        for (item in items) if (item?.itemType == 1) ++i
        Logger.tag("sdhgjoiwehoiwet").log("getScheduleItemCount() items.size: ${items.size} i: $i")
        return i
    }

    fun filterUniqueSchedules(items: List<ListItemSchedule>): List<ListItemSchedule> {
        val result = mutableListOf<ListItemSchedule>()
        // Used only as a set of keys already added to the result.
        val memory = mutableMapOf<ScheduleKey, Boolean>()
        for (item in items) {
            if (item.itemType == 1) {
                // Multi-day schedules are kept only once per ScheduleKey of id and begin, the
                // first one seen wins. Single-day schedules are all kept, duplicates included, and
                // items of any other type are dropped. For example, three copies of one two-day
                // event with the same begin leave one item.
                if (item.startDay != item.endDay && !memory.contains(ScheduleKey(item.id, item.begin))) {
                    memory[ScheduleKey(item.id, item.begin)] = true
                    result.add(item)
                } else if (item.startDay == item.endDay) {
                    result.add(item)
                }
            }
        }
        return result
    }

    /**
     * Returns whatever the loader yields, typed as Any, so callers must cast it.
     */
    suspend fun searchItems(searchStr: String?): Any =
        // 创建AnniversaryItemLoader实例
        AnniversaryItemLoader(context).loadAnniversaries(context, searchStr)

    fun queryMemos(searchStr: String?): ArrayList<ListItemMemo> {
        val items = ArrayList<ListItemMemo>()
        val db = CalendarDatabase.getInstance(context)
        // A null database or null cursor yields an empty list; the cursor is closed after its rows
        // are read.
        db?.searchMemo(searchStr)?.let {
            if (it.count > 0) {
                // Rows are read before moveToNext, so the cursor must already sit on its first row
                // whenever count is positive.
                do {
                    val item = ListItemMemo(
                        it.getInt(it.getColumnIndexOrThrow("id")),
                        it.getString(it.getColumnIndexOrThrow("text")),
                        it.getString(it.getColumnIndexOrThrow("date")),
                        it.getString(it.getColumnIndexOrThrow("time")),
                        it.getInt(it.getColumnIndexOrThrow("checked")) == 1,
                        false,
                        it.getLong(it.getColumnIndexOrThrow("sequence")),
                        it.getString(it.getColumnIndexOrThrow("folderTitle"))
                    )
                    items.add(item)
                } while (it.moveToNext())
            }
            it.close()
        }
        return items
    }

    fun queryObjectives(searchStr: String?): ArrayList<ListItemObjective> {
        val items = ArrayList<ListItemObjective>()
        val db = CalendarDatabase.getInstance(context)
        db?.searchPurpose(searchStr)?.let {
            if (it.count > 0) {
                do {
                    val date = it.getString(it.getColumnIndexOrThrow("date"))
                    val id = it.getInt(it.getColumnIndexOrThrow("id"))
                    val rank = it.getString(it.getColumnIndexOrThrow("rank"))
                    val text = it.getString(it.getColumnIndexOrThrow("text"))
                    // Keeps both the raw date and its formatted text on the item.
                    val dateString = dateFormatter.formatDateString(date)
                    val checked = it.getInt(it.getColumnIndexOrThrow("checked")) == 1
                    val item = ListItemObjective(id, rank, text, date, dateString, checked)
                    items.add(item)
                } while (it.moveToNext())
            }
            it.close()
        }
        return items
    }

    suspend fun queryScheduleItems(searchStr: String?, startDate: Long? = null, endDate: Long? = null): Any {
        val scheduleDataSource = ScheduleDataSource(context)
        val calendarTypeMode = readCurrentCalendar(sharedPreferences)
        // Today, passed through clearTimeOfDay, is the anchor for the default search window.
        val currentTime = Calendar.getInstance().apply { clearTimeOfDay(this) }
        return if (getSearchMode() == 1) {
            // Clones leave currentTime unchanged, so both bounds share one anchor and give a
            // 24-month window; startDate and endDate each replace their own bound when given.
            val oneYearAgo = currentTime.clone() as Calendar
            oneYearAgo.add(Calendar.MONTH, -12)
            val oneYearLater = currentTime.clone() as Calendar
            oneYearLater.add(Calendar.MONTH, 12)
            scheduleDataSource.getSchedules(calendarTypeMode, startDate ?: oneYearAgo.timeInMillis, endDate
                ?: oneYearLater.timeInMillis, searchStr, 1, null)
        } else {
            // Any other mode passes 0 for both bounds, computes no window and ignores startDate
            // and endDate.
            scheduleDataSource.getSchedules(calendarTypeMode, 0, 0, searchStr, 1, null)
        }
    }

    fun queryValues(searchStr: String?): ArrayList<ListItemValue> {
        val items = ArrayList<ListItemValue>()
        val db = CalendarDatabase.getInstance(context)
        db?.searchWorth(searchStr)?.let {
            if (it.count > 0) {
                do {
                    val id = it.getInt(it.getColumnIndexOrThrow("id"))
                    val text = it.getString(it.getColumnIndexOrThrow("text"))
                    val date = it.getString(it.getColumnIndexOrThrow("date"))
                    // Only the formatted date is stored; unlike queryObjectives, the raw date is
                    // not kept on the item.
                    val dateString = dateFormatter.formatDateString(date)
                    val item = ListItemValue(id, text, dateString)
                    items.add(item)
                } while (it.moveToNext())
            }
            it.close()
        }
        return items
    }
}
