/*
 * Shows a date as text. When arguments allow it, a tap opens a material date picker, and a
 * confirmed pick that differs from the shown date animates the text and notifies the listener.
 * Arguments read in onViewCreated set the start date, the clickable flag and the mode. Mode 2
 * opens the picker in its lunar mode 3, whose result is converted to a solar date before use. The
 * calendar field is the shared state: text formatting and the picker's initial values both read
 * it, setDate writes it directly, and animated changes pass it to animateTextSwap.
 */
package my.frank.pager.dateTime

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.binding.DateButtonBinding
import app.calendar3.AnimationHelper
import app.calendar3.DateTextFormatter
import app.schedule.model.LunarCalendar
import app.calendar3.WidgetColorScheme
import app.calendar3.clearTimeOfDay
import app.calendar3.LunarDate
import com.rey.material.app.DialogFragment
import datetime.pager.DatePickerListener
import my.Frank.R
import my.frank.pickers.DatePickerDialogMaterial
import java.util.Calendar

class DateButtonFragment : Fragment(), View.OnClickListener {

    private var _binding: DateButtonBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Access outside that window throws through
     * the !!.
     */
    val binding get() = _binding!!

    val dateFormatter by lazy {
        DateTextFormatter(requireContext())
    }

    val animator by lazy {
        AnimationHelper()
    }

    val themeHelper by lazy {
        WidgetColorScheme(requireContext())
    }

    /**
     * The reference can be reassigned only inside this class, though callers can read it.
     */
    var calendar: Calendar = Calendar.getInstance()
        private set

    private var clickable = false
    var listener: DatePickerListener? = null
    /**
     * Taken from the "mode" argument. Only the value 2 matters here: it selects picker mode 3, and
     * every other value gives mode 0.
     */
    private var mode = 0

    private fun applyTextColor() {
        binding.text.setTextColor(themeHelper.enabledTextColor)
    }

    private fun setupClickListener() {
        if (clickable) {
            binding.text.setOnClickListener(this)
        }
    }

    private fun updateText() {
        binding.text.text = dateFormatter.formatDateWithWeek(
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH] + 1,
            calendar[Calendar.DAY_OF_MONTH]
        )
    }

    /**
     * Compares the current calendar date with the target, both with zero-based months. It starts
     * the swap animation and returns true only when daysBetweenDates reports a non-zero
     * difference, so an unchanged date returns false with no animation.
     */
    private fun updateDate(year: Int, month: Int, day: Int): Boolean {
        val days = dateFormatter.daysBetweenDates(
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DATE],
            year,
            month,
            day
        )
        if (days != 0) {
            // The sign of the day difference picks the offset, so changes in opposite directions
            // animate in opposite directions.
            val dayOff = if (days > 0) -100 else 100
            animator.animateTextSwap(
                binding.text,
                calendar,
                0,
                year,
                month,
                day,
                0,
                0,
                dayOff,
                200
            )
            return true
        }
        return false
    }

    fun setDate(year: Int, month: Int, day: Int) {
        // The indexed set maps to calendar.set(year, month, day) with a zero-based month. The text
        // updates at once, without animation.
        calendar[year, month] = day
        updateText()
    }

    fun animateToDate(year: Int, month: Int, day: Int) {
        // The Boolean result is dropped here, so an external animate never triggers the listener.
        updateDate(year, month, day)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DateButtonBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isAdded) {
            // Cleared first, so with no arguments the calendar stays at the epoch date rather than
            // the current time.
            calendar.clear()

            arguments?.apply {
                calendar.timeInMillis = getLong("dateInMillis")
                // Strips the time part of dateInMillis so later day comparisons depend only on the
                // date.
                clearTimeOfDay(calendar)
                clickable = getBoolean("itemClickable")
                mode = getInt("mode")
            }
            updateText()
            applyTextColor()
            setupClickListener()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.textView -> {
                // onPositiveActionClicked checks for the same mode 3 to decide whether to convert
                // from lunar to solar.
                val newMode = if (mode == 2) 3 else 0

                DialogFragment.newInstance(
                    object : DatePickerDialogMaterial.Builder(
                        themeHelper.datePickerStyle,
                        calendar[Calendar.YEAR],
                        calendar[Calendar.MONTH],
                        calendar[Calendar.DAY_OF_MONTH],
                        newMode,
                        false
                    ) {

                        override fun onNegativeActionClicked(fragment: DialogFragment) {
                            super.onNegativeActionClicked(fragment)
                        }

                        override fun onPositiveActionClicked(fragment: DialogFragment) {
                            val dialog = fragment.dialog as DatePickerDialogMaterial?
                            val date: LunarDate = dialog!!.getCurrentDate()

                            var year: Int
                            var month: Int
                            var day: Int

                            // In solar mode the picker's month is used directly as a Calendar
                            // month, which shows that LunarDate months are zero-based.
                            if (dialog.pickerMode != 3) {
                                year = date.getYear()
                                month = date.getMonth()
                                day = date.getDay()
                            } else {
                                val converter = LunarCalendar()
                                // The converter receives a one-based month, hence the +1. Its
                                // "year-month-day" result is split on "-", and the month part is
                                // reduced by 1, so a month part of 3 becomes index 2.
                                val solarDate = converter.toSolarString(
                                    date.getYear(),
                                    date.getMonth() + 1,
                                    date.getDay(),
                                    date.isLeapMonth()
                                )

                                year = solarDate.split("-").get(0).toInt()
                                month = solarDate.split("-").get(1).toInt() - 1
                                day = solarDate.split("-").get(2).toInt()
                            }

                            val calendar = Calendar.getInstance()
                            calendar.set(year, month, day, 0, 0, 0)
                            calendar.set(Calendar.MILLISECOND, 0)

                            // The listener hears only about picks that change the date; confirming
                            // the same date gives no callback.
                            if (this@DateButtonFragment.updateDate(year, month, day)) {
                                listener?.onDateSelected(year, month, day)
                            }
                            super.onPositiveActionClicked(fragment)
                        }

                    }
                        .positiveAction(resources.getString(R.string.ok))
                        .negativeAction(resources.getString(R.string.cancel))
                ).show(parentFragmentManager, null)
            }
        }
    }
}
