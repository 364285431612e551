/*
 * Shows a single-choice list of strings and tracks the choice as selectedText, not as a position,
 * so a selection survives a list swap when the same text is still present. submitItems diffs by
 * string equality and replaces items in place, and bind and onItemClick keep the checked row in
 * step with selectedText. A click updates only the visible holders found through the
 * LinearLayoutManager, without notifying the adapter.
 */
package app.dorrofen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.SingleChoiceItemBinding

class RecurrenceItemAdapter(
    private val recyclerView: RecyclerView,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced in place by submitItems; RecurrenceDiffCallback receives this same list as oldList,
     * before it is cleared.
     */
    val items = mutableListOf<String>()
    /**
     * Read by RecurrenceDeleteDialog when OK is pressed. It stays null until a bind or submitItems
     * sets it to row 0's text.
     */
    var selectedText: String? = null
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecurrenceViewHolder {
        val binding = SingleChoiceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return RecurrenceViewHolder(binding)
    }

    fun bindHolder(
        holder: RecurrenceViewHolder,
        position: Int,
    ) {
        holder.bind(position)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        bindHolder(holder as RecurrenceViewHolder, position)
    }

    override fun getItemCount(): Int = items.size

    /**
     * A null list is ignored. Example: old ["a", "b"] and new ["a", "c"] keep row a, remove b and
     * insert c.
     */
    fun submitItems(newItems: List<String>?) {
        newItems?.let {
            val diffCallback = RecurrenceDiffCallback(items, it)
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            items.clear()
            items.addAll(it)
            diffResult.dispatchUpdatesTo(this)
            // A selection the new list lacks falls back to row 0, which is rebound to show it
            // checked; rows the diff keeps are not rebound on their own.
            if (items.isNotEmpty() && !items.contains(selectedText)) {
                selectedText = items[0]
                notifyItemChanged(0)
            }
        }
    }

    inner class RecurrenceViewHolder(
        val binding: SingleChoiceItemBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int) {
            binding.checkedTextView.text = items[position]
            // If selectedText is in the list, only the matching row is checked. Otherwise row 0
            // shows as checked, and it becomes the selection.
            val isChecked =
                if (items.contains(selectedText)) {
                    binding.checkedTextView.text.toString() == selectedText
                } else {
                    if (selectedText != items[0]) {
                        selectedText = items[0]
                    }
                    position == 0
                }
            binding.checkedTextView.isChecked = isChecked

            // The listener passes the position from this bind.
            binding.checkedTextView.setOnClickListener { view ->
                onItemClick(this, position, view)
            }
        }
    }

    private fun onItemClick(
        holder: RecurrenceViewHolder,
        position: Int,
        view: View,
    ) {
        // Rows outside the visible range keep their old check state until they are rebound, when
        // bind compares them with selectedText. A layout manager that is not a LinearLayoutManager
        // skips the refresh.
        selectedText = holder.binding.checkedTextView.text.toString()
        // Only the visible rows need their check state refreshed
        (recyclerView.layoutManager as? LinearLayoutManager)?.let { layoutManager ->
            val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
            val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
            for (i in firstVisiblePosition..lastVisiblePosition) {
                val visibleHolder = recyclerView.findViewHolderForAdapterPosition(i)
                if (visibleHolder is RecurrenceViewHolder) {
                    visibleHolder.binding.checkedTextView.isChecked = i == position
                }
            }
        }
    }

    /**
     * Identity and content use the same string test, so a kept row is never reported as changed
     * and is not rebound.
     */
    inner class RecurrenceDiffCallback(
        private val oldList: List<String>,
        private val newList: List<String>,
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areItemsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int,
        ): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun areContentsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int,
        ): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }
}
