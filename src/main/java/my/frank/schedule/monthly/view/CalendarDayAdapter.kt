/*
 * Shows Calendar items as date-selector rows and reports a tapped item through itemClickCallback.
 * Each row is inflated from DateSelectorItemBinding. Binding only attaches a click listener, so
 * the row shows nothing from its Calendar here.
 */
package my.frank.schedule.monthly.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.DateSelectorItemBinding
import java.util.Calendar

class CalendarDayAdapter(
    private val itemClickCallback: (Calendar) -> Unit
) : ListAdapter<Calendar, CalendarDayAdapter.DayViewHolder>(object : DiffUtil.ItemCallback<Calendar>() {
    /**
     * Both checks use equals, so a Calendar whose value changed is treated as a different item
     * (remove plus insert), not as an update.
     */
    override fun areItemsTheSame(oldItem: Calendar, newItem: Calendar): Boolean =
        oldItem == newItem

    override fun areContentsTheSame(oldItem: Calendar, newItem: Calendar): Boolean =
        oldItem == newItem
}) {
    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val binding = DateSelectorItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return DayViewHolder(binding)
    }

    inner class DayViewHolder(
        private val binding: DateSelectorItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Only wires the click. The current adapter position is read and resolved through getItem
         * when clicked.
         */
        fun bind(position: Int) {
            binding.frameLayout.setOnClickListener {
                // The position is read when the click happens, not the one passed to bind. A click
                // after inserts or removals therefore gets the current item. NO_POSITION means the
                // holder is detached, so the click is ignored.
                val current = bindingAdapterPosition
                if (current != RecyclerView.NO_POSITION) {
                    itemClickCallback(getItem(current))
                }
            }
        }
    }
}
