/*
 * Shows text input history entries as rows, each with the entry's text and a delete icon tinted
 * for the widget theme. ListAdapter diffs each submitted list with the companion callback, and
 * ItemHolder.bind looks up the entry by position. Tapping a row passes its text to the constructor
 * callback, while tapping the icon deletes the entry from the Room database on an IO coroutine.
 * The tint is read once, at construction.
 */
package app.itemlist2

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemHistoryBinding
import app.calendar3.getWidgetThemeFromPrefs
import app.data.TextInputHistory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.db.RoomDatabaseNonBackupData

class ItemAdapter(
    private val context: Context,
    private val onItemClickCallback: (String) -> Unit,
) : ListAdapter<TextInputHistory, ItemAdapter.ItemHolder>(diffCallback) {

    private var tintColor: Int = 0

    init {
        // Runs once here, so a theme change after construction does not retint an existing
        // adapter.
        updateTintColor()
    }

    // Picks the icon tint for the widget theme, theme 2 sharing theme 1's; other themes keep the
    // current value.
    private fun updateTintColor() {
        when (getWidgetThemeFromPrefs(context)) {
            0 -> tintColor = -1
            1, 2 -> tintColor = -0x1000000
        }
    }

    private fun getItemAt(position: Int) = getItem(position)

    inner class ItemHolder(private val binding: ItemHistoryBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(position: Int) {
            // The entry is captured at bind time, so both click handlers act on the entry shown,
            // not on whatever later sits at this position.
            val item = getItemAt(position)
            with(binding.textView) { text = item.text }
            with(binding.imageViewDelete) {
                imageTintList = ColorStateList.valueOf(tintColor)
                setOnClickListener {
                    // The delete runs off the main thread and does not touch the adapter's list,
                    // so the row only disappears once a new list is submitted.
                    CoroutineScope(Dispatchers.IO).launch {
                        RoomDatabaseNonBackupData.getDatabase(context).getTextInputHistoryDao().delete(item)
                    }
                }
            }
            binding.root.setOnClickListener {
                onItemClickCallback(item.text)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return ItemHolder(
            ItemHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bind(position)
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<TextInputHistory>() {
            // Rows match only when the entries are equal as a whole.
            override fun areItemsTheSame(
                oldItem: TextInputHistory,
                newItem: TextInputHistory,
            ): Boolean = oldItem == newItem

            override fun areContentsTheSame(
                oldItem: TextInputHistory,
                newItem: TextInputHistory,
            ): Boolean {
                // Only text, category and count decide whether a matched row is redrawn.
                return oldItem.text == newItem.text
                        && oldItem.category == newItem.category
                        && oldItem.count == newItem.count
            }
        }
    }

}
