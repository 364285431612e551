/*
 * Copies the field's text as it was just before each change into a shared holder, so other code
 * can read the previous value; null text leaves the holder unchanged.
 */
package my.frank.schedule.edit.view

import android.text.Editable
import android.text.TextWatcher

import kotlin.jvm.internal.Ref

class TextCaptureWatcher(
    private val lastText: Ref.ObjectRef<String>
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        s?.let { lastText.element = it.toString() }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
