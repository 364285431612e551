package app.itemlist2

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.h_2
import androidx.recyclerview.widget.q_2
import app.binding.ItemHistoryBinding
import app.calendar3.getWidgetThemeFromPrefs
import app.data.TextInputHistory
import f6.y0_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import my.db.RoomDatabaseNonBackupData
import u5.l_2

class ItemAdapter(
    private val context: Context,
    private val onItemClickCallback: l_2,
) : q_2<TextInputHistory, ItemAdapter.ItemHolder>(diffCallback) {

    /**
     * Stays 0, a fully transparent tint, when the theme is neither 0 nor 1.
     */
    private var tintColor: Int = 0

    init {
        updateTintColor()
    }

    // Picks the icon tint for the widget theme; other themes keep the current value.
    private fun updateTintColor() {
        when (getWidgetThemeFromPrefs(context)) {
            // As ARGB, -1 is 0xFFFFFFFF (opaque white) and -0x1000000 is 0xFF000000 (opaque
            // black).
            0 -> tintColor = -1
            1 -> tintColor = -0x1000000
        }
    }

    private fun getItemAt(position: Int) = k(position)

    inner class ItemHolder(private val binding: ItemHistoryBinding) : RecyclerView.e0_2(binding.root) {

        fun bind(position: Int) {
            // Listeners are set again on every bind, so a recycled holder acts on its current item
            // and not on the one it showed before.
            val item = getItemAt(position)
            with(binding.textView) { text = item.text }
            with(binding.imageViewDelete) {
                imageTintList = ColorStateList.valueOf(tintColor)
                setOnClickListener {
                    // A new scope per tap, tied to no view, so the write is not cancelled when the
                    // row is recycled.
                    CoroutineScope(y0_2.b()).launch {
                        RoomDatabaseNonBackupData.getDatabase(context).settingsDao().update(item)
                    }
                }
            }
            binding.root.setOnClickListener {
                onItemClickCallback.d(item.text)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // False because RecyclerView attaches the row itself.
        return ItemHolder(
            ItemHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        holder.bind(position)
    }

    companion object {
        private val diffCallback = object : h_2.f_2<TextInputHistory>() {
            override fun a(
                oldItem: TextInputHistory,
                newItem: TextInputHistory,
            ): Boolean = oldItem == newItem

            override fun b(
                oldItem: TextInputHistory,
                newItem: TextInputHistory,
            ): Boolean {
                // Only these three fields are compared, so a change in any other field is ignored
                // here.
                return oldItem.text == newItem.text
                        && oldItem.category == newItem.category
                        && oldItem.count == newItem.count
            }
        }
    }

}
