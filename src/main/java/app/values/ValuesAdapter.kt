/*
 * A RecyclerView adapter for value entries that keeps its own items list and binds each
 * ListItemValue into a ListviewValueBinding row. Theme colors and the edit and delete icons are
 * chosen once in init, and each ViewHolder tints its shortcut icon when it is created. Tapping a
 * row flips its selected flag and expands or collapses its bottom bar. Edit opens AddValueMaterial
 * for the row's sortOrder; delete marks the row deleted in CalendarDatabase, removes it locally
 * and asks the owning NoteFragment to refresh its empty state. highlightItem sets pinned, which
 * makes the next bind blink the row, while the shared animating flag keeps a second blink from
 * starting during a running one.
 */
package app.values

import android.app.Activity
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
import android.view.animation.Animation
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.ListviewValueBinding
import app.calendar3.AnimationHelper
import app.calendar3.DateTextFormatter
import app.calendar3.WidgetColorScheme
import app.calendar3.getWidgetThemeFromPrefs
import app.log.Logger
import my.Frank.R
import my.db.CalendarDatabase
import my.frank.BaseCalendarActivity
import my.frank.main.view.Frank
import my.frank.model.ListItemValue
import my.frank.value.AddValueMaterial

class ValuesAdapter(
    private val context: Context,
    private val showBottomBar: Boolean,
    private val fragment: Fragment
) : RecyclerView.Adapter<ValuesAdapter.ViewHolder>() {

    // ====== Internal State ======
    private var animating = false
    /**
     * Set by initColors from the theme pref; titleColor is used as the row background, while
     * button text and icons use themeColors.titleColor.
     */
    private var textColor = 0
    private var subTextColor = 0
    private var titleColor = 0

    /**
     * Built once and shared by every row's edit and delete buttons.
     */
    private var editIcon: Drawable? = null
    private var deleteIcon: Drawable? = null

    /**
     * The adapter's backing list; NoteFragment.scrollToValue searches it directly.
     */
    val items = mutableListOf<ListItemValue>()

    private val resourcesLazy: Resources by lazy {
        context.resources
    }

    private val themeColors : WidgetColorScheme by lazy{
        WidgetColorScheme(context)
    }

    private val helper: DateTextFormatter by lazy {
        DateTextFormatter(context)
    }

    /**
     * Kotlin runs initializers in source order, so the fields and lazy delegates above already
     * exist when initColors runs.
     */
    init {
        initColors()
    }

    /** Setup colors and icons based on theme */
    private fun initColors() = with(context) {
        // Theme 1 selects the first color set; any other value selects the second.
        if (getWidgetThemeFromPrefs(this) == 1) {
            textColor = Color.parseColor("#343434")
            subTextColor = Color.parseColor("#6c6c6c")
            titleColor = Color.parseColor("#ffffff")
        } else {
            textColor = Color.parseColor("#dddddd")
            subTextColor = Color.parseColor("#8e8e8e")
            titleColor = Color.parseColor("#303030")
        }

        editIcon = ResourcesCompat.getDrawable(resourcesLazy, R.drawable.edit, null)?.apply {
            // setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
            // icon would have zero size.
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            // SRC_ATOP replaces the icon's colors with the tint but keeps its transparency.
            colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(themeColors.titleColor, BlendModeCompat.SRC_ATOP)
        }

        deleteIcon = ResourcesCompat.getDrawable(resourcesLazy, R.drawable.delete, null)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(themeColors.titleColor, BlendModeCompat.SRC_ATOP)
        }
    }

    /** Send event to Frank to update tab count if applicable */
    private fun notifyFrankListener() {
        // Sends the current itemCount, so after a delete the tab shows the reduced count.
        if (showBottomBar) {
            (context as? Frank)?.listFragment?.updateTabCount(3, itemCount)
        }
    }

    /** Bind view holder with data at position */
    fun bindHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    /** Inflate layout and return ViewHolder */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: ListviewValueBinding = ListviewValueBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    /** Delegate binding to helper */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    /** Update items and animate diff results */
    fun updateItems(newItems: List<ListItemValue>?) {
        newItems?.let {
            // The diff must be computed before clear: DiffCallback holds a reference to this same
            // list, so clearing first would diff against an empty old list. Example: old [A,B],
            // new [A,C] dispatches one removal and one insertion. A null newItems changes nothing.
            val diffResult = DiffUtil.calculateDiff(DiffCallback(this.items, it))
            this.items.clear()
            this.items.addAll(it)
            // Dispatched after the list is replaced, so getItemCount already reports the new size
            // when RecyclerView handles the notifications.
            diffResult.dispatchUpdatesTo(this)
        }
    }


    fun highlightItem(position: Int) {
        // position must be a valid index into items; the full rebind lets that row's bind see
        // pinned and start the blink.
        items[position].pinned = true
        notifyDataSetChanged()
    }

    /** Return total number of items */
    override fun getItemCount(): Int = items.size

    /** DiffUtil for efficient list change detection */
    inner class DiffCallback(
        private val oldList: List<ListItemValue>,
        private val newList: List<ListItemValue>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size
        override fun getNewListSize(): Int = newList.size
        /**
         * Contents are compared with ListItemValue's equals.
         */
        override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean = oldList[oldPos] == newList[newPos]
        /**
         * Identity needs both sortOrder and title to match, so a renamed entry counts as removed
         * and reinserted rather than changed.
         */
        override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
            val old = oldList[oldPos]
            val new = newList[newPos]
            return old.sortOrder == new.sortOrder && old.title == new.title
        }
    }

    /** ViewHolder for individual value items */
    inner class ViewHolder(
        private val binding: ListviewValueBinding
    ) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {

        init {
            // Runs once per holder, not on every bind, because holders are reused.
            applyThemeTint()
        }

        /** Bind data and animations */
        fun bind(position: Int) {
            val value = items[position]

            Logger.tag("dgihewoithewt").debug("item")
            binding.root.setBackgroundColor(titleColor)
            binding.textViewContent.setTextColor(textColor)
            binding.textViewDate.setTextColor(subTextColor)

            // The placeholder is written into the model itself, so the item keeps it after
            // binding.
            if (value.title.isNullOrEmpty()) {
                value.title = resourcesLazy.getString(R.string.no_title_with_parentheses)
            }

            binding.textViewContent.text = value.title
            binding.textViewDate.text = value.content

            binding.includeBottomBar.buttonEdit.text = resourcesLazy.getString(R.string.edit)
            binding.includeBottomBar.buttonDelete.text = resourcesLazy.getString(R.string.delete)

            binding.includeBottomBar.buttonEdit.setCompoundDrawables(editIcon, null, null, null)
            binding.includeBottomBar.buttonDelete.setCompoundDrawables(deleteIcon, null, null, null)

            binding.includeBottomBar.buttonEdit.setTextColor(themeColors.titleColor)
            binding.includeBottomBar.buttonDelete.setTextColor(themeColors.titleColor)

            // The shortcut is only ever made visible here, never hidden; otherwise it keeps the
            // layout's visibility.
            if (showBottomBar) {
                binding.shortcut.imageViewShortcut.visibility = View.VISIBLE
            }

            // Reapplied on every bind so a recycled view shows the bar for its current item's
            // selected flag.
            binding.includeBottomBar.root.visibility = if (value.selected) View.VISIBLE else View.GONE

            if (value.pinned) {
                // Alpha goes from 1.0 to 0.1 over 850 ms. repeatCount 3 with REVERSE gives four
                // passes (down, up, down, up), about 3400 ms in total, ending fully opaque.
                val fade = AlphaAnimation(1.0f, .1f).apply {
                    duration = 850
                    repeatCount = 3
                    repeatMode = Animation.REVERSE
                    setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {
                            animating = true
                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            // Clearing pinned at the end stops later binds from replaying the
                            // blink.
                            value.pinned = false
                            animating = false
                        }

                        override fun onAnimationRepeat(animation: Animation?) {}
                    })
                }

                // animating is shared by the whole adapter, so while any row blinks, another
                // pinned bind does not start a fade.
                if (!animating) {
                    binding.root.startAnimation(fade)
                    if (context is Frank) {
                        (context as Frank).setViewListViewShortcutAnimating(binding.root)
                    }
                }
            }

            // Listeners are set on each bind; onClick looks up the current row through
            // bindingAdapterPosition instead of a captured position.
            binding.root.setOnClickListener(this)
            binding.includeBottomBar.buttonEdit.setOnClickListener(this)
            binding.includeBottomBar.buttonDelete.setOnClickListener(this)

            // The lambda captures the value from this bind, and it is replaced on the next bind.
            binding.shortcut.imageViewShortcut.setOnClickListener {
                if (context is Frank) {
                    helper.hideKeyboard(context as Activity)
                    (context as Frank).openItem(3, value.sortOrder)
                }
            }
        }

        /** Handle click actions inside the item */
        override fun onClick(view: View) {
            val pos = bindingAdapterPosition
            // -1 is RecyclerView.NO_POSITION, e.g. while the holder is being removed; the upper
            // check guards against a list that has since shrunk.
            if (pos == -1 || pos >= itemCount) return
            val value = items[pos]

            when (view.id) {

                R.id.linearLayoutRoot -> {
                    if (context is Frank) {
                        (context as Frank).clearViewAnimation()
                    }

                    // Animates before flipping the flag, so a currently selected row collapses and
                    // an unselected one expands.
                    if (value.selected) {
                        AnimationHelper().animateCollapse(
                            binding.includeBottomBar.root,
                            1,
                            BaseCalendarActivity.animationDuration(context), null
                        )
                    } else {
                        AnimationHelper().animateExpand(
                            binding.includeBottomBar.root,
                            1,
                            BaseCalendarActivity.animationDuration(context),null
                        )
                    }
                    value.selected = !value.selected
                }

                R.id.buttonEdit -> {
                    // worthId carries the database id stored in sortOrder, and editItemPosition
                    // carries the row index at click time.
                    Intent(context, AddValueMaterial::class.java).apply {
                        putExtra("addOrModify", "modify")
                        putExtra("worthId", value.sortOrder)
                        putExtra("editItemPosition", pos)
                        BaseCalendarActivity.backPressed = true
                        // The request code depends on showBottomBar.
                        val requestCode = if (showBottomBar) 19 else 23
                        (context as Activity?)?.startActivityForResult(this, requestCode)
                    }
                }

                R.id.buttonDelete -> {
                    AlertDialog.Builder(context)
                        .setTitle(resourcesLazy.getString(R.string.delete_confirmation))
                        .setPositiveButton(resourcesLazy.getString(R.string.yes)) { _, _ ->
                            CalendarDatabase.getInstance(context)?.markWorthDeleted(value.sortOrder)
                            // The row is found again by sortOrder instead of pos, because the list
                            // may have changed while the dialog was open.
                            val index = items.indexOfFirst { it.sortOrder == value.sortOrder }
                            if (index != -1) {
                                items.removeAt(index)
                                notifyItemRemoved(index)
                            }
                            (fragment as? NoteFragment)?.updateEmptyState(items.size)
                            Toast.makeText(context, resourcesLazy.getString(R.string.value_has_been_deleted), Toast.LENGTH_LONG).show()
                            setAnimatingFlag()
                            notifyFrankListener()
                        }
                        .setNegativeButton(resourcesLazy.getString(R.string.no), null)
                        .show()
                }
            }
        }

        /** Tell Frank that a reload is pending */
        private fun setAnimatingFlag() {
            // Only asks a Frank host to set a pending reload; it never touches the adapter's
            // animating field.
            if (context is Frank) {
               (context as Frank).setPendingReload(true)
            }

        }

        /** Tint the shortcut icon for non-default widget themes */
        private fun applyThemeTint() {
            // Reads widgetTheme from the preference file, defaulting to 1, so a missing value
            // means no tint.
            val prefs = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
            val theme = prefs.getInt("widgetTheme", 1)
            // Every theme value other than 1 gets the icon tint.
            if (theme != 1) {
                binding.shortcut.imageViewShortcut.setColorFilter(Color.parseColor("#f0f0f0"))
            }
        }
    }
}
