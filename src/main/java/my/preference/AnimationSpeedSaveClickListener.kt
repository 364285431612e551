/*
 * On click, converts the SeekBar position into an animation speed, saves it synchronously under
 * animationSpeedForItemExpand, applies it through BaseActivity and dismisses the dialog.
 */
package my.preference

import android.view.View
import android.widget.SeekBar
import androidx.appcompat.app.c_2
import my.frank.BaseActivity

class AnimationSpeedSaveClickListener(
	private val bar         : SeekBar,
	private val divisor     : Float,
	private val fragment    : MyPreferenceFragment,
	private val dialog      : c_2
) : View.OnClickListener {
	override fun onClick(newButton: View) {
		// Progress 28 with divisor 10 yields 2.8.
		val value = bar.progress / divisor
		fragment.syncPreference!!.v0(String.format("%s", value))
		fragment.sharedPreferences2.edit().apply {
			putFloat("animationSpeedForItemExpand", value)
			commit()
		}
		BaseActivity.setAnimationSpeed(value)
		dialog.dismiss()
	}
}
