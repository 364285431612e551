/*
 * Saves the checked state of one schedule occurrence after its row's checkbox is toggled, then
 * restyles the list to match and flags the calendar for reload. invoke first writes or clears the
 * check in storage, using the id and begin pair as the key. It picks the store from the adapter's
 * calendarType and the schedule's rank. It then launches one main-thread job per list index, where
 * only items with that same id and begin are marked and recolored, and waits for all of them. Only
 * after those jobs finish does it mark event-line preferences dirty, start the background job and
 * set the activity's static reload flags.
 */
package my.frank.schedule

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import app.data.TaskCheckedListItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import my.db.CalendarDatabase
import my.db.RoomDatabaseNonBackupData
import my.frank.BaseCalendarActivity
import my.frank.model.ListItemSchedule
import app.calendar3.EventLinePrefs
import util.startBackgroundJobAsync

/**
 * holder is the row whose checkbox was toggled, and every matching job animates its views.
 * position is the index of that row, so that index is not rebound afterwards.
 */
class ScheduleCheckedSaver(
    private val holder: ScheduleListAdapter.ScheduleHolder,
    private val adapter: ScheduleListAdapter,
    private val schedule: ListItemSchedule,
    private val position: Int
) {
    /**
     * Reads the checkbox once, so the storage write and every UI job use the same value. The
     * storage calls run in the invoking coroutine before any job is launched on scope.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        val isChecked = holder.binding.checkBox.isChecked

        // Checking writes a record and unchecking removes it. The exception is the Room table for
        // non-"S" items in calendarType 1, where the row is kept and its flag is set back to 0.
        if (isChecked) {
            // Only calendarType 0 and 1 persist anything; any other value skips storage but still
            // runs the restyling below.
            when (adapter.calendarType) {
                0 -> {
                    // Rank "S" items use the anniversary checked list in both calendar types.
                    // Because of the null-safe call, nothing is written when getInstance returns
                    // null.
                    if (schedule.rank == "S") {
                        val cal = CalendarDatabase.getInstance(adapter.context)
                        cal?.insertAnniversaryCheckedList(schedule.id, schedule.begin)
                    } else {
                        val cal = CalendarDatabase.getInstance(adapter.context)
                        cal?.insertCheckedDate(schedule.id, schedule.begin)
                    }
                }

                1 -> {
                    if (schedule.rank == "S") {
                        val cal = CalendarDatabase.getInstance(adapter.context)
                        cal?.insertAnniversaryCheckedList(schedule.id, schedule.begin)
                    } else {
                        // Non-"S" items in calendarType 1 are kept in the non-backup Room database
                        // rather than in CalendarDatabase.
                        val db = RoomDatabaseNonBackupData.getDatabase(adapter.context)
                        val dao = db.getCheckedEventDao2()
                        // When findLatest returns a row for this id and begin, its flag is set to
                        // 1. When it returns null, a new TaskCheckedListItem is inserted with 1
                        // and type 0. Example: the first check of an occurrence inserts a row, and
                        // a re-check after unchecking updates the row that was left at 0.
                        dao.findLatest(schedule.id, schedule.begin)?.let {
                            dao.updateTime(schedule.id, schedule.begin, 1)
                        } ?: dao.insertEvent(
                            TaskCheckedListItem(
                                schedule.id,
                                1,
                                begin = schedule.begin,
                                type = 0
                            )
                        )
                    }
                }

                else -> {}
            }
        } else {
            // Unchecking mirrors the branches above, with the same calendarType and rank split.
            when (adapter.calendarType) {
                0 -> {
                    if (schedule.rank == "S") {
                        val cal = CalendarDatabase.getInstance(adapter.context)
                        cal?.deleteAnniversaryCheckedListByDate(schedule.id, schedule.begin)
                    } else {
                        val cal = CalendarDatabase.getInstance(adapter.context)
                        cal?.removeCheckedDate(schedule.id, schedule.begin)
                    }
                }

                1 -> {
                    if (schedule.rank == "S") {
                        val cal = CalendarDatabase.getInstance(adapter.context)
                        cal?.deleteAnniversaryCheckedListByDate(schedule.id, schedule.begin)
                    } else {
                        val db = RoomDatabaseNonBackupData.getDatabase(adapter.context)
                        val dao = db.getCheckedEventDao2()
                        // The row is not deleted; updateTime sets it to 0, so a later check of the
                        // same occurrence finds it through findLatest and sets it back to 1.
                        dao.updateTime(schedule.id, schedule.begin, 0)
                    }
                }

                else -> {}
            }
        }

        // Restyle every row that shows the same schedule occurrence
        val size = adapter.getItems().size
        // One job per list index, each posted to the main thread; the item itself is read inside
        // the job when it runs. Example: with five items where indexes 1 and 3 share the toggled
        // id and begin, jobs 0, 2 and 4 return at once, while 1 and 3 update their items.
        val jobs = (0 until size).map { index ->
            scope.launch(Dispatchers.Main) {
                val item = adapter.getItems()[index]
                // A schedule can appear more than once in the list, so matching on both id and
                // begin limits the change to this one occurrence.
                if (item.id != schedule.id || item.begin != schedule.begin) return@launch

                // Marks the matching item in the model and writes the value read at the start back
                // to the toggled holder's checkbox.
                item.setChecked(isChecked)
                holder.binding.checkBox.isChecked = isChecked

                if (isChecked) {
                    // Checked rows fade each label from its normal color to mutedTextColor. The
                    // priority label's start color comes from getPriorityColor applied to its
                    // current text.
                    adapter.palette.animateTextColor(
                        holder.binding.textViewPriority,
                        adapter.formatter.getPriorityColor(holder.binding.textViewPriority.text.toString()),
                        adapter.mutedTextColor
                    )
                    adapter.palette.animateTextColor(
                        holder.binding.textViewContents,
                        adapter.primaryTextColor,
                        adapter.mutedTextColor
                    )
                    adapter.palette.animateTextColor(
                        holder.binding.textViewLocation, adapter.accentColor,
                        adapter.mutedTextColor
                    )

                    // Expanded rows animate the detail lines and their icons. Collapsed rows get
                    // the muted colors at once, with the icons tinted through a SRC_ATOP color
                    // filter.
                    if (item.isExpanded) {
                        adapter.palette.animateTextColor(
                            holder.binding.textViewMemo,
                            adapter.hintColor,
                            adapter.mutedTextColor
                        )
                        adapter.palette.animateTextColor(
                            holder.binding.textViewRepeat,
                            adapter.hintColor,
                            adapter.mutedTextColor
                        )
                        adapter.palette.animateTextColor(
                            holder.binding.textViewAlarm,
                            adapter.hintColor,
                            adapter.mutedTextColor
                        )
                        adapter.palette.animateTextColor(
                            holder.binding.textViewTimezone,
                            adapter.hintColor,
                            adapter.mutedTextColor
                        )
                        adapter.palette.animateImageTint(
                            holder.binding.imageViewMemo, adapter.primaryTextColor,
                            adapter.mutedTextColor
                        )
                        adapter.palette.animateImageTint(
                            holder.binding.imageViewRepeat, adapter.primaryTextColor,
                            adapter.mutedTextColor
                        )
                        adapter.palette.animateImageTint(
                            holder.binding.imageViewAlarm,
                            adapter.primaryTextColor,
                            adapter.mutedTextColor
                        )
                        adapter.palette.animateImageTint(
                            holder.binding.imageViewTimezone, adapter.primaryTextColor,
                            adapter.mutedTextColor
                        )
                    } else {
                        holder.binding.textViewMemo.setTextColor(adapter.mutedTextColor)
                        holder.binding.textViewRepeat.setTextColor(adapter.mutedTextColor)
                        holder.binding.textViewAlarm.setTextColor(adapter.mutedTextColor)
                        holder.binding.textViewTimezone.setTextColor(adapter.mutedTextColor)
                        holder.binding.imageViewMemo.setColorFilter(
                            adapter.mutedTextColor,
                            PorterDuff.Mode.SRC_ATOP
                        )
                        holder.binding.imageViewRepeat.setColorFilter(
                            adapter.mutedTextColor,
                            PorterDuff.Mode.SRC_ATOP
                        )
                        holder.binding.imageViewAlarm.setColorFilter(
                            adapter.mutedTextColor,
                            PorterDuff.Mode.SRC_ATOP
                        )
                        holder.binding.imageViewTimezone.setColorFilter(
                            adapter.mutedTextColor,
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }

                    // Fades the summary and the four drawables stored for this index. Each of the
                    // four drawable lists must hold a Drawable at every matching index, or the
                    // cast throws.
                    adapter.palette.animateDrawableAndTextColor(
                        adapter.titleColor,
                        adapter.mutedTextColor,
                        adapter.primaryTextColor, adapter.mutedTextColor,
                        holder.binding.textViewSummary,
                        adapter.memoDrawables[index] as Drawable,
                        adapter.repeatDrawables[index] as Drawable,
                        adapter.alarmDrawables[index] as Drawable,
                        adapter.timezoneDrawables[index] as Drawable
                    )
                    // The location icon is desaturated to 0 only when the item has a non-empty
                    // location; both null and "" skip it.
                    if (item.location != null && item.location != "") {
                        adapter.palette.animateSaturation(holder.binding.imageViewLocation, 0)
                    }
                } else {
                    // Unchecking runs the same animations with start and end swapped, returning
                    // each label to its normal color.
                    adapter.palette.animateTextColor(
                        holder.binding.textViewPriority,
                        adapter.mutedTextColor,
                        adapter.formatter.getPriorityColor(holder.binding.textViewPriority.text.toString())
                    )
                    adapter.palette.animateTextColor(
                        holder.binding.textViewContents,
                        adapter.mutedTextColor,
                        adapter.primaryTextColor
                    )
                    adapter.palette.animateTextColor(
                        holder.binding.textViewLocation, adapter.mutedTextColor,
                        adapter.accentColor
                    )

                    // As in the checked branch, expanded rows animate while collapsed rows get the
                    // normal hint and primary colors at once.
                    if (item.isExpanded) {
                        adapter.palette.animateTextColor(
                            holder.binding.textViewMemo,
                            adapter.mutedTextColor,
                            adapter.hintColor
                        )
                        adapter.palette.animateTextColor(
                            holder.binding.textViewRepeat,
                            adapter.mutedTextColor,
                            adapter.hintColor
                        )
                        adapter.palette.animateTextColor(
                            holder.binding.textViewAlarm,
                            adapter.mutedTextColor,
                            adapter.hintColor
                        )
                        adapter.palette.animateTextColor(
                            holder.binding.textViewTimezone,
                            adapter.mutedTextColor,
                            adapter.hintColor
                        )
                        adapter.palette.animateImageTint(
                            holder.binding.imageViewMemo, adapter.mutedTextColor,
                            adapter.primaryTextColor
                        )
                        adapter.palette.animateImageTint(
                            holder.binding.imageViewRepeat, adapter.mutedTextColor,
                            adapter.primaryTextColor
                        )
                        adapter.palette.animateImageTint(
                            holder.binding.imageViewAlarm,
                            adapter.mutedTextColor,
                            adapter.primaryTextColor
                        )
                        adapter.palette.animateImageTint(
                            holder.binding.imageViewTimezone, adapter.mutedTextColor,
                            adapter.primaryTextColor
                        )
                    } else {
                        holder.binding.textViewMemo.setTextColor(adapter.hintColor)
                        holder.binding.textViewRepeat.setTextColor(adapter.hintColor)
                        holder.binding.textViewAlarm.setTextColor(adapter.hintColor)
                        holder.binding.textViewTimezone.setTextColor(adapter.hintColor)
                        holder.binding.imageViewMemo.setColorFilter(
                            adapter.primaryTextColor,
                            PorterDuff.Mode.SRC_ATOP
                        )
                        holder.binding.imageViewRepeat.setColorFilter(
                            adapter.primaryTextColor,
                            PorterDuff.Mode.SRC_ATOP
                        )
                        holder.binding.imageViewAlarm.setColorFilter(
                            adapter.primaryTextColor,
                            PorterDuff.Mode.SRC_ATOP
                        )
                        holder.binding.imageViewTimezone.setColorFilter(
                            adapter.primaryTextColor,
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }

                    // The two color pairs are the reverse of the checked call: mutedTextColor to
                    // titleColor, then mutedTextColor to primaryTextColor.
                    adapter.palette.animateDrawableAndTextColor(
                        adapter.mutedTextColor, adapter.titleColor, adapter.mutedTextColor,
                        adapter.primaryTextColor, holder.binding.textViewSummary,
                        adapter.memoDrawables[index] as Drawable,
                        adapter.repeatDrawables[index] as Drawable,
                        adapter.alarmDrawables[index] as Drawable,
                        adapter.timezoneDrawables[index] as Drawable
                    )
                    // Saturation goes back to 1 under the same non-empty location test.
                    if (item.location != null && item.location != "") {
                        adapter.palette.animateSaturation(holder.binding.imageViewLocation, 1)
                    }
                }
                // The row at position keeps the styling applied directly above. Every other
                // matching index is rebound through notifyItemChanged.
                if (index != position)
                    adapter.notifyItemChanged(index)
            }
        }
        // Waits for every UI job, so the dirty flag, background job and reload flags below are set
        // only after the list has been updated.
        jobs.joinAll()

        // Marks event-line preferences dirty and then starts the background job. This runs even
        // when calendarType matched neither storage branch.
        EventLinePrefs.instance.setDirty(true)
        adapter.context.startBackgroundJobAsync()

        // Sets BaseCalendarActivity's static result and reload flags last, once both storage and
        // UI are done.
        BaseCalendarActivity.resultOk = true
        BaseCalendarActivity.setNeedsReload(true)
    }
}
