package app.calendar3

import android.content.Context
import androidx.core.graphics.toColorInt

/**
 * Resolves the warning, success and error colors for the current widget theme.
 */
class ThemeColors(context: Context) {

  /** Color for warning states. */
  var warningColor: Int = 0
    private set

  /** Color for confirmation/success states. */
  var successColor: Int = 0
    private set

  /** Color for error states. */
  var errorColor: Int = 0
    private set

  init {
    val theme = getWidgetThemeFromPrefs(context)
    // A theme other than 0 or 1 leaves all three colours at 0.
    when (theme) {
      0 -> {
        warningColor = "#F7AD12".toColorInt()
        successColor = "#07CA56".toColorInt()
        errorColor = "#F22828".toColorInt()
      }

      1 -> {
        warningColor = "#FF7B06".toColorInt()
        successColor = "#45BF55".toColorInt()
        errorColor = "#ED4004".toColorInt()
      }
    }
  }
}
