/*
 * Shows a list of PersonAlert items in a RecyclerView, with text colors picked once at
 * construction from the "widgetTheme" value in the "preference" SharedPreferences file. Callers
 * push new data through setAlerts, which diffs the held list against the incoming one with
 * AlertDiffCallback before replacing it, so RecyclerView gets item-level change events instead of
 * a full refresh. Each AlertViewHolder reads its row from the adapter's alerts list by position,
 * so that list and the dispatched updates must stay in step.
 */
package app.alerts.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import app.binding.AlertListItemBinding
import app.calendar3.DateTextFormatter
import app.log.Logger
import my.Frank.R
import my.frank.model.PersonAlert

/**
 * priorityEnabled and mode only matter in bind, where both must hold (mode equal to 1) before an
 * alert's own eventColor can tint its title.
 */
class AlertAdapter(
    private val context: Context,
    private val priorityEnabled: Boolean,
    private val mode: Int
) : RecyclerView.Adapter<AlertAdapter.AlertViewHolder>() {

    var primaryTextColor : Int = 0
        private set
    var secondaryTextColor : Int = 0
        private set
    private val resources: Resources = context.resources
    /**
     * Built on first use, which is the first row bind, not at construction.
     */
    private val alertStore: DateTextFormatter by lazy {
        DateTextFormatter(context)
    }
    private val preferences: SharedPreferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
    /**
     * Edits made directly to this list, rather than through setAlerts, send no change notification
     * to RecyclerView, so rows and list can disagree.
     */
    val alerts: MutableList<PersonAlert> = mutableListOf()

    init {
        applyTheme()
    }

    private fun applyTheme() {
        // A missing key reads as 1 and so takes the light branch; any other stored value takes the
        // dark branch.
        val isLight = preferences.getInt("widgetTheme", 1) == 1
        if (isLight) {
            primaryTextColor = Color.parseColor("#343434")
            secondaryTextColor = Color.parseColor("#6c6c6c")
        } else {
            primaryTextColor = Color.parseColor("#dddddd")
            secondaryTextColor = Color.parseColor("#8e8e8e")
        }
    }

    override fun getItemCount(): Int {
        return alerts.size
    }

    override fun onBindViewHolder(
        holder: AlertViewHolder,
        position: Int
    ) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AlertViewHolder {
        val binding: AlertListItemBinding = AlertListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AlertViewHolder(binding)
    }

    /**
     * A null list is ignored and leaves the current rows as they are. The callback is given the
     * live alerts list itself, so calculateDiff must run before clear; swapping those steps would
     * diff against an empty old list and report every row as inserted.
     */
    fun setAlerts(alerts: List<PersonAlert>?) {
        if (alerts != null) {
            val diffCallback = AlertDiffCallback(this.alerts, alerts)
            val diffAlerts = DiffUtil.calculateDiff(diffCallback)
            this.alerts.clear()
            this.alerts.addAll(alerts)
            diffAlerts.dispatchUpdatesTo(this)
        }
    }

    inner class AlertViewHolder(private val binding: AlertListItemBinding) : RecyclerView.ViewHolder(
        binding.root
    ) {
        fun bind(position: Int) {
            val alert : PersonAlert = alerts[position]
            // For example, with priorityEnabled true and mode 1, an alert whose priority makes
            // isPlainRank return false still gets primaryTextColor.
            if (priorityEnabled && mode == 1 && alertStore.isPlainRank(alert.priority)) {
                binding.textViewTitle.setTextColor(alert.eventColor)
            } else {
                binding.textViewTitle.setTextColor(primaryTextColor)
            }
            binding.textViewDateTime.setTextColor(secondaryTextColor)
            Logger.tag("vhoiryeyer").debug("title: ${alert.title} priority: ${alert.priority}")
            if (alert.title == "") {
                binding.textViewTitle.text = resources.getString(R.string.no_title_with_parentheses)
            } else {
                binding.textViewTitle.text = alert.title
            }
            binding.textViewDateTime.text = alert.dateTime
            val location = alert.location
            if (location != null && location != "") {
                // htmlEncode escapes characters such as < and & first, so the location shows
                // literally and only the added u tags act as markup.
                binding.textViewLocation.text = HtmlCompat.fromHtml("<u>${TextUtils.htmlEncode(location)}</u>", HtmlCompat.FROM_HTML_MODE_LEGACY)
                binding.linearLayoutLocation.visibility = View.VISIBLE
                // The listener is set on every bind because holders are recycled; it captures this
                // bind's alert rather than a position.
                binding.textViewLocation.setOnClickListener { view: View? ->
                    openMap(alert)
                }
            } else {
                binding.linearLayoutLocation.visibility = View.GONE
            }
            if(alert.priority.isNotEmpty()) {
                binding.textViewPriority.text = alert.priority
                binding.textViewPriority.setTextColor(alertStore.priorityColor(alert.priority))
                binding.textViewPriority.visibility = View.VISIBLE
            } else {
                binding.textViewPriority.visibility = View.GONE
            }
        }

        private fun openMap(item: PersonAlert) {
            try {
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(item.location)))
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "Cannot find map app", Toast.LENGTH_SHORT).show()
            }
        }
    }

    inner class AlertDiffCallback(
        private val oldItems: List<PersonAlert>,
        private val newItems: List<PersonAlert>
    ) : DiffUtil.Callback() {
        override fun areContentsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean {
            // DiffUtil calls this only for pairs that areItemsTheSame already matched; equality is
            // PersonAlert's equals, and false leads to a change event that rebinds that row.
            return oldItems[oldItemPosition] == newItems[newItemPosition]
        }

        /**
         * Identity includes title, priority and dateTime as well as id. Changing any of them
         * is dispatched as a removal plus an insertion.
         */
        override fun areItemsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean {
            return oldItems[oldItemPosition].id == newItems[newItemPosition].id && oldItems[oldItemPosition].title == newItems[newItemPosition].title && oldItems[oldItemPosition].priority == newItems[newItemPosition].priority && oldItems[oldItemPosition].dateTime == newItems[newItemPosition].dateTime
        }

        override fun getNewListSize(): Int {
            return newItems.size
        }

        override fun getOldListSize(): Int {
            return oldItems.size
        }
    }
}
