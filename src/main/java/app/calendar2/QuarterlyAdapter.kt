package app.calendar2

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import my.frank.schedule.yearly.view.YearlyScheduleFragment
import java.util.Calendar
import kotlin.math.floor

/**
 * Pager of years, halves or quarters (by the host's quarterMode). Pages are shifted by
 * positionOffset, so relative position 0 is the host's pivotYear and each page adds a year, half or
 * quarter. PAGE_COUNT pages span 1000 years in quarters; the count is kept small so that the
 * float years stay exact.
 */
class QuarterlyAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val host: QuarterCalendarFragment
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int = PAGE_COUNT

    fun positionOffset(): Int = PAGE_COUNT / 2

    /** Year of a relative position, with the half or quarter as its fraction: 2025.25 is Q2 2025. */
    fun yearAt(position: Int): Float {
        return host.getPivotYear() + when (host.getQuarterMode()) {
            1 -> position / 2f
            2 -> position / 4f
            else -> position.toFloat()
        }
    }

    /** Midnight of the first day of the year, half or quarter at a relative position. */
    fun dateAt(position: Int): Calendar {
        val year = yearAt(position)
        val wholeYear = floor(year)
        return Calendar.getInstance().apply {
            clear()
            set(wholeYear.toInt(), Math.round((year - wholeYear) * 12), 1)
        }
    }

    override fun createFragment(position: Int): Fragment {
        return YearlyScheduleFragment().apply {
            arguments = Bundle().apply {
                putInt("pagerPosition", position)
                putInt("actualPosition", position - positionOffset())
            }
        }
    }

    companion object {
        private const val PAGE_COUNT = 4000
    }
}
