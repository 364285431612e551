/*
 * Shows a time of day. When arguments allow it, a tap opens a material time picker, and a
 * confirmed pick animates the text, stores the hour and minute in calendar and passes them to the
 * listener. Arguments carry the time as minutes since midnight together with the clickable flag.
 * calendar holds the shown hour and minute, which text formatting and the picker's start values
 * both read. Outside callers can use applyTime to animate toward a time or to write the text
 * directly.
 */
package my.frank.pager.dateTime

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.binding.DateButtonBinding
import app.calendar3.AnimationHelper
import app.calendar3.DateTextFormatter
import app.calendar3.WidgetColorScheme
import com.rey.material.app.Dialog
import com.rey.material.app.DialogFragment
import datetime.pager.TimePickerListener
import my.Frank.R
import my.frank.pickers.TimePickerDialogMaterial
import java.util.Calendar

class TimeButtonFragment : Fragment(), View.OnClickListener {

    private var _binding: DateButtonBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Access outside that window throws through
     * the !!.
     */
    val binding get() = _binding!!

    private val formatter by lazy {
        DateTextFormatter(requireContext())
    }

    private val animator by lazy {
        AnimationHelper()
    }

    private val themeHelper by lazy {
        WidgetColorScheme(requireContext())
    }

    /**
     * Only HOUR_OF_DAY and MINUTE are read from it here.
     */
    private val calendar: Calendar = Calendar.getInstance()

    private var clickable = false
    private var listener: TimePickerListener? = null

    private fun applyTextColor() {
        binding.text.setTextColor(themeHelper.enabledTextColor)
    }

    private fun setupClickListener() {
        if (clickable) {
            binding.text.setOnClickListener(this)
        }
    }

    private fun updateText() {
        binding.text.text = formatter.formatCalendarTime(calendar)
    }

    fun applyTime(
        hour: Int,
        minute: Int,
        animate: Boolean
    ) {
        if (animate) {
            // Both sides are minutes since midnight, so 9:30 gives 570. A zero difference leaves
            // the text unchanged.
            val minuteOmitted = hour * 60 + minute
            val minuteDiff = minuteOmitted - (calendar[Calendar.HOUR_OF_DAY] * 60 + calendar[Calendar.MINUTE])
            if (minuteDiff != 0) {
                // The sign of the minute difference picks the offset, so earlier and later times
                // swap in opposite directions.
                val dayOff = if (minuteDiff > 0) -100 else 100
                animator.animateTextSwap(
                    binding.text,
                    calendar,
                    1,
                    0,
                    0,
                    0,
                    hour,
                    minute,
                    dayOff,
                    200
                )
            }
        } else {
            // This path writes only the text. calendar keeps the previous time, so the picker's
            // start values and later animation differences still come from it.
            binding.text.text = formatter.formatTimeOfDayValue(hour, minute)
        }
    }

    fun setListener(listener: TimePickerListener?) {
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DateButtonBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cleared in onDestroyView and again in onDestroy. Any binding access after that throws
        // through !!.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // calendar is cleared only when arguments exist. Without them it keeps the hour and minute
        // from Calendar.getInstance.
        arguments?.apply {
            calendar.clear()
            val minuteOmitted = getInt("time")
            // Splits minutes since midnight; for example, 570 gives hour 9 and minute 30.
            calendar[Calendar.HOUR_OF_DAY] = minuteOmitted / 60
            calendar[Calendar.MINUTE] = minuteOmitted % 60
            clickable = getBoolean("itemClickable")
        }
        updateText()
        applyTextColor()
        setupClickListener()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.textView -> {

                DialogFragment.newInstance(
                    object : TimePickerDialogMaterial.Builder(
                        themeHelper.timePickerStyle,
                        calendar[Calendar.HOUR_OF_DAY],
                        calendar[Calendar.MINUTE]
                    ) {
                        override fun onBuild(
                            context: Context,
                            resId: Int
                        ): Dialog {
                            return super.onBuild(context, resId)
                                .apply {
                                    // Sizes the picker dialog to its content in both directions.
                                    layoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                                }
                        }

                        override fun onNegativeActionClicked(fragment: DialogFragment) {
                            super.onNegativeActionClicked(fragment)
                        }

                        override fun onPositiveActionClicked(fragment: DialogFragment) {
                            val dialog = fragment.dialog as TimePickerDialogMaterial?
                            if (dialog != null) {
                                // applyTime must run before calendar is updated, because it
                                // measures the difference against the old time. With the order
                                // reversed the difference would be zero and no animation would
                                // run.
                                this@TimeButtonFragment.applyTime(dialog.getHour(), dialog.getMinute(), true)
                                this@TimeButtonFragment.calendar.set(Calendar.HOUR_OF_DAY, dialog.getHour())
                                this@TimeButtonFragment.calendar.set(Calendar.MINUTE, dialog.getMinute())

                                val timeListener: TimePickerListener? = this@TimeButtonFragment.listener
                                // Unlike the date button, the listener is called even when the
                                // picked time equals the shown one.
                                timeListener?.onTimeSelected(dialog.getHour(), dialog.getMinute())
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
