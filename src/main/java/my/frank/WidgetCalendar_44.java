/*
 * Renders a home-screen app widget that shows a month as a grid of six rows and seven columns, and
 * reacts to the widget's navigation buttons. buildWidgetViews reads the shared settings row and
 * this widget's row (shown month, theme, item limit). It loads style values from the widget's own
 * style row or from a preset theme, turns them into opacity-adjusted colors held in instance
 * fields, then builds the title, week header and click intents. It hands the grid to
 * fillCalendarGrid, which picks either the local-task filler or the Google calendar filler. Those
 * fillers and getCategoryColor read the color and size fields, so the style step must run earlier
 * in the same build. onReceive moves one widget's stored month and redraws it, onUpdate rebuilds
 * every given id, and onDeleted drops the widget's stored rows.
 */
package my.Frank;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

import my.Frank.util.CalendarHelper;
import my.appWidget.ActivityForLaunchDatePickerForAppWidgetMonthly;
import my.appWidget.ActivityForSettingAppWidgetMonthly;
import my.appWidget.ColorUtil;
import my.database.WidgetDatabase;
import my.theme.WidgetConfig;

/**
 * Most color, size and flag fields below are not set at construction but filled by
 * buildWidgetViews on each build, so the grid fillers see the values of the latest build on this
 * instance. When a widget has theme 0 but no style row, the style fields keep whatever they held
 * before, which is zero on a fresh instance.
 */
public class WidgetCalendar_44 extends AppWidgetProvider {
    CalendarHelper calendarHelper;
    ColorUtil colorHelper;
    /**
     * Caps how many item views one cell receives, and is also the threshold above which the count
     * badge replaces the lunar label. It is read from the widget row on every build.
     */
    int showItemsCount;

    /**
     * Text colors for days of the previous and next month that appear in the grid.
     * buildWidgetViews derives them from the style colors before the opacity pass changes those
     * colors.
     */
    int otherMonthColorDay, otherMonthColorSaturday, otherMonthColorSunday, otherMonthColorLunar, otherMonthColorItem;
    /**
     * Rank-bar colors for each category letter in cells of adjacent months. getCategoryColor
     * returns these only when isAnotherMonth is true.
     */
    int itemColorS, itemColorA, itemColorB, itemColorC, itemColorD, itemColorE;
    /**
     * Style values loaded per build from the custom style row or from a preset theme. Several
     * color fields are later overwritten with opacity-adjusted versions, so after a build they no
     * longer hold the raw style values.
     */
    int transparentOtherMonthCell,
            colorTitleArea, colorTitleAreaSecondary, colorItemArea, colorTodayArea, opacityBackground, independenceCell, cornerRadius, colorLineBottomOfWeek, colorLineSplit, opacityLine,
            visibilityLineBottomOfWeek, visibilityLineVertical, visibilityLineHorizontal,
            colorTitle, colorTitleIcon, colorWeekTitleSunday, colorWeekTitleSaturday, colorWeekTitle, colorSunday, colorSaturday, colorDay, colorLunarDate, colorItem, colorBottomButton, titleStyle,
            opacityFontAndIcon;
    /**
     * Text sizes in the scaled-pixel units that TextView.setTextSize(float) takes, computed from
     * fixed base sizes scaled by the menu or item font percentage.
     */
    float textSizeTitle, textSizeWeek, textSizeDay, textSizeLunar, textSizeItem;

    /**
     * Selects how adjacent-month text and category colors are derived in buildWidgetViews; 1
     * selects the computed variants.
     */
    int useComputedColors = 1;
    /**
     * Fixed category colors for S and A to E. The shown month uses them unmodified, and they are
     * the source for the itemColor fields.
     */
    int defaultColorS = Color.parseColor("#DD00AA");
    int defaultColorA = Color.parseColor("#FF0000");
    int defaultColorB = Color.parseColor("#FF8200");
    int defaultColorC = Color.parseColor("#FFD34E");
    int defaultColorD = Color.parseColor("#006700");
    int defaultColorE = Color.parseColor("#0033AA");

    /**
     * Global flag from the settings row; when true, Google entries draw their text in the color
     * stored with each entry instead of the theme's item color.
     */
    boolean useGoogleCalendarColor = false;

    /**
     * Builds per-widget activity request codes from a block of 100 values per widget. widgetId 3
     * with num -5 gives -305, and the cell codes num = -7 - index for index 0 to 41 give -307 down
     * to -348. Every num used here lies between -5 and -48, so one widget's codes never reach the
     * next widget's block (widgetId 4 spans -405 to -448). Distinct codes matter because
     * PendingIntent matching ignores extras, so with FLAG_UPDATE_CURRENT two cells sharing a code
     * would end up carrying the same dates.
     */
    private int getRequestCode(int widgetId, int num) {
        return -(widgetId * 100) + num;
    }

    /**
     * Picks the day-number color for a column kind. The current-month choices are the fields after
     * opacity was applied in buildWidgetViews. Any mode other than 1 or 2 falls through to the
     * weekday color, so mode 0 with isAnotherMonth true returns otherMonthColorDay.
     */
    private int getDayColor(int mode, boolean isAnotherMonth) { //mode: 0:평일 1:일요일 2:토요일, isAnotherMonth: 이전/다음달
        if (mode == 1) {
            return isAnotherMonth ? otherMonthColorSunday : colorSunday;
        } else if (mode == 2) {
            return isAnotherMonth ? otherMonthColorSaturday : colorSaturday;
        } else {
            return isAnotherMonth ? otherMonthColorDay : colorDay;
        }
    }

    /**
     * Creates a broadcast back to this provider, which onReceive then dispatches on its action.
     * The request code is the widget id, and the previous, next and today actions differ, so one
     * widget's three intents do not match each other. The id also travels as an extra so onReceive
     * knows which row to change. With flags 0 an existing matching PendingIntent is returned as it
     * is. That fits here because its only extra, the id, is the same value as the request code.
     */
    private PendingIntent createWidgetPendingIntent(Context context, int widgetId, String action) {
        Intent intent = new Intent(context, WidgetCalendar_44.class);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return PendingIntent.getBroadcast(context, widgetId, intent,
                0);
    }

    /**
     * Produces the complete RemoteViews for one widget in a fixed order. It reads settings and the
     * stored month, loads style values into fields, derives opacity-adjusted colors, builds the
     * header and grid, then attaches click intents. The grid fillers read the derived fields, so
     * calling them earlier would draw with the colors of a previous build. A missing widget row is
     * created here, so the first build of a new widget also persists its starting month.
     */
    private RemoteViews buildWidgetViews(Context context, int widgetId) {
        // Helpers are created lazily because a Context only arrives with each callback; onUpdate
        // additionally calls init on colorHelper before reaching this point.
        if (calendarHelper == null) calendarHelper = new CalendarHelper(context);
        if (colorHelper == null) colorHelper = new ColorUtil();

        // Only the useGoogleCalendarColor flag is taken from the settings cursor. With no row the
        // field keeps its previous value, false on a fresh instance. The cursor is closed right
        // after the single read.
        Cursor mainDbCursor = WidgetDatabase.getInstance(context).getSettings();
        if (mainDbCursor.getCount() > 0) {
            useGoogleCalendarColor = mainDbCursor.getInt(mainDbCursor.getColumnIndexOrThrow("useGoogleCalendarColor")) == 1;
        }
        mainDbCursor.close();

        // Starts from the first of the current month, keeping the current time of day; this value
        // survives only when the widget has no stored date yet.
        Calendar currentDateCalendar = Calendar.getInstance();
        currentDateCalendar.set(Calendar.DATE, 1);

        // With a stored row, its date replaces the starting value entirely, so the shown month is
        // whatever was last saved, for example by the navigation actions in onReceive. Without a
        // row, one is inserted with the first-of-month value so later NEXT and PREVIOUS broadcasts
        // find a date to move.
        Cursor dateDbCursor = WidgetDatabase.getInstance(context).getWidget(widgetId);
        if (dateDbCursor.getCount() > 0) {
            currentDateCalendar.setTimeInMillis(dateDbCursor.getLong(dateDbCursor.getColumnIndexOrThrow("date")));
        } else {
            WidgetDatabase.getInstance(context).insertWidget(widgetId, currentDateCalendar.getTimeInMillis(), -2, 16, 1);
        }
        dateDbCursor.close();

        // The row is queried again after the possible insert, so a freshly inserted widget gets
        // its theme and item limit in this same build rather than on the next one.
        Cursor widgetDbCursor = WidgetDatabase.getInstance(context).getWidget(widgetId);
        if (widgetDbCursor.getCount() > 0) {
            int theme = widgetDbCursor.getInt(widgetDbCursor.getColumnIndexOrThrow("theme"));
            showItemsCount = widgetDbCursor.getInt(widgetDbCursor.getColumnIndexOrThrow("showItemsCount"));
            // A stored limit of 16 becomes 999999. That is large enough that the per-cell limit
            // checks in both grid fillers effectively never stop adding items, and the count badge
            // is not shown in practice.
            if (showItemsCount == 16) {
                showItemsCount = 999999;
            }
            // Theme 0 takes every style value from this widget's own style row, and any other
            // theme loads a preset through WidgetConfig. Both paths fill the same fields and
            // compute text sizes the same way, so later code does not depend on which one ran.
            if (theme == 0) {
                Cursor styleDbCursor = WidgetDatabase.getInstance(context).getWidgetStyle(widgetId);
                if (styleDbCursor.getCount() > 0) {
                    transparentOtherMonthCell = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("moreTransparentAnotherMonthItemCell"));
                    colorTitleArea = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("colorTitleArea"));
                    colorTitleAreaSecondary = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("colorTitleArea"));
                    colorItemArea = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("colorIteamArea"));
                    colorTodayArea = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("colorTodayArea"));
                    opacityBackground = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("opacityBackground"));
                    independenceCell = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("independenceCell"));
                    cornerRadius = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("cornerRadius"));
                    colorLineBottomOfWeek = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("colorLineBottomOfWeek"));
                    colorLineSplit = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("colorLineSplit"));
                    opacityLine = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("opacityLine"));
                    visibilityLineBottomOfWeek = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("visibilityLineBottomOfWeek"));
                    visibilityLineVertical = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("visibilityLineVertical"));
                    visibilityLineHorizontal = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("visibilityLineHorizontal"));
                    int fontSizeOfMenu = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("fontSizeOfMenu"));
                    int fontSizeOfItem = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("fontSizeOfItem"));
                    colorTitle = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("colorTitle"));
                    colorTitleIcon = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("colorTitleIcon"));
                    colorWeekTitleSunday = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("colorWeekTitleSunday"));
                    colorWeekTitleSaturday = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("colorWeekTitleSaturday"));
                    colorWeekTitle = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("colorWeekTitle"));
                    colorSunday = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("colorSunday"));
                    colorSaturday = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("colorSaturday"));
                    colorDay = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("colorDay"));
                    colorLunarDate = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("colorLunarDate"));
                    colorItem = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("colorItem"));
                    colorBottomButton = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("colorBottomButton"));
                    titleStyle = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("titleStyle"));
                    opacityFontAndIcon = styleDbCursor.getInt(styleDbCursor.getColumnIndexOrThrow("opacityFontAndIcon"));
                    // Sizes scale fixed base values by a percentage. fontSizeOfMenu 120 gives a
                    // title of 23 × 1.2 = 27.6, week and day labels of 15.6 and a lunar label of
                    // 10.8. fontSizeOfItem 80 gives items 10 × 0.8 = 8.0. The float cast keeps the
                    // fraction; integer division would turn 120 / 100 into 1.
                    textSizeTitle = 23 * ((float) fontSizeOfMenu / 100);
                    textSizeWeek = 13 * ((float) fontSizeOfMenu / 100);
                    textSizeDay = 13 * ((float) fontSizeOfMenu / 100);
                    textSizeLunar = 9 * ((float) fontSizeOfMenu / 100);
                    textSizeItem = 10 * ((float) fontSizeOfItem / 100);
                }
                styleDbCursor.close();
            } else {
                // A preset theme is looked up by its number, and its values are copied field by
                // field into the same instance fields the custom branch fills.
                WidgetConfig widgetConfig = new WidgetConfig(context, theme);
                // The preset holds booleans while the custom style row holds ints, so they are
                // mapped to 1 and 0 to match the == 1 and == 0 checks used throughout the build.
                transparentOtherMonthCell = widgetConfig.moreTransparentAnotherMonthItemCell ? 1 : 0;
                colorTitleArea = widgetConfig.colorTitleArea;
                colorTitleAreaSecondary = widgetConfig.colorTitleAreaSecondary;
                colorItemArea = widgetConfig.colorItemArea;
                colorTodayArea = widgetConfig.colorTodayArea;
                opacityBackground = widgetConfig.opacityBackground;
                independenceCell = widgetConfig.independenceCell ? 1 : 0;
                cornerRadius = widgetConfig.cornerRadius;
                colorLineBottomOfWeek = widgetConfig.colorLineBottomOfWeek;
                colorLineSplit = widgetConfig.colorLineSplit;
                opacityLine = widgetConfig.opacityLine;
                visibilityLineBottomOfWeek = widgetConfig.visibilityLineBottomOfWeek;
                visibilityLineVertical = widgetConfig.visibilityLineVertical;
                visibilityLineHorizontal = widgetConfig.visibilityLineHorizontal;
                int fontSizeOfMenu = widgetConfig.fontSizeOfMenu;
                int fontSizeOfItem = widgetConfig.fontSizeOfItem;
                colorTitle = widgetConfig.colorTitle;
                colorTitleIcon = widgetConfig.colorTitleIcon;
                colorWeekTitleSunday = widgetConfig.colorWeekTitleSunday;
                colorWeekTitleSaturday = widgetConfig.colorWeekTitleSaturday;
                colorWeekTitle = widgetConfig.colorWeekTitle;
                colorSunday = widgetConfig.colorSunday;
                colorSaturday = widgetConfig.colorSaturday;
                colorDay = widgetConfig.colorDay;
                colorLunarDate = widgetConfig.colorLunarDate;
                colorItem = widgetConfig.colorItem;
                colorBottomButton = widgetConfig.colorBottomButton;
                titleStyle = widgetConfig.titleStyle;
                opacityFontAndIcon = widgetConfig.opacityFontAndIcon;
                textSizeTitle = 23 * ((float) fontSizeOfMenu / 100);
                textSizeWeek = 13 * ((float) fontSizeOfMenu / 100);
                textSizeDay = 13 * ((float) fontSizeOfMenu / 100);
                textSizeLunar = 9 * ((float) fontSizeOfMenu / 100);
                textSizeItem = 10 * ((float) fontSizeOfItem / 100);
            }
        }
        widgetDbCursor.close();

        // The other-month cell alpha is derived from the item-area alpha and the
        // transparentOtherMonthCell flag, then scaled by the background opacity like the other
        // background alphas. Only adjacent-month cells use it, and only when independenceCell is
        // 1.
        int tempOtherMonthBackgroundOpacityVisibility = colorHelper.getAnotherMonthAlpha(transparentOtherMonthCell == 1, Color.alpha(colorItemArea));

        int colorAlphaOtherMonthBackgroundOpacityVisibility = colorHelper.applyOpacityToAlpha(tempOtherMonthBackgroundOpacityVisibility, opacityBackground);

        // The title, item and today areas are drawn as tinted images, so each needs a color filter
        // for the tint and a separate alpha for setAlpha. Both are taken from the style colors
        // before the opacity step further down rewrites some of those fields.
        int colorAlphaBackgroundOpacityVisibilityTitleArea = colorHelper.applyOpacityToAlpha(Color.alpha(colorTitleArea), opacityBackground);
        int colorAlphaBackgroundOpacityVisibilityItemArea = colorHelper.applyOpacityToAlpha(Color.alpha(colorItemArea), opacityBackground);
        int colorAlphaBackgroundOpacityVisibilityTodayArea = colorHelper.applyOpacityToAlpha(Color.alpha(colorTodayArea), opacityBackground);
        int colorFilterBackgroundOpacityVisibilityTitleArea = colorHelper.toColorFilter(colorTitleArea);
        // The week strip is painted with setBackgroundColor instead of an image, so it gets one
        // color with the opacity folded in rather than a filter and alpha pair.
        int colorBackgroundOpacityVisibilityWeekArea = colorHelper.applyOpacity(colorTitleAreaSecondary, opacityBackground);
        int colorFilterBackgroundOpacityVisibilityItemArea = colorHelper.toColorFilter(colorItemArea);
        int colorFilterBackgroundOpacityVisibilityTodayArea = colorHelper.toColorFilter(colorTodayArea);
        // These fields are overwritten in place, so order matters. The today-area filter and alpha
        // above were taken from the original color before this line, and running this step a
        // second time would apply the opacity twice.
        colorTodayArea = colorHelper.applyOpacity(colorTodayArea, opacityBackground);
        colorLineSplit = colorHelper.applyOpacity(colorLineSplit, opacityLine);
        colorLineBottomOfWeek = colorHelper.applyOpacity(colorLineBottomOfWeek, opacityLine);
        // Adjacent-month text colors are derived from the plain style colors before the opacity
        // pass below changes colorDay and the others. If that pass ran first, these values would
        // get opacityFontAndIcon applied twice. The field starts at 1, which selects this branch.
        if (useComputedColors == 1) {
            otherMonthColorDay = colorHelper.toAnotherMonthColor(colorDay, Color.alpha(colorDay));
            Log.d("colorAnotherMonthDay", "in widget before: " + Color.alpha(otherMonthColorDay));
            otherMonthColorDay = colorHelper.applyOpacity(otherMonthColorDay, opacityFontAndIcon);
            Log.d("colorAnotherMonthDay", "in widget: " + Color.alpha(otherMonthColorDay));
            otherMonthColorSaturday = colorHelper.toAnotherMonthColor(colorSaturday, Color.alpha(colorSaturday));
            otherMonthColorSaturday = colorHelper.applyOpacity(otherMonthColorSaturday, opacityFontAndIcon);
            otherMonthColorSunday = colorHelper.toAnotherMonthColor(colorSunday, Color.alpha(colorSunday));
            otherMonthColorSunday = colorHelper.applyOpacity(otherMonthColorSunday, opacityFontAndIcon);
            otherMonthColorLunar = colorHelper.toAnotherMonthColor(colorLunarDate, Color.alpha(colorLunarDate));
            otherMonthColorLunar = colorHelper.applyOpacity(otherMonthColorLunar, opacityFontAndIcon);
            otherMonthColorItem =
                    colorHelper.applyOpacity(
                            colorHelper.toAnotherMonthColor(colorItem, Color.alpha(colorItem)),
                            opacityFontAndIcon
                    );

            // The itemColor fields become the category colors for adjacent-month cells. They go
            // through the same conversion and opacity as the text colors, while the shown month
            // keeps the unmodified defaultColor values.
            itemColorS =
                    colorHelper.applyOpacity(
                            colorHelper.toAnotherMonthColor(defaultColorS, Color.alpha(defaultColorS)),
                            opacityFontAndIcon
                    );
            itemColorA =
                    colorHelper.applyOpacity(
                            colorHelper.toAnotherMonthColor(defaultColorA, Color.alpha(defaultColorA)),
                            opacityFontAndIcon
                    );
            itemColorB =
                    colorHelper.applyOpacity(
                            colorHelper.toAnotherMonthColor(defaultColorB, Color.alpha(defaultColorB)),
                            opacityFontAndIcon
                    );
            itemColorC =
                    colorHelper.applyOpacity(
                            colorHelper.toAnotherMonthColor(defaultColorC, Color.alpha(defaultColorC)),
                            opacityFontAndIcon
                    );
            itemColorD =
                    colorHelper.applyOpacity(
                            colorHelper.toAnotherMonthColor(defaultColorD, Color.alpha(defaultColorD)),
                            opacityFontAndIcon
                    );
            itemColorE =
                    colorHelper.applyOpacity(
                            colorHelper.toAnotherMonthColor(defaultColorE, Color.alpha(defaultColorE)),
                            opacityFontAndIcon
                    );
        } else {
            // In this branch adjacent-month text reuses the current-month colors with the same
            // opacity, and the category colors stay at their defaults.
            otherMonthColorDay = colorDay;
            otherMonthColorDay = colorHelper.applyOpacity(otherMonthColorDay, opacityFontAndIcon);
            otherMonthColorSaturday = colorSaturday;
            otherMonthColorSaturday = colorHelper.applyOpacity(otherMonthColorSaturday, opacityFontAndIcon);
            otherMonthColorSunday = colorSunday;
            otherMonthColorSunday = colorHelper.applyOpacity(otherMonthColorSunday, opacityFontAndIcon);
            otherMonthColorLunar = colorLunarDate;
            otherMonthColorLunar = colorHelper.applyOpacity(otherMonthColorLunar, opacityFontAndIcon);

            itemColorS = defaultColorS;
            itemColorA = defaultColorA;
            itemColorB = defaultColorB;
            itemColorC = defaultColorC;
            itemColorD = defaultColorD;
            itemColorE = defaultColorE;
        }

        // Each text and icon color gets opacityFontAndIcon applied once here, after the
        // adjacent-month variants were derived from the untouched values. getDayColor and
        // getTextColorForDayType return these adjusted fields.
        colorTitle = colorHelper.applyOpacity(colorTitle, opacityFontAndIcon);
        colorTitleIcon = colorHelper.applyOpacity(colorTitleIcon, opacityFontAndIcon);
        colorWeekTitleSunday = colorHelper.applyOpacity(colorWeekTitleSunday, opacityFontAndIcon);
        colorWeekTitleSaturday = colorHelper.applyOpacity(colorWeekTitleSaturday, opacityFontAndIcon);
        colorWeekTitle = colorHelper.applyOpacity(colorWeekTitle, opacityFontAndIcon);
        colorSunday = colorHelper.applyOpacity(colorSunday, opacityFontAndIcon);
        colorSaturday = colorHelper.applyOpacity(colorSaturday, opacityFontAndIcon);
        colorDay = colorHelper.applyOpacity(colorDay, opacityFontAndIcon);
        colorLunarDate = colorHelper.applyOpacity(colorLunarDate, opacityFontAndIcon);
        colorItem = colorHelper.applyOpacity(colorItem, opacityFontAndIcon);
        colorBottomButton = colorHelper.applyOpacity(colorBottomButton, opacityFontAndIcon);

        // A new RemoteViews is built on every call and passed whole to AppWidgetManager, so every
        // view property the widget depends on is set again here, including visibilities that only
        // one branch changes.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_calendar_material);
        // Clearing the body first ensures it holds only the six rows and five separators that the
        // grid filler adds in this build.
        views.removeAllViews(R.id.linearLayoutContentBody);

        // With independenceCell 0, a single image behind the whole grid gives it one shared
        // background. With 1, this image is hidden and each cell draws its own background in the
        // grid filler, which checks the same flag.
        if (independenceCell == 0) {
            views.setViewVisibility(R.id.imageViewItemArea, View.VISIBLE);
            // cornerRadius picks a prepared drawable. Values 0 to 4 map to their own shape, and
            // any other value, including a negative one, falls to the radius-5 drawable. The same
            // mapping is repeated for the title and the two bottom corner cells so their rounding
            // matches.
            switch (cornerRadius) {
                case 0:
                    views.setImageViewResource(R.id.imageViewItemArea, R.drawable.widget_area_corner_radius_0);
                    break;
                case 1:
                    views.setImageViewResource(R.id.imageViewItemArea, R.drawable.widget_item_area_corner_radius_1);
                    break;
                case 2:
                    views.setImageViewResource(R.id.imageViewItemArea, R.drawable.widget_item_area_corner_radius_2);
                    break;
                case 3:
                    views.setImageViewResource(R.id.imageViewItemArea, R.drawable.widget_item_area_corner_radius_3);
                    break;
                case 4:
                    views.setImageViewResource(R.id.imageViewItemArea, R.drawable.widget_item_area_corner_radius_4);
                    break;
                default:
                    views.setImageViewResource(R.id.imageViewItemArea, R.drawable.widget_item_area_corner_radius_5);
                    break;
            }
            views.setInt(R.id.imageViewItemArea, "setColorFilter", colorFilterBackgroundOpacityVisibilityItemArea);
            views.setInt(R.id.imageViewItemArea, "setAlpha", colorAlphaBackgroundOpacityVisibilityItemArea);
        } else {
            views.setViewVisibility(R.id.imageViewItemArea, View.GONE);
        }

        views.setInt(R.id.linearLayoutWeek, "setBackgroundColor", colorBackgroundOpacityVisibilityWeekArea);

        views.setImageViewResource(R.id.imageViewAdd, R.drawable.add_for_app_widget);
        views.setInt(R.id.imageViewAdd, "setColorFilter", colorBottomButton);
        views.setInt(R.id.imageViewAdd, "setAlpha", Color.alpha(colorBottomButton));

        views.setImageViewResource(R.id.imageViewToday, R.drawable.today_for_app_widget);
        views.setInt(R.id.imageViewToday, "setColorFilter", colorBottomButton);
        views.setInt(R.id.imageViewToday, "setAlpha", Color.alpha(colorBottomButton));

        views.setImageViewResource(R.id.imageViewSetting, R.drawable.setting_for_app_widget);
        views.setInt(R.id.imageViewSetting, "setColorFilter", colorBottomButton);
        views.setInt(R.id.imageViewSetting, "setAlpha", Color.alpha(colorBottomButton));

        // The line under the week names and the image behind it are shown or hidden together from
        // one flag, so the line never appears without its backing image.
        views.setViewVisibility(R.id.imageViewLineBottomOfLinearLayoutWeek, visibilityLineBottomOfWeek == 1 ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.imageViewBackgroundOfImageViewLineBottomOfLinearLayoutWeek, visibilityLineBottomOfWeek == 1 ? View.VISIBLE : View.GONE);
        views.setInt(R.id.imageViewLineBottomOfLinearLayoutWeek, "setBackgroundColor", colorLineBottomOfWeek);
        // The backing image only needs the item-area tint when the grid shares one background.
        // Otherwise its alpha is set to 0, so it stays in the layout but draws nothing over the
        // per-cell backgrounds.
        if (visibilityLineBottomOfWeek == 1 && independenceCell == 0) {
            views.setImageViewResource(R.id.imageViewBackgroundOfImageViewLineBottomOfLinearLayoutWeek, R.drawable.widget_area_corner_radius_0);
            views.setInt(R.id.imageViewBackgroundOfImageViewLineBottomOfLinearLayoutWeek, "setColorFilter", colorFilterBackgroundOpacityVisibilityItemArea);
            views.setInt(R.id.imageViewBackgroundOfImageViewLineBottomOfLinearLayoutWeek, "setAlpha", colorAlphaBackgroundOpacityVisibilityItemArea);
        } else {
            views.setInt(R.id.imageViewBackgroundOfImageViewLineBottomOfLinearLayoutWeek, "setAlpha", 0x00);
        }
        // The today button is hidden when the shown year and month equal today's. Comparing both
        // fields means the same month in another year still shows the button.
        Calendar toDayCalendar = Calendar.getInstance();
        if (currentDateCalendar.get(Calendar.YEAR) == toDayCalendar.get(Calendar.YEAR) && currentDateCalendar.get(Calendar.MONTH) == toDayCalendar.get(Calendar.MONTH)) {
            views.setViewVisibility(R.id.imageViewToday, View.GONE);
        } else {
            views.setViewVisibility(R.id.imageViewToday, View.VISIBLE);
        }
        // titleStyle 1 uses the centered layout with left and right arrows, and any other value
        // uses the default layout with up and down arrows. Each branch shows its own views and
        // hides the other layout's. The click handlers attached further down follow the same
        // split, so both places must change together.
        if (titleStyle == 1) {
            switch (cornerRadius) {
                case 0:
                    views.setImageViewResource(R.id.imageViewTitleForTitleStyleCenteredTitle, R.drawable.widget_area_corner_radius_0);
                    break;
                case 1:
                    views.setImageViewResource(R.id.imageViewTitleForTitleStyleCenteredTitle, R.drawable.widget_title_corner_radius_1);
                    break;
                case 2:
                    views.setImageViewResource(R.id.imageViewTitleForTitleStyleCenteredTitle, R.drawable.widget_title_corner_radius_2);
                    break;
                case 3:
                    views.setImageViewResource(R.id.imageViewTitleForTitleStyleCenteredTitle, R.drawable.widget_title_corner_radius_3);
                    break;
                case 4:
                    views.setImageViewResource(R.id.imageViewTitleForTitleStyleCenteredTitle, R.drawable.widget_title_corner_radius_4);
                    break;
                default:
                    views.setImageViewResource(R.id.imageViewTitleForTitleStyleCenteredTitle, R.drawable.widget_title_corner_radius_5);
                    break;
            }
            views.setInt(R.id.imageViewTitleForTitleStyleCenteredTitle, "setColorFilter", colorFilterBackgroundOpacityVisibilityTitleArea);
            views.setInt(R.id.imageViewTitleForTitleStyleCenteredTitle, "setAlpha", colorAlphaBackgroundOpacityVisibilityTitleArea);
            // getMonthTitle receives a 1-based month, hence the + 1 on Calendar.MONTH, which
            // counts from 0.
            views.setTextViewText(R.id.textViewTitleForTitleStyleCenteredTitle, calendarHelper.getMonthTitle(currentDateCalendar.get(Calendar.YEAR), currentDateCalendar.get(Calendar.MONTH) + 1));
            views.setTextColor(R.id.textViewTitleForTitleStyleCenteredTitle, colorTitle);
            views.setImageViewResource(R.id.imageButtonPreviousMonthForTitleStyleCenteredTitle, R.drawable.left_arrow_for_app_widget_schedule);
            views.setInt(R.id.imageButtonPreviousMonthForTitleStyleCenteredTitle, "setColorFilter", colorTitleIcon);
            views.setInt(R.id.imageButtonPreviousMonthForTitleStyleCenteredTitle, "setAlpha", Color.alpha(colorTitleIcon));
            views.setImageViewResource(R.id.imageButtonNextMonthForTitleStyleCenteredTitle, R.drawable.right_arrow_for_app_widget_schedule);
            views.setInt(R.id.imageButtonNextMonthForTitleStyleCenteredTitle, "setColorFilter", colorTitleIcon);
            views.setInt(R.id.imageButtonNextMonthForTitleStyleCenteredTitle, "setAlpha", Color.alpha(colorTitleIcon));

            views.setViewVisibility(R.id.imageViewTitle, View.GONE);
            views.setViewVisibility(R.id.imageViewTitleForTitleStyleCenteredTitle, View.VISIBLE);
            views.setViewVisibility(R.id.linearLayoutTitleForTitleStyleCenteredTitle, View.VISIBLE);
            views.setViewVisibility(R.id.linearLayoutTitleForTitleStyleDefault, View.GONE);
        } else {
            switch (cornerRadius) {
                case 0:
                    views.setImageViewResource(R.id.imageViewTitle, R.drawable.widget_area_corner_radius_0);
                    break;
                case 1:
                    views.setImageViewResource(R.id.imageViewTitle, R.drawable.widget_title_corner_radius_1);
                    break;
                case 2:
                    views.setImageViewResource(R.id.imageViewTitle, R.drawable.widget_title_corner_radius_2);
                    break;
                case 3:
                    views.setImageViewResource(R.id.imageViewTitle, R.drawable.widget_title_corner_radius_3);
                    break;
                case 4:
                    views.setImageViewResource(R.id.imageViewTitle, R.drawable.widget_title_corner_radius_4);
                    break;
                default:
                    views.setImageViewResource(R.id.imageViewTitle, R.drawable.widget_title_corner_radius_5);
                    break;
            }
            views.setInt(R.id.imageViewTitle, "setColorFilter", colorFilterBackgroundOpacityVisibilityTitleArea);
            views.setInt(R.id.imageViewTitle, "setAlpha", colorAlphaBackgroundOpacityVisibilityTitleArea);
            views.setTextViewText(R.id.textViewTitle, calendarHelper.getMonthTitle(currentDateCalendar.get(Calendar.YEAR), currentDateCalendar.get(Calendar.MONTH) + 1));
            views.setTextColor(R.id.textViewTitle, colorTitle);
            views.setImageViewResource(R.id.imageButtonPreviousMonth, R.drawable.up_arrow_for_app_widget_schedule);
            views.setInt(R.id.imageButtonPreviousMonth, "setColorFilter", colorTitleIcon);
            views.setInt(R.id.imageButtonPreviousMonth, "setAlpha", Color.alpha(colorTitleIcon));
            views.setImageViewResource(R.id.imageButtonNextMonth, R.drawable.down_arrow_for_app_widget_schedule);
            views.setInt(R.id.imageButtonNextMonth, "setColorFilter", colorTitleIcon);
            views.setInt(R.id.imageButtonNextMonth, "setAlpha", Color.alpha(colorTitleIcon));

            views.setViewVisibility(R.id.imageViewTitle, View.VISIBLE);
            views.setViewVisibility(R.id.imageViewTitleForTitleStyleCenteredTitle, View.GONE);
            views.setViewVisibility(R.id.linearLayoutTitleForTitleStyleCenteredTitle, View.GONE);
            views.setViewVisibility(R.id.linearLayoutTitleForTitleStyleDefault, View.VISIBLE);
        }
        // Both title text views get the size regardless of style; the hidden one simply carries a
        // value it never shows.
        views.setFloat(R.id.textViewTitle, "setTextSize", textSizeTitle);
        views.setFloat(R.id.textViewTitleForTitleStyleCenteredTitle, "setTextSize", textSizeTitle);
        // Converts the first day of the week into grid columns, assuming Calendar's numbering of 1
        // (Sunday) to 7 (Saturday). With Sunday first (1), Sunday is column 0 and Saturday is
        // column 6. With Monday first (2), 1 - 2 = -1 wraps to 6 for Sunday, and 7 - 2 = 5 gives
        // Saturday. Saturday needs no wrap because 7 - n is never negative in that range.
        int firstDayOfWeek = calendarHelper.getFirstDayOfWeek();
        int sunIndex = 1 - firstDayOfWeek;
        if (sunIndex < 0)
            sunIndex = sunIndex + 7;
        int satIndex = 7 - firstDayOfWeek;

        // The week strip is emptied before seven labels are added, so repeated builds do not stack
        // labels. weekName needs at least seven entries ordered from firstDayOfWeek, since index i
        // is used directly as the column that sunIndex and satIndex refer to.
        views.removeAllViews(R.id.linearLayoutWeek);
        String[] weekName = calendarHelper.getWeekNames(firstDayOfWeek);
        for (int i = 0; i < 7; i++) {
            RemoteViews itemsViews = new RemoteViews(context.getPackageName(), R.layout.text_view_for_app_widget_schedule_monthly_week);

            if (i == sunIndex) { //일요일
                itemsViews.setTextColor(R.id.textView, colorWeekTitleSunday);
            } else if (i == satIndex) { //토요일
                itemsViews.setTextColor(R.id.textView, colorWeekTitleSaturday);
            } else { //일요일, 토요일만 아니면 됨
                itemsViews.setTextColor(R.id.textView, colorWeekTitle);
            }

            itemsViews.setTextViewText(R.id.textView, weekName[i]);
            itemsViews.setFloat(R.id.textView, "setTextSize", textSizeWeek);
            views.addView(R.id.linearLayoutWeek, itemsViews);
        }
        // A clone is passed so the grid code works on its own Calendar. currentDateCalendar is
        // read again below for the click intents and must still hold the shown month.
        fillCalendarGrid(context, (Calendar) currentDateCalendar.clone(), satIndex, sunIndex,
                colorAlphaOtherMonthBackgroundOpacityVisibility, colorFilterBackgroundOpacityVisibilityItemArea, colorAlphaBackgroundOpacityVisibilityItemArea,
                colorFilterBackgroundOpacityVisibilityTodayArea, colorAlphaBackgroundOpacityVisibilityTodayArea, views, widgetId);

        // A tap on the content body opens the main activity with both date extras set to the shown
        // month's date.
        Intent contentIntent = new Intent(context, Frank.class);
        contentIntent.putExtra("whereFrom", "fromMonthly");
        if (currentDateCalendar.get(Calendar.YEAR) == toDayCalendar.get(Calendar.YEAR) && currentDateCalendar.get(Calendar.MONTH) == toDayCalendar.get(Calendar.MONTH)) {
            contentIntent.putExtra("appWidgetSelectedDate", currentDateCalendar.getTimeInMillis());
            contentIntent.putExtra("appWidgetCurrentDate", currentDateCalendar.getTimeInMillis());
        } else {
            contentIntent.putExtra("appWidgetSelectedDate", currentDateCalendar.getTimeInMillis());
            contentIntent.putExtra("appWidgetCurrentDate", currentDateCalendar.getTimeInMillis());
        }
        // Request code -5 within this widget's block keeps this PendingIntent apart from the
        // per-cell ones, which use -7 and below.
        views.setOnClickPendingIntent(R.id.linearLayoutContentBody, PendingIntent.getActivity(context, getRequestCode(widgetId, -5), contentIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // The title text opens a date-picker activity with the widget id as an extra; its request
        // code -6 sits in the same per-widget block as the other activity intents.
        Intent datePickerIntent = new Intent(context, ActivityForLaunchDatePickerForAppWidgetMonthly.class);
        datePickerIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        PendingIntent datePickerPendingIntent = PendingIntent.getActivity(context, getRequestCode(widgetId, -6), datePickerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Click handlers go on the views of whichever title layout is visible, matching the
        // visibility choice made above for the same titleStyle.
        if (titleStyle == 1) {
            views.setOnClickPendingIntent(R.id.textViewTitleForTitleStyleCenteredTitle, datePickerPendingIntent);
            views.setOnClickPendingIntent(R.id.imageButtonPreviousMonthForTitleStyleCenteredTitle,
                    createWidgetPendingIntent(context, widgetId, "my.appWidget.action.PREVIOUS_DATE"));
            views.setOnClickPendingIntent(R.id.imageButtonNextMonthForTitleStyleCenteredTitle,
                    createWidgetPendingIntent(context, widgetId, "my.appWidget.action.NEXT_DATE"));
        } else {
            views.setOnClickPendingIntent(R.id.textViewTitle, datePickerPendingIntent);
            views.setOnClickPendingIntent(R.id.imageButtonPreviousMonth,
                    createWidgetPendingIntent(context, widgetId, "my.appWidget.action.PREVIOUS_DATE"));
            views.setOnClickPendingIntent(R.id.imageButtonNextMonth,
                    createWidgetPendingIntent(context, widgetId, "my.appWidget.action.NEXT_DATE"));
        }
        // A tap broadcasts TODAY to this provider, which makes onReceive store the first of the
        // current month for this widget and redraw it.
        views.setOnClickPendingIntent(R.id.imageViewToday, createWidgetPendingIntent(context, widgetId, "my.appWidget.action.TODAY"));

        // The settings PendingIntent uses widgetId minus a fixed constant as its request code, so
        // each widget has its own; setting_mode 0 is passed as an extra.
        Intent settingIntent = new Intent(context, ActivityForSettingAppWidgetMonthly.class);
        settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        settingIntent.putExtra("setting_mode", 0);
        views.setOnClickPendingIntent(R.id.imageViewSetting, PendingIntent.getActivity(context, widgetId - 192499, settingIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // The add screen follows the same currentCalendar preference that fillCalendarGrid reads
        // to choose the data source, so within a build the add button and the grid refer to the
        // same kind of calendar.
        Intent addIntent;
        if (context.getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("currentCalendar", 0) == 1) {
            addIntent = new Intent(context, AddTaskForGoogleCalendarMaterial.class);
        } else {
            addIntent = new Intent(context, AddTaskMaterial.class);
        }
        addIntent.putExtra("addOrModify", "add");
        // In the current month a new task defaults to today's date, and in any other month it
        // takes the day held in currentDateCalendar. formatDate receives 1-based months, hence
        // Calendar.MONTH + 1.
        if (currentDateCalendar.get(Calendar.YEAR) == toDayCalendar.get(Calendar.YEAR) && currentDateCalendar.get(Calendar.MONTH) == toDayCalendar.get(Calendar.MONTH)) {
            addIntent.putExtra("savedTaskDate", calendarHelper.formatDate(toDayCalendar.get(Calendar.YEAR), toDayCalendar.get(Calendar.MONTH) + 1, toDayCalendar.get(Calendar.DAY_OF_MONTH)));
        } else {
            addIntent.putExtra("savedTaskDate", calendarHelper.formatDate(currentDateCalendar.get(Calendar.YEAR), currentDateCalendar.get(Calendar.MONTH) + 1, currentDateCalendar.get(Calendar.DAY_OF_MONTH)));
        }
        addIntent.putExtra("fromAppWidget", true);
        // The add PendingIntent uses a different fixed offset from widgetId than the settings one,
        // so the two never share a request code for the same widget.
        views.setOnClickPendingIntent(R.id.imageViewAdd, PendingIntent.getActivity(context, widgetId - 1259010, addIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }

    /**
     * Dispatches to the Google or local filler based on the currentCalendar preference, then sets
     * the access notice. Both fillers add rows to views in place, so the returned object is the
     * same views that was passed in.
     */
    private RemoteViews fillCalendarGrid(Context context, Calendar currentDateCalendar, int satIndex, int sunIndex,
                                         int colorAlphaOtherMonthBackgroundOpacityVisibility, int colorFilterBackgroundOpacityVisibilityItemArea, int colorAlphaBackgroundOpacityVisibilityItemArea,
                                         int colorFilterBackgroundOpacityVisibilityTodayArea, int colorAlphaBackgroundOpacityVisibilityTodayArea, RemoteViews views, int widgetId) {
        if (context.getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("currentCalendar", 0) == 1) {
            fillGoogleCalendarGrid(context, (Calendar) currentDateCalendar.clone(), satIndex, sunIndex,
                    colorAlphaOtherMonthBackgroundOpacityVisibility, colorFilterBackgroundOpacityVisibilityItemArea, colorAlphaBackgroundOpacityVisibilityItemArea,
                    colorFilterBackgroundOpacityVisibilityTodayArea, colorAlphaBackgroundOpacityVisibilityTodayArea, views, widgetId);
        } else {
            fillLocalCalendarGrid(context, (Calendar) currentDateCalendar.clone(), satIndex, sunIndex,
                    colorAlphaOtherMonthBackgroundOpacityVisibility, colorFilterBackgroundOpacityVisibilityItemArea, colorAlphaBackgroundOpacityVisibilityItemArea,
                    colorFilterBackgroundOpacityVisibilityTodayArea, colorAlphaBackgroundOpacityVisibilityTodayArea, views, widgetId);
        }
        // The notice appears only in Google mode, and only when the value returned for
        // READ_CALENDAR is not PERMISSION_GRANTED. In every other case it is set to GONE
        // explicitly.
        if (context.getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("currentCalendar", 0) == 1) {
            if (android.support.v4.content.b_2.b(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                views.setViewVisibility(R.id.textViewCannotAccessGoogleCalendarTitle, View.VISIBLE);
                views.setTextColor(R.id.textViewCannotAccessGoogleCalendarTitle, colorItem);
                views.setTextViewText(R.id.textViewCannotAccessGoogleCalendarTitle, context.getResources().getString(R.string.cannot_access_google_calendar_title));
            } else {
                views.setViewVisibility(R.id.textViewCannotAccessGoogleCalendarTitle, View.GONE);
            }
        } else {
            views.setViewVisibility(R.id.textViewCannotAccessGoogleCalendarTitle, View.GONE);
        }
        return views;
    }

    /**
     * Attaches a tap on one cell that opens the main activity, with the cell's own date as
     * appWidgetCurrentDate and the shown month as appWidgetSelectedDate. The caller supplies a
     * distinct request code per cell. With FLAG_UPDATE_CURRENT a shared code would let the last
     * cell's extras replace the others'.
     */
    private void setCellClickIntent(Context context, RemoteViews views, long date, long selected, int requestCodeIndex) {
        Intent intent = new Intent(context, Frank.class);
        intent.putExtra("whereFrom", "fromMonthly");
        intent.putExtra("appWidgetCurrentDate", date);
        intent.putExtra("appWidgetSelectedDate", selected);
        views.setOnClickPendingIntent(R.id.linearLayoutCellBody, PendingIntent.getActivity(context, requestCodeIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Item text takes the Sunday color for type 1, which the fillers pass for holiday entries, and
     * the item color otherwise. Each switches to its adjacent-month variant when isAnotherMonth is
     * true.
     */
    private int getTextColorForDayType(int type, boolean isAnotherMonth) { //type: 0:일반 1:일요일
        switch (type) {
            case 1:
                return isAnotherMonth ? otherMonthColorSunday : colorSunday;
            default:
                return isAnotherMonth ? otherMonthColorItem : colorItem;
        }
    }

    /**
     * Fills the grid from MonthCalendarData's two lists: dayEvents, whose start and end columns
     * use ten units per day, and googleEvents, compared with plain day numbers. For each of the 42
     * cells it lists matching entries from both lists up to showItemsCount and colors the day
     * number. It also draws the today and per-cell backgrounds and shows either a lunar date or a
     * total count. itemsCount and itemsCountOfCurrentCell span both lists, so the limit and the
     * badge cover a cell's combined items.
     */
    private RemoteViews fillGoogleCalendarGrid(Context context, Calendar currentDateCalendar, int satIndex, int sunIndex,
                                               int colorAlphaOtherMonthBackgroundOpacityVisibility, int colorFilterBackgroundOpacityVisibilityItemArea, int colorAlphaBackgroundOpacityVisibilityItemArea,
                                               int colorFilterBackgroundOpacityVisibilityTodayArea, int colorAlphaBackgroundOpacityVisibilityTodayArea, RemoteViews views, int widgetId) {
        MonthCalendarData monthCalendarData = new MonthCalendarData(context, (Calendar) (currentDateCalendar.clone()));
        int itemsCount = 0, itemsCountOfCurrentCell = 0;
        boolean isHoliday = false;
        MonthDayMap monthDayMap = new MonthDayMap();
        int googleEventIndex = 0, dayEventIndex = 0;
        Calendar today = Calendar.getInstance();

        // calendar starts one month before the shown month and advances each time the grid reaches
        // a day numbered 1, so it names the month of the cell being drawn.
        Calendar calendar = (Calendar) currentDateCalendar.clone();
        calendar.add(Calendar.MONTH, -1);

        // days holds the 42 day numbers of the grid as strings, read by the row-major index month
        // * 7 + day; each entry must parse as an integer.
        String[] days = monthDayMap.getDays(context,
                currentDateCalendar.get(Calendar.YEAR),
                currentDateCalendar.get(Calendar.MONTH) + 1);
        boolean isAnotherMonth = true;

        // The outer counter walks the six grid rows and the inner one the seven columns; each row
        // becomes one row RemoteViews with separators between its cells.
        for (int month = 0; month < 6; month++) {
            RemoteViews calendarContentRowHeader = new RemoteViews(context.getPackageName(), R.layout.calendar_content_row_header);
            /* DAY */
            for (int day = 0; day < 7; day++) {
                RemoteViews calendarContentCell = new RemoteViews(context.getPackageName(), R.layout.calendar_content_cell);
                int justDay = Integer.parseInt(days[month * 7 + day]);

                // Suppose the shown month starts in the fourth column. Indices 0 to 2 hold the
                // previous month's last days and keep isAnotherMonth true. Index 3 holds 1, which
                // moves calendar to the shown month and sets isAnotherMonth false. The next 1
                // after the last day moves it on and sets isAnotherMonth true again. Comparing
                // only the month is enough because calendar never gets more than one month away
                // from the shown one.
                if (justDay == 1) {
                    calendar.add(Calendar.MONTH, 1);
                    isAnotherMonth = calendar.get(Calendar.MONTH) != currentDateCalendar.get(Calendar.MONTH);
                }
                // The day number is scaled by ten to compare with the dayEvents bounds, so this
                // day covers the half-open range from currentJulianDayX10 up to
                // currentJulianDayX10 + 10.
                int currentJulianDay = calendarHelper.getJulianDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, justDay);
                int currentJulianDayX10 = currentJulianDay * 10;
                Log.d("currentJulianDayX10", "currentJulianDayX10: " + currentJulianDayX10 + " date: " + calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1) + "-" + justDay);
                calendarContentCell.setTextViewText(R.id.textViewDay, Integer.toString(justDay));
                calendarContentCell.setFloat(R.id.textViewDay, "setTextSize", textSizeDay);

                /* SCHEDULE */
                // the next cell resumes scanning after the leading items that end on this day
                int nextDayEventIndex = dayEventIndex;
                for (; dayEventIndex < monthCalendarData.dayEvents.size(); dayEventIndex++) {
                    Log.d("currentJulianDayX10", "text: " + monthCalendarData.dayEvents.get(dayEventIndex)[1] + " start julian: " + monthCalendarData.dayEvents.get(dayEventIndex)[3] + " end julian: " + monthCalendarData.dayEvents.get(dayEventIndex)[4]);
                    // An entry is listed when it starts before this day ends and ends at or after
                    // this day starts. With currentJulianDayX10 = 500, an entry from 495 to 503
                    // matches (495 < 510 and 503 >= 500). An entry from 510 to 520 does not,
                    // because it begins where the next day begins. The loop runs to the end of the
                    // list instead of stopping at the first later entry.
                    if (Integer.parseInt(monthCalendarData.dayEvents.get(dayEventIndex)[3]) < currentJulianDayX10 + 10 && Integer.parseInt(monthCalendarData.dayEvents.get(dayEventIndex)[4]) >= currentJulianDayX10) {
                        RemoteViews secondView = new RemoteViews(context.getPackageName(), R.layout.calendar_content_item);

                        // Column 0 holds a category code. S entries get a colored rank bar, V
                        // entries mark a holiday and take the Sunday text color, and other codes
                        // get the item color without a bar color set here.
                        switch (monthCalendarData.dayEvents.get(dayEventIndex)[0]) {
                            case "S":
                                secondView.setInt(R.id.frameLayoutRank, "setBackgroundColor", getCategoryColor("S", isAnotherMonth));
                                secondView.setTextColor(R.id.textView, getTextColorForDayType(0, isAnotherMonth));
                                break;
                            case "V":
                                isHoliday = true;
                                secondView.setTextColor(R.id.textView, getTextColorForDayType(1, isAnotherMonth));
                                break;
                            default:
                                secondView.setTextColor(R.id.textView, getTextColorForDayType(0, isAnotherMonth));
                                break;
                        }

                        // Entries beyond showItemsCount are still counted in itemsCount but get no
                        // view, so the badge further down can report how many exist in total.
                        if (itemsCountOfCurrentCell < this.showItemsCount) {
                            secondView.setTextViewText(R.id.textView, monthCalendarData.dayEvents.get(dayEventIndex)[1]);
                            secondView.setFloat(R.id.textView, "setTextSize", textSizeItem);
                            calendarContentCell.addView(R.id.linearLayoutItemBody, secondView);
                            itemsCountOfCurrentCell++;
                        }
                        if (nextDayEventIndex == dayEventIndex && Integer.parseInt(monthCalendarData.dayEvents.get(dayEventIndex)[4]) < currentJulianDayX10 + 10) {
                            nextDayEventIndex++;
                        }
                        itemsCount++;
                    }
                }
                // A holiday entry anywhere in the cell paints the day number in the Sunday color
                // whatever its column. The flag is cleared at once because it is shared across
                // cells and would otherwise carry into the next day.
                if (isHoliday) {
                    calendarContentCell.setTextColor(R.id.textViewDay, getDayColor(1, isAnotherMonth));
                    isHoliday = false;
                } else {
                    if (day == sunIndex) { //일요일
                        calendarContentCell.setTextColor(R.id.textViewDay, getDayColor(1, isAnotherMonth));
                    } else if (day == satIndex) { //토요일
                        calendarContentCell.setTextColor(R.id.textViewDay, getDayColor(2, isAnotherMonth));
                    } else { //일요일, 토요일만 아니면 됨
                        calendarContentCell.setTextColor(R.id.textViewDay, getDayColor(0, isAnotherMonth));
                    }
                }

                /* TODAY */
                //현재날짜, 즉 오늘날짜인지 여부
                if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH) && justDay == today.get(Calendar.DAY_OF_MONTH)) {
                    // Grid index 35 is the bottom-left cell and 41 the bottom-right one, so only
                    // these get drawables with a rounded lower corner matching cornerRadius; other
                    // cells use the square drawable. In this branch today's cell always gets a
                    // visible background with the today-area tint, even when independenceCell is
                    // 0.
                    if (month * 7 + day == 35) {
                        calendarContentCell.setViewVisibility(R.id.imageViewCell, View.VISIBLE);
                        switch (cornerRadius) {
                            case 0:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_area_corner_radius_0);
                                break;
                            case 1:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_1);
                                break;
                            case 2:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_2);
                                break;
                            case 3:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_3);
                                break;
                            case 4:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_4);
                                break;
                            default:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_5);
                                break;
                        }
                        calendarContentCell.setInt(R.id.imageViewCell, "setColorFilter", colorFilterBackgroundOpacityVisibilityTodayArea);
                    } else if (month * 7 + day == 41) {
                        calendarContentCell.setViewVisibility(R.id.imageViewCell, View.VISIBLE);
                        switch (cornerRadius) {
                            case 0:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_area_corner_radius_0);
                                break;
                            case 1:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_1);
                                break;
                            case 2:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_2);
                                break;
                            case 3:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_3);
                                break;
                            case 4:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_4);
                                break;
                            default:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_5);
                                break;
                        }
                        calendarContentCell.setInt(R.id.imageViewCell, "setColorFilter", colorFilterBackgroundOpacityVisibilityTodayArea);
                    } else {
                        calendarContentCell.setViewVisibility(R.id.imageViewCell, View.VISIBLE);
                        calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_area_corner_radius_0);
                        calendarContentCell.setInt(R.id.imageViewCell, "setColorFilter", colorFilterBackgroundOpacityVisibilityTodayArea);
                    }
                    if (isAnotherMonth) {
                        calendarContentCell.setInt(R.id.imageViewCell, "setAlpha", colorAlphaBackgroundOpacityVisibilityTodayArea);
                    } else {
                        calendarContentCell.setInt(R.id.imageViewCell, "setAlpha", colorAlphaBackgroundOpacityVisibilityTodayArea);
                    }
                } else if (independenceCell == 1) {
                    // When cells draw their own backgrounds, cells other than today use the
                    // item-area tint with the same corner rules as the today branch.
                    if (month * 7 + day == 35) {
                        calendarContentCell.setViewVisibility(R.id.imageViewCell, View.VISIBLE);
                        switch (cornerRadius) {
                            case 0:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_area_corner_radius_0);
                                break;
                            case 1:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_1);
                                break;
                            case 2:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_2);
                                break;
                            case 3:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_3);
                                break;
                            case 4:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_4);
                                break;
                            default:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_5);
                                break;
                        }
                        calendarContentCell.setInt(R.id.imageViewCell, "setColorFilter", colorFilterBackgroundOpacityVisibilityItemArea);
                    } else if (month * 7 + day == 41) {
                        calendarContentCell.setViewVisibility(R.id.imageViewCell, View.VISIBLE);
                        switch (cornerRadius) {
                            case 0:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_area_corner_radius_0);
                                break;
                            case 1:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_1);
                                break;
                            case 2:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_2);
                                break;
                            case 3:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_3);
                                break;
                            case 4:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_4);
                                break;
                            default:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_5);
                                break;
                        }
                        calendarContentCell.setInt(R.id.imageViewCell, "setColorFilter", colorFilterBackgroundOpacityVisibilityItemArea);
                    } else {
                        calendarContentCell.setViewVisibility(R.id.imageViewCell, View.VISIBLE);
                        calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_area_corner_radius_0);
                        calendarContentCell.setInt(R.id.imageViewCell, "setColorFilter", colorFilterBackgroundOpacityVisibilityItemArea);
                    }
                    // Cells of adjacent months take the separately derived other-month alpha,
                    // which can differ from the alpha used for the shown month.
                    if (isAnotherMonth) {
                        calendarContentCell.setInt(R.id.imageViewCell, "setAlpha", colorAlphaOtherMonthBackgroundOpacityVisibility);
                    } else {
                        calendarContentCell.setInt(R.id.imageViewCell, "setAlpha", colorAlphaBackgroundOpacityVisibilityItemArea);
                    }
                }

                /* GOOGLE CALENDAR SCHEDULE */
                int nextGoogleEventIndex = googleEventIndex;
                for (; googleEventIndex < monthCalendarData.googleEvents.size(); googleEventIndex++) {
                    // Google entries are matched on plain day numbers with inclusive bounds, so an
                    // entry from day 100 to day 102 appears in the cells for 100, 101 and 102.
                    // Only entries whose third column equals "0" are listed.
                    if (Integer.parseInt(monthCalendarData.googleEvents.get(googleEventIndex)[3]) <= currentJulianDay && Integer.parseInt(monthCalendarData.googleEvents.get(googleEventIndex)[4]) >= currentJulianDay && monthCalendarData.googleEvents.get(googleEventIndex)[2].equals("0")) {
                        RemoteViews secondView = new RemoteViews(context.getPackageName(), R.layout.calendar_content_item);
                        // The rank bar uses the color chosen by the first character of column 0,
                        // with the font and icon opacity applied on top.
                        secondView.setInt(R.id.frameLayoutRank, "setBackgroundColor", colorHelper.applyOpacity(getCategoryColor(monthCalendarData.googleEvents.get(googleEventIndex)[0], isAnotherMonth), opacityFontAndIcon));
                        // With useGoogleCalendarColor set, the text color comes from column 5
                        // parsed as an int color. For adjacent months it first goes through
                        // toAnotherMonthColor, then both cases get the same opacity. Without the
                        // flag, the text uses the theme's item color, as local entries do.
                        if (useGoogleCalendarColor) {
                            if (!isAnotherMonth) {
                                secondView.setTextColor(R.id.textView, colorHelper.applyOpacity(Integer.parseInt(monthCalendarData.googleEvents.get(googleEventIndex)[5]), opacityFontAndIcon));
                            } else {
                                secondView.setTextColor(R.id.textView,
                                        colorHelper.applyOpacity(
                                                colorHelper.toAnotherMonthColor(Integer.parseInt(monthCalendarData.googleEvents.get(googleEventIndex)[5]), Color.alpha(Integer.parseInt(monthCalendarData.googleEvents.get(googleEventIndex)[5]))),
                                                opacityFontAndIcon
                                        )
                                );
                            }
                        } else {
                            secondView.setTextColor(R.id.textView, getTextColorForDayType(0, isAnotherMonth));
                        }
                        // The same per-cell counter limits both lists, so day entries listed first
                        // use up the budget before Google entries get any room.
                        if (itemsCountOfCurrentCell < this.showItemsCount) {
                            secondView.setTextViewText(R.id.textView, monthCalendarData.googleEvents.get(googleEventIndex)[1]);
                            secondView.setFloat(R.id.textView, "setTextSize", textSizeItem);
                            calendarContentCell.addView(R.id.linearLayoutItemBody, secondView);
                            itemsCountOfCurrentCell++;
                        }
                        if (Integer.parseInt(monthCalendarData.googleEvents.get(googleEventIndex)[4]) < currentJulianDay) {
                            nextGoogleEventIndex++;
                        }
                        itemsCount++;
                    }
                }

                calendarContentRowHeader.addView(R.id.linearLayout, calendarContentCell);

                // A vertical separator follows each column except the last, six per row. It is
                // always added and only its visibility follows visibilityLineVertical, so each
                // row's children are the same either way.
                if (day != 6) {
                    RemoteViews anotherView = new RemoteViews(context.getPackageName(), R.layout.calendar_content_split_vertical);
                    anotherView.setInt(R.id.linearLayout, "setBackgroundColor", colorLineSplit);
                    anotherView.setViewVisibility(R.id.linearLayout, visibilityLineVertical == 1 ? View.VISIBLE : View.GONE);
                    calendarContentRowHeader.addView(R.id.linearLayout, anotherView);
                }

                /* LUNAR AND ITEMS COUNT */
                Calendar c;
                Log.d("itemsCountOfCurrentCell", "itemsCountOfCurrentCell: " + itemsCount + " day: " + justDay);
                // When the cell's combined total stays within showItemsCount, a lunar date may be
                // shown. Otherwise the lunar label is hidden and a badge shows the total.
                // itemsCount includes entries that got no view.
                if(itemsCount <= this.showItemsCount) {
                    // Lunar dates are drawn only when the configured locale string starts with ko;
                    // for other locales this label is left as the layout defines it.
                    if (context.getResources().getConfiguration().locale.toString().substring(0, 2).equals("ko")) {

                        boolean isSolarLeapMonth = false, canShowLunarDate = false;
                        c = (Calendar) currentDateCalendar.clone();
                        // c is derived from the shown month using the cell's position relative to
                        // monthDayMap.firstDayIndex and daysInMonth, not from calendar. Leading
                        // cells therefore convert with the previous month and trailing cells with
                        // the next.
                        if (month * 7 + day < monthDayMap.firstDayIndex) {
                            c.add(Calendar.MONTH, -1);
                        } else if (month * 7 + day >= monthDayMap.firstDayIndex + monthDayMap.daysInMonth) {
                            c.add(Calendar.MONTH, 1);
                        }
                        int solarYear = c.get(Calendar.YEAR);
                        int solarMonth = c.get(Calendar.MONTH) + 1;
                        int solarDay = Integer.parseInt(days[month * 7 + day]);
                        CalendarConverter lunarDate = CalendarConverter.fromSolar(solarYear, solarMonth, solarDay);
                        // Only lunar days that are multiples of five, plus day 1, get a label. Day
                        // 15 qualifies through the modulo test, day 1 through the equality test,
                        // and day 7 through neither.
                        if (lunarDate.getDay() % 5 == 0) {
                            isSolarLeapMonth = lunarDate.isLeapMonth();
                            canShowLunarDate = true;
                        }
                        if (lunarDate.getDay() == 1) {
                            canShowLunarDate = true;
                            if (lunarDate.isLeapMonth()) {
                                isSolarLeapMonth = true;
                            }
                        }
                        if (canShowLunarDate) {
                            calendarContentCell.setViewVisibility(R.id.textViewLunarDate, View.VISIBLE);

                            if (month * 7 + day >= monthDayMap.firstDayIndex && month * 7 + day < monthDayMap.firstDayIndex + monthDayMap.daysInMonth) {
                                calendarContentCell.setTextColor(R.id.textViewLunarDate, colorLunarDate);
                            } else {
                                calendarContentCell.setTextColor(R.id.textViewLunarDate, otherMonthColorLunar);
                            }
                            // A leap lunar month is marked by underlining the month and day
                            // through HTML; otherwise plain text such as 3.15 is set.
                            if (isSolarLeapMonth) {
                                calendarContentCell.setTextViewText(R.id.textViewLunarDate, Html.fromHtml("<u>" + lunarDate.getMonth() + "." + lunarDate.getDay() + "</u>"));
                                calendarContentCell.setFloat(R.id.textViewLunarDate, "setTextSize", textSizeLunar);
                            } else {
                                calendarContentCell.setTextViewText(R.id.textViewLunarDate, lunarDate.getMonth() + "." + lunarDate.getDay());
                                calendarContentCell.setFloat(R.id.textViewLunarDate, "setTextSize", textSizeLunar);
                            }
                        }
                    }
                } else {
                    // The badge replaces the lunar label and uses the lunar colors and size; its
                    // two separator lines take the split-line color so they match the grid lines.
                    calendarContentCell.setViewVisibility(R.id.textViewLunarDate, View.GONE);
                    calendarContentCell.setViewVisibility(R.id.relativeLayoutItemsCount, View.VISIBLE);
                    if(month * 7 + day >= monthDayMap.firstDayIndex && month * 7 + day < monthDayMap.firstDayIndex + monthDayMap.daysInMonth) {
                        calendarContentCell.setTextColor(R.id.textViewItemsCount, colorLunarDate);
                    } else {
                        calendarContentCell.setTextColor(R.id.textViewItemsCount, otherMonthColorLunar);
                    }
                    calendarContentCell.setTextViewText(R.id.textViewItemsCount, Integer.toString(itemsCount));
                    calendarContentCell.setFloat(R.id.textViewItemsCount, "setTextSize", textSizeLunar);
                    calendarContentCell.setInt(R.id.imageViewLeftSplitOfItemsCount, "setBackgroundColor", colorLineSplit);
                    calendarContentCell.setInt(R.id.imageViewBottomSplitOfItemsCount, "setBackgroundColor", colorLineSplit);
                }

                /* CELL CLICK INTENT */
                calendar.set(Calendar.DATE, justDay);
                // Setting DATE makes calendar name this cell's date for the click extras. The
                // request code number shrinks with the cell index, so the cell at index 17 passes
                // -24 to getRequestCode.
                setCellClickIntent(context, calendarContentCell, calendar.getTimeInMillis(), currentDateCalendar.getTimeInMillis(), getRequestCode(widgetId, -7 - (month * 7 + day)));

                // Counters restart for the next cell, and the two scan positions return to the
                // values recorded before this cell's loops, so the next cell scans again from the
                // first entry that may still apply.
                itemsCount = 0;
                itemsCountOfCurrentCell = 0;
                dayEventIndex = nextDayEventIndex;
                googleEventIndex = nextGoogleEventIndex;
            }
            views.addView(R.id.linearLayoutContentBody, calendarContentRowHeader);
            // Horizontal separators go only between the six rows, five in all; like the vertical
            // ones they are always added, and only their visibility follows the setting.
            if (month != 5) {
                RemoteViews horizontalLine = new RemoteViews(context.getPackageName(), R.layout.calendar_content_split_horizontal);
                horizontalLine.setInt(R.id.linearLayout, "setBackgroundColor", colorLineSplit);
                horizontalLine.setViewVisibility(R.id.linearLayout, visibilityLineHorizontal == 1 ? View.VISIBLE : View.GONE);
                views.addView(R.id.linearLayoutContentBody, horizontalLine);
            }
        }
        return views;
    }

    /**
     * Rebuilds one widget and pushes it; the navigation actions use this so only the widget whose
     * button was tapped is redrawn.
     */
    private void updateWidget(Context context, int widgetId) {
        RemoteViews views = buildWidgetViews(context, widgetId);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * Fills the grid from local tasks. contents is read through one cursor i that only moves
     * forward, so rows must be ordered the way the grid is walked. A row that does not match the
     * current cell blocks all later rows until some cell matches it. Unlike the Google filler, the
     * item counters are local to each cell, and hidden rows are not counted at all.
     */
    private RemoteViews fillLocalCalendarGrid(Context context, Calendar currentDateCalendar, int satIndex, int sunIndex,
                                              int colorAlphaOtherMonthBackgroundOpacityVisibility, int colorFilterBackgroundOpacityVisibilityItemArea, int colorAlphaBackgroundOpacityVisibilityItemArea,
                                              int colorFilterBackgroundOpacityVisibilityTodayArea, int colorAlphaBackgroundOpacityVisibilityTodayArea, RemoteViews views, int widgetId) {
        String[][] contents = new MonthCalendarData(context, currentDateCalendar).contents;
        boolean isHoliday = false;
        MonthDayMap monthDayMap = new MonthDayMap();
        int i = 0;

        // A null contents array is treated as empty, so the grid is still drawn with day numbers
        // and backgrounds but no items.
        int c_len;
        if (contents != null) {
            c_len = contents.length;
        } else {
            c_len = 0;
        }

        Calendar today = Calendar.getInstance();

        Calendar calendar = (Calendar) currentDateCalendar.clone();
        calendar.add(Calendar.MONTH, -1);
        String[] days = monthDayMap.getDays(context,
                currentDateCalendar.get(Calendar.YEAR),
                currentDateCalendar.get(Calendar.MONTH) + 1);
        boolean isAnotherMonth = true;

        // The row and column walk, the month advance on each day numbered 1, and isAnotherMonth
        // behave as in the Google filler.
        for (int month = 0; month < 6; month++) {
            RemoteViews calendarContentRowHeader = new RemoteViews(context.getPackageName(), R.layout.calendar_content_row_header);

            /* DAY */
            for (int day = 0; day < 7; day++) {
                RemoteViews calendarContentCell = new RemoteViews(context.getPackageName(), R.layout.calendar_content_cell);
                int justDay = Integer.parseInt(days[month * 7 + day]);

                if (justDay == 1) {
                    calendar.add(Calendar.MONTH, 1);
                    isAnotherMonth = calendar.get(Calendar.MONTH) != currentDateCalendar.get(Calendar.MONTH);
                }
                // itemCount limits the item views added to this cell, and totalItemCount decides
                // between the lunar label and the count badge.
                int itemCount = 0;
                int totalItemCount = 0;

                /* TODAY */
                //현재날짜, 즉 오늘날짜인지 여부
                if (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH) && justDay == today.get(Calendar.DAY_OF_MONTH)) {
                    // Today and per-cell backgrounds follow the same rules as the Google filler,
                    // with rounded drawables only at the bottom corner indices 35 and 41.
                    if (month * 7 + day == 35) {
                        calendarContentCell.setViewVisibility(R.id.imageViewCell, View.VISIBLE);
                        switch (cornerRadius) {
                            case 0:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_area_corner_radius_0);
                                break;
                            case 1:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_1);
                                break;
                            case 2:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_2);
                                break;
                            case 3:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_3);
                                break;
                            case 4:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_4);
                                break;
                            default:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_5);
                                break;
                        }
                        calendarContentCell.setInt(R.id.imageViewCell, "setColorFilter", colorFilterBackgroundOpacityVisibilityTodayArea);
                    } else if (month * 7 + day == 41) {
                        calendarContentCell.setViewVisibility(R.id.imageViewCell, View.VISIBLE);
                        switch (cornerRadius) {
                            case 0:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_area_corner_radius_0);
                                break;
                            case 1:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_1);
                                break;
                            case 2:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_2);
                                break;
                            case 3:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_3);
                                break;
                            case 4:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_4);
                                break;
                            default:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_5);
                                break;
                        }
                        calendarContentCell.setInt(R.id.imageViewCell, "setColorFilter", colorFilterBackgroundOpacityVisibilityTodayArea);
                    } else {
                        calendarContentCell.setViewVisibility(R.id.imageViewCell, View.VISIBLE);
                        calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_area_corner_radius_0);
                        calendarContentCell.setInt(R.id.imageViewCell, "setColorFilter", colorFilterBackgroundOpacityVisibilityTodayArea);
                    }
                    if (isAnotherMonth) {
                        calendarContentCell.setInt(R.id.imageViewCell, "setAlpha", colorAlphaBackgroundOpacityVisibilityTodayArea);
                    } else {
                        calendarContentCell.setInt(R.id.imageViewCell, "setAlpha", colorAlphaBackgroundOpacityVisibilityTodayArea);
                    }
                } else if (independenceCell == 1) {
                    if (month * 7 + day == 35) {
                        calendarContentCell.setViewVisibility(R.id.imageViewCell, View.VISIBLE);
                        switch (cornerRadius) {
                            case 0:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_area_corner_radius_0);
                                break;
                            case 1:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_1);
                                break;
                            case 2:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_2);
                                break;
                            case 3:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_3);
                                break;
                            case 4:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_4);
                                break;
                            default:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_left_corner_radius_5);
                                break;
                        }
                        calendarContentCell.setInt(R.id.imageViewCell, "setColorFilter", colorFilterBackgroundOpacityVisibilityItemArea);
                    } else if (month * 7 + day == 41) {
                        calendarContentCell.setViewVisibility(R.id.imageViewCell, View.VISIBLE);
                        switch (cornerRadius) {
                            case 0:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_area_corner_radius_0);
                                break;
                            case 1:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_1);
                                break;
                            case 2:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_2);
                                break;
                            case 3:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_3);
                                break;
                            case 4:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_4);
                                break;
                            default:
                                calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_item_cell_bottom_right_corner_radius_5);
                                break;
                        }
                        calendarContentCell.setInt(R.id.imageViewCell, "setColorFilter", colorFilterBackgroundOpacityVisibilityItemArea);
                    } else {
                        calendarContentCell.setViewVisibility(R.id.imageViewCell, View.VISIBLE);
                        calendarContentCell.setImageViewResource(R.id.imageViewCell, R.drawable.widget_area_corner_radius_0);
                        calendarContentCell.setInt(R.id.imageViewCell, "setColorFilter", colorFilterBackgroundOpacityVisibilityItemArea);
                    }
                    if (isAnotherMonth) {
                        calendarContentCell.setInt(R.id.imageViewCell, "setAlpha", colorAlphaOtherMonthBackgroundOpacityVisibility);
                    } else {
                        calendarContentCell.setInt(R.id.imageViewCell, "setAlpha", colorAlphaBackgroundOpacityVisibilityItemArea);
                    }
                }

                // contents are sorted by date; consume the entries that belong to this cell
                for (; i < c_len && Integer.parseInt(contents[i][0]) - 1 == calendar.get(Calendar.MONTH)
                        && days[month * 7 + day].equals(contents[i][1]); i++) {
                    Log.d("contens", "exist");
                    // Rows whose fifth column is "1" are consumed by the loop but neither drawn
                    // nor counted. The loop condition treats the first column as a 1-based month
                    // and compares the day as text. Both sides must therefore write the number the
                    // same way, for example 5 rather than 05.
                    if (!"1".equals(contents[i][4])) {
                        Log.d("contens", contents[i][3]);

                        RemoteViews secondView = new RemoteViews(context.getPackageName(), R.layout.calendar_content_item);
                        // The rank bar color comes from the category's first letter. A category
                        // outside S and A to E yields 0, a fully transparent bar.
                        secondView.setInt(R.id.frameLayoutRank, "setBackgroundColor", getCategoryColor(contents[i][2], isAnotherMonth));
                        if (contents[i][2].equals("V")) {
                            secondView.setTextColor(R.id.textView, getTextColorForDayType(1, isAnotherMonth));
                            isHoliday = true;
                        } else {
                            secondView.setTextColor(R.id.textView, getTextColorForDayType(0, isAnotherMonth));
                        }
                        if (itemCount < this.showItemsCount) {
                            secondView.setTextViewText(R.id.textView, contents[i][3]);
                            secondView.setFloat(R.id.textView, "setTextSize", textSizeItem);
                            calendarContentCell.addView(R.id.linearLayoutItemBody, secondView);
                            itemCount++;
                        }
                        totalItemCount++;
                    }
                }

                // A V row anywhere in the cell paints the day number in the Sunday color; the
                // shared flag is reset so the next cell starts clear.
                if (isHoliday) {
                    calendarContentCell.setTextColor(R.id.textViewDay, getDayColor(1, isAnotherMonth));
                    isHoliday = false;
                } else {
                    if (day == sunIndex) { //일요일
                        calendarContentCell.setTextColor(R.id.textViewDay, getDayColor(1, isAnotherMonth));
                    } else if (day == satIndex) { //토요일
                        calendarContentCell.setTextColor(R.id.textViewDay, getDayColor(2, isAnotherMonth));
                    } else { //일요일, 토요일만 아니면 됨
                        calendarContentCell.setTextColor(R.id.textViewDay, getDayColor(0, isAnotherMonth));
                    }
                }

                calendarContentCell.setTextViewText(R.id.textViewDay, Integer.toString(justDay));
                calendarContentCell.setFloat(R.id.textViewDay, "setTextSize", textSizeDay);
                // The cell is added to its row only after its items and day label are set.
                calendarContentRowHeader.addView(R.id.linearLayout, calendarContentCell);

                if (day != 6) {
                    RemoteViews anotherView = new RemoteViews(context.getPackageName(), R.layout.calendar_content_split_vertical);
                    anotherView.setInt(R.id.linearLayout, "setBackgroundColor", colorLineSplit);
                    anotherView.setViewVisibility(R.id.linearLayout, visibilityLineVertical == 1 ? View.VISIBLE : View.GONE);
                    calendarContentRowHeader.addView(R.id.linearLayout, anotherView);
                }

                Calendar c;
                // The threshold uses totalItemCount, which leaves out hidden rows. The lunar and
                // badge logic below matches the Google filler.
                if(totalItemCount <= this.showItemsCount) {
                    if (context.getResources().getConfiguration().locale.toString().substring(0, 2).equals("ko")) {

                        boolean isSolarLeapMonth = false, canShowLunarDate = false;
                        CalendarConverter lunarDate = new CalendarConverter();
                        c = (Calendar) currentDateCalendar.clone();
                        if (month * 7 + day < monthDayMap.firstDayIndex) {
                            c.add(Calendar.MONTH, -1);
                        } else if (month * 7 + day >= monthDayMap.firstDayIndex + monthDayMap.daysInMonth) {
                            c.add(Calendar.MONTH, 1);
                        }
                        int solarYear = c.get(Calendar.YEAR);
                        int solarMonth = c.get(Calendar.MONTH) + 1;
                        int solarDay = Integer.parseInt(days[month * 7 + day]);
                        lunarDate = CalendarConverter.fromSolar(solarYear, solarMonth, solarDay);
                        if (lunarDate.getDay() % 5 == 0) {
                            isSolarLeapMonth = lunarDate.isLeapMonth();
                            canShowLunarDate = true;
                        }
                        if (lunarDate.getDay() == 1) {
                            canShowLunarDate = true;
                            if (lunarDate.isLeapMonth()) {
                                isSolarLeapMonth = true;
                            }
                        }
                        if (canShowLunarDate) {
                            calendarContentCell.setViewVisibility(R.id.textViewLunarDate, View.VISIBLE);

                            if (month * 7 + day >= monthDayMap.firstDayIndex && month * 7 + day < monthDayMap.firstDayIndex + monthDayMap.daysInMonth) {
                                calendarContentCell.setTextColor(R.id.textViewLunarDate, colorLunarDate);
                            } else {
                                calendarContentCell.setTextColor(R.id.textViewLunarDate, otherMonthColorLunar);
                            }
                            if (isSolarLeapMonth) {
                                calendarContentCell.setTextViewText(R.id.textViewLunarDate, Html.fromHtml("<u>" + lunarDate.getMonth() + "." + lunarDate.getDay() + "</u>"));
                                calendarContentCell.setFloat(R.id.textViewLunarDate, "setTextSize", textSizeLunar);
                            } else {
                                calendarContentCell.setTextViewText(R.id.textViewLunarDate, lunarDate.getMonth() + "." + lunarDate.getDay());
                                calendarContentCell.setFloat(R.id.textViewLunarDate, "setTextSize", textSizeLunar);
                            }
                        }
                    }
                } else {
                    calendarContentCell.setViewVisibility(R.id.textViewLunarDate, View.GONE);
                    calendarContentCell.setViewVisibility(R.id.relativeLayoutItemsCount, View.VISIBLE);
                    if(month * 7 + day >= monthDayMap.firstDayIndex && month * 7 + day < monthDayMap.firstDayIndex + monthDayMap.daysInMonth) {
                        calendarContentCell.setTextColor(R.id.textViewItemsCount, colorLunarDate);
                    } else {
                        calendarContentCell.setTextColor(R.id.textViewItemsCount, otherMonthColorLunar);
                    }
                    calendarContentCell.setTextViewText(R.id.textViewItemsCount, Integer.toString(totalItemCount));
                    calendarContentCell.setFloat(R.id.textViewItemsCount, "setTextSize", textSizeLunar);
                    calendarContentCell.setInt(R.id.imageViewLeftSplitOfItemsCount, "setBackgroundColor", colorLineSplit);
                    calendarContentCell.setInt(R.id.imageViewBottomSplitOfItemsCount, "setBackgroundColor", colorLineSplit);
                }

                /* CELL CLICK INTENT */
                calendar.set(Calendar.DATE, justDay);
                // Uses the same per-cell request codes as the Google filler, so each cell keeps
                // its own date extras.
                setCellClickIntent(context, calendarContentCell, calendar.getTimeInMillis(), currentDateCalendar.getTimeInMillis(), getRequestCode(widgetId, -7 - (month * 7 + day)));
            }
            views.addView(R.id.linearLayoutContentBody, calendarContentRowHeader);
            if (month != 5) {
                RemoteViews horizontalLine = new RemoteViews(context.getPackageName(), R.layout.calendar_content_split_horizontal);
                horizontalLine.setInt(R.id.linearLayout, "setBackgroundColor", colorLineSplit);
                horizontalLine.setViewVisibility(R.id.linearLayout, visibilityLineHorizontal == 1 ? View.VISIBLE : View.GONE);
                views.addView(R.id.linearLayoutContentBody, horizontalLine);
            }
        }
        return views;
    }

    /**
     * Removes both the widget row and its style row. A later build for the same id would then
     * insert a fresh first-of-month row and find no custom style.
     */
    private void clearWidgetData(Context context, int widgetId) {
        WidgetDatabase.getInstance(context).deleteWidget(widgetId);
        WidgetDatabase.getInstance(context).deleteWidgetStyle(widgetId);
    }

    /**
     * Maps the first character of a category code to a color. In the shown month it returns the
     * unmodified defaultColor values, and in adjacent months the derived itemColor ones. Only the
     * first character counts, so SX behaves like S. An empty string or any other letter returns 0,
     * and a null argument throws on equals.
     */
    public int getCategoryColor(String category, boolean isAnotherMonth) {
        int cateColor = 0;
        if (!category.equals("")) {
            char caracter = category.toCharArray()[0];
            switch(caracter) {
                case 'S':
                    cateColor = isAnotherMonth ? itemColorS : defaultColorS;
                    break;
                case 'A':
                    cateColor = isAnotherMonth ? itemColorA : defaultColorA;
                    break;
                case 'B':
                    cateColor = isAnotherMonth ? itemColorB : defaultColorB;
                    break;
                case 'C':
                    cateColor = isAnotherMonth ? itemColorC : defaultColorC;
                    break;
                case 'D':
                    cateColor = isAnotherMonth ? itemColorD : defaultColorD;
                    break;
                case 'E':
                    cateColor = isAnotherMonth ? itemColorE : defaultColorE;
                    break;
            }
        }
        return cateColor;
    }

    /**
     * Only the base behavior runs, so a size change triggers no rebuild here.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Each deleted id has its widget and style rows removed through clearWidgetData.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.d("MyTag", "onDeleted");
        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];
            clearWidgetData(context, widgetId);
        }
    }

    /**
     * super.onReceive first lets AppWidgetProvider route the standard widget broadcasts to
     * onUpdate, onDeleted and its other callbacks. The switch then handles the custom actions sent
     * by the buttons built in buildWidgetViews, each carrying the widget id as an extra.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Calendar calendar = null;
        switch (intent.getAction()) {
            // An update broadcast that has extras refreshes every instance of this provider,
            // looked up by component name, not only the ids listed in the intent.
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE:
                if (intent.getExtras() != null) {

                    AppWidgetManager manager = AppWidgetManager.getInstance(context);
                    ComponentName thisAppWidget = new ComponentName(context.getPackageName(), WidgetCalendar_44.class.getName());
                    int[] appWidgetIds = manager.getAppWidgetIds(thisAppWidget);
                    onUpdate(context, manager, appWidgetIds);
                }
                break;

            // Moves one widget's stored month forward by one and redraws only that widget; when
            // the widget has no row, nothing is changed.
            case "my.appWidget.action.NEXT_DATE": //1.리시버에서 버튼클릭 시 받은 인텐트를 처리하여 아래와 같이 위젯의 텍스트를 변경시킴
                Log.d("hewoighew", "useGoogle: " + useGoogleCalendarColor);
                // The id defaults to 0, which equals INVALID_APPWIDGET_ID, so an intent without
                // the extra is ignored.
                int widgetId2 = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                if (widgetId2 != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    long dateMilli = 0;
                    Cursor dateCursor = WidgetDatabase.getInstance(context).getWidget(widgetId2);
                    if (dateCursor.getCount() > 0) {
                        dateMilli = dateCursor.getLong(dateCursor.getColumnIndexOrThrow("date"));
                        // A stored -1 is treated as no date and replaced with the first of the
                        // current month at midnight before stepping.
                        if (dateMilli == -1) {
                            calendar = Calendar.getInstance();
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            dateMilli = calendar.getTimeInMillis();
                        }
                        Calendar calendar_ = Calendar.getInstance();
                        calendar_.setTimeInMillis(dateMilli);
                        // Calendar.add clamps the day to the target month's length, so January 31
                        // plus one month becomes February 28 or 29. First-of-month dates, like
                        // those written elsewhere in this class, stay on the first.
                        calendar_.add(Calendar.MONTH, 1);
                        WidgetDatabase.getInstance(context).updateWidgetDate(widgetId2, calendar_.getTimeInMillis());
                        updateWidget(context, widgetId2);
                    }
                    dateCursor.close();
                }

                break;
            // Mirrors NEXT_DATE with a step of minus one month. Stepping back from January lands
            // in December of the previous year because Calendar.add carries into YEAR.
            case "my.appWidget.action.PREVIOUS_DATE":
                int widgetId4 = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                if (widgetId4 != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    long dateMilli = 0;
                    Cursor dateCursor = WidgetDatabase.getInstance(context).getWidget(widgetId4);
                    if (dateCursor.getCount() > 0) {
                        dateMilli = dateCursor.getLong(dateCursor.getColumnIndexOrThrow("date"));
                        if (dateMilli == -1) {
                            calendar = Calendar.getInstance();
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            dateMilli = calendar.getTimeInMillis();
                        }
                        Calendar calendar_ = Calendar.getInstance();
                        calendar_.setTimeInMillis(dateMilli);
                        calendar_.add(Calendar.MONTH, -1);
                        WidgetDatabase.getInstance(context).updateWidgetDate(widgetId4, calendar_.getTimeInMillis());
                        updateWidget(context, widgetId4);
                    }
                    dateCursor.close();
                }
                break;
            // Title taps are wired to the date-picker activity rather than to this action, so this
            // case does nothing.
            case "my.appWidget.action.CLICK_TITLE":
                break;
            // Stores the first of the current month at midnight without reading the old value,
            // then redraws this widget.
            case "my.appWidget.action.TODAY":
                int widgetId5 = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                if (widgetId5 != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    Calendar calendarForReset = Calendar.getInstance();
                    calendarForReset.set(Calendar.DAY_OF_MONTH, 1);
                    calendarForReset.set(Calendar.HOUR_OF_DAY, 0);
                    calendarForReset.set(Calendar.MINUTE, 0);
                    calendarForReset.set(Calendar.SECOND, 0);
                    calendarForReset.set(Calendar.MILLISECOND, 0);
                    WidgetDatabase.getInstance(context).updateWidgetDate(widgetId5, calendarForReset.getTimeInMillis());
                    updateWidget(context, widgetId5);
                }
                break;
        }
    }

    /**
     * Rebuilds and pushes each listed widget in turn. colorHelper is initialised with the context
     * first, because every color in the build passes through it.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("Loggggg", "onUpdate()");
        if (colorHelper == null) colorHelper = new ColorUtil();
        colorHelper.init(context);
        Log.d("Loggggg", "onUpdate() 1");
        final int N = appWidgetIds.length;
        Log.d("Loggggg", "onUpdate() 2");
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews remoteViews = buildWidgetViews(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            appWidgetManager.getAppWidgetInfo(appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
