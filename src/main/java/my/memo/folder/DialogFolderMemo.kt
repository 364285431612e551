/*
 * Shows memo folders from CalendarDatabase as a dialog-styled screen where the user can drag rows
 * to reorder them and add new folders by name. loadFolders turns the folder cursor into keyed
 * pairs, and an ItemAdapterForFolderMemo built from them feeds the DragListView. When a drag ends,
 * the sequence values of the affected rows are rewritten in place and each one is saved. Adding a
 * folder inserts a row and calls reloadFolders, which rebuilds the adapter. Reordering and
 * reloading both set RESULT_OK for the caller, and the views bound in onCreate are later read with
 * !!, so they must exist in the layout.
 */
package my.memo.folder

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.LinearLayoutManager

import com.woxthebox.draglistview.DragItem
import com.woxthebox.draglistview.DragListView

import calendar.model.FolderMemoItems

import app.calendar3.DateTextFormatter
import my.db.CalendarDatabase
import my.frank.BaseCalendarActivity

class DialogFolderMemo : BaseCalendarActivity(), View.OnClickListener {
    private var toolbar: Toolbar? = null
    private var actionBar: ActionBar? = null
    /**
     * Other code can read this field, but only this activity can replace it, which bindViews does
     * once.
     */
    var dragListView: DragListView? = null
        private set
    private var addTextView: TextView? = null
    private var closeTextView: TextView? = null
    private var noFolderTextView: TextView? = null

    /**
     * Built on first use, which is the theme call at the top of onCreate.
     */
    val helper: DateTextFormatter by lazy {
        DateTextFormatter(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        // Runs before super.onCreate and setContentView, so any theme it applies is in place
        // before the layout inflates.
        helper.applyDialogTheme()

        super.onCreate(savedInstanceState)
        // A touch outside the dialog window finishes the activity.
        setFinishOnTouchOutside(true)
        setContentView(my.Frank.R.layout.dialog_folder_memo)

        // Must run first, because every later step reads the bound views with !!. setupToolbar
        // must also come before applyWidgetTheme, which reads the action bar title that
        // setupToolbar sets.
        bindViews()
        setLabelTexts()
        setupToolbar()
        initList()
        setupListeners()
        applyWidgetTheme()
    }

    private fun bindViews() {
        dragListView = findViewById(my.Frank.R.id.dragListView)
        addTextView = findViewById(my.Frank.R.id.textViewAdd)
        closeTextView = findViewById(my.Frank.R.id.textViewClose)
        noFolderTextView = findViewById(my.Frank.R.id.textViewNoFolder)
    }

    private fun setLabelTexts() {
        addTextView!!.text = resources.getString(my.Frank.R.string.add)
        closeTextView!!.text = resources.getString(my.Frank.R.string.close)
        noFolderTextView!!.text = resources.getString(my.Frank.R.string.there_is_no_registered_folder)
    }

    private fun setupToolbar() {
        // The null checks let a repeat call reuse the toolbar and action bar it already looked up.
        if (toolbar == null) {
            toolbar = findViewById<View>(my.Frank.R.id.toolbar) as Toolbar
        }
        setSupportActionBar(toolbar)

        if (actionBar == null) {
            actionBar = supportActionBar
        }
        // Throws if the layout's theme gives no support action bar after setSupportActionBar.
        val ab = actionBar!!
        ab.title = resources.getString(my.Frank.R.string.folder)
    }

    private fun initList() {
        setupDragList()
    }

    private fun setupListeners() {
        dragListView!!.setDragListListener(object : DragListView.DragListListenerAdapter() {
            override fun onItemDragStarted(position: Int) {}

            // Positions are adapter indices. Drags that end where they began change nothing and
            // set no result.
            override fun onItemDragEnded(fromPosition: Int, toPosition: Int) {
                if (fromPosition != toPosition) {
                    val adapter = dragListView!!.adapter as ItemAdapterForFolderMemo
                    val list = adapter.getFolderItems()
                    // Moving down, for example from 1 to 3 with the list already in dropped order
                    // A1,C3,D4,B2: i=3 gives B the 4 held by D, then D goes to 3 and C goes to 2,
                    // which yields A1,C2,D3,B4. The loop runs downward so that B reads D's value
                    // before D is decremented. Here toPosition is at least 1, so the index i - 1
                    // exists.
                    if (fromPosition < toPosition) {
                        for (i in toPosition downTo fromPosition) {
                            if (i == toPosition) {
                                // 入れ替え先
                                val item = list[i]?.second
                                if (item != null) {
                                    val neighbour = list[i - 1]?.second
                                    // If the neighbour row is null, the dropped row keeps its
                                    // sequence.
                                    neighbour?.sequence?.let { item.sequence = it }
                                }
                            } else {
                                // その間
                                val item = list[i]?.second
                                if (item != null) {
                                    val sequence = item.sequence
                                    // Rows between the two positions shift down by exactly 1 to
                                    // fill the gap left by the dropped row.
                                    item.sequence = sequence - 1
                                }
                            }
                            // Every row in the moved range is written back, whether or not its
                            // value changed. A null database skips the save but keeps the change
                            // in memory.
                            val item = list[i]?.second
                            if (item != null) {
                                val db = CalendarDatabase.getInstance(this@DialogFolderMemo)
                                db?.updateMemoSequence(item.id, item.sequence)
                            }
                        }
                    } else if (toPosition <= fromPosition) {
                        for (i in toPosition..fromPosition) {
                            if (i == toPosition) {
                                // 入れ替え先
                                val item = list[i]?.second
                                if (item != null) {
                                    val neighbour = list[i + 1]?.second
                                    neighbour?.sequence?.let { item.sequence = it }
                                }
                            } else {
                                // その間
                                val item = list[i]?.second
                                if (item != null) {
                                    val sequence = item.sequence
                                    item.sequence = sequence + 1
                                }
                            }
                            val item = list[i]?.second
                            if (item != null) {
                                val db = CalendarDatabase.getInstance(this@DialogFolderMemo)
                                db?.updateMemoSequence(item.id, item.sequence)
                            }
                        }
                    }
                    // 並び替え後
                    setResult(Activity.RESULT_OK)
                }
            }
        })
        addTextView!!.setOnClickListener(this@DialogFolderMemo)
        closeTextView!!.setOnClickListener(this@DialogFolderMemo)
    }

    /**
     * Each pair's first value is a running index from 0 in cursor order and is unrelated to the
     * folder's database id. The sequence column is carried into each item, and drag handling later
     * shifts it.
     */
    private fun loadFolders(): ArrayList<Pair<Long, FolderMemoItems>> {
        val mItemArray = ArrayList<Pair<Long, FolderMemoItems>>()
        run {
            var itemId = 0L
            var folderCursor: Cursor? = null
            // With a null database, no cursor is read and the list stays empty.
            val database = CalendarDatabase.getInstance(this)
            if (database != null) {
                folderCursor = database.getAllMemoFolders()
            }
            if (folderCursor != null) {
                if (folderCursor.count > 0) {
                    // The first row is read before the first moveToNext, so getAllMemoFolders must
                    // return a cursor that is already on its first row. A null database or an
                    // empty cursor gives an empty list.
                    while (true) {
                        val item = FolderMemoItems(
                            folderCursor.getInt(folderCursor.getColumnIndexOrThrow("id")),
                            2,
                            folderCursor.getString(folderCursor.getColumnIndexOrThrow("title")),
                            false,
                            folderCursor.getInt(folderCursor.getColumnIndexOrThrow("sequence"))
                        )
                        mItemArray.add(Pair(itemId, item))
                        itemId++
                        if (!folderCursor.moveToNext()) {
                            break
                        }
                    }
                }
                // The cursor is closed whether it held rows or not.
                folderCursor.close()
            }
        }
        return mItemArray
    }

    /**
     * Back finishes the activity directly and consumes the key, without passing it to the
     * superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Supplies the floating view shown while a row is dragged. It is inflated from the same row
     * layout and made to match the pressed row.
     */
    private class DragItemLayout(context: Context, layoutId: Int) : DragItem(context, layoutId) {
        private val context: Context = context

        override fun onBindDragView(clickedView: View, dragView: View) {
            val clickedTitle = clickedView.findViewById<TextView>(my.Frank.R.id.textViewTitle)
            val clickedButtons = clickedView.findViewById<LinearLayout>(my.Frank.R.id.LinearLayoutButtons)
            val clickedButtonEdit = clickedView.findViewById<Button>(my.Frank.R.id.buttonEdit)
            val clickedButtonDelete = clickedView.findViewById<Button>(my.Frank.R.id.buttonDelete)

            val dragTitle = dragView.findViewById<TextView>(my.Frank.R.id.textViewTitle)
            val dragButtons = dragView.findViewById<LinearLayout>(my.Frank.R.id.LinearLayoutButtons)
            val dragButtonEdit = dragView.findViewById<Button>(my.Frank.R.id.buttonEdit)
            val dragButtonDelete = dragView.findViewById<Button>(my.Frank.R.id.buttonDelete)
            // The title text and its colors are copied from the pressed row. The later
            // setTextColor call replaces the white set here.
            dragTitle.text = clickedTitle.text
            dragTitle.setTextColor(Color.WHITE)

            val imageViewSwap = dragView.findViewById<ImageView>(my.Frank.R.id.imageViewSwap)
            val viewDivider = dragView.findViewById<View>(my.Frank.R.id.viewDivider)

            dragButtons.visibility = clickedButtons.visibility
            dragButtonEdit.text = clickedButtonEdit.text
            dragButtonDelete.text = clickedButtonDelete.text
            dragTitle.setTextColor(clickedTitle.textColors)

            // Only index 0 of compoundDrawables, the start or left drawable, is carried over. The
            // other three sides are cleared.
            dragButtonEdit.setCompoundDrawables(clickedButtonEdit.compoundDrawables[0], null, null, null)
            dragButtonDelete.setCompoundDrawables(clickedButtonDelete.compoundDrawables[0], null, null, null)
            dragButtonEdit.setTextColor(clickedButtonEdit.textColors)
            dragButtonDelete.setTextColor(clickedButtonDelete.textColors)


            // Reads the same preference file and key as applyWidgetTheme, so the dragged row
            // follows the screen's theme. A missing key counts as theme 1.
            val pref = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
            val widgetTheme = pref.getInt("widgetTheme", 1)

            // Only theme 1 recolors the swap icon and divider. Other values keep the layout's
            // colors.
            if (widgetTheme == 1) {
                imageViewSwap.setColorFilter(Color.parseColor("#343434"))
                viewDivider.setBackgroundColor(Color.parseColor("#e0e0e0"))
            }

        }
    }

    /**
     * Called after a folder is added. It reads the folders again and swaps in a new adapter
     * instead of editing the old one, so the running keys and sequences come fresh from the
     * database.
     */
    fun reloadFolders() {
        val listAdapter = ItemAdapterForFolderMemo(
            this,
            loadFolders(),
            my.Frank.R.layout.list_folder,
            my.Frank.R.id.item_layout,
            true
        )
        dragListView!!.setAdapter(listAdapter, true)
        // An empty result hides the list and shows the no-folder text. Any rows show the list and
        // hide the text.
        val count: Int = dragListView!!.adapter!!.itemCount
        if (count > 0) {
            noFolderTextView!!.visibility = View.GONE
            dragListView!!.visibility = View.VISIBLE
        } else {
            noFolderTextView!!.visibility = View.VISIBLE
            dragListView!!.visibility = View.GONE
        }
        // Marks the result as changed even when nothing was inserted before this call.
        setResult(Activity.RESULT_OK)
    }

    /**
     * Runs once from onCreate. It sets the layout manager, vertical-only dragging and the custom
     * drag view that reloadFolders leaves in place, then loads the first adapter and sets
     * visibility the same way reloadFolders does.
     */
    private fun setupDragList() {
        dragListView!!.setLayoutManager(LinearLayoutManager(this))
        val listAdapter = ItemAdapterForFolderMemo(
            this,
            loadFolders(),
            my.Frank.R.layout.list_folder,
            my.Frank.R.id.item_layout,
            true
        )
        dragListView!!.setAdapter(listAdapter, true)
        dragListView!!.setCanDragHorizontally(false)
        dragListView!!.setCustomDragItem(DragItemLayout(this, my.Frank.R.layout.list_folder))
        if (dragListView!!.adapter!!.itemCount > 0) {
            noFolderTextView!!.visibility = View.GONE
            dragListView!!.visibility = View.VISIBLE
        } else {
            noFolderTextView!!.visibility = View.VISIBLE
            dragListView!!.visibility = View.GONE
        }
    }

    /**
     * The activity listens for clicks on both the add and close labels and tells them apart by
     * view id.
     */
    override fun onClick(view: View) {
        when (view.id) {
            my.Frank.R.id.textViewAdd -> {
                val inflater =
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val promptsView =
                    inflater.inflate(my.Frank.R.layout.add_memo_folder, null) as LinearLayout
                val editText = promptsView.findViewById<EditText>(my.Frank.R.id.editText)
                editText.hint = resources.getString(my.Frank.R.string.folder_name)
                // Both buttons get null listeners here, so the cancel button just dismisses. The
                // positive button's listener is replaced after show.
                val AlertDialogBuilder =
                    AlertDialog.Builder(this@DialogFolderMemo)
                        .setTitle(resources.getString(my.Frank.R.string.add_folder))
                        .setView(promptsView)
                        .setPositiveButton(resources.getString(my.Frank.R.string.add), null)
                        .setNegativeButton(resources.getString(my.Frank.R.string.cancel), null)
                val alertDialog = AlertDialogBuilder.create()
                val window = alertDialog.window
                if (window != null) {
                    // The keyboard opens by itself in portrait and stays hidden in landscape.
                    if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                    } else {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                    }
                }
                // getButton returns the positive button only once the dialog is shown, so the
                // listener is attached after this call. Setting it directly on the button replaces
                // the builder's default of dismissing on every click, so the dialog stays open
                // when the name is rejected.
                alertDialog.show()
                val okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)

                editText.requestFocus()
                okButton.setOnClickListener { v ->
                    val dba = CalendarDatabase.getInstance(this@DialogFolderMemo)
                    // Titles are checked for an exact match through the database. If there is no
                    // database, the click does nothing and the dialog stays open.
                    val sameTitleCursor = dba?.getMemoFolderByTitle(editText.text.toString()) ?: return@setOnClickListener
                    if (sameTitleCursor.count <= 0) {
                        val database = CalendarDatabase.getInstance(this@DialogFolderMemo)
                        // The new folder's sequence is one past the current number of folders. For
                        // example, with 3 folders it gets 4, which puts it last if the sequences
                        // run from 1 with no gaps. The counting cursor is closed by use.
                        val folderCount = database?.getAllMemoFolders()?.use { it.count } ?: 0
                        database?.insertMemoFolder(
                            editText.text.toString(),
                            folderCount + 1
                        )
                        Toast.makeText(
                            this@DialogFolderMemo,
                            resources.getString(my.Frank.R.string.folder_has_been_added),
                            Toast.LENGTH_SHORT
                        ).show()
                        // The list is reloaded before the dialog closes so the new folder is
                        // already shown. On a duplicate name, only a toast appears and the text
                        // stays for editing.
                        reloadFolders()
                        alertDialog.dismiss()
                    } else {
                        Toast.makeText(
                            this@DialogFolderMemo,
                            resources.getString(my.Frank.R.string.there_is_a_folder_of_the_same_name),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // Closed on both the insert path and the duplicate path. It is not reached on
                    // the early return, where no cursor exists.
                    sameTitleCursor.close()
                }
            }
            my.Frank.R.id.textViewClose -> this@DialogFolderMemo.finish()
        }
    }

    /**
     * Depends on setupToolbar having set the action bar and its title. A null title throws at the
     * SpannableString call.
     */
    private fun applyWidgetTheme() {
        // ボタンテーマ等の制御
        val ab = actionBar!!
        val actionBarTitle = ab.title
        val actionBarTitleSB: Spannable = SpannableString(actionBarTitle!!)
        val drawableFolder: Drawable?
        drawableFolder = ResourcesCompat.getDrawable(resources, my.Frank.R.drawable.folder_big, null)
        if (drawableFolder != null) {
            drawableFolder.bounds = Rect(0, 0, drawableFolder.intrinsicWidth, drawableFolder.intrinsicHeight)
        }
        val pref = getSharedPreferences("preference", Context.MODE_PRIVATE)
        var maroonColor = -1
        var silverColor = -1
        // Reads the theme stored under "widgetTheme" in the "preference" file, with 1 as the
        // default. Values other than 0 and 1 leave the title and labels unstyled.
        val widgetTheme = pref.getInt("widgetTheme", 1)
        when (widgetTheme) {
            0 -> {
                maroonColor =
                    ResourcesCompat.getColor(resources, my.Frank.R.color.colorHighlightActive, null)
                // The span covers the whole title. Reassigning ab.title is needed for the colored
                // copy to be shown.
                actionBarTitleSB.setSpan(
                    ForegroundColorSpan(maroonColor),
                    0,
                    actionBarTitleSB.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                ab.title = actionBarTitleSB
            }
            1 -> {
                silverColor =
                    ResourcesCompat.getColor(resources, my.Frank.R.color.colorPrimary, null)
                actionBarTitleSB.setSpan(
                    ForegroundColorSpan(silverColor),
                    0,
                    actionBarTitleSB.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                ab.title = actionBarTitleSB
                val colorDarkGray = "#4E5259"
                val colorGray = "#7B7E83"
                // Theme 1 also darkens the add and close labels and grays the empty-list text.
                addTextView!!.setTextColor(Color.parseColor(colorDarkGray))
                closeTextView!!.setTextColor(Color.parseColor(colorDarkGray))
                drawableFolder?.setColorFilter(
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        Color.parseColor(colorGray),
                        BlendModeCompat.SRC_ATOP
                    )
                )
                noFolderTextView!!.setTextColor(Color.parseColor(colorGray))
            }
        }
    }
}
