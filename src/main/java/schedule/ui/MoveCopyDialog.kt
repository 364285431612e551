/*
 * A two-step dialog for moving or copying events: in step 0 the pager shows the event-list page to
 * pick events, and in step 1 it shows the monthly calendar page to pick a target date. Callers
 * feed the view model through setItems, setSelectedDate and setCalendar. Button clicks only change
 * the view model's step or run the move or copy. A single observer on the view model's state
 * redraws titles, buttons, month controls and the pager page from that state. The move/copy
 * spinner saves its choice through the repository.
 */
package schedule.ui

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.binding.CopyOrMoveBinding
import app.calendar3.EventLinePrefs
import app.calendar3.clearTimeOfDay
import app.calendar3.compareYearMonth
import app.calendar3.formatFullDate
import app.calendar3.formatYearMonthOf
import kotlinx.coroutines.launch
import model.MoveCopyViewModel
import my.Frank.Frank
import my.Frank.R
import my.frank.BaseCalendarActivity
import my.frank.schedule.dayList.model.ItemDailyEvent
import my.frank.schedule.monthly.view.ScheduleMonthlyFragment
import java.util.Calendar
import schedule.data.AttendeeInputHistoryRepository

class MoveCopyDialog : DialogFragment() {

    /**
     * Set in onCreateDialog and cleared in onDestroy; getBinding throws if it is read outside that
     * window, which is why the state observer checks for null first.
     */
    private var binding: CopyOrMoveBinding? = null
    private fun getBinding(): CopyOrMoveBinding {
        return binding!!
    }

    private val repo by lazy {
        AttendeeInputHistoryRepository(requireContext())
    }
    private val listAdapter by lazy {
        MoveCopyListAdapter(repo)
    }

    /**
     * The factory lambda hands listAdapter to the viewModels delegate, so MoveCopyListAdapter must
     * act as the ViewModelProvider.Factory that builds this view model.
     */
    private val viewModel: MoveCopyViewModel by viewModels { listAdapter }

    /**
     * Step 0 goes on to step 1. On step 1 (OK) the picked events are moved or copied to the picked
     * date, the main screen is refreshed and the dialog closes.
     */
    private fun onNextClicked(view: View) {
        // A null step does nothing; steps other than 0 and 1 are ignored as well.
        viewModel.step.value?.let { step ->
            if (step == 0) {
                viewModel.setStep(1)
            } else if (step == 1) {
                // The application context is taken before launching, so the coroutine does not
                // call requireContext after the fragment may have detached.
                val context = requireContext().applicationContext
                lifecycleScope.launch {
                    // moveOrCopy completes before the host refresh, the result flags and dismiss
                    // run; if it throws, none of those steps happen and the dialog stays open.
                    viewModel.moveOrCopy(context)
                    (activity as? Frank)?.updateSchedule()
                    BaseCalendarActivity.resultOk = true
                    EventLinePrefs.isDirty = true
                    dismiss()
                }
            }
        }
    }

    private fun onBackClicked(view: View) {
        // Back from step 1 returns to step 0; from step 0, any other step, or a null step, it
        // closes the dialog.
        viewModel.step.value?.let { step ->
            if (step == 1) {
                viewModel.setStep(0)
            } else {
                dismiss()
            }
        } ?: dismiss()
    }

    private fun onPrevMonthClicked(adapter: MoveCopyPagerAdapter, view: View) {
        val pager = getBinding().viewPager
        // Only the monthly page reacts; in step 0 the current page is the event list, so the click
        // has no effect.
        adapter.getCurrentFragment(pager)?.let { f ->
            if (f is ScheduleMonthlyFragment) {
                f.goToPreviousMonth()
            }
        }
    }

    private fun onNextMonthClicked(adapter: MoveCopyPagerAdapter, view: View) {
        val pager = getBinding().viewPager
        adapter.getCurrentFragment(pager)?.let { f ->
            if (f is ScheduleMonthlyFragment) {
                f.goToNextMonth()
            }
        }
    }

    private fun onTodayClicked(
        adapter: MoveCopyPagerAdapter,
        today: Calendar,
        view: View
    ) {
        val pager = getBinding().viewPager
        adapter.getCurrentFragment(pager)?.let { f ->
            if (f is ScheduleMonthlyFragment) {
                // today was fixed when the dialog was created, so this jumps to that year and
                // month; Calendar.MONTH is zero-based.
                f.goToYearMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH), true)
            }
        }
    }

    fun setSelectedDate(newDate: Calendar) {
        viewModel.setSelectedDate(newDate)
    }

    fun setItems(items: List<ItemDailyEvent>) {
        viewModel.setItems(items)
    }

    fun setCalendar(calendar: Calendar) {
        viewModel.setCalendar(calendar)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        binding = CopyOrMoveBinding.inflate(layoutInflater)
        val today = Calendar.getInstance().apply { clearTimeOfDay(this) }
        val dialog = AlertDialog.Builder(context).setView(getBinding().root).create()

        // With arguments present but no such key, the fallback is the current instant including
        // time of day; with no arguments at all, it is today at midnight.
        val scheduledMillis = arguments?.getLong(
            "scheduledDateInMillisToGo",
            Calendar.getInstance().timeInMillis
        ) ?: Calendar.getInstance().apply { clearTimeOfDay(this) }.timeInMillis

        val adapter = MoveCopyPagerAdapter(childFragmentManager, lifecycle, scheduledMillis)
        val pager = getBinding().viewPager
        pager.adapter = adapter
        // Swiping is off, so the page changes only when the state observer sets currentItem.
        pager.isUserInputEnabled = false
        // Spinner positions 0 and 1 are the same codes the state's action uses, so
        // setSelection(action) in the observer picks the matching entry.
        val actionTitles = arrayOf<String?>(
            resources.getString(R.string.move),
            resources.getString(R.string.copy2),
        )
        val spinnerAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            actionTitles
        )
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)

        getBinding().spinnerMoveOrCopySelector.adapter = spinnerAdapter
        getBinding().spinnerMoveOrCopySelector.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    v: View?,
                    position: Int,
                    id: Long
                ) {
                    // The position is saved as the mode, including when the observer's
                    // setSelection changes the selection.
                    lifecycleScope.launch {
                        repo.saveMode(position)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

        getBinding().buttonNext.setOnClickListener { view ->
            onNextClicked(view)
        }
        getBinding().buttonCancel.setOnClickListener { view ->
            onBackClicked(view)
        }

        getBinding().imageViewPrevMonth.setOnClickListener { view ->
            onPrevMonthClicked(adapter, view)
        }

        getBinding().imageViewNextMonth.setOnClickListener { view ->
            onNextMonthClicked(adapter, view)
        }

        getBinding().imageViewToday.setOnClickListener { view ->
            onTodayClicked(adapter, today, view)
        }

        // Observing with the fragment as owner; the observer redraws every view from the whole
        // state each time, so it does not depend on what was shown before.
        viewModel.state.observe(this) { uiState ->
            if (binding == null) return@observe
            val step = uiState.step
            val action = uiState.action
            val items = uiState.items
            val selectedDate = uiState.selectedDate
            // With no month in the state, the first day of the current month at midnight is used
            // for the subtitle and the today-button check.
            val monthDate = uiState.monthDate ?: Calendar.getInstance()
                .apply {
                    clearTimeOfDay(this)
                    set(Calendar.DAY_OF_MONTH, 1)
                }
            if (step == 0) {
                getBinding().buttonNext.setText(R.string.next)
                getBinding().buttonCancel.setText(R.string.cancel)

                getBinding().viewSplitTitle.visibility = View.GONE
                getBinding().textViewSubtitle.visibility = View.GONE
                getBinding().imageViewPrevMonth.visibility = View.GONE
                getBinding().imageViewNextMonth.visibility = View.GONE
                getBinding().imageViewToday.visibility = View.GONE

                // With items, the title counts them, e.g. 3 picked events give x_events_selected
                // with 3; without items, the prompt follows the action, and an action other than 0
                // or 1 leaves the title unchanged.
                if (items.isNullOrEmpty()) {
                    if (action == 0) {
                        getBinding().textViewTitle.setText(R.string.select_schedule_to_move)
                    } else if (action == 1) {
                        getBinding().textViewTitle.setText(R.string.select_schedule_to_copy)
                    }
                } else {
                    getBinding().textViewTitle.text = getString(
                        R.string.x_events_selected,
                        items.size
                    )
                }

                getBinding().viewPager.currentItem = 0 /*First*/
                // Next stays disabled until at least one event is picked, so step 1 is never
                // reached with an empty selection.
                getBinding().buttonNext.isEnabled = !items.isNullOrEmpty()

            } else if (step == 1) {
                getBinding().buttonNext.setText(R.string.ok)
                getBinding().buttonCancel.setText(R.string.back)

                getBinding().viewSplitTitle.visibility = View.VISIBLE
                getBinding().textViewSubtitle.visibility = View.VISIBLE
                getBinding().imageViewPrevMonth.visibility = View.VISIBLE
                getBinding().imageViewNextMonth.visibility = View.VISIBLE
                // The today shortcut is hidden while the shown month is the current month,
                // compared by year and month only.
                if (today.compareYearMonth(monthDate) == 0) {
                    getBinding().imageViewToday.visibility = View.GONE
                } else {
                    getBinding().imageViewToday.visibility = View.VISIBLE
                }

                if (selectedDate == null) {
                    if (action == 0) {
                        getBinding().textViewTitle.setText(R.string.select_date_to_move)
                    } else if (action == 1) {
                        getBinding().textViewTitle.setText(R.string.select_date_to_copy)
                    }
                } else {
                    getBinding().textViewTitle.text = resources.getString(
                        R.string.x_date_selected,
                        formatFullDate(resources, selectedDate)
                    )
                }

                getBinding().textViewSubtitle.text = resources.formatYearMonthOf(monthDate)
                getBinding().viewPager.currentItem = 1 /*Last*/
                // OK is enabled only after a date is picked, so onNextClicked never moves or
                // copies without a target date.
                getBinding().buttonNext.isEnabled = selectedDate != null
            }

            // This runs for every step; a null action leaves the spinner on its current entry.
            if (action != null) {
                getBinding().spinnerMoveOrCopySelector.setSelection(action)
            }
        }
        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released here so views from a destroyed dialog are not kept; the observer's null check
        // covers updates that still arrive.
        binding = null
    }

    override fun onStart() {
        super.onStart()
        // The window fills the screen and its own background is made transparent, so only the
        // inflated layout's drawing shows.
        dialog?.window?.apply {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
}
