/*
 * On click, moves the SeekBar to divisor times 2.8, truncated; divisor 10 gives 28.
 */
package my.preference

import android.view.View
import android.widget.SeekBar

class ProgressPresetClickListener(
	private val bar    : SeekBar,
	private val divisor: Float
) : View.OnClickListener {
	override fun onClick(button: View) {
		bar.progress = (divisor*2.8f).toInt()
	}
}
