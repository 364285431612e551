/*
 * Feeds a RecyclerView from a mutable list of ListItemSchedule rows, and each row's itemType picks
 * its kind. Type 0 is a date header, which is also drawn as the sticky header. Type 2 is a
 * date-range arrow row, and any other value is a schedule row with check, expand, map, edit,
 * delete and shortcut actions. Theme colors and icon resources are read from the "widgetTheme"
 * preference once in init, and inline icons are cached per adapter position. The list changes
 * through replaceItems, syncItems (a DiffUtil pass), addDatabaseScheduleInfo and removeItemsAt.
 * Deletes go through ScheduleActionDialog, whose callback trims the list, refreshes the host and
 * widgets, and updates the search result count.
 */
package my.frank.schedule

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.util.SparseArray
import android.util.SparseIntArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.calendar.ScheduleDataSource
import app.calendar.ScheduleActionDialog
import app.schedule.data.ScheduleRepository
import app.binding.DailyTaskListItemBinding
import app.binding.ListItemScheduleDateRangeExpanderBinding
import app.binding.ListItemScheduleHeaderBinding
import app.inputform.BlockingDialogFragment
import java.io.Serializable
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.Logger
import my.db.SettingDatabase
import my.frank.BaseCalendarActivity
import my.Frank.Frank
import my.frank.model.ListItemSchedule
import app.calendar.permission.HostStatusBar
import app.calendar.permission.SearchFragment
import stickyheader.StickyHeaderAdapter
import app.calendar3.AnimationHelper
import app.calendar3.DateTextFormatter
import app.calendar3.WidgetColorScheme
import app.calendar3.getWidgetThemeFromPrefs
import app.calendar3.updateAllWidgets

/**
 * Displays schedule items with sticky headers and supports edit/delete/check actions.
 */
class ScheduleListAdapter(
    val fragmentSearchResult: HostStatusBar,
    val items: MutableList<ListItemSchedule>,
    private var calendarType: Int,
    private var viewMode: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter, Serializable {

    /**
     * Each lazy value below resolves through fragmentSearchResult on first use. init reaches
     * context at once through loadCalendarColorSetting and loadThemeColors, so requireContext is
     * called on the host while the adapter is being constructed.
     */
    private val context: Context by lazy { fragmentSearchResult.requireContext() }
    /**
     * The host's lifecycleScope. toggleSearchMode and the arrow-row loads launch here, so their
     * coroutines are cancelled with the host's lifecycle.
     */
    private val lifecycleScope: LifecycleCoroutineScope by lazy { fragmentSearchResult.lifecycleScope }
    private val resources: Resources by lazy { context.resources }
    /**
     * The same "preference" file that loadThemeColors opens directly. This adapter reads
     * currentCalendar and widgetTheme from it, and both reads and writes scheduleSearchMode.
     */
    private val preferences: SharedPreferences by lazy {
        context.getSharedPreferences("preference", Context.MODE_PRIVATE)
    }
    /**
     * Passed to ScheduleActionDialog.confirmDelete and deleteChecked. The blocking progress
     * dialogs read fragmentSearchResult.childFragmentManager directly instead.
     */
    private val childFragmentManager: FragmentManager by lazy { fragmentSearchResult.childFragmentManager }
    /**
     * Supplies buildTitleSpannable for the summary line, priorityColor for the rank text,
     * formatDateFromMillis for arrow-row titles and prepareNavigation before a shortcut opens a
     * schedule.
     */
    private val formatter: DateTextFormatter by lazy { DateTextFormatter(context) }
    /**
     * Shared helper from AnimationHelper.getInstance(). onItemClick uses it to open and close the
     * detail area of a row.
     */
    private val expandAnimator: AnimationHelper by lazy { AnimationHelper.getInstance() }
    /**
     * palette.titleColor tints the edit, delete and detail icons and the bottom-bar button text.
     * It is separate from this adapter's own titleColor field.
     */
    private val palette: WidgetColorScheme by lazy { WidgetColorScheme(context) }
    /**
     * Used only by onEditClick to start the edit flow for a row.
     */
    private val scheduleEditor: ScheduleDataSource by lazy { ScheduleDataSource(context) }
    /**
     * Runs the searches, builds the summary shown as the result count, and stores the completed
     * state written by onCheckClick.
     */
    private val repository: ScheduleRepository by lazy { ScheduleRepository(context) }

    // 0: dark / 1: light
    private var primaryTextColor = 0
    /**
     * This and the six fields below stay 0 until loadThemeColors runs from init. They stay 0 if
     * widgetTheme holds any value other than 0 or 1. mutedTextColor colors every text and icon of
     * a checked row in bindItem.
     */
    private var mutedTextColor = 0
    /**
     * Summary-line text color of unchecked rows.
     */
    private var titleColor = 0
    /**
     * Text color of the memo, repeat, alarm and timezone lines of unchecked rows.
     */
    private var hintColor = 0
    /**
     * Location text color of unchecked rows.
     */
    private var accentColor = 0
    /**
     * Background of every schedule row, set on each bind.
     */
    private var surfaceColor = 0
    /**
     * Background of HeaderHolder rows, arrow rows and the sticky header view.
     */
    private var headerBackgroundColor = 0

    /**
     * Bounds are set here because setCompoundDrawablesRelative draws each drawable with its
     * existing bounds. loadThemeColors touches this value in init and tints it, and that one
     * instance is then shared by every row's edit button.
     */
    private val editIcon: Drawable? by lazy {
        ResourcesCompat.getDrawable(resources, my.Frank.R.drawable.edit, null)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }
    /**
     * Shared by every row's delete button. It is tinted once in loadThemeColors.
     */
    private val deleteIcon: Drawable? by lazy {
        ResourcesCompat.getDrawable(resources, my.Frank.R.drawable.delete, null)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }
    /**
     * Replaces the edit icon on rows whose accessLevel is 200, where the edit button reads
     * "details".
     */
    private val detailIcon: Drawable? by lazy {
        ResourcesCompat.getDrawable(resources, my.Frank.R.drawable.detail, null)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }
    /**
     * The top inset is minus one density step and the bottom inset is plus one. At density 3 that
     * is -3 and +3 pixels, so the image is drawn 3 px higher while its intrinsic height is
     * unchanged (-3 + 3 = 0). toInt truncates, so density 2.75 gives 2. It is passed unmutated as
     * the last argument of every buildTitleSpannable call.
     */
    private val dummyIcon: InsetDrawable by lazy {
        InsetDrawable(
            ResourcesCompat.getDrawable(resources, my.Frank.R.drawable.ic_popup_dummy, null),
            0,
            -resources.displayMetrics.density.toInt(),
            0,
            resources.displayMetrics.density.toInt()
        ).apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }

    // 0: dark theme
    // 1: light theme
    private var memoIconRes = 0
    /**
     * Resource ids set by loadThemeColors. They feed both the row ImageViews in bind and the
     * inline drawables built in ensureDrawables.
     */
    private var reminderIconRes = 0
    private var syncIconRes = 0
    private var globeIconRes = 0

    /**
     * Inline icon caches keyed by adapter position. ensureDrawables fills them, and bindItem and
     * onItemClick recolor them. Once a slot is filled it is kept for that position.
     */
    private val memoDrawables = SparseArray<Drawable>()
    private val repeatDrawables = SparseArray<Drawable>()
    private val alarmDrawables = SparseArray<Drawable>()
    private val timezoneDrawables = SparseArray<Drawable>()
    /**
     * The resource id each cached drawable at the same key was built from.
     */
    private val memoDrawableIds = SparseIntArray()
    private val repeatDrawableIds = SparseIntArray()
    private val alarmDrawableIds = SparseIntArray()
    private val timezoneDrawableIds = SparseIntArray()
    /**
     * Receives each ScheduleHolder as onBindViewHolder binds it, keyed by position.
     */
    private val boundHolders = SparseArray<ScheduleHolder>()

    /**
     * One flag for the whole adapter. It is set when a shortcut blink starts and cleared when it
     * ends, so while any row blinks a newly bound shortcut row does not start its own blink.
     */
    private var shortcutAnimating = false
    private var animationPlayed = false
    /**
     * Set to true only in loadCalendarColorSetting. In bind it decides whether check boxes take
     * the item color and whether the contents text may take it in view mode 0.
     */
    private var useGoogleColor = false

    /**
     * Both loaders run during construction. The icon tints in loadThemeColors are what first
     * create the lazy edit, delete and detail icons.
     */
    init {
        loadCalendarColorSetting()
        loadThemeColors()
    }

    private fun detailIconOf(): Drawable? = detailIcon

    private fun editIconOf(): Drawable? = editIcon

    /**
     * The -1 guard lets getHeaderPositionForItem stop below position 0 without indexing the list.
     * Only itemType 0 counts as a header, so arrow rows (type 2) never stick.
     */
    override fun isHeader(position: Int): Boolean = position > -1 && items[position].itemType == 0

    override fun getHeaderLayout(position: Int): Int = my.Frank.R.layout.list_item_schedule_header

    override fun getItemCount(): Int = items.size

    /**
     * The view type is the raw itemType. onCreateViewHolder and onBindViewHolder map 0 to a
     * header, 2 to an arrow row, and anything else to a schedule row.
     */
    override fun getItemViewType(position: Int): Int = items[position].itemType

    /**
     * The sticky header is bound by bindHeaderItem, not by HeaderHolder.
     */
    override fun bindHeaderData(header: View, headerPosition: Int) = bindHeaderItem(header, headerPosition)

    /**
     * Scans backwards from the item to the nearest header. With item types [0,1,1,0,1], position 2
     * checks 2, then 1, then 0 and returns 0. Position 4 returns 3. When no header precedes the
     * item, the result is -1.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        val position = itemPosition
        var currentPosition = position
        while (currentPosition > -1) {
            if (isHeader(currentPosition)) return currentPosition
            currentPosition--
        }
        return -1
    }

    /**
     * A holiday gives 0 whatever its rank. A non-holiday with rank "S" gives 1, and everything
     * else gives 2. The result is passed to editSchedule in onEditClick.
     */
    private fun getScheduleType(schedule: ListItemSchedule): Int = when {
        schedule.isHoliday -> 0
        schedule.rank == "S" -> 1
        else -> 2
    }

    /**
     * Finds its views by id on each call and sets colors on each call, unlike HeaderHolder, which
     * styles once. Flag 0 is FROM_HTML_MODE_LEGACY. A null title leaves the text the view already
     * had.
     */
    private fun bindHeaderItem(view: View, position: Int) {
        val root = view.findViewById<ConstraintLayout>(my.Frank.R.id.root)
        val textView = view.findViewById<TextView>(my.Frank.R.id.textView)
        items[position].title?.let { textView.text = HtmlCompat.fromHtml(it, 0) }
        root.setBackgroundColor(headerBackgroundColor)
        textView.setTextColor(primaryTextColor)
    }

    /**
     * Builds the check-box tint from the theme attributes colorControlNormal and
     * colorControlActivated, each defaulting to 0 when unresolved. ColorStateList uses the first
     * state set that matches. Checked states therefore take the activated color and unchecked
     * states take the normal color, whether pressed or not.
     */
    private fun tintCheckBox(box: CheckBox) {
        val value = TypedValue()
        var array = context.obtainStyledAttributes(value.data, intArrayOf(my.Frank.R.attr.colorControlNormal))
        val colorNormal = array.getColor(0, 0)
        // The first TypedArray is recycled before the variable is reused for the second lookup.
        // Each array must be recycled exactly once.
        array.recycle()

        array = context.obtainStyledAttributes(value.data, intArrayOf(my.Frank.R.attr.colorControlActivated))
        val colorActivated = array.getColor(0, 0)

        val colors = intArrayOf(colorActivated, colorNormal, colorActivated, colorNormal)
        val states = arrayOf(
            intArrayOf(android.R.attr.state_checked, android.R.attr.state_pressed),
            intArrayOf(-android.R.attr.state_checked, android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )
        val list = ColorStateList(states, colors)
        // The second array is recycled only after its color has been read into colors.
        array.recycle()
        box.buttonTintList = list
    }

    /**
     * Builds each of the four inline icons for a position only when its slot is empty, so repeated
     * binds reuse them. mutate gives each drawable its own state. The color filters later set for
     * one position therefore do not change other drawables loaded from the same resource.
     */
    private fun ensureDrawables(position: Int) {
        if (memoDrawables.get(position) == null) {
            val drawable = InsetDrawable(
                ResourcesCompat.getDrawable(resources, memoIconRes, null)?.mutate(),
                0,
                -resources.displayMetrics.density.toInt(),
                0,
                resources.displayMetrics.density.toInt()
            )
            // Bounds use the intrinsic size, which the inset leaves at the inner image's height
            // because the top and bottom insets cancel.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            memoDrawables.put(position, drawable)
            memoDrawableIds.put(position, memoIconRes)
        }
        if (repeatDrawables.get(position) == null) {
            val drawable = InsetDrawable(
                ResourcesCompat.getDrawable(resources, syncIconRes, null)?.mutate(),
                0,
                -resources.displayMetrics.density.toInt(),
                0,
                resources.displayMetrics.density.toInt()
            )
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            repeatDrawables.put(position, drawable)
            repeatDrawableIds.put(position, syncIconRes)
        }
        if (alarmDrawables.get(position) == null) {
            val drawable = InsetDrawable(
                ResourcesCompat.getDrawable(resources, reminderIconRes, null)?.mutate(),
                0,
                -resources.displayMetrics.density.toInt(),
                0,
                resources.displayMetrics.density.toInt()
            )
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            alarmDrawables.put(position, drawable)
            alarmDrawableIds.put(position, reminderIconRes)
        }
        if (timezoneDrawables.get(position) == null) {
            val drawable = InsetDrawable(
                ResourcesCompat.getDrawable(resources, globeIconRes, null)?.mutate(),
                0,
                -resources.displayMetrics.density.toInt(),
                0,
                resources.displayMetrics.density.toInt()
            )
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            timezoneDrawables.put(position, drawable)
            timezoneDrawableIds.put(position, globeIconRes)
        }
    }

    /**
     * Walks from the end and drops a header (type 0) when it is last, or when the item after it is
     * not a schedule row (type 1). Example: types [0,1,0,0,1] become [0,1,0,1], because the header
     * at 2 is followed by another header. A header followed by an arrow row (type 2) is also
     * removed.
     */
    private fun removeEmptyHeaders() {
        var i = items.size - 1
        while (i >= 0) {
            val item = items[i]
            if (((item.itemType == 0 && items.size > i + 1 && items[i + 1].itemType != 1) ||
                        (i == items.size - 1 && item.itemType == 0))
            ) {
                // Removing at i only shifts items already visited, so the downward walk stays
                // valid. items[i + 1] is always the next surviving item.
                items.removeAt(i)
                notifyItemRemoved(i)
            }
            i--
        }
    }

    /**
     * Recolors a schedule row for its checked state, shows or hides the detail lines, and rebuilds
     * the summary text. It expects bind to have already set textViewPriority.text and filled the
     * drawable caches for position. onCheckClick calls it again after the stored state changes.
     */
    private fun bindItem(position: Int, holder: ScheduleHolder, schedule: ListItemSchedule) {
        if (schedule.isChecked) {
            holder.binding.textViewPriority.setTextColor(mutedTextColor)
            holder.binding.textViewContents.setTextColor(mutedTextColor)
            holder.binding.textViewSummary.setTextColor(mutedTextColor)
            holder.binding.textViewLocation.setTextColor(mutedTextColor)
            holder.binding.textViewMemo.setTextColor(mutedTextColor)
            holder.binding.textViewRepeat.setTextColor(mutedTextColor)
            holder.binding.textViewAlarm.setTextColor(mutedTextColor)
            holder.binding.textViewTimezone.setTextColor(mutedTextColor)

            // Saturation 0 turns the location image grey. The other icons get a flat SRC_ATOP
            // tint, which keeps their shape but replaces their colors.
            val matrix = ColorMatrix()
            matrix.setSaturation(0f)
            val filter = ColorMatrixColorFilter(matrix)
            holder.binding.imageViewLocation.colorFilter = filter
            holder.binding.imageViewMemo.setColorFilter(mutedTextColor, PorterDuff.Mode.SRC_ATOP)
            holder.binding.imageViewRepeat.setColorFilter(mutedTextColor, PorterDuff.Mode.SRC_ATOP)
            holder.binding.imageViewAlarm.setColorFilter(mutedTextColor, PorterDuff.Mode.SRC_ATOP)
            holder.binding.imageViewTimezone.setColorFilter(mutedTextColor, PorterDuff.Mode.SRC_ATOP)
            (memoDrawables[position] as? InsetDrawable)?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(mutedTextColor, BlendModeCompat.SRC_ATOP)
            )
            (repeatDrawables[position] as? InsetDrawable)?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(mutedTextColor, BlendModeCompat.SRC_ATOP)
            )
            (alarmDrawables[position] as? InsetDrawable)?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(mutedTextColor, BlendModeCompat.SRC_ATOP)
            )
            (timezoneDrawables[position] as? InsetDrawable)?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(mutedTextColor, BlendModeCompat.SRC_ATOP)
            )
        } else {
            // The color is derived from the rank text bind already put into the view.
            holder.binding.textViewPriority.setTextColor(
                formatter.priorityColor(holder.binding.textViewPriority.text.toString())
            )
            holder.binding.textViewContents.setTextColor(primaryTextColor)
            holder.binding.textViewSummary.setTextColor(titleColor)
            holder.binding.textViewLocation.setTextColor(accentColor)
            holder.binding.textViewMemo.setTextColor(hintColor)
            holder.binding.textViewRepeat.setTextColor(hintColor)
            holder.binding.textViewAlarm.setTextColor(hintColor)
            holder.binding.textViewTimezone.setTextColor(hintColor)

            // Saturation 1 restores the location image's own colors, which undoes the grey a
            // recycled view may still carry from a checked row.
            val matrix = ColorMatrix()
            matrix.setSaturation(1f)
            val filter = ColorMatrixColorFilter(matrix)
            holder.binding.imageViewLocation.colorFilter = filter
            holder.binding.imageViewMemo.setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_ATOP)
            holder.binding.imageViewRepeat.setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_ATOP)
            holder.binding.imageViewAlarm.setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_ATOP)
            holder.binding.imageViewTimezone.setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_ATOP)
            (memoDrawables[position] as? InsetDrawable)?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(primaryTextColor, BlendModeCompat.SRC_ATOP)
            )
            (repeatDrawables[position] as? InsetDrawable)?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(primaryTextColor, BlendModeCompat.SRC_ATOP)
            )
            (alarmDrawables[position] as? InsetDrawable)?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(primaryTextColor, BlendModeCompat.SRC_ATOP)
            )
            (timezoneDrawables[position] as? InsetDrawable)?.setColorFilter(
                BlendModeColorFilterCompat.createBlendModeColorFilterCompat(primaryTextColor, BlendModeCompat.SRC_ATOP)
            )
        }

        // A null or empty alarm hides its line. Repeat and memo follow the same rule below, and
        // the timezone line gets the same result through isNullOrEmpty.
        if (schedule.alarm != null && schedule.alarm != "") {
            holder.binding.linearLayoutAlarm.visibility = View.VISIBLE
        } else {
            holder.binding.linearLayoutAlarm.visibility = View.GONE
        }
        if (schedule.repeat != null && schedule.repeat != "") {
            holder.binding.linearLayoutRepeat.visibility = View.VISIBLE
        } else {
            holder.binding.linearLayoutRepeat.visibility = View.GONE
        }
        if (schedule.memo != null && schedule.memo != "") {
            holder.binding.linearLayoutMemo.visibility = View.VISIBLE
        } else {
            holder.binding.linearLayoutMemo.visibility = View.GONE
        }
        holder.binding.layoutTimezone.visibility =
            if (schedule.timezoneNameAndDateTimeString.isNullOrEmpty()) View.GONE else View.VISIBLE

        // What the summary line carries depends on expansion. An expanded row shows its details in
        // the expand area and passes empty strings here. A collapsed row passes the detail strings
        // and cached icons so they appear inline.
        val summary = schedule.time
        val memo: String?
        val repeatRule: String?
        val alarm: String?
        val tz: String?
        if (schedule.isExpanded) {
            memo = ""
            repeatRule = ""
            alarm = ""
            tz = ""
            holder.binding.linearLayoutForExpand.visibility = View.VISIBLE
            // measure(0, 0) passes MeasureSpec value 0, which is UNSPECIFIED, for width and
            // height, so measuredHeight is the content's natural height. Pinning the height to it
            // shows an expanded row fully open on rebind without replaying the animation.
            holder.binding.linearLayoutForExpand.measure(0, 0)
            holder.binding.linearLayoutForExpand.layoutParams.height =
                holder.binding.linearLayoutForExpand.measuredHeight
            holder.binding.linearLayoutForExpand.alpha = 1f
        } else {
            memo = schedule.memo
            repeatRule = schedule.repeat
            alarm = schedule.alarm
            tz = schedule.timezoneNameAndDateTimeString
            holder.binding.linearLayoutForExpand.visibility = View.GONE
            // Zero height and alpha keep a recycled view from showing a previous row's open detail
            // area.
            holder.binding.linearLayoutForExpand.layoutParams.height = 0
            holder.binding.linearLayoutForExpand.alpha = 0f
        }
        val title = formatter.buildTitleSpannable(
            summary,
            memo,
            repeatRule,
            alarm,
            tz,
            memoDrawables[position],
            repeatDrawables[position],
            alarmDrawables[position],
            timezoneDrawables[position],
            dummyIcon
        )
        holder.binding.textViewSummary.setText(title)
    }

    /**
     * Theme 0 and theme 1 each set all seven colors and four icon ids, and the preference defaults
     * to 1 when absent. Any other stored value leaves them at 0. The shared edit, delete and
     * detail icons are tinted afterwards with palette.titleColor in every case.
     */
    private fun loadThemeColors() {
        val theme = context
            .getSharedPreferences("preference", Context.MODE_PRIVATE)
            .getInt("widgetTheme", 1)
        when (theme) {
            0 -> {
                primaryTextColor = Color.parseColor("#dddddd")
                mutedTextColor = Color.parseColor("#5c5c5c")
                titleColor = Color.parseColor("#8e8e8e")
                hintColor = Color.parseColor("#cfcfcf")
                accentColor = Color.parseColor("#00dd55")
                surfaceColor = Color.parseColor("#303030")
                headerBackgroundColor = Color.parseColor("#333333")
                memoIconRes = my.Frank.R.drawable.ic_popup_memo_small
                syncIconRes = my.Frank.R.drawable.ic_popup_sync_small
                reminderIconRes = my.Frank.R.drawable.ic_popup_reminder_small
                globeIconRes = my.Frank.R.drawable.globe_small_dark
            }

            1 -> {
                primaryTextColor = Color.parseColor("#343434")
                mutedTextColor = Color.parseColor("#a0a0a0")
                titleColor = Color.parseColor("#6c6c6c")
                hintColor = Color.parseColor("#4c4c4c")
                accentColor = Color.parseColor("#00af27")
                surfaceColor = Color.parseColor("#ffffff")
                headerBackgroundColor = Color.parseColor("#fdfdfd")
                memoIconRes = my.Frank.R.drawable.ic_popup_memo_small_light
                syncIconRes = my.Frank.R.drawable.ic_popup_sync_small_light
                reminderIconRes = my.Frank.R.drawable.ic_popup_reminder_small_light
                globeIconRes = my.Frank.R.drawable.globe_small_light
            }
        }
        editIcon?.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(palette.titleColor, BlendModeCompat.SRC_ATOP)
        )
        deleteIcon?.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(palette.titleColor, BlendModeCompat.SRC_ATOP)
        )
        detailIcon?.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(palette.titleColor, BlendModeCompat.SRC_ATOP)
        )
    }

    /**
     * Sets useGoogleColor to true only when the settings cursor has rows, currentCalendar is 1 and
     * the useGoogleCalendarColor column reads 1. The !! makes a null instance or cursor throw
     * NullPointerException. The cursor is closed on the normal path.
     */
    private fun loadCalendarColorSetting() {
        val cursor = SettingDatabase.getInstance(context)?.getSettings()!!
        if (cursor.count > 0) {
            if (preferences.getInt("currentCalendar", 0) == 1) {
                if (cursor.getInt(cursor.getColumnIndexOrThrow("useGoogleCalendarColor")) == 1) {
                    useGoogleColor = true
                }
            }
        }
        cursor.close()
    }

    /**
     * Does nothing unless the context is a Frank whose calendar is visible, and then refreshes
     * both the calendar and the event list.
     */
    private fun refreshMainView() {
        val frank = context as? Frank
        if (frank != null && frank.isCalendarVisible()) {
            frank.refreshCalendar()
            frank.refreshEventList()
        }
    }

    /**
     * Shows a blocking dialog, flips scheduleSearchMode between 0 and 1 on Dispatchers.IO, reruns
     * the search, and then replaces the list on the main thread. A missing preference reads as 1
     * and so becomes 0. commit writes synchronously, so the new mode is stored before the query
     * runs.
     */
    fun toggleSearchMode(searchFragment: SearchFragment?, query: String?) {
        val blockingDialogFragment = BlockingDialogFragment()
        blockingDialogFragment.show(fragmentSearchResult.childFragmentManager, null)
        lifecycleScope.launch(Dispatchers.IO) {
            // flip between the two search modes
            val mode = if (preferences.getInt("scheduleSearchMode", 1) == 0) 1 else 0
            val editor = preferences.edit()
            editor.putInt("scheduleSearchMode", mode)
            editor.commit()
            val list = repository.searchSchedules(query)
            launch(Dispatchers.Main) {
                // The new mode also becomes viewMode, which bind checks for the check-box rules.
                replaceItems(list, mode)
                searchFragment?.updateResultCount(1, repository.summarize(items))
                // dismissAllowingStateLoss still dismisses if the host has already saved its
                // state.
                blockingDialogFragment.dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Inserts loaded rows next to the first item (addUpper) or before the last item, then moves
     * that item's date range and title. This expects the list to start and end with the range rows
     * that ArrowItemHolder shows. An empty list throws on the index access.
     */
    fun addDatabaseScheduleInfo(addUpper: Boolean, items: List<ListItemSchedule>) {
        val calendar = Calendar.getInstance()
        calendar.clear()
        if (addUpper) {
            // Inserting at 1 keeps the range row at index 0.
            this.items.addAll(1, items)
            calendar.timeInMillis = this.items[0].begin
            // The new begin is six months earlier. Example: a begin of Jul 15 becomes Jan 15, and
            // the title shows that date.
            calendar.add(Calendar.MONTH, -6)
            this.items[0].begin = calendar.timeInMillis
            this.items[0].title =
                resources.getString(
                    my.Frank.R.string.showing_events_since_nDate,
                    formatter.formatDateFromMillis(calendar.timeInMillis)
                )
            calendar.add(Calendar.MONTH, 6)
            // Field 5 is Calendar.DATE. Continuing the example, Jan 15 plus six months is Jul 15,
            // and minus one day makes the end Jul 14, the day before the old begin.
            calendar.add(5, -1)
            this.items[0].end = calendar.timeInMillis
            notifyItemRangeInserted(1, items.size)
            notifyItemChanged(0)
        } else {
            // Inserting at size - 1 keeps the range row last.
            this.items.addAll(this.items.size - 1, items)
            calendar.timeInMillis = this.items[this.items.size - 1].end
            calendar.add(Calendar.MONTH, 6)
            this.items[this.items.size - 1].end = calendar.timeInMillis
            this.items[this.items.size - 1].title =
                resources.getString(
                    my.Frank.R.string.showing_events_until_nDate,
                    formatter.formatDateFromMillis(calendar.timeInMillis)
                )
            calendar.add(Calendar.MONTH, -6)
            // Example: an end of Mar 15 becomes Sep 15 and the title shows it. Going back six
            // months gives Mar 15, and one day more makes the begin Mar 16.
            calendar.add(5, 1)
            this.items[this.items.size - 1].begin = calendar.timeInMillis
            // With 5 items and 3 new ones the size becomes 8, so the range starts at 8 - 1 - 3 =
            // 4, the old last index where the new rows now sit.
            notifyItemRangeInserted(this.items.size - 1 - items.size, items.size)
            notifyItemChanged(this.items.size - 1)
        }
    }

    /**
     * Positions are sorted and removed from the highest down, so each removal leaves the lower
     * positions valid. Repeated positions are skipped through last, and positions at or past the
     * end are ignored. Each removal is notified at once, in the same descending order.
     */
    fun removeItemsAt(deletedItemsPos: ArrayList<Int>) {
        if (deletedItemsPos.size > 0) {
            deletedItemsPos.sort()
            var last = -1
            var i = deletedItemsPos.size - 1
            while (i >= 0) {
                val p = deletedItemsPos[i]
                if (last != p) {
                    if (p < items.size) {
                        items.removeAt(p)
                        notifyItemRemoved(p)
                    }
                    last = p
                }
                i--
            }
            // Removals can leave a header with no rows under it, and this pass drops such headers.
            removeEmptyHeaders()
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row. mode is stored as viewMode, which bind
     * reads.
     */
    fun replaceItems(items: List<ListItemSchedule>, mode: Int) {
        this.items.clear()
        this.items.addAll(items)
        viewMode = mode
        notifyDataSetChanged()
    }

    /**
     * Takes a snapshot of the current list before switching to Dispatchers.Main, so the diff
     * compares the old contents against newItems. The snapshot is taken on the caller's
     * dispatcher.
     */
    suspend fun syncItems(newItems: List<ListItemSchedule>) {
        val oldItems = items.toMutableList()
        withContext(Dispatchers.Main) {
            updateItems(oldItems, newItems)
        }
    }

    /**
     * The diff is computed against the snapshot before items is replaced, and dispatchUpdatesTo
     * runs after, so the notifications describe a list the adapter already holds. calculateDiff
     * runs on the main thread here.
     */
    private fun updateItems(list: List<ListItemSchedule>, list1: List<ListItemSchedule>) {
        val diffResult = DiffUtil.calculateDiff(ScheduleDiffCallback(list, list1))
        items.clear()
        items.addAll(list1)
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Deletes a single schedule through ScheduleActionDialog. Callers pass type 0 from
     * onDeleteClick and type 2 from onDeleteChoice. The dialog receives the live items list.
     */
    private fun deleteSchedule(
        eventId: Long,
        title: String?,
        priority: String?,
        repeatRule: String?,
        begin: Long,
        duration: String?,
        type: Int,
        position: Int
    ) {
        val now = Calendar.getInstance().timeInMillis
        val actionDialog = ScheduleActionDialog(context, type, calendarType, 1, items)
        // On completion the callback marks a pending refresh, refreshes the main view and widgets,
        // drops the reported positions, and updates the search count and empty view. A null
        // removedPos leaves the list as it is.
        actionDialog.setCallback(object : ScheduleActionDialog.Callback {
            override fun onDeleted(summary: String, removedPos: ArrayList<Int>?) {
                BaseCalendarActivity.setPendingRefresh(true)
                refreshMainView()
                updateAllWidgets(context)
                if (removedPos != null) {
                    removeItemsAt(removedPos)
                }
                val frank = context as? Frank
                if (frank != null) {
                    val searchFragment = frank.findSearchFragment()
                    if (searchFragment != null) {
                        searchFragment.updateResultCount(1, repository.summarize(items))
                        // The empty view is shown once no rows remain at all, headers included.
                        searchFragment.resultFragment()?.showEmptyView(items.size <= 0, 1)
                    }
                }
                Toast.makeText(context, summary, Toast.LENGTH_LONG).show()
            }
        })
        // For calendarType 0 the delete runs through the dialog's delete. Any other calendar type
        // goes to confirmDelete with the child fragment manager.
        if (calendarType == 0) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = begin
            // A yes/no confirmation appears only for type 0 with no repeat rule. A recurring item,
            // or any call with type 2, calls delete at once and passes the rule so the dialog can
            // handle it.
            if (type == 0 && (repeatRule == null || repeatRule == "")) {
                AlertDialog.Builder(context)
                    .setTitle(resources.getString(my.Frank.R.string.delete_confirmation))
                    .setPositiveButton(resources.getString(my.Frank.R.string.yes)) { _: DialogInterface, _: Int ->
                        actionDialog.delete(
                            eventId, now, calendar.timeInMillis,
                            priority != null && priority == "S", type, null, title, position
                        )
                    }
                    .setNegativeButton(resources.getString(my.Frank.R.string.no), null)
                    .show()
            } else {
                actionDialog.delete(
                    eventId, now, calendar.timeInMillis,
                    priority != null && priority == "S", type, repeatRule, title, position
                )
            }
        } else {
            // Here begin and duration are passed as received, along with the priority string
            // itself instead of the "S" flag.
            actionDialog.confirmDelete(
                childFragmentManager, eventId, title, priority, repeatRule, now, begin, duration, position
            )
        }
    }

    /**
     * The casts rely on onCreateViewHolder having built the holder class that matches the same
     * itemType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val schedule = items[position]
        when (getItemViewType(position)) {
            0 -> (holder as HeaderHolder).bind(schedule)
            2 -> (holder as ArrowItemHolder).bind(schedule)
            else -> {
                val scheduleHolder = holder as ScheduleHolder
                boundHolders.append(position, scheduleHolder)
                scheduleHolder.bind(schedule)
            }
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val binding = ListItemScheduleHeaderBinding.inflate(
                    LayoutInflater.from(viewGroup.context),
                    viewGroup,
                    false
                )
                HeaderHolder(binding)
            }

            2 -> {
                val binding = ListItemScheduleDateRangeExpanderBinding.inflate(
                    LayoutInflater.from(viewGroup.context),
                    viewGroup,
                    false
                )
                ArrowItemHolder(binding)
            }

            else -> {
                val binding = DailyTaskListItemBinding.inflate(
                    LayoutInflater.from(viewGroup.context),
                    viewGroup,
                    false
                )
                ScheduleHolder(binding)
            }
        }
    }

    /**
     * Styled once at creation with the adapter's colors. Because loadThemeColors runs only in
     * init, those colors stay fixed for the adapter's life.
     */
    inner class HeaderHolder(val binding: ListItemScheduleHeaderBinding) :
        RecyclerView.ViewHolder(binding.rootLayoutAlias) {

        init {
            initStyle()
        }

        private fun initStyle() {
            binding.rootLayoutAlias.setBackgroundColor(headerBackgroundColor)
            binding.textView.setTextColor(primaryTextColor)
            binding.textView.setTypeface(null, Typeface.NORMAL)
        }

        fun bind(item: ListItemSchedule) {
            // A null title keeps whatever text the recycled view already showed.
            item.title?.let { binding.textView.text = HtmlCompat.fromHtml(it, 0) }
        }
    }

    /**
     * Range row at either end of the list. A tap loads six more months in its direction.
     */
    inner class ArrowItemHolder(val binding: ListItemScheduleDateRangeExpanderBinding) :
        RecyclerView.ViewHolder(binding.container), View.OnClickListener {

        init {
            initView()
            binding.container.setOnClickListener(this)
        }

        private fun initView() {
            binding.container.setBackgroundColor(headerBackgroundColor)
            binding.textView.setTextColor(primaryTextColor)
            binding.textView.setTypeface(null, Typeface.ITALIC)
        }

        fun bind(item: ListItemSchedule) {
            var icon: Drawable? = null
            // The row at position 0 points up, and every other arrow row points down.
            if (bindingAdapterPosition == 0) {
                icon = ResourcesCompat.getDrawable(resources, my.Frank.R.drawable.arrow_pointing_to_up, null)
            } else {
                icon = ResourcesCompat.getDrawable(resources, my.Frank.R.drawable.arrow_pointing_to_down, null)
            }
            if (icon != null) {
                icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
                icon.setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(primaryTextColor, BlendModeCompat.SRC_ATOP)
                )
            }
            binding.textView.setCompoundDrawablesRelative(icon, null, null, null)
            // 6 dp in pixels, so density 3 gives 18 px of space between the arrow and the text.
            binding.textView.compoundDrawablePadding = (6 * resources.displayMetrics.density).toInt()
            binding.textView.text = item.title
            // An item id of -2 replaces the text with the progress bar. Any other id shows the
            // text.
            if (item.id == -2) {
                binding.textView.visibility = View.GONE
                binding.progressBar.visibility = View.VISIBLE
            } else {
                binding.textView.visibility = View.VISIBLE
                binding.progressBar.visibility = View.GONE
            }
        }

        /**
         * Acts only when the clicked view's id is R.id.root. The current search query, if a search
         * fragment exists, limits the load. The row at position 0 loads with addUpper true, and
         * any other arrow row appends at the bottom.
         */
        override fun onClick(view: View) {
            if (view.id == my.Frank.R.id.root) {
                val position = bindingAdapterPosition
                var search: String? = null
                val frank = context as? Frank
                if (frank != null) {
                    frank.findSearchFragment()?.let {
                        search = it.currentQuery()
                    }
                }
                if (position == 0) {
                    loadEventAndOpen(
                        items[position].begin,
                        items[position].end,
                        search,
                        true
                    )
                } else {
                    loadEventAndOpen(
                        items[position].begin,
                        items[position].end,
                        search,
                        false
                    )
                }
            }
        }

        /**
         * Searches the repository on Dispatchers.IO with the arrow item's own begin and end. It
         * then inserts the result on the main thread through addDatabaseScheduleInfo, which also
         * shifts that arrow's range by six months. The blocking dialog covers the whole load.
         */
        private fun loadEventAndOpen(begin: Long, end: Long, search: String?, mode: Boolean) {
            val blockingDialogFragment = BlockingDialogFragment()
            blockingDialogFragment.show(
                fragmentSearchResult.childFragmentManager,
                null
            )
            lifecycleScope.launch(Dispatchers.IO) {
                val listItemSchedules = repository.searchSchedules(search, begin, end)
                withContext(Dispatchers.Main) {
                    addDatabaseScheduleInfo(mode, listItemSchedules)
                    blockingDialogFragment.dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * Schedule row. The shortcut click is wired once at creation. All other listeners are rewired
     * on each bind with that bind's item and position.
     */
    inner class ScheduleHolder(val binding: DailyTaskListItemBinding) :
        RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        init {
            binding.imageViewShortcut.setOnClickListener(this)
            applyColors()
        }

        private fun applyColors() {
            // Applied once at creation: for any widget theme other than 1, the shortcut image gets
            // a flat light color filter.
            val currentTheme: Int = gate
            if (currentTheme != 1) {
                binding.imageViewShortcut.setColorFilter(Color.parseColor("#f0f0f0"))
            }
        }

        /**
         * Reads the widget theme through getWidgetThemeFromPrefs on every access.
         */
        private val gate: Int
            get() = getWidgetThemeFromPrefs(context)

        /**
         * Order matters here. The caches are filled before bindItem reads them, the priority text
         * is set before its color is derived from it, and the view-mode rules run after bindItem
         * so they can override its contents color.
         */
        fun bind(item: ListItemSchedule) {
            val position = bindingAdapterPosition
            ensureDrawables(position)
            binding.root.setBackgroundColor(surfaceColor)
            binding.imageViewLocation.setImageResource(my.Frank.R.drawable.map_app)
            binding.imageViewMemo.setImageResource(memoIconRes)
            binding.imageViewRepeat.setImageResource(syncIconRes)
            binding.imageViewAlarm.setImageResource(reminderIconRes)
            binding.imageViewTimezone.setImageResource(globeIconRes)
            binding.textViewPriority.text = item.rank
            binding.textViewPriority.setTextColor(
                formatter.priorityColor(binding.textViewPriority.text.toString())
            )
            binding.includeBottomBar.buttonEdit.setTextColor(palette.titleColor)
            binding.includeBottomBar.buttonDelete.setTextColor(palette.titleColor)
            // Rows with accessLevel 200 turn the edit button into a "details" button and hide
            // delete. All other rows get edit and delete with their shared icons.
            if (item.accessLevel == 200) {
                // The detail icon is swapped in only when the button's current start drawable has
                // a constant state and it differs from the detail icon's.
                if (binding.includeBottomBar.buttonEdit.compoundDrawablesRelative[0].constantState != null &&
                    binding.includeBottomBar.buttonEdit.compoundDrawablesRelative[0].constantState != detailIconOf()?.constantState
                ) {
                    binding.includeBottomBar.buttonEdit.setCompoundDrawablesRelative(
                        detailIconOf(),
                        null,
                        null,
                        null
                    )
                }
                binding.includeBottomBar.buttonEdit.text = resources.getString(my.Frank.R.string.details)
                binding.includeBottomBar.buttonDelete.visibility = View.GONE
            } else {
                binding.includeBottomBar.buttonEdit.text = resources.getString(my.Frank.R.string.edit)
                binding.includeBottomBar.buttonEdit.setCompoundDrawablesRelative(
                    editIconOf(),
                    null,
                    null,
                    null
                )
                binding.includeBottomBar.buttonDelete.text = resources.getString(my.Frank.R.string.delete)
                binding.includeBottomBar.buttonDelete.setCompoundDrawablesRelative(
                    deleteIcon,
                    null,
                    null,
                    null
                )
                binding.includeBottomBar.buttonDelete.visibility = View.VISIBLE
            }
            // A holiday with rank "V" gets its title in red through HTML. Holidays hide the check
            // box and bottom bar with GONE but make the priority INVISIBLE, so its space stays in
            // the layout.
            if (item.isHoliday) {
                if (item.rank == "V") {
                    binding.textViewContents.text = HtmlCompat.fromHtml(
                        "<font color='#ff3535'>" + item.title + "</font>",
                        0
                    )
                } else {
                    binding.textViewContents.text = item.title
                }
                binding.checkBoxCheck.visibility = View.GONE
                binding.textViewPriority.visibility = View.INVISIBLE
                binding.includeBottomBar.root.visibility = View.GONE
            } else {
                binding.textViewContents.text = item.title
                binding.checkBoxCheck.visibility = View.VISIBLE
                binding.textViewPriority.visibility = View.VISIBLE
                binding.includeBottomBar.root.visibility = View.VISIBLE
            }
            // The location is underlined through HTML, and a null or empty location hides its row.
            if (!item.location.isNullOrEmpty()) {
                binding.textViewLocation.text = HtmlCompat.fromHtml(
                    "<u>" + item.location + "</u>",
                    0
                )
                binding.linearLayoutLocation.visibility = View.VISIBLE
            } else {
                binding.linearLayoutLocation.visibility = View.GONE
            }

            // These texts are only set when non-null. A null leaves the recycled view's old text,
            // but bindItem hides that line for null or empty values.
            if (item.alarm != null) {
                binding.textViewAlarm.text = item.alarm
            }
            if (item.repeat != null) {
                binding.textViewRepeat.text = item.repeat
            }
            if (item.memo != null) {
                binding.textViewMemo.text = item.memo
            }
            if (item.timezoneNameAndDateTimeString != null) {
                binding.textViewTimezone.text = item.timezoneNameAndDateTimeString
            }

            // animation draw
            if (binding.root.animation != null && animationPlayed) {
                animationPlayed = false
                binding.root.clearAnimation()
            }
            // Blinks shortcut rows from full to 0.1 alpha over 850 ms. With repeatCount 3 and
            // repeatMode 2 (Animation.REVERSE) it runs four passes, about 3.4 s, and ends back at
            // full alpha.
            if (item.isShortcut) {
                val animation: Animation =
                    AlphaAnimation(1.0f, 0.1f)
                animation.duration = 850
                animation.repeatCount = 3
                animation.repeatMode = 2
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        shortcutAnimating = true
                    }

                    override fun onAnimationEnd(animation: Animation) {
                        shortcutAnimating = false
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                // The blink starts only when no other row is blinking, and the host is told which
                // view is animating before it starts.
                if (!shortcutAnimating) {
                    val frank = context as? Frank
                    frank?.setViewListViewShortcutAnimating(binding.root)
                    binding.root.startAnimation(animation)
                }
            }

            // content update
            binding.checkBoxCheck.isChecked = item.isChecked
            // isChecked is set first so bindItem and the tint below see the current state.
            bindItem(position, this, item)
            // With the theme tint (no Google color and a nonzero calendarType), the check box uses
            // the theme's control colors. Otherwise it takes the item's own color.
            if (!useGoogleColor && calendarType != 0) {
                tintCheckBox(binding.checkBoxCheck)
            } else {
                setCheckBoxTint(binding.checkBoxCheck, item.color)
            }
            binding.imageViewShortcut.visibility = View.VISIBLE
            // In view mode 0 the check box shows only for rows with no repeat rule, a rank other
            // than "S" and no holiday. Hidden rows that are neither holiday nor "S" show their
            // contents in the item color when Google color or calendarType 0 applies.
            if (viewMode == 0) {
                if ((item.repeat == null || item.repeat == "") && item.rank != "S" && !item.isHoliday) {
                    binding.checkBoxCheck.visibility = View.VISIBLE
                } else {
                    binding.checkBoxCheck.visibility = View.GONE
                    if (!item.isHoliday && item.rank != "S" && (useGoogleColor || calendarType == 0)) {
                        binding.textViewContents.setTextColor(item.color)
                    }
                }
            }
            // These listeners capture the item and position of this bind, so they are replaced on
            // every rebind.
            binding.root.setOnClickListener { onItemClick(item, position) }
            binding.checkBoxCheck.setOnClickListener { onCheckClick(item, position) }
            binding.textViewLocation.setOnClickListener { onMapClick() }
            binding.includeBottomBar.buttonEdit.setOnClickListener {
                onEditClick(
                    item,
                    position
                )
            }
            binding.includeBottomBar.buttonDelete.setOnClickListener {
                onDeleteClick(
                    item,
                    position
                )
            }
        }

        /**
         * All four states map to the same color, so the box keeps one tint whether checked or
         * pressed.
         */
        private fun setCheckBoxTint(box: CheckBox, color: Int) {
            var list: ColorStateList? = null
            val states: Array<IntArray> = arrayOf(
                intArrayOf(android.R.attr.state_checked, android.R.attr.state_pressed),
                intArrayOf(-android.R.attr.state_checked, android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            )
            val colors = intArrayOf(color, color, color, color)
            list = ColorStateList(states, colors)
            box.buttonTintList = list
        }

        /**
         * A delete from a checked row first collects every checked position. With fewer than two,
         * only this row is checked, so it is deleted alone with type 0. With two or more, a
         * single-choice dialog offers this row only or all checked rows, with the first choice
         * preselected.
         */
        private fun onDeleteClick(item: ListItemSchedule, position: Int) {
            if (binding.checkBoxCheck.isChecked) {
                // fetch checked position
                val checkedItemsPosition = ArrayList<Int>()
                for (i in items.indices) {
                    if (items[i].isChecked) {
                        checkedItemsPosition.add(i)
                    }
                }
                if (checkedItemsPosition.size < 2) {
                    deleteSchedule(
                        item.id, item.title, item.rank, item.repeat,
                        item.begin, item.syncId, 0, position
                    )
                } else {
                    AlertDialog.Builder(
                        context
                    ).setTitle(resources.getString(my.Frank.R.string.delete_schedules))
                        .setSingleChoiceItems(
                            arrayOf<CharSequence>(
                                resources.getString(my.Frank.R.string.delete_this_schedule_only),
                                resources.getString(
                                    my.Frank.R.string.delete_all_checked_schedules_of_this_list
                                )
                            ), 0, null
                        )
                        .setPositiveButton(
                            resources.getString(my.Frank.R.string.ok)
                        ) { dialog: DialogInterface, which: Int ->
                            onDeleteChoice(
                                item,
                                position,
                                checkedItemsPosition.size,
                                checkedItemsPosition,
                                dialog,
                                which
                            )
                        }
                        .setNegativeButton(resources.getString(my.Frank.R.string.cancel), null)
                        .show()
                }
            } else {
                deleteSchedule(
                    item.id, item.title, item.rank, item.repeat,
                    item.begin, item.syncId, 0, position
                )
            }
        }

        /**
         * Reads the choice from the dialog list's checked position. Choice 0 deletes this row
         * alone with type 2. Choice 1 deletes every checked row through one ScheduleActionDialog
         * of type 1, which is told the checked count.
         */
        private fun onDeleteChoice(
            item: ListItemSchedule,
            position: Int,
            checkedCount: Int,
            checkedItemsPosition: ArrayList<Int>,
            dialog: DialogInterface,
            which: Int
        ) {
            val alertDialog = dialog as AlertDialog
            if (alertDialog.listView.checkedItemPosition == 0) {
                deleteSchedule(
                    item.id, item.title, item.rank, item.repeat,
                    item.begin, item.syncId, 2, position
                )
            } else if (alertDialog.listView.checkedItemPosition == 1) {
                val calendar = Calendar.getInstance()
                val actionDialog = ScheduleActionDialog(
                    context,
                    1,
                    calendarType,
                    checkedCount,
                    items
                )
                actionDialog.setCallback(object : ScheduleActionDialog.Callback {
                    // Same completion steps as the single delete in deleteSchedule: refresh, trim
                    // the reported positions, update the search count and show the summary toast.
                    override fun onDeleted(summary: String, removedPos: ArrayList<Int>?) {
                        BaseCalendarActivity.setPendingRefresh(true)
                        refreshMainView()
                        updateAllWidgets(context)
                        if (removedPos != null) {
                            removeItemsAt(removedPos)
                        }
                        val frank = context as? Frank
                        if (frank != null) {
                            val searchFragment = frank.findSearchFragment()
                            if (searchFragment != null) {
                                searchFragment.updateResultCount(
                                    1,
                                    repository.summarize(
                                        items
                                    )
                                )
                                searchFragment.resultFragment()?.showEmptyView(
                                    items.size <= 0,
                                    1
                                )
                            }
                        }
                        Toast.makeText(context, summary, Toast.LENGTH_LONG).show()
                    }
                })
                // One deleteChecked call is made per checked position, all sharing this dialog and
                // callback. The positions were gathered when delete was tapped, and each item is
                // read from items at call time.
                for (intValue in checkedItemsPosition) {
                    actionDialog.deleteChecked(
                        childFragmentManager,
                        items[intValue].id,
                        items[intValue].title,
                        items[intValue].rank,
                        items[intValue].repeat,
                        calendar.timeInMillis,
                        items[intValue].begin,
                        items[intValue].syncId, 1, position
                    )
                }
            }
        }

        /**
         * The host is notified of every tap, but holidays never expand. Expanding passes null
         * details so the summary shows only the time while expandAnimator opens the detail area.
         * Collapsing passes the detail strings and cached icons so they return inline in the
         * summary line.
         */
        private fun onItemClick(item: ListItemSchedule, position: Int) {
            (context as? Frank)?.onScheduleItemClicked()
            if (!item.isHoliday) {
                val expand = !item.isExpanded
                item.isExpanded = expand
                // update layout
                val summary = item.time
                var memo: String? = null
                var rule: String? = null
                var alarm: String? = null
                var preview: String? = null
                val memoDrawable = memoDrawables[position]
                val repeatDrawable = repeatDrawables[position]
                val alarmDrawable = alarmDrawables[position]
                val tzDrawable = timezoneDrawables[position]
                if (!expand) {
                    val color = mutedTextColor
                    // When collapsing a checked row, its inline icons are recolored muted before
                    // the summary is rebuilt.
                    if (item.isChecked) memoDrawable?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            color,
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    if (item.isChecked) repeatDrawable?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            color,
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    if (item.isChecked) alarmDrawable?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            color,
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    if (item.isChecked) tzDrawable?.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            color,
                            BlendModeCompat.SRC_ATOP
                        )
                    )
                    memo = item.memo
                    rule = item.repeat
                    alarm = item.alarm
                    preview = item.timezoneNameAndDateTimeString
                }
                val title = formatter.buildTitleSpannable(
                    summary,
                    memo,
                    rule,
                    alarm,
                    preview,
                    memoDrawable,
                    repeatDrawable,
                    alarmDrawable,
                    tzDrawable,
                    dummyIcon
                )
                binding.textViewSummary.text = title
                if (expand) {
                    // Both directions use the animation speed from BaseCalendarActivity for this
                    // context.
                    expandAnimator.expand(binding.linearLayoutForExpand, 1, BaseCalendarActivity.getAnimationSpeedFor(context), null)
                } else {
                    expandAnimator.collapse(binding.linearLayoutForExpand, 1, BaseCalendarActivity.getAnimationSpeedFor(context), null)
                }
            }
        }

        /**
         * Writes the flipped state on Dispatchers.IO in a new CoroutineScope, which is not tied to
         * the host's lifecycle. Only after the write returns does it set item.isChecked and
         * recolor the row on the main thread. The position is the one captured at bind time.
         */
        private fun onCheckClick(item: ListItemSchedule, position: Int) {
            val status = !item.isChecked
            CoroutineScope(Dispatchers.IO).launch {
                repository.updateCompletedStatus(item, status)
                withContext(Dispatchers.Main) {
                    item.isChecked = status
                    bindItem(position, this@ScheduleHolder, item)
                }
            }
        }

        private fun onMapClick() {
            try {
                // The query is the location text as currently displayed, turned into a plain
                // string and encoded for use in the URI.
                val gmmIntentUri = "geo:0,0?q=" + Uri.encode(binding.textViewLocation.text.toString())
                val mapIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(gmmIntentUri)
                )
                context.startActivity(mapIntent)
            } catch (e1: ActivityNotFoundException) {
                Toast.makeText(context, "Cannot find map app", Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Does nothing unless the context is a Frank. Otherwise it hands the row's fields, the
         * type from getScheduleType, the current time and the row position to the edit flow.
         */
        private fun onEditClick(item: ListItemSchedule, position: Int) {
            val frank = context as? Frank
            if (frank != null) {
                val calendar = Calendar.getInstance()
                scheduleEditor.editSchedule(
                    frank,
                    item.id,
                    item.accessLevel,
                    item.begin,
                    item.end,
                    item.title,
                    item.allDay,
                    item.isChecked,
                    item.syncId,
                    item.schedulePriority,
                    item.stringForSort,
                    item.dateForGetHeader,
                    getScheduleType(item),
                    calendar,
                    true,
                    position
                )
            }
        }

        /**
         * Only the shortcut image is handled. The position is read at click time, and that row's
         * date, id, begin and holiday flag are sent as extras when the schedule is opened.
         */
        override fun onClick(view: View) {
            val position = this.bindingAdapterPosition
            when (view.id) {
                my.Frank.R.id.imageViewShortcut -> {
                    val frank = context as? Frank
                    if (frank != null) {
                        formatter.prepareNavigation(frank)

                        // fetch day and date
                        val intent = Intent()
                        intent.putExtra("date", items[position].dateForGetHeader)
                        intent.putExtra("eventId", items[position].id)
                        intent.putExtra("eventBegin", items[position].begin)
                        intent.putExtra("isHoliday", items[position].isHoliday)
                        Logger.tag("dghoiewthwoiet").debug(
                            "dateForGetHeader: " + items[position].dateForGetHeader + " id: " + items[position].id + " begin: " + items[position].begin + " isHoliday: " + items[position].isHoliday
                        )
                        frank.openSchedule(1, items[position].id, intent)
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Compares the snapshot and new list for updateItems.
     */
    inner class ScheduleDiffCallback(
        private val oldItems: List<ListItemSchedule>,
        private val newItems: List<ListItemSchedule>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldItems.size
        override fun getNewListSize() = newItems.size
        /**
         * Identity here is ListItemSchedule's own equals.
         */
        override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean =
            oldItems[oldPosition] == newItems[newPosition]

        /**
         * Only the fields listed count. A change only in an unlisted field, such as repeat, syncId
         * or the timezone string, is reported as unchanged content, so the row is not rebound for
         * it.
         */
        override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
            val oldItem = oldItems[oldPosition]
            val newItem = newItems[newPosition]
            return oldItem.id == newItem.id && oldItem.title == newItem.title &&
                    oldItem.time == newItem.time && oldItem.isChecked == newItem.isChecked &&
                    oldItem.isExpanded == newItem.isExpanded && oldItem.isHoliday == newItem.isHoliday &&
                    oldItem.isShortcut == newItem.isShortcut && oldItem.accessLevel == newItem.accessLevel &&
                    oldItem.alarm == newItem.alarm && oldItem.allDay == newItem.allDay &&
                    oldItem.begin == newItem.begin && oldItem.color == newItem.color &&
                    oldItem.end == newItem.end && oldItem.location == newItem.location &&
                    oldItem.memo == newItem.memo && oldItem.rank == newItem.rank &&
                    oldItem.stringForSort == newItem.stringForSort && oldItem.itemType == newItem.itemType
        }
    }

}
