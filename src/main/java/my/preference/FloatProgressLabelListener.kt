/*
 * Shows the SeekBar progress divided by divisor in a TextView through format, updating on every
 * change.
 */
package my.preference

import android.widget.SeekBar
import android.widget.TextView

class FloatProgressLabelListener(
	private val view: TextView,
	private val format: String,
	private val divisor: Float
) : SeekBar.OnSeekBarChangeListener {
	override fun onProgressChanged(sb: SeekBar, priorProgress: Int, byUser: Boolean) {
		// Progress 15 over divisor 10 shows 1.5.
		view.text = String.format(format, priorProgress / divisor)
	}

	override fun onStartTrackingTouch(sb: SeekBar) { }
	override fun onStopTrackingTouch(sb: SeekBar) { }
}
