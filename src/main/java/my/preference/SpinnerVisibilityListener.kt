/*
 * Shows or hides two EditTexts by spinner position: the first item hides both, the last shows both
 * and focuses the first, and the others show only the second.
 */
package my.preference

import android.view.View
import android.widget.AdapterView
import android.widget.EditText

class SpinnerVisibilityListener(
	private val first  : EditText,
	private val second : EditText
) : AdapterView.OnItemSelectedListener {
	override fun onItemSelected(
		parent: AdapterView<*>,
		view: View,
		position: Int,
		id: Long
	) {
		when {
			position == 0 -> {
				first.visibility  = View.GONE
				second.visibility = View.GONE
			}
			// A one-item spinner matches position 0 first, so both fields stay hidden.
			position == parent.count-1 -> {
				first.visibility = View.VISIBLE
				first.requestFocus()
				second.visibility = View.VISIBLE
			}
			else -> {
				first.visibility  = View.GONE
				second.visibility = View.VISIBLE
				second.requestFocus()
			}
		}
	}

	override fun onNothingSelected(parent: AdapterView<*>) { /* DO NOTHING */ }
}
