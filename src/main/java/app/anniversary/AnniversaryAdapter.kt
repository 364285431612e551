/*
 * Shows anniversary entries in a RecyclerView, each row styled from the widget theme, with an
 * expandable bar of edit and delete buttons and an optional shortcut icon. Rows come from the
 * shared items list, which updateItems replaces using a DiffUtil diff and the delete handler
 * shrinks in place. ItemViewHolder.bindData renders one row, and onClick handles taps by deleting
 * the anniversary's database rows, launching the edit screen for a result, or toggling expansion.
 * The animationPending flag and each item's isEmphasisByShortcut flag are set by public calls and
 * consumed during the next bind.
 */
package app.anniversary

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import app.binding.AnniversaryItemBinding
import app.calendar3.DateTextFormatter
import app.calendar3.EventLinePrefs
import app.calendar3.WidgetColorScheme
import app.calendar3.getWidgetThemeFromPrefs

import my.Frank.R
import my.db.CalendarDatabase
import my.frank.BaseCalendarActivity
import my.frank.anniversary.model.AnniversaryListItem
import my.frank.anniversary.view.AddAnniversaryMaterial
import my.Frank.Frank

/**
 * items must be a mutable list at runtime, because updateItems and the delete handler cast it to
 * MutableList and change it in place. isMainScreen decides whether the shortcut icon is shown,
 * which request code the edit screen gets, and how the host is refreshed after a delete.
 */
class AnniversaryAdapter(
    private val context: Context,
    var items: List<AnniversaryListItem>,
    private val isMainScreen: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Row background for every bind, set once in loadThemeResources, so a theme change shows only
     * in a newly created adapter.
     */
    private var backgroundColor = 0

    /**
     * Text colour of the edit and delete buttons, taken from the widget scheme's title colour.
     */
    private var accentColor = 0
    private var textColor = 0
    // When set, a running item animation is cleared on the next bind
    private var animationPending: Boolean = false
    /**
     * Bounds are given in loadThemeResources because setCompoundDrawables draws a drawable with
     * whatever bounds it already has.
     */
    private var editIcon: Drawable? = null
    private var deleteIcon: Drawable? = null
    private val resources: Resources = context.getResources()
    /**
     * Built lazily, and first touched from loadThemeResources during construction.
     */
    private val themeColors: WidgetColorScheme by lazy { WidgetColorScheme(this.context) }

    /**
     * loadThemeResources is private and called only here, so the colours and icons are fixed for
     * the life of the adapter.
     */
    init {
        loadThemeResources()
    }

    /**
     * Loads both action icons and picks the row colours from the stored widget theme, then tints
     * the icons with the scheme's title colour.
     */
    private fun loadThemeResources() {
        editIcon = ResourcesCompat.getDrawable(this.resources, R.drawable.edit, null)
        deleteIcon = ResourcesCompat.getDrawable(this.resources, R.drawable.delete, null)

        // Theme 0 gives light text on a dark background, and 1 (which theme 2 shares) the reverse.
        // Any other value leaves both colours at 0, which is fully transparent.
        val theme = getWidgetThemeFromPrefs(context)
        when (theme) {
            0 -> {
                textColor = Color.parseColor("#f2f2f2")
                backgroundColor = Color.parseColor("#303030")
            }

            1, 2 -> {
                textColor = Color.parseColor("#343434")
                backgroundColor = Color.parseColor("#ffffff")
            }
        }
        accentColor = themeColors.titleColor

        // SRC_ATOP keeps the icon's alpha shape and replaces its colours with the title colour, so
        // both icons match the button text.
        editIcon?.let{
            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
            it.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(themeColors.titleColor, BlendModeCompat.SRC_ATOP))
        }

        deleteIcon?.let{
            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
            it.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(themeColors.titleColor, BlendModeCompat.SRC_ATOP))
        }
    }

    /**
     * Outside the main screen this asks a Frank host to refresh its current view, and does nothing
     * if the context is another kind of activity.
     */
    private fun updateHostState() {
        if (isMainScreen) {
            // The newer search page these lines feed (Frank.listFragment, app.calendar.permission.SearchFragment) is a left-out twin of my/search/Search, which is built, so Frank has no listFragment:
            //~ val frank = context as? Frank
            //~ frank?.let {
                //~ val listFragment = it.listFragment
                //~ listFragment?.searchPage?.updateEmptyView(items.isEmpty(), 5)
            //~ }
        } else {
            val frank = context as? Frank
            frank?.refreshCurrentView()
        }
    }

    private fun updateHostCount() {
        if (isMainScreen) {
            // The newer search page these lines feed (Frank.listFragment, app.calendar.permission.SearchFragment) is a left-out twin of my/search/Search, which is built, so Frank has no listFragment:
            //~ val frank = this.context as? Frank
            //~ frank?.let {
                //~ val listFragment = it.listFragment
                //~ listFragment?.updateTabCount(5, items.size)
            //~ }
        }
    }

    /**
     * Marks one row for a blink and rebinds every row, and bindData starts the blink and clears
     * the mark. A position outside items throws.
     */
    fun highlightItem(itemPosition: Int) {
        items[itemPosition].isEmphasisByShortcut = true
        notifyDataSetChanged()
    }

    /**
     * Does nothing when newItems is null. The diff is calculated before items is cleared, because
     * oldItems defaults to that same list and would otherwise read the new contents.
     */
    fun updateItems(oldItems: List<AnniversaryListItem> = items, newItems: List<AnniversaryListItem>?) {
        if (newItems != null) {
            val diffUtilCallback = DiffCallback(oldItems, newItems)
            val diffResult = DiffUtil.calculateDiff(diffUtilCallback)

            (items as MutableList<AnniversaryListItem>).clear()
            (items as MutableList<AnniversaryListItem>).addAll(newItems)
            // The updates are dispatched after the list swap, so getItemCount already gives the
            // new size when RecyclerView handles the inserts and removals.
            diffResult.dispatchUpdatesTo(this)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Tells DiffUtil how rows in the old and new lists match, comparing by position in each list.
     */
    private class DiffCallback(
        private val oldItems: List<AnniversaryListItem>,
        private val newItems: List<AnniversaryListItem>
    ) : DiffUtil.Callback() {

        /**
         * Relies on AnniversaryListItem's equals, and is asked only about pairs that
         * areItemsTheSame has already matched.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition] == newItems[newItemPosition]
        }

        /**
         * Only these six fields are compared. A change in color, nextSolarDate or isExpanded
         * alone is ignored by this check.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Because the displayed fields are part of identity, an entry whose title or countdown
            // changes is reported as one removal plus one insertion, not as a change.
            val oldItem = oldItems[oldItemPosition]
            val newItem = newItems[newItemPosition]
            return oldItem.id == newItem.id && oldItem.title == newItem.title && oldItem.date==newItem.date
                    && oldItem.diffDays==newItem.diffDays && oldItem.dDay==newItem.dDay && oldItem.nextAlarm==newItem.nextAlarm
        }

        override fun getOldListSize(): Int = oldItems.size

        override fun getNewListSize(): Int = newItems.size
    }

    /**
     * The cast holds because onCreateViewHolder builds only ItemViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ItemViewHolder, position)
    }

    /**
     * Rebinds every row with the flag set. The first bound row that has a running animation clears
     * it and resets the flag, so only one row loses its animation per call.
     */
    fun triggerAnimation() {
        animationPending = true
        notifyDataSetChanged()
    }

    fun bindItem(itemViewHolder: ItemViewHolder, position: Int) {
        itemViewHolder.bindData(position)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ItemViewHolder {
        val itemBinding = AnniversaryItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
        return ItemViewHolder(itemBinding)
    }

    /**
     * Serves as the click listener for the row and its two buttons. The shortcut icon gets its own
     * lambda in bindData.
     */
    inner class ItemViewHolder(private val itemBinding: AnniversaryItemBinding) : RecyclerView.ViewHolder(itemBinding.root), View.OnClickListener {
        /**
         * beginDelayedTransition must come before applyTo so the layout change is captured and
         * animated. Ordering 0 is TransitionSet.ORDERING_TOGETHER, so fade and bounds changes run
         * in parallel over 200 ms.
         */
        private fun hideActions(binding: AnniversaryItemBinding) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.root)
            constraintSet.setVisibility(binding.includeBottomBar.root.id, View.GONE)
            val transition: TransitionSet = AutoTransition()
            transition.setOrdering(0)
            transition.setDuration(200)
            TransitionManager.beginDelayedTransition(binding.root, transition)
            constraintSet.applyTo(binding.root)
        }

        /**
         * Mirror of hideActions that brings the action bar back with the same 200 ms transition.
         */
        private fun showActions(binding: AnniversaryItemBinding) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.root)
            constraintSet.setVisibility(binding.includeBottomBar.root.id, View.VISIBLE)
            val transition: TransitionSet = AutoTransition()
            transition.setOrdering(0)
            transition.setDuration(200)
            TransitionManager.beginDelayedTransition(binding.root, transition)
            constraintSet.applyTo(binding.root)
        }

        /**
         * Every theme except 1 gets the light tint, including theme 2, which shares theme 1's row
         * colours in loadThemeResources.
         */
        private fun applyButtonTint() {
            if (getWidgetThemeFromPrefs(context) != 1) {
                itemBinding.includeShortcut.imageView.setColorFilter(Color.parseColor("#f0f0f0"))
            }
        }

        /**
         * Holders are recycled, so every colour, text and visibility is set again on each bind,
         * and nothing is left over from the row this holder showed before.
         */
        fun bindData(position: Int) {
            // Only the main screen sets the icon visible. Elsewhere the layout's own visibility
            // for it stays in effect.
            if (isMainScreen) {
                itemBinding.includeShortcut.imageView.visibility= View.VISIBLE
                applyButtonTint()
            }
            val anniversaryItem = items[position]
            itemBinding.root.setBackgroundColor(backgroundColor)
            itemBinding.textViewTitle.setTextColor(textColor)
            itemBinding.includeBottomBar.buttonEdit.setCompoundDrawables(editIcon, null, null, null)
            itemBinding.includeBottomBar.buttonDelete.setCompoundDrawables(deleteIcon, null, null, null)
            itemBinding.includeBottomBar.buttonEdit.setTextColor(accentColor)
            itemBinding.includeBottomBar.buttonDelete.setTextColor(accentColor)
            itemBinding.textViewTitle.text = anniversaryItem.title
            itemBinding.textViewDday.apply {
                text = anniversaryItem.dDay
                setTextColor(anniversaryItem.color)
            }
            // A null or empty next solar date hides this line entirely, and its colour still
            // follows the item's colour.
            val solarDate = anniversaryItem.nextSolarDate
            itemBinding.textViewDdaySolarDate.apply {
                if (solarDate != null && solarDate.isNotEmpty()) {
                    text = solarDate
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
                setTextColor(anniversaryItem.color)
            }
            itemBinding.textViewDate.text = anniversaryItem.date
            itemBinding.textViewNotification.also { notificationTextView ->
                val notificationString = anniversaryItem.nextAlarm
                if (notificationString != null && notificationString.isNotEmpty()) {
                    notificationTextView.text = notificationString
                    notificationTextView.visibility = View.VISIBLE
                } else {
                    notificationTextView.visibility = View.GONE
                }
            }

            itemBinding.includeBottomBar.buttonEdit.text = resources.getString(R.string.edit)
            itemBinding.includeBottomBar.buttonDelete.text = resources.getString(R.string.delete)

            // Here the bar's visibility is set directly to the stored state, with no transition.
            // The animated toggle happens only in onClick.
            if (anniversaryItem.isExpanded) {
                itemBinding.includeBottomBar.root.visibility = View.VISIBLE
            } else {
                itemBinding.includeBottomBar.root.visibility = View.GONE
            }
            // The flag is cleared only when this row actually has an animation, so rows without
            // one leave it set for a later bind.
            if (itemBinding.root.animation != null && animationPending) {
                animationPending = false
                itemBinding.root.clearAnimation()
            }
            // The mark is cleared before the blink starts, so a later rebind does not restart it.
            // Alpha goes from 1 to 0.1 over 850 ms, and repeat count 3 with mode 2 (REVERSE) gives
            // four passes of about 3.4 s in total, ending back at full opacity.
            if (anniversaryItem.isEmphasisByShortcut) {
                anniversaryItem.isEmphasisByShortcut = false
                val alphaAnimation = AlphaAnimation(1f, 0.1f)
                alphaAnimation.setDuration(850)
                alphaAnimation.setRepeatCount(3)
                alphaAnimation.setRepeatMode(2)
                itemBinding.root.startAnimation(alphaAnimation)
            }
            // The listeners are set again on every bind, because the holder may have been reused.
            itemBinding.root.setOnClickListener(this)
            itemBinding.includeBottomBar.buttonEdit.setOnClickListener(this)
            itemBinding.includeBottomBar.buttonDelete.setOnClickListener(this)
            // The position is read when the icon is clicked rather than captured at bind time,
            // since removals shift rows. -1 is RecyclerView.NO_POSITION.
            itemBinding.includeShortcut.imageView.setOnClickListener {
                val frank = this@AnniversaryAdapter.context as? Frank
                val pos = bindingAdapterPosition
                if (frank != null && pos != -1 && pos < items.size) {
                    DateTextFormatter(frank).hideKeyboard(frank)
                    frank.openItem(5, items[pos].id)
                }
            }

        }
        /**
         * Both the NO_POSITION check and the size check are needed, because a row can still be on
         * screen while its item is already gone from items.
         */
        override fun onClick(v: View) {
            var pos = bindingAdapterPosition
            if (pos != -1 && pos < items.size) {
                when (v.id) {
                    // Deletion runs only after the user confirms in the dialog. The positive
                    // handler captures pos as it was when the button was pressed.
                    R.id.buttonDelete -> {
                        val ctx = context
                        AlertDialog.Builder(ctx)
                            .setTitle(resources.getString(R.string.delete_confirmation))
                            .setPositiveButton(resources.getString(R.string.yes)) { safeDialog, i ->
                                val calendarDB =
                                    CalendarDatabase.Companion.getInstance(
                                        ctx
                                    )
                                // If the lookup returns no row, nothing is deleted and the list is
                                // left unchanged.
                                val cursor =
                                    calendarDB?.getAnniversaryById(items[pos].id)
                                if (cursor != null) {
                                    if (cursor.count > 0) {
                                        val calendarDB =
                                            CalendarDatabase.Companion.getInstance(
                                                ctx
                                            )
                                        // The kind-3 data rows tied to each checked entry are
                                        // removed before the checked entries are deleted, since
                                        // their ids come from those entries.
                                        val anniversaryCheckedCursor =
                                            calendarDB?.getAnniversaryCheckedByAnniversaryId(
                                                cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                                            )
                                        if (anniversaryCheckedCursor != null) {
                                            if (anniversaryCheckedCursor.count > 0) {
                                                do {
                                                    val calendarDB =
                                                        CalendarDatabase.Companion.getInstance(
                                                            ctx
                                                        )
                                                    val dataCursor =
                                                        calendarDB?.queryDataByKindAndTask(
                                                            3,
                                                            anniversaryCheckedCursor.getInt(
                                                                anniversaryCheckedCursor.getColumnIndexOrThrow(
                                                                    "id"
                                                                )
                                                            )
                                                        )
                                                    if (dataCursor != null) {
                                                        if (dataCursor.count > 0) {
                                                            val calendarDB =
                                                                CalendarDatabase.Companion.getInstance(
                                                                    ctx
                                                                )
                                                            calendarDB?.let {
                                                                it.deleteDataById (
                                                                    dataCursor.getInt(
                                                                        dataCursor.getColumnIndexOrThrow(
                                                                            "id"
                                                                        )
                                                                    )
                                                                        .toLong()
                                                                )
                                                            }
                                                        }
                                                        dataCursor.close()
                                                    }
                                                } while (anniversaryCheckedCursor.moveToNext())
                                            }
                                            anniversaryCheckedCursor.close()
                                        }
                                        // The id used for the remaining deletes is read from the
                                        // database row, not from items[pos].
                                        val anniversaryId =
                                            cursor.getInt(cursor.getColumnIndexOrThrow("id"))
                                        val calendarDBCheckedList =
                                            CalendarDatabase.Companion.getInstance(
                                                ctx
                                            )
                                        calendarDBCheckedList?.deleteAnniversaryCheckedListByAnniversaryId(
                                            anniversaryId
                                        )
                                        val calendarDBUt =
                                            CalendarDatabase.Companion.getInstance(
                                                ctx
                                            )
                                        calendarDBUt?.deleteAnniversaryDeletedList(anniversaryId)
                                        val calendarDBUtT =
                                            CalendarDatabase.Companion.getInstance(
                                                ctx
                                            )
                                        calendarDBUtT?.deleteAnniversaryCheckedByAnniversaryId(
                                            anniversaryId
                                        )
                                        val calendarDBUtV =
                                            CalendarDatabase.Companion.getInstance(
                                                ctx
                                            )
                                        calendarDBUtV?.deleteIgnoreByKindAndTask(3, anniversaryId)
                                        val calendarDBUtL =
                                            CalendarDatabase.Companion.getInstance(
                                                ctx
                                            )
                                        calendarDBUtL?.deleteTask(
                                            anniversaryId
                                        )
                                        // These flags tell the hosting screens that stored data
                                        // changed and that they should refresh.
                                        BaseCalendarActivity.resultOk = true
                                        val frank = ctx as? Frank
                                        frank?.let{
                                            it.setDirty(true)
                                            it.setNeedsRefresh(true)
                                        }

                                        // The row leaves the list only after all database deletes.
                                        // notifyItemRemoved keeps the positions of the other rows
                                        // in step with items.
                                        EventLinePrefs.isDirty = true
                                        (items as MutableList<AnniversaryListItem>).removeAt(
                                            pos
                                        )
                                        notifyItemRemoved(pos)
                                        updateHostCount()
                                        updateHostState()
                                        Toast.makeText(
                                            ctx,
                                            resources.getString(R.string.anniversary_has_been_deleted),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                    cursor.close()
                                }
                            }
                            .setNegativeButton(resources.getString(R.string.no), null)
                            .show()
                    }

                    // addState false and the item's id and position are passed to the edit screen.
                    // Request code 21 or 25 tells the main-screen result apart from the other, and
                    // the screen starts only when the context is Frank.
                    R.id.buttonEdit -> {
                        val intent = Intent(context, AddAnniversaryMaterial::class.java)
                        intent.putExtra("anniversaryId", items[pos].id)
                        intent.putExtra("addState", false)
                        intent.putExtra("editItemPosition", pos)
                        BaseCalendarActivity.backPressed = true
                        val requestCode = if (isMainScreen) 21 else 25
                        (context as? Frank)?.startActivityForResult(intent, requestCode)
                    }

                    // A tap on the row stops any blink, animates the bar toward the opposite state
                    // using the old isExpanded, and then flips it. The non-null payload passed to
                    // notifyItemChanged makes RecyclerView rebind this same holder instead of
                    // cross-fading a new one, and that rebind sets the bar's visibility to match.
                    R.id.linearLayoutRoot -> {
                        animationPending = false
                        itemBinding.root.clearAnimation()
                        val frank = context as? Frank
                        if (frank != null) {
                            frank.clearShortcutAnimation()
                        }
                        if (items[pos].isExpanded) {
                            hideActions(itemBinding)
                        } else {
                            showActions(itemBinding)
                        }
                        items[pos].isExpanded = !items[pos].isExpanded
                        notifyItemChanged(pos, Unit)
                    }
                }
            }
        }
    }
}
