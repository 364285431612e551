/*
 * Shows one calendar day per ViewPager2 page, so the page index and a Calendar date convert into
 * each other through a fixed day offset. The view binding exists only between onCreateView and
 * onDestroyView, and methods that use binding!! must be called in that window; selectedDate
 * instead falls back to today. onViewCreated takes the activity-scoped ScheduleEditViewModel,
 * installs the EventPagerAdapter and then jumps to the date passed in the arguments, or to today.
 * Reloads go through that shared view model.
 */
package app.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.binding.ScheduleDaily2Binding
import app.calendar3.clearTimeOfDay
import app.calendar3.getMinCalendar
import app.calendar3.showItemsDialog
import app.schedule.viewmodel.ScheduleEditViewModel
import my.Frank.Frank
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.ChronoUnit
import java.util.Calendar

class CalendarFragment : Fragment(), Refreshable {

    private var binding: ScheduleDaily2Binding? = null
    /**
     * Null when the view is gone or the pager holds another adapter, so callers chain with ?.
     * instead of throwing.
     */
    private val pagerAdapter: EventPagerAdapter?
        get() {
            return if (binding != null && binding!!.viewPager.adapter is EventPagerAdapter) {
                binding!!.viewPager.adapter as EventPagerAdapter
            } else null
        }

    private lateinit var mainViewModel: ScheduleEditViewModel

    /**
     * Adds the current page index as days to getMinCalendar(); without a view it returns today
     * passed through clearTimeOfDay.
     */
    val selectedDate: Calendar
        get() = if (isAdded && binding != null) {
            getMinCalendar().apply {
                add(Calendar.DAY_OF_MONTH, binding!!.viewPager.currentItem)
            }
        } else Calendar.getInstance().apply { clearTimeOfDay() }

    fun getSelectedDay(): DayInfo? {
        val adapter = binding!!.viewPager.adapter as? EventPagerAdapter
        return adapter?.getFragmentAt(binding!!.viewPager.currentItem)
    }

    // Each page is one day, counted from 1800-01-01
    fun scrollToDate(year: Int, month: Int, day: Int, smooth: Boolean) {
        // Calendar months are zero-based, hence month + 1 for LocalDate; for example, the base day
        // gives page 0 and the day two days later gives page 2.
        val page = ChronoUnit.DAYS.between(LocalDate.of(1800, 1, 1), LocalDate.of(year, month + 1, day)).toInt()
        binding!!.viewPager.setCurrentItem(page, smooth)
    }

    fun scrollToToday(smooth: Boolean) {
        val launch = ChronoUnit.DAYS.between(LocalDate.of(1800, 1, 1), LocalDate.now()).toInt()
        binding!!.viewPager.setCurrentItem(launch, smooth)
    }

    fun reloadData(scroll: Boolean) {
        if (binding != null) mainViewModel.updateSchedule()
    }

    fun updateScheduleList() {
        // If there is no adapter, or no fragment for the current page, null items go on to
        // showItemsDialog; the safe call also skips the binding!! argument when pagerAdapter is
        // null.
        val scheduledItems = pagerAdapter?.getFragmentAt(binding!!.viewPager.currentItem)?.getEventsAdapter()?.items
        showItemsDialog(isAdded, childFragmentManager, scheduledItems)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ScheduleDaily2Binding.inflate(layoutInflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old view be released; after this, selectedDate falls back
        // to today and the binding!! calls throw.
        binding = null
    }

    override fun refreshData() {
        mainViewModel.updateSchedule()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainViewModel = ViewModelProvider(requireActivity()).get(
            ScheduleEditViewModel::class.java)
        // The adapter must be set before the scroll calls below, which select one of its pages.
        binding!!.viewPager.adapter = EventPagerAdapter(childFragmentManager, lifecycle)
        binding!!.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(pos: Int) {
                super.onPageSelected(pos)
                if (requireContext() is Frank) {
                    (requireContext() as Frank).syncCurrentDate()
                }
            }
        })
        if (arguments != null) {
            // getLong yields 0 when the key is absent, which lands on the date of epoch
            // millisecond 0 in the device time zone.
            val scheduledDateInMillisToGo = requireArguments().getLong("scheduledDateInMillisToGo")
            val scheduledDateToGo = Calendar.getInstance().apply {
                timeInMillis = scheduledDateInMillisToGo
            }
            scrollToDate(scheduledDateToGo.get(Calendar.YEAR), scheduledDateToGo.get(Calendar.MONTH),
                scheduledDateToGo.get(Calendar.DAY_OF_MONTH), false)
        } else {
            scrollToToday(false)
        }
    }
}
