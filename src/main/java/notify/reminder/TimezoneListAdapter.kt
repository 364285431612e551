/*
 * Shows time zone entries, each with its name, id and offset text. Binding passes only the
 * position, and the holder looks the item up itself. It then sets the three texts, installs the
 * click callback and, for one widget theme value, recolours the texts.
 */
package notify.reminder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.TimezoneItemBinding
import app.calendar.model2.TimezoneInfo
import app.calendar3.getWidgetThemeFromPrefs
import my.Frank.R

/**
 * Lists TimezoneInfo rows; a tap hands the row's item to the callback.
 */
class TimezoneListAdapter(
    private val context: Context,
    private val itemClickCallback: (TimezoneInfo) -> Unit
) : ListAdapter<TimezoneInfo, TimezoneListAdapter.TimezoneViewHolder>(object :
    DiffUtil.ItemCallback<TimezoneInfo>() {
    override fun areContentsTheSame(oldItem: TimezoneInfo, newItem: TimezoneInfo): Boolean {
        return oldItem == newItem
    }

    /**
     * An entry counts as the same row only when name, offset and timezoneId all match. Its
     * contents are then compared as whole objects with ==.
     */
    override fun areItemsTheSame(oldItem: TimezoneInfo, newItem: TimezoneInfo): Boolean {
        return oldItem.name == newItem.name && oldItem.offset == newItem.offset && oldItem.timezoneId == newItem.timezoneId
    }

}
) {

    override fun onBindViewHolder(holder: TimezoneViewHolder, position: Int) {
        holder.bindItem(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimezoneViewHolder {
        val binding = TimezoneItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TimezoneViewHolder(binding)
    }

    inner class TimezoneViewHolder(private val binding: TimezoneItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bindItem(position: Int) {
            val item = getItem(position)

            binding.textViewName.text = item.name
            binding.textViewTimezoneId.text = item.timezoneId
            binding.textViewOffset.text = item.offset

            // Reassigned on every bind, so a recycled row always hands over the item it now
            // displays.
            binding.root.setOnClickListener { view ->
                itemClickCallback(item)
            }

            // The theme is read from preferences on every bind. A value of 0 switches all three
            // texts to the dark list colours, and any other value leaves the text colours as they
            // are.
            if (getWidgetThemeFromPrefs(context) == 0) {
                binding.textViewName.setTextColor(context.getColor(R.color.listTitleDark))
                binding.textViewTimezoneId.setTextColor(context.getColor(R.color.listSummaryDark))
                binding.textViewOffset.setTextColor(context.getColor(R.color.listTitleDark))
            }
        }
    }
}
