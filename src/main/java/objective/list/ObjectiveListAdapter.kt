/*
 * Adapter that lists objectives in a RecyclerView, with colours taken from the stored
 * "widgetTheme" preference and reporting item counts back to its host. Each row shows a label,
 * title and notes, a done checkbox, a button bar that a row tap expands or collapses, and a short
 * blink when the item is pinned. One onClick in the view holder handles row taps, edit and delete
 * buttons and the checkbox by view id, writing changes to CalendarDatabase and then updating
 * `items`. The `items` list and the `animating` flag are shared by the adapter, every holder and
 * the blink listener. Counts go to a `Frank` activity or, when `hostIsActivity` is false, to a
 * `TaskFragment`.
 */
package objective.list

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.toColorInt
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import app.calendar3.AnimationHelper
import app.calendar3.DateTextFormatter
import app.calendar3.WidgetColorScheme

import app.binding.ListviewObjectiveBinding

import my.Frank.R
import my.db.CalendarDatabase
import my.frank.BaseCalendarActivity
import my.frank.main.view.Frank
import my.frank.model.ListItemObjective
import my.frank.AddObjectiveMaterial

/**
 * `hostIsActivity` picks the reporting path: true means `context` is checked for `Frank`, false
 * means `fragment` is cast to `TaskFragment`, and `fragment` is used nowhere else.
 */
class ObjectiveListAdapter(
    private val context: Context,
    private val hostIsActivity: Boolean,
    private val fragment: Fragment
) : RecyclerView.Adapter<ObjectiveListAdapter.ObjectiveViewHolder>() {

    /**
     * These are lazy, but `applyTheme` in `init` reads `preferences`, `resources` and `theme`, so
     * all three are created during construction.
     */
    private val formatter: DateTextFormatter by lazy { DateTextFormatter(context) }
    private val colorizer: AnimationHelper by lazy { AnimationHelper() }
    private val resources: Resources by lazy { context.getResources() }
    private val theme: WidgetColorScheme by lazy { WidgetColorScheme(context) }
    private val preferences: SharedPreferences by lazy { context.getSharedPreferences("preference", Context.MODE_PRIVATE) }

    /**
     * The colours are filled in by `applyTheme` before any row can be bound, and `accentTextColor`
     * is used as each row's background.
     */
    private var primaryTextColor = 0
    private var secondaryTextColor = 0
    private var tertiaryTextColor = 0
    private var accentTextColor = 0
    private var editIcon: Drawable? = null
    private var deleteIcon: Drawable? = null
    /**
     * Adapter-wide, not per row: set while a blink runs, and `bind` checks it so a second pinned
     * row does not start blinking then.
     */
    private var animating = false
    /**
     * Public and mutable; holders index it with their binding position, so every removal here must
     * be followed by the matching notify call.
     */
    var items: MutableList<ListItemObjective> = mutableListOf()

    init {
        // Runs once, so a later change to "widgetTheme" does not recolour this adapter's text,
        // although `bind` rereads the key for the shortcut tint.
        applyTheme()
    }

    /**
     * A stored value of 1, or a missing key (the default is 1), selects the first palette, and any
     * other value selects the second.
     */
    private fun applyTheme() {
        val widgetTheme = preferences.getInt("widgetTheme", 1)
        if (widgetTheme == 1) {
            primaryTextColor = "#343434".toColorInt()
            secondaryTextColor = "#a0a0a0".toColorInt()
            tertiaryTextColor = "#6c6c6c".toColorInt()
            accentTextColor = Color.WHITE
        } else {
            primaryTextColor = "#dddddd".toColorInt()
            secondaryTextColor = "#5c5c5c".toColorInt()
            tertiaryTextColor = "#8e8e8e".toColorInt()
            accentTextColor = "#303030".toColorInt()
        }
        // `bind` uses `setCompoundDrawables`, which draws with the drawable's own bounds, so
        // bounds are set here to the intrinsic size, and SRC_ATOP tints the icon with the same
        // `theme.titleColor` given to the button text.
        editIcon = ResourcesCompat.getDrawable(resources, R.drawable.edit, null)
        editIcon?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(theme.titleColor, BlendModeCompat.SRC_ATOP)
        }
        deleteIcon = ResourcesCompat.getDrawable(resources, R.drawable.delete, null)
        deleteIcon?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(theme.titleColor, BlendModeCompat.SRC_ATOP)
        }
    }

    /**
     * In the activity path the empty state is shown when the list is empty (size <= 0), with 2
     * also passed to `showEmptyState`; in the fragment path only the count is passed.
     */
    private fun updateHostCount() {
        if (hostIsActivity) {
            val host = context
            if (host is Frank) {
                host.getListFragment()?.getScheduleSearchPage()?.showEmptyState(items.size <= 0, 2)
            }
        } else {
            (fragment as? TaskFragment)?.onItemCountChanged(items.size)
        }
    }

    /**
     * Only the activity path reports here, passing 2 and the current size to `updateTabCount`; a
     * fragment host gets nothing from this method.
     */
    private fun updateHostSummary() {
        if (hostIsActivity) {
            val host = context
            if (host is Frank) {
                host.getListFragment()?.updateTabCount(2, items.size)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ObjectiveViewHolder {
        val binding = ListviewObjectiveBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ObjectiveViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ObjectiveViewHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * A null list is ignored and leaves `items` as it is.
     */
    fun updateItems(newItems: List<ListItemObjective>?) {
        if (newItems == null) return
        // The callback keeps a reference to `items` itself, not a copy, so the diff must be
        // computed before `clear`; clearing first would make the old list look empty.
        val diff = DiffUtil.calculateDiff(
            ObjectiveDiffCallback(items, newItems)
        )
        items.clear()
        items.addAll(newItems)
        diff.dispatchUpdatesTo(this)
    }

    /**
     * Throws for a position outside `items`; `notifyDataSetChanged` rebinds every row, and `bind`
     * starts the blink for the pinned item.
     */
    fun highlightItem(position: Int) {
        items[position].pinned = true
        notifyDataSetChanged()
    }

    /**
     * Rows count as the same item when `==` holds, and as unchanged when `sortOrder` and `title`
     * match, so a change only in `done`, `notes` or `label` does not by itself trigger a rebind
     * from the diff.
     */
    inner class ObjectiveDiffCallback(
        private val oldItems: List<ListItemObjective>,
        private val newItems: List<ListItemObjective>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldItems.size
        override fun getNewListSize(): Int = newItems.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition] == newItems[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldItems[oldItemPosition]
            val newItem = newItems[newItemPosition]
            return oldItem.sortOrder == newItem.sortOrder && oldItem.title == newItem.title
        }
    }

    /**
     * The holder registers itself as the click listener for the row, both buttons and the
     * checkbox, while the shortcut icon gets its own lambda.
     */
    inner class ObjectiveViewHolder(private val binding: ListviewObjectiveBinding) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        /**
         * Runs on every bind or rebind, so each view's state is set again here.
         */
        fun bind(position: Int) {
            val item = items[position]
            if (hostIsActivity) {
                binding.includeShortcut.shortcutView.visibility = View.VISIBLE
            }
            binding.root.setBackgroundColor(accentTextColor)
            // The placeholder text is written back into the model, so the item keeps it after this
            // bind.
            if (item.title.isNullOrEmpty()) {
                item.title = resources.getString(R.string.no_title_with_parentheses)
            }
            binding.textViewPriority.text = item.label
            binding.textViewTitle.text = item.title
            binding.textViewDate.text = item.notes
            binding.includeButtonBar.buttonEdit.text = resources.getString(R.string.edit)
            binding.includeButtonBar.buttonDelete.text = resources.getString(R.string.delete)
            binding.includeButtonBar.buttonEdit.setCompoundDrawables(editIcon, null, null, null)
            binding.includeButtonBar.buttonDelete.setCompoundDrawables(deleteIcon, null, null, null)
            binding.includeButtonBar.buttonEdit.setTextColor(theme.titleColor)
            binding.includeButtonBar.buttonDelete.setTextColor(theme.titleColor)
            binding.checkBox.isChecked = item.done
            // Done rows get `secondaryTextColor` on all three texts, and open rows get the
            // formatter's priority colour for the label.
            if (item.done) {
                binding.textViewPriority.setTextColor(secondaryTextColor)
                binding.textViewTitle.setTextColor(secondaryTextColor)
                binding.textViewDate.setTextColor(secondaryTextColor)
            } else {
                formatter.setRankTextColor(binding.textViewPriority)
                binding.textViewTitle.setTextColor(primaryTextColor)
                binding.textViewDate.setTextColor(tertiaryTextColor)
            }
            // `starred` stores whether the button bar is open, so a recycled or rebound row shows
            // the state the user last left it in.
            if (item.starred) {
                binding.includeButtonBar.root.visibility = View.VISIBLE
            } else {
                binding.includeButtonBar.root.visibility = View.GONE
            }
            // Blink the highlighted row a few times, unless another row is already blinking
            if (item.pinned) {
                val animation: Animation = AlphaAnimation(1.0f, 0.1f)
                val listener = ShortcutAnimationListener(item)
                // With 850 ms, 3 repeats and REVERSE mode the alpha runs four passes (1.0→0.1,
                // back, again, back), about 3400 ms in total, and ends fully opaque.
                animation.duration = 850
                animation.repeatCount = 3
                animation.repeatMode = Animation.REVERSE
                animation.setAnimationListener(listener)
                // A skipped row keeps `pinned` true, so it can still blink on a later bind after
                // the running blink has ended.
                if (!animating) {
                    binding.root.startAnimation(animation)
                    val host = context
                    if (host is Frank) {
                        host.setViewListViewShortcutAnimating(binding.root)
                    }
                }
            }
            // Listeners are reattached on each bind because a recycled holder may now show a
            // different item.
            binding.root.setOnClickListener(this)
            binding.includeButtonBar.buttonEdit.setOnClickListener(this)
            binding.includeButtonBar.buttonDelete.setOnClickListener(this)
            binding.checkBox.setOnClickListener(this)
            binding.includeShortcut.shortcutView.setOnClickListener { view ->
                val host = context
                if (host is Frank) {
                    host.hideKeyboard()
                    // Position is read when the tap happens, so a row that has been removed or is
                    // waiting for layout gives NO_POSITION and is ignored.
                    val pos = bindingAdapterPosition
                    if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                    host.openListItem(2, items[pos].sortOrder)
                }
            }
            // The tint is applied only for a theme other than 1.
            if (preferences.getInt("widgetTheme", 1) != 1) {
                binding.includeShortcut.shortcutView.setColorFilter("#f0f0f0".toColorInt())
            }
        }

        override fun onClick(view: View) {
            // Read when the tap happens and then used as an index into `items` in every branch
            // below.
            val position = bindingAdapterPosition
            when (view.id) {
                R.id.buttonDelete -> {
                    // `i3` counts all done items. Example: 3 done items and a tap on a done one
                    // gives the two-choice dialog, but with only 1 done item the plain yes/no
                    // dialog is shown.
                    var i3 = 0
                    for (item in items) {
                        if (item.done) {
                            i3++
                        }
                    }
                    if (items[position].done && i3 > 1) {
                        // The single-choice list starts with item 0 checked and has no click
                        // listener, so the OK handler reads the choice from `checkedItemPosition`.
                        AlertDialog.Builder(context)
                            .setTitle(resources.getString(R.string.delete_objective))
                            .setSingleChoiceItems(
                                arrayOf(
                                    resources.getString(R.string.delete_this_objective_only),
                                    resources.getString(R.string.delete_all_checked_objectives)
                                ),
                                0,
                                null
                            )
                            .setPositiveButton(resources.getString(R.string.ok)) { dialog, _ ->
                                val dialog = dialog as AlertDialog
                                if (dialog.listView.checkedItemPosition == 0) {
                                    // `position` was taken when the dialog opened, not when OK was
                                    // pressed.
                                    deleteItem(position)
                                    updateHostSummary()
                                    updateHostCount()
                                } else if (dialog.listView.checkedItemPosition == 1) {
                                    // Done rows are deleted in the database first, then the list
                                    // is walked from the end so `removeAt` does not shift indexes
                                    // still to be visited. Example: done items at 1 and 3 in five
                                    // rows are removed as 3, then 1.
                                    val db = CalendarDatabase.getInstance(context)
                                    db?.deleteCheckedPurposes()
                                    for (i3 in items.size - 1 downTo 0) {
                                        if (items[i3].done) {
                                            items.removeAt(i3)
                                            notifyItemRemoved(i3)
                                        }
                                    }
                                    markHostChanged()
                                    updateHostSummary()
                                    updateHostCount()
                                    Toast.makeText(
                                        context,
                                        resources.getString(R.string.all_checked_objectives_have_been_deleted),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                            .setNegativeButton(resources.getString(R.string.cancel), null)
                            .show()
                    } else {
                        AlertDialog.Builder(context)
                            .setTitle(resources.getString(R.string.delete_confirmation))
                            .setPositiveButton(resources.getString(R.string.yes)) { _, _ ->
                                deleteItem(position)
                                updateHostSummary()
                                updateHostCount()
                            }
                            .setNegativeButton(resources.getString(R.string.no), null)
                            .show()
                    }
                    // This runs as soon as the dialog is shown, before the user answers it.
                    val host = context
                    if (host is Frank) {
                        host.clearViewAnimation()
                    }
                }

                R.id.buttonEdit -> {
                    // The item's `sortOrder` is sent as "purposeId", and the row position is sent
                    // as "editItemPosition".
                    val intent = Intent(context, AddObjectiveMaterial::class.java)
                    intent.putExtra("addOrModify", "modify")
                    intent.putExtra("purposeId", items[position].sortOrder)
                    intent.putExtra("editItemPosition", position)
                    BaseCalendarActivity.backPressed = true
                    val host = context
                    if (host is Frank) {
                        // The request code is 20 for an activity host and 24 otherwise; in both
                        // cases `Frank` starts the activity, so the result goes back to it.
                        val i3 = if (hostIsActivity) 20 else 24
                        host.startActivityForResult(intent, i3)
                    }
                }

                R.id.checkBox -> {
                    // The model takes the checkbox's new state before the database is touched, so
                    // the list matches the screen even if no database row is found.
                    items[position].done = binding.checkBox.isChecked
                    val db = CalendarDatabase.getInstance(context)
                    val cursor: Cursor? = db?.getPurposeById(items[position].sortOrder)
                    // Only when the lookup returns rows is the "id" column passed with the checked
                    // state; a non-null cursor is closed either way.
                    cursor?.let {
                        if (it.getCount() > 0) {
                            val dbChecked = CalendarDatabase.getInstance(context)
                            dbChecked?.updatePurposeChecked(
                                it.getInt(it.getColumnIndexOrThrow("id")),
                                binding.checkBox.isChecked
                            )
                        }
                        it.close()
                    }
                    // Each text fades from the colour of its old state to the colour of its new
                    // one, using the same palettes `bind` applies, so a rebind later gives the
                    // same result.
                    if (items[position].done) {
                        colorizer.animateTextColor(
                            binding.textViewPriority,
                            formatter.priorityColor(binding.textViewPriority.text.toString()),
                            secondaryTextColor
                        )
                        colorizer.animateTextColor(
                            binding.textViewTitle,
                            primaryTextColor,
                            secondaryTextColor
                        )
                        colorizer.animateTextColor(
                            binding.textViewDate,
                            tertiaryTextColor,
                            secondaryTextColor
                        )
                    } else {
                        colorizer.animateTextColor(
                            binding.textViewPriority,
                            secondaryTextColor,
                            formatter.priorityColor(binding.textViewPriority.text.toString())
                        )
                        colorizer.animateTextColor(
                            binding.textViewTitle,
                            secondaryTextColor,
                            primaryTextColor
                        )
                        colorizer.animateTextColor(
                            binding.textViewDate,
                            secondaryTextColor,
                            tertiaryTextColor
                        )
                    }
                    val host = context
                    if (host is Frank) {
                        host.clearViewAnimation()
                    }
                }

                // A row tap collapses an open button bar or expands a closed one, then flips
                // `starred` so `bind` restores the same state.
                R.id.linearLayoutRoot -> {
                    val host = context
                    if (host is Frank) {
                        host.clearViewAnimation()
                    }
                    if (items[position].starred) {
                        colorizer.animateCollapse(
                            binding.includeButtonBar.LinearLayoutButtons,
                            1,
                            BaseCalendarActivity.animationDuration(context),
                            null
                        )
                    } else {
                        colorizer.animateExpand(
                            binding.includeButtonBar.LinearLayoutButtons,
                            1,
                            BaseCalendarActivity.animationDuration(context),
                            null
                        )
                    }
                    items[position].starred = !items[position].starred
                }
            }
        }

        /**
         * Deletion goes to the database by `sortOrder` through `markPurposeDeleted`, then the row
         * is removed from `items` and removal is notified at the same index.
         */
        private fun deleteItem(position: Int) {
            val db = CalendarDatabase.getInstance(context)
            db?.markPurposeDeleted(items[position].sortOrder)
            items.removeAt(position)
            notifyItemRemoved(position)
            markHostChanged()
            Toast.makeText(
                context,
                resources.getString(R.string.objective_has_been_deleted),
                Toast.LENGTH_LONG
            ).show()
        }

        /**
         * Used after each deletion, and only has an effect when `context` is `Frank`.
         */
        private fun markHostChanged() {
            val host = context
            if (host is Frank) {
                host.setSkipReload(true)
            }
        }

        /**
         * Start raises the adapter's `animating` flag, and end clears it along with this
         * objective's `pinned`, so later binds neither blink this row again nor block another row.
         */
        inner class ShortcutAnimationListener(private val objective: ListItemObjective) : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                objective.pinned = false
                animating = false
            }

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationStart(animation: Animation) {
                animating = true
            }
        }
    }
}
