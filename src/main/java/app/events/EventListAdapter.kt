/*
 * Adapts a list of daily events into DayEventViewHolder rows and wires each holder's callbacks
 * back to the shared items list. Checking a box writes straight into an item and tells the hosting
 * DayInfo or Frank screen to update. The delete button opens DeleteSchedulesDialog with either
 * every checked item or just the tapped one. updateItems replaces the list and lets DiffUtil work
 * out the row changes.
 */
package app.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.dorrofen.DayEventViewHolder
import app.dorrofen.DeleteSchedulesDialog
import app.dorrofen.ScheduleDataSource
import app.binding.DayListEventBinding
import app.calendar3.EventLinePrefs
import app.model.ScheduleUpdateBy
import my.frank.BaseCalendarActivity
import my.Frank.Frank
import my.frank.schedule.day.ScheduleDailyDialog
import my.frank.schedule.dayList.model.ItemDailyEvent

class EventListAdapter(
    private val fragment: Fragment,
    private val recyclerView: RecyclerView,
    private val fragmentManager: FragmentManager,
    private val selectable: Boolean = false,
    private val onDeleteListener: ((MutableList<ItemDailyEvent>) -> Unit)? = null
) : RecyclerView.Adapter<DayEventViewHolder>() {

    /**
     * Public and mutable: the checkbox callback writes into it, and updateItems replaces its
     * contents while keeping the same list instance.
     */
    val items = mutableListOf<ItemDailyEvent>()
    /**
     * Set by setAnimatedView and cleared through the holders' clearShortcutAnimationCallback.
     */
    private var animatedView: View? = null

    /**
     * 新旧のリストの差分を計算するためのコールバック。
     */
    private class DiffCallback(
        private val oldList: List<ItemDailyEvent>,
        private val newList: List<ItemDailyEvent>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size
        override fun getNewListSize() = newList.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Only consulted for pairs that areItemsTheSame already matched; it uses the item's
            // equals.
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        /**
         * Item identity also includes checked, playShortcutAnimation and begin, so the same
         * eventId with checked going from false to true counts as a removed plus an inserted row,
         * not a change.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return oldItem.eventId == newItem.eventId &&
                    oldItem.checked == newItem.checked &&
                    oldItem.playShortcutAnimation == newItem.playShortcutAnimation &&
                    oldItem.begin == newItem.begin
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * 保持しているビューのアニメーションを解除する。
     */
    fun clearItemAnimation() {
        animatedView?.clearAnimation()
    }

    override fun onBindViewHolder(holder: DayEventViewHolder, position: Int) {
        holder.bindEvent(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayEventViewHolder {
        val activity = fragment.requireActivity()
        return DayEventViewHolder(
            activity,
            fragmentManager,
            DayListEventBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            recyclerView = recyclerView,
            readOnly = selectable,
            afterCheckBoxClickCallback = { position, isChecked ->
                if (position != RecyclerView.NO_POSITION) {
                    // Updates the model in place without notifying the adapter; the row's checkbox
                    // already shows the new state.
                    items[position].checked = isChecked
                    (fragment as? DayInfo)?.setPendingReload(true)
                    (recyclerView.context as? Frank)?.let {
                        val item = items[position]
                        // Runs only when the RecyclerView sits in a Frank context, using the
                        // tapped item's date.
                        it.updateScheduleBy(ScheduleUpdateBy(1, item.date))
                    }
                }
            },
            clearShortcutAnimationCallback = { clearItemAnimation() },
            eventDeleteButtonClickCallback = { position ->
                val deletedItems = if (items[position].checked) {
                    // If the tapped row is checked, all checked rows are deleted together; for
                    // example, with A and C checked, deleting from A sends A and C, while deleting
                    // from an unchecked B sends only B.
                    items.filter { it.checked }
                } else {
                    listOf(items[position])
                }

                DeleteSchedulesDialog().apply {
                    arguments = Bundle().apply {
                        putParcelableArrayList("items", ArrayList(deletedItems))
                        // The tapped item's id and begin are passed separately from the list, so
                        // the dialog can tell which occurrence was pressed.
                        putInt("eventIdForDeletionSingleRecurrenceEvent", items[position].eventId)
                        putLong("eventBeginForDeletionSingleRecurrenceEvent", items[position].begin)
                    }
                    deleteListener = object : ScheduleDataSource {
                        // Reloads the open view, flags the result and marks EventLinePrefs dirty so later screens reload.
                        override fun refresh() {
                            (recyclerView.context as? Frank)?.updateSchedule()
                            (recyclerView.context as? ScheduleDailyDialog)?.refreshCurrentPage()
                            BaseCalendarActivity.resultOk = true
                            EventLinePrefs.isDirty = true
                        }
                    }
                }.show(fragmentManager, null)
            },
            listUpdateCallback = onDeleteListener,
        )
    }

    /**
     * アニメーションを解除する対象のビューを設定する。
     */
    fun setAnimatedView(view: View?) {
        animatedView = view
    }

    /**
     * リストの項目を更新し、[DiffUtil] を用いた効率的な再描画を行う。
     */
    fun updateItems(newItems: List<ItemDailyEvent>) {
        // DiffCallback keeps a reference to items, not a copy, so the diff must be computed before
        // items is cleared below.
        val diffCallback = DiffCallback(items, newItems)
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        items.clear()
        items.addAll(newItems)

        // Dispatched only after items holds the new rows, so getItemCount matches the updates it
        // receives.
        diffResult.dispatchUpdatesTo(this)
    }
}
