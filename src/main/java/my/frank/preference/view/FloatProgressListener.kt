/*
 * Shows a SeekBar's position as a scaled decimal in an optional TextView and ignores touch start
 * and stop.
 */
package my.frank.preference.view

import android.widget.SeekBar
import android.widget.TextView

class FloatProgressListener(private val view: TextView?, private val format: String, private val scale: Float) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Example: progress 25 with scale 10 formats 2.5; a null view skips the update.
        view?.text = String.format(format, progress / scale)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
