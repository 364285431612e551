/*
 * Shows the SeekBar progress, scaled as progress times multiplier plus offset, in a TextView
 * through format on every change.
 */
package my.preference

import android.widget.SeekBar
import android.widget.TextView

class IntProgressFormatListener(
	private val view: TextView,
	private val format: String,
	private val multiplier: Int,
	private val offset: Int
) : SeekBar.OnSeekBarChangeListener {
	override fun onProgressChanged(sb: SeekBar, priorProgress: Int, byUser: Boolean) {
		// Progress 3, multiplier 5 and offset 10 show 25.
		view.text = String.format(format, priorProgress * multiplier + offset)
	}

	override fun onStartTrackingTouch(sb: SeekBar) { }
	override fun onStopTrackingTouch(sb: SeekBar) { }
}
