/*
 * Builds a popup overflow menu that sits over a toolbar for one day's schedule list, and acts on
 * the entry the user picks. The entry list depends on the shown date and on the optional flags. It
 * is handed to ItemListAdapter, and each click is matched back to an action by comparing the
 * item's title with string resources, so each title also serves as its identifier. Moving
 * unchecked events to tomorrow runs on an IO coroutine behind a blocking dialog. Back on the main
 * thread it then sets shared refresh flags, reloads the screen and closes the dialog.
 */
package app.schedule.menu

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScope
import app.binding.OverflowMenuFormBinding
import app.calendar3.EventLinePrefs
import app.calendar3.clearTimeOfDay
import app.calendar3.formatFullDate
import app.events.DayInfo
import app.inputform.BlockingDialogFragment
import app.overflow.OverflowMenuItem
import app.schedule.list.ItemListAdapter
import schedule.data.AttendeeInputHistoryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.Frank.R
import my.frank.BaseCalendarActivity
import my.Frank.Frank
import my.frank.schedule.dayList.model.ItemDailyEvent
import schedule.ui.MoveCopyDialog
import scheduling.moveOrCopyEvents
import java.util.Calendar

object ScheduleMenuHelper {
    /**
     * My Daily Schedule list으로 일간 목록 표시시 제일 상단의 Toolbar메뉴 생성, 이벤트 처리
     */
    fun showScheduleMenu(
        context: Context,
        lifecycleScope: LifecycleCoroutineScope,
        fragmentManager: FragmentManager,
        dataStoreManager: AttendeeInputHistoryRepository,
        calendarCurrentDate: Calendar,
        toolbar: Toolbar,
        dayInfo: DayInfo?,
        showCalendarAndColor: Boolean = false,
        onDeleteAll: (() -> Unit)? = null,
        onShowCalendarAndColor: (() -> Unit)? = null
    ) {
        val res = context.resources
        val binding = OverflowMenuFormBinding.inflate(LayoutInflater.from(context))
        val popup = PopupWindow(
            binding.root,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        // Tomorrow comes from the device clock plus one day, not from calendarCurrentDate. The
        // same object is used for the menu condition, the confirmation text and the move target.
        val tomorrow = Calendar.getInstance()
        tomorrow.add(Calendar.DAY_OF_MONTH, 1)
        clearTimeOfDay(tomorrow)

        // Entry order decides positions. The adapter reports a position that is looked up in this
        // same list, so both must hold the same entries in the same order.
        val items: MutableList<OverflowMenuItem> = mutableListOf()
        // Tomorrow옵션은 캘린더일(화면에 보여지는)이 내일보다 이전날짜인 경우에만 표시해야 한다.
        if (calendarCurrentDate < tomorrow) {
            items.add(OverflowMenuItem(
                title = res.getString(R.string.move_unchecked_schedules_to_tomorrow)
            ))
        }
        if (showCalendarAndColor) items.add(OverflowMenuItem(title = res.getString(R.string.show_calendar_and_color)))
        items.add(OverflowMenuItem(title = res.getString(R.string.delete_all)))
        // The click handler keeps references to items, popup and tomorrow, so every choice acts on
        // the list and date built in this call.
        val onMenuItemClicked = object : Function1<Int, Unit> {
            override fun invoke(position: Int) {
                onMenuItemSelected(position)
            }

            private fun onMenuItemSelected(position: Int) {
                val title = items[position].title
                // Titles are compared as plain strings, and delete_all is checked first. If two
                // resources resolved to the same text, the earlier branch would always win.
                if (title == res.getString(R.string.delete_all)) {
                    onDeleteAll?.invoke()
                } else if (title == res.getString(R.string.move_unchecked_schedules_to_tomorrow)) {
                    AlertDialog.Builder(context)
                        .setTitle(R.string.move_unchecked_schedules_to_tomorrow)
                        .setMessage(
                            res.getString(
                                R.string.move_unchecked_schedules_to_tomorrow_summary,
                                formatFullDate(res, tomorrow)
                            )
                        )
                        .setPositiveButton(R.string.yes) { dialog: DialogInterface?, which: Int ->
                            val itemBase =
                                dayInfo?.getEventsAdapter()?.items
                            // 체크되지 않은 일정만 옮긴다
                            val unchecked =
                                itemBase?.filter {
                                    // Unchecked is null when dayInfo or its events adapter is
                                    // null, and that null is passed straight on to
                                    // moveOrCopyEvents.
                                    !(it as ItemDailyEvent).checked
                                }
                            // The blocking dialog is shown before the coroutine starts. It is
                            // dismissed only in the main-thread block after the move, so it covers
                            // the whole background step.
                            val confirmDialog = BlockingDialogFragment()
                            confirmDialog.show(fragmentManager, null)
                            // The nested launch(Dispatchers.Main) is a child of this coroutine and
                            // starts only after moveOrCopyEvents returns.
                            lifecycleScope.launch(Dispatchers.IO) {
                                // itemList의 IO수행하는 부분 따로 분리(background thread)
                                moveOrCopyEvents(
                                    context,
                                    unchecked,
                                    calendarCurrentDate,
                                    tomorrow,
                                    true
                                )
                                // 백그라운드 작업이 완료된 후 UI 스레드에서 화면과 메시지를 처리한다
                                launch(Dispatchers.Main) {
                                    // These are set on the UI launch, which starts only after
                                    // moveOrCopyEvents has returned.
                                    EventLinePrefs.isDirty = true
                                    // These are process-wide flags on EventLinePrefs and
                                    // BaseCalendarActivity, and they are set before the screen is
                                    // reloaded.
                                    BaseCalendarActivity.resultOk = true
                                    // 즉시 다시 읽어서 화면에 새로 고침
                                    (context as? Frank)?.updateSchedule()
                                    // The reload happens only when context is a Frank, but the
                                    // dialog is dismissed and the toast shown in every case.
                                    confirmDialog.dismiss()

                                    Toast.makeText(
                                        context, R.string.move_schedules_finished_msg,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }


                        }
                        .setNegativeButton(R.string.no, null)
                        .show()
                } else if (title == res.getString(R.string.move_or_copy)) {
                    val f = MoveCopyDialog()
                    val args = Bundle()
                    args.putLong("scheduledDateInMillisToGo", calendarCurrentDate.timeInMillis)
                    f.setArguments(args)
                    f.show(fragmentManager, null)
                } else if (title == res.getString(R.string.show_calendar_and_color)) {
                    onShowCalendarAndColor?.invoke()
                }
                // The popup closes after every choice, even when the matching callback is null.
                // The yes/no dialog opened for the move is separate from the popup and stays open.
                popup.dismiss()
            }
        }

        val adapter = ItemListAdapter(onMenuItemClicked)
        binding.recyclerView.adapter = adapter
        adapter.submitList(items)

        // A y offset of minus the toolbar height lifts the popup so its top lines up with the
        // toolbar's top edge, aligned to the end side.
        popup.showAsDropDown(toolbar, 0, -toolbar.height, Gravity.END)
    }
}
