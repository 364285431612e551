/*
 * Supplies an effectively endless pager of day pages: there are 250000 positions, the middle one
 * (125000) shows the pivot date, and every other position shows the pivot plus its distance from
 * the middle in days. Dates whose year falls outside 1800–2100 wrap to the other end, and the
 * pivot is re-based so the following pages continue from the wrapped date. In mode 3, pages get no
 * date at all. Fragments report selections to this adapter, which relays them to the listener set
 * by setListener, and setPrimaryItem tells the InfiniteViewPager which page view is current.
 */
package datetime.pager

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import java.util.Calendar
import my.frank.pager.InfiniteViewPager
import my.frank.pager.dateTime.DateButtonFragment

class DatePagerAdapter(
    fm: FragmentManager,
    initialPivotDate: Calendar, // The starting date for the pager
    private val itemClickable: Boolean,
    private val mode: Int,
) : FragmentPagerAdapter(fm), DatePickerListener {

    companion object

    /**
     * Cloned so that later changes to the caller's Calendar do not move the pages.
     */
    private var pivotDate: Calendar = initialPivotDate.clone() as Calendar // The current base date
    private var listener: DatePickerListener? = null
    /**
     * -1 means no page has been recorded yet; both getItem and setPrimaryItem overwrite it.
     */
    private var selectedPosition: Int = -1

    // Returns the number of pages
    override fun getCount(): Int = 250000

    override fun getItem(position: Int): Fragment {
        // Example: position 125003 gives offset 3, so three days after the pivot, and position
        // 124999 gives the day before it.
        val offset = position - (getCount() / 2) // Calculate the offset from the pivot
        val fragment = DateButtonFragment()
        // The fragment reports picks to this adapter, which forwards them in onDateSelected.
        fragment.listener = this

        val bundle = Bundle()
        bundle.putInt("position", position)
        bundle.putBoolean("itemClickable", itemClickable)
        bundle.putInt("mode", mode)
        selectedPosition = position
        when (mode) {
            3 -> {
                // No date is passed in this mode
            }
            else -> {
                // Calculate the date based on position and provide it to the fragment
                val newDate = (pivotDate.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, offset) }

                val finalDate = if (
                    newDate.get(Calendar.YEAR) < 1800 ||
                    newDate.get(Calendar.YEAR) > 2100
                ) {
                    normalizeDate(newDate, position)
                } else {
                    newDate
                }

                bundle.putLong("dateInMillis", finalDate.timeInMillis)
            }
        }

        fragment.arguments = bundle
        return fragment
    }

    /**
     * Mutates the passed Calendar and keeps its time of day. A page in 1799 lands on 30 or 31 Dec
     * 2100, and one in 2101 lands on 1 or 2 Jan 1800. For example, 31 Dec 1799 becomes 31 Dec
     * 2100, and 2 Jan 2101 becomes 2 Jan 1800.
     */
    private fun normalizeDate(date: Calendar, position: Int): Calendar {
        val minYear = 1800
        val maxYear = 2100

        if (date.get(Calendar.YEAR) < minYear) {
            if (date.get(Calendar.DAY_OF_MONTH) == 30) {
                date.set(maxYear, Calendar.DECEMBER, 30)
            } else {
                date.set(maxYear, Calendar.DECEMBER, 31)
            }
            shiftPivot(date, position)
        } else if (date.get(Calendar.YEAR) > maxYear) {
            if (date.get(Calendar.DAY_OF_MONTH) == 2) {
                date.set(minYear, Calendar.JANUARY, 2)
                shiftPivot(date, position)
            } else {
                date.set(minYear, Calendar.JANUARY, 1)
                shiftPivot(date, position)
            }
        }

        return date.clone() as Calendar // Final result is now within bounds
    }

    // Dynamically update pivot date
    fun shiftPivot(date: Calendar, position: Int) {
        // Sets the pivot to date minus the page's offset, so getItem(position) recomputes exactly
        // date. Example: position 124000 (offset -1000) puts the pivot 1000 days after date.
        pivotDate = date.clone() as Calendar
        val pageOffset = position - (getCount() / 2)
        pivotDate.add(Calendar.DAY_OF_MONTH, -pageOffset) // Place the given date at the given position
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        // If the fragment's view is not created yet, selectedPosition stays unchanged, so a later
        // call for the same position tries again.
        if (position != selectedPosition) {
            // Notify the ViewPager that the current view has changed
            val fragment = `object` as? Fragment
            val fragmentView = fragment?.view
            if (container is InfiniteViewPager && fragmentView != null) {
                selectedPosition = position // Update the current position
                container.setCurrentView(fragmentView) // Update current view
            }
        }
    }

    /**
     * super is not called, so the page fragment is removed through its own manager instead of
     * detached. A fragment with no manager is left alone.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment = `object` as? Fragment
        val fragmentManager = fragment?.parentFragmentManager

        if (fragmentManager != null) {
            val transaction = fragmentManager.beginTransaction()
            transaction.remove(`object` as Fragment) // Remove the fragment
            transaction.commit() // Commit the removal
        }
    }


    /**
     * Dropped silently when no listener is set.
     */
    override fun onDateSelected(year: Int, month: Int, day: Int) {
        listener?.onDateSelected(year, month, day)
    }


    fun setListener(listener: DatePickerListener?) {
        this.listener = listener
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }
}
