/*
 * Shows a scrollable multi-day timetable and keeps a cached list of events for a window of dates
 * around the visible range. Loads run on a background dispatcher through WeekEventLoader, one at a
 * time under loadMutex, and each load is given the previous list and returns its replacement. The
 * view then asks i() for each month's events, and that method filters a copy of the cache. When
 * the first visible day changes, j() extends the loaded window, and when the day count changes,
 * the seek bar handler does the same. Tapping an event builds a tooltip whose edit, delete and
 * check actions branch on calendarType (0 tasks, 1 device calendar) and on the event's column. The
 * view must be inflated in onViewCreated before any listener or loader touches weekTimetableView.
 */
package soltetec

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.RectF
import android.os.Bundle
import android.provider.CalendarContract
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.drive.upload.AttachmentManager
import app.binding.WeekTimetableBinding
import com.alamkanak.weekview.WeekTimetableView
import app.data.TaskCheckedListItem
import app.calendar.ScheduleActionDialog
import calendar.event.CalendarEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import loader.WeekEventLoader
import app.log.Logger
import my.Frank.R
import my.db.CalendarDatabase
import my.db.RoomDatabaseNonBackupData
import my.frank.BaseCalendarActivity
import my.frank.anniversary.view.AddAnniversaryMaterial
import my.Frank.Frank
import my.frank.AddTaskMaterial
import org.json.JSONObject
import tooltip.TooltipFactory
import app.calendar3.DateTextFormatter
import app.calendar3.EventLinePrefs
import app.calendar3.WidgetColorScheme
import util.clearTimeOfDay
import util.compareDates
import util.createAddScheduleIntent
import util.startBackgroundJobAsync
import app.schedule.viewmodel.ScheduleEditViewModel
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

/**
 * Implements the timetable view's listener interfaces, the tooltip callback and the seek bar
 * listener itself. bindListeners registers this same instance with the view and with the seek bar.
 */
class WeekViewFragment : Fragment(), WeekTimetableView.e_2, com.alamkanak.weekview.a_2.a_3,
    WeekTimetableView.f_2, WeekTimetableView.d_2,
    WeekTimetableView.c_2, TooltipFactory.Callback, SeekBar.OnSeekBarChangeListener,
    WeekTimetableView.i_2, WeekTimetableView.h_2 {

    /**
     * Inflated in onViewCreated from a light or dark layout chosen by theme, then added to
     * weekViewContainer. Any member that reads it earlier throws, which is why
     * getFirstVisibleDayCopy checks isInitialized.
     */
    private lateinit var weekTimetableView: WeekTimetableView
    private lateinit var viewModelMain: ScheduleEditViewModel
    /**
     * Set in onCreateView and cleared in onDestroyView. reloadEvents, loadEventsFrom, loadEvents
     * and setDateSliderVisibility check it for null, but several other methods use !! and assume
     * the view exists.
     */
    private var binding: WeekTimetableBinding ?= null
    /**
     * Holds the most recently built tooltip. Each event tap replaces it, and the delete, edit and
     * check actions hide or remove whichever one is current.
     */
    private var tooltip: TooltipFactory.TooltipView ?= null
    private val taskFormatter by lazy{ DateTextFormatter(requireContext())}
    private val prefs by lazy{ requireContext().getSharedPreferences("preference", Context.MODE_PRIVATE) }
    private val eventStore by lazy{ AttachmentManager(requireContext())}
    private var pendingCalendar: Calendar? = null
    private val tooltipAlignment = TooltipFactory.Alignment.DEFAULT
    private val density by lazy{ resources.displayMetrics.density}
    /**
     * Cached events for the loaded window. Only the loader replaces it and only goToDate clears
     * it, both under loadMutex. i() reads it through a copy.
     */
    private var events: ArrayList<CalendarEvent> ?= null
    /**
     * Runs one load at a time, so each load receives the list left by the previous one. goToDate
     * also takes it when clearing the cache.
     */
    private val loadMutex = Mutex()
    private var visibleStartMillis = 0L
    /**
     * loadedStartMillis and loadedEndMillis bound the dates already requested from the loader. j()
     * and onProgressChanged compare the visible range against them to decide whether another block
     * must be loaded.
     */
    private var loadedStartMillis = 0L
    private var loadedEndMillis = 0L
    // 0: tasks, 1: device calendar events
    private var calendarType = 0
    /**
     * Read from the "numberOfVisibleDaysForWeek" preference, default 7, and changed by the seek
     * bar, whose progress is this value minus one.
     */
    private var numberOfVisibleDays = 0
    // 1: light theme
    private var theme = 0
    /**
     * Despite their names, gridWidth, gridHeight and hourHeight hold colours taken from
     * WidgetColorScheme in applyTheme. gridWidth becomes the tooltip background for events whose
     * column is not -1, and hourHeight becomes the tooltip title colour.
     */
    private var gridWidth = 0
    private var gridHeight = 0
    private var headerTextColor = 0
    private var hourHeight = 0
    private var dividerColor = 0
    private var lastWidth = 0
    private var accentColor = 0
    /**
     * Repeat scope sent with the edit intent: 0 for only this event, 1 for following events, 2 for
     * all events, and -1 when the event is not treated as repeating. It must be set before
     * startEditIntent reads it.
     */
    private var updateRepeatCategory = 0
    private var syncEnabled = false
    private var restoredCalendar: Calendar ?= null

    override fun onTooltipFailed(view: TooltipFactory.TooltipView) {
    }

    /**
     * Starts deletion of one event through ScheduleActionDialog. Task events (calendarType 0)
     * without a repeat rule get a yes/no confirmation first. Repeating tasks go straight to
     * deleteSchedule with their rule, and device calendar events use the dialog's own delete flow.
     */
    private fun showDeleteConfirm(
        eventId: Int,
        title: String?,
        accessType: String?,
        rrule: String?,
        startTime: Long,
        syncId: String?,
        checkId: Long
    ) {
        // Created before the branch so that all three delete paths share the completion listener
        // below.
        val dialog = ScheduleActionDialog(requireContext(), 0, calendarType, 1, null)
        dialog.setOnCompleteListener(object : ScheduleActionDialog.OnCompleteListener {
            // After a completed delete: the shown tooltip is removed, the activity's result flag
            // is raised, a background job is started, the events are reloaded and the message from
            // the dialog is shown as a toast.
            override fun onComplete(message: String, list: ArrayList<*>) {
                tooltip?.takeIf { it.isShown }?.remove()
                BaseCalendarActivity.resultOk = true
                startBackgroundJobAsync(requireContext())
                reloadEvents()
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        })
        if (calendarType == 0) {
            val startCal = Calendar.getInstance()
            startCal.timeInMillis = startTime
            // True only when accessType is exactly "S". Both callers pass the event's colorKey in
            // this position.
            val isSelectOne = (accessType != null && accessType == "S")
            // A null rule means a single task, so the user confirms before deleting. With a rule,
            // deleteSchedule is called directly with that rule.
            if (rrule == null) {
                AlertDialog.Builder(requireContext())
                    .setTitle(resources.getString(R.string.delete_confirmation))
                    .setPositiveButton(resources.getString(R.string.yes), { _, _ ->
                        dialog.deleteSchedule(
                            eventId,
                            checkId,
                            startCal.timeInMillis,
                            isSelectOne,
                            0,
                            null,
                            title
                        )
                    })
                    .setNegativeButton(resources.getString(R.string.no), null).show()
            } else {
                dialog.deleteSchedule(
                    eventId, checkId,
                    startCal.timeInMillis, isSelectOne, 0, rrule, title
                )
            }
        } else {
            // Device calendar events go to showDeleteDialog, hosted in this fragment's child
            // fragment manager, with the sync id and recurrence rule read from the provider.
            val fragmentManager = childFragmentManager
            dialog.showDeleteDialog(
                fragmentManager,
                eventId,
                title,
                accessType,
                rrule,
                checkId,
                startTime,
                syncId
            )
        }
    }

    /**
     * Resets the loaded window so that it starts at calendar and spans numberOfVisibleDays days,
     * then loads that range as a fresh, non-scrolling request.
     */
    private fun loadEventsFrom(calendar: Calendar){
        if(binding == null) return
        syncEnabled = BaseCalendarActivity.isSyncEnabled()
        // Cloned so that the add() below does not move the caller's calendar.
        val startCal = calendar.clone() as Calendar
        visibleStartMillis = startCal.timeInMillis
        loadedStartMillis = visibleStartMillis
        // End is computed as a fixed day length times (days - 1). For example, with 7 visible days
        // it is 6 × 86,400,000 = 518,400,000 ms after the start.
        loadedEndMillis = visibleStartMillis + 24 * 60 *60 * 1000L * (numberOfVisibleDays -1)
        startCal.add(Calendar.DATE,numberOfVisibleDays - 1)
        loadEvents(visibleStartMillis, startCal.timeInMillis, false, false, -1, -1)
    }

    /**
     * Same window reset as loadEventsFrom, but it starts from the view's first visible day and
     * re-reads calendarType from preferences first, so a calendar switch made elsewhere applies on
     * the next reload.
     */
    fun reloadEvents(){
        if(binding == null) return
        calendarType = prefs.getInt("currentCalendar", 0)
        syncEnabled = BaseCalendarActivity.isSyncEnabled()
        val startCal = weekTimetableView.getFirstVisibleDay().clone() as Calendar
        visibleStartMillis = startCal.timeInMillis
        loadedStartMillis = visibleStartMillis
        loadedEndMillis = visibleStartMillis + 24 * 60 *60 * 1000L * (numberOfVisibleDays -1)
        startCal.add(Calendar.DATE,numberOfVisibleDays - 1)
        loadEvents(visibleStartMillis, startCal.timeInMillis, false, false, -1, -1)
    }

    private fun notifyMainScreen(){
        // Cloned before add() so that the view's own first-visible-day calendar is not changed.
        // The host receives the original as the start and the clone as the last day.
        val endCal = weekTimetableView.getFirstVisibleDay().clone() as Calendar
        endCal.add(Calendar.DATE,numberOfVisibleDays - 1)
        (context as Frank?)?.showDateRange(weekTimetableView.getFirstVisibleDay(), endCal)
    }

    /**
     * Copies colours from WidgetColorScheme into the colour fields, then picks the header, divider
     * and accent colours by theme. Only theme 1 sets the header and slider backgrounds; the other
     * theme leaves them as the layout defines.
     */
    private fun applyTheme(){
        val colors = WidgetColorScheme(requireContext())
        gridWidth = colors.enabledTextColor
        gridHeight = colors.subTextColor
        hourHeight = colors.titleColor
        Logger.logger.tag("vbhoiuery").debug("theme: $theme")
        if (theme == 1) {
            binding!!.headerLayout.setBackgroundColor(Color.WHITE)
            binding!!.dateSliderLayout.setBackgroundColor(Color.WHITE)
            headerTextColor = Color.parseColor("#747475")
            dividerColor = Color.parseColor("#c1c1c1")
            accentColor = Color.parseColor("#4986e7")
        } else {
            dividerColor = Color.parseColor("#5c5c5c")
            accentColor = Color.parseColor("#4986e7")
            headerTextColor = colors.iconColor
        }
        binding!!.divider.setBackgroundColor(dividerColor)
    }

    /**
     * Registers this fragment for every view callback it implements, including clicks, month
     * change, long presses, scroll and new-event taps, and also for the seek bar.
     */
    private fun bindListeners(){
        weekTimetableView.setOnEventClickListener(this)
        weekTimetableView.setMonthChangeListener(this)
        weekTimetableView.setEventLongPressListener(this)
        weekTimetableView.setEmptyViewLongPressListener(this)
        weekTimetableView.setScrollListener(this)
        weekTimetableView.setEmptyViewClickListener(this)
        weekTimetableView.setOnNewEventCLickListener(this)

        weekTimetableView.viewTreeObserver.addOnGlobalLayoutListener { // Redraw when the view width changes.
            // The first layout only records the width. A later layout with a different width
            // records the new width and calls q0 with the current first visible day. Layouts at an
            // unchanged width do nothing.
            if (lastWidth == 0 || lastWidth == weekTimetableView.width) {
                if (lastWidth == 0) {
                    lastWidth = weekTimetableView.width
                }
            } else {
                lastWidth = weekTimetableView.width
                weekTimetableView.q0(weekTimetableView.getFirstVisibleDay())
            }
        }
        binding!!.seekBarNumberOfVisibleDays.setOnSeekBarChangeListener(this)
    }

    /**
     * Restores the visible-day count from preferences and syncs the seek bar and its label to it.
     * It also starts the loaded window as a zero-length range at today's midnight, and shows or
     * hides the date slider from the "showDateSlider" preference, default shown.
     */
    private fun initViews(){
        val now = Calendar.getInstance()
        now.clearTimeOfDay()
        numberOfVisibleDays = prefs.getInt("numberOfVisibleDaysForWeek", 7)
        visibleStartMillis = now.timeInMillis
        loadedStartMillis = visibleStartMillis
        loadedEndMillis = visibleStartMillis
        // Progress is zero-based, so 7 days gives progress 6.
        binding!!.seekBarNumberOfVisibleDays.progress = numberOfVisibleDays - 1
        binding!!.textViewNumberOfVisibleDays.text = String.format(resources.getQuantityString(R.plurals.x_day, numberOfVisibleDays), numberOfVisibleDays)
        if(prefs.getBoolean("showDateSlider", true)){
            binding!!.dateSliderLayout.visibility = View.VISIBLE
        }else{
            binding!!.dateSliderLayout.visibility = View.GONE
        }
    }

    /**
     * Runs one loader pass for startMillis..endMillis and swaps its result into events. The
     * scrolling flag, the new-range flag and the removed-range bounds are passed through
     * unchanged. Callers pass -1 for the removed range on fresh loads, and on extensions they pass
     * the window as it was before the extension.
     */
    private fun loadEvents(
        startMillis: Long, endMillis: Long,
        isScrolling: Boolean, isNewRange: Boolean, startMillisOfRemovedRange: Long,
        endMillisOfRemovedRange: Long
    ) {
        // The local copy stays non-null inside the coroutine, so hiding the progress bar later
        // does not depend on the field.
        val binding = binding ?: return
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch(Dispatchers.Default)
        {
            // A new loader is built on every call with the current syncEnabled, calendarType and
            // accentColor, so changes to those fields apply to the next load.
            val loader = WeekEventLoader(requireContext(), syncEnabled, calendarType, accentColor)
            loadMutex.withLock {
                events = loader.load(events, startMillis, endMillis, isScrolling, isNewRange, startMillisOfRemovedRange, endMillisOfRemovedRange) as ArrayList<CalendarEvent>
            }
            // Back on the main thread after events has been replaced: the view's y0 is called and
            // the spinner is hidden.
            launch(Dispatchers.Main) {
                weekTimetableView.y0()
                binding.progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * False when no tooltip has been built yet.
     */
    fun isTooltipShown(): Boolean
    {
        return tooltip?.isShown ?: false
    }

    override fun onTooltipShown(view: TooltipFactory.TooltipView) {
    }

    override fun onTooltipHidden(view: TooltipFactory.TooltipView) {
    }

    /**
     * Handles a tap on an event: collects what the tooltip needs off the main thread, including
     * text, date range, description parts, attachments and whether attendees exist, then builds
     * and shows the tooltip on the main thread. The tooltip's edit, delete and check actions are
     * wired here.
     */
    override fun a(clickedEvent: CalendarEvent?, eventRect: RectF?, y: Float) {
        // Does nothing without an event or its rectangle. Events in columns -3 and -4 never get a
        // tooltip.
        if(clickedEvent == null || eventRect == null) return
        if(clickedEvent.column == -3 || clickedEvent.column == -4)return
        lifecycleScope.launch(Dispatchers.IO)
        {
            val resolver = requireContext().contentResolver
            // The horizontal centre of the tapped rectangle, and 65 dp below the tap's y. For
            // example, at density 2 and y = 300 the anchor y is 430 px.
            val anchor = Point(
                ((eventRect.left + eventRect.right) / 2).toInt(),
                (y + 65 * density).toInt()
            )
            val title = clickedEvent.title
            val colorKey = clickedEvent.colorKey
            val spannableText: Spannable
            // With a colorKey the text becomes "key title", and only the first character is
            // coloured with priorityColor. For example, key "A" and title "Lunch" give "A Lunch"
            // with "A" coloured.
            if(colorKey != null && colorKey.isNotEmpty())
            {
                val sp = SpannableString(colorKey + " " + title)
                sp.setSpan(ForegroundColorSpan(taskFormatter.priorityColor(colorKey)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableText = sp
            }else{
                spannableText = SpannableString(title)
            }
            // Any tooltip already on screen is hidden on the main thread before the new one is
            // built.
            if(tooltip?.isShown == true)
            {
                launch(Dispatchers.Main){ hideTooltip() }
            }
            // All-day events get no date text. Timed events get their start and end formatted by
            // taskFormatter.
            val dateText = if(clickedEvent.isAllDay)null
            else taskFormatter.formatDateRange(clickedEvent.startTime, clickedEvent.endTime)
            // Events in column -1 use their own slot value as the tooltip background; all others
            // use the themed colour in gridWidth.
            val width = if(clickedEvent.column == -1) clickedEvent.slot else gridWidth
            val description = clickedEvent.description
            var desc: String ?= null
            var attachments: List<*> ?= null
            // A non-empty description is split by eventStore into plain text and a JSON part, and
            // attachments are parsed from the JSON part. Otherwise both stay null.
            if(description != null && description.isNotEmpty())
            {
                val descriptionParts = eventStore.splitDescription(description)
                desc = descriptionParts.first as String?
                attachments = eventStore.parseAttachments(descriptionParts.second as JSONObject)
            }

            // Attendees are counted for this event id. use closes the cursor, and a null cursor
            // counts as no attendees.
            val attendeeCursor = resolver.query(CalendarContract.Attendees.CONTENT_URI, null, "${CalendarContract.Attendees.EVENT_ID} = ${clickedEvent.eventId}", null, null)
            val hasAttendees = attendeeCursor?.use {
                it.count > 0
            } ?: false

            launch(Dispatchers.Main) {
                val propertiesHolder = TooltipFactory.Builder().anchor(anchor, TooltipFactory.Gravity.BOTTOM)
                    .withArrow(true)
                    .alignment(tooltipAlignment)
                    .text(spannableText).withOverlay(true)
                    .maxWidth(resources.displayMetrics.widthPixels)
                    .withCallback(this@WeekViewFragment)
                    .withStyleId(if (theme == 1) R.style.ToolTipLayoutDefaultStyle_Custom else R.style.ToolTipLayoutDefaultStyle_CustomDark)
                    .backgroundColor(width).textColor(headerTextColor).titleColor(hourHeight)
                    .hasRepeatRule((clickedEvent.repeatRule != null && clickedEvent.repeatRule != ""))
                    .isRecurring(clickedEvent.isRecurring)
                    .location(clickedEvent.location)
                    .isAllDay(clickedEvent.isAllDay)
                    .dateText(dateText)
                    .description(desc, resources.getString(R.string.description), resources.getString(R.string.close))
                    .eventId(clickedEvent.eventId)
                    .attachments(attachments)
                    .hasAttendees(hasAttendees)
                    .fragmentManager(childFragmentManager)
                    .accessLevel(clickedEvent.accessLevel)
                    .onEditClick{
                        // Editing is done only when the host is a Frank activity, because every
                        // path here starts the editor through it with request code 1.
                        if (context is Frank) {
                            val event_Id = clickedEvent.eventId
                            // Column -2 events open the anniversary editor in modify mode instead
                            // of the task or schedule editor.
                            if (clickedEvent.column == -2) {//기념일
                                val intent =
                                    Intent(context, AddAnniversaryMaterial::class.java)
                                intent.putExtra("anniversaryId", event_Id)
                                intent.putExtra("addState", false)
                                BaseCalendarActivity.backPressed = true
                                (context as Frank).startActivityForResult(intent, 1)
                            } else {
                                when (calendarType) {
                                    1 -> {
                                        // Reset to 0 so that pressing OK without touching the
                                        // choices means "only this event", matching the
                                        // preselected index 0 below.
                                        updateRepeatCategory = 0
                                        // Looks up the provider row only to learn whether it
                                        // repeats and whether the tapped occurrence starts at the
                                        // series' DTSTART.
                                        val cursor = resolver.query(
                                            CalendarContract.Events.CONTENT_URI, arrayOf(
                                                CalendarContract.Events.DTSTART,
                                                CalendarContract.Events.RRULE
                                            ), "${CalendarContract.Events._ID} = $event_Id", null, null)
                                        var isRepeatedCalendar = false
                                        var isOriginalSchedule = false
                                        cursor.use {
                                            if (it?.moveToFirst() == true) {
                                                isRepeatedCalendar = it.getString(it.getColumnIndexOrThrow(CalendarContract.Events.RRULE)) != null
                                                // The tapped occurrence counts as the original only
                                                // when the series repeats and its DTSTART equals
                                                // this occurrence's start, to the millisecond.
                                                isOriginalSchedule = isRepeatedCalendar && (it.getLong(it.getColumnIndexOrThrow(CalendarContract.Events.DTSTART)) == clickedEvent.startTime.timeInMillis)
                                            }
                                        }
                                        // The scope choice is offered only for repeating events
                                        // whose accessLevel is not 200. The original occurrence
                                        // gets two options and any later occurrence gets three,
                                        // with "following events" added.
                                        if (isRepeatedCalendar && clickedEvent.accessLevel != 200) {
                                            val items = if (isOriginalSchedule) {
                                                arrayOf(
                                                    resources.getString(R.string.only_this_event),
                                                    resources.getString(R.string.all_events)
                                                )
                                            } else {
                                                arrayOf(
                                                    resources.getString(R.string.only_this_event),
                                                    resources.getString(R.string.following_events),
                                                    resources.getString(R.string.all_events)
                                                )
                                            }
                                            // An empty title is replaced by a placeholder string
                                            // in the dialog heading.
                                            val taskTitle: String = if (title == "") {
                                                resources.getString(R.string.no_title_with_parentheses)
                                            } else {
                                                title
                                            }
                                            // The chosen item is mapped back to
                                            // updateRepeatCategory by comparing its text with the
                                            // string resources. OK then builds the edit intent
                                            // from that value.
                                            AlertDialog.Builder(requireContext())
                                                .setTitle(resources.getString(R.string.edit_repeated_schedule) + " '" + taskTitle + "'")
                                                .setSingleChoiceItems(
                                                    items, 0
                                                ) { _, which ->
                                                    if (items[which] == resources.getString(R.string.only_this_event)) {
                                                        updateRepeatCategory = 0
                                                    } else if (items[which] == resources.getString(
                                                            R.string.following_events
                                                        )
                                                    ) {
                                                        updateRepeatCategory = 1
                                                    } else if (items[which] == resources.getString(
                                                            R.string.all_events
                                                        )
                                                    ) {
                                                        updateRepeatCategory = 2
                                                    }
                                                }
                                                .setPositiveButton(
                                                    resources.getString(R.string.ok)
                                                ) { _, _ ->
                                                    val intent = startEditIntent(clickedEvent, event_Id)
                                                    (context as Frank).startActivityForResult(intent, 1)
                                                }
                                                .setNegativeButton(resources.getString(R.string.cancel), null)
                                                .show()
                                        } else {
                                            // Non-repeating events, and events with accessLevel
                                            // 200, are edited with scope -1 and no dialog.
                                            updateRepeatCategory = -1
                                            val intent = startEditIntent(clickedEvent, event_Id)
                                            (context as Frank).startActivityForResult(intent, 1)
                                        }
                                    }
                                    // Tasks open AddTaskMaterial in modify mode with the task id
                                    // and the start date formatted as a dash-separated date.
                                    0 -> {
                                        val intent = Intent(context, AddTaskMaterial::class.java)
                                        intent.putExtra("addOrModify", "modify")
                                        intent.putExtra("dataId", event_Id)
                                        intent.putExtra(
                                            "savedTaskDate",
                                            taskFormatter.formatDashDateMillis(clickedEvent.startTime.timeInMillis)
                                        )
                                        BaseCalendarActivity.backPressed = true
                                        (context as Frank).startActivityForResult(intent, 1)
                                    }
                                }
                            }
                            // Runs after the editor or the scope dialog has been started. Only an
                            // on-screen tooltip is hidden.
                            tooltip?.takeIf { it.isShown }?.hide()
                        }
                    }
                    .onDeleteClick{
                        when (calendarType) {
                            // Reads the provider's sync id and recurrence rule for the event. If
                            // no row matches, no delete dialog appears, and the cursor is closed
                            // either way.
                            1 -> {
                                val id = clickedEvent.eventId
                                val cursor = requireContext().contentResolver.query(
                                    CalendarContract.Events.CONTENT_URI, arrayOf(
                                        CalendarContract.Events._SYNC_ID, CalendarContract.Events.RRULE),
                                    "${CalendarContract.Events._ID} = $id", null, null)
                                if(cursor != null)
                                {
                                    if(cursor.count > 0) {
                                        cursor.moveToFirst()
                                        // checkCal is the clicked occurrence's date at midnight in
                                        // the current zone. set() keeps the current time of day,
                                        // so clearTimeOfDay is needed afterwards. It is passed as
                                        // checkId.
                                        val checkCal = Calendar.getInstance()
                                        checkCal.set(clickedEvent.startTime[Calendar.YEAR], clickedEvent.startTime[Calendar.MONTH], clickedEvent.startTime[Calendar.DATE])
                                        checkCal.clearTimeOfDay()
                                        val rrule = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events.RRULE))
                                        showDeleteConfirm(clickedEvent.eventId, clickedEvent.title, clickedEvent.colorKey, rrule, clickedEvent.startTime.timeInMillis, cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Events._SYNC_ID)), checkCal.timeInMillis)
                                    }
                                    cursor.close()
                                }
                            }
                            0 -> {
                                val checkCal = Calendar.getInstance()
                                checkCal.set(clickedEvent.startTime[Calendar.YEAR], clickedEvent.startTime[Calendar.MONTH], clickedEvent.startTime[Calendar.DATE])
                                checkCal.clearTimeOfDay()
                                // Tasks use the event's own repeatRule; there is no provider
                                // lookup and no sync id.
                                showDeleteConfirm(clickedEvent.eventId, clickedEvent.title, clickedEvent.colorKey, clickedEvent.repeatRule, clickedEvent.startTime.timeInMillis, null, checkCal.timeInMillis)
                            }
                        }
                        EventLinePrefs.instance.setDirty(true)
                    }
                    .onCheckClick{
                        // Toggles the done state on IO. An unchecked event is marked and a checked
                        // one is unmarked, with separate stores for anniversaries (column -2),
                        // device events and tasks.
                        lifecycleScope.launch(Dispatchers.IO){
                            if (!clickedEvent.isChecked) {
                                when (calendarType) {
                                    1 -> {
                                        if (clickedEvent.column == -2) {
                                            CalendarDatabase.getInstance(requireContext())?.insertAnniversaryCheckedList(clickedEvent.eventId, clickedEvent.startTime.timeInMillis)
                                        } else {
                                            // For device events, an existing record for this id
                                            // and start has its flag set to 1. Otherwise a new
                                            // TaskCheckedListItem is inserted with flag 1.
                                            if(RoomDatabaseNonBackupData.getDatabase(requireContext()).getCheckedEventDao().findLatest(clickedEvent.eventId, clickedEvent.startTime.timeInMillis) != null)
                                                RoomDatabaseNonBackupData.getDatabase(requireContext()).getCheckedEventDao().updateTime(clickedEvent.eventId, clickedEvent.startTime.timeInMillis, 1)
                                            else RoomDatabaseNonBackupData.getDatabase(requireContext()).getCheckedEventDao().insertEvent(TaskCheckedListItem(clickedEvent.eventId, 1, null, clickedEvent.startTime.timeInMillis, 0, 0))
                                        }
                                    }
                                    0 -> {
                                        if (clickedEvent.column == -2) {
                                            CalendarDatabase.getInstance(requireContext())?.insertAnniversaryCheckedList(clickedEvent.eventId, clickedEvent.startTime.timeInMillis)
                                        } else {
                                            val database = CalendarDatabase.getInstance(requireContext())
                                            database?.addCheckedListEntry(clickedEvent.eventId, clickedEvent.startTime.timeInMillis)
                                        }
                                    }
                                }
                            } else {
                                when (calendarType) {
                                    1 -> {
                                        if (clickedEvent.column == -2) {
                                            CalendarDatabase.getInstance(requireContext())?.deleteAnniversaryCheckedListByDate(clickedEvent.eventId, clickedEvent.startTime.timeInMillis)
                                        } else {
                                            val checkedDao = RoomDatabaseNonBackupData.getDatabase(requireContext()).getCheckedEventDao()
                                            // Unchecking a device event sets the record's flag to
                                            // 0 instead of deleting the record.
                                            checkedDao.updateTime(clickedEvent.eventId, clickedEvent.startTime.timeInMillis, 0)
                                        }
                                    }
                                    0 -> {
                                        if (clickedEvent.column == -2) {
                                            CalendarDatabase.getInstance(requireContext())?.deleteAnniversaryCheckedListByDate(clickedEvent.eventId, clickedEvent.startTime.timeInMillis)
                                        } else {
                                            val database = CalendarDatabase.getInstance(requireContext())
                                            database?.removeCheckedDate(clickedEvent.eventId, clickedEvent.startTime.timeInMillis)
                                        }
                                    }
                                }
                            }
                            // UI work after the write goes back to the main thread: reload, mark
                            // EventLinePrefs dirty and hide the tooltip.
                            launch(Dispatchers.Main){
                                reloadEvents()
                                EventLinePrefs.instance.setDirty(true)
                                tooltip?.takeIf{ it.isShown }?.hide()
                            }
                        }
                    }
                tooltip = TooltipFactory.create(context,
                    propertiesHolder.build()
                )
                tooltip?.show()
            }
        }
    }

    /**
     * Builds the schedule editor intent for an existing event. It carries the start, end, id,
     * access level and the current updateRepeatCategory, so that field must already hold the
     * chosen scope.
     */
    private fun startEditIntent(event: CalendarEvent, eventId: Int): Intent
    {
        val intent = createAddScheduleIntent(requireContext())
        intent.putExtra("isEditMode", true)
        intent.putExtra(
            "eventDateTimeDtstartInMillis",
            event.startTime.timeInMillis
        )
        intent.putExtra("eventDateTimeDtendInMillis", event.endTime.timeInMillis)
        intent.putExtra("eventId", eventId)
        intent.putExtra("accessLevel", event.accessLevel)
        intent.putExtra("updateRepeatEventCategory", updateRepeatCategory)
        BaseCalendarActivity.backPressed = true
        return intent
    }

    override fun q(event: CalendarEvent?, eventRect: RectF?) {
    }

    override fun k(time: Calendar?) {
    }

    /**
     * Returns new CalendarEvent copies of the cached events whose start is in newYear and month
     * newMonth, where newMonth is one-based. For example, newMonth 3 matches Calendar.MONTH 2
     * (March). An empty or null cache gives an empty list.
     */
    override fun i(
        newYear: Int,
        newMonth: Int
    ): ArrayList<CalendarEvent> {
        Logger.logger.tag("csdfsdf").debug("onMonthChange()")
        val matchedEvents: ArrayList<CalendarEvent> = ArrayList()
        // The loop iterates a snapshot copy, so a cache cleared during iteration does not affect
        // it.
        val eventsCopy: ArrayList<CalendarEvent> = ArrayList()
        events?.let {
            eventsCopy.addAll(it)
            Logger.logger.tag("csdfsdf").debug("events size: " + it.size)
        }
        for (event in eventsCopy) {
            if (event.startTime[Calendar.MONTH] == newMonth - 1 &&
                event.startTime[Calendar.YEAR] == newYear
            ) {
                val startTime = event.startTime.clone() as Calendar
                // All-day events in column -1 are read in UTC. This sets the zone on both the
                // cached event's calendars and the clones.
                if (event.isAllDay && event.column == -1) {
                    event.startTime.timeZone = TimeZone.getTimeZone("UTC")
                    startTime.timeZone = TimeZone.getTimeZone("UTC")
                }
                var endTime = event.endTime.clone() as Calendar
                if (event.isAllDay && event.column == -1) {
                    event.endTime.timeZone = TimeZone.getTimeZone("UTC")
                    endTime.timeZone = TimeZone.getTimeZone("UTC")
                    // The end is moved back one day and clamped to the start. For example, an
                    // all-day span from the 10th 00:00 to the 11th 00:00 UTC becomes the 10th to
                    // the 10th.
                    endTime.add(Calendar.DATE, -1)
                    if(endTime < startTime){
                        endTime = startTime.clone() as Calendar
                    }
                }
                // Every calendar passed to the constructor is a fresh clone. slot is not a
                // constructor argument, so it is copied separately.
                val matchedEvent = CalendarEvent(event.eventId,
                    event.title,
                    event.location,
                    startTime.clone() as Calendar,
                    endTime.clone() as Calendar,
                    startTime.clone() as Calendar,
                    endTime.clone() as Calendar,
                    event.isAllDay,
                    event.column,
                    event.isChecked,
                    event.colorKey,
                    event.repeatRule,
                    event.isRecurring,
                    event.subtitle,
                    event.description,
                    event.accessLevel
                )
                matchedEvent.slot = event.slot
                matchedEvents.add(matchedEvent)
            }
        }
        return matchedEvents
    }

    /**
     * Reports the new range to the host. When the view has moved past the edge of the loaded
     * window, it loads one more block of numberOfVisibleDays days on that side and widens the
     * window before the load starts.
     */
    override fun j(
        newFirstVisibleDay: Calendar,
        oldFirstVisibleDay: Calendar,
        lastVisibleDay: Calendar
    ) {
        Logger.logger.tag("csdfsdf").debug("onFirstVisibleDayChanged()")
        val dateCompareResult: Int = compareDates(newFirstVisibleDay, oldFirstVisibleDay)
        (context as Frank?)?.showDateRange(newFirstVisibleDay.clone() as Calendar, lastVisibleDay)
        if (dateCompareResult > 0) {
            // Forward example with 7 days: if loadedEnd is the 10th and the last visible day is
            // the 11th, days 11 to 17 are loaded, loadedEnd becomes the 17th, and loadedStart
            // through the 10th is passed as the removed range.
            if (loadedEndMillis < lastVisibleDay.timeInMillis) {
                val startCal = Calendar.getInstance()
                startCal.timeInMillis = loadedEndMillis
                startCal.add(Calendar.DATE, 1)
                val endCal = startCal.clone() as Calendar
                endCal.add(Calendar.DATE, numberOfVisibleDays - 1)
                val endTemp = loadedEndMillis
                loadedEndMillis = endCal.timeInMillis
                loadEvents(
                    startCal.timeInMillis,
                    endCal.timeInMillis,
                    true,
                    true,
                    loadedStartMillis,
                    endTemp
                )
            }
        } else if (dateCompareResult < 0) {
            // Backward mirror: if loadedStart is the 10th, days 3 to 9 are loaded and loadedStart
            // becomes the 3rd. The old start through loadedEnd is passed as the removed range.
            if (loadedStartMillis > newFirstVisibleDay.timeInMillis) {
                val endCal = Calendar.getInstance()
                endCal.timeInMillis = loadedStartMillis
                endCal.add(Calendar.DATE, -1)
                val startCal = endCal.clone() as Calendar
                startCal.add(Calendar.DATE, -(numberOfVisibleDays - 1))
                val startTemp = loadedStartMillis
                loadedStartMillis = startCal.timeInMillis
                loadEvents(
                    startCal.timeInMillis,
                    endCal.timeInMillis,
                    true,
                    true,
                    startTemp,
                    loadedEndMillis
                )
            }
        }
    }

    /**
     * Returns null before the view is inflated or when the fragment is not added. Otherwise it
     * returns a copy that callers may change.
     */
    fun getFirstVisibleDayCopy(): Calendar? {
        return if (isAdded && this::weekTimetableView.isInitialized) {
            weekTimetableView.getFirstVisibleDay().clone() as Calendar
        } else {
            null
        }
    }

    override fun x(calendar: Calendar?, isAllDay: Boolean) {}

    fun setDateSliderVisibility(visibility: Int){
        if(binding != null) binding!!.dateSliderLayout.visibility = visibility
    }

    /**
     * Only the hour field of calendar is used.
     */
    fun scrollToHour(calendar: Calendar)
    {
        weekTimetableView.setToHour(calendar[Calendar.HOUR_OF_DAY])
    }

    /**
     * Moves the view to calendar, clears the cache under the mutex so that the clear does not
     * interleave with a running load, then reloads a window starting at calendar.
     */
    fun goToDate(calendar: Calendar){
        weekTimetableView.setToDate(calendar)
        lifecycleScope.launch { loadMutex.withLock { events?.clear() } }
        loadEventsFrom(calendar)
    }

    /**
     * Reads the count from the view, not from numberOfVisibleDays.
     */
    fun getNumberOfVisibleDays2(): Int{
        return weekTimetableView.getNumberOfVisibleDays()
    }

    /**
     * Opens the add screen for a tap on an empty time. The default end is one hour later, and if
     * that lands on hour 0 it is pulled back one minute. For example, a 23:00 start ends at 23:59
     * the same day instead of midnight.
     */
    override fun o(newEventTime: Calendar?, isAllDay: Boolean) {
        when (calendarType) {
            1 -> {
                val intent = createAddScheduleIntent(requireContext())
                intent.putExtra("savedDateTime", newEventTime!!.getTimeInMillis())
                // For device calendar events, an all-day tap sends only the all-day flag and no
                // end time.
                if(isAllDay)
                {
                    intent.putExtra("savedAllDay", true)
                }else{
                    val endTime = newEventTime.clone() as Calendar
                    endTime.add(Calendar.HOUR_OF_DAY, 1)
                    if(endTime[Calendar.HOUR_OF_DAY] == 0) endTime.add(Calendar.MINUTE, -1)
                    intent.putExtra("savedEndDateTime", endTime.timeInMillis)
                }
                intent.putExtra(
                    "savedTaskDate",
                    taskFormatter.formatDashDateMillis(newEventTime.timeInMillis)
                )
                BaseCalendarActivity.backPressed = true
                (context as Frank).startActivityForResult(intent, 1)
            }
            0 -> {
                val intent = Intent(context, AddTaskMaterial::class.java)
                intent.putExtra("addOrModify", "add")
                intent.putExtra(
                    "savedTaskDate",
                    taskFormatter.formatDashDateMillis(newEventTime!!.timeInMillis)
                )
                intent.putExtra("savedDateTime", newEventTime.timeInMillis)
                val endTime = newEventTime.clone() as Calendar
                endTime.add(Calendar.HOUR_OF_DAY, 1)
                if(endTime[Calendar.HOUR_OF_DAY] == 0) endTime.add(Calendar.MINUTE, -1)
                intent.putExtra("savedEndDateTime", endTime.timeInMillis)
                BaseCalendarActivity.backPressed = true
                (context as Frank).startActivityForResult(intent, 1)
            }
        }
    }

    /**
     * With 7, 14 or 21 visible days the target snaps to the first day of the current week. Other
     * counts, such as 3, start at today.
     */
    fun goToToday()
    {
        val today = Calendar.getInstance()
        if(numberOfVisibleDays % 7 == 0) today.set(Calendar.DAY_OF_WEEK, today.firstDayOfWeek)
        goToDate(today)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any shown tooltip is removed, because its anchor was computed for the old layout. The
        // view's q0 is then called with the current first visible day.
        if (tooltip?.isShown == true) {
            tooltip?.remove()
        }
        weekTimetableView.q0(weekTimetableView.getFirstVisibleDay())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = WeekTimetableBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Applies the new day count to the view and the label. If the widened range ends after
     * loadedEnd, it loads from loadedEnd to the new last day. For example, with the 1st first,
     * loadedEnd on the 7th and a change to 10 days, the 7th to the 10th are loaded. The count is
     * saved synchronously with commit.
     */
    override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
        if (seekBar.id == R.id.seekBarNumberOfVisibleDays) {
            numberOfVisibleDays = i + 1
            weekTimetableView.setNumberOfVisibleDaysWithoutInvalidate(numberOfVisibleDays)
            weekTimetableView.q0(weekTimetableView.getFirstVisibleDay())
            binding!!.textViewNumberOfVisibleDays.text =
                String.format(
                    resources.getQuantityString(R.plurals.x_day,  numberOfVisibleDays),
                    numberOfVisibleDays
                )
            val calTemp = weekTimetableView.getFirstVisibleDay().clone() as Calendar
            val loadedEndMillisCopy = Calendar.getInstance()
            loadedEndMillisCopy.timeInMillis = loadedEndMillis
            calTemp.add(Calendar.DATE, numberOfVisibleDays - 1)
            if (loadedEndMillisCopy.timeInMillis < calTemp.timeInMillis) {
                val endTemp = loadedEndMillis
                loadedEndMillis = calTemp.timeInMillis
                loadEvents(
                    loadedEndMillisCopy.timeInMillis,
                    calTemp.timeInMillis,
                    true,
                    true,
                    loadedStartMillis,
                    endTemp
                )
            }
            val editor = prefs.edit()
            editor.putInt("numberOfVisibleDaysForWeek", numberOfVisibleDays)
            editor.commit()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    /**
     * Order matters here. The timetable view must exist before initViews, bindListeners and
     * applyTheme, which all use it or the binding. The first load runs only after the theme has
     * set accentColor, which the loader receives.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModelMain = ViewModelProvider(requireActivity()).get(ScheduleEditViewModel::class.java)
        calendarType = prefs.getInt("currentCalendar", 0)
        theme = prefs.getInt("widgetTheme", 1)
        val inflater = layoutInflater
        weekTimetableView = if(theme == 1) {
            inflater.inflate(R.layout.week_view, binding!!.root, false) as WeekTimetableView
        }else{
            inflater.inflate(R.layout.week_view_dark, binding!!.root, false) as WeekTimetableView
        }
        binding!!.weekViewContainer.addView(weekTimetableView)
        initViews()
        bindListeners()
        applyTheme()
        // A pending calendar is moved into restoredCalendar and cleared, so it is consumed only
        // once.
        if(pendingCalendar != null){
            restoredCalendar = pendingCalendar?.clone() as? Calendar
            pendingCalendar = null
        }
        // A non-zero "scheduledDateInMillisToGo" argument opens the week containing that date,
        // snapped to the first day of the week. A missing or zero argument reloads from the view's
        // current first day.
        val rawDate = arguments?.getLong("scheduledDateInMillisToGo")
        if(rawDate != null && rawDate != 0L)
        {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = rawDate
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek())
            goToDate(calendar)
        }else{
            reloadEvents()
        }
        notifyMainScreen()
        // Any non-null date filter is reset to null as soon as it arrives.
        viewModelMain.dateFilter.observe(viewLifecycleOwner){ filter ->
            if(filter != null)
            {
                viewModelMain.setDateFilter(null)
            }
        }
        // While the navigation argument is still set, an update removes it instead of reloading,
        // because goToDate has already started a load. Later updates reload the events.
        viewModelMain.scheduleUpdate.observe(viewLifecycleOwner){ _ ->
            val rawData = arguments?.getLong("scheduledDateInMillisToGo")
            if(rawData != null && rawData != 0L) arguments?.remove("scheduledDateInMillisToGo")
            else{
                reloadEvents()
            }
        }
    }

    fun hideTooltip()
    {
        tooltip?.hide()
    }

    override fun onTooltipDismissed(
        view: TooltipFactory.TooltipView,
        changedByUser: Boolean,
        byTapOutside: Boolean
    ) {
    }
}
