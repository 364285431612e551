/*
 * Shows an editable list of reminder notification times, one row per entry in items, which the
 * adapter changes in place so the caller that passed the list sees every edit. Tapping a row opens
 * a ReminderTimeDialog whose result replaces that entry. Tapping the row's action icon deletes it.
 * Both handlers look up the row's live adapter position when they fire rather than the position
 * captured at bind time.
 */
package passwordlock

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemNotificationForEditBinding
import app.calendar3.getWidgetThemeFromPrefs
import notify.reminder.ItemNotification
import notify.reminder.ReminderTimeDialog

/**
 * items is public and mutable, and getItemCount reads its size directly, so every change to it
 * must be followed by the matching notify call.
 */
class NotificationAdapter(private val context: Context, private val fragmentManager: FragmentManager, val items: MutableList<ItemNotification>) : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {
    override fun getItemCount(): Int {
        return items.size
    }

    inner class NotificationViewHolder(private val binding: ItemNotificationForEditBinding) : RecyclerView.ViewHolder(binding.root){
        /**
         * The position argument only picks the item here. After an earlier removal it can go
         * stale, which is why the click handlers re-read the position.
         */
        fun bind(position: Int) {
            binding.dividerView.visibility = View.GONE
            val item = items.get(position)
            binding.setLabel(item.timeString)
            binding.setPosition(View.GONE)
            binding.root.setOnClickListener { _ ->
                showTimeDialog(item, this@NotificationAdapter, position, this)
            }

            binding.actionIcon.setPadding(0, 0,0,0)
            binding.actionIcon.setOnClickListener { view ->
                removeItem(this@NotificationAdapter, item, position,view)
            }
            // Tint the remove icon white for theme 0
            if (getWidgetThemeFromPrefs(context) == 0)
                binding.actionIcon.setColorFilter(Color.WHITE)
        }

        private fun showTimeDialog(item: ItemNotification, adapter: NotificationAdapter, position: Int, holder: NotificationViewHolder) {
            // A dialog result replaces the entry at the row's current position with a new
            // ItemNotification, sets the label directly, then redraws the row.
            val timeDialogListener = { time: Int, timeString: String, method: Int ->
                val newItem = ItemNotification(time,timeString, method)
                val currentPosition = holder.bindingAdapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) {
                    adapter.items.set(currentPosition, newItem)
                    holder.binding.setLabel(newItem.timeString)
                    adapter.notifyItemChanged(currentPosition)
                }
            }
            // The dialog opens preset to the entry's current time and method.
            val timeDialog = ReminderTimeDialog(item.time,item.method, timeDialogListener)
            timeDialog.show(adapter.fragmentManager, "DialogFragmentSetNotification")
        }

        private fun removeItem(adapter: NotificationAdapter, item: ItemNotification, position: Int,view: View){
            // Removal goes by the row's current adapter position, which the removal
            // animation uses as well.
            val currentPosition = bindingAdapterPosition
            if (currentPosition == RecyclerView.NO_POSITION) return
            adapter.items.removeAt(currentPosition)
            // Telling the adapter which single row went away lets the rows below shift down by one
            // without rebinding the whole list.
            adapter.notifyItemRemoved(currentPosition)
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val binding = ItemNotificationForEditBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NotificationViewHolder(binding)
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.bind(position)
    }
}
