/*
 * Hosts the monthly widget settings screen. It applies a translucent theme, inflates its layout
 * through view binding and routes the hardware back key to the back-press dispatcher.
 */
package my.appWidget.monthly

import android.os.Bundle
import android.view.KeyEvent
import app.binding.SettingMonthlyWidgetBinding
import my.frank.BaseCalendarActivity
import app.calendar3.DateTextFormatter

class ActivityForSettingAppWidgetMonthly2 : BaseCalendarActivity() {
  private val bindingLazy = lazy { SettingMonthlyWidgetBinding.inflate(layoutInflater) }
  private val binding get() = bindingLazy.value

  private val helperLazy = lazy { DateTextFormatter(this) }
  val helper get() = helperLazy.value

  override fun onCreate(savedInstanceState: Bundle?) {
    // Runs before super.onCreate and setContentView.
    helper.applyTranslucentTheme()
    super.onCreate(savedInstanceState)
    setContentView(binding.root)
  }

  @Suppress("OVERRIDE_DEPRECATION")
  override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
    // Only a back key-down is consumed, and only when an enabled back callback exists; any other
    // key returns false without calling super.
    val onKeyAction = event.action == KeyEvent.ACTION_DOWN
    if (onKeyAction && keyCode == KeyEvent.KEYCODE_BACK && onBackPressedDispatcher.hasEnabledCallbacks()) {
      onBackPressedDispatcher.onBackPressed()
      return true
    }
    return false
  }
}
