/*
 * Shows a SeekBar's position in an optional TextView as progress times scale plus offset,
 * formatted with the given pattern.
 */
package my.frank.preference.view

import android.widget.SeekBar
import android.widget.TextView

class IntProgressListener(private val view: TextView?, private val format: String, private val scale: Int, private val offset: Int) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (view != null) {

            // Example: progress 3, scale 5 and offset 10 display 25.
            view.text = String.format(format, progress * scale + offset)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
