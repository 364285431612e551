/*
 * Shows the current week as a strip of seven day cells and the events for the next thirty days in
 * two recycler lists. The context saved in onAttach gates all setup in onViewCreated. The day list
 * is built on the main thread, while events load on a background coroutine whose result is handed
 * back to the main thread. onDestroyView cancels that job and drops the binding, so a load that
 * finishes late never touches a destroyed view.
 */
package my.frank.schedule.day2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import decoration.SpacingItemDecoration
import java.util.Calendar
import databinding.FragmentScheduleDailyEndlessBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import eventdata.loadEvents
import adapter.DayAdapter
import adapter.DayItem
import adapter.EventAdapter
import util.ScheduleUtils

class ScheduleDailyEndlessFragment : Fragment() {
    private var _binding: FragmentScheduleDailyEndlessBinding? = null
    private val binding get() = _binding!!
    /**
     * Set in onAttach and cleared in onDetach; if it is null when the view is created, neither
     * list gets an adapter.
     */
    private var context: Context? = null
    private var loadJob: Job? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentScheduleDailyEndlessBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let {
            val today = Calendar.getInstance()
            // Rewinds to the first day of the current week using the locale's firstDayOfWeek, so
            // the loop below covers one whole week that includes today.
            val day = Calendar.getInstance().apply { set(Calendar.DAY_OF_WEEK, firstDayOfWeek) }
            val dayList = mutableListOf<DayItem>()
            for (i in 0..6) {
                // The code passed to DayItem is 2 for Sunday, 1 for Saturday and 0 for any
                // weekday.
                val color = when (day.get(Calendar.DAY_OF_WEEK)) {
                    Calendar.SUNDAY -> 2
                    Calendar.SATURDAY -> 1
                    else -> 0
                }
                dayList.add(DayItem(
                    ScheduleUtils.getDayName(resources, day),
                    day.get(Calendar.DAY_OF_MONTH).toString(),
                    ScheduleUtils.compareDays(day, today) == 0,
                    color))
                day.add(Calendar.DAY_OF_MONTH, 1)
            }
            val dayAdapter = DayAdapter(it, dayList)
            binding.dayRecycler.adapter = dayAdapter
            val firstDate = Calendar.getInstance().apply { ScheduleUtils.resetTime(this) }
            // The event window runs from today to thirty days ahead, with both ends passed through
            // ScheduleUtils.resetTime.
            val lastDate = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 30); ScheduleUtils.resetTime(this) }
            // Events load on the Default dispatcher; the job is kept so that onDestroyView can
            // cancel it.
            loadJob = CoroutineScope(Dispatchers.Default).launch {
                val events = loadEvents(it, firstDate, lastDate)
                val eventAdapter = EventAdapter(it, events)
                // This is a child of loadJob, so cancelling the job also stops any UI update that
                // has not run yet. Views are only touched on Main.
                launch(Dispatchers.Main) {
                    binding.eventRecycler.adapter = eventAdapter
                    // The spacing is 8 dp converted to pixels; at density 2.75 that is 22 px, and
                    // the fraction is truncated.
                    binding.eventRecycler.addItemDecoration(SpacingItemDecoration(1, resources.displayMetrics.density.times(8).toInt()))
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        context = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancel before clearing the binding, so a pending Main block cannot dereference a null
        // _binding.
        loadJob?.cancel()
        loadJob = null
        _binding = null
    }
}
