/*
 * Shows one page of a day-by-day dialog pager: the page position, counted in days from
 * minLocalDate, picks the date that the page displays. onViewCreated works out that date, embeds a
 * DayInfo child fragment for it, wires the close and add buttons, and finally builds the toolbar.
 * Picking a new date, from the date picker or the today item, is handed up to a
 * DailyPickerDialogFragment parent when there is one. Saving in a launched editor, or a call to
 * refreshData, refreshes the activity-scoped ScheduleEditViewModel. View access is valid only
 * between onCreateView and onDestroyView.
 */
package my.frank.schedule.day2.view.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.rey.material.app.Dialog
import com.rey.material.app.DialogFragment
import com.google.android.material.badge.BadgeDrawable

import app.events.DayInfo
import app.events.Refreshable
import app.schedule.dialog.DailyPickerDialogFragment
import app.schedule.menu.ScheduleMenuHelper
import app.schedule.model.LunarCalendar
import app.schedule.viewmodel.ScheduleEditViewModel
import app.calendar3.WidgetColorScheme
import app.calendar3.DateTextFormatter
import app.calendar3.clearTimeOfDay
import app.calendar3.getCurrentLocale
import app.calendar3.getWidgetThemeFromPrefs
import app.calendar3.minLocalDate
import app.calendar3.getMinCalendar
import app.calendar3.formatYearMonthDay
import app.calendar3.formatDateWithLunarIfKorean
import app.calendar3.createAddScheduleIntent
import app.calendar3.showItemsDialog
import app.calendar3.isToday
import app.binding.ScheduleDailyDialogBinding
import schedule.data.AttendeeInputHistoryRepository
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.ChronoUnit
import my.frank.BaseCalendarActivity
import my.Frank.R
import my.frank.pickers.DatePickerDialogMaterial
import my.frank.schedule.common.util.readCurrentCalendar
import my.frank.AddTaskMaterial
import java.util.Calendar

class ScheduleDailyDialogPagerItemFragment : Fragment(), Refreshable {
    /**
     * Non-null only from onCreateView until onDestroyView; reading binding outside that window
     * throws through the !!.
     */
    private var _binding: ScheduleDailyDialogBinding? = null
    private val binding get() = _binding!!
    /**
     * Assigned in onViewCreated from the activity's ViewModelProvider, so it is shared with other
     * fragments of that activity; refreshData or the result callback used before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainViewModel: ScheduleEditViewModel
    /**
     * Each lazy value calls requireContext on first use, so it must first be read while the
     * fragment is attached; this one supplies the date picker style.
     */
    private val dbHelper by lazy {
        WidgetColorScheme(requireContext()) }
    /**
     * The add button reads this private "preference" file through readCurrentCalendar to choose
     * which editor to open.
     */
    private val preferences by lazy {
        requireContext().getSharedPreferences(
            "preference", Context.MODE_PRIVATE
        )
    }
    private val dateConverter by lazy {
        DateTextFormatter(requireContext())
    }
    private val menuHelper by lazy {
        AttendeeInputHistoryRepository(requireContext())
    }
    private val badgeDrawable by lazy {
        BadgeDrawable.create(
            requireContext()
        ).apply {
        this.backgroundColor = Color.parseColor("#FFCE39")
    } }
    companion object

    /**
     * Registered as a property initializer so it exists before the fragment is started, as the
     * Activity Result API requires. Any result other than RESULT_OK leaves the schedule untouched.
     */
    private val intentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Schedule was saved - refresh schedules
            mainViewModel.updateSchedule()
        }
    }

    override fun refreshData() {
        mainViewModel.updateSchedule()
    }

    /**
     * Returns null once the view has been destroyed, so menu and list code must cope with a
     * missing DayInfo.
     */
    fun getDayInfo(): DayInfo? {
        if (_binding != null) {
            return binding.containerEvents.getFragment<DayInfo>()
        } else {
            return null
        }
    }

    /**
     * Calendar.getInstance fills in the current clock time and set(year, month, day) leaves it in
     * place, so clearTimeOfDay runs before the date is passed on. Nothing happens if the parent is
     * not a DailyPickerDialogFragment.
     */
    private fun selectDate(year: Int, month: Int, day: Int, smoothScroll: Boolean) {
        val cal = Calendar.getInstance()
        cal.set(year, month, day) // 0-based month
        clearTimeOfDay(cal)

        (parentFragment as? DailyPickerDialogFragment)?.selectCalendarDate(
            cal,
            smoothScroll
        )
    }

    // 다크모드 적용
    private fun applyTheme() {
        // Returning early when detached avoids requireContext and resources throwing.
        if (!isAdded) return

        // Mode 0 recolours the card, toolbar, bottom bar and both buttons for the dark look, mode
        // 1 changes only the popup theme, and any other value keeps the layout's own colours.
        val mode = getWidgetThemeFromPrefs(requireContext())
        when (mode) {
            0 -> {
                // Primary Black
                binding.cardViewForm.setCardBackgroundColor(
                    ResourcesCompat.getColor(resources, R.color.activityBackground_dark, null)
                )
                binding.toolbar.setBackgroundColor(
                    ResourcesCompat.getColor(binding.toolbar.resources, R.color.primary_black, null)
                )
                binding.toolbar.popupTheme = R.style.Theme_MaterialComponents
                binding.cardViewBottomBar.setCardBackgroundColor(
                    ResourcesCompat.getColor(resources, R.color.daily_dialog_bottom_bar_background_dark, null)
                )
                val color = ResourcesCompat.getColor(resources, R.color.daily_dialog_close_button_dark, null)
                binding.buttonClose.setTextColor(color)
                binding.buttonClose.setRippleColor(ColorStateList.valueOf(color))
                binding.buttonAdd.setBackgroundColor(
                    ResourcesCompat.getColor(resources, R.color.fab_dark, null)
                )
            }
            1 -> {
                // light
                binding.toolbar.popupTheme = R.style.Theme_MaterialComponents_Light
            }
        }
    }

    private fun showDatePicker(calendar: Calendar) {
        if (!isAdded) return

        // Uses the first two characters of the locale string, so "ko_KR" gives "ko" and dialog
        // type 4, while every other language gives 0; a locale string shorter than two characters
        // makes substring throw.
        val locale = getCurrentLocale(resources).toString().substring(0, 2)
        val dialogType = when (locale) {
            "ko" -> 4
            else -> 0
        }

        val builder: Dialog.Builder = object : DatePickerDialogMaterial.Builder(
            dbHelper.datePickerStyle,
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH], // 0-based
            calendar[Calendar.DAY_OF_MONTH],
            dialogType,
            false
        ) {
            override fun onNegativeActionClicked(fragment: DialogFragment) {
                super.onNegativeActionClicked(fragment)
            }

            override fun onPositiveActionClicked(fragment: DialogFragment) {
                val dialog = fragment.dialog as DatePickerDialogMaterial?
                val date = dialog!!.getCurrentDate()
                val isLeapMonth = date.isLeapMonth
                val year: Int
                val month: Int
                val day: Int
                // Only picker mode 3 goes through toSolarString. It takes a 1-based month and
                // returns "y-m-d", so "2024-02-10" gives year 2024, month 1 and day 10.
                if (dialog.pickerMode != 3) {
                    // Outside mode 3 the picker's month is passed straight on and treated as
                    // 0-based, like Calendar.MONTH.
                    year = date.year
                    month = date.month
                    day = date.day
                } else {
                    // Convert the picked lunar date to a solar "y-m-d" string
                    val solarDate = LunarCalendar().toSolarString(
                        date.year, date.month + 1, date.day, isLeapMonth
                    )
                    // The solar string is split three times, once per part; a result without three
                    // numeric parts throws here.
                    year = solarDate.split("-").toTypedArray()[0].toInt()
                    month = solarDate.split("-").toTypedArray()[1].toInt() - 1
                    day = solarDate.split("-").toTypedArray()[2].toInt()
                }
                // The new date is selected before super.onPositiveActionClicked(fragment) runs.
                selectDate(year, month, day, true)
                super.onPositiveActionClicked(fragment)
            }
        }
        // Sets the button labels on the same builder that newInstance receives below.
        builder
            .positiveAction(resources.getString(R.string.ok))
            .negativeAction(resources.getString(R.string.cancel))

        // Shown through childFragmentManager, so the picker belongs to this page's fragment.
        DialogFragment.newInstance(builder).show(
            childFragmentManager,
            null
        )

    }

    /**
     * Takes the current adapter items of the embedded DayInfo, or null when there is none, and
     * passes them on to showItemsDialog together with isAdded.
     */
    private fun refreshList() {
        val day = getDayInfo()

        val scheduleList = day?.getEventsAdapter()?.items
        showItemsDialog(
            isAdded,
            childFragmentManager,
            scheduleList
        )
    }

    /**
     * The menu is cleared first because inflateMenu adds items to whatever the menu already holds,
     * so repeated calls would otherwise duplicate them.
     */
    private fun setupToolbar(calendar: Calendar) {
        // MaterialToolbar의 메뉴 & overflow 색 변경
        binding.toolbar.menu.clear()

        binding.toolbar.inflateMenu(R.menu.menu_schedule_daily_dialog2)

        val overflowItem = binding.toolbar.menu.findItem(R.id.overflow)
        // mutate keeps the white tint from spreading to other drawables loaded from the same
        // resource.
        overflowItem.icon?.let { icon ->
            icon.mutate()
            DrawableCompat.setTint(icon, Color.WHITE)
        }

        // Only show action_today if the selected date is NOT today
        val todayItem = binding.toolbar.menu.findItem(R.id.action_today)
        // The page date is fixed for this view, so the visibility of the today item is decided
        // only once per setup.
        todayItem.isVisible = !isToday(calendar)

        // A true return marks the click as handled; the overflow branch and unknown items return
        // false.
        binding.toolbar.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.overflow -> {
                    ScheduleMenuHelper.showScheduleMenu(
                        context = requireContext(),
                        lifecycleScope = lifecycleScope,
                        fragmentManager = childFragmentManager,
                        dataStoreManager = menuHelper,
                        calendarCurrentDate = calendar,
                        toolbar = binding.toolbar,
                        dayInfo = getDayInfo(),
                        onDeleteAll = {
                            refreshList()
                        }
                    )
                    false
                }

                R.id.action_today -> {
                    // Unlike selectDate, this passes the current moment with its time of day
                    // intact.
                    val today = Calendar.getInstance()
                    (parentFragment as? DailyPickerDialogFragment)?.selectCalendarDate(
                        today,
                        true
                    )
                    true
                }

                R.id.action_delete_all -> {
                    refreshList()
                    true
                }

                else -> false
            }
        }

        // ✅ Make the whole header clickable → open date picker
        binding.toolbar.setOnClickListener { v ->
            showDatePicker(calendar)
        }



        // Calendar months are 0-based, so adding 1 turns MONTH 1 into 2 for February.
        binding.textViewTitle.text = formatYearMonthDay(
            resources, calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1,
        calendar[Calendar.DAY_OF_MONTH])
        binding.textViewSubtitle.text = resources.formatDateWithLunarIfKorean(
            calendar
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        _binding = ScheduleDailyDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed views be collected and makes getDayInfo return
        // null from then on.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so each pager page gets the same ViewModel instance.
        mainViewModel =
            ViewModelProvider(requireActivity())[ScheduleEditViewModel::class.java]

        applyTheme()
        // The fallback applies only when arguments is null; a bundle without the key gives 0. If
        // minLocalDate were 10 days ago, a missing bundle gives position 10, which is today.
        val pagePosition = arguments?.getInt("pagePosition")
            ?: ChronoUnit.DAYS.between(minLocalDate, LocalDate.now())
                .toInt()

        // Calculate date based on position
        val date = getMinCalendar().apply {
            // add rolls into later months and years, so 3 days after January 30 gives February 2.
            add(Calendar.DAY_OF_MONTH, pagePosition)
        }

        // Create and attach DayInfo fragment
        val dayInfo = DayInfo.newInstance(
            pagerPosition = pagePosition,
            removeRecyclerViewBottomPadding = true
        )
        // replace swaps out any DayInfo left from an earlier view instead of stacking a second
        // one. commit is asynchronous, so the child may not be in the container right after this
        // line.
        childFragmentManager.beginTransaction()
            .replace(binding.containerEvents.id, dayInfo)
            .commit()

        // closeDialog is called only when the parent is a DailyPickerDialogFragment; otherwise the
        // click does nothing.
        binding.buttonClose.setOnClickListener { view: View ->
            // parentFragment may be DailyPickerDialogFragment
            (parentFragment as? DailyPickerDialogFragment)?.closeDialog()
        }

        // A stored value of 0 opens AddTaskMaterial in "add" mode, 1 opens the intent from
        // createAddScheduleIntent with isEditMode false, and any other value does nothing. Both
        // branches send the page date with a 1-based month and launch through intentLauncher, so a
        // save refreshes the list.
        binding.buttonAdd.setOnClickListener { v: View ->
            val increaseValue = readCurrentCalendar(preferences)


            when (increaseValue) {
                0 -> {
                    val intent = Intent(
                        requireContext(),
                        AddTaskMaterial::class.java
                    )
                    intent.putExtra("addOrModify", "add")
                    intent.putExtra(
                        "savedTaskDate", dateConverter.formatIsoDate(
                            date[Calendar.YEAR],
                            date[Calendar.MONTH] + 1,
                            date[Calendar.DAY_OF_MONTH]
                        )
                    )
                    // The static BaseCalendarActivity.backPressed flag is set to true before the
                    // editor opens, in both branches.
                    BaseCalendarActivity.backPressed = true
                    intentLauncher.launch(intent)
                }

                1 -> {
                    val context = requireContext()
                    val intent = createAddScheduleIntent(context)
                    intent.putExtra("isEditMode", false)
                    intent.putExtra("savedTaskDate", dateConverter.formatIsoDate(
                        date[Calendar.YEAR],
                        date[Calendar.MONTH] + 1,
                        date[Calendar.DAY_OF_MONTH]
                    ))
                    BaseCalendarActivity.backPressed = true
                    intentLauncher.launch(intent)
                }
            }
        }


        // Runs last, once the binding and child container are set up, and uses the page date
        // computed above.
        setupToolbar(date)
    }
}
