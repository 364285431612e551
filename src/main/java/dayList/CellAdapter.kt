/*
 * Shows a list of LocalDate values as clickable cells in a RecyclerView and reports the tapped
 * date to the callback given at construction. ListAdapter diffs each submitted list with DiffUtil,
 * so an unchanged date is not rebound.
 */
package dayList

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.GridItemDayListDaysClickAreaBinding
import org.threeten.bp.LocalDate

class CellAdapter(private val cellClickCallback: (LocalDate) -> Unit) :
    ListAdapter<LocalDate, CellAdapter.CellViewHolder>(object : DiffUtil.ItemCallback<LocalDate>() {
        /**
         * A date is its own identity and has no other contents, so both checks compare by
         * equality.
         */
        override fun areItemsTheSame(
            oldItem: LocalDate,
            newItem: LocalDate
        ) = oldItem == newItem

        override fun areContentsTheSame(
            oldItem: LocalDate,
            newItem: LocalDate
        ) = oldItem == newItem
    }) {

    inner class CellViewHolder(private val binding: GridItemDayListDaysClickAreaBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(position: Int) {
            val item = getItem(position)
            // The date is captured when the cell is bound, and each rebind replaces the listener,
            // so a click reports the cell's current date.
            binding.clickArea.setOnClickListener { onItemClicked(item, it) }
        }

        private fun onItemClicked(item: LocalDate, view: View) {
            cellClickCallback(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellViewHolder {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        val binding = GridItemDayListDaysClickAreaBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CellViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CellViewHolder, position: Int) = holder.bind(position)

}
