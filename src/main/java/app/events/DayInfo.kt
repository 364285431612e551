/*
 * Shows one day's calendar events as a page in a RecyclerView. The day is a count of days kept in
 * pagerPosition, read from the arguments in onViewCreated or set by showDate. loadEvents turns
 * that count into a Calendar, reads the events on the IO dispatcher and hands them to an
 * EventListAdapter on the main thread. The activity-wide ScheduleEditViewModel drives the page:
 * each scheduleUpdate starts a load unless pendingReload is set, dateFilter starts the shortcut
 * hint animation, and clickCountLive clears item animation. Every UI step checks binding first,
 * because the view exists only between onCreateView and onDestroyView.
 */
package app.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.dorrofen.DayEventViewHolder
import app.binding.PagerItemScheduleDailyBinding
import app.calendar3.clearTimeOfDay
import app.calendar3.getWidgetThemeFromPrefs
import app.inputform.ColorDividerDecoration
import app.inputform.SpacingItemDecoration
import app.log.Logger
import app.schedule.viewmodel.DailyViewModel
import app.schedule.calendar.CalendarEventLoader
import app.schedule.dialog.DailyPickerDialogFragment
import app.schedule.viewmodel.ScheduleEditViewModel
import app.schedule.event.DeliveredEvent
import app.calendar3.calendarToLocalDate
import app.calendar3.minLocalDate
import my.Frank.R
import my.frank.schedule.day2.view.OnAllSchedulesDeletionFinishedListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.temporal.ChronoUnit
import java.util.Calendar

/**
 * Takes the delete-all callback so the page can ask the shared view model to reload.
 */
class DayInfo : Fragment(), OnAllSchedulesDeletionFinishedListener {

    /**
     * Public get so callers can tell whether a view exists now.
     */
    var binding: PagerItemScheduleDailyBinding? = null
        private set
    /**
     * Throws if used outside the span from onCreateView to onDestroyView.
     */
    private val vb get() = binding!!


    /**
     * For example, 0 is 1 January 1800 and 1 is 2 January 1800.
     */
    private var pagerPosition: Int = 0

    private lateinit var mainViewModel: ScheduleEditViewModel
    /**
     * Set only when the grandparent fragment is a DailyPickerDialogFragment. Otherwise it stays
     * null and loadEvents skips clearing the delivered event.
     */
    private var parentViewModel: DailyViewModel? = null

    /**
     * Lazy because resources need an attached context; it is first read in onViewCreated.
     */
    private val density by lazy { resources.displayMetrics.density }

    /**
     * Passed to ColorDividerDecoration. applyThemeColors sets it before that decoration is made.
     */
    private var backgroundColor : Int = 0

    /**
     * When true, the next scheduleUpdate emission is skipped and the flag is reset, so one reload
     * is dropped.
     */
    private var pendingReload = false
    /**
     * Event handed over by DailyViewModel; the loaded item with the same id and begin is shown
     * expanded.
     */
    private var selectedEvent: DeliveredEvent? = null

    companion object {
        /**
         * Nullable shortcut values are put into the bundle only when given.
         * removeRecyclerViewBottomPadding is read in onViewCreated to clear the list's padding.
         */
        fun newInstance(
            pagerPosition: Int,
            scheduledShortcutEventId: Int? = null,
            scheduledShortcutEventBegin: Long? = null,
            removeRecyclerViewBottomPadding: Boolean = false
        ): DayInfo {
            return DayInfo().apply {
                arguments = Bundle().apply {
                    putInt("pagerPosition", pagerPosition)
                    scheduledShortcutEventId?.let { putInt("scheduledShortcutEventId", it) }
                    scheduledShortcutEventBegin?.let { putLong("scheduledShortcutEventBegin", it) }
                    putBoolean("removeRecyclerViewBottomPadding", removeRecyclerViewBottomPadding)
                }
            }
        }

        /**
         * Set by the day dialog while its pager is dragged or settling (30 ms) and cleared when it
         * is idle (0): a page waits this long before it loads its events.
         */
        val scrollGuard = ScrollGuard()
    }

    class ScrollGuard {
        @Volatile
        var delayMillis = 0L
            private set

        fun setDelay(millis: Int) {
            delayMillis = millis.toLong()
        }
    }

    /**
     * Shows another day: the page's position becomes the days from 1 January 1800 to the
     * calendar's date, kept in the arguments too, so a view made again shows the same day. The
     * events are read by the next loadEvents.
     */
    fun showDate(calendar: Calendar) {
        // For example, a calendar on 11 January 1800 gives position 10.
        pagerPosition = ChronoUnit.DAYS.between(minLocalDate, calendarToLocalDate(calendar)).toInt()
        arguments?.putInt("pagerPosition", pagerPosition)
    }

    /** After a delete-all of this day (DeleteAllSchedulesDialogFragment) the pages reload. */
    override fun refresh() {
        mainViewModel.updateSchedule()
    }

    private fun applyThemeColors() {

        when(getWidgetThemeFromPrefs(requireContext())){
            // Dark theme also recolors the empty message; theme 2 shares theme 1's colour, and any
            // other value leaves backgroundColor at 0.
            0 -> {//dark
                backgroundColor = resources.getColor(R.color.activityBackground_dark, null)
                vb.textViewNoSchedule.setTextColor(
                    ResourcesCompat.getColor(resources, R.color.normalText_dark, null)
                )
            }

            1, 2 -> {//light
                backgroundColor = resources.getColor(R.color.activityBackground, null)
            }
        }

    }

    fun refreshEvents() {
        // Does nothing when there is no view or adapter.
        getEventsAdapter()?.clearItemAnimation()
    }

    fun isPendingReload() = pendingReload

    fun setPendingReload(pendingReload: Boolean) {
        this.pendingReload = pendingReload
    }

    /**
     * Returns null when there is no view or the adapter is another type, so it can be called at
     * any point in the lifecycle.
     */
    fun getEventsAdapter(): EventListAdapter? {
        return if (binding == null) null else vb.recyclerView.adapter as? EventListAdapter
    }

    /**
     * The main-thread launches are children of this withContext, so loadEvents returns only after
     * both UI blocks have run.
     */
    suspend fun loadEvents() = withContext(Dispatchers.IO) {
            // The guard value is read once at the start: 30 ms while the pager moves, 0 when it is
            // idle.
            delay(scrollGuard.delayMillis)
            // Pager positions count days from 1 January 1800
            val start = Calendar.getInstance().apply {
                set(1800, Calendar.JANUARY, 1)

                // Midnight first, so adding the position counts whole days. Position 365 gives 1
                // January 1801, because 1800 has 365 days.
                clearTimeOfDay(this)
                add(Calendar.DAY_OF_MONTH, +pagerPosition)
            }

            launch(Dispatchers.Main) {
                // The view may be destroyed while the work runs on IO, so the spinner is skipped
                // then.
                if (binding == null) return@launch
                vb.progressBarLoading.isVisible = true
            }

            val eventsList = CalendarEventLoader.loadEventsForDate(context = requireContext(), calendar = start)


            // Id and begin must both match, and the first such event wins.
            val consumedEvent = eventsList.firstOrNull { event ->
                val selectedEvent = selectedEvent
                selectedEvent != null &&
                        event.eventId == selectedEvent.eventId &&
                        event.begin == selectedEvent.eventBegin
            }

            // Clearing the view model's delivered event means later pages do not receive it again.
            if (consumedEvent != null) {
                consumedEvent.isExpandedOrSelected = true
                parentViewModel?.setDeliveredEvent(null)
            }

            eventsList.forEach { event ->
                if ("\u3137\u3134\u3137\u3134" in event.title)
                    Logger.tag("dghewiothowet").log(event.title + " timezoneId: " + event.timezoneId)
            }

            launch(Dispatchers.Main) {
                if (binding == null) return@launch

                vb.progressBarLoading.isVisible = false
                // With no events the list is made invisible, not gone, so it keeps its layout
                // space.
                vb.layoutNoSchedule.isVisible = eventsList.isEmpty()
                vb.recyclerView.isInvisible = eventsList.isEmpty()


                getEventsAdapter()?.apply {
                    updateItems(eventsList)
                }
            }
    }

    /**
     * The whole list is scanned and each match overwrites shortcutIndex, so the last match wins.
     * No match means no scroll.
     */
    fun startShortcutAnimation2(
        scheduledShortcutEventId: Int,
        scheduledShortcutEventBegin: Long,
    ) {

        Logger.tag("sdgastret").log("eventsFragment startShortcutAnimation() binding is null: " + (binding == null))
        if (binding != null) {

            var shortcutIndex = -1
            val adapter = vb.recyclerView.adapter as? EventListAdapter

            adapter?.items?.forEachIndexed { index, event ->
                if (event.eventId == scheduledShortcutEventId &&
                    event.begin == scheduledShortcutEventBegin
                ) shortcutIndex = index
            }
            Logger.tag("sdgastret").log("eventsFragment startShortcutAnimation() adapter?.items.size: " + adapter?.items?.size + " shortcutIndex: " + shortcutIndex)
            // Posted so it runs after pending layout work. The view holder may still be null after
            // the scroll, and then no animation plays.
            if (shortcutIndex != -1) vb.recyclerView.post {

                vb.recyclerView.scrollToPosition(shortcutIndex)

                (vb.recyclerView.findViewHolderForAdapterPosition(shortcutIndex)
                        as? DayEventViewHolder)?.playHintAnimation()
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Not attached here, because the returned root is attached by the fragment's container.
        binding = PagerItemScheduleDailyBinding.inflate(inflater, container, false)
        return vb.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // From here vb throws, and the binding checks in loadEvents, getEventsAdapter and
        // startShortcutAnimation2 skip UI work.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Activity scope, so all pages share one instance and its LiveData.
        mainViewModel = ViewModelProvider(requireActivity()).get(ScheduleEditViewModel::class.java)



        // The delivered event is read only once, when the view is created.
        val sc = parentFragment?.parentFragment
        if (sc is DailyPickerDialogFragment) {

            parentViewModel = ViewModelProvider(requireParentFragment().requireParentFragment()).get(
                DailyViewModel::class.java
            ).also { selectedEvent = it?.getDeliveredEvent() }
        }


        arguments?.let {
            // Reads the position on every view creation. showDate also writes it into the
            // arguments, so a new view keeps the day shown last.
            pagerPosition = it.getInt("pagerPosition")
            if (it.getBoolean("removeRecyclerViewBottomPadding")) {
                vb.recyclerView.setPadding(0, 0, 0, 0)
            }
        }
        // Must run before the divider decoration below reads backgroundColor.
        applyThemeColors()


        with(vb.recyclerView) {
            adapter = EventListAdapter(
                fragment = this@DayInfo,
                recyclerView = this,
                fragmentManager = parentFragmentManager
            )
            addItemDecoration(
                ColorDividerDecoration(
                    requireContext(), 1, backgroundColor
                )
            )
            // No spacing between items and 8 dp below; at density 2.0 that is 16 px.
            addItemDecoration(
                SpacingItemDecoration(
                    1,
                    spacing = (0 * density).toInt(), bottomSpacing = (8 * density).toInt()
                )
            )
        }

        lifecycleScope.launch {
            // A null value, or one that lacks either the id or the begin, starts no animation.
            mainViewModel.dateFilter.observe(viewLifecycleOwner) { pair ->
                val scheduledShortcutEventId = pair?.eventId
                val scheduledShortcutEventBegin = pair?.eventBegin

                if (scheduledShortcutEventId != null && scheduledShortcutEventBegin != null) {
                    startShortcutAnimation2(scheduledShortcutEventId, scheduledShortcutEventBegin)
                }
            }
        }

        // LiveData gives its latest value to a new observer, so a newly made view loads at once if
        // scheduleUpdate was ever set.
        mainViewModel.scheduleUpdate.observe(viewLifecycleOwner) { millis ->
            if (!isPendingReload()) {

                lifecycleScope.launch {
                    loadEvents()
                }
            } else {
                setPendingReload(false)
            }
        }
        // Every click-count change clears the adapter's item animation.
        mainViewModel.clickCountLive.observe(viewLifecycleOwner){
            refreshEvents()
        }


    }

}
