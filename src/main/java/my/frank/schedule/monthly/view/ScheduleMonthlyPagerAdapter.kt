/*
 * Creates one ScheduleMonthlyPageFragment per pager position, handing it the position and the mode
 * through arguments.
 */
package my.frank.schedule.monthly.view

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class ScheduleMonthlyPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val mode: Int
) : FragmentStateAdapter(fragmentManager, lifecycle){
    override fun createFragment(position: Int): Fragment {
        val dayFragment = ScheduleMonthlyPageFragment()
        dayFragment.arguments = Bundle().apply {
            // Position is the fragment's month index, so toYearMonth turns it into a year and
            // month.
            putInt("pagerPosition", position)
            putInt("mode", mode)
        }
        return dayFragment
    }

    // months from January 1800 through December 2100
    override fun getItemCount(): Int = 300 * 12 + 12

    companion object
}
