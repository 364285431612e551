/*
 * Backs a RecyclerView day list in which each day's header row is followed by its event rows, with
 * spacer rows as a third view type. It also feeds a sticky header that pins the current day's
 * header at the top. Each row's kind comes from its ItemDayList.viewType. The shared mutable items
 * list is read by binding, by the sticky-header lookup and by the delete flow, and it is changed
 * only through addItems and updateWithDiff. Header rows and the pinned header both go through
 * setHeaderText and styleHeader, so they look alike. Event rows get callbacks that write the check
 * state into the model, clear the stored animation or open a delete dialog, and then ask the
 * hosting Frank context to refresh.
 */
package dayList

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.dorrofen.DayEventViewHolder
import app.dorrofen.DeleteSchedulesDialog
import app.dorrofen.ScheduleDataSource
import app.calendar3.parseDateToCalendar
import app.binding.DayListEventBinding
import app.binding.DayListHeaderBinding
import app.binding.ItemDayListLoadingBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.calendar.model.ItemDailyHeader
import app.calendar.model.ItemDayList
import my.Frank.R
import my.Frank.Frank
import my.frank.schedule.dayList.model.ItemDailyEvent
import stickyheader.StickyHeaderAdapter

/**
 * Keeps the list it is given and changes it in place, so the caller's list object and the
 * adapter's contents stay the same.
 */
class DayListAdapter(
    private val activity: Activity,
    private val recyclerView: RecyclerView,
    private val dayListFragment: DayListFragment,
    private val context: Context,
    private val items: MutableList<ItemDayList>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter {

    private val resources: Resources = context.resources
    /**
     * Read each time a header is styled, so a stored theme change takes effect the next time a
     * header is bound.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
    /**
     * The view whose animation clearAnimation stops; it is set from outside through
     * setAnimatedView.
     */
    private var animatedView: View? = null
    var selectedPosition = -1
        private set

    /**
     * These values must match the viewType stored in each ItemDayList, because getItemViewType
     * returns that field unchanged.
     */
    companion object {
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_EVENT = 1
        private const val VIEW_TYPE_SPACER = 2
    }

    inner class HeaderViewHolder(private val binding: DayListHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int) {
            // The cast assumes every header-type item carries ItemDailyHeader content; any other
            // content throws ClassCastException.
            val dailyHeader: ItemDailyHeader = items[position].content as ItemDailyHeader

            // 헤더의 날짜와 음력 날짜 설정 로직
            setHeaderText(dailyHeader, binding.textViewDate, binding.textViewLunarDate)

            // Stops any running row animation first, then opens the add screen set to this
            // header's date, but only when the context is Frank.
            binding.imageViewAdd.setOnClickListener {
                clearAnimation()
                if (context is Frank) {
                    context.openAddTask(parseDateToCalendar(dailyHeader.date))
                }
            }

            // header background color 설정 로직.
            styleHeader(binding.root, binding.textViewDate, binding.textViewLunarDate, binding.imageViewAdd)
        }
    }

    inner class SpacerViewHolder(private val binding: ItemDayListLoadingBinding) :
        RecyclerView.ViewHolder(binding.root)

    // onCreateViewHolder: 다른 ViewType에 대해 다른 ViewHolder를 생성합니다.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        /**
         * Any viewType other than event or spacer falls through to the header holder.
         */
        return when (viewType) {
            VIEW_TYPE_EVENT -> {
                val manager = dayListFragment.childFragmentManager
                val binding = DayListEventBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                val rv = recyclerView
                // Stores the new check state on the model item so later delete clicks can see it,
                // then asks the host to refresh the schedule.
                val onCheckedChanged: (position: Int, isChecked: Boolean) -> Unit = { position, isChecked ->
                    val item = items[position].content as? ItemDailyEvent
                    item?.checked = isChecked
                    (context as? Frank)?.updateSchedule()
                }
                val clearAnimation: () -> Unit = { clearAnimation() }
                // Picks what to delete: if the clicked event is checked, every checked event of
                // that same day is taken; otherwise only the clicked one is.
                val onDeleteButtonClicked: (position: Int) -> Unit = { position ->
                    CoroutineScope(Dispatchers.Main).launch {
                        val eventItems = mutableListOf<ItemDailyEvent>()

                        // 체크된 모든 항목을 수집
                        val clickedItem = items[position].content as? ItemDailyEvent
                        if (clickedItem != null && clickedItem.checked) {
                            // 헤더 바로 다음 위치까지 거슬러 올라갑니다.
                            var currentPosition = position
                            // Walks back to the first row after the nearest header above. Example:
                            // for items [H, E, E, H, E1, E2, S] and a click at 5, the walk stops
                            // at 4.
                            while (currentPosition > 0 && items[currentPosition - 1].viewType != VIEW_TYPE_HEADER) {
                                currentPosition--
                            }
                            // viewType 이 0 일때까지 (즉, header 를 만날때까지) -> day 가 같은 체크된 items 를 저장한다.
                            while (currentPosition < items.size && items[currentPosition].viewType != VIEW_TYPE_HEADER) {
                                // Continuing the example, positions 4, 5 and 6 are scanned until a
                                // header or the list end; only checked events are added, and the
                                // spacer at 6 fails this test.
                                if (items[currentPosition].viewType == VIEW_TYPE_EVENT) {
                                    val event = items[currentPosition].content as ItemDailyEvent
                                    if (event.checked) eventItems.add(event)
                                }
                                currentPosition++
                            }
                        } else {
                            // 클릭된 항목만 추가
                            eventItems.add(items[position].content as ItemDailyEvent)
                        }

                        // UI 스레드에서 다이얼로그를 표시합니다.
                        launch(Dispatchers.Main) {
                            // The arguments carry the collected list plus the clicked event's id
                            // and begin, and those two are added even when several checked events
                            // are sent.
                            val newFragment = DeleteSchedulesDialog()
                            val args = Bundle().apply {
                                // 얕은 복사 -> 데이터 무결성 보장
                                putParcelableArrayList("items", ArrayList(eventItems))
                                // 단일 루틴 이벤트 삭제를 위한 Id, begin
                                val item = items[position].content as? ItemDailyEvent
                                // If the clicked row is not an ItemDailyEvent, id and begin are
                                // null and their keys are left out of the Bundle.
                                val id: Int? = item?.eventId
                                val begin: Long? = item?.begin
                                id?.let { putInt("eventIdForDeletionSingleRecurrenceEvent", it) }
                                begin?.let { putLong("eventBeginForDeletionSingleRecurrenceEvent", it) }
                            }
                            newFragment.arguments = args
                            // After a deletion the dialog calls refresh, which reloads the
                            // schedule only when the context is Frank.
                            newFragment.deleteListener = object : ScheduleDataSource {
                                override fun refresh() {
                                    if (context is Frank) context.updateSchedule()
                                }
                            }
                            newFragment.show(dayListFragment.childFragmentManager, null)
                        }
                    }
                }
                // Each callback uses the position it is given as an index into items, so that
                // position has to match the current list.
                DayEventViewHolder(
                    activity,
                    manager,
                    binding,
                    rv,
                    false,
                    onCheckedChanged,
                    clearAnimation,
                    onDeleteButtonClicked)
            }

            // Spacer rows carry no data and are never bound in onBindViewHolder.
            VIEW_TYPE_SPACER -> {
                val binding = ItemDayListLoadingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                SpacerViewHolder(binding)
            }

            else -> {
                val binding = DayListHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                HeaderViewHolder(binding)
            }
        }
    }

    // onBindViewHolder: 각 viewType에 따라 적절한 ViewHolder를 바인딩합니다.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Spacer rows fall through with no binding. Event rows are bound only when their content
        // really is an ItemDailyEvent; otherwise the holder keeps whatever it showed before.
        when (getItemViewType(position)) {
            VIEW_TYPE_HEADER -> (holder as HeaderViewHolder).bind(position)
            VIEW_TYPE_EVENT -> {
                if (items[position].content is ItemDailyEvent) {
                    (holder as DayEventViewHolder).bindEvent(items[position].content as ItemDailyEvent)
                }
            }
        }
    }

    // getItemCount: 데이터 세트의 크기를 반환합니다.
    override fun getItemCount(): Int {
        return items.size
    }

    // getItemViewType: 특정 포지션에 해당하는 뷰 타입을 반환합니다.
    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    // isHeader: 특정 포지션의 아이템이 헤더인지 여부를 반환합니다.
    override fun isHeader(itemPosition: Int): Boolean {
        // The sticky header code calls this to find section starts; getHeaderPositionForItem uses
        // the same test.
        return getItemViewType(itemPosition) == VIEW_TYPE_HEADER
    }

    // bindHeaderData: 고정 헤더 뷰에 헤더 데이터를 바인딩합니다.
    override fun bindHeaderData(header: View, headerPosition: Int) {
        // Binds the pinned header view rather than a list holder, so its views are found by id. It
        // gets the same styling and text as HeaderViewHolder, so the pinned copy matches the row
        // beneath it.
        val item = items[headerPosition].content as ItemDailyHeader
        val layoutRoot = header.findViewById<ConstraintLayout>(R.id.layoutRoot)
        val dateText = header.findViewById<TextView>(R.id.textViewDate)
        val lunarDateText = header.findViewById<TextView>(R.id.textViewLunarDate)
        val addIcon = header.findViewById<ImageView>(R.id.imageViewAdd)
        styleHeader(
            layoutRoot,
            dateText,
            lunarDateText,
            addIcon
        )
        setHeaderText(item, dateText, lunarDateText)
    }

    // getHeaderLayout: 특정 포지션의 헤더 레이아웃 리소스 ID 반환
    override fun getHeaderLayout(headerPosition: Int): Int {
        // Every position uses the same layout, and the ids looked up in bindHeaderData must exist
        // in it.
        return R.layout.item_day_list_header
    }

    // getHeaderPositionForItem: 주어진 아이템의 헤더 위치를 반환
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        // 현재 항목 이전의 데이터를 역순으로 확인합니다.
        var position = itemPosition
        // Scans backward starting at the item itself, so a header returns its own position.
        // Example: for [H, E, E, H, E], position 4 gives 3 and position 0 gives 0; when no header
        // lies above, the result is -1.
        while (position > -1) {
            // isHeader 메서드로 헤더 여부를 확인합니다.
            if (isHeader(position)) return position
            position--
        }

        // 헤더가 없는 경우 -1을 반환합니다.
        return -1
    }

    fun addItems(itemsToAdd: List<ItemDayList>, isFront: Boolean) {
        // Swaps one edge item for a page of new items: the first item when prepending, the last
        // when appending. The list must not be empty, or removeAt throws.
        if (isFront) {
            items.removeAt(0)
            notifyItemRemoved(0)
            // Example: prepending 3 to 10 items removes index 0, leaving 9, then inserts the new
            // items at 0..2, for a size of 12.
            items.addAll(0, itemsToAdd)
            notifyItemRangeInserted(0, itemsToAdd.size)
        } else {
            // Example: appending 5 to 10 items gives oldSize 9, removes index 9, and places the
            // new items at 9..13, for a size of 14.
            val oldSize = items.size - 1
            items.removeAt(oldSize)
            notifyItemRemoved(oldSize)
            items.addAll(itemsToAdd)
            notifyItemRangeInserted(oldSize, itemsToAdd.size)
        }
    }

    fun clearAnimation() {
        // Only stops the stored view's animation; the reference stays until setAnimatedView
        // replaces it.
        animatedView?.clearAnimation()
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // eventItemLayout 에 추가된 뷰를 없애는 로직
        if (holder is DayEventViewHolder) {
            val eventItemLayout: ViewGroup = holder.binding.rootLayout
            // Drops the child at index 1 so a reused event row does not carry it into its next
            // binding; only that one child is removed.
            if (eventItemLayout.childCount >= 2) {
                eventItemLayout.removeViewAt(1)
            }
        }
    }

    /**
     * Returns the backing list itself, not a copy, so its contents change with addItems and
     * updateWithDiff.
     */
    fun getItems(): List<ItemDayList> {
        return items
    }

    inner class DiffCallback(
        private val oldList: MutableList<ItemDayList>,
        private val newList: MutableList<ItemDayList>,
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Whether two rows count as the same item depends entirely on how ItemDayList defines
            // equality.
            return oldList[oldItemPosition] == newList[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            // If either side has null content, the row always counts as changed and gets rebound.
            return if (oldItem.content != null && newItem.content != null) {
                oldItem.content == newItem.content && oldItem.viewType == newItem.viewType
            } else {
                false
            }
        }
    }

    // 최종적으로 변경된 아이템들만 업데이트합니다.
    fun updateWithDiff(newItems: MutableList<ItemDayList>) {
        // The callback holds a reference to items itself, so the diff must be computed before
        // items is cleared; clearing first would diff against an empty list.
        val diffCallback = DiffCallback(items, newItems)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        // newItems must be a different list object from items, or clear would empty it too before
        // addAll runs.
        items.clear()
        items.addAll(newItems)
        // Dispatched after the swap, so the RecyclerView reads the new contents while it applies
        // the updates.
        diffResult.dispatchUpdatesTo(this)
    }

    // 애니메이션을 위한 view 저장
    fun setAnimatedView(view: View?) {
        animatedView = view
    }

    private fun setHeaderText(
        data: ItemDailyHeader,
        dateTextView: TextView,
        lunarDateTextView: TextView,
    ) {
        lunarDateTextView.text = data.lunarDateString
        // Both branches set the typeface and the text, so a reused header never keeps today's bold
        // or underline.
        if (data.isToday) {
            dateTextView.setTypeface(null, Typeface.BOLD)
            lunarDateTextView.setTypeface(null, Typeface.BOLD)
            // The date is underlined through an HTML u tag, and dateString is parsed as HTML in
            // both branches, so any markup in it is rendered.
            val underLinedDate: Spanned =
                HtmlCompat.fromHtml("<u>${data.dateString}</u>", HtmlCompat.FROM_HTML_MODE_LEGACY)
            dateTextView.text = underLinedDate
        } else {
            dateTextView.setTypeface(null, Typeface.NORMAL)
            lunarDateTextView.setTypeface(null, Typeface.NORMAL)
            dateTextView.text = HtmlCompat.fromHtml(data.dateString, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
    }

    private fun styleHeader(
        headerBackgroundLayout: ConstraintLayout,
        headerDateText: TextView,
        headerLunarText: TextView,
        headerAddIcon: ImageView,
    ) {
        // Defaults to 1 when nothing is stored. A value of 0 uses the Dark colors and 1 uses the
        // regular ones, while any other value leaves the views' current colors unchanged.
        val widgetTheme: Int = preferences.getInt("widgetTheme", 1)
        when (widgetTheme) {
            0 -> {
                headerBackgroundLayout.setBackgroundColor(resources.getColor(R.color.dayListRecyclerItemBackgroundDark, null))
                headerDateText.setTextColor(resources.getColor(R.color.dayListRecyclerItemTitleDark, null))
                headerLunarText.setTextColor(resources.getColor(R.color.dayListRecyclerItemTitleDark, null))
                headerAddIcon.setColorFilter(resources.getColor(R.color.dayListRecyclerItemTitleDark, null))
            }

            1 -> {
                headerBackgroundLayout.setBackgroundColor(resources.getColor(R.color.dayListRecyclerItemBackground, null))
                headerDateText.setTextColor(resources.getColor(R.color.dayListRecyclerItemTitle, null))
                headerLunarText.setTextColor(resources.getColor(R.color.dayListRecyclerItemTitle, null))
                headerAddIcon.setColorFilter(resources.getColor(R.color.dayListRecyclerItemTitle, null))
            }

            else -> {}
        }
    }
}
