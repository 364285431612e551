package my.preference

import android.widget.SeekBar
import android.widget.TextView

/**
 * Common implementation of [SeekBar.OnSeekBarChangeListener]
 *
 * @property view The [TextView] where the current value should be displayed
 * @property format The format used for the text of the [TextView],
 * the displayed value is `String.format(format, value)`
 * @property multiplier Factor applied to the value returned by [SeekBar.getProgress]
 * @property offset Added to the result of the multiplication with [multiplier]
 *
 */
class IntProgressLabelListener(
	private val view: TextView,
	private val format: String,
	private val multiplier: Int,
	private val offset: Int
) : SeekBar.OnSeekBarChangeListener {
	override fun onProgressChanged(sb: SeekBar, priorProgress: Int, byUser: Boolean) {
		// Runs on every change, by the user or in code. For example, progress 3, multiplier 5 and
		// offset 10 with "%d" shows "25".
		view.text = String.format(format, priorProgress * multiplier + offset)
	}

	override fun onStartTrackingTouch(sb: SeekBar) { }
	override fun onStopTrackingTouch(sb: SeekBar) { }
}
