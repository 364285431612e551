/*
 * Builds ScheduleMonthlyTheme values for a monthly schedule view or app widget from a numeric
 * theme id. createTheme starts every setting at a fixed default and overwrites a theme-specific
 * subset of colors and flags in one when branch. It then picks the corner radius and font sizes
 * according to whether defaults is zero, and passes everything to the ScheduleMonthlyTheme
 * constructor. widgetTheme maps the stored widget preference onto theme 0 or 3. The preference
 * file is opened lazily, only once something reads it.
 */
package settings

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import androidx.core.content.res.ResourcesCompat
import app.schedule.theme.ScheduleMonthlyTheme
import my.Frank.R

/**
 * Keeps the given Context for its whole life to read resources and preferences; createTheme keeps
 * no state between calls, so each result depends only on its arguments, the resources and the
 * stored preferences.
 */
class ScheduleThemeProvider(private val context: Context) {
    /**
     * Read once at construction; used for color resources and, on newer API levels, the system
     * widget corner radius.
     */
    private val resources: Resources = context.resources
    /**
     * Opened on first access, so a createTheme call with nonzero defaults never touches the
     * preference file, while widgetTheme always does.
     */
    private val preferences: SharedPreferences by lazy { context.getSharedPreferences("preference", Context.MODE_PRIVATE) }

    /**
     * Recomputed on every read: a stored widgetTheme of 1, or no stored value, selects theme 0
     * (the fallback branch), and any other number, for example 2, selects theme 3. Widget id, year
     * and month are passed as 0, so the month becomes 1, and defaults 0 gives corner radius 0 and
     * the user's font sizes.
     */
    val widgetTheme get() = createTheme(if (preferences.getInt("widgetTheme", 1) == 1) 0 else 3, 0, 0, 0, 0)

    //テーマを作る
    fun createTheme(
        theme: Int, appWidgetId: Int, selectedYear: Int, zeroBasedMonth: Int, defaults: Int
    ): ScheduleMonthlyTheme {
        // Every setting starts at these values, so a branch that does not assign a field leaves
        // its flag false, its color or textStyle 0, and backgroundTransparency 100. Theme,
        // appWidgetId and selectedYear go into the result unchanged, while zeroBasedMonth is
        // shifted by one, so 0 becomes 1 and 11 becomes 12.
        var independentArea = false;var transparent = false;var showBorder = false
        var widgetCornerRadius = 0;var topLineColor = 0;var backgroundColorForArea = 0
        var backgroundTransparency = 100;var textStyle = 0
        var bottomLabelAndWeekdayColor = 0;var bottomOfWeekdayAreaLineColorWithoutTopLineColor = 0;var todayOutlineColor = 0
        var dayOfWeekSaturdayColor = 0;var dayOfWeekSundayColor = 0;var dayOfWeekWeekdayColor = 0
        var saturdayTextColor = 0;var sundayTextColor = 0;var areaBorderColor = 0
        var bottomButtonColor = 0;var todayBackgroundColor = 0;var dateColor = 0;var backgroundColor = 0

        //テーマに色を追加
        when (theme) {
            // Assigns every color field, with white for the top line and area background, shows
            // the border and uses transparency 75; independentArea, transparent and textStyle keep
            // their defaults. The today outline comes from a color resource rather than a literal.
            1 -> {//濃い
                todayOutlineColor = ResourcesCompat.getColor(resources, R.color.today_outline, null)
                bottomLabelAndWeekdayColor = Color.parseColor("#353535")
                bottomOfWeekdayAreaLineColorWithoutTopLineColor = Color.parseColor("#888888")
                dayOfWeekSaturdayColor = Color.parseColor("#353535")
                dayOfWeekSundayColor = Color.parseColor("#353535")
                dayOfWeekWeekdayColor = Color.parseColor("#353535")
                saturdayTextColor = Color.parseColor("#01579b")
                sundayTextColor = Color.parseColor("#cd171e")
                areaBorderColor = Color.parseColor("#353535")
                bottomButtonColor = Color.parseColor("#01579b")
                todayBackgroundColor = Color.parseColor("#cd171e")
                dateColor = Color.parseColor("#454545")
                backgroundColor = Color.parseColor("#353535")
                backgroundTransparency = 75
                showBorder = true
                topLineColor = Color.WHITE
                backgroundColorForArea = Color.WHITE
            }
            // Uses the same values as theme 1 for the fields it shares with it, but with
            // transparency 84 and with independentArea and transparent set;
            // bottomLabelAndWeekdayColor and the weekday-area bottom line are not assigned, so
            // both stay 0.
            2 -> {//濃い
                todayOutlineColor = ResourcesCompat.getColor(resources, R.color.today_outline, null)
                dayOfWeekSaturdayColor = Color.parseColor("#353535")
                dayOfWeekSundayColor = Color.parseColor("#353535")
                dayOfWeekWeekdayColor = Color.parseColor("#353535")
                saturdayTextColor = Color.parseColor("#01579b")
                sundayTextColor = Color.parseColor("#cd171e")
                areaBorderColor = Color.parseColor("#353535")
                bottomButtonColor = Color.parseColor("#01579b")
                todayBackgroundColor = Color.parseColor("#cd171e")
                dateColor = Color.parseColor("#454545")
                backgroundColor = Color.parseColor("#353535")
                backgroundTransparency = 84
                independentArea = true
                transparent = true
                showBorder = true
                topLineColor = Color.WHITE
                backgroundColorForArea = Color.WHITE
            }
            // Assigns every color but bottomLabelAndWeekdayColor, which stays 0, and leaves
            // showBorder false; the day-of-week, Saturday, Sunday and border colors are all white.
            3 -> {//少し濃い
                topLineColor = Color.parseColor("#3b5998")
                backgroundColorForArea = Color.parseColor("#262626")
                todayOutlineColor = Color.parseColor("#2d9bf2")
                bottomOfWeekdayAreaLineColorWithoutTopLineColor = Color.parseColor("#2d2e2e")
                bottomButtonColor = Color.parseColor("#a6b8d4")
                todayBackgroundColor = Color.parseColor("#f43636")
                dateColor = Color.parseColor("#909090")
                backgroundColor = Color.parseColor("#ffffff")
                backgroundTransparency = 100
                dayOfWeekSaturdayColor = Color.WHITE
                dayOfWeekSundayColor = Color.WHITE
                dayOfWeekWeekdayColor = Color.WHITE
                saturdayTextColor = Color.WHITE
                sundayTextColor = Color.WHITE
                areaBorderColor = Color.WHITE
            }
            // Has the same field set as theme 5: every color is assigned, the top line and area
            // background are black, the day-of-week and border colors are white, and the border is
            // shown; this branch uses transparency 75.
            4 -> {//青
                todayOutlineColor = Color.parseColor("#DD3333")
                bottomLabelAndWeekdayColor = Color.parseColor("#3b5998")
                bottomOfWeekdayAreaLineColorWithoutTopLineColor = Color.parseColor("#505050")
                saturdayTextColor = Color.parseColor("#a6b8d4")
                sundayTextColor = Color.parseColor("#f43636")
                bottomButtonColor = Color.parseColor("#a6b8d4")
                todayBackgroundColor = Color.parseColor("#f43636")
                dateColor = Color.parseColor("#909090")
                backgroundColor = Color.parseColor("#ffffff")
                backgroundTransparency = 75
                topLineColor = Color.BLACK
                backgroundColorForArea = Color.BLACK
                showBorder = true
                dayOfWeekSaturdayColor = Color.WHITE
                dayOfWeekSundayColor = Color.WHITE
                dayOfWeekWeekdayColor = Color.WHITE
                areaBorderColor = Color.WHITE
            }
            // Same fields as theme 4, with different outline, label and date colors and
            // transparency 50.
            5 -> {//少し青
                todayOutlineColor = Color.parseColor("#2d9bf2")
                bottomLabelAndWeekdayColor = Color.parseColor("#30497a")
                bottomOfWeekdayAreaLineColorWithoutTopLineColor = Color.parseColor("#505050")
                saturdayTextColor = Color.parseColor("#a6b8d4")
                sundayTextColor = Color.parseColor("#f43636")
                bottomButtonColor = Color.parseColor("#a6b8d4")
                todayBackgroundColor = Color.parseColor("#f43636")
                dateColor = Color.parseColor("#CCCCCC")
                backgroundColor = Color.parseColor("#ffffff")
                backgroundTransparency = 50
                topLineColor = Color.BLACK
                backgroundColorForArea = Color.BLACK
                showBorder = true
                dayOfWeekSaturdayColor = Color.WHITE
                dayOfWeekSundayColor = Color.WHITE
                dayOfWeekWeekdayColor = Color.WHITE
                areaBorderColor = Color.WHITE
            }
            // Matches theme 5's values for the fields they share, but the area is independent and
            // transparent, and neither the bottom label color nor the weekday-area bottom line is
            // assigned, so both stay 0.
            6 -> {//黒
                todayOutlineColor = Color.parseColor("#2d9bf2")
                saturdayTextColor = Color.parseColor("#a6b8d4")
                sundayTextColor = Color.parseColor("#f43636")
                bottomButtonColor = Color.parseColor("#a6b8d4")
                todayBackgroundColor = Color.parseColor("#f43636")
                dateColor = Color.parseColor("#CCCCCC")
                backgroundColor = Color.parseColor("#ffffff")
                backgroundTransparency = 50
                topLineColor = Color.BLACK
                backgroundColorForArea = Color.BLACK
                independentArea = true
                transparent = true
                showBorder = true
                dayOfWeekSaturdayColor = Color.WHITE
                dayOfWeekSundayColor = Color.WHITE
                dayOfWeekWeekdayColor = Color.WHITE
                areaBorderColor = Color.WHITE
            }
            // This branch and theme 8 are the only ones that set textStyle, to 1. Both also set
            // independentArea, transparent and showBorder, and both leave the top line, the area
            // background and the weekday-area bottom line at 0. Here the label, day-of-week and
            // border colors are black.
            7 -> {//濃い
                todayOutlineColor = ResourcesCompat.getColor(resources, R.color.today_outline, null)
                saturdayTextColor = Color.parseColor("#01579b")
                sundayTextColor = Color.parseColor("#cd171e")
                bottomButtonColor = Color.parseColor("#01579b")
                todayBackgroundColor = Color.parseColor("#cd171e")
                dateColor = Color.parseColor("#212121")
                backgroundColor = Color.parseColor("#000000")
                backgroundTransparency = 100
                bottomLabelAndWeekdayColor = Color.BLACK
                dayOfWeekSaturdayColor = Color.BLACK
                dayOfWeekSundayColor = Color.BLACK
                dayOfWeekWeekdayColor = Color.BLACK
                areaBorderColor = Color.BLACK
                independentArea = true
                transparent = true
                showBorder = true
                textStyle = 1
            }
            // Mirrors theme 7's field set, with white label, day-of-week and border colors and its
            // own date and accent colors.
            8 -> {//少し青
                todayOutlineColor = Color.parseColor("#2d9bf2")
                saturdayTextColor = Color.parseColor("#a6b8d4")
                sundayTextColor = Color.parseColor("#f43636")
                bottomButtonColor = Color.parseColor("#a6b8d4")
                todayBackgroundColor = Color.parseColor("#f43636")
                dateColor = Color.parseColor("#f6f6f7")
                backgroundColor = Color.parseColor("#ffffff")
                backgroundTransparency = 100
                independentArea = true
                transparent = true
                showBorder = true
                textStyle = 1
                bottomLabelAndWeekdayColor = Color.WHITE
                dayOfWeekSaturdayColor = Color.WHITE
                dayOfWeekSundayColor = Color.WHITE
                dayOfWeekWeekdayColor = Color.WHITE
                areaBorderColor = Color.WHITE
            }
            // Assigns every color but bottomLabelAndWeekdayColor and makes the area background
            // white; showBorder, independentArea and transparent stay false, and transparency is
            // set to 100, the same as the default.
            9 -> {//緑
                topLineColor = Color.parseColor("#35807d")
                todayOutlineColor = Color.parseColor("#ee0000")
                bottomOfWeekdayAreaLineColorWithoutTopLineColor = Color.parseColor("#e5e1cf")
                dayOfWeekSaturdayColor = Color.parseColor("#f5f1df")
                dayOfWeekSundayColor = Color.parseColor("#f5f1df")
                dayOfWeekWeekdayColor = Color.parseColor("#f5f1df")
                saturdayTextColor = Color.parseColor("#f5f1df")
                sundayTextColor = Color.parseColor("#f5f1df")
                areaBorderColor = Color.parseColor("#b07685")
                bottomButtonColor = Color.parseColor("#35807d")
                todayBackgroundColor = Color.parseColor("#ff6b6b")
                dateColor = Color.parseColor("#CeA0A8")
                backgroundColor = Color.parseColor("#35807d")
                backgroundTransparency = 100
                backgroundColorForArea = Color.WHITE
            }
            // Assigns every color but bottomLabelAndWeekdayColor and keeps all three flags false;
            // theme 11 follows the same pattern.
            10 -> {//ピンク
                topLineColor = Color.parseColor("#fb73a3")
                backgroundColorForArea = Color.parseColor("#fbeffb")
                todayOutlineColor = Color.parseColor("#ef4089")
                bottomOfWeekdayAreaLineColorWithoutTopLineColor = Color.parseColor("#fbdfeb")
                dayOfWeekSaturdayColor = Color.parseColor("#fbf2fb")
                dayOfWeekSundayColor = Color.parseColor("#fbf2fb")
                dayOfWeekWeekdayColor = Color.parseColor("#fbf2fb")
                saturdayTextColor = Color.parseColor("#fbf2fb")
                sundayTextColor = Color.parseColor("#fbf2fb")
                areaBorderColor = Color.parseColor("#bc0d35")
                bottomButtonColor = Color.parseColor("#955ba5")
                todayBackgroundColor = Color.parseColor("#ff7729")
                dateColor = Color.parseColor("#DE264C")
                backgroundColor = Color.parseColor("#bc0d35")
                backgroundTransparency = 100
            }
            // Same field set as theme 10, with its own values.
            11 -> {//抹茶
                topLineColor = Color.parseColor("#8cbeb2")
                backgroundColorForArea = Color.parseColor("#5c4b51")
                todayOutlineColor = Color.parseColor("#739C92")
                bottomOfWeekdayAreaLineColorWithoutTopLineColor = Color.parseColor("#5b444b")
                dayOfWeekSaturdayColor = Color.parseColor("#fcfbd0")
                dayOfWeekSundayColor = Color.parseColor("#fcfbd0")
                dayOfWeekWeekdayColor = Color.parseColor("#fcfbd0")
                saturdayTextColor = Color.parseColor("#fcfbd0")
                sundayTextColor = Color.parseColor("#fcfbd0")
                areaBorderColor = Color.parseColor("#f2ebbf")
                bottomButtonColor = Color.parseColor("#f3b562")
                todayBackgroundColor = Color.parseColor("#f06060")
                dateColor = Color.parseColor("#f3ecc0")
                backgroundColor = Color.parseColor("#fcfbd0")
                backgroundTransparency = 100
            }
            else -> {//明るい
                // Reached for theme 0 and for any id outside 1 to 11, including negatives; the
                // colors come from this branch, yet the unchanged id still goes into the result.
                // The top line and today outline come from color resources,
                // bottomLabelAndWeekdayColor stays 0 and all flags stay false.
                topLineColor = ResourcesCompat.getColor(resources, R.color.primary, null)
                todayOutlineColor = ResourcesCompat.getColor(resources, R.color.today_outline, null)
                bottomOfWeekdayAreaLineColorWithoutTopLineColor = Color.parseColor("#dddddd")
                bottomButtonColor = Color.parseColor("#01579b")
                todayBackgroundColor = Color.parseColor("#f43636")
                dateColor = Color.parseColor("#909090")
                backgroundColor = Color.parseColor("#202020")
                backgroundTransparency = 100
                areaBorderColor = Color.BLACK
                backgroundColorForArea = Color.WHITE
                dayOfWeekSaturdayColor = Color.WHITE
                dayOfWeekSundayColor = Color.WHITE
                dayOfWeekWeekdayColor = Color.WHITE
                saturdayTextColor = Color.WHITE
                sundayTextColor = Color.WHITE
            }
        }

        //丸み
        if (defaults != 0) {
            // Applies only when defaults is nonzero; otherwise the radius stays 0. From API 31
            // (Android 12), the system widget background radius in pixels is divided by the screen
            // density and truncated, for example 42 px at density 2.625 gives 16; older versions
            // get 5.
            widgetCornerRadius = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> (resources.getDimension(android.R.dimen.system_app_widget_background_radius) / resources.displayMetrics.density).toInt()
                else -> 5
            }
        }

        //フォントサイズ
        var fontSizeOfMenus = 100
        // Both start at 100, so a nonzero defaults ignores the stored sizes; with defaults 0, each
        // is read from its preference key and falls back to 100 when the key is absent.
        var fontSizeOfItems = 100
        if (defaults == 0) {
            fontSizeOfMenus = preferences.getInt("fontSizeOfMenusForScheduleMonthly", 100)
            fontSizeOfItems = preferences.getInt("fontSizeOfItemsForScheduleMonthly", 100)
        }

        //テーマ
        return ScheduleMonthlyTheme(
            theme,
            independentArea,
            widgetCornerRadius,
            topLineColor,
            backgroundColorForArea,
            transparent,
            backgroundTransparency,
            showBorder,
            bottomLabelAndWeekdayColor,
            bottomOfWeekdayAreaLineColorWithoutTopLineColor,
            todayOutlineColor,
            100,
            textStyle,
            dayOfWeekSaturdayColor,
            dayOfWeekSundayColor,
            dayOfWeekWeekdayColor,
            saturdayTextColor,
            sundayTextColor,
            areaBorderColor,
            bottomButtonColor,
            todayBackgroundColor,
            dateColor,
            backgroundColor,
            100,
            fontSizeOfMenus,
            fontSizeOfItems,
            appWidgetId,
            selectedYear,
            zeroBasedMonth + 1,
        )
    }
}
