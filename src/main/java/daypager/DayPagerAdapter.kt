package daypager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.events.DayInfo
import java.util.Calendar

/**
 * The day dialog's pager: page 125000 shows the base date and page p the base date plus
 * (p - 125000) days, each as a DayInfo of that day. The adapter keeps the caller's calendar, so a
 * page made after the caller moves it starts from the moved date; pages already made keep their
 * day until DayInfo.showDate gives them another.
 */
class DayPagerAdapter(fragmentManager: FragmentManager, behavior: Int, private var baseDate: Calendar) :
    FragmentPagerAdapter(fragmentManager, behavior) {

    fun setBaseDate(calendar: Calendar) {
        baseDate = calendar
    }

    override fun getCount(): Int = 250000

    override fun getItem(position: Int): Fragment {
        val calendar = baseDate.clone() as Calendar
        calendar.add(Calendar.DATE, position - 125000)
        return DayInfo.newInstance(0).apply { showDate(calendar) }
    }
}
