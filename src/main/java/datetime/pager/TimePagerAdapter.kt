package datetime.pager

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import java.util.Calendar
import my.frank.pager.InfiniteViewPager
import my.frank.pager.dateTime.TimeButtonFragment

/**
 * Pager of 250000 pages cycling over timeSlots, so the time list repeats in both directions from
 * the centre page.
 */
class TimePagerAdapter(
    fm: FragmentManager, initialTime: Calendar,
    private val itemClickable: Boolean,
) : FragmentPagerAdapter(fm), TimePickerListener {

    companion object

    /**
     * Minutes from midnight: 48 half-hour slots, plus the default time when it is not on a
     * half-hour (49 entries).
     */
    val timeSlots: MutableList<Int> by lazy { mutableListOf() }
    private var listener: OnTimeSelectedListener? = null
    private var currentIndex = 0
    private var offset = 0

    init {
        // Default time is set here
        populateTimes(initialTime.get(Calendar.HOUR_OF_DAY), initialTime.get(Calendar.MINUTE), getCount()/2)
    }

    /**
     * Populates the list of time slots with 30-minute intervals, and ensures the default time
     * is included in the correct position. Adjusts the current index to the default time position.
     */
    private fun populateTimes(defaultHour: Int, defaultMinute: Int, defaultPosition: Int) {
        timeSlots.clear() // Clear existing times to avoid duplicates
        val defaultTimeInMinutes = defaultHour * 60 + defaultMinute
        var index = 0
        // offset ties defaultPosition to currentIndex. wrapPosition subtracts it, so that page
        // shows the default time.
        offset = defaultPosition - (getCount() / 2)
        // Add times in 30-minute intervals
        for (i in 0 until 24 * 60 step 30) {
            timeSlots.add(i)
            // Example: 10:15 is 615. After 600 (index 20), 615 is inserted at index 21 and
            // currentIndex becomes 21. For 10:00 the slot already exists and currentIndex is 20.
            if (i < defaultTimeInMinutes && i + 30 > defaultTimeInMinutes) {
                timeSlots.add(defaultTimeInMinutes) // insert default time after adding the current time slot
                currentIndex = ++index // Set current position to the default time index
            } else if (i == defaultTimeInMinutes) {
                currentIndex = index // Set current position to the default time index
            }
            ++index
        }
    }

    override fun onTimeSelected(hour: Int, minute: Int) {
        listener?.onTimeSelected(hour, minute)
    }

    override fun getCount(): Int {
        return 250000
    }

    override fun getItem(position: Int): Fragment {
        val timeFragment = TimeButtonFragment() // Create a new fragment
        timeFragment.setListener(this)
        val timeBundle = Bundle()
        timeBundle.putInt("time", timeSlots[wrapPosition(position - (getCount() / 2))]) // Pass the time in minutes
        timeBundle.putInt("position", position)
        timeBundle.putBoolean("itemClickable", itemClickable)
        timeFragment.arguments = timeBundle
        selectedPosition = position
        return timeFragment
    }

    fun wrapPosition(position: Int): Int {
        val adjustedCurrentIndex = currentIndex - offset
        // Kotlin % keeps the dividend's sign, hence the fix-up below. Example with 48 slots,
        // currentIndex 20, offset 0: 0 gives 20, and −21 gives −1, wrapped to 47.
        val offsetPosition = (position + adjustedCurrentIndex) % timeSlots.size
        return if (offsetPosition < 0) {
            offsetPosition + timeSlots.size // Adjust for negative values to ensure a positive wrapped index
        } else {
            offsetPosition
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val fragment = `object` as? Fragment
        val fragmentManager = fragment?.parentFragmentManager

        if (fragmentManager != null) {
            val transaction = fragmentManager.beginTransaction()
            transaction.remove(`object` as Fragment)
            transaction.commit()
        }
    }

    private var selectedPosition : Int = -1

    /**
     * Resets the time slots based on a newly provided time.
     * This will clear the previous list and re-populate it based on the new time.
     *
     * @param time The new time in Calendar format.
     * @param position The pager position that shows the new time.
     */
    fun resetTimes(time: Calendar, position: Int) {
        val newHour = time.get(Calendar.HOUR_OF_DAY)
        val newMinute = time.get(Calendar.MINUTE)
        // Only hour and minute are used. With offset = position − centre, getTimeAt(position) then
        // returns the new time. Pages already built keep the time stored in their arguments.
        populateTimes(newHour, newMinute, position) // Re-populate the time slots
    }

    /**
     * Retrieves the time in minutes shown at the given pager position.
     *
     * The position is wrapped onto the `timeSlots` list.
     *
     * @param index The pager position for which the time in minutes is requested.
     * @return The time in minutes for the specified position.
     */
    fun getTimeAt(index: Int): Int {
        return timeSlots[wrapPosition(index - (getCount() / 2))]
    }


    /**
     * Sets an OnTimeSelectedListener to listen for time selection events.
     * This allows the activity or fragment to be notified when a time is selected.
     *
     * @param listener The listener to notify when a time is selected.
     */
    fun setOnTimeSelectedListener(listener: OnTimeSelectedListener?) {
        this.listener = listener
    }

    /**
     * Interface for handling time selection events.
     * Classes that implement this interface will be notified when a time is selected.
     */
    interface OnTimeSelectedListener {
        /**
         * Called when a time is selected.
         *
         * @param hour The selected hour.
         * @param minute The selected minute.
         */
        fun onTimeSelected(hour: Int, minute: Int)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        if (position != selectedPosition) {
            // Notify the ViewPager that the current view has changed
            val fragment = `object` as Fragment
            // Hard casts: a non-Fragment object or a container other than InfiniteViewPager throws
            // ClassCastException.
            val viewPager = container as InfiniteViewPager

            // Get the root view of the current page
            val fragmentView = fragment.view
            if (fragmentView != null) {
                selectedPosition = position // Update the current position
                viewPager.setCurrentView(fragmentView) // Update current view
            }
        }
    }
}
