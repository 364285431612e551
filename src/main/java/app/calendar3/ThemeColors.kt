package app.calendar3

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import my.Frank.R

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

  // The older main screen's colours and dialog styles. That screen draws themes 0 and 1 dark and
  // theme 2 light.
  private val lightScreen = getWidgetThemeFromPrefs(context) == 2

  /** Accent of the main screen's list buttons and icons. */
  @JvmField
  val accentColor: Int = if (lightScreen) ContextCompat.getColor(context, R.color.primary) else "#F4A500".toColorInt()

  /** Text colour of the main screen's list bar buttons. */
  @JvmField
  val buttonTextColor: Int = if (lightScreen) "#3b3b3b".toColorInt() else "#dddddd".toColorInt()

  /** Style of the main screen's message and list dialogs. */
  @JvmField
  val dialogTheme: Int = if (lightScreen) R.style.SimpleDialogLight else R.style.SimpleDialog

  /** Style of the main screen's credits dialog. */
  @JvmField
  val dialogStyle: Int = dialogTheme

  /** Style of the main screen's date pickers: light for theme 1 only, as the pickers colour their own text. */
  @JvmField
  val datePickerStyle: Int = if (getWidgetThemeFromPrefs(context) == 1) R.style.Material_App_Dialog_DatePicker_Light else R.style.Material_App_Dialog_DatePicker

  /** Style of the main screen's day picker. */
  @JvmField
  val dialogColor: Int = datePickerStyle

  init {
    val theme = getWidgetThemeFromPrefs(context)
    // Theme 2 shares theme 1's colours; any other theme leaves all three colours at 0.
    when (theme) {
      0 -> {
        warningColor = "#F7AD12".toColorInt()
        successColor = "#07CA56".toColorInt()
        errorColor = "#F22828".toColorInt()
      }

      1, 2 -> {
        warningColor = "#FF7B06".toColorInt()
        successColor = "#45BF55".toColorInt()
        errorColor = "#ED4004".toColorInt()
      }
    }
  }
}
