/*
 * Shows DebugLog entries as rows of date-time and log text through a ListAdapter, which diffs each
 * submitted list off the main thread and updates only the rows that changed. Rows are matched by
 * log plus dateTime and rebound when the two entries are unequal.
 */
package app.itemlist

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.ListItemDebugBinding
import app.debug.DebugLog

class ItemAdapter : ListAdapter<DebugLog, RecyclerView.ViewHolder>(
    object : DiffUtil.ItemCallback<DebugLog>() {
        override fun areItemsTheSame(oldItem: DebugLog, newItem: DebugLog): Boolean = isSameItem(oldItem, newItem)

        override fun areContentsTheSame(oldItem: DebugLog, newItem: DebugLog): Boolean = isSameContent(oldItem, newItem)

        /**
         * Rows match when log and dateTime are both equal. If two entries share these but
         * differ elsewhere, isSameContent decides whether the row is rebound.
         */
        fun isSameItem(oldItem: DebugLog, newItem: DebugLog): Boolean {
            return (
                oldItem.log == newItem.log &&
                    oldItem.dateTime == newItem.dateTime
                )
        }

        /**
         * The content check relies on DebugLog's equals; if that is reference identity, every
         * newly built entry counts as changed and its row is rebound.
         */
        @SuppressLint("DiffUtilEquals")
        fun isSameContent(
            oldItem: DebugLog,
            newItem: DebugLog
        ) = oldItem == newItem
    }
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = ListItemDebugBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
        bindItemHolder(holder as ItemViewHolder, position)
    }

    fun bindItemHolder(
        holder: ItemViewHolder,
        position: Int
    ) {
        with(holder) {
            bind(position)
        }
    }

    fun getItemAt(position: Int): DebugLog = getItem(position)

    // Declared inner so bind can reach the adapter's getItem and read the row's current entry.
    inner class ItemViewHolder(private val binding: ListItemDebugBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int) {
            val item = getItem(position)

            with(binding) {
                dateTimeText.text = item.dateTime
                logText.text = item.log
            }
        }
    }
}
