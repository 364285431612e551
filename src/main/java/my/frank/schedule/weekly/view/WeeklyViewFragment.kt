/*
 * Shows one pager page of a weekly schedule. onViewCreated picks the page's day from the parent's
 * pager position, links the content view's touch and click callbacks to a hover overlay and to the
 * activity, and observes the shared view models. loadEvents builds the week's items off the main
 * thread and gives them to the form view. It then runs putItemsForCalendar and gives the list to
 * the content view, whose draw-finished callback marks the page ready. Highlight requests from
 * dateFilter run at once when the page is ready and otherwise wait in selectedDate until that
 * callback runs.
 */
package my.frank.schedule.weekly.view

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.binding.SchedulePagerItemBinding
import app.calendar3.clearTimeOfDay
import app.calendar3.formatCalendarIso
import app.calendar3.getStartOfWeekCalendar
import app.calendar3.getWidgetThemeFromPrefs
import app.calendar3.parseDateToCalendar
import app.model.ShortcutInfo
import app.schedule.viewmodel.ScheduleEditViewModel
import org.threeten.bp.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import my.Frank.R
import my.Frank.Frank
import my.frank.schedule.common.util.buildDates
import my.frank.schedule.common.util.putItemsForCalendar
import java.util.Calendar
import week.WeekViewModel

class WeeklyViewFragment : Fragment() {
    private var binding: SchedulePagerItemBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView has cleared the binding.
     */
    private val requireBinding: SchedulePagerItemBinding
        get() = binding!!
    /**
     * Day this page represents, set in onViewCreated; loadEvents works on a clone of it to derive
     * the week.
     */
    private lateinit var calendarCurrent: Calendar
    private lateinit var mainViewModel: ScheduleEditViewModel
    // Shortcut to highlight once the week view has finished drawing.
    private var selectedDate: ShortcutInfo? = null
    /**
     * Set true only by the content view's draw-finished callback; it decides whether a highlight
     * runs now or waits in selectedDate.
     */
    private var weekViewReady = false
    private lateinit var weekViewModel: WeekViewModel

    // Loads the events of the shown week, completes them in the background and draws them.
    private fun loadEvents() {
        // Reset first so highlight requests that arrive during this reload are deferred instead of
        // being looked up in the previous layout.
        weekViewReady = false
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Theme settings from a WeeklyViewFragment2 parent are applied to both views on the
            // main thread; with another parent type or null settings, the views keep their current
            // theme.
            withContext(Dispatchers.Main) {
            parentFragment.let {
                if (it is WeeklyViewFragment2) {
                    val settings = it.settings
                    if (settings != null) {
                        requireBinding.scheduleWeekFormView.setColorAndAttribute(settings)
                        requireBinding.scheduleWeekContentView.setColorAndAttribute(settings)
                    }
                }
            }
            }
            val endCalendar: Calendar
            val startCalendar = calendarCurrent.clone() as Calendar
            startCalendar.timeInMillis = getStartOfWeekCalendar(requireContext(), startCalendar).timeInMillis
            endCalendar = startCalendar.clone() as Calendar
            // The range ends 8 days minus one minute after the week start: a start of Monday 00:00
            // gives an end of the following Monday 23:59, so eight calendar days are covered.
            endCalendar.add(Calendar.DATE, 8)
            endCalendar.add(Calendar.MINUTE, -1)
            val allEvents =
                buildDates(
                    requireContext(), startCalendar, endCalendar, useWeek = true
                )
            // The form view gets the list right away; after putItemsForCalendar returns on IO, it
            // receives the same list again, so it is invalidated and redraws.
            this.launch(Dispatchers.Main) {
                requireBinding.scheduleWeekFormView.updateItems(allEvents)
                this.launch(Dispatchers.IO) {
                    putItemsForCalendar(
                        requireContext(), allEvents, startCalendar, endCalendar, 2
                    )
                    this.launch(Dispatchers.Main) {
                        requireBinding.scheduleWeekFormView.updateItems(allEvents)
                        // Installed before the content view receives the items below, so the draw
                        // that updateItems triggers reports back; it marks the page ready, applies
                        // any waiting highlight and then drops it.
                        requireBinding.scheduleWeekContentView.drawFinishedCallback = {
                            weekViewReady = true
                            selectedDate?.let {
                                when (it.shortcutType) {
                                    0 -> {
                                        it.eventId?.let { id ->
                                            it.eventBegin?.let {
                                                requireBinding.scheduleWeekContentView.findItemRect(
                                                    id, it
                                                )?.let { pair ->
                                                    requireBinding.scheduleWeekShortcutView.highlight(
                                                        pair.first, 0, pair.second
                                                    )
                                                }
                                            }
                                        }
                                    }

                                    1 -> {
                                        // Months are held zero-based as in Calendar, so month 0
                                        // becomes LocalDate month 1; toString gives the ISO
                                        // yyyy-MM-dd key passed to findCellRect.
                                        val date =
                                            LocalDate.of(it.year, it.month + 1, it.day)
                                        requireBinding.scheduleWeekContentView.findCellRect(
                                            date.toString()
                                        )?.let {
                                            requireBinding.scheduleWeekShortcutView.highlight(
                                                it, 1, 1
                                            )
                                        }
                                    }
                                }
                            }
                            selectedDate = null
                        }
                        requireBinding.scheduleWeekContentView.updateItems(allEvents)
                        requireBinding.scheduleWeekContentView.isVisible = true
                    }
                }
            }
        }
    }

    /**
     * Places the hover overlay by turning the rect into margins and size: Rect(10, 20, 110, 70)
     * gives left and top margins of 10 and 20 and a 100 by 50 size.
     */
    private fun applyHoverRect(rect: Rect) {
        val layoutParams = requireBinding.viewClicker.layoutParams
        val params = (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            leftMargin = rect.left
            topMargin = rect.top
            width = rect.right - rect.left
            height = rect.bottom - rect.top
        }
        requireBinding.viewClicker.layoutParams = params
    }

    private fun applyHoverBackground() {
        // Theme 0 selects the dark hover drawable and 1 the light one; any other value leaves the
        // background unchanged.
        when (getWidgetThemeFromPrefs(requireContext())) {
            0 -> {
                requireBinding.viewClicker.setBackgroundResource(R.drawable.my_hover_background_dark)
            }

            1 -> {
                requireBinding.viewClicker.setBackgroundResource(R.drawable.my_hover_background_light)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = SchedulePagerItemBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    /**
     * Clearing the binding here makes requireBinding throw for any use after the view is gone,
     * such as a late coroutine step or callback.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val position = arguments?.getInt("pagerPosition")
        mainViewModel =
            ViewModelProvider(requireActivity())[ScheduleEditViewModel::class.java]
        weekViewModel = ViewModelProvider(requireParentFragment())[WeekViewModel::class.java]
        // The day comes from the parent's lookup for this pager position; with no position
        // argument, a parent that is not WeeklyViewFragment2, or a null lookup, the page falls
        // back to today with clearTimeOfDay applied.
        calendarCurrent = position?.let {
            (parentFragment as? WeeklyViewFragment2)?.getDateByPosition2(it)
                ?: Calendar.getInstance().apply { clearTimeOfDay(this) }
        } ?: Calendar.getInstance().apply { clearTimeOfDay(this) }
        applyHoverBackground()
        // A click with a date opens the schedule in the host activity when that activity is a
        // Frank, passing the event and outLeft; a null date or a null parse result does nothing.
        requireBinding.scheduleWeekContentView.viewClickedCallback =
            { date, event, outLeft, outRight ->
                date?.let { parseDateToCalendar(it) }?.let {
                    (activity as? Frank)?.openSchedule(it, event, outLeft)
                }
            }
        // Touch down moves the overlay onto the touched rect and shows its hover state, while a
        // null rect is ignored; touch up or leaving only clears the hover.
        requireBinding.scheduleWeekContentView.viewTouchDownCallback = {
            it?.let {
                applyHoverRect(it)
                requireBinding.viewClicker.setHovered(true)
            }
        }
        requireBinding.scheduleWeekContentView.viewTouchUpOrOutsideCallback = {
            requireBinding.viewClicker.setHovered(false)
        }
        // Type 0 highlights an event by id and begin time, type 1 a whole day cell, and other
        // types do nothing. While the page is not ready, the request waits in selectedDate for the
        // draw-finished callback, and a later request replaces an earlier one.
        mainViewModel.dateFilter.observe(viewLifecycleOwner) {
            it?.let {
                when (it.shortcutType) {
                    0 -> {
                        it.eventId?.let { id ->
                            it.eventBegin?.let { begin ->
                                if (weekViewReady) {
                                    requireBinding.scheduleWeekContentView.findItemRect(id, begin)
                                        ?.let { (t, v) ->
                                            requireBinding.scheduleWeekShortcutView.highlight(
                                                t, 0, v
                                            )
                                        }
                                } else {
                                    selectedDate = it
                                }
                            }
                        }
                    }
                    1 -> {
                        val cal = Calendar.getInstance().apply { clearTimeOfDay(this) }
                            .apply { set(it.year, it.month, it.day) }
                        if (weekViewReady) {
                            requireBinding.scheduleWeekContentView.findCellRect(
                                formatCalendarIso(cal)
                            )?.let {
                                requireBinding.scheduleWeekShortcutView.highlight(
                                    it, 1, 1
                                )
                            }
                        } else {
                            selectedDate = it
                        }
                    }
                }
                // The request is reset with setDateFilter(null) after handling; null values are
                // skipped by the let above.
                mainViewModel.setDateFilter(null)
            }
        }
        // Every schedule update reloads the whole week.
        mainViewModel.scheduleUpdate.observe(viewLifecycleOwner) {
            loadEvents()
        }
        weekViewModel.touchStateLive.observe(viewLifecycleOwner) {
            // Any touch state other than 0, including null, releases both the pressed and hover
            // states of the overlay.
            if (it == null || it != 0) {
                requireBinding.viewClicker.isPressed = false
                requireBinding.viewClicker.setHovered(false)
            }
        }
        weekViewModel.hoverStateLive.observe(viewLifecycleOwner) {
            // Any hover state emission, whatever its value, clears the overlay's hover.
            requireBinding.viewClicker.setHovered(false)
        }
    }

}
