package app.calendar3

import android.widget.EditText

/** Shared helpers for EditText focus handling. */
object FocusUtils {
  /** Requests focus on [eText] when [fromUser] is true. */
  @JvmStatic
  fun requestFocusIf(eText: EditText, fromUser: Boolean) {
    // Programmatic changes leave focus unchanged; only user-initiated ones request it.
    if (fromUser) {
      eText.requestFocus()
    }
  }
}
