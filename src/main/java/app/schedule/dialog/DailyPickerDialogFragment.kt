/*
 * Shows a full-screen dialog holding a ViewPager2 of daily schedule pages and scrolls it to a
 * starting date. onCreateDialog reads an optional start year, zero-based month and day, plus an
 * optional delivered event, from the arguments. It hands the event to DailyViewModel, attaches
 * DailyPagerAdapter and jumps to the date without animation; onStart then stretches the window.
 * Page index and date convert through day counts from minLocalDate, the same start the adapter
 * uses.
 */
package app.schedule.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import app.binding.ScheduleDailyDialogBinding2
import app.calendar3.calendarToLocalDate
import app.calendar3.minLocalDate
import app.schedule.event.DeliveredEvent
import app.schedule.viewmodel.DailyViewModel
import my.frank.BaseCalendarActivity
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.ChronoUnit
import java.util.Calendar

class DailyPickerDialogFragment : DialogFragment() {
    private var _binding: ScheduleDailyDialogBinding2? = null

    /**
     * Valid only from onCreateDialog until onDestroy; reading it outside that span throws.
     */
    private val binding inline get() = _binding!!

    private val viewModel : DailyViewModel by viewModels()

    /**
     * Days from minLocalDate to the date, e.g. two days after it gives index 2; a date before it
     * gives a negative index.
     */
    fun indexOfDate(localDate: LocalDate) : Int {
        return ChronoUnit.DAYS.between(
            minLocalDate,
            localDate
        ).toInt()
    }

    fun selectDate(localDate: LocalDate, animated : Boolean) {
        binding.viewPager.setCurrentItem(indexOfDate(localDate), animated)
    }

    @Suppress("unused")
    fun selectCalendarDate(calendar : Calendar, animated : Boolean) {
        selectDate(calendarToLocalDate(calendar), animated)
    }

    @Suppress("unused")
    fun closeDialog() {
        // Clears the shared resultOk flag before dismissing.
        if (BaseCalendarActivity.resultOk) BaseCalendarActivity.resultOk = false
        dismiss()
    }

    override
    fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        _binding = ScheduleDailyDialogBinding2.inflate(layoutInflater)
        val now = Calendar.getInstance()
        // Each value falls back to today's field when its key is absent; the month is zero-based,
        // like Calendar.MONTH.
        val initialYear = arguments?.takeIf { it.containsKey("initialYear") }?.getInt("initialYear") ?: now[Calendar.YEAR]
        val initialMonth = arguments?.takeIf { it.containsKey("initialMonth") }?.getInt("initialMonth") ?: now[Calendar.MONTH]
        val initialDay = arguments?.takeIf { it.containsKey("initialDay") }?.getInt("initialDay") ?: now[Calendar.DAY_OF_MONTH]

        val deliveredEventId : Int? = arguments?.takeIf { it.containsKey("deliveredEventId") }?.getInt("deliveredEventId")
        val deliveredEventBegin: Long? = arguments?.takeIf { it.containsKey("deliveredEventBegin") }?.getLong("deliveredEventBegin")
        // The event is passed on only when both its id and its start time are present.
        if (deliveredEventId != null &&
            deliveredEventBegin != null) {
            viewModel.setDeliveredEvent(
                DeliveredEvent(
                    eventId = deliveredEventId,
                    eventBegin = deliveredEventBegin
                )
            )
        }

        return AlertDialog.Builder(context)
            .setView(binding.root)
            .create()
            .apply {
                // Uses the child fragment manager and the fragment's own lifecycle, so the pages
                // live inside this dialog fragment.
                binding.viewPager.adapter = DailyPagerAdapter(
                    childFragmentManager,
                    lifecycle
                )

                // Adding 1 converts the zero-based month, e.g. 0 becomes January.
                selectDate(LocalDate.of(initialYear, initialMonth + 1, initialDay), false)
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onStart() {
        super.onStart()

        // Fills the screen and makes the window background transparent, so only the layout's own
        // background shows.
        dialog?.window?.apply {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

    }

    companion object
}
