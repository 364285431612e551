/*
 * Shows HolidayInfo rows, each with its name and a check icon at the end when the item is
 * selected. A tapped row's item goes to the constructor's callback. Lists arrive through
 * submitList, and DiffUtil works out the row changes.
 */
package app.holiday.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.HolidaySelectorItemBinding
import app.calendar3.getWidgetThemeFromPrefs
import model.HolidayInfo
import my.Frank.R

class SelectableItemAdapter(private val context: Context, private val clickCallback: (HolidayInfo) -> Unit) :
    ListAdapter<HolidayInfo, SelectableItemAdapter.ItemViewHolder>(object : DiffUtil.ItemCallback<HolidayInfo>() {
        /**
         * Items match by plain equality, while contents compare only name and feed.
         */
        override fun areItemsTheSame(oldItem: HolidayInfo, newItem: HolidayInfo): Boolean = oldItem == newItem
        override fun areContentsTheSame(oldItem: HolidayInfo, newItem: HolidayInfo): Boolean =
            oldItem.name == newItem.name && oldItem.feed == newItem.feed
    }) {

    private val resources = context.resources

    // One drawable is shared by every row. Themes 0 and 1 each set a tint, and any other value
    // leaves it untinted. If getDrawable returns null, no row shows a check.
    private val checkIcon: Drawable? =
        ResourcesCompat.getDrawable(resources, R.drawable.check2, null)?.apply {
        when (getWidgetThemeFromPrefs(context)) {
            0 -> setTint(Color.parseColor("#ffffff"))
            1 -> setTint(Color.parseColor("#212121"))
        }
    }

    inner class ItemViewHolder(private val binding: HolidaySelectorItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: HolidayInfo) {
            binding.textView.apply {
                text = item.name
                // The slot order is start, top, end, bottom, so the check sits at the end. Passing
                // null clears any icon left on a recycled view.
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    if (item.isSelected) checkIcon else null,
                    null
                )
            }
            // The listener captures the item bound now, so a reused holder reports its current
            // item.
            binding.root.setOnClickListener {
                clickCallback(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = HolidaySelectorItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(getItem(position))
    }


}
