/*
 * Backs the week pager. Its page count is the number of whole weeks from the parent fragment's
 * anchor date to a far-off end date. Each page is a new WeeklyViewFragment that gets only its
 * position as an argument.
 */
package my.frank.schedule.weekly.view

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.calendar3.clearTimeOfDay
import java.util.Calendar

class WeekPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    context: Context,
    private val parentFragment: WeeklyViewFragment2
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int {
        val calendarEnd = Calendar.getInstance().apply {
            clearTimeOfDay(this)
            set(2100, 12, 31)//на долго вперёд
        }
        // The page count comes from weeksBetween, which divides the days by seven and drops any
        // partial last week.
        return parentFragment.weeksBetween(calendarEnd)
    }

    override fun createFragment(position: Int): Fragment {
        val fragment = WeeklyViewFragment()
        fragment.arguments = Bundle().apply {
            putInt("pagerPosition", position)
        }
        return fragment
    }
}
