/*
 * Holds the colors, opacities, line visibilities and text sizes used to draw a monthly calendar
 * widget, and fills them in one of two ways. The long constructor copies each value its caller
 * passes. The two-argument constructor calls applyTheme, which picks a built-in preset by id and
 * then sets the item box color and the text sizes that all presets share. Both paths scale the
 * text sizes by two percentages kept in the "preference" shared preferences. After construction,
 * applyAttribute overwrites single values by preference key, and clone gives a shallow copy whose
 * fields can change without touching the original.
 */
package app.calendar3

import android.content.Context
import android.graphics.Color
import my.Frank.R

/**
 * Implements Cloneable so that the call to Object.clone inside clone succeeds instead of throwing
 * CloneNotSupportedException.
 */
class CalendarWidgetStyle : Cloneable {
    @JvmField
    var titleColor = 0
    @JvmField
    var weekTitleColor = 0
    @JvmField
    var weekTitleSaturdayColor = 0
    @JvmField
    var weekTitleSundayColor = 0
    @JvmField
    var dayColor = 0
    /**
     * Readable from outside but written only inside the class: by the long constructor, from a
     * color resource at the end of applyTheme, or by applyAttribute under the key
     * colorBackgroundBoxOfItem.
     */
    var itemBoxBackgroundColor = 0
        private set
    var itemColor = 0
        private set
    @JvmField
    var saturdayColor = 0
    @JvmField
    var sundayColor = 0
    /**
     * Only applyTheme assigns holidayColor. The long constructor takes no argument for it and
     * applyAttribute has no key for it, so a style built by the long constructor keeps 0 here.
     */
    var holidayColor = 0
        private set
    @JvmField
    var lunarDateColor = 0
    @JvmField
    var titleAreaColor = 0
    /**
     * Every preset in applyTheme sets this. The long constructor takes no argument for it, so on
     * that path it stays 0.
     */
    private var secondaryTitleAreaColor = 0
    /**
     * Only preset -7 assigns shadowColor; every other path leaves it at 0.
     */
    private var shadowColor = 0
    @JvmField
    var todayAreaColor = 0
    @JvmField
    var splitLineColor = 0
    @JvmField
    var bottomOfWeekLineColor = 0
    @JvmField
    var titleIconColor = 0
    @JvmField
    var itemAreaColor = 0
    @JvmField
    var bottomButtonColor = 0
    /**
     * Neither constructor, applyTheme nor applyAttribute assigns the six event colors, and their
     * setters are private, so they keep these initializer values.
     */
    var eventColorMagenta = Color.parseColor("#DD00AA")
        private set
    var eventColorRed = Color.parseColor("#FF0000")
        private set
    var eventColorOrange = Color.parseColor("#FF8200")
        private set
    var eventColorYellow = Color.parseColor("#FFD34E")
        private set
    var eventColorGreen = Color.parseColor("#006700")
        private set
    var eventColorBlue = Color.parseColor("#0033AA")
        private set
    /**
     * applyTheme never touches the opacities or font-size percentages, so preset styles keep these
     * 100 values. The long constructor and applyAttribute store whatever int they are given, with
     * no range check here.
     */
    @JvmField
    var backgroundOpacity = 100
    @JvmField
    var lineOpacity = 100
    @JvmField
    var fontAndIconOpacity = 100
    /**
     * Visibility is a plain int; the presets use only 0 and 1. This flag starts at 0, while the
     * horizontal and vertical line flags start at 1.
     */
    @JvmField
    var bottomOfWeekLineVisibility = 0
    var horizontalLineVisibility = 1
        private set
    var verticalLineVisibility = 1
        private set
    /**
     * Presets -3 and -6 set the radius to 0; every other preset keeps this 5.
     */
    @JvmField
    var cornerRadius = 5
    @JvmField
    var menuFontSize = 100
    @JvmField
    var itemFontSize = 100
    /**
     * These private sizes get base values in each constructor and are then multiplied by
     * percentages read from shared preferences. The menuFontSize and itemFontSize fields play no
     * part in that scaling.
     */
    private var titleTextSize = 0f
    private var weekTextSize = 0f
    private var dayTextSize = 0f
    private var lunarTextSize = 0f
    private var itemTextSize = 0f
    /**
     * Stays 0 except in presets -9 and -10, which set 1; the default branch sets 0 again.
     */
    @JvmField
    var titleStyle = 0
    /**
     * Stored as a Boolean, although the long constructor and applyAttribute receive it as an int
     * in which only 1 means true.
     */
    @JvmField
    var independentCell = false
    @JvmField
    var moreTransparentAnotherMonthItemCell = false
    /**
     * Builds hex strings for some preset colors. Because it is a val, each constructor must assign
     * it before anything else, and applyTheme depends on it already being set.
     */
    private val colorUtils: DateTextFormatter
    @JvmField
    var enabled = true

    /**
     * for widget
     */
    constructor(
            context: Context, titleAreaColor: Int, todayAreaColor: Int, itemAreaColor: Int,
            independentCell_: Int, moreTransparentAnotherMonthItemCell_: Int, backgroundOpacity: Int, cornerRadius: Int,
            titleColor: Int, titleIconColor: Int, weekTitleColor: Int, weekTitleSaturdayColor: Int, weekTitleSundayColor: Int,
            dayColor: Int, saturdayColor: Int, sundayColor: Int, itemBoxBackgroundColor: Int,
            itemColor: Int, lunarDateColor: Int, bottomButtonColor: Int, titleStyle: Int,
            fontAndIconOpacity: Int, menuFontSize: Int, itemFontSize: Int,
            splitLineColor: Int, verticalLineVisibility: Int, horizontalLineVisibility: Int,
            bottomOfWeekLineColor: Int, bottomOfWeekLineVisibility: Int, lineOpacity: Int
    ) {
        // Assigned first, as in the two-argument constructor, even though this path never calls
        // applyTheme afterwards.
        colorUtils = DateTextFormatter(context)
        this.titleAreaColor = titleAreaColor
        this.todayAreaColor = todayAreaColor
        this.itemAreaColor = itemAreaColor
        // Only exactly 1 turns a flag on; 0, 2 and -1 all give false.
        independentCell = independentCell_ == 1
        moreTransparentAnotherMonthItemCell = moreTransparentAnotherMonthItemCell_ == 1
        this.backgroundOpacity = backgroundOpacity
        this.cornerRadius = cornerRadius
        this.titleColor = titleColor
        this.titleIconColor = titleIconColor
        this.weekTitleColor = weekTitleColor
        this.weekTitleSaturdayColor = weekTitleSaturdayColor
        this.weekTitleSundayColor = weekTitleSundayColor
        this.dayColor = dayColor
        this.saturdayColor = saturdayColor
        this.sundayColor = sundayColor
        this.itemBoxBackgroundColor = itemBoxBackgroundColor
        this.itemColor = itemColor
        this.lunarDateColor = lunarDateColor
        this.bottomButtonColor = bottomButtonColor
        this.titleStyle = titleStyle
        this.fontAndIconOpacity = fontAndIconOpacity
        this.menuFontSize = menuFontSize
        this.itemFontSize = itemFontSize
        this.splitLineColor = splitLineColor
        this.verticalLineVisibility = verticalLineVisibility
        this.horizontalLineVisibility = horizontalLineVisibility
        this.bottomOfWeekLineColor = bottomOfWeekLineColor
        this.bottomOfWeekLineVisibility = bottomOfWeekLineVisibility
        this.lineOpacity = lineOpacity
        // Base sizes are set before scaling. They match the base values in applyTheme, so a change
        // to either list must be made in both.
        titleTextSize = 23f
        weekTextSize = 13f
        dayTextSize = 13f
        lunarTextSize = 9f
        itemTextSize = 10f
        // Both percentages come from shared preferences, not from the menuFontSize and
        // itemFontSize arguments. A missing key gives 100, which leaves the base sizes unchanged.
        val percentMenus = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getInt("fontSizeOfMenusForBackgroundMonthlyWidget", 100)
        val percentItems = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getInt("fontSizeOfItemsForBackgroundMonthlyWidget", 100)
        // Worked example: a stored menu percentage of 120 makes the title 23 × 1.2 = 27.6 and the
        // week and day text 13 × 1.2 = 15.6. An item percentage of 80 makes item text 10 × 0.8 =
        // 8. The division is done in Float, so 50 gives 0.5 rather than the 0 that integer
        // division would give.
        titleTextSize *= percentMenus.toFloat() / 100
        weekTextSize *= percentMenus.toFloat() / 100
        dayTextSize *= percentMenus.toFloat() / 100
        lunarTextSize *= percentMenus.toFloat() / 100
        // Item text follows only the item percentage; the other four sizes follow only the menu
        // percentage.
        itemTextSize *= percentItems.toFloat() / 100
    }

    /**
     * for widget
     */
    constructor(context: Context, style: Int) {
        // Must come before applyTheme, which reads colorUtils in several presets; swapping these
        // two lines would read a val that has not yet been assigned.
        colorUtils = DateTextFormatter(context)
        // A preset leaves some fields unassigned, and those keep their initializer values because
        // applyTheme runs only here, on a new object. For example, preset -5 leaves
        // bottomOfWeekLineColor at 0 and preset -10 leaves itemAreaColor at 0.
        applyTheme(context, style)
    }

    /**
     * Shallow copy through Object.clone: primitive fields are duplicated, while both copies share
     * the colorUtils reference. The copy comes back typed as Any, so callers must cast it.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    // Presets: negative ids select a built-in theme, anything else the default one.
    private fun applyTheme(context: Context, style: Int) {
        // Fetched before the branch so that the shared item box color can be read after it.
        val resources = context.resources
        // Only ids -3 through -10 have their own branch. Every other value, including -1, -2 and
        // any positive number, takes the else branch.
        when (style) {
            -3 -> {
                // Preset -3 shows the bottom-of-week line, sets square corners and keeps shared
                // cells. Its title, secondary title and item areas take an alpha built from
                // colorUtils.
                titleColor = Color.parseColor("#353535")
                weekTitleColor = Color.parseColor("#353535")
                weekTitleSaturdayColor = Color.parseColor("#01579B")
                weekTitleSundayColor = Color.parseColor("#CD171E")
                dayColor = Color.parseColor("#353535")
                itemColor = Color.parseColor("#353535")
                saturdayColor = Color.parseColor("#01579B")
                sundayColor = Color.parseColor("#CD171E")
                holidayColor = Color.parseColor("#CD171E")
                lunarDateColor = Color.parseColor("#454545")
                // The toHexString result is spliced in as the alpha pair ahead of six RGB digits;
                // parseColor throws IllegalArgumentException unless the whole string is #RRGGBB or
                // #AARRGGBB.
                titleAreaColor = Color.parseColor("#" + colorUtils.toHexString(192) + "ffffff")
                // Each preset gives the secondary title area the same value as the title area.
                secondaryTitleAreaColor = Color.parseColor("#" + colorUtils.toHexString(192) + "ffffff")
                todayAreaColor = Color.parseColor("#c0f5f5f5")
                splitLineColor = Color.parseColor("#888888")
                bottomOfWeekLineColor = Color.parseColor("#353535")
                titleIconColor = Color.parseColor("#333333")
                itemAreaColor = Color.parseColor("#" + colorUtils.toHexString(192) + "FFFFFF")
                bottomButtonColor = Color.parseColor("#353535")
                bottomOfWeekLineVisibility = 1
                cornerRadius = 0
                independentCell = false
                moreTransparentAnotherMonthItemCell = false
            }

            -4 -> {
                // Preset -4 assigns the week-title weekend colors later in the branch; the order
                // of assignments inside a branch makes no difference.
                titleColor = Color.parseColor("#353535")
                weekTitleColor = Color.parseColor("#353535")
                dayColor = Color.parseColor("#353535")
                itemColor = Color.parseColor("#353535")
                saturdayColor = Color.parseColor("#01579B")
                sundayColor = Color.parseColor("#CD171E")
                holidayColor = Color.parseColor("#CD171E")
                lunarDateColor = Color.parseColor("#454545")
                titleAreaColor = Color.parseColor("#D9FFFFFF")
                secondaryTitleAreaColor = Color.parseColor("#D9FFFFFF")
                weekTitleSaturdayColor = Color.parseColor("#01579B")
                weekTitleSundayColor = Color.parseColor("#CD171E")
                todayAreaColor = Color.parseColor("#F1FFFFFF")
                // A color int of 0 has zero alpha, so in this preset the split and bottom-of-week
                // lines are fully transparent even though every line visibility is set to 1.
                splitLineColor = 0
                bottomOfWeekLineColor = 0
                titleIconColor = Color.parseColor("#333333")
                itemAreaColor = Color.parseColor("#D9FFFFFF")
                bottomButtonColor = Color.parseColor("#353535")
                verticalLineVisibility = 1
                horizontalLineVisibility = 1
                bottomOfWeekLineVisibility = 1
                // Preset -4 switches on independent cells and the more transparent cells for items
                // of other months.
                independentCell = true
                moreTransparentAnotherMonthItemCell = true
            }

            -5 -> {
                // In preset -5 all three week-title colors share one value. Only the Saturday and
                // Sunday day colors differ from the weekday color.
                titleColor = Color.parseColor("#ffffff")
                weekTitleColor = Color.parseColor("#ffffff")
                weekTitleSaturdayColor = Color.parseColor("#ffffff")
                weekTitleSundayColor = Color.parseColor("#ffffff")
                dayColor = Color.parseColor("#ffffff")
                itemColor = Color.parseColor("#ffffff")
                saturdayColor = Color.parseColor("#a6b8d4")
                sundayColor = Color.parseColor("#F43636")
                holidayColor = Color.parseColor("#F43636")
                lunarDateColor = Color.parseColor("#909090")
                titleAreaColor = Color.parseColor("#3b5998")
                secondaryTitleAreaColor = Color.parseColor("#3b5998")
                todayAreaColor = Color.parseColor("#3a3a3a")
                itemAreaColor = Color.parseColor("#111111")
                splitLineColor = Color.parseColor("#1b1b1b")
                titleIconColor = Color.parseColor("#ffffff")
                bottomButtonColor = Color.parseColor("#ffffff")
                // Preset -5 hides the bottom-of-week line and never assigns its color, which stays
                // 0.
                bottomOfWeekLineVisibility = 0
                independentCell = false
                moreTransparentAnotherMonthItemCell = false
            }

            -6 -> {
                // Preset -6 builds its title, item and today area colors with colorUtils, using a
                // different alpha argument for the today area.
                titleColor = Color.parseColor("#ffffff")
                weekTitleColor = Color.parseColor("#ffffff")
                weekTitleSaturdayColor = Color.parseColor("#a6b8d4")
                weekTitleSundayColor = Color.parseColor("#F43636")
                dayColor = Color.parseColor("#ffffff")
                itemColor = Color.parseColor("#ffffff")
                saturdayColor = Color.parseColor("#a6b8d4")
                sundayColor = Color.parseColor("#F43636")
                holidayColor = Color.parseColor("#F43636")
                lunarDateColor = Color.parseColor("#909090")
                titleAreaColor = Color.parseColor("#" + colorUtils.toHexString(192) + "000000")
                secondaryTitleAreaColor = Color.parseColor("#" + colorUtils.toHexString(192) + "000000")
                todayAreaColor = Color.parseColor("#" + colorUtils.toHexString(180) + "a0a0a0")
                splitLineColor = Color.parseColor("#30505050")
                bottomOfWeekLineColor = Color.parseColor("#3b5998")
                titleIconColor = Color.parseColor("#ffffff")
                itemAreaColor = Color.parseColor("#" + colorUtils.toHexString(192) + "000000")
                bottomButtonColor = Color.parseColor("#ffffff")
                bottomOfWeekLineVisibility = 1
                // Preset -6 also squares the corners and shows a colored bottom-of-week line.
                cornerRadius = 0
                independentCell = false
                moreTransparentAnotherMonthItemCell = false
            }

            -7 -> {
                // Preset -7 uses the same argument to colorUtils for the title and item areas, and
                // it is the only preset that sets shadowColor.
                titleColor = Color.parseColor("#ffffff")
                weekTitleColor = Color.parseColor("#ffffff")
                weekTitleSaturdayColor = Color.parseColor("#a6b8d4")
                weekTitleSundayColor = Color.parseColor("#F43636")
                dayColor = Color.parseColor("#ffffff")
                itemColor = Color.parseColor("#ffffff")
                saturdayColor = Color.parseColor("#a6b8d4")
                sundayColor = Color.parseColor("#F43636")
                holidayColor = Color.parseColor("#F43636")
                lunarDateColor = Color.parseColor("#cccccc")
                titleAreaColor = Color.parseColor("#" + colorUtils.toHexString(128) + "000000")
                secondaryTitleAreaColor = Color.parseColor("#" + colorUtils.toHexString(128) + "000000")
                todayAreaColor = Color.parseColor("#70FFFFFF")
                splitLineColor = Color.parseColor("#30505050")
                bottomOfWeekLineColor = Color.parseColor("#30497a")
                titleIconColor = Color.parseColor("#ffffff")
                itemAreaColor = Color.parseColor("#" + colorUtils.toHexString(128) + "000000")
                shadowColor = Color.parseColor("#000000")
                bottomButtonColor = Color.parseColor("#ffffff")
                bottomOfWeekLineVisibility = 1
                independentCell = false
                moreTransparentAnotherMonthItemCell = false
            }

            -8 -> {
                // Preset -8 shares the text colors of -7 but uses transparent split and
                // bottom-of-week lines and turns on both cell flags.
                titleColor = Color.parseColor("#ffffff")
                weekTitleColor = Color.parseColor("#ffffff")
                weekTitleSaturdayColor = Color.parseColor("#a6b8d4")
                weekTitleSundayColor = Color.parseColor("#F43636")
                dayColor = Color.parseColor("#ffffff")
                itemColor = Color.parseColor("#ffffff")
                saturdayColor = Color.parseColor("#a6b8d4")
                sundayColor = Color.parseColor("#F43636")
                holidayColor = Color.parseColor("#F43636")
                lunarDateColor = Color.parseColor("#cccccc")
                titleAreaColor = Color.parseColor("#" + colorUtils.toHexString(128) + "000000")
                secondaryTitleAreaColor = Color.parseColor("#" + colorUtils.toHexString(128) + "000000")
                todayAreaColor = Color.parseColor("#95a0a0a0")
                splitLineColor = 0
                bottomOfWeekLineColor = 0
                titleIconColor = Color.parseColor("#ffffff")
                itemAreaColor = Color.parseColor("#" + colorUtils.toHexString(128) + "000000")
                bottomButtonColor = Color.parseColor("#ffffff")
                horizontalLineVisibility = 1
                verticalLineVisibility = 1
                bottomOfWeekLineVisibility = 1
                independentCell = true
                moreTransparentAnotherMonthItemCell = true
            }

            -9 -> {
                // Preset -9 uses a value of 0 for the title and item areas, so they are fully
                // transparent. It also switches titleStyle to 1.
                titleColor = Color.parseColor("#000000")
                weekTitleColor = Color.parseColor("#000000")
                dayColor = Color.parseColor("#000000")
                itemColor = Color.parseColor("#000000")
                saturdayColor = Color.parseColor("#01579B")
                sundayColor = Color.parseColor("#CD171E")
                holidayColor = Color.parseColor("#CD171E")
                lunarDateColor = Color.parseColor("#212121")
                titleAreaColor = 0
                secondaryTitleAreaColor = 0
                weekTitleSaturdayColor = Color.parseColor("#01579B")
                weekTitleSundayColor = Color.parseColor("#CD171E")
                todayAreaColor = Color.parseColor("#C0EEEEEE")
                splitLineColor = 0
                bottomOfWeekLineColor = Color.parseColor("#000000")
                titleIconColor = Color.parseColor("#000000")
                itemAreaColor = 0
                bottomButtonColor = Color.parseColor("#000000")
                bottomOfWeekLineVisibility = 1
                titleStyle = 1
                independentCell = true
                moreTransparentAnotherMonthItemCell = true
            }

            -10 -> {
                // Preset -10 sets titleAreaColor to 0 and never assigns itemAreaColor, so both
                // areas stay transparent.
                titleColor = Color.parseColor("#ffffff")
                weekTitleColor = Color.parseColor("#ffffff")
                weekTitleSaturdayColor = Color.parseColor("#ffffff")
                weekTitleSundayColor = Color.parseColor("#ffffff")
                dayColor = Color.parseColor("#ffffff")
                itemColor = Color.parseColor("#ffffff")
                saturdayColor = Color.parseColor("#a6b8d4")
                sundayColor = Color.parseColor("#F43636")
                holidayColor = Color.parseColor("#F43636")
                lunarDateColor = Color.parseColor("#F6F6F7")
                titleAreaColor = 0
                secondaryTitleAreaColor = 0
                todayAreaColor = Color.parseColor("#75FFFFFF")
                splitLineColor = 0
                bottomOfWeekLineColor = Color.parseColor("#ffffff")
                titleIconColor = Color.WHITE
                bottomButtonColor = Color.parseColor("#ffffff")
                bottomOfWeekLineVisibility = 1
                titleStyle = 1
                independentCell = true
                moreTransparentAnotherMonthItemCell = true
            }

            else -> {
                // The fallback preset resets titleStyle to 0, keeps the default corner radius of 5
                // and never assigns bottomOfWeekLineColor, which stays 0.
                titleColor = Color.parseColor("#ffffff")
                weekTitleColor = Color.parseColor("#e0ffffff")
                weekTitleSaturdayColor = Color.parseColor("#e0ffffff")
                weekTitleSundayColor = Color.parseColor("#d0ffffff")
                dayColor = Color.parseColor("#000000")
                itemColor = Color.parseColor("#000000")
                saturdayColor = Color.parseColor("#01579B")
                sundayColor = Color.parseColor("#F43636")
                holidayColor = Color.parseColor("#F43636")
                lunarDateColor = Color.parseColor("#909090")
                titleAreaColor = Color.parseColor("#03A9F4")
                secondaryTitleAreaColor = Color.parseColor("#03A9F4")
                todayAreaColor = Color.parseColor("#f5f5f5")
                splitLineColor = Color.parseColor("#DDDDDD")
                bottomOfWeekLineVisibility = 0
                titleIconColor = Color.WHITE
                itemAreaColor = Color.WHITE
                bottomButtonColor = Color.parseColor("#202020")
                verticalLineVisibility = 1
                horizontalLineVisibility = 1
                independentCell = false
                moreTransparentAnotherMonthItemCell = false
                titleStyle = 0
            }
        }
        // Runs after every branch, so all presets share one item box color from resources. The
        // null theme argument means no theme attributes are resolved.
        itemBoxBackgroundColor = resources.getColor(R.color.default_event_box_color, null)
        // The same sizing as the long constructor: base sizes scaled by the two stored
        // percentages.
        titleTextSize = 23f
        weekTextSize = 13f
        dayTextSize = 13f
        lunarTextSize = 9f
        itemTextSize = 10f
        val percentMenus = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getInt("fontSizeOfMenusForBackgroundMonthlyWidget", 100)
        val percentItems = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getInt("fontSizeOfItemsForBackgroundMonthlyWidget", 100)
        titleTextSize *= percentMenus.toFloat() / 100
        weekTextSize *= percentMenus.toFloat() / 100
        dayTextSize *= percentMenus.toFloat() / 100
        lunarTextSize *= percentMenus.toFloat() / 100
        itemTextSize *= percentItems.toFloat() / 100
    }

    // Sets the attribute stored under the given preference key; unknown keys are ignored.
    fun applyAttribute(key: String?, value: Int) {
        // A null key returns without any change. Keys are matched exactly, case included, and a
        // key that is not listed leaves every field as it was.
        key?.let {
            // The two boolean keys treat only 1 as true. No key reaches holidayColor, the event
            // colors or the text sizes, so this method cannot change those.
            when (key) {
                "colorTitleArea" -> titleAreaColor = value
                "colorTodayArea" -> todayAreaColor = value
                "colorIteamArea" -> itemAreaColor = value
                "independenceCell" -> independentCell = value == 1
                "moreTransparentAnotherMonthItemCell" -> moreTransparentAnotherMonthItemCell = value == 1
                "opacityBackground" -> backgroundOpacity = value
                "cornerRadius" -> cornerRadius = value
                "colorTitle" -> titleColor = value
                "colorTitleIcon" -> titleIconColor = value
                "colorWeekTitle" -> weekTitleColor = value
                "colorWeekTitleSaturday" -> weekTitleSaturdayColor = value
                "colorWeekTitleSunday" -> weekTitleSundayColor = value
                "colorDay" -> dayColor = value
                "colorSaturday" -> saturdayColor = value
                "colorSunday" -> sundayColor = value
                "colorBackgroundBoxOfItem" -> itemBoxBackgroundColor = value
                "colorItem" -> itemColor = value
                "colorLunarDate" -> lunarDateColor = value
                "colorBottomButton" -> bottomButtonColor = value
                "titleStyle" -> titleStyle = value
                "opacityFontAndIcon" -> fontAndIconOpacity = value
                "fontSizeOfMenu" -> menuFontSize = value
                "fontSizeOfItem" -> itemFontSize = value
                "colorLineSplit" -> splitLineColor = value
                "visibilityLineVertical" -> verticalLineVisibility = value
                "visibilityLineHorizontal" -> horizontalLineVisibility = value
                "colorLineBottomOfWeek" -> bottomOfWeekLineColor = value
                "visibilityLineBottomOfWeek" -> bottomOfWeekLineVisibility = value
                "opacityLine" -> lineOpacity = value
            }
        }
    }

    companion object
}
