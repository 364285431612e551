/*
 * Shows the memos of one folder page as a drag-reorderable list, reloading them from
 * CalendarDatabase and handing them to a MemoListAdapter. The folder to show comes from the
 * fragment arguments. Pages compare folderIndex when one of them announces a change through the
 * shared MemoViewModel notifier: a null index reloads every page, and a number reloads every page
 * except the one with that index. Dragging a row reassigns the stored sequence values among the
 * memos that share the dragged memo's done state, then writes them back. Scroll requests and
 * selection mode are kept in fields, so they last until the view and adapter exist.
 */
package app.folder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.toColorInt
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.MemoListBinding
import app.calendar3.DateTextFormatter
import app.calendar3.EventLinePrefs
import app.calendar3.ListSorter
import com.woxthebox.draglistview.DragListView
import com.woxthebox.draglistview.DragItem
import app.log.Logger
import my.Frank.R
import my.db.CalendarDatabase
import my.frank.memo.view.AddMemo2
import my.frank.model.ListItemMemo
import viewmodel.MemoViewModel

class MemoListFragment : Fragment() {
    companion object {
        /**
         * newInstance sets no arguments, so folderState, folderTitle and folderIndex keep their
         * defaults unless the caller supplies an arguments bundle.
         */
        @JvmStatic
        fun newInstance() = MemoListFragment()
    }

    /**
     * Null before onCreateView and after onDestroyView. requireBinding throws in that window, so
     * entry points that can run then check binding first.
     */
    private var binding: MemoListBinding? = null
    private fun requireBinding() = binding!!

    private lateinit var viewModel: MemoViewModel
    /**
     * These query inputs are read from the arguments in onViewCreated, and a missing int argument
     * stays 0. folderIndex also tags this page in update notifications.
     */
    private var folderState = 0
    private var folderTitle: String? = null
    private var folderIndex = 0
    /**
     * Built on first use, which needs the fragment attached because it calls requireContext.
     */
    val helper: DateTextFormatter by lazy { DateTextFormatter(requireContext()) }
    /**
     * Memo index waiting to be scrolled to once the view is built; -1 means none.
     */
    private var pendingPosition = -1
    /**
     * Kept on the fragment so that an adapter built later starts in the current mode.
     */
    private var isSelectionMode: Boolean = false

    /**
     * Rows of the current reload. Keys are 0-based positions in query order; updateListView2
     * clears and refills the list and passes it to the adapter.
     */
    val items = ArrayList<Pair<Long, ListItemMemo>>()

    /**
     * Null when the view is gone, no adapter has been set yet, or the adapter is of another type.
     */
    fun getMemoAdapter(): MemoListAdapter? {
        return if (binding != null) {
            requireBinding().dragListView.adapter as? MemoListAdapter
        } else {
            null
        }
    }

    /**
     * Tints the empty-state icon and text with one of two fixed colors, chosen by the saved
     * widgetTheme (default 1). With no context the preference read gives null, which falls to the
     * else branch.
     */
    private fun updateAddButtonStyle() {
        // リソースから取得
        val noteIcon = ResourcesCompat.getDrawable(resources, R.drawable.new_note, null)
        // 保存されたテーマ設定を取得
        val widgetTheme = context?.getSharedPreferences(
            "preference",
            Context.MODE_PRIVATE
        )?.getInt("widgetTheme", 1)
        if (widgetTheme == 1) {
            // setCompoundDrawables draws the drawable at its own bounds, so they are set to its
            // intrinsic size; with empty bounds the icon would not show.
            noteIcon?.setBounds(0, 0, noteIcon.intrinsicWidth, noteIcon.intrinsicHeight)
            noteIcon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                "#7B7E83".toColorInt(),
                BlendModeCompat.SRC_ATOP
            )
            // TextViewに適用
            requireBinding().textViewNoMemos.setTextColor("#7B7E83".toColorInt())
        }  else {
            noteIcon?.setBounds(0, 0, noteIcon.intrinsicWidth, noteIcon.intrinsicHeight)
            noteIcon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                "#bdbdbd".toColorInt(),
                BlendModeCompat.SRC_ATOP
            )
            // TextViewに適用
            requireBinding().textViewNoMemos.setTextColor("#bdbdbd".toColorInt())
        }
        // TextViewに表示
        requireBinding().textViewNoMemos.setCompoundDrawables(null, noteIcon, null, null)
    }

    private fun setNoMemosText() {
        requireBinding().textViewNoMemos.text = context?.resources?.getString(R.string.there_is_no_registered_memo)
    }

    /**
     * Builds the adapter and drag setup only on the first call for each view. Every call then
     * pushes the fragment's items list to the adapter and switches between the list and the empty
     * message.
     */
    private fun setupListRecyclerView2(items: List<Pair<Long, ListItemMemo>>) {
        var adapter = requireBinding().dragListView.adapter as? MemoListAdapter
        Logger.tag("dghjoweihtoewt").log("setupListRecyclerView() items.size: ${items.size} adapter is null: ${adapter == null}")
        if (adapter == null) {
            adapter = MemoListAdapter(
                requireBinding().dragListView.recyclerView,
                R.id.item_layout,
                true,
                false,
                isSelectionMode,
                folderIndex,
                viewModel,
                this
            )
            requireBinding().dragListView.setLayoutManager(LinearLayoutManager(context))
            requireBinding().dragListView.setAdapter(adapter, true)
            requireBinding().dragListView.setCanDragHorizontally(false)
            // In selection mode a long press on a row starts no drag.
            requireBinding().dragListView.setDragListCallback(object : DragListView.DragListCallbackAdapter() {
                // Reads the adapter's mode at drag time, so toggling selection later needs no new
                // callback.
                override fun canDragItemAtPosition(dragPosition: Int): Boolean =
                    !(requireBinding().dragListView.adapter as MemoListAdapter).isSelectionMode()
            })
            // The floating row is a MemoDragItemView, which copies the touched row's look.
            requireBinding().dragListView.setCustomDragItem(MemoDragItemView(context, R.layout.list_item_memo))
        }

        adapter.updateItems(this.items)
        Logger.tag("dghjoweihtoewt").log("setupListRecyclerView() itemArray size: ${this.items.size} items.size: ${items.size}")
        if (this.items.size == 0) {
            requireBinding().textViewNoMemos.visibility = View.VISIBLE
            requireBinding().dragListView.setVisibility(View.INVISIBLE)
        } else {
            requireBinding().textViewNoMemos.visibility = View.GONE
            requireBinding().dragListView.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Opens the memo editor on a memo of this page; after a save every page reloads, since the
     * memo may have moved to another folder.
     */
    private val editLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            refreshMemoList()
        }
    }

    /**
     * Opens the editor through editLauncher. Only a RESULT_OK return triggers refreshMemoList; any
     * other result leaves the list as it is.
     */
    fun editMemo(memoId: Int, oldFolder: String?, position: Int) {
        val intent = Intent(requireContext(), AddMemo2::class.java).apply {
            putExtra("addOrModify", "modify")
            putExtra("memoId", memoId)
            putExtra("editItemOldFolder", oldFolder)
            putExtra("editItemPosition", position)
        }
        editLauncher.launch(intent)
    }

    /**
     * Reloads this page and tells the other pages, which reload too.
     */
    fun refreshMemoList() {
        updateListView2()
        // The null index also reaches this page's own observer, which reloads it again.
        viewModel.notifyMemoUpdate(null)
    }

    /**
     * Frank's folder menu puts the page into selection mode and takes it out again.
     */
    fun startSearch() {
        // The flag is set before the adapter call so that, if no adapter exists yet, the one built
        // later still starts in selection mode.
        isSelectionMode = true
        getMemoAdapter()?.setSelectionMode(true)
    }

    fun clearChecks() {
        isSelectionMode = false
        getMemoAdapter()?.setSelectionMode(false)
    }

    /**
     * With a view, resolves the memo index to a row through helper.indexOfMemo, scrolls there and
     * highlights the row. Without a view it parks the index in pendingPosition for onViewCreated.
     */
    fun scrollToPosition(memoIndex: Int) {
        if (binding != null) {
            if ((requireBinding().dragListView.adapter is MemoListAdapter)) {
                val index = helper.indexOfMemo(memoIndex, (requireBinding().dragListView.adapter as MemoListAdapter).getItemList())
                requireBinding().dragListView.recyclerView.scrollToPosition(index)    // スクロール後、ハイライトする
                (requireBinding().dragListView.adapter as MemoListAdapter).highlightItem(index)
            }
        } else {
            pendingPosition = memoIndex
        }
    }

    /**
     * Needs a live view, because requireBinding throws when binding is null. Only the message is
     * toggled here; the list's visibility is left alone.
     */
    fun updateEmptyState(itemCount: Int) {
        if (itemCount > 0) {
            requireBinding().textViewNoMemos.visibility = View.GONE
        } else {
            requireBinding().textViewNoMemos.visibility = View.VISIBLE
        }
    }

    fun updateListView2() {
        Logger.tag("dghjoweihtoewt").log("updateListView()")

        // Both guards matter: requireContext needs the fragment attached, and
        // setupListRecyclerView2 needs the binding.
        if (!isAdded || binding == null) {
            // Fragment が Activity に attach されていないか、Binding が破棄されているため処理を抜ける
            return
        }

        items.clear()
        val cal = CalendarDatabase.getInstance(requireContext())

        // A null database instance leaves items empty, so the empty message is shown.
        val cursorMemo = cal?.fetchMemoByFolderState(folderState, folderTitle, true)

        var key = 0L
        cursorMemo?.use { cursorMemo ->
            if (cursorMemo.count > 0) {
                do {
                    // A stored checked value of 1 maps to true, and any other value maps to false.
                    val memo = ListItemMemo(
                        cursorMemo.getInt(cursorMemo.getColumnIndexOrThrow("id")),
                        cursorMemo.getString(cursorMemo.getColumnIndexOrThrow("text")),
                        cursorMemo.getString(cursorMemo.getColumnIndexOrThrow("date")),
                        cursorMemo.getString(cursorMemo.getColumnIndexOrThrow("time")),
                        cursorMemo.getInt(cursorMemo.getColumnIndexOrThrow("checked")) == 1,
                        false,
                        cursorMemo.getLong(cursorMemo.getColumnIndexOrThrow("sequence")),
                        cursorMemo.getString(cursorMemo.getColumnIndexOrThrow("folderTitle"))
                    )
                    // Keys count up from 0 across the loop; for example, three rows get keys 0, 1
                    // and 2.
                    items.add(Pair(key++, memo))
                } while (cursorMemo.moveToNext())
            }
            Logger.tag("dghjoweihtoewt").log("cursorMemo.count: ${cursorMemo.count}")
        }
        Logger.tag("dghjoweihtoewt").log("itemArray.size: ${items.size}")
        setupListRecyclerView2(items)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MemoListBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the guarded methods see that the views are gone and skip their
        // work.
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 引数から folderState を取得
        arguments?.let {
            // Read before updateListView2 runs below, since the query uses these values.
            folderState = it.getInt("folderState")
            folderTitle = it.getString("folderTitle")
            folderIndex = it.getInt("folderIndex")
        }

        setNoMemosText()
        updateAddButtonStyle()

        // Scoped to the activity that holds the folder pager, so every folder page shares one
        // MemoViewModel and its update notifier.
        viewModel = ViewModelProvider(requireActivity()).get(MemoViewModel::class.java)

        requireBinding().dragListView.setDragListListener(object : DragListView.DragListListenerAdapter() {
            // Done state of the dragged memo, captured at drag start so the drop only reshuffles
            // memos in that same state.
            private var wasDone = false
            override fun onItemDragStarted(dragPos: Int) {
                // Falls back to false when the adapter, the row or the memo is missing.
                wasDone = (requireBinding().dragListView.adapter as? MemoListAdapter)?.items?.get(dragPos)?.second?.let { dragItem ->
                    dragItem.done
                } ?: false
            }

            override fun onItemDragEnded(from: Int, to: Int) {
                // A drop back on the start position changes nothing and writes nothing.
                if (from != to) {
                    val itemList = (requireBinding().dragListView.adapter as MemoListAdapter).items
                    // Collects the timestamp of every memo that shares the dragged memo's done
                    // state, in the list's new order.
                    val times = ArrayList<Long>()
                    for (i in itemList.indices) {
                        itemList[i]?.second?.let { memo ->
                            if (wasDone == memo.done) {
                                times.add(memo.timestamp)
                            }
                        }
                    }

                    ListSorter.quickSort(times, 0, times.size - 1)

                    // Hands the sorted values back in list order. For example, undone rows ordered
                    // A(30), B(10), C(20) after the drop take times[0], times[1] and times[2] of
                    // the sorted {10, 20, 30}. The group keeps the same values; only their owners
                    // change.
                    var index = 0
                    for (i in itemList.indices) {
                        itemList[i]?.second?.let { memo ->
                            if (wasDone == memo.done) {
                                memo.timestamp = times[index++]
                            }
                            // Runs for every memo, so rows of the other done state are written
                            // with unchanged timestamps.
                            CalendarDatabase.getInstance(requireContext())?.updateMemoSequenceById(memo.sortOrder.toLong(), memo.timestamp)
                        }
                    }
                    // Tagged with this page's index, so the other pages reload while this one,
                    // whose adapter already holds the dropped order, skips its own event.
                    viewModel.notifyMemoUpdate(folderIndex)
                    EventLinePrefs.isDirty = true
                }
            }
        })

        // Runs after viewModel is assigned, because the adapter built on the first load takes
        // viewModel, a lateinit that would throw if unset.
        updateListView2()

        // Consumes a scroll requested while the view did not exist. It must follow the load so the
        // index resolves against the loaded rows.
        if (pendingPosition != -1) {
            val index = helper.indexOfMemo(pendingPosition, (requireBinding().dragListView.adapter as MemoListAdapter).getItemList())
            requireBinding().dragListView.recyclerView.scrollToPosition(index)    // スクロール後、ハイライトする
            (requireBinding().dragListView.adapter as MemoListAdapter).highlightItem(index)
            pendingPosition = -1
        }

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so this
        // path never reloads onto a released binding.
        viewModel.memoUpdateNotifier.observe(viewLifecycleOwner) { event ->
            Logger.tag("dghjoweihtoewt").log("itemFragment memoUpdateNotifier observe")
            val updatedFolderIndex = event.folderIndex
            if (updatedFolderIndex == null || updatedFolderIndex != folderIndex) {
                // folderIndex が null もしくは自分以外の index の場合のみ処理
                updateListView2()
            }
        }
    }

    // タッチした時のビューを設定するカスタムクラス
    private class MemoDragItemView(
        context: Context?,
        layoutId: Int
    ) : DragItem(context, layoutId) {
        /**
         * Copies the touched row's date text, colors, check state and card color onto the floating
         * view, then mirrors the row's collapsed or expanded layout.
         */
        override fun onBindDragView(clickedView: View, dragView: View) {
            val clickedContentsTv = clickedView.findViewById<TextView>(R.id.textViewListViewMemoContents)
            val clickedExpandedTv = clickedView.findViewById<TextView>(R.id.textViewExpendedContents)
            val clickedTimeTv = clickedView.findViewById<TextView>(R.id.textViewListViewMemoDate)
            val clickedCb = clickedView.findViewById<CheckBox>(R.id.checkBox)
            val clickedEditBtn = clickedView.findViewById<Button>(R.id.buttonEdit)
            val clickedDeleteBtn = clickedView.findViewById<Button>(R.id.buttonDelete)
            val clickedCard = clickedView.findViewById<CardView>(R.id.card)

            val contentsTv = dragView.findViewById<TextView>(R.id.textViewListViewMemoContents)
            val expandedTv = dragView.findViewById<TextView>(R.id.textViewExpendedContents)
            val timeTv = dragView.findViewById<TextView>(R.id.textViewListViewMemoDate)
            val cb = dragView.findViewById<CheckBox>(R.id.checkBox)
            val buttonBar = dragView.findViewById<LinearLayout>(R.id.includeButtonBar)
            val editBtn = dragView.findViewById<Button>(R.id.buttonEdit)
            val deleteBtn = dragView.findViewById<Button>(R.id.buttonDelete)
            val card = dragView.findViewById<CardView>(R.id.card)

            timeTv.text = clickedTimeTv.text
            timeTv.setTextColor(clickedTimeTv.textColors)
            cb.isChecked = clickedCb.isChecked
            card.setCardBackgroundColor(clickedCard.getCardBackgroundColor())
            editBtn.setTextColor(clickedEditBtn.textColors)
            deleteBtn.setTextColor(clickedDeleteBtn.textColors)

            // A row counts as collapsed whenever its expanded text is not VISIBLE. The drag view
            // then shows the short contents and hides the button bar; otherwise it shows the
            // expanded text with the button bar and copies the button labels.
            if (clickedExpandedTv.visibility != View.VISIBLE) {
                // toString copies plain text, without any spans the row's text carried.
                contentsTv.text = clickedContentsTv.text.toString()
                contentsTv.visibility = View.VISIBLE
                contentsTv.setTextColor(clickedContentsTv.textColors)
                expandedTv.visibility = View.GONE
                buttonBar.visibility = View.GONE
            } else {
                expandedTv.text = clickedExpandedTv.text.toString()
                expandedTv.visibility = View.VISIBLE
                expandedTv.setTextColor(clickedExpandedTv.textColors)
                contentsTv.visibility = View.GONE
                buttonBar.visibility = View.VISIBLE
                editBtn.text = clickedEditBtn.text
                deleteBtn.text = clickedDeleteBtn.text
            }
        }
    }
}
