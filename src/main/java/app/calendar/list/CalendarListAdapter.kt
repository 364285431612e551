/*
 * Lists calendars as checkbox rows with a color swatch, and writes the user's changes both to the
 * app's SettingDatabase and to the system CalendarContract provider. Each AccountCalendarItem
 * keeps its visibility flag in startDay (1 visible, 0 hidden) and its swatch color in endDay. bind
 * reads these fields, and the click handlers write them back before updating storage. After any
 * change, the host activity (which must be a Frank) reschedules, and EventLinePrefs is marked
 * dirty. Text color is read once from the widget theme preference when the adapter is built.
 */
package app.calendar.list

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Color
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import app.binding.ShowCalendarItemBinding
import app.calendar3.EventLinePrefs
import app.colorpicker.CalendarColorPicker
import app.widget.CalendarColorPalette
import calendar.model.AccountCalendarItem
import my.Frank.R
import my.db.SettingDatabase
import my.frank.AppRefresher
import my.Frank.Frank

internal class CalendarListAdapter(
    var context: Context,
    private val items: ArrayList<AccountCalendarItem>
): RecyclerView.Adapter<CalendarListAdapter.CalendarItemHolder>() {
    private val resources: Resources = context.resources

    /**
     * The palette is built when the first swatch is drawn, then shared by all holders and by the
     * picker callback.
     */
    private val themeLazy = lazy { CalendarColorPalette() }
    private fun resolveTheme() = themeLazy.value

    @ColorInt private var textColor = 0

    /**
     * textColor is set only here, so rows keep the theme that was in effect when the adapter was
     * created.
     */
    init{
        loadWidgetTheme()
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: CalendarItemHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarItemHolder {
        val ctx = parent.context
        val inflater = LayoutInflater.from(ctx)
        val binding = ShowCalendarItemBinding.inflate(inflater, parent, false)
        return CalendarItemHolder(binding)
    }

    /**
     * Reads widgetTheme from the "preference" file, defaulting to 1: theme 0 gives white text,
     * theme 1 gives #212121, and any other value leaves textColor at 0.
     */
    private fun loadWidgetTheme(){
        val prefs = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
        val theme = prefs.getInt("widgetTheme", 1)

        if (theme == 0) {
            textColor = Color.parseColor("#ffffff")
        } else if (theme == 1) {
            textColor = Color.parseColor("#212121")
        }
    }

    inner class CalendarItemHolder(
        private val binding: ShowCalendarItemBinding
    ): RecyclerView.ViewHolder(binding.root){

        fun bind(position: Int){
            val item = items[position]

            binding.checkBox.setTextColor(textColor)
            binding.checkBox.text = item.title
            // A startDay of 1 checks the box, and endDay is used as the swatch color.
            binding.checkBox.isChecked = item.startDay == 1
            binding.imageViewColor.background = resolveTheme().createDrawable(context, item.endDay)

            // By the time this runs, the checkbox has already toggled, so isChecked holds the new
            // visibility.
            binding.checkBox.setOnClickListener { itemView ->
                item.startDay = if (binding.checkBox.isChecked) 1 else 0
                onVisibilityToggled(item, itemView)
            }

            binding.imageViewColor.setOnClickListener { onColorPicked(item, it) }
        }

        private fun onVisibilityToggled(item: AccountCalendarItem, view: View){
            item.startDay = if (binding.checkBox.isChecked) 1 else 0
            val id = item.accountId
            val cur = SettingDatabase.getInstance(context)?.getShowCalendar(id)!!
            // One settings row is kept per account id: an existing row is updated, otherwise a new
            // one is inserted.
            if (cur.count > 0) {
                SettingDatabase.getInstance(context)?.setCalendarVisible(id, item.startDay)
            } else {
                SettingDatabase.getInstance(context)?.insertShowCalendar(id, item.startDay)
            }
            cur.close()
            val cr = context.contentResolver
            val values = ContentValues()
            values.put(CalendarContract.Calendars.VISIBLE, item.startDay)
            // Mirrors the flag into the provider's VISIBLE column for the calendar whose _ID
            // equals id.
            cr.update(
                CalendarContract.Calendars.CONTENT_URI,
                values,
                CalendarContract.Calendars._ID + " = " + id,
                null
            )
            // The cast below needs the adapter's context to be a Frank activity.
            AppRefresher.notifyCalendarsChanged()
            (context as Frank).updateSchedule()
            EventLinePrefs.isDirty = true
        }

        private fun onColorPicked(item: AccountCalendarItem, view: View){
            // The picker starts from the current endDay color, with a title made of the
            // calendar_color string followed by the calendar title in parentheses.
            val ccp = CalendarColorPicker(
                context,
                item.endDay,
                resources.getString(R.string.calendar_color) + " (" + item.title + ")",
                0,
                item.accountName,
                item.accountType
            )

            // Only onColorRemoved changes anything; the chosen and saved callbacks are empty.
            ccp.listener = object : CalendarColorPicker.ColorSelectListener{
                override fun onColorChosen(color: Int) {}

                override fun onColorSaved(color: Int, index: Int, syncWithServer: Boolean) {}

                override fun onColorRemoved(color: Int, index: Int) {
                    binding.imageViewColor.background = resolveTheme().createDrawable(context, color)

                    item.endDay = color
                    item.selectedIndex = index
                    item.endDay = color
                    item.selectedIndex = index

                    val id = item.accountId
                    val cr = context.contentResolver
                    val values = ContentValues()
                    // Re-stores the current visibility so the settings row exists alongside the
                    // color change.
                    var cur: Cursor? = SettingDatabase.getInstance(context)?.getShowCalendar(id)

                    if (cur != null) {
                        if (cur.count > 0) {
                            SettingDatabase.getInstance(context)?.setCalendarVisible(id, item.startDay)
                        } else {
                            SettingDatabase.getInstance(context)?.insertShowCalendar(id, item.startDay)
                        }
                        cur.close()
                    }

                    val projection = arrayOf(
                        CalendarContract.Calendars._ID,
                        CalendarContract.Calendars.ACCOUNT_NAME,
                        CalendarContract.Calendars.ACCOUNT_TYPE
                    )
                    val selection = "${CalendarContract.Calendars._ID} = $id"

                    // The color is written only if the provider still has a calendar row with this
                    // id.
                    cur = cr.query(CalendarContract.Calendars.CONTENT_URI, projection, selection, null, null)

                    if (cur != null) {
                        if (cur.count > 0) {
                            cur.moveToFirst()
                            // Example: index 3 with a nonzero item.color writes color key 3 to the
                            // provider and clears the local color. Index -2, or an item.color of
                            // 0, saves endDay locally instead. Index -1 with a nonzero color
                            // writes nothing.
                            if (item.selectedIndex != -2 && item.color != 0) {
                                if (item.selectedIndex != -1) {
                                    values.put(
                                        CalendarContract.Calendars.CALENDAR_COLOR_KEY,
                                        item.selectedIndex
                                    )
                                    val uri = ContentUris.withAppendedId(
                                        CalendarContract.Calendars.CONTENT_URI,
                                        id.toLong()
                                    )
                                    cr.update(uri, values, null, null)

                                    SettingDatabase.getInstance(context)?.clearCalendarColor(id)
                                }
                            } else {
                                SettingDatabase.getInstance(context)?.updateCalendarColor(id, item.endDay)
                            }
                        }
                        cur.close()
                    }

                    (context as Frank).updateSchedule()
                    EventLinePrefs.isDirty = true
                }
            }
            ccp.show2()
        }

    }
}
