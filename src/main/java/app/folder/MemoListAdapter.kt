/*
 * Shows memos in a draggable RecyclerView, each entry a pair of a Long id and a ListItemMemo kept
 * in items, the list that getItemList returns to DragItemAdapter. Callers replace the list with
 * updateItems or updateItemsWithIds, which diff old against new pairs with MemoDiffCallback before
 * swapping contents, so only changed rows are notified. MemoViewHolder draws each row from the
 * memo's flags: done drives colors and strike-through, starred drives the expanded view with its
 * edit and delete buttons, selected drives the card stroke in selection mode, and animationPlaying
 * drives a blinking highlight. Taps flip these flags on the shared ListItemMemo objects, while
 * checkbox and delete actions write to CalendarDatabase and then notify the optional MemoViewModel
 * and MemoListFragment.
 */
package app.folder

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.woxthebox.draglistview.DragItemAdapter

import app.binding.MemoListItemBinding
import app.calendar3.AnimationHelper
import app.calendar3.DateTextFormatter
import app.calendar3.EventLinePrefs
import app.calendar3.WidgetColorScheme
import viewmodel.MemoViewModel

import my.Frank.R
import my.db.CalendarDatabase
import my.frank.BaseCalendarActivity
import my.Frank.Frank
import my.frank.memo.view.AddMemo2
import my.frank.model.ListItemMemo

/**
 * grabHandleId and dragOnLongPress go unchanged to every MemoViewHolder. showFolderName makes rows
 * flat full-width cards with a folder label and sends edits to startActivityForResult.
 * inGeneralFolder picks the bulk delete that ignores folders. selectedId is only passed on to
 * changeListener. countListener receives edit requests and the refresh and empty-state calls after
 * a delete.
 */
class MemoListAdapter(
    private val recyclerView: RecyclerView,
    private val grabHandleId: Int,
    private val dragOnLongPress: Boolean,
    private val showFolderName: Boolean,
    private val inGeneralFolder: Boolean,
    private val selectedId: Int? = null,
    private val changeListener: MemoViewModel? = null,
    private val countListener: MemoListFragment? = null
) : DragItemAdapter<Pair<Long?, ListItemMemo?>?, MemoListAdapter.MemoViewHolder>() {

    /**
     * Taken from the RecyclerView, so dialogs, toasts, theme lookups and the casts to Frank all
     * use the context the list lives in.
     */
    private val context: Context = recyclerView.context
    /**
     * Mutated in place by both update methods. Each pair's first value is the row's stable id and
     * must be non-null, since getUniqueItemId unwraps it with !!.
     */
    val items = ArrayList<Pair<Long?, ListItemMemo?>?>()
    private val resources = context.resources

    /**
     * Lazy, so built on first use. colorHelper is read in loadThemeColors during init, so it
     * exists from construction, while dateFormatter waits for the first bind.
     */
    private val dateFormatter by lazy { DateTextFormatter(context) }
    private val animationHelper by lazy { AnimationHelper() }
    private val colorHelper by lazy { WidgetColorScheme(context) }

    // Theme colors
    private var primaryTextColor = 0
    /**
     * Filled once by loadThemeColors and read by bind and by the checkbox color animations, which
     * move text between these same values.
     */
    private var secondaryTextColor = 0
    private var tertiaryTextColor = 0
    private var backgroundColor = 0
    /**
     * While true, a row tap toggles memo.selected instead of expanding, rows stay collapsed, and
     * onItemLongClicked reports false.
     */
    private var selectionMode = false

    /**
     * Assigned to paintFlags as a whole, so any other paint flag on the target views is replaced,
     * not kept.
     */
    val checkedPaintFlags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
    val uncheckedPaintFlags = Paint.ANTI_ALIAS_FLAG

    /**
     * Loaded and tinted once, then the same instances go on every row's edit and delete buttons.
     */
    private var editIcon: Drawable? = null
    private var deleteIcon: Drawable? = null

    /**
     * setHasStableIds must come before the adapter gains an observer, because RecyclerView.Adapter
     * throws IllegalStateException otherwise. Colors load here so they are set before any holder
     * is created.
     */
    init {
        setHasStableIds(true)
        setItemList(items)
        loadThemeColors()
    }

    /**
     * Adapter-wide, not per row: true from the start of any row's highlight blink until its end,
     * and while set, bind starts no new blink.
     */
    private var animating = false

    /**
     * Reads the same "preference" file and "widgetTheme" key that MemoViewHolder.applyThemeColors
     * reads.
     */
    private fun loadThemeColors() {
        val prefs = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
        // A missing key defaults to theme 1, whose colors theme 2 shares. Any other value leaves all
        // four colors at 0, which is fully transparent.
        when (prefs.getInt("widgetTheme", 1)) {
            0 -> {
                primaryTextColor = Color.parseColor("#dddddd")
                secondaryTextColor = Color.parseColor("#5c5c5c")
                tertiaryTextColor = Color.parseColor("#8e8e8e")
                backgroundColor = Color.parseColor("#303030")
            }
            1, 2 -> {
                primaryTextColor = Color.parseColor("#343434")
                secondaryTextColor = Color.parseColor("#a0a0a0")
                tertiaryTextColor = Color.parseColor("#6c6c6c")
                backgroundColor = Color.parseColor("#ffffff")
            }
        }

        // setBounds is needed because setCompoundDrawables draws with the drawable's own bounds,
        // and a drawable without bounds would draw nothing. SRC_ATOP keeps the icon's shape but
        // fills it with colorHelper.titleColor, the same color bind gives the button text.
        editIcon = ResourcesCompat.getDrawable(resources, R.drawable.edit, null)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                colorHelper.titleColor,
                BlendModeCompat.SRC_ATOP
            )
        }
        deleteIcon = ResourcesCompat.getDrawable(resources, R.drawable.delete, null)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                colorHelper.titleColor,
                BlendModeCompat.SRC_ATOP
            )
        }
    }

    override fun getItemList(): ArrayList<Pair<Long?, ListItemMemo?>?> = items

    /**
     * The pair's first value becomes RecyclerView's stable id. A null entry or null id throws
     * here. Lists built by updateItemsWithIds use the index, so the third memo gets id 2.
     */
    override fun getUniqueItemId(position: Int): Long = mItemList[position]!!.first!!

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemoViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val binding = MemoListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MemoViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MemoViewHolder, position: Int) {
        // DragItemAdapter's own binding runs before the row's content is filled in.
        super.onBindViewHolder(holder, position)
        holder.bind(position)
    }

    fun isSelectionMode(): Boolean = selectionMode

    /**
     * Leaving selection mode clears every memo's selected flag, so the next session starts with
     * nothing selected. Entering keeps the existing flags.
     */
    fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
        if (!selectionMode) {
            for (item in items) {
                val memo = item?.second ?: continue
                memo.selected = false
            }
        }
        // Rebinds every row so checkbox visibility, card stroke and expansion all switch to the
        // new mode at once.
        notifyItemRangeChanged(0, itemCount)
    }

    /**
     * A position of -1 is ignored. The flag is set even for off-screen rows, and the blink then
     * starts whenever that row is next bound. Example: visible rows 3 to 9 and position 12 means
     * no notify now, and row 12 blinks when it scrolls in. The layout manager must be a
     * LinearLayoutManager, or the cast throws.
     */
    fun highlightItem(position: Int) {
        if (position != -1) {
            val item = mItemList[position]
            val memo = item?.second

            memo?.animationPlaying = true
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisible = layoutManager.findFirstVisibleItemPosition()
            val lastVisible = layoutManager.findLastVisibleItemPosition()

            if (position in firstVisible..lastVisible) {
                notifyItemChanged(position)
            }
        }
    }

    fun updateItems(newItems: List<Pair<Long?, ListItemMemo?>?>?) {
        // calculateDiff runs synchronously, so the result is fixed before items, which the
        // callback also reads, is cleared below. dispatchUpdatesTo then uses only that result.
        val diffResult = DiffUtil.calculateDiff(
            MemoDiffCallback(items, newItems)
        )
        items.clear()
        // A null list empties the adapter, and the diff reports every old row as removed.
        if (newItems != null) {
            items.addAll(newItems)
        }
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Ids are the memos' indices, and the diff is taken against oldItems, not items, so oldItems
     * must be what the RecyclerView currently shows for the dispatched moves and removals to line
     * up. A null memos list changes nothing. Example: inserting x in front of a and b turns
     * (0,a),(1,b) into (0,x),(1,a),(2,b). Every pair differs because each first value changed, so
     * the diff sees no matching items and replaces the rows.
     */
    fun updateItemsWithIds(oldItems: List<Pair<Long?, ListItemMemo?>?>?, memos: List<ListItemMemo?>?) {
        if (memos != null) {
            val newItems = ArrayList<Pair<Long?, ListItemMemo?>?>()
            for (i in memos.indices) {
                newItems.add(i.toLong() to memos[i])
            }
            val diffResult = DiffUtil.calculateDiff(MemoDiffCallback(oldItems, newItems))

            items.clear()
            items.addAll(newItems)
            diffResult.dispatchUpdatesTo(this)
        }
    }

    private fun updateFolderCount() {
        // The newer search page these lines feed (Frank.listFragment, app.calendar.permission.SearchFragment) is a left-out twin of my/search/Search, which is built, so Frank has no listFragment:
        //~ if (showFolderName && context is Frank) {
            //~ (context as Frank).listFragment?.updateTabCount(4, mItemList.size)
        //~ }
    }

    /**
     * The id comes from a memo's sortOrder at every call site. items is not touched here, so the
     * row leaves the screen only when the caller's refresh reloads the list. The toast shows even
     * if getInstance returns null.
     */
    private fun deleteMemo(id: Int) {
        CalendarDatabase.getInstance(context)?.deleteMemo(id)
        Toast.makeText(context, resources.getString(R.string.memo_has_been_deleted), Toast.LENGTH_SHORT).show()
    }

    // ViewHolder class
    inner class MemoViewHolder(
        private val binding: MemoListItemBinding,
    ) : DragItemAdapter.ViewHolder(binding.root, grabHandleId, dragOnLongPress),
        View.OnClickListener {

        /**
         * Runs once per holder, not per bind, because showFolderName and the theme are fixed for
         * the adapter's lifetime. Per-memo content is set in bind.
         */
        init {
            applyThemeColors()
            if (showFolderName) {
                binding.imageViewShortcut.visibility = View.VISIBLE
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // The flat look comes from the zero margins, elevation and corner radius together,
                // on fresh match-parent width params.
                params.setMargins(0, 0, 0, 0)
                binding.card.cardElevation = 0f
                binding.card.layoutParams = params
                binding.card.radius = 0f
            }

            binding.imageViewShortcut.setOnClickListener {
                // The newer search list this feeds (Frank.handleActivityResult with its listFragment) is a left-out twin of my/search/Search, which is built:
                //~ if (context is Frank) {
                    //~ dateFormatter.hideKeyboard(context as Activity)
                    //~ // A null folder means the memo belongs to the general folder.
                    //~ val oldFolder = mItemList[bindingAdapterPosition]?.second?.location
                    //~ val isGeneralFolder = oldFolder == null
                    //~
                    //~ val intent = Intent().apply {
                        //~ putExtra("folderIsGeneral", isGeneralFolder)
                        //~ putExtra("folderTitle", oldFolder)
                    //~ }
                    //~
                    //~ (context as Frank).handleActivityResult(
                        //~ 4,
                        //~ mItemList[bindingAdapterPosition]!!.second!!.sortOrder,
                        //~ intent
                    //~ )
                //~ }
            }

            // The holder listens to all three views itself, and onClick tells them apart by view
            // id.
            binding.includeButtonBar.buttonEdit.setOnClickListener(this)
            binding.includeButtonBar.buttonDelete.setOnClickListener(this)
            binding.checkBox.setOnClickListener(this)
        }

        /**
         * Rebuilds the whole row from the memo at this position. A null pair or memo returns
         * before anything is changed.
         */
        fun bind(position: Int) {
            val item = mItemList[position]
            val memo = item?.second ?: return

            // An empty title is swapped for the placeholder, and the result fills both the
            // one-line and expanded views and becomes the root tag.
            var content = memo.title
            if (content == "") {
                content = resources.getString(R.string.no_title_with_parentheses)
            }

            binding.textViewListViewMemoContents.text = content
            binding.textViewExpendedContents.text = content
            // The date is formatted from memo.content and the time from memo.category, joined by a
            // single space.
            binding.textViewListViewMemoDate.text = String.format(
                "%s %s",
                dateFormatter.formatDateString(memo.content),
                dateFormatter.formatTimeString(memo.category)
            )
            binding.includeButtonBar.buttonDelete.text = resources.getString(R.string.delete)
            binding.includeButtonBar.buttonEdit.text = resources.getString(R.string.edit)
            // The label is only ever made visible, which holds because showFolderName never
            // changes. A null location shows the general folder's name.
            if (showFolderName) {
                binding.textViewFolderName.visibility = View.VISIBLE
                //Folder name is shown
                val folderName = memo.location ?: resources.getString(R.string.general)
                binding.textViewFolderName.text = folderName
            }

            // Both are set before the selection-mode branch, so the checkbox state and stroke are
            // right even when the checkbox is hidden.
            binding.checkBox.isChecked = memo.done
            updateCardStroke(memo.selected)
            // In selection mode only checked memos show a checkbox, and it cannot be toggled. Rows
            // display collapsed, but memo.starred is left unchanged so the earlier state returns
            // when selection mode ends.
            if (selectionMode) {
                binding.checkBox.visibility = if (memo.done) View.VISIBLE else View.GONE
                binding.checkBox.isClickable = false
                binding.checkBox.isFocusable = false
                binding.checkBox.background = null
                binding.textViewExpendedContents.visibility = View.GONE
                binding.includeButtonBar.container.visibility = View.GONE
                binding.textViewListViewMemoContents.visibility = View.VISIBLE
                binding.textViewListViewMemoContents.alpha = 1f
            } else {
                binding.checkBox.visibility = View.VISIBLE
                binding.checkBox.isClickable = true
                binding.checkBox.isFocusable = true

                // starred is the expanded state: full text and button bar shown, one-line text
                // hidden.
                if (memo.starred) {
                    binding.textViewExpendedContents.visibility = View.VISIBLE
                    binding.includeButtonBar.container.visibility = View.VISIBLE
                    binding.textViewListViewMemoContents.visibility = View.GONE
                } else {
                    binding.textViewExpendedContents.visibility = View.GONE
                    binding.includeButtonBar.container.visibility = View.GONE
                    binding.textViewListViewMemoContents.visibility = View.VISIBLE
                    binding.textViewListViewMemoContents.alpha = 1f
                }
            }

            // A new listener is set on every bind so it holds this memo. A recycled row therefore
            // never acts on the memo it showed before.
            binding.root.setOnClickListener {
                // Only the flag and stroke change here, with no rebind, so the tap costs no redraw
                // of the rest of the row.
                if (selectionMode) {
                    val currentSelectionState = memo.selected
                    memo.selected = !currentSelectionState
                    updateCardStroke(!currentSelectionState)
                } else {
                    (context as? Frank)?.clearShortcutAnimation()

                    // Expanding: if the button bar already shows, only it is animated. Otherwise
                    // the one-line text is first swapped for the expanded text, and the bar
                    // expands in that animation's end callback, so the two steps run one after the
                    // other.
                    if (!memo.starred) {
                        if (binding.includeButtonBar.container.visibility != View.GONE) {
                            animationHelper.animateExpand(
                                binding.includeButtonBar.container,
                                1,
                                BaseCalendarActivity.getAnimationSpeedFor(context).toDouble(),
                                null
                            )
                        } else {
                            val listener = object : Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation) {}
                                override fun onAnimationRepeat(animation: Animation) {}
                                override fun onAnimationEnd(animation: Animation) {
                                    animationHelper.animateExpand(
                                        binding.includeButtonBar.container,
                                        1,
                                        BaseCalendarActivity.getAnimationSpeedFor(context).toDouble(),
                                        null
                                    )
                                }
                            }

                            animationHelper.animateEraseExpand(
                                binding.textViewExpendedContents,
                                1,
                                BaseCalendarActivity.getAnimationSpeedFor(context).toDouble(),
                                binding.textViewListViewMemoContents,
                                listener
                            )
                        }
                        memo.starred = true
                    } else {

                        // Collapsing mirrors the expand: with the bar already gone only the text
                        // swaps back, otherwise the bar collapses first and the single line
                        // returns when it ends. The speed is read from BaseCalendarActivity each
                        // time, so a changed setting applies to the next tap.
                        if (binding.includeButtonBar.container.visibility == View.GONE) {
                            animationHelper.animateSingleLineExpand(
                                binding.textViewExpendedContents,
                                1,
                                BaseCalendarActivity.getAnimationSpeedFor(context).toDouble(),
                                binding.textViewListViewMemoContents,
                                null
                            )
                        } else {
                            val listener = object : Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation) {}
                                override fun onAnimationRepeat(animation: Animation) {}
                                override fun onAnimationEnd(animation: Animation) {
                                    animationHelper.animateSingleLineExpand(
                                        binding.textViewExpendedContents,
                                        1,
                                        BaseCalendarActivity.getAnimationSpeedFor(context).toDouble(),
                                        binding.textViewListViewMemoContents,
                                        null
                                    )
                                }
                            }

                            animationHelper.animateCollapse(
                                binding.includeButtonBar.container,
                                1,
                                BaseCalendarActivity.getAnimationSpeedFor(context).toDouble(),
                                listener
                            )
                        }
                        memo.starred = false
                    }
                }
            }

            // Apply colors based on check state
            val folderIcon = ResourcesCompat.getDrawable(resources, R.drawable.folder_for_searched_item, null)
                ?.also { it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight) }
            // Done rows use secondaryTextColor for all four texts and the icon. Other rows use
            // primary for the titles and icon and tertiary for the date and folder. These are the
            // end points the checkbox animations in onClick move between.
            if (memo.done) {
                binding.textViewListViewMemoContents.setTextColor(secondaryTextColor)
                binding.textViewExpendedContents.setTextColor(secondaryTextColor)
                binding.textViewListViewMemoDate.setTextColor(secondaryTextColor)
                binding.textViewFolderName.setTextColor(secondaryTextColor)

                // Tint the folder icon
                folderIcon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    secondaryTextColor,
                    BlendModeCompat.SRC_ATOP
                )
            } else {
                binding.textViewListViewMemoContents.setTextColor(primaryTextColor)
                binding.textViewExpendedContents.setTextColor(primaryTextColor)
                binding.textViewListViewMemoDate.setTextColor(tertiaryTextColor)
                binding.textViewFolderName.setTextColor(tertiaryTextColor)

                // Set the drawable color
                folderIcon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    primaryTextColor,
                    BlendModeCompat.SRC_ATOP
                )
            }
            // Works because the icon's bounds were set where it was loaded. The same drawable is
            // later read back as compoundDrawables[0] by the checkbox animation.
            binding.textViewFolderName.setCompoundDrawables(folderIcon, null, null, null)

            // Strike-through follows done on the same four views that were just colored.
            applyStrikeThrough(binding, memo.done)
            binding.includeButtonBar.buttonEdit.setTextColor(colorHelper.titleColor)
            binding.includeButtonBar.buttonEdit.setCompoundDrawables(editIcon, null, null, null)
            binding.includeButtonBar.buttonDelete.setTextColor(colorHelper.titleColor)
            binding.includeButtonBar.buttonDelete.setCompoundDrawables(deleteIcon, null, null, null)
            binding.card.setCardBackgroundColor(backgroundColor)

            // Fades alpha from 1.0 to 0.1 over 850 ms. repeatCount 3 with REVERSE gives four
            // passes, out, in, out, in, about 3400 ms, ending fully opaque. The end callback
            // clears memo.animationPlaying so later binds do not replay it. If another row is
            // blinking, the flag stays set, and this row blinks on a later bind once that one
            // ends.
            if (memo.animationPlaying) {
                val anim = AlphaAnimation(1.0f, 0.1f)
                val listener: Animation.AnimationListener = object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        animating = true
                    }

                    override fun onAnimationRepeat(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        memo.animationPlaying = false
                        animating = false
                    }
                }
                anim.duration = 850
                anim.repeatCount = 3
                anim.repeatMode = Animation.REVERSE
                anim.setAnimationListener(listener)
                if (animating == false) {
                    binding.root.startAnimation(anim)
                    (context as? Frank)?.setViewListViewShortcutAnimating(binding.root)
                }
            }

            binding.root.tag = content
        }

        /**
         * Any widgetTheme other than 1, including the default-free values 0 and 2, sets white
         * title text and a light tint on the shortcut icon. A missing key reads as 1 and changes
         * nothing.
         */
        private fun applyThemeColors() {
            val prefs = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
            if (prefs.getInt("widgetTheme", 1) != 1) {
                binding.textViewExpendedContents.setTextColor(Color.WHITE)
                binding.imageViewShortcut.setColorFilter(Color.parseColor("#f0f0f0"))
                binding.textViewListViewMemoContents.setTextColor(Color.WHITE)
            }
        }

        /**
         * Applied to the same four views in both branches, so a recycled row always loses or gains
         * strike-through on all of them together.
         */
        private fun applyStrikeThrough(memoBinding: MemoListItemBinding, checked: Boolean) {
            if (checked) {
                memoBinding.textViewListViewMemoContents.paintFlags = checkedPaintFlags
                memoBinding.textViewExpendedContents.paintFlags = checkedPaintFlags
                memoBinding.textViewListViewMemoDate.paintFlags = checkedPaintFlags
                memoBinding.textViewFolderName.paintFlags = checkedPaintFlags
            } else {
                memoBinding.textViewListViewMemoContents.paintFlags = uncheckedPaintFlags
                memoBinding.textViewExpendedContents.paintFlags = uncheckedPaintFlags
                memoBinding.textViewListViewMemoDate.paintFlags = uncheckedPaintFlags
                memoBinding.textViewFolderName.paintFlags = uncheckedPaintFlags
            }
        }

        /**
         * The stroke shows only when selection mode is on and the memo is selected. Otherwise the
         * color is 0, which Android draws as fully transparent. The accent is looked up from the
         * theme on every call.
         */
        private fun updateCardStroke(isSelected: Boolean) {
            val card = binding.card
            val color = if (selectionMode && isSelected) {
                val typedValue = TypedValue()
                context.theme.resolveAttribute(R.attr.colorAccent, typedValue, true)
                typedValue.data
            } else {
                0
            }
            card.setStrokeColor(color)
        }

        override fun onItemLongClicked(view: View): Boolean = !selectionMode

        /**
         * bindingAdapterPosition is NO_POSITION while a row is being removed or not yet laid out,
         * and such clicks, like clicks on a null entry, do nothing.
         */
        override fun onClick(view: View) {
            val position = bindingAdapterPosition
            val item = if (position != RecyclerView.NO_POSITION) mItemList[position] else null
            if (item == null) return

            when (view.id) {
                // sortOrder is the id these database and edit calls use for a memo. Nothing
                // happens unless the context is a Frank.
                R.id.buttonEdit -> {
                    val intent = Intent(context, AddMemo2::class.java).apply {
                        putExtra("addOrModify", "modify")
                        putExtra("memoId", item.second!!.sortOrder)
                        putExtra("editItemOldFolder", mItemList[position]!!.second!!.location)
                        putExtra("editItemPosition", position)
                    }

                    val frank = context as? Frank
                    if (frank != null) {
                        // With folder names shown, editing opens AddMemo2 with request code 22.
                        // Otherwise the folder page showing this list handles the edit.
                        if (showFolderName) {
                            frank.startActivityForResult(intent, 22)
                        } else {
                            val memoFragment = countListener
                            memoFragment?.editMemo(
                                mItemList[position]!!.second!!.sortOrder,
                                mItemList[position]!!.second!!.location,
                                position
                            )
                        }
                    }
                }

                // The CheckBox has already toggled itself when this runs, so isChecked is the new
                // state. It is saved, copied into memo.done, and drawn, without a rebind.
                R.id.checkBox -> {
                    val databaseHelper = CalendarDatabase.getInstance(context)
                    databaseHelper?.let {
                        it.updateMemoChecked(
                            mItemList[position]!!.second!!.sortOrder,
                            binding.checkBox.isChecked
                        )
                    }

                    mItemList[position]?.second?.let { memo ->
                        memo.done = binding.checkBox.isChecked
                    }

                    applyStrikeThrough(binding, binding.checkBox.isChecked)
                    // Only the title view that is showing gets the animated change, and the hidden
                    // one is set directly, so both match when the row expands or collapses. The
                    // date and folder label go from tertiary to secondary, and the folder icon
                    // from primary to secondary. The else branch runs the same moves in reverse.
                    if (binding.checkBox.isChecked) {
                        if (!mItemList[position]!!.second!!.starred) {
                            animationHelper.animateTextColor(
                                binding.textViewListViewMemoContents,
                                primaryTextColor,
                                secondaryTextColor
                            )
                            binding.textViewExpendedContents.setTextColor(secondaryTextColor)

                        } else {
                            animationHelper.animateTextColor(
                                binding.textViewExpendedContents,
                                primaryTextColor,
                                secondaryTextColor
                            )
                            binding.textViewListViewMemoContents.setTextColor(secondaryTextColor)
                        }
                        animationHelper.animateTextColor(
                            binding.textViewListViewMemoDate,
                            tertiaryTextColor,
                            secondaryTextColor
                        )
                        animationHelper.animateDrawableAndTextColor(
                            tertiaryTextColor,
                            secondaryTextColor,
                            primaryTextColor,
                            secondaryTextColor,
                            binding.textViewFolderName,
                            binding.textViewFolderName.compoundDrawables[0]
                        )
                    } else {
                        if (!mItemList[position]!!.second!!.starred) {
                            animationHelper.animateTextColor(
                                binding.textViewListViewMemoContents,
                                secondaryTextColor,
                                primaryTextColor
                            )
                            binding.textViewExpendedContents.setTextColor(primaryTextColor)
                        } else {
                            animationHelper.animateTextColor(
                                binding.textViewExpendedContents,
                                secondaryTextColor,
                                primaryTextColor
                            )
                            binding.textViewListViewMemoContents.setTextColor(primaryTextColor)
                        }
                        animationHelper.animateTextColor(
                            binding.textViewListViewMemoDate,
                            secondaryTextColor,
                            tertiaryTextColor
                        )
                        animationHelper.animateDrawableAndTextColor(
                            secondaryTextColor,
                            tertiaryTextColor,
                            secondaryTextColor,
                            primaryTextColor,
                            binding.textViewFolderName,
                            binding.textViewFolderName.compoundDrawables[0]
                        )
                    }

                    // Runs for both directions, passing selectedId through to the view model.
                    EventLinePrefs.isDirty = true
                    changeListener?.onMemoCheckedChanged(selectedId)
                }

                // The choice dialog appears only when the tapped memo is done and at least one
                // other memo is done too. Example: three done memos including this one gives the
                // two-option dialog, while tapping a memo that is not done always gives the plain
                // yes/no confirmation.
                R.id.buttonDelete -> {
                    var checkedItemNumber = 0
                    for (i in mItemList.indices) {
                        if (mItemList[i]?.second?.done == true) {
                            checkedItemNumber++
                        }
                    }
                    val clickedItemIsChecked = item.second?.done == true

                    if (clickedItemIsChecked && checkedItemNumber > 1) {
                        AlertDialog.Builder(context)
                            .setTitle(resources.getString(R.string.delete_memo))
                            .setSingleChoiceItems(
                                arrayOf<CharSequence?>(
                                    resources.getString(R.string.delete_this_memo_only),
                                    resources.getString(R.string.delete_all_checked_memos)
                                ), 0, null
                            )
                            .setPositiveButton(resources.getString(R.string.ok)) { dialogInterface: DialogInterface, _: Int ->
                                val alertDialog = dialogInterface as? AlertDialog
                                // Option 0 is preselected, so OK without a change deletes only
                                // this memo. A null position deletes nothing, but the refresh
                                // below still runs.
                                val checkedItemPosition =
                                    alertDialog?.listView?.checkedItemPosition
                                when (checkedItemPosition) {
                                    0 -> if (position < mItemList.size) {
                                        deleteMemo(mItemList[position]!!.second!!.sortOrder)
                                    }
                                    1 -> {
                                        // In the general folder every checked memo in the database
                                        // is deleted. Otherwise only checked memos whose folder
                                        // title matches this memo's location are deleted, with a
                                        // null location passed as is.
                                        if (inGeneralFolder) {
                                            CalendarDatabase.getInstance(context)?.deleteCheckedMemos()
                                        } else {
                                            CalendarDatabase.getInstance(context)
                                                ?.deleteCheckedMemosByFolderTitle(item.second?.location)
                                        }
                                        Toast.makeText(
                                            context,
                                            resources.getString(R.string.all_checked_memos_have_been_deleted),
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                                // items is not edited here, so the visible list changes only
                                // through countListener's refresh. EventLinePrefs.isDirty is
                                // raised as on the checkbox path.
                                updateFolderCount()
                                countListener?.updateEmptyState(mItemList.size)
                                val frank = context as? Frank
                                countListener?.refreshMemoList()

                                EventLinePrefs.isDirty = true
                            }
                            .setNegativeButton(resources.getString(R.string.cancel), null)
                            .show()
                    } else {
                        // This confirmation deletes only the tapped memo, then runs the same
                        // refresh calls as the choice dialog.
                        AlertDialog.Builder(context)
                            .setTitle(resources.getString(R.string.delete_confirmation))
                            .setPositiveButton(resources.getString(R.string.yes)) { _: DialogInterface?, _: Int ->
                                deleteMemo(mItemList[position]!!.second!!.sortOrder)
                                updateFolderCount()
                                val frank = context as? Frank
                                countListener?.refreshMemoList()
                                countListener?.updateEmptyState(mItemList.size)

                                EventLinePrefs.isDirty = true
                            }
                            .setNegativeButton(resources.getString(R.string.no), null)
                            .show()
                    }
                }
            }
        }
    }

    /**
     * A null list counts as empty, so a diff from null to a list reports only inserts.
     */
    class MemoDiffCallback(
        private val oldItems: List<Pair<Long?, ListItemMemo?>?>?,
        private val newItems: List<Pair<Long?, ListItemMemo?>?>?
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldItems?.size ?: 0

        override fun getNewListSize(): Int = newItems?.size ?: 0

        override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
            // Compares whole pairs, so both the id and the memo must be equal. This depends on
            // ListItemMemo's equality.
            return oldItems?.get(oldPosition) == newItems?.get(newPosition)
        }

        /**
         * DiffUtil calls this only for positions areItemsTheSame matched, and it checks the same
         * two components, so matched rows always count as unchanged and get no change
         * notification.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldItems?.get(oldItemPosition)
            val newItem = newItems?.get(newItemPosition)
            return oldItem?.first == newItem?.first && oldItem?.second == newItem?.second
        }
    }
}
