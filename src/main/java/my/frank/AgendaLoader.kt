package my.Frank

import android.content.Context
import android.text.TextUtils
import app.calendar3.CalendarEventLoader
import app.calendar3.clearTimeOfDay
import kotlinx.coroutines.runBlocking
import java.util.Calendar

/**
 * One agenda row of the older task widgets: title is the row's mark (the event's priority, or the
 * holiday/anniversary code), body its name, time its time text.
 */
class AgendaEntry(@JvmField var title: String?, @JvmField var body: String?, @JvmField var time: String?)

/**
 * Today's agenda of the chosen calendar source for the older task widgets, read through
 * CalendarEventLoader: holidays, anniversaries, then the events in time order.
 */
class AgendaLoader(@JvmField val context: Context) {
    /** Source 0 (data.db): the rows as entries, entryCount of them. */
    @JvmField
    var entries: Array<AgendaEntry> = emptyArray()
    @JvmField
    var entryCount = 0

    /** Source 1 (device calendars): the rows as {title, body, time}. */
    @JvmField
    var rows = ArrayList<Array<String?>>()

    /**
     * Loads today's rows of source currentCalendar (0 data.db, 1 device calendars); any other
     * source loads nothing.
     */
    fun load(currentCalendar: Int) {
        val loader = CalendarEventLoader(context)
        val today = Calendar.getInstance()
        clearTimeOfDay(today)
        runBlocking { loader.loadItems(currentCalendar, today.timeInMillis) }
        val items = loader.events ?: return
        if (currentCalendar == 0) {
            entries = items.map { AgendaEntry(it?.get(0), it?.get(1), it?.get(2)) }.toTypedArray()
            entryCount = entries.size
        } else if (currentCalendar == 1) {
            items.forEach { rows.add(arrayOf(it?.get(0), it?.get(1), it?.get(2))) }
        }
    }
}

/**
 * Turns an agenda row's title (its mark) and body (its name) into the HTML the widgets show:
 * a priority A-D as a bold "[A] " in the theme's mark colour, other codes not shown, the name as
 * escaped text.
 */
class EntryStyler(private val agendaLoader: AgendaLoader) {
    @JvmField
    var title: String? = null
    @JvmField
    var body: String? = null

    fun style(themeName: String?, title: String?, body: String?) {
        val markColor = if (themeName?.startsWith("white") == true) "#C62828" else "#FF8A80"
        this.title = if (title != null && title.length == 1 && title[0] in 'A'..'D')
            "<font color=\"$markColor\"><b>[$title]</b></font> " else ""
        this.body = TextUtils.htmlEncode(body ?: agendaLoader.context.getString(R.string.no_title_with_parentheses))
    }
}
