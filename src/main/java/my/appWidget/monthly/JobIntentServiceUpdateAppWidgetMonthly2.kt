/*
 * Rebuilds each requested monthly calendar widget in a background job. For every widget id in the
 * intent it works out a pixel size and shows a loading spinner, then loads the widget's theme and
 * renders the header, the day grid and the event text as images. It then wires the click targets
 * and pushes one full RemoteViews. The size comes from AppWidgetSizes, or else from the bounds of
 * the "view" image saved on an earlier run; a widget with no positive size is skipped. The theme's
 * selectedYear and 1-based selectedMonth decide both the drawn month and the extras put on every
 * intent.
 */
package my.appWidget.monthly

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.JobIntentService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import my.Frank.R
import my.db.MyRoomDatabase
import my.frank.AddTaskMaterial
import my.Frank.Frank
import my.lab.AddScheduleForGoogleCalendarLab
import my.frank.schedule.monthly.view.ScheduleMonthlyContentView
import my.frank.schedule.monthly.view.ScheduleMonthlyView
import my.frank.schedule.common.util.getDatesArray2
import my.frank.schedule.common.util.putItems2
import settings.ScheduleThemeProvider
import app.calendar3.AppWidgetSizes
import app.calendar3.DateTextFormatter
import app.calendar3.clearTimeOfDay
import app.calendar3.colorWithAlphaHexPair
import app.calendar3.colorWithAlphaPercent
import app.calendar3.formatCalendarDate
import app.calendar3.formatCalendarIso
import widget.HeaderView
import widget.WidgetUtils
import widget.getWidgetImagePath
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * JobIntentService calls onHandleWork on a worker thread, so the blocking database reads and
 * bitmap rendering below do not run on the main thread.
 */
class JobIntentServiceUpdateAppWidgetMonthly2 : JobIntentService() {

    companion object {}

    override fun onHandleWork(intent: Intent) {
        val appWidgetManager = AppWidgetManager.getInstance(this)
        // Without the ids extra there is nothing to update, so the job ends without touching any
        // widget.
        val appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS) ?: return

        for (appWidgetId in appWidgetIds) {
            appWidgetManager.getAppWidgetOptions(appWidgetId)
            val context = applicationContext

            // 0. サイズを取得
            val (widthPixel, heightPixel) = AppWidgetSizes.getWidgetSize(this, appWidgetId).let { (wPx, hPx) ->
                if (wPx <= 0 || hPx <= 0) {
                    // 取得できなければ前回保存した画像のサイズを使う
                    val opt = BitmapFactory.Options()
                    // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight
                    // and allocates no pixels. If the saved image cannot be decoded, those fields
                    // are not positive and the check below skips the widget.
                    opt.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(getWidgetImagePath(this, appWidgetId, "view"), opt)
                    opt.outWidth to opt.outHeight
                } else wPx to hPx
            }
            // A widget skipped here never shows the spinner, so its current content stays as it
            // was.
            if (widthPixel <= 0 || heightPixel <= 0) {
                continue
            }

            // 1. コルーチンで重い処理を開始
            runBlocking(Dispatchers.IO) {

                // ローディングアイコンを表示
                showLoadingIndicator(context, appWidgetManager, appWidgetId, View.VISIBLE)

                // 現在日時
                val calendar = Calendar.getInstance()
                // Calendar.MONTH is 0-based. These two values are compared later with the theme's
                // month after it is also shifted to 0-based.
                val currentYear = calendar.get(Calendar.YEAR)
                val currentMonth = calendar.get(Calendar.MONTH)

                // 2. データをロード
                val scheduleMonthlyTheme = MyRoomDatabase.getDatabase(context).getMonthlyThemeDao().getByAppWidgetIds(intArrayOf(appWidgetId)).let { list ->
                    if (list.isNotEmpty()) list.first() else ScheduleThemeProvider(context).createTheme(0, appWidgetId, currentYear, currentMonth, 1)
                }

                // RemoteViewsのテンプレートを読み込み
                val views = RemoteViews(context.packageName, R.layout.app_widget_monthly2)

                // ------------------------------------------------------------------------------------------
                // 3. カレンダーのタイトル部
                // ------------------------------------------------------------------------------------------
                views.setViewVisibility(R.id.layoutTitle, View.VISIBLE)

                val titleHeight = context.resources.getDimension(R.dimen.appWidgetTitleHeight)

                // PendingIntent のフラグ
                val pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

                // 3-1. タイトル部の背景(背景色)
                val headerView = HeaderView(context)
                headerView.setColorAndAttribute(scheduleMonthlyTheme)
                // getDimension returns pixels as a float, and toInt truncates it for the bitmap
                // height. The header image is as wide as the whole widget.
                WidgetUtils.setWidgetImage(context, views, R.id.imageViewTitle, headerView, widthPixel, titleHeight.toInt(), "header", appWidgetId)
                // || HeaderView のアルファ値
                val titleBackgroundAlphaPair = colorWithAlphaHexPair(scheduleMonthlyTheme.headerColor, scheduleMonthlyTheme.backgroundOpacity)
                // The pair from colorWithAlphaHexPair is used in two parts: second is a color
                // string parsed into the tint, and first is passed on as the image alpha.
                views.setInt(R.id.imageViewTitle, "setColorFilter", Color.parseColor(titleBackgroundAlphaPair.second))
                WidgetUtils.setImageAlpha(views, R.id.imageViewTitle, titleBackgroundAlphaPair.first)

                // 3-2. 年と月
                // 3-2-1. 設定に従って中央寄せか左寄せか
                val year = scheduleMonthlyTheme.selectedYear
                // The theme stores months 1-based, so a selectedMonth of 3 gives month 2 here, the
                // Calendar.MONTH value for March. formatYearMonth then receives month + 1 again.
                val month = scheduleMonthlyTheme.selectedMonth - 1
                val gravity = scheduleMonthlyTheme.headerStyle

                val titleTextViewId: Int
                val imageViewPreviousId: Int
                val imageViewNextId: Int
                // A headerStyle of 0 picks the left-aligned header, and any other value picks the
                // centered one. The three ids chosen here are used again for text color, tint and
                // click handlers, so both branches must set all of them.
                if (gravity == 0) {
                    // 左寄せ
                    views.setViewVisibility(R.id.layoutTitleAlignLeft, View.VISIBLE)
                    views.setViewVisibility(R.id.layoutTitleAlignCenter, View.GONE)
                    titleTextViewId = R.id.textViewTitleAlignLeft
                    imageViewPreviousId = R.id.imageViewPreviousAlignLeft
                    imageViewNextId = R.id.imageViewNextAlignLeft
                } else {
                    // 中央寄せ
                    views.setViewVisibility(R.id.layoutTitleAlignLeft, View.GONE)
                    views.setViewVisibility(R.id.layoutTitleAlignCenter, View.VISIBLE)
                    titleTextViewId = R.id.textViewTitleAlignCenter
                    imageViewPreviousId = R.id.imageViewPreviousAlignCenter
                    imageViewNextId = R.id.imageViewNextAlignCenter
                }
                // 3-2-2 年と月の表示
                val displayDate = DateTextFormatter(context).formatYearMonth(year, month + 1)
                views.setTextViewText(titleTextViewId, displayDate)
                // 3-2-3 文字色を設定
                val titleTextColor = colorWithAlphaPercent(scheduleMonthlyTheme.headerTextColor, scheduleMonthlyTheme.textAndIconOpacity)
                views.setTextColor(titleTextViewId, titleTextColor)

                // 3-3. 前月、翌月ボタン
                // 3-3-1 色
                val previousAndNextButtonColor = colorWithAlphaPercent(scheduleMonthlyTheme.headerIconColor, scheduleMonthlyTheme.textAndIconOpacity)
                // The alpha of the combined color is also applied as image alpha, so the icon
                // fades with the opacity setting and not only its tint.
                val previousAndNextButtonAlpha = Color.alpha(previousAndNextButtonColor)

                views.setInt(imageViewPreviousId, "setColorFilter", previousAndNextButtonColor)
                WidgetUtils.setImageAlpha(views, imageViewPreviousId, previousAndNextButtonAlpha)
                views.setInt(imageViewNextId, "setColorFilter", previousAndNextButtonColor)
                WidgetUtils.setImageAlpha(views, imageViewNextId, previousAndNextButtonAlpha)

                // 3-4. 今日・追加・設定アイコンの色を取得
                // 3-4-1 今日、設定アイコンの表示・非表示
                if (scheduleMonthlyTheme.selectedYear == currentYear && month == currentMonth) {
                    views.setViewVisibility(R.id.imageViewToday, View.GONE)
                } else {
                    views.setViewVisibility(R.id.imageViewToday, View.VISIBLE)
                }
                views.setViewVisibility(R.id.imageViewSetting, View.VISIBLE)

                views.setViewVisibility(R.id.imageViewAdd, View.VISIBLE)

                val toolbarIconColor = colorWithAlphaPercent(scheduleMonthlyTheme.bottomButtonColor, scheduleMonthlyTheme.textAndIconOpacity)
                val toolbarIconAlpha = Color.alpha(toolbarIconColor)

                views.setInt(R.id.imageViewToday, "setColorFilter", toolbarIconColor)
                WidgetUtils.setImageAlpha(views, R.id.imageViewToday, toolbarIconAlpha)
                views.setInt(R.id.imageViewAdd, "setColorFilter", toolbarIconColor)
                WidgetUtils.setImageAlpha(views, R.id.imageViewAdd, toolbarIconAlpha)
                views.setInt(R.id.imageViewSetting, "setColorFilter", toolbarIconColor)
                WidgetUtils.setImageAlpha(views, R.id.imageViewSetting, toolbarIconAlpha)

                // ------------------------------------------------------------------------------------------
                // 4. カレンダー部
                // 4-1. データを取得
                val scheduleMonthlyItems = getDatesArray2(context, scheduleMonthlyTheme.selectedYear, scheduleMonthlyTheme.selectedMonth - 1)
                putItems2(context, scheduleMonthlyItems, scheduleMonthlyTheme.selectedYear, scheduleMonthlyTheme.selectedMonth - 1)

                // 4-2. イベントの仮画像を作成
                // 4-2-1. カレンダー部背景
                val scheduleView = ScheduleMonthlyView(context)
                scheduleView.viewType = 1
                scheduleView.scheduleMonthlyTheme = scheduleMonthlyTheme
                scheduleView.setColorAndAttribute(scheduleMonthlyTheme)
                scheduleView.setItemsAndRefresh(scheduleMonthlyItems)
                // This bitmap is saved under the tag "view", and it is the file whose bounds are
                // read back when the widget size cannot be found.
                WidgetUtils.setWidgetImage(context, views, R.id.imageViewScheduleView, scheduleView, widthPixel, heightPixel, "view", appWidgetId)

                // 4-2-2. イベントタイトル
                val scheduleMonthlyContentView = ScheduleMonthlyContentView(context)
                scheduleMonthlyContentView.viewType = 1
                scheduleMonthlyContentView.scheduleMonthlyTheme = scheduleMonthlyTheme
                scheduleMonthlyContentView.setColorAndAttribute(scheduleMonthlyTheme)
                // The content view receives the widget size before rendering, so its event text is
                // laid out for the same pixel area as the background image.
                scheduleMonthlyContentView.updateItems(scheduleMonthlyItems, true, widthPixel, heightPixel)
                WidgetUtils.setWidgetImage(
                    context,
                    views,
                    R.id.imageViewScheduleContentView,
                    scheduleMonthlyContentView,
                    widthPixel,
                    heightPixel,
                    "contentView",
                    appWidgetId
                )

                // The top padding equals the weekday-header height reported by the background
                // view, so the layout below this area starts under that row.
                views.setViewPadding(R.id.dummyWeekArea, 0, scheduleView.getWeekAreaHeight().toInt(), 0, 0)

                // 5. ----------------------------------------------------------------------------------------------------
                // 5. クリック操作
                // 5-1. 日付部分をタップしたとき
                views.removeAllViews(R.id.gridLayoutClickArea)
                val formatYmd = SimpleDateFormat("yyyy-MM-dd")
                val tmpCal = Calendar.getInstance()

                for (i in scheduleMonthlyItems.indices) {
                    val gridViews = RemoteViews(context.packageName, R.layout.app_widget_grid_item)

                    val gridIntent = Intent(context, Frank::class.java)
                    gridIntent.putExtra("whereFrom", "fromMonthly")

                    // Only the year, month and day of the parsed date are kept. They are copied
                    // into a fresh Calendar and the time of day is cleared, so a yyyy-MM-dd cell
                    // string becomes that day at local midnight.
                    formatYmd.parse(scheduleMonthlyItems[i].date)?.let { tmpCal.time = it }
                    val tmpCal2 = Calendar.getInstance()
                    tmpCal2.set(tmpCal.get(Calendar.YEAR), tmpCal.get(Calendar.MONTH), tmpCal.get(Calendar.DAY_OF_MONTH))
                    clearTimeOfDay(tmpCal2)

                    gridIntent.putExtra("appWidgetSelectedDate", tmpCal2.timeInMillis)
                    gridIntent.putExtra("appWidgetCurrentDate", tmpCal2.timeInMillis)

                    // The request code is offset by -5 - i (that is -5, -6, … for cells 0, 1, …).
                    // Otherwise cells with equal request codes would share one PendingIntent, and
                    // FLAG_UPDATE_CURRENT would leave them all holding the last cell's date.
                    gridViews.setOnClickPendingIntent(R.id.imageView, PendingIntent.getActivity(context, WidgetUtils.requestCode(appWidgetId, -5 - i), gridIntent, pendingFlags))

                    views.addView(R.id.gridLayoutClickArea, gridViews)
                }

                // 5-2. タイトルをタップしたとき、日付選択画面を表示
                val datePickerIntent = Intent(context, ActivityDatePickerForMonthly2::class.java)
                datePickerIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                datePickerIntent.putExtra("currentYear", scheduleMonthlyTheme.selectedYear)
                datePickerIntent.putExtra("currentMonth", month)
                views.setOnClickPendingIntent(titleTextViewId, PendingIntent.getActivity(context, WidgetUtils.requestCode(appWidgetId, -6), datePickerIntent, pendingFlags))

                // 6. PendingIntent を設定
                // || 今日に戻る (表示しているときだけ)
                if (scheduleMonthlyTheme.selectedYear != currentYear || month != currentMonth) {
                    views.setOnClickPendingIntent(R.id.imageViewToday, WidgetUtils.actionPendingIntent(context, appWidgetId, "my.appWidget.action.TODAY"))
                }

                // || 予定の追加
                val addIntent = if (context.getSharedPreferences("preference", Context.MODE_PRIVATE).getInt("currentCalendar", 0) == 1) {
                    Intent(context, AddScheduleForGoogleCalendarLab::class.java)
                } else {
                    Intent(context, AddTaskMaterial::class.java)
                }
                addIntent.putExtra("addOrModify", "add")
                // 表示中の月が今月なら今日、それ以外はその月の 1 日
                val savedTaskDate = if (scheduleMonthlyTheme.selectedYear == currentYear && month == currentMonth) {
                    formatCalendarIso(calendar)
                } else {
                    formatCalendarDate(scheduleMonthlyTheme.selectedYear, month, 1)
                }
                addIntent.putExtra("savedTaskDate", savedTaskDate)
                addIntent.putExtra("fromAppWidget", true)
                // The request code is derived from the widget id, so each widget keeps its own add
                // PendingIntent.
                views.setOnClickPendingIntent(R.id.imageViewAdd, PendingIntent.getActivity(context, appWidgetId - 1259010, addIntent, pendingFlags))

                // || 前月、翌月ボタン
                views.setOnClickPendingIntent(imageViewPreviousId, WidgetUtils.actionPendingIntent(context, appWidgetId, "my.appWidget.action.PREVIOUS_DATE"))
                views.setOnClickPendingIntent(imageViewNextId, WidgetUtils.actionPendingIntent(context, appWidgetId, "my.appWidget.action.NEXT_DATE"))

                // || 設定画面へ
                val settingIntent = Intent(context, ActivityForSettingAppWidgetMonthly2::class.java)
                settingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                views.setOnClickPendingIntent(R.id.imageViewSetting, PendingIntent.getActivity(context, appWidgetId - 192499, settingIntent, pendingFlags))

                // 7. ローディングアイコンを消してウィジェットを更新
                views.setViewVisibility(R.id.progressBarLoading, View.GONE)
                appWidgetManager.updateAppWidget(appWidgetId, views)
            }
        }
    }

    /**
     * Inflates the same layout but sets only the progress bar's visibility.
     * partiallyUpdateAppWidget then merges just that change into the widget. Here it is only
     * called with VISIBLE, and hiding happens in the full update.
     */
    private fun showLoadingIndicator(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, visibility: Int) {
        val views = RemoteViews(context.packageName, R.layout.app_widget_monthly2).apply {
            setViewVisibility(R.id.progressBarLoading, visibility)
        }
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views)
    }
}
