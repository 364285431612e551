/*
 * Shows ActiveEventNotification items as cards through a ListAdapter, so callers hand over whole
 * lists and the ItemCallback decides what changed. Text colors are read once at construction,
 * while the card background depends on a lazily read widget theme value and each item's
 * eventColor. Each PlaceViewHolder binds from getItem, shows location, description and priority
 * controls only when those fields are non-empty, and sends a card tap to
 * EventAlarmScheduler.startNotificationActivity before finishing the host Activity.
 */
package app.alerts.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.binding.NotificationListItemBinding
import app.calendar3.DateTextFormatter
import app.calendar3.applyAlpha
import app.calendar3.getWidgetThemeFromPrefs
import app.data.ActiveEventNotification
import app.reminder.EventAlarmScheduler

import my.Frank.R

class PlaceAdapter(private val context: Context) : ListAdapter<ActiveEventNotification, PlaceAdapter.PlaceViewHolder>(
    object : DiffUtil.ItemCallback<ActiveEventNotification>() {
        override fun areContentsTheSame(
            oldItem: ActiveEventNotification,
            newItem: ActiveEventNotification
        ): Boolean {
            // Runs only after areItemsTheSame matched; a false result makes that row rebind with
            // the new item.
            return oldItem == newItem
        }

        override fun areItemsTheSame(
            oldItem: ActiveEventNotification,
            newItem: ActiveEventNotification
        ): Boolean {
            // A difference in any of these seven fields counts as a different item, so changing,
            // for example, only the description shows up as one row removed and another inserted,
            // not as an in-place change.
            return oldItem.eventId == newItem.eventId && oldItem.priority == newItem.priority && oldItem.eventTitle == newItem.eventTitle && oldItem.eventSummary == newItem.eventSummary && oldItem.calendarAccountCategory == newItem.calendarAccountCategory && oldItem.notificationTimeInMillis == newItem.notificationTimeInMillis && oldItem.description == newItem.description
        }
    }
) {
    private val placeStore: DateTextFormatter by lazy {
        DateTextFormatter(context)
    }
    private val placeRepository: EventAlarmScheduler by lazy {
        EventAlarmScheduler()
    }
    private val resources: Resources by lazy {
        context.resources
    }
    private var primaryTextColor : Int = 0
    var secondaryTextColor : Int = 0
        private set
    private val preferences: SharedPreferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
    // Reading resources here forces the lazy resources property at construction; this works only
    // because resources is declared above, as initializers run in declaration order.
    val defaultBackgroundColor : Int = ResourcesCompat.getColor(resources, R.color.dayListRecyclerItemBackgroundDark, null)
    // Read once on first bind; a later change to the stored theme does not reach this adapter.
    private val accentColor : Int by lazy {
        getWidgetThemeFromPrefs(context)
    }

    // This block runs after the property initializers above it, so preferences is already set when
    // applyTheme reads it; placing it above that declaration would leave preferences null.
    init {
        applyTheme()
    }

    private fun applyTheme() {
        val isLight = preferences.getInt("widgetTheme", 1) == 1
        if (isLight) {
            primaryTextColor = Color.parseColor("#343434")
            secondaryTextColor = Color.parseColor("#6c6c6c")
        } else {
            primaryTextColor = Color.parseColor("#dddddd")
            secondaryTextColor = Color.parseColor("#8e8e8e")
        }
    }

    override fun onBindViewHolder(
        holder: PlaceViewHolder,
        position: Int
    ) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PlaceViewHolder {
        val binding: NotificationListItemBinding = NotificationListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PlaceViewHolder(binding)
    }

    inner class PlaceViewHolder(private val binding: NotificationListItemBinding) : RecyclerView.ViewHolder(
        binding.root
    ) {
        fun bind(position: Int) {
            // getItem reads ListAdapter's currently committed list, the one RecyclerView's
            // position refers to.
            val item = getItem(position)
            val priority = item.priority
            val title = item.eventTitle
            val summary = item.eventSummary

            binding.titleText.setTextColor(item.eventColor)
            binding.summaryText.setTextColor(secondaryTextColor)
            // An accentColor of 0 gives every card the same defaultBackgroundColor; any other
            // value tints each card from its own eventColor through applyAlpha with 25.
            binding.form.setCardBackgroundColor(if (accentColor == 0) defaultBackgroundColor else applyAlpha(item.eventColor, 25))
            binding.eventColor.setBackgroundColor(item.eventColor)
            binding.titleText.text = title
            binding.summaryText.text = summary

            val location = item.location
            if (!location.isNullOrEmpty()) {
                binding.locationIcon.visibility = View.VISIBLE
                // Listeners are set again on every bind because holders are recycled; each lambda
                // captures this bind's item.
                binding.locationIcon.setOnClickListener {
                    openMap(it, item)
                }
            } else {
                binding.locationIcon.visibility = View.GONE
            }

            val description = item.description
            if (!description.isNullOrEmpty()) {
                binding.descriptionIcon.visibility = View.VISIBLE
                binding.descriptionIcon.setOnClickListener {
                    showDescription(it, item)
                }
            } else {
                binding.descriptionIcon.visibility = View.GONE
            }

            // A null or empty priority hides the whole priority card, so priorityColor only sees
            // non-empty values.
            if (!priority.isNullOrEmpty()) {
                binding.priorityText.text = priority
                binding.priorityCard.setCardBackgroundColor(placeStore.priorityColor(priority))
                binding.priorityCard.visibility = View.VISIBLE
            } else {
                binding.priorityCard.visibility = View.GONE
            }

            binding.formLayout.setOnClickListener {
                selectPlace(it, item)
            }
        }

        private fun openMap(view: View, item: ActiveEventNotification) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(item.location)))
                view.context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // If no app can handle the geo intent, a toast is shown in place of the unhandled
                // exception.
                Toast.makeText(view.context, "Cannot find map app", Toast.LENGTH_SHORT).show()
            }
        }

        private fun showDescription(view: View, item: ActiveEventNotification) {
            // The dialog has only an OK button with no listener, so pressing it just dismisses.
            AlertDialog.Builder(view.context)
                .setTitle(R.string.description)
                .setMessage(item.description)
                .setPositiveButton(R.string.ok, null)
                .show()
        }

        private fun selectPlace(view: View, item: ActiveEventNotification) {
            placeRepository.startNotificationActivity(
                context = context,
                eventId = item.eventId,
                eventDate = item.eventDate,
                eventBegin = item.eventBegin,
                isAllDay = item.allDay,
                calendarAccountCategory = item.calendarAccountCategory,
                notificationId = item.notificationId
            )
            (context as? Activity)?.finish()
        }
    }
}
