/*
 * Supplies ViewPager2 with one daily schedule page per day, where a page's position counts days
 * from minLocalDate. Each page fragment gets its position in its arguments under "pagePosition"
 * and is also recorded by weak reference.
 */
package app.schedule.dialog

import android.os.Bundle
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.calendar3.minLocalDate
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.ChronoUnit
import java.lang.ref.WeakReference
import my.frank.schedule.day2.view.dialog.ScheduleDailyDialogPagerItemFragment

class DailyPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * Holds minLocalDate, the date of page 0; DailyPickerDialogFragment.indexOfDate counts from
     * the same start, so positions and dates agree.
     */
    private val today: LocalDate = minLocalDate

    // One page per day, from the first date up to 2100-12-31
    private val itemCount : Int =
        ChronoUnit.DAYS.between(today, LocalDate.of(2100, 12, 31)).toInt() + 1

    /**
     * Weak references let pages that are no longer used be collected; recreating a position
     * replaces its entry.
     */
    private val fragmentRefs = SparseArray<WeakReference<Fragment>>()

    override
    fun getItemCount(): Int =
        itemCount

    override
    fun createFragment(position: Int): Fragment =
        ScheduleDailyDialogPagerItemFragment()
            .apply {
                fragmentRefs.put(position, WeakReference(this))
                arguments = Bundle().apply {
                    putInt(
                        "pagePosition",
                        position
                    )
                }
            }
}
