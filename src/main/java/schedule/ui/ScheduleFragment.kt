/*
 * Shows a selectable list of events for a date and passes the user's selection to a parent dialog.
 * The view binding lives only from onCreateView to onDestroyView. onViewCreated wires the adapter
 * to the list, feeds it every emission of the view model's items, and asks the view model to load
 * the date taken from the arguments.
 */
package schedule.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.binding.EventSelectorBinding
import app.calendar3.dpToPxInt
import app.events.EventListAdapter
import app.inputform.SpacingItemDecoration
import schedule.viewmodel.ScheduleViewModel
import kotlinx.coroutines.launch
import java.util.Calendar

class ScheduleFragment : Fragment() {

    /**
     * Scoped to this fragment, so it survives view recreation but not removal of the fragment.
     */
    private val viewModel: ScheduleViewModel by viewModels()
    private var binding: EventSelectorBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView clears binding.
     */
    private val _binding get() = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = EventSelectorBinding.inflate(inflater, container, false)
        return _binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops view references so the fragment does not hold destroyed views; _binding throws
        // from here on.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Selection changes reach the parent only when it is a MoveCopyDialog; under any other
        // parent they are ignored.
        val adapter = EventListAdapter(
            fragment = this,
            recyclerView = _binding.recyclerView,
            fragmentManager = childFragmentManager,
            selectable = true
        ) { selectedItems ->
            (parentFragment as? MoveCopyDialog)?.setItems(selectedItems)
        }

        _binding.recyclerView.apply {
            this.adapter = adapter
            // Adds 1 dp, converted to whole pixels, of spacing between items.
            addItemDecoration(SpacingItemDecoration(1.dpToPxInt()))
        }

        // Each emission replaces the adapter's items; collection lasts until the view's
        // lifecycleScope is cancelled.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.items.collect { list ->
                adapter.updateItems(list)
            }
        }

        // Uses the fragment's lifecycleScope rather than the view's, so this load is tied to the
        // fragment itself.
        lifecycleScope.launch {
            val scheduledDateInMillisToGo: Long? = arguments?.getLong("scheduledDateInMillisToGo")

            // When no value comes back, the date stays at the current time.
            val date = Calendar.getInstance().apply {
                if (scheduledDateInMillisToGo != null) {
                    timeInMillis = scheduledDateInMillisToGo
                }
            }
            viewModel.loadDate(requireContext(), date)
        }
    }
}
