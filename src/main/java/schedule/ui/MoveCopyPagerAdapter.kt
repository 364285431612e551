/*
 * Supplies the dialog's two fixed pages: position 0 is a ScheduleFragment and position 1 is a
 * ScheduleMonthlyFragment with mode 1. Both pages receive scheduledMillis under the same key.
 * getCurrentFragment finds the live page by the tag FragmentStateAdapter assigns.
 */
package schedule.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import my.frank.schedule.monthly.view.ScheduleMonthlyFragment

class MoveCopyPagerAdapter(
    private val fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val scheduledMillis: Long,
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    fun getCurrentFragment(viewPager: ViewPager2): Fragment? {
        // FragmentStateAdapter tags pages "f" plus the item id, and the default id is the
        // position, so page 1 is "f1"; this returns null if that page has not been added yet.
        return fragmentManager.findFragmentByTag("f" + getItemId(viewPager.currentItem))
    }

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        val args = Bundle()
        args.putLong("scheduledDateInMillisToGo", scheduledMillis)

        val fragment: Fragment = if (position == 0) {
            ScheduleFragment()
        } else {
            args.putInt("mode", 1)
            ScheduleMonthlyFragment()
        }
        fragment.arguments = args
        return fragment
    }
}
