/*
 * Picks the dialog styles, box drawable and colors used on the app's screens from the
 * "widgetTheme" value in the "preference" shared preferences. A value of 1, which is also the
 * default when the key is missing, selects the light set; every other value selects the dark set.
 * All the work happens once, in the init block. It fills the fields from color resources or fixed
 * hex strings, then builds color state lists whose disabled entry is the same color redrawn by
 * colorWithAlpha with alpha 100.
 */
package app.calendar3

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import androidx.core.content.res.ResourcesCompat
import java.util.Locale
import my.Frank.R

class WidgetColorScheme(context: Context) {
    /**
     * Property initializers run in declaration order before the init block, so resources is ready
     * when init reads colors from it.
     */
    private val resources: Resources = context.getResources()
    /**
     * Init overwrites the -1 initializer at once.
     */
    var widgetTheme = -1
        private set
    @JvmField
    var simpleDialogStyle: Int
    @JvmField
    var datePickerStyle: Int
    @JvmField
    var timePickerStyle: Int
    private var primaryColor: Int
    @JvmField
    var titleColor: Int
    var highlightColor: Int
        private set
    @JvmField
    var subTitleColor: Int
    var boxDrawable = 0
        private set
    @JvmField
    var iconColor: Int
    var backgroundColor = 0
        private set
    @JvmField
    var normalTextColor: Int
    private var lineColor: Int
    private var accentLineColor: Int
    private var disabledColor: Int
    @JvmField
    var enabledTextColor: Int
    @JvmField
    var subTextColor: Int
    @JvmField
    var hintColor: Int
    private var borderColor: Int
    private var errorColor: Int
    var activeColor = 0
        private set
    var surfaceColor = 0
        private set
    var enabledColorStateList: ColorStateList
        private set
    var subTextColorStateList: ColorStateList
        private set
    /**
     * Assigned at the end of init: white when enabled, and white with alpha 100 when disabled.
     */
    private lateinit var defaultColorStateList: ColorStateList

    init {
        widgetTheme = context.getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("widgetTheme", 1)
        // Each row is a state spec, and the rows are matched in order. The first row matches
        // enabled views; the second, with the attribute negated, matches disabled ones. Every
        // color array below follows the same order.
        val states = arrayOf(
            intArrayOf(
                android.R.attr.state_enabled
            ),
            intArrayOf(
                -android.R.attr.state_enabled
            )
        )
        // Any value other than 1, such as 0 or 2, takes the dark branch.
        if (widgetTheme == 1) {
            simpleDialogStyle = R.style.SimpleDialogLight
            datePickerStyle = R.style.Material_App_Dialog_DatePicker_Light
            timePickerStyle = R.style.Material_App_Dialog_TimePicker_Light
            primaryColor = ResourcesCompat.getColor(resources, R.color.colorPrimary, null)
            titleColor = Color.parseColor("#03a9f4")
            highlightColor = Color.parseColor("#03a9f4")
            subTitleColor = 0
            boxDrawable = R.drawable.shape_cornered_box
            iconColor = ResourcesCompat.getColor(resources, R.color.widget_icon, null)
            backgroundColor = ResourcesCompat.getColor(resources, R.color.activityBackground, null)
            normalTextColor = ResourcesCompat.getColor(resources, R.color.normalText, null)
            lineColor = Color.parseColor("#3b3b3b")
            accentLineColor = Color.parseColor("#80D8FF")
            disabledColor = Color.parseColor("#a0a0a0")
            enabledTextColor = ResourcesCompat.getColor(resources, R.color.normalText, null)
            subTextColor = ResourcesCompat.getColor(resources, R.color.subText, null)
            hintColor = Color.parseColor("#6d6d6d")
            borderColor = Color.parseColor("#4b4c4e")
            errorColor = Color.parseColor("#F43636")
            activeColor = ResourcesCompat.getColor(resources, R.color.primary, null)
            surfaceColor = Color.parseColor("#dcdcdc")
        } else {
            simpleDialogStyle = R.style.SimpleDialog
            datePickerStyle = R.style.Material_App_Dialog_DatePicker
            timePickerStyle = R.style.Material_App_Dialog_TimePicker
            primaryColor = ResourcesCompat.getColor(resources, R.color.primary_black, null)
            titleColor = Color.parseColor("#ffffff")
            subTitleColor = Color.parseColor("#b0b0b0")
            highlightColor = ResourcesCompat.getColor(resources, R.color.colorHighlightActive, null)
            boxDrawable = R.drawable.shape_cornered_box_dark
            iconColor = ResourcesCompat.getColor(resources, R.color.normalText_dark, null)
            backgroundColor = ResourcesCompat.getColor(resources, R.color.activityBackground_dark, null)
            normalTextColor = ResourcesCompat.getColor(resources, R.color.normalText_dark, null)
            lineColor = Color.parseColor("#EEEEEE")
            accentLineColor = ResourcesCompat.getColor(resources, R.color.normalText_dark, null)
            disabledColor = Color.parseColor("#5c5c5c")
            enabledTextColor = ResourcesCompat.getColor(resources, R.color.normalText_dark, null)
            subTextColor = ResourcesCompat.getColor(resources, R.color.subText_dark, null)
            hintColor = Color.parseColor("#c2c2c2")
            borderColor = Color.parseColor("#cdcdcd")
            errorColor = Color.parseColor("#ff4545")
            activeColor = ResourcesCompat.getColor(resources, R.color.colorHighlightActive, null)
            surfaceColor = Color.parseColor("#272727")
        }
        // Disabled text keeps its RGB values but gets alpha 100 out of 255, whatever alpha the
        // original color had.
        enabledColorStateList = ColorStateList(
            states, intArrayOf(
                enabledTextColor,
                colorWithAlpha(enabledTextColor, 100)
            )
        )
        subTextColorStateList = ColorStateList(
            states, intArrayOf(
                subTextColor,
                colorWithAlpha(subTextColor, 100)
            )
        )
        val defaultColors = intArrayOf(
            Color.WHITE,
            colorWithAlpha(Color.WHITE, 100)
        )
        defaultColorStateList = ColorStateList(states, defaultColors)
    }

    // Rebuilds the color as #AARRGGBB with the given alpha (0-255).
    private fun colorWithAlpha(color: Int, alpha: Int): Int {
        // Each channel is turned into hex and padded to two digits, giving eight digits in all.
        // For example, alpha 100 gives "64", red 30 gives "1e", green 5 gives "5", padded to "05",
        // and blue 229 gives "e5", producing #641E05E5. An alpha above 255 or below 0 gives more
        // than two hex digits, and parseColor then throws IllegalArgumentException.
        var _alpha = Integer.toHexString(alpha)
        var _red = Integer.toHexString(Color.red(color))
        var _green = Integer.toHexString(Color.green(color))
        var _blue = Integer.toHexString(Color.blue(color))
        // Padding is needed because toHexString drops leading zeros. Without it, a channel below
        // 16 would shorten the string and shift the channels after it.
        if (_alpha.length == 1) _alpha = "0$_alpha"
        if (_red.length == 1) _red = "0$_red"
        if (_green.length == 1) _green = "0$_green"
        if (_blue.length == 1) _blue = "0$_blue"
        return Color.parseColor("#" + (_alpha + _red + _green + _blue).uppercase(Locale.getDefault()))
    }
}
