/*
 * Supplies the rows of a daily schedule widget list for one day. The day, colors, opacity and font
 * sizes come from the launching intent. The calendar-color setting comes from the settings
 * database, and the selected calendar from shared preferences. onCreate loads the day's schedules
 * in a coroutine, then tells the widget manager the list data changed so the host asks again for
 * the count and rows. Until then getCount reports zero. getViewAt styles each title by its rank
 * and colors it with either the widget's item color or the schedule's own color.
 */
package app.widget.dailymemo

import android.Manifest
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Color
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import app.calendar.ScheduleDataSource
import app.calendar3.clearTimeOfDay
import app.widget.CalendarColorPalette
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import my.Frank.R
import my.appWidget.WidgetProviderDailyAndMemo
import my.db.SettingDatabase
import my.frank.model.ListItemSchedule
import my.frank.schedule.common.util.isRepeatVisible
import androidx.core.content.ContextCompat
import java.util.Calendar

class ScheduleRemoteViewsFactory(val context: Context, intent: Intent) : RemoteViewsService.RemoteViewsFactory {
    /**
     * Null until the coroutine in onCreate assigns the loaded schedules. It is assigned nowhere
     * else.
     */
    private var scheduleItems: List<ListItemSchedule>? = null
    private val resources: Resources = context.resources
    private val colorHelper = CalendarColorPalette()

    private val sharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences("preference", Context.MODE_PRIVATE)
    }

    private val widgetTheme: String? = intent.getStringExtra("appWidgetTheme")
    /**
     * Used both to re-run the provider's update and to notify this widget's list. It is
     * INVALID_APPWIDGET_ID when the intent lacks it.
     */
    val appWidgetId: Int = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

    private val colorMagenta = Color.parseColor("#DD00AA")
    private val colorRed = Color.parseColor("#FF0000")
    private val colorOrange = Color.parseColor("#FF8200")
    private val colorYellow = Color.parseColor("#FFD34E")
    private val colorGreen = Color.parseColor("#006700")
    private val colorBlue = Color.parseColor("#0033AA")

    private val appWidgetManager: AppWidgetManager by lazy {
        AppWidgetManager.getInstance(context.applicationContext)
    }

    /**
     * When the intent has no appWidgetDate, the day is today's Calendar after clearTimeOfDay.
     */
    private val date: Long = Calendar.getInstance().apply {
        clearTimeOfDay(this)
    }.let {
        intent.getLongExtra("appWidgetDate", it.timeInMillis)
    }

    private val colorItem: Int = intent.getIntExtra("colorItem", 0)
    private val colorLunarDate: Int = intent.getIntExtra("colorLunarDate", 0)
    private val colorSunday: Int = intent.getIntExtra("colorSunday", 0)
    private val opacityFontAndIcon = intent.getIntExtra("opacityFontAndIcon", 100)
    private val fontSizeDailyContent: Float = intent.getFloatExtra("fontSizeDailyContent", 15f)
    private val fontSizeDailyDateTime: Float = intent.getFloatExtra("fontSizeDailyDateTime", 12f)
    private var useGoogleCalendarColor = false
    private var currentCalendar = 0

    /**
     * Reads useGoogleCalendarColor from the row the settings cursor is on. cursor.use closes the
     * cursor even if the column lookup throws.
     */
    init {
        my.db.SettingDatabase.getInstance(context)?.getSettings()?.also { cursor: Cursor ->
            cursor.use { options: Cursor ->
                if (options.count > 0) {
                    useGoogleCalendarColor = options.getInt(options.getColumnIndexOrThrow("useGoogleCalendarColor")) == 1
                }
            }
        }

        currentCalendar = sharedPreferences.getInt("currentCalendar", 0)
    }

    override fun onCreate() {
        // Re-read here, so a calendar chosen after construction is picked up.
        currentCalendar = sharedPreferences.getInt("currentCalendar", 0)
        // A non-zero calendar needs READ_CALENDAR. Without it the provider's onUpdate redraws this
        // widget and nothing is loaded, so getCount stays 0.
        if (currentCalendar != 0) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                WidgetProviderDailyAndMemo().onUpdate(context, appWidgetManager, intArrayOf(appWidgetId))
                return
            }
        }
        // 일정 데이터를 코루틴으로 로드
        CoroutineScope(Dispatchers.Main).launch {
            // The range covers one day and ends a minute before the next start. A start of 0 gives
            // an end of 86,400,000 − 60,000 = 86,340,000 ms.
            val startDateTime = date
            val endDateTime = startDateTime + 86400000L - 60000L
            val dataSourceSchedule = ScheduleDataSource(context)
            // Once the items are assigned, the following notify call makes the host query this
            // factory again.
            scheduleItems = dataSourceSchedule.getSchedulesForRange(currentCalendar, startDateTime, endDateTime, false, 0L, 0L, 0)
            // 데이터 변경을 알림
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listView)
        }
    }

    /**
     * Left empty, so new data arrives only through onCreate's load.
     */
    override fun onDataSetChanged() { }

    override fun getCount(): Int {
        return scheduleItems?.size ?: 0
    }

    override fun getViewAt(position: Int): RemoteViews? {
        val view = RemoteViews(context.packageName, R.layout.list_row_app_widget_schedule_daily)
        // Rows requested before loading finishes, or past the end, return null.
        val item = scheduleItems ?: return null
        if (item.size <= position) return null

        // item click
        val intent = Intent()
        // The click carries whereFromOutside 0 and this widget's date, and is merged into the
        // host's pending intent template.
        intent.putExtra("whereFromOutside", 0)
        intent.putExtra("appWidgetDate", date)
        view.setOnClickFillInIntent(R.id.linearLayoutRoot, intent)

        // 일정
        val time = item[position].time
        val rank = item[position].rank
        // styleTitle receives the rank, the six rank colors, the Sunday color and the opacity, and
        // its result becomes the shown content.
        val contentString = colorHelper.styleTitle(rank, item[position].title, colorMagenta, colorRed,
            colorOrange, colorYellow, colorGreen, colorBlue, colorSunday, opacityFontAndIcon
        )

        view.setTextViewText(R.id.textViewContent, contentString) // 내용
        view.setTextViewText(R.id.textViewDateTime, time) // 날짜 시간

        // When isRepeatVisible holds, ranks V, R, S and N use the widget item color, and other
        // ranks use the schedule's color at the widget opacity. Otherwise every row uses the item
        // color.
        if (isRepeatVisible(useGoogleCalendarColor, currentCalendar)) {
            if ((rank == "V" || rank == "R" || rank == "S" || rank == "N")) {
                view.setInt(R.id.textViewContent, "setTextColor", colorItem) // 내용 글씨색
            } else {
                view.setInt(R.id.textViewContent, "setTextColor", colorHelper.applyOpacity(item[position].color, opacityFontAndIcon)) // 내용 글씨색
            }
        } else {
            view.setInt(R.id.textViewContent, "setTextColor", colorItem) // 내용 글씨색
        }

        view.setInt(R.id.textViewDateTime, "setTextColor", colorLunarDate) // 날짜 시간 글씨색
        view.setFloat(R.id.textViewContent, "setTextSize", fontSizeDailyContent) // 폰트 크기
        view.setFloat(R.id.textViewDateTime, "setTextSize", fontSizeDailyDateTime) // 폰트 크기

        return view
    }

    override fun getLoadingView(): RemoteViews? {
        // 로딩 뷰 리턴(시간이 좀 걸릴 경우)
        return null
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        // Ids are just positions, and after a reload the same position can hold a different
        // schedule.
        return false
    }

    override fun onDestroy() { }
}
