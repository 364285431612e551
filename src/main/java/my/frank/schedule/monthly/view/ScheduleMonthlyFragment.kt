/*
 * Hosts a ViewPager2 where each page is one month, indexed as months since January 1800. Whenever
 * a page is selected, and once on first setup, it builds a Calendar for midnight on the 1st of
 * that month and sends it through dispatchDate, which picks the receiver by mode: the parent
 * MoveCopyDialog for 1, the Frank host for 0. The "mode" and optional "scheduledDateInMillisToGo"
 * arguments are read in onViewCreated. The public navigation methods check _binding first, so they
 * do nothing while no view exists.
 */
package my.frank.schedule.monthly.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.binding.MonthlyScheduleBinding
import app.calendar3.clearTimeOfDay
import app.log.Logger
import app.schedule.theme.ScheduleMonthlyTheme
import my.Frank.Frank
import settings.ScheduleThemeProvider
import schedule.ui.MoveCopyDialog
import java.util.Calendar

class ScheduleMonthlyFragment : Fragment() {
    companion object

    private var _binding: MonthlyScheduleBinding? = null
    /**
     * Throws outside the window from onCreateView to onDestroyView, which is why the public
     * methods test _binding instead.
     */
    val binding: MonthlyScheduleBinding get() = _binding!!

    /**
     * Set once when the fragment is constructed from the current date; every later offset is
     * measured from this index.
     */
    private val initialMonthIndex: Int = run {
        val today = Calendar.getInstance()
        toMonthIndex(today.get(Calendar.YEAR), today.get(Calendar.MONTH))
    }

    private var theme: ScheduleMonthlyTheme? = null

    private var mode = 0

    /**
     * month is Calendar's 0-based month; for example (1801, 0) gives 12, and (1800, 0) gives 0,
     * the first page.
     */
    private fun toMonthIndex(year: Int, month: Int): Int = (year - 1800) * 12 + month

    /**
     * Inverse of toMonthIndex; idx 13 gives (1801, 1), February 1801.
     */
    private fun toYearMonth(idx: Int): Pair<Int, Int> {
        val year = 1800 + idx / 12
        val month = idx % 12
        return year to month
    }

    /**
     * Any mode other than 0 or 1 sends nothing, and a failed safe cast also drops the date
     * silently.
     */
    private fun dispatchDate(calendar: Calendar) {
        if (mode == 1) {
            (parentFragment as? MoveCopyDialog)?.apply {
                setCalendar(calendar = calendar)
            }
        } else if (mode == 0) {
            (context as? Frank)?.apply {
                onDateSelected(calendar)
            }
        }
    }

    /**
     * Before the view exists, this reports today's month, not the last page shown.
     */
    fun getCurrentYearMonth(): Pair<Int, Int> =
        if( _binding != null ) {
            toYearMonth(binding.viewPager.currentItem)
        } else {
            // fallback before the view exists: use the current month
            val today = Calendar.getInstance()
            today.get(Calendar.YEAR) to today.get(Calendar.MONTH)
        }


    fun goToYearMonth(year: Int, month: Int, smoothScroll: Boolean = true) {
        if( _binding != null ) {
            // The target is a page index, so it only matches a month while it lies within the
            // adapter's range.
            binding.viewPager.setCurrentItem(toMonthIndex(year, month), smoothScroll)
        }
    }

    fun goToNextMonth() {
        if( _binding != null ) {
            val next = binding.viewPager.currentItem + 1
            // With no adapter, the bound is 0 and nothing moves; a successful move fires
            // onPageSelected, which dispatches the new month.
            if (next < (binding.viewPager.adapter?.itemCount ?: 0)) {
                binding.viewPager.currentItem = next
            }
        }
    }

    fun goToPreviousMonth() {
        if( _binding != null ) {
            val prev = binding.viewPager.currentItem - 1
            if (prev >= 0) {
                binding.viewPager.currentItem = prev
            }
        }
    }

    private fun scrollToMonth( monthIdx: Int) {
        // Measures from today's month, so monthIdx equal to initialMonthIndex gives offset 0, the
        // 1st of the current month at midnight.
        val monthOffset = monthIdx - initialMonthIndex
        val calendar = Calendar.getInstance()
        clearTimeOfDay(calendar)
        // Pinning the day to 1 before adding months keeps add() from clamping a day such as the
        // 31st into a shorter month.
        calendar[Calendar.DATE] = 1
        calendar.add(Calendar.MONTH, monthOffset)
        dispatchDate(calendar)
    }


    // in ViewBinding, root property == view, so there is no need to assign this view to the parameter.
    // you can just use `.root` of binding, whenever you want.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = MonthlyScheduleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here stops the fragment from holding views after they are
        // destroyed; onDestroy repeats it as a second guard.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val scheduleMonthlyTheme = ScheduleThemeProvider(requireContext()).widgetTheme
        theme = scheduleMonthlyTheme

        arguments?.apply {
            // mode must be known before the adapter below is built, because the adapter copies it
            // into every page.
            mode = getInt("mode", 0)
        }

        // set adapter
        val adapter = ScheduleMonthlyPagerAdapter(
            fragmentManager = childFragmentManager,
            lifecycle = lifecycle,
            mode = mode
        )
        binding.viewPager.apply {
            this.adapter = adapter
            // Registered before the initial setCurrentItem calls below, so the date dispatch stays
            // tied to every page change.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Computes the same date as scrollToMonth, inline.
                    val monthOffset = position - initialMonthIndex
                    val instance = Calendar.getInstance()
                    clearTimeOfDay(instance)
                    instance[Calendar.DATE] = 1
                    instance.add(Calendar.MONTH, monthOffset)
                    dispatchDate(instance)
                }
            })
        }

        // This is null when there are no arguments or the date key is absent.
        val scheduledDateToGoInMillis = arguments
            ?.takeIf { it.containsKey("scheduledDateInMillisToGo") }
            ?.getLong("scheduledDateInMillisToGo")
        Logger.logger.tag("dghoewthewo").log("scheduledDateToGoInMillis: $scheduledDateToGoInMillis")

        // A given date wins over today; a missing key falls through to the current month.
        if (scheduledDateToGoInMillis != null ){
            val scheduledDateToGoCalendar = Calendar.getInstance().apply {
                timeInMillis = scheduledDateToGoInMillis
            }
            binding.viewPager.setCurrentItem(toMonthIndex(
                scheduledDateToGoCalendar[Calendar.YEAR],
                scheduledDateToGoCalendar[Calendar.MONTH]
            ), false)

            // Unlike page changes, this sends the full stored time, not midnight on the 1st, so
            // the exact day reaches the receiver.
            dispatchDate( calendar = scheduledDateToGoCalendar )
        } else {
            binding.viewPager.setCurrentItem(initialMonthIndex, false)
            // Positions the pager on today's month and dispatches its 1st.
            scrollToMonth(monthIdx = initialMonthIndex)
        }

    }
}
