package app.events

import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.calendar3.minLocalDate
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.ChronoUnit

class EventPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {
    // Keeps the fragment created for each position.
    private val fragments = SparseArray<DayInfo>()
    /**
     * Fixed when the adapter is built; each position is passed to DayInfo.newInstance as its index.
     */
    private val dayCount = ChronoUnit.DAYS.between(minLocalDate, LocalDate.of(2100, 12, 31)).toInt() + 1

    override fun createFragment(position: Int): Fragment {
        val fragment = DayInfo.newInstance(position)

        // Re-creating a position replaces its entry, and entries are never removed.
        fragments.put(position, fragment)

        return fragment
    }

    // Returns the fragment, null if none.
    fun getFragmentAt(position: Int): DayInfo? {
        return if (fragments.indexOfKey(position) >= 0) fragments[position] else null
    }

    override fun getItemCount(): Int  = dayCount

}
