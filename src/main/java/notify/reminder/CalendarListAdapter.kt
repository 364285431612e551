/*
 * Shows a mixed list of account headers and calendar rows, where each CalendarInfo wraps either a
 * CalendarHeaderInfo or a CalendarItemInfo together with a viewType. getItemViewType passes that
 * viewType through, and onCreateViewHolder uses it to pick the header or row layout.
 * onBindViewHolder then casts the wrapped item to the type the holder expects, so an item's
 * viewType and its class must agree. Tapping a calendar row sends its CalendarItemInfo to the
 * constructor callback, while headers take no taps.
 */
package notify.reminder

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.CalendarDropdownHeaderBinding
import app.binding.CalendarDropdownItemBinding
import app.calendar.model2.CalendarHeaderInfo
import app.calendar.model2.CalendarInfo
import app.calendar.model2.CalendarItemInfo
import my.Frank.R

class CalendarListAdapter(private val itemClickCallback: (CalendarItemInfo) -> Unit) :
    ListAdapter<CalendarInfo, RecyclerView.ViewHolder>(object :
        DiffUtil.ItemCallback<CalendarInfo>() {
        override fun areContentsTheSame(oldItem: CalendarInfo, newItem: CalendarInfo): Boolean {
            return oldItem == newItem
        }

        /**
         * Two entries are the same row when both the wrapped item and the view type are equal.
         * Only then does DiffUtil check contents, comparing the whole CalendarInfo with ==.
         */
        override fun areItemsTheSame(oldItem: CalendarInfo, newItem: CalendarInfo): Boolean {
            return oldItem.item == newItem.item && oldItem.viewType == newItem.viewType
        }
    }) {

    override fun getItemViewType(position: Int): Int {
        return getItem(position).viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder of any other class is left unbound. If an item's class does not match its view
        // type, the cast throws ClassCastException.
        when (holder) {
            is HeaderViewHolder -> holder.bindHeader(getItem(position).item as CalendarHeaderInfo)
            is ItemViewHolder -> holder.bindItem(getItem(position).item as CalendarItemInfo)
        }
    }

    // View type 0 is an account header, any other type a calendar row
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val binding = CalendarDropdownHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return HeaderViewHolder(binding)
        } else {
            val binding = CalendarDropdownItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ItemViewHolder(binding)
        }
    }

    inner class HeaderViewHolder(private val binding: CalendarDropdownHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bindHeader(header: CalendarHeaderInfo) {

            // The icon is chosen by the account type string, and any type not listed falls back to
            // the phone drawable.
            if (header.accountType == "com.google") {
                binding.imageView.setImageResource(R.drawable.google_colored)
            } else if (header.accountType == "com.osp.app.signin") {
                binding.imageView.setImageResource(R.drawable.samsung_colored)
            } else {
                binding.imageView.setImageResource(R.drawable.phone_colored)
            }
            binding.textView.text = header.accountName
        }
    }

    inner class ItemViewHolder(private val binding: CalendarDropdownItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bindItem(item: CalendarItemInfo) {
            binding.viewCalendarColor.backgroundTintList = ColorStateList.valueOf(item.eventColor)
            binding.textViewTitle.text = item.title

            // Comparing with true means only an explicit true shows the hidden marker; every other
            // value collapses it with GONE.
            if (item.isHidden == true) {
                binding.imageViewIsHidden.visibility = View.VISIBLE
            } else {
                binding.imageViewIsHidden.visibility = View.GONE
            }

            // The listener is set again on every bind, so a recycled view reports the item it
            // currently shows.
            binding.root.setOnClickListener { view ->
                itemClickCallback(item)
            }
        }
    }
}
