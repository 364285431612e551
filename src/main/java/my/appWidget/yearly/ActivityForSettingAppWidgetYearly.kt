/*
 * Hosts the yearly widget settings screen. It applies a translucent theme before creation,
 * inflates its bound layout, and passes back key presses to the back-press dispatcher. Its binding
 * and helper are public lazy properties.
 */
package my.appWidget.yearly

import android.os.Bundle
import android.view.KeyEvent
import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.KEYCODE_BACK
import app.binding.YearlyWidgetSettingBinding
import app.calendar3.DateTextFormatter
import my.frank.BaseCalendarActivity

class ActivityForSettingAppWidgetYearly:BaseCalendarActivity()
{
    val binding by lazy{YearlyWidgetSettingBinding.inflate(layoutInflater)}
    val helper by lazy{DateTextFormatter(this)}

    override fun onCreate(savedInstanceState: Bundle?)
    {
        helper.applyTranslucentTheme()

        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    /**
     * A back key-down is consumed only when the dispatcher has an enabled callback. Otherwise the
     * default key handling runs.
     */
    override fun onKeyDown(keyCode:Int, event:KeyEvent):Boolean
        {return if(event.action == ACTION_DOWN && keyCode == KEYCODE_BACK && onBackPressedDispatcher.hasEnabledCallbacks()) {
            onBackPressedDispatcher.onBackPressed()
            true
        } else super.onKeyDown(keyCode, event)}
}
