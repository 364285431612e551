/*
 * Refreshes yearly home-screen calendar widgets, which can also show quarters or halves, as
 * background work. onHandleWork reads the widget ids from the intent and finds each widget's size,
 * using the saved calendar image's dimensions when the reported size is not positive. It then
 * loads the theme, or builds a default one, loads the day cells and task data, and passes them to
 * buildViews. buildViews tints the header and draws a ScheduleYearlyView off-screen to an image
 * file, which renderViewToWidget loads through Glide. It also adds one clickable cell per shown
 * month and pending intents for the header buttons. A progress bar is shown through a partial
 * update before this work and hidden after it.
 */
package my.appWidget.yearly

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.JobIntentService
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.AppWidgetTarget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.calendar3.AppWidgetSizes
import app.calendar3.captureViewBitmap
import app.calendar3.colorWithAlphaHexPair
import app.calendar3.colorWithAlphaPercent
import app.calendar3.formatCalendarDate
import app.calendar3.formatCalendarIso
import app.widget.db.ThemeInfo
import app.widget2.CalendarThemeProvider
import calendar.model.DayInfoForYearly
import calendarutil.getPeriodMonths
import my.Frank.R
import my.db.MyRoomDatabase
import my.frank.AddTaskMaterial
import my.Frank.Frank
import my.lab.AddScheduleForGoogleCalendarLab
import my.frank.schedule.yearly.view.ScheduleYearlyView
import pelvinor.YearlyCalendarLoader
import util.ScheduleUtils
import util.formatQuarterLabel
import widget.ThemeColor
import widget.WidgetUtils
import widget.getWidgetImagePath
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar

/**
 * onHandleWork runs on the JobIntentService worker thread, so the database reads, bitmap drawing
 * and file writes below stay off the main thread.
 */
class JobIntentServiceUpdateAppWidgetYearly : JobIntentService() {

    companion object {
        /**
         * Enqueues the provided work for this service.
         */
        fun enqueueWork(context: Context, intent: Intent) {
            // The application context is passed, and every enqueue uses the same job id, which
            // JobIntentService expects for one service class.
            JobIntentService.enqueueWork(
                context.applicationContext,
                JobIntentServiceUpdateAppWidgetYearly::class.java,
                23458,
                intent
            )
        }
    }

    /**
     * Builds the full RemoteViews for one widget. viewWidth and viewHeight are always positive
     * here, because onHandleWork only calls this after that check. It writes image files as a side
     * effect and returns the views for updateAppWidget.
     */
    private fun buildViews(
        context: Context,
        appWidgetId: Int,
        viewWidth: Int,
        viewHeight: Int,
        theme: ThemeInfo,
        items: List<DayInfoForYearly>
    ): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, R.layout.app_widget_yearly)
        val resources = context.resources
        val heightAppWidgetTitle = context.resources.getDimension(R.dimen.appWidgetTitleHeight)

        val calendarToday = Calendar.getInstance()
        val currentYear = calendarToday.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so January is 0.
        val currentJanuaryBased = calendarToday.get(Calendar.MONTH)
        val currentDay = calendarToday.get(Calendar.DAY_OF_MONTH)

        val mode: Int = theme.quarterMode
        val displayedYear = theme.selectedYear
        val displayedDecemberBased = theme.selectedQuarterIndex
        // Maps today's zero-based month onto the index scheme used by theme.selectedQuarterIndex
        // for this mode, so the two can be compared.
        val currentDecemberBasedForQuarterOrHalf = getPeriodMonths(currentJanuaryBased, mode)
        val pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        // Draws the header background image, sized to the widget width and the title-height
        // dimension, with the theme's corner radius, under the "header" prefix for this widget.
        val threeDots = ThemeColor(context)
        threeDots.setColorAndAttribute(theme.widgetCornerRadius)
        WidgetUtils.setWidgetImage(
            context,
            remoteViews,
            R.id.imageViewTitle,
            threeDots,
            viewWidth,
            heightAppWidgetTitle.toInt(),
            "header",
            appWidgetId
        )
        // The pair's first value is used as an image alpha and its second as a colour string for
        // Color.parseColor, so the tint and its transparency are applied separately.
        val titleColor = colorWithAlphaHexPair(theme.headerColor, theme.backgroundOpacity)
        val titleColorIndex = Color.parseColor(titleColor.second)
        val titleColorAlpha = titleColor.first
        remoteViews.setInt(R.id.imageViewTitle, "setColorFilter", titleColorIndex)
        WidgetUtils.setImageAlpha(remoteViews, R.id.imageViewTitle, titleColorAlpha)
        remoteViews.setTextViewText(
            R.id.textViewTitle,
            formatQuarterLabel(mode, displayedYear, displayedDecemberBased)
        )

        remoteViews.setTextColor(
            R.id.textViewTitle,
            colorWithAlphaPercent(theme.headerTextColor, theme.textAndIconOpacity)
        )

        // Today's period is already displayed exactly when both the year and the period index
        // match, for example the current year and the quarter that contains today. In that case
        // the Today button is removed.
        val visibility =
            if (displayedYear == currentYear && displayedDecemberBased == currentDecemberBasedForQuarterOrHalf)
                View.GONE
            else View.VISIBLE

        /** viewLineOfHeader */
        remoteViews.setInt(
            R.id.lineBottomOfHeader,
            "setBackgroundColor",
            colorWithAlphaPercent(theme.lineBottomOfHeaderColor, theme.lineOpacity)
        )
        val visibilityLineBottom = if (theme.showLineBottomOfHeader) {
            // A line colour of 0 (transparent) keeps the line's space but draws nothing. GONE
            // removes the space entirely.
            if (theme.lineBottomOfHeaderColor == 0) View.INVISIBLE else View.VISIBLE
        } else {
            View.GONE
        }

        remoteViews.setViewVisibility(R.id.imageViewToday, visibility)
        remoteViews.setViewVisibility(R.id.lineBottomOfHeader, visibilityLineBottom)


        // One tint for all five header icons. Its alpha channel (0–255), taken with Color.alpha,
        // is also applied as image alpha so the icons follow the text-and-icon opacity.
        val becauseAppWidgetOpacityIsMoreApp = colorWithAlphaPercent(theme.headerIconColor, theme.textAndIconOpacity)
        val becauseAppWidgetOpacityIsMoreAppArgb = Color.alpha(becauseAppWidgetOpacityIsMoreApp)

        remoteViews.setInt(R.id.imageViewToday, "setColorFilter", becauseAppWidgetOpacityIsMoreApp)
        WidgetUtils.setImageAlpha(remoteViews, R.id.imageViewToday, becauseAppWidgetOpacityIsMoreAppArgb)

        remoteViews.setInt(R.id.imageViewAdd, "setColorFilter", becauseAppWidgetOpacityIsMoreApp)
        WidgetUtils.setImageAlpha(remoteViews, R.id.imageViewAdd, becauseAppWidgetOpacityIsMoreAppArgb)

        remoteViews.setInt(
            R.id.imageViewPrevious,
            "setColorFilter",
            becauseAppWidgetOpacityIsMoreApp
        )
        WidgetUtils.setImageAlpha(remoteViews, R.id.imageViewPrevious, becauseAppWidgetOpacityIsMoreAppArgb)

        remoteViews.setInt(R.id.imageViewNext, "setColorFilter", becauseAppWidgetOpacityIsMoreApp)
        WidgetUtils.setImageAlpha(remoteViews, R.id.imageViewNext, becauseAppWidgetOpacityIsMoreAppArgb)

        remoteViews.setInt(
            R.id.imageViewSetting,
            "setColorFilter",
            becauseAppWidgetOpacityIsMoreApp
        )
        WidgetUtils.setImageAlpha(remoteViews, R.id.imageViewSetting, becauseAppWidgetOpacityIsMoreAppArgb)


        /** ScheduleYearlyView */
        val scheduleYearlyView = ScheduleYearlyView(context)
        // The view is set up for widget rendering and given its items before it is captured into a
        // bitmap below.
        scheduleYearlyView.includePaddingStartEndAndBottom = false
        scheduleYearlyView.scheduleYearlyTheme = theme
        scheduleYearlyView.appWidgetMode = true
        scheduleYearlyView.quarterMode = mode
        scheduleYearlyView.setItemsAndRefresh(items)

        // The capture can be null. Then nothing is compressed, but the stream still creates or
        // empties the file. This "view" file is the one whose bounds onHandleWork reads when the
        // widget size is unknown.
        val bitmap = scheduleYearlyView.captureViewBitmap(viewWidth, viewHeight)
        val bitmapFilePath = getWidgetImagePath(context, appWidgetId, "view")
        val fileOutputStream = FileOutputStream(bitmapFilePath)
        // WEBP_LOSSLESS only exists from API 30, so older devices write PNG instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            bitmap?.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, fileOutputStream)
        } else {
            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
        }
        fileOutputStream.flush()
        fileOutputStream.close()
        // Frees the bitmap's pixel memory once it has been written.
        bitmap?.recycle()

        // Captures the same view again and writes it to the same "view" path. Glide then loads it
        // into the calendar image with bottom corners rounded by the theme's corner radius.
        renderViewToWidget(
            context = context,
            view = scheduleYearlyView,
            width = viewWidth,
            height = viewHeight,
            appWidgetId = appWidgetId,
            viewId = R.id.imageViewScheduleYearlyView,
            remoteViews = remoteViews,
            additionalPrefix = "view",
            sizeDp = theme.widgetCornerRadius
        )


        /** each click area */
        val pair = ScheduleUtils.getGridSize(mode, resources.configuration.orientation) // <columns, months shown>

        // row is used below as the number of click cells to add, one per shown month, not as a row
        // count.
        val col = pair.first
        val row = pair.second

        // col chooses which grid holds the click cells. Any value other than 2, 3 or 4 falls back
        // to the plain grid.
        val viewGroupId = when(col) {
            2 -> R.id.gridLayoutClickArea2Col
            3 -> R.id.gridLayoutClickArea3Col
            4 -> R.id.gridLayoutClickArea4Col
            else -> R.id.gridLayoutClickArea
        }

        /** Before add childView, reset all */
        remoteViews.removeAllViews(R.id.gridLayoutClickArea)
        // All four grids are emptied, and only the one matching col is made visible, so no cells
        // from an earlier layout stay on screen.
        remoteViews.removeAllViews(R.id.gridLayoutClickArea2Col)
        remoteViews.removeAllViews(R.id.gridLayoutClickArea3Col)
        remoteViews.removeAllViews(R.id.gridLayoutClickArea4Col)
        remoteViews.setViewVisibility(R.id.gridLayoutClickArea, if(col <= 1) View.VISIBLE else View.GONE)
        remoteViews.setViewVisibility(R.id.gridLayoutClickArea2Col, if(col == 2) View.VISIBLE else View.GONE)
        remoteViews.setViewVisibility(R.id.gridLayoutClickArea3Col, if(col == 3) View.VISIBLE else View.GONE)
        remoteViews.setViewVisibility(R.id.gridLayoutClickArea4Col, if(col == 4) View.VISIBLE else View.GONE)

        // Each cell opens the main activity at the date of its month.
        for (index in 0 until row) {
            val remoteViewsGridItem = RemoteViews(context.packageName, R.layout.app_widget_grid_item)
            val intentForGridClickArea = Intent(context, Frank::class.java)

            // The cell date starts from now and is then overwritten. It uses the displayed year,
            // the month from getMonthForCell and today's day for the current month, otherwise day
            // 1. For example, if today is the 17th and this cell is the current month, the date is
            // the 17th.
            val gridCalendar = Calendar.getInstance()
            gridCalendar.set(Calendar.YEAR, displayedYear)

            val gridMonthDecember =
                ScheduleUtils.getMonthForCell(theme.quarterMode, displayedDecemberBased, index)
            gridCalendar.set(Calendar.MONTH, gridMonthDecember)

            if (ScheduleUtils.isCurrentMonth(currentYear, currentJanuaryBased, displayedYear, gridMonthDecember)) {
                gridCalendar.set(Calendar.DAY_OF_MONTH, currentDay)
            } else {
                gridCalendar.set(Calendar.DAY_OF_MONTH, 1)
            }
            intentForGridClickArea.putExtra("whereFrom", "fromMonthly")
            intentForGridClickArea.putExtra("appWidgetSelectedDate", gridCalendar.timeInMillis)

            // Both date extras carry the same millis.
            intentForGridClickArea.putExtra("appWidgetCurrentDate", gridCalendar.timeInMillis)

            remoteViewsGridItem.setOnClickPendingIntent(
                R.id.imageView,
                PendingIntent.getActivity(
                    context,
                    WidgetUtils.requestCode(appWidgetId, -7 - index),
                    intentForGridClickArea,
                    pendingIntentFlags
                )
            )
            remoteViews.addView(viewGroupId, remoteViewsGridItem)
        }

        // Tapping the title opens the date picker for this widget id.
        val intentForClickTitle = Intent(context, ActivityDatePickerForAppWidgetYearly::class.java)
        intentForClickTitle.putExtra("appWidgetId", appWidgetId)
        remoteViews.setOnClickPendingIntent(
            R.id.textViewTitle,
            PendingIntent.getActivity(
                context,
                WidgetUtils.requestCode(appWidgetId, -6),
                intentForClickTitle,
                pendingIntentFlags
            )
        )

        // The Today click is only attached while the button is visible.
        if (visibility == View.VISIBLE) {
            remoteViews.setOnClickPendingIntent(
                R.id.imageViewToday,
                WidgetUtils.actionPendingIntent(context, appWidgetId, "my.appWidget.action.TODAY")
            )
        }

        val spFromClicked = context.getSharedPreferences(
            "preference",
            Context.MODE_PRIVATE
        )
        val spCurrentCalendar =
            spFromClicked.getInt("currentCalendar", 0)
        // A stored "currentCalendar" of 1 opens the Google Calendar add screen. Any other value,
        // including the default 0, opens AddTaskMaterial.
        val intentForAddTask = if(spCurrentCalendar == 1) Intent(context, AddScheduleForGoogleCalendarLab::class.java)
            else Intent(context, AddTaskMaterial::class.java)

        intentForAddTask.putExtra("addOrModify", "add")
        // Same test as the Today button. When the current period is shown, the new task defaults
        // to today. Otherwise it defaults to day 1 of the first month the grid shows, from cell
        // index 0.
        if (displayedYear == currentYear && displayedDecemberBased == currentDecemberBasedForQuarterOrHalf) {
            intentForAddTask.putExtra("savedTaskDate", formatCalendarIso(calendarToday))
        } else {
            intentForAddTask.putExtra("savedTaskDate", formatCalendarDate(displayedYear, ScheduleUtils.getMonthForCell(mode, displayedDecemberBased, 0), 1))
        }
        intentForAddTask.putExtra("fromAppWidget", true)
        // The request code is offset from the widget id, which gives one add intent per widget.
        remoteViews.setOnClickPendingIntent(
            R.id.imageViewAdd,
            PendingIntent.getActivity(
                context,
                appWidgetId - 1259010,
                intentForAddTask,
                pendingIntentFlags
            )
        )
        // Previous and next send action strings built by WidgetUtils.actionPendingIntent for this
        // widget id, rather than opening an activity.
        remoteViews.setOnClickPendingIntent(
            R.id.imageViewPrevious,
            WidgetUtils.actionPendingIntent(context, appWidgetId, "my.appWidget.action.PREVIOUS_DATE")
        )
        remoteViews.setOnClickPendingIntent(
            R.id.imageViewNext,
            WidgetUtils.actionPendingIntent(context, appWidgetId, "my.appWidget.action.NEXT_DATE")
        )

        val intentForSetting = Intent(context, ActivityForSettingAppWidgetYearly::class.java)
        intentForSetting.putExtra("appWidgetId", appWidgetId)
        remoteViews.setOnClickPendingIntent(
            R.id.imageViewSetting,
            PendingIntent.getActivity(
                context,
                appWidgetId - 192499,
                intentForSetting,
                pendingIntentFlags
            )
        )

        // In the finished layout the title row is shown and the progress bar hidden, so the full
        // update never leaves the spinner on screen.
        remoteViews.setViewVisibility(R.id.layoutTitle, View.VISIBLE)
        remoteViews.setViewVisibility(R.id.progressBarLoading, View.GONE)
        return remoteViews
    }

    /**
     * Builds a fresh RemoteViews that changes only the progress bar. partiallyUpdateAppWidget
     * merges it into the current widget without replacing the other views.
     */
    private fun showLoading(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, visibility: Int) {
        val remoteViews = RemoteViews(context.packageName, R.layout.app_widget_yearly)
        remoteViews.setViewVisibility(R.id.progressBarLoading, visibility)
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews)
    }

    @SuppressLint("BinaryOperationInTimber")
    override fun onHandleWork(intent: Intent) {
        val context = this@JobIntentServiceUpdateAppWidgetYearly
        val appWidgetManager = AppWidgetManager.getInstance(this)
        // Without an "appWidgetIds" extra the array is null and no widget is updated.
        val appWidgetIds = intent.getIntArrayExtra("appWidgetIds")
        val yearlyUtil = YearlyCalendarLoader(context)
        appWidgetIds?.forEach { appWidgetId ->
            appWidgetManager.getAppWidgetOptions(appWidgetId)
            // The pair holds width and height. Either can be non-positive when no size is known
            // yet.
            val pair = AppWidgetSizes.getWidgetSize(context, appWidgetId)

            var widthDpAppWidget = pair.first
            var heightDpAppWidget = pair.second
            
            // Fallback: try to get size from existing background image file
            if (widthDpAppWidget <= 0 || heightDpAppWidget <= 0) {
                val bitmapFilePath = getWidgetImagePath(context, appWidgetId, "view")
                // inJustDecodeBounds reads only the image dimensions, with no pixel allocation. A
                // missing or unreadable file leaves outWidth and outHeight non-positive, so the
                // sizes stay unset.
                val bitmapOptions = BitmapFactory.Options().apply {
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeFile(bitmapFilePath, bitmapOptions)
                
                if (bitmapOptions.outWidth > 0 && bitmapOptions.outHeight > 0) {
                    widthDpAppWidget = bitmapOptions.outWidth
                    heightDpAppWidget = bitmapOptions.outHeight
                }
            }

            // Widgets whose size is still unknown are skipped this round.
            if (widthDpAppWidget > 0 && heightDpAppWidget > 0) {

                // runBlocking holds the worker thread until this widget is done, so widgets are
                // processed one after another in array order.
                runBlocking(Dispatchers.IO) {
                    // 1. Load Theme
                    // With no saved theme, a default is built for the current year.
                    val theme: ThemeInfo = MyRoomDatabase.getDatabase(context).getYearlyThemeDao().findByAppWidgetId(appWidgetId)
                        ?: CalendarThemeProvider(context).buildTheme(0, appWidgetId, 0, Calendar.getInstance().get(Calendar.YEAR), 0)
                    val year = theme.selectedYear
                    val month = theme.quarterMode
                    // Tasks are queried with theme.selectedQuarterIndex shifted by one, while
                    // buildViews receives it unchanged.
                    val displayedDecemberBased = theme.selectedQuarterIndex + 1

                    // Show loading indicator before heavy work
                    showLoading(context, appWidgetManager, appWidgetId, View.VISIBLE)

                    // 2. Load Data
                    val items = yearlyUtil.buildDayCells(context, year, month, displayedDecemberBased)

                    // 3. Prefetch tasks
                    yearlyUtil.loadCalendarData(context, items, year, month, displayedDecemberBased)

                    // 4. Build Views with proper theme
                    val remoteViews = buildViews(context, appWidgetId, widthDpAppWidget, heightDpAppWidget, theme, items)

                    // 5. Update Widget
                    appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
                    
                    // Hide loading indicator after work is done
                    showLoading(context, appWidgetManager, appWidgetId, View.GONE)
                }
            } else {
                // Size is still unknown: hide the loading indicator.
                showLoading(context, appWidgetManager, appWidgetId, View.GONE)
            }
        }
    }


    /**
     * Renders the view into a bitmap file and loads it into the widget with rounded bottom corners.
     */
    @Synchronized
    fun renderViewToWidget(
        context: Context,
        view: View,
        width: Int,
        height: Int,
        appWidgetId: Int,
        viewId: Int,
        remoteViews: RemoteViews,
        additionalPrefix: String,
        sizeDp: Int
    ) {
        // @Synchronized locks this service instance, so two calls cannot write and load the image
        // at the same time.
        val bitmap = view.captureViewBitmap(width, height)
        val bitmapFilePath = getWidgetImagePath(context, appWidgetId, additionalPrefix)
        val file = File(bitmapFilePath)
        // The file at this path is overwritten on each render.
        val fileOutputStream: FileOutputStream = file.outputStream()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            bitmap?.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, fileOutputStream)
        } else {
            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
        }
        fileOutputStream.flush()
        fileOutputStream.close()
        bitmap?.recycle()
        // Glide loads the bitmap back from the file's Uri.
        val uri = Uri.fromFile(file)

        // Converts the corner radius from dp to pixels. For example, 8 dp at a density of 2.0
        // gives 16 px.
        val sizeAsPixel = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            sizeDp.toFloat(),
            context.resources.displayMetrics
        )
        // The image is center-cropped to width × height. GranularRoundedCorners takes top-left,
        // top-right, bottom-right and bottom-left radii, so only the bottom corners are rounded.
        // Memory and disk caches are skipped because the same path holds a new image each time.
        // AppWidgetTarget pushes the loaded bitmap into viewId and updates appWidgetId when
        // loading finishes. That can happen after the caller's own updateAppWidget.
        Glide.with(context)
            .asBitmap()
            .apply(RequestOptions().override(width, height))
            .transforms(
                CenterCrop(),
                GranularRoundedCorners(
                    0f,
                    0f,
                    sizeAsPixel,
                    sizeAsPixel
                )
            )
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE) /** IMPORTANT: For bitmap saved locally and reload */
            .load(uri)
            .into(
                AppWidgetTarget(
                    context, /** 1st */
                    viewId,  /** 2nd */
                    remoteViews, /** 3rd */
                    appWidgetId
                )
            )
    }
}
