/*
 * Hosts a ViewPager2 of weeks, where page N is the week that starts N weeks after an anchor day in
 * early January 1800. When a page is selected, its date is written into the activity-scoped view
 * model's today, and the host activity is asked to sync. weeksBetween maps a date back to a page
 * number, which sets the first page shown, drives goToCurrentDate2 and gives the adapter its page
 * count. Scroll states go to the fragment's own view model only when they change. The binding
 * exists only between onCreateView and onDestroyView.
 */
package my.frank.schedule.weekly.view

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.binding.WeeklyScheduleBinding
import app.calendar3.calendarToLocalDate
import app.calendar3.clearTimeOfDay
import app.calendar3.formatFullDateTime
import app.log.Logger
import my.Frank.Frank
import app.schedule.ScheduleWeeklyTheme
import org.threeten.bp.temporal.ChronoUnit
import theme.ThemeProvider
import app.schedule.viewmodel.ScheduleEditViewModel
import week.WeekViewModel
import java.util.Calendar

class WeeklyViewFragment2 : Fragment() {

    private var _binding: WeeklyScheduleBinding? = null
    /**
     * Reading this throws outside the view lifecycle, so currentPosition reads _binding instead
     * and returns null there.
     */
    private val binding get() = _binding!!

    private lateinit var mainViewModel: ScheduleEditViewModel
    private val preferences: SharedPreferences by lazy {
        requireContext().getSharedPreferences("preference", Context.MODE_PRIVATE)
    }

    /**
     * Anchor for page zero: 1 January 1800 moved to the chosen weekday. A stored startOfWeek of 0
     * means the locale's first weekday is used; any other value is used as a Calendar.DAY_OF_WEEK
     * constant. Because it is lazy, a later change to the preference takes effect only when the
     * fragment is recreated.
     */
    private val calendarAppFirstDayOfWeek: Calendar by lazy {
        val namedDay = preferences.getInt("startOfWeek", 0)
        val firstDay = if (namedDay == 0) {
            Calendar.getInstance().firstDayOfWeek
        } else {
            namedDay
        }
        Calendar.getInstance().apply {
            clearTimeOfDay(this)
            set(1800, Calendar.JANUARY, 1)
            set(Calendar.DAY_OF_WEEK, firstDay)
        }
    }

    private val viewModel: WeekViewModel by viewModels()

    val settings: ScheduleWeeklyTheme by lazy {
        with(ThemeProvider(requireContext())) { defaultTheme() }
    }

    val currentPosition get() = _binding?.viewPager?.currentItem

    /**
     * Converts position into equal [Calendar] object which it represent. Only week and year are important.
     */
    fun getDateByPosition2(position: Int): Calendar {
        //мы в приложении назначаем свою первую неделю года.
        //чтобы можно было понять, сколько недель прошло с этой, исходной неделе
        //В календаре же что бы каждый всегда относил первую неделю конкретного года к этому году.
        //из-за этого последняя десятидневка предыдущего года может попасть на 53 неделю.
        //а если мы взяли в календаре первый день назначенной в приложении первой недели, то вернёт самый первый день года,
        //а этого во многих регионах нет даже в первой неделе
        val calendarCurrent = Calendar.getInstance().apply { clearTimeOfDay(this) }
        val currentYear = calendarCurrent.get(Calendar.YEAR)
        val currentWeek = calendarCurrent.get(Calendar.WEEK_OF_YEAR)

        // Cloned because the anchor is shared, and add() would otherwise shift it for every later
        // call.
        val calendarApp = calendarAppFirstDayOfWeek.clone() as Calendar
        // For example, position 2 gives the anchor date plus 14 days.
        calendarApp.add(Calendar.WEEK_OF_YEAR, position)

        Logger.tag("dghoweithoewt").log("getDateByPosition() position: $position calendarCurrent: ${formatFullDateTime(requireContext(), calendarApp) }")

        val appYear = calendarApp.get(Calendar.YEAR)
        val appWeek = calendarApp.get(Calendar.WEEK_OF_YEAR)
        // If the page falls in today's week and year, today's date with the time cleared is
        // returned instead of the week's anchor weekday, so the current week opens on today.
        return if(currentYear == appYear && currentWeek == appWeek){
            calendarCurrent.clone() as Calendar
        } else{
            calendarApp.clone() as Calendar
        }
    }

    /**
     * Calculates number of weeks between app first week and [calendarDestDate]
     */
    fun weeksBetween(calendarDestDate: Calendar): Int {
        val currentDate = calendarToLocalDate(calendarDestDate)
        val appFirstDate = calendarToLocalDate(calendarAppFirstDayOfWeek)
        // Integer division means a date 20 days after the anchor gives page 2, and any date 0 to 6
        // days after it gives page 0.
        return (ChronoUnit.DAYS.between(appFirstDate, currentDate) / 7).toInt()
    }

    fun goToCurrentDate2() {
        Logger.tag("dghoweithoewt").log("goToCurrentDate() currentDate: ${formatFullDateTime(requireContext(), mainViewModel.today) }")
        binding.viewPager.setCurrentItem(weeksBetween(mainViewModel.today))
    }

    fun refreshData() = viewModel.refresh()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = WeeklyScheduleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so the same today instance is shared with other users of this
        // view model in that activity.
        mainViewModel = ViewModelProvider(requireActivity()).get(ScheduleEditViewModel::class.java)

        val pagerAdapter = WeekPagerAdapter(childFragmentManager, lifecycle, requireContext(), this)
        val pager = binding.viewPager
        pager.apply {
            adapter = pagerAdapter
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // Only a changed state is forwarded, so repeated callbacks with the same state
                    // post nothing.
                    if (viewModel.touchStateLive.value != state) {
                        viewModel.setTouchState(state)
                    }
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Copies the millis into the existing today object rather than replacing it,
                    // so anything holding that object sees the new date.
                    mainViewModel.today.timeInMillis = getDateByPosition2(position).timeInMillis
                    (pager.context as? Frank)?.syncCurrentDate()
                }
            })
            // Jumps to today's page without animation. If this changes the page, onPageSelected
            // then rewrites today from that page's position.
            setCurrentItem(weeksBetween(mainViewModel.today), false)
        }
    }
}
