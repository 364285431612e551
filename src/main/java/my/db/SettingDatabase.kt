/*
 * Stores the app's settings, per-widget state, default notification times, calendar visibility and
 * colors, and backup history in a local SQLite file named setting.db, and migrates older layouts
 * of that file. A companion singleton opens the file once through the private SQLiteOpenHelper
 * subclass, and every instance method works on that shared handle, so getInstance has to run
 * before any other call. Query methods return cursors already moved to their first row, update and
 * delete methods report whether at least one row changed, and insert methods wrap one insert in a
 * transaction. The helper builds the current schema on first open and seeds it with a setting row
 * and the device's calendars. On older files it instead walks onUpgrade one version at a time, and
 * some steps move data into SharedPreferences, the system calendar provider or a Room database.
 */
package my.db

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.provider.CalendarContract
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.content.res.ResourcesCompat
import app.calendar3.CalendarWidgetStyle
import app.schedule.theme.ScheduleMonthlyTheme
import my.Frank.R
import my.appWidget.WidgetProviderDailyAndMemo
import my.frank.WidgetCalendar_44
import settings.ScheduleThemeProvider
import java.util.Calendar

/**
 * Holds no state of its own: every method goes through the companion's database field, so any
 * instance reads and writes the same rows.
 */
class SettingDatabase {
  companion object {
    /**
     * Process-wide SQLite handle. It stays null until getInstance opens it, so methods that
     * dereference it with !! throw NullPointerException when called before that.
     */
    private var database: SQLiteDatabase? = null
    /**
     * The one SettingDatabase handed out by getInstance, created the first time getInstance runs.
     */
    private var instance: SettingDatabase? = null

    /**
     * Synchronized on the companion so two threads making the first call cannot both build a
     * helper. Reading writableDatabase is what makes SQLiteOpenHelper run onCreate for a new file
     * or onUpgrade for an older version. The declared return type is nullable, but once this body
     * has run, instance is always set.
     */
    @JvmStatic
    @Synchronized
    fun getInstance(context: Context): SettingDatabase? {
      if (database == null)
         // Only the first call builds the helper. Later calls reuse the open handle, even if they
         // pass a different context.
         database = SettingOpenHelper(context).writableDatabase

      database!!.execSQL("PRAGMA cache_size=6000")
      database!!.execSQL("PRAGMA synchronous=OFF")
      database!!.execSQL("PRAGMA count_changes=OFF")

      if (instance == null)
         instance = SettingDatabase()

      return instance
    }
  }

  /**
   * Reads the appWidgetScheduleDaily rows whose appWidgetId matches, or returns null when the
   * handle was never opened. The caller owns the cursor and must close it.
   */
  fun getDailySchedules(appWidgetId: Int): Cursor? {
    val cursor: Cursor?

    if (database != null) {
       cursor = database!!.query(false, "appWidgetScheduleDaily", arrayOf(
          "appWidgetId",
          "date"), "appWidgetId=$appWidgetId",
           null, null, null, null, null)
    } else
       cursor = null

    // moveToFirst returns false on an empty result, so a caller must check count or isAfterLast
    // before reading a column. The same holds for every query method below.
    if (cursor != null) {
       cursor.moveToFirst()
    }

    return cursor
  }

  /**
   * Returns the widget's monthly row with its date, numeric theme, item count and kind, or null
   * when the handle is not open. Schema defaults for a row inserted without values are date -1,
   * theme -2, showItemsCount 16 and kind 0.
   */
  fun getMonthlySchedules(appWidgetId: Int): Cursor? {
    val cursor: Cursor?
    if (database != null)
      cursor = database!!.query(false, "appWidgetScheduleMonthly", arrayOf(
                "appWidgetId",
                "date",
                "theme",
                "showItemsCount",
                "kindOfAppWidget"
      ), "appWidgetId = $appWidgetId", null, null, null, null, null)
    else
      cursor = null

    if (cursor != null) {
      cursor.moveToFirst()
    }

    return cursor
  }

  /**
   * Dereferences the handle with !!, so unlike the daily and monthly getters it throws rather than
   * returning null before getInstance. It lists the same columns in the same order as the helper's
   * queryCustomThemeByAppWidget.
   */
  fun getCustomTheme(appWidgetId: Int): Cursor? {
    val cursor: Cursor? = database!!.query(false, "appWidgetThemeCustom", arrayOf(
      "id",
      "appWidgetId",
      "colorTitleArea",
      "colorTodayArea",
      "colorIteamArea",
      "independenceCell",
      "moreTransparentAnotherMonthItemCell",
      "opacityBackground",
      "cornerRadius",
      "colorTitle",
      "colorTitleIcon",
      "colorWeekTitle",
      "colorWeekTitleSaturday",
      "colorWeekTitleSunday",
      "colorDay",
      "colorSaturday",
      "colorSunday",
      "colorBackgroundBoxOfItem",
      "colorItem",
      "colorLunarDate",
      "colorBottomButton",
      "titleStyle",
      "opacityFontAndIcon",
      "fontSizeOfMenu",
      "fontSizeOfItem",
      "visibilityLineVertical",
      "visibilityLineHorizontal",
      "colorLineSplit",
      "colorLineBottomOfWeek",
      "visibilityLineBottomOfWeek",
      "opacityLine"
      ), "appWidgetId=$appWidgetId", null, null, null, null, null)

    if (cursor != null) {
       cursor.moveToFirst()
    }

    return cursor
  }

  /**
   * Sorts by datetime descending, so the newest backup comes first. With hasLimit true, LIMIT 1
   * returns only that newest row; with false, all rows come back.
   */
  fun getBackupHistory(hasLimit: Boolean): Cursor? {
     val cursor: Cursor? = database!!.query(false, "backupHistory", arrayOf(
                   "fileName",
                   "account",
                   "datetime"
                   ), null, null, null, null, "datetime desc",
                   if (hasLimit) "1" else null
     )

    if (cursor != null) {
      cursor.moveToFirst()
    }

    return cursor
  }

  /**
   * No ORDER BY is given, so rows come back in whatever order SQLite scans them.
   */
  fun getAnniversaryNotifications(): Cursor? {
    val cursor: Cursor?

    if (database != null) {
      cursor = database!!.query(false, "defaultNotificationAnniversary", arrayOf(
          "id",
          "date",
          "time"
      ), null, null, null, null, null, null)
    } else
      cursor = null

    if (cursor != null) {
       cursor.moveToFirst()
    }

    return cursor
  }

  /**
   * Sorted by time ascending. The method column exists from upgrade step 44 onward, and on older
   * rows it holds its default of 0.
   */
  fun getScheduleNotifications(): Cursor? {
    val cursor: Cursor?

    if (database == null)
       cursor = null
    else
    {
      cursor = database!!.query(false, "defaultNotificationSchedule", arrayOf(
            "id",
            "time",
            "method"
      ), null, null, null, null, "time ASC", null)
    }

    if (cursor != null)
      cursor.moveToFirst()

    return cursor
  }

  /**
   * Same shape as the schedule defaults but without a method column, sorted by ascending time.
   */
  fun getAATaskNotifications(): Cursor? {
     val cursor: Cursor? = database!!.query(false, "defaultNotificationScheduleForAATaskCalendar", arrayOf(
                          "id",
                          "time"
                 ), null, null, null, null, "time asc", null)

    if (cursor != null) {
        cursor.moveToFirst()
    }

    return cursor
  }

  /**
   * Newest registration first, because insertRegisteredColor and updateRegisteredDate both stamp
   * registeredDate.
   */
  fun getRegisteredColors(): Cursor? {
     val cursor: Cursor? = database!!.query(false, "registeredCustomColorHistory", arrayOf(
                   "color",
                   "registeredDate"),null, null, null,
                   null, "registeredDate desc", null)

    if (cursor != null) {
       cursor.moveToFirst()
    }

    return cursor
  }

  /**
   * color is the table's primary key, so the cursor holds at most one row. An empty cursor means
   * the color has never been registered.
   */
  fun getRegisteredColor(color: Int): Cursor? {
     val cursor: Cursor? = database!!.query(false, "registeredCustomColorHistory", arrayOf("color","registeredDate"),
     "color = $color", null, null, null, null, null)

    if (cursor != null) {
      cursor.moveToFirst()
    }

    return cursor
  }

  /**
   * Returns every column of the setting table, or null when the handle is not open. onCreate seeds
   * exactly one row, so callers read the first row.
   */
  fun getSettings(): Cursor? {
     val cursor: Cursor?

     if (database != null)
       cursor = database!!.query(false, "setting", arrayOf(
             "id",
             "language",
             "password",
             "widgetStatusTask",
             "widgetTheme",
             "calendarCategory",
             "defaultCalendarAccountId",
             "alarmType",
             "alarmStyle",
             "alarmSound",
             "alarmRepeatStyle",
             "taskPosition",
             "inAppTheme",
             "searchCategory",
             "searchScheduleSortWay",
             "allDayDefaultCheck",
             "passwordQuestion",
             "passwordAnswer",
             "useGoogleCalendarColor",
             "autoPopupWhenOpenAddOrSearchActivity",
             "autoPopupWhenOpenEditActivity",
             "autoPopupWhenOpenNumberPickerDialog"),
             null, null, null, null, null, null)
     else
       cursor = null

    if (cursor != null) {
      cursor.moveToFirst()
    }

    return cursor
  }

  /**
   * Lists every stored calendar without hasCustomColor, whereas getShowCalendar also returns that
   * flag.
   */
  fun getShowCalendars(): Cursor? {
     val cursor: Cursor? = database!!.query(false, "showCalendar", arrayOf("id","calendarId","visible","calendarColor"),
        null, null, null, null, null, null)

    if (cursor != null) {
       cursor.moveToFirst()
    }

    return cursor
  }

  /**
   * Looks up the stored row for one calendar. insertCalendarsFromDevice and insertShowCalendar do
   * not check for an existing calendarId, so more than one row can match.
   */
  fun getShowCalendar(calendarId: Int): Cursor? {
     val cursor: Cursor?

     if (database != null)
        cursor = database!!.query(false, "showCalendar", arrayOf("id","calendarId","visible","calendarColor",
                "hasCustomColor"), "calendarId=$calendarId", null, null, null, null, null)
     else
       cursor = null

    if (cursor != null) {
       cursor.moveToFirst()
    }

    return cursor
  }

  /**
   * The Boolean becomes 1 or 0 in an integer column. A null where clause updates every setting
   * row, and the result is true when at least one row changed.
   */
  fun setAllDayDefaultCheck(checked: Boolean): Boolean {
    val contentValues = ContentValues()
    contentValues.put("allDayDefaultCheck", if (checked) 1 else 0)

    return database!!.update("setting", contentValues, null, null) > 0
  }

  /**
   * Does nothing and reports nothing when the handle is not open. Otherwise it rewrites the stored
   * date of every daily row for this widget.
   */
  fun updateDailyDate(appWidgetId: Int, date: Long) {
    val contentValues = ContentValues()
    contentValues.put("date", date)

    if (database != null)
      database!!.update("appWidgetScheduleDaily", contentValues, "appWidgetId=$appWidgetId", null)
  }

  /**
   * ContentValues.put with a null title or state writes SQL NULL into that column. The result is
   * false when the widget has no appWidgetMemo row.
   */
  fun updateMemoFolder(appWidgetId: Int, folderTitle: String?, folderState: Int?): Boolean {
    val contentValues = ContentValues()
    contentValues.put("folderTitle", folderTitle)
    contentValues.put("folderState", folderState)

    return database!!.update("appWidgetMemo", contentValues, "appWidgetId=$appWidgetId",
        null) > 0
  }

  /**
   * Changes only kindOfAppWidget. The theme, date and item count of the monthly row are left as
   * they are.
   */
  fun updateMonthlyKind(appWidgetId: Int, kindOfAppWidget: Int): Boolean {
    val contentValues = ContentValues()
    contentValues.put("kindOfAppWidget", kindOfAppWidget)

    return database!!.update("appWidgetScheduleMonthly", contentValues,
        "appWidgetId=$appWidgetId", null) > 0
  }

  /**
   * Stores the numeric theme id. Upgrade step 28 writes 0 here when a widget's look comes from
   * appWidgetThemeCustom, and negative values for the presets.
   */
  fun updateMonthlyTheme(appWidgetId: Int, theme: Int): Boolean {
    val contentValues = ContentValues()
    contentValues.put("theme", theme)

    return database!!.update("appWidgetScheduleMonthly", contentValues, "appWidgetId=$appWidgetId",
        null) > 0
  }

  /**
   * Overwrites every style column of the widget's appWidgetThemeCustom rows. The parameter
   * visibleTheMoreTransparentAnotherMonthItemCell is stored in the column
   * moreTransparentAnotherMonthItemCell. Returns false when no row exists yet; insertCustomTheme
   * takes the same arguments in the same order and creates the row.
   */
  fun updateCustomTheme(appWidgetId: Int,colorTitleArea: Int,colorTodayArea: Int,
                         colorIteamArea: Int,independenceCell: Int,visibleTheMoreTransparentAnotherMonthItemCell: Int,
                         opacityBackground: Int,cornerRadius: Int,colorTitle: Int,colorTitleIcon: Int,
                         colorWeekTitle: Int,colorWeekTitleSaturday: Int,colorWeekTitleSunday: Int,colorDay: Int,
                         colorSaturday: Int,colorSunday: Int,colorBackgroundBoxOfItem: Int,colorItem: Int,
                         colorLunarDate: Int,colorBottomButton: Int,titleStyle: Int,opacityFontAndIcon: Int,
                         fontSizeOfMenu: Int,fontSizeOfItem: Int,colorLineSplit: Int,visibilityLineVertical: Int,
                         visibilityLineHorizontal: Int,colorLineBottomOfWeek: Int,visibilityLineBottomOfWeek: Int,
                         opacityLine: Int): Boolean {

    val contentValues = ContentValues()
    // appWidgetId is written back with the same value the where clause matches, so the row keeps
    // its owner.
    contentValues.put("appWidgetId",appWidgetId)
    contentValues.put("colorTitleArea",colorTitleArea)
    contentValues.put("colorTodayArea",colorTodayArea)
    contentValues.put("colorIteamArea",colorIteamArea)
    contentValues.put("independenceCell",independenceCell)
    contentValues.put("moreTransparentAnotherMonthItemCell",visibleTheMoreTransparentAnotherMonthItemCell)
    contentValues.put("opacityBackground",opacityBackground)
    contentValues.put("cornerRadius",cornerRadius)
    contentValues.put("colorTitle",colorTitle)
    contentValues.put("colorTitleIcon",colorTitleIcon)
    contentValues.put("colorWeekTitle",colorWeekTitle)
    contentValues.put("colorWeekTitleSaturday",colorWeekTitleSaturday)
    contentValues.put("colorWeekTitleSunday",colorWeekTitleSunday)
    contentValues.put("colorDay",colorDay)
    contentValues.put("colorSaturday",colorSaturday)
    contentValues.put("colorSunday",colorSunday)
    contentValues.put("colorBackgroundBoxOfItem",colorBackgroundBoxOfItem)
    contentValues.put("colorItem",colorItem)
    contentValues.put("colorLunarDate",colorLunarDate)
    contentValues.put("colorBottomButton",colorBottomButton)
    contentValues.put("titleStyle",titleStyle)
    contentValues.put("opacityFontAndIcon",opacityFontAndIcon)
    contentValues.put("fontSizeOfMenu",fontSizeOfMenu)
    contentValues.put("fontSizeOfItem",fontSizeOfItem)
    contentValues.put("colorLineSplit",colorLineSplit)
    contentValues.put("visibilityLineVertical",visibilityLineVertical)
    contentValues.put("visibilityLineHorizontal",visibilityLineHorizontal)
    contentValues.put("colorLineBottomOfWeek",colorLineBottomOfWeek)
    contentValues.put("visibilityLineBottomOfWeek",visibilityLineBottomOfWeek)
    contentValues.put("opacityLine",opacityLine)

    return database!!.update("appWidgetThemeCustom",contentValues,"appWidgetId=$appWidgetId",null) > 0
  }

  /**
   * Like the other auto-popup setters, a null where clause updates every setting row rather than
   * only id 1.
   */
  fun setAutoPopupAddOrSearch(value: Int): Boolean {
    val contentValues = ContentValues()
    contentValues.put("autoPopupWhenOpenAddOrSearchActivity", value)

    return database!!.update("setting", contentValues, null, null) > 0
  }

  fun setAutoPopupEdit(value: Int): Boolean {
    val contentValues = ContentValues()
    contentValues.put("autoPopupWhenOpenEditActivity", value)

    return database!!.update("setting", contentValues, null, null) > 0
  }

  fun setAutoPopupNumberPicker(value: Int): Boolean {
    val contentValues = ContentValues()
    contentValues.put("autoPopupWhenOpenNumberPickerDialog", value)

    return database!!.update("setting", contentValues, null, null) > 0
  }

  /**
   * "id=1" limits the change to the row with id 1. In a fresh database, that is the row onCreate
   * seeds into the new autoincrement table.
   */
  fun setDefaultCalendarAccountId(value: Int): Boolean {
    val contentValues = ContentValues()
    contentValues.put("defaultCalendarAccountId", value)

    return database!!.update("setting", contentValues, "id=1", null) > 0
  }

  fun setLanguage(value: String?): Boolean {
    val contentValues = ContentValues()
    contentValues.put("language", value)

    return database!!.update("setting", contentValues, "id=1", null) > 0
  }

  /** Which panel the older task+memo widgets show: true the tasks, false the memos. */
  fun setWidgetStatusTask(value: Boolean): Boolean {
    val contentValues = ContentValues()
    // SQLiteDatabase binds a Boolean from ContentValues as the integer 1 or 0, so the column holds
    // 1 for tasks and 0 for memos.
    contentValues.put("widgetStatusTask", value)

    return database!!.update("setting", contentValues, "id=1", null) > 0
  }

  /** The search screen's category: 11 schedule ... 15 anniversary, 16 all. */
  fun setSearchCategory(value: Int): Boolean {
    val contentValues = ContentValues()
    contentValues.put("searchCategory", value)

    return database!!.update("setting", contentValues, "id=1", null) > 0
  }

  /** The search screen's schedule order: 0 by date within a range, 1 one row per event. */
  fun setSearchScheduleSortWay(value: Int): Boolean {
    val contentValues = ContentValues()
    contentValues.put("searchScheduleSortWay", value)

    return database!!.update("setting", contentValues, "id=1", null) > 0
  }

  /**
   * Moves an already registered color to the top of getRegisteredColors by giving it a new
   * registeredDate. It returns false when the color has no row, and that is the case for
   * insertRegisteredColor.
   */
  fun updateRegisteredDate(color: Int, registeredDate: Long): Boolean {
    val contentValues = ContentValues()
    contentValues.put("registeredDate", registeredDate)

    return database!!.update("registeredCustomColorHistory", contentValues, "color=$color", null) > 0
  }

  /**
   * Sets hasCustomColor to 1 together with the color, so readers can tell a user-chosen color from
   * an empty one.
   */
  fun updateCalendarColor(calendarId: Int, calendarColor: Int): Boolean {
    val contentValues = ContentValues()
    contentValues.put("calendarColor", calendarColor)
    contentValues.put("hasCustomColor", 1)

    return database!!.update("showCalendar", contentValues, "calendarId = $calendarId", null) > 0
  }

  /**
   * Reverses updateCalendarColor: putNull stores SQL NULL in calendarColor, and the flag drops
   * back to 0.
   */
  fun clearCalendarColor(calendarId: Int): Boolean {
    val contentValues = ContentValues()
    contentValues.putNull("calendarColor")
    contentValues.put("hasCustomColor", 0)

    return database!!.update("showCalendar", contentValues, "calendarId = $calendarId", null) > 0
  }

  /**
   * Stores the value as given. Rows created by insertShowCalendarById or insertCalendarsFromDevice
   * start at the column default of 1.
   */
  fun setCalendarVisible(calendarId: Int, visible: Int): Boolean {
    val contentValues = ContentValues()
    contentValues.put("visible", visible)

    return database!!.update("showCalendar", contentValues, "calendarId = $calendarId", null) > 0
  }

  /** Stores the main screen's schedule view (0 month, 1 day, 2 week) in the taskPosition column. */
  fun saveViewMode(viewMode: Int): Boolean {
    // Without a where clause, every setting row gets the view mode.
    val contentValues = ContentValues()
    contentValues.put("taskPosition", viewMode)

    return database!!.update("setting", contentValues, null, null) > 0
  }

  /**
   * Applies to every setting row. New files default this to 1, and upgrade step 33 sets it to 0 on
   * existing rows.
   */
  fun setUseGoogleCalendarColor(value: Int): Boolean {
    val contentValues = ContentValues()
    contentValues.put("useGoogleCalendarColor", value)

    return database!!.update("setting", contentValues, null, null) > 0
  }

  /**
   * Adds a new row on every call. appWidgetList has no unique constraint on appWidgetId, so two
   * calls for one widget leave two rows, and deleteAppWidget removes both.
   */
  fun insertAppWidget(appWidgetId: Int, appWidgetType: Int) {

    val contentValues = ContentValues()
    contentValues.put("appWidgetId", appWidgetId)
    contentValues.put("appWidgetType", appWidgetType)

    // SQLiteDatabase.insert turns SQL errors into a -1 result instead of throwing. A failed insert
    // therefore still reaches setTransactionSuccessful, the transaction commits with no new row,
    // and the caller gets no signal.
    database!!.beginTransaction()
    try {
      database!!.insert("appWidgetList", null, contentValues)
      database!!.setTransactionSuccessful()
    }
    catch (ignored: SQLException) {}
    finally {
      // endTransaction in finally keeps begin and end paired even if an exception escapes, so the
      // connection is not left inside a transaction.
      database!!.endTransaction()
    }
  }

  /**
   * folderId is not set, so the new row takes the column default of -1 until something else writes
   * it.
   */
  fun insertMemo(appWidgetId: Int, folderTitle: String?, folderState: Int) {
     val contentValues = ContentValues()
     contentValues.put("appWidgetId", appWidgetId)
     contentValues.put("folderTitle", folderTitle)
     contentValues.put("folderState", folderState)

    database!!.beginTransaction()
    try {
        database!!.insert("appWidgetMemo", null, contentValues)
        database!!.setTransactionSuccessful()
    }
    catch (ignored: SQLException) {}
    finally {
        database!!.endTransaction()
    }
  }

  /**
   * Every use of the handle is guarded by the same null check, so a closed handle makes this a
   * silent no-op. beginTransaction and endTransaction are still either both called or both
   * skipped.
   */
  fun insertDailySchedule(appWidgetId: Int, date: Long) {

    val contentValues = ContentValues()
    contentValues.put("appWidgetId", appWidgetId)
    contentValues.put("date", date)

    if (database != null)
      database!!.beginTransaction()

    try {
      if (database != null)
         database!!.insert("appWidgetScheduleDaily", null, contentValues)

      if (database != null)
         database!!.setTransactionSuccessful()
    }
    catch (ex: SQLException) {
    }
    finally {
      if (database != null)
        database!!.endTransaction()
    }
  }

  /**
   * Writes one monthly row for the widget with all five values supplied, so none of the schema
   * defaults (-1, -2, 16, 0) apply.
   */
  fun insertMonthlySchedule(appWidgetId: Int, date: Long, theme: Int, showItemsCount: Int,
                            kindOfAppWidget: Int) {

    val contentValues = ContentValues()
    contentValues.put("appWidgetId", appWidgetId)
    contentValues.put("date", date)
    contentValues.put("theme", theme)
    contentValues.put("showItemsCount", showItemsCount)
    contentValues.put("kindOfAppWidget", kindOfAppWidget)

    database!!.beginTransaction()
    try {
        database!!.insert("appWidgetScheduleMonthly", null, contentValues)
        database!!.setTransactionSuccessful()
    }
    catch (ignored: SQLException) {}
    finally {
        database!!.endTransaction()
    }
  }

  /**
   * Every style column of appWidgetThemeCustom is declared not null, and all except
   * colorBackgroundBoxOfItem have no default. That is why all of them must be supplied here;
   * leaving one out makes insert return -1 and write nothing.
   */
  fun insertCustomTheme(appWidgetId: Int,colorTitleArea: Int,colorTodayArea: Int,
                         colorIteamArea: Int,independenceCell: Int,visibleTheMoreTransparentAnotherMonthItemCell: Int,
                         opacityBackground: Int,cornerRadius: Int,colorTitle: Int,colorTitleIcon: Int,
                         colorWeekTitle: Int,colorWeekTitleSaturday: Int,colorWeekTitleSunday: Int,colorDay: Int,
                         colorSaturday: Int,colorSunday: Int,colorBackgroundBoxOfItem: Int,colorItem: Int,
                         colorLunarDate: Int,colorBottomButton: Int,titleStyle: Int,opacityFontAndIcon: Int,
                         fontSizeOfMenu: Int,fontSizeOfItem: Int,colorLineSplit: Int,visibilityLineVertical: Int,
                         visibilityLineHorizontal: Int,colorLineBottomOfWeek: Int,visibilityLineBottomOfWeek: Int,
                         opacityLine: Int) {

    val contentValues = ContentValues()
    contentValues.put("appWidgetId",appWidgetId)
    contentValues.put("colorTitleArea",colorTitleArea)
    contentValues.put("colorTodayArea",colorTodayArea)
    contentValues.put("colorIteamArea",colorIteamArea)
    contentValues.put("independenceCell",independenceCell)
    contentValues.put("moreTransparentAnotherMonthItemCell",visibleTheMoreTransparentAnotherMonthItemCell)
    contentValues.put("opacityBackground",opacityBackground)
    contentValues.put("cornerRadius",cornerRadius)
    contentValues.put("colorTitle",colorTitle)
    contentValues.put("colorTitleIcon",colorTitleIcon)
    contentValues.put("colorWeekTitle",colorWeekTitle)
    contentValues.put("colorWeekTitleSaturday",colorWeekTitleSaturday)
    contentValues.put("colorWeekTitleSunday",colorWeekTitleSunday)
    contentValues.put("colorDay",colorDay)
    contentValues.put("colorSaturday",colorSaturday)
    contentValues.put("colorSunday",colorSunday)
    contentValues.put("colorBackgroundBoxOfItem",colorBackgroundBoxOfItem)
    contentValues.put("colorItem",colorItem)
    contentValues.put("colorLunarDate",colorLunarDate)
    contentValues.put("colorBottomButton",colorBottomButton)
    contentValues.put("titleStyle",titleStyle)
    contentValues.put("opacityFontAndIcon",opacityFontAndIcon)
    contentValues.put("fontSizeOfMenu",fontSizeOfMenu)
    contentValues.put("fontSizeOfItem",fontSizeOfItem)
    contentValues.put("colorLineSplit",colorLineSplit)
    contentValues.put("visibilityLineVertical",visibilityLineVertical)
    contentValues.put("visibilityLineHorizontal",visibilityLineHorizontal)
    contentValues.put("colorLineBottomOfWeek",colorLineBottomOfWeek)
    contentValues.put("visibilityLineBottomOfWeek",visibilityLineBottomOfWeek)
    contentValues.put("opacityLine",opacityLine)

    database!!.beginTransaction()
    try {
      database!!.insert("appWidgetThemeCustom",null,contentValues)
      database!!.setTransactionSuccessful()
    } catch (ignored: SQLException) {}
    finally {
      database!!.endTransaction()
    }
  }

  /**
   * fileName and account are declared not null. A null for either makes insert fail, and it
   * returns -1 without an exception, so no history row is added.
   */
  fun insertBackupHistory(fileName: String?, account: String?, datetime: Long) {
      val contentValues = ContentValues()
      contentValues.put("fileName", fileName)
      contentValues.put("account", account)
      contentValues.put("datetime", datetime)

    database!!.beginTransaction()
    try {
      database!!.insert("backupHistory", null, contentValues)
      database!!.setTransactionSuccessful()
    }
    catch (ignored: SQLException) {}
    finally {
      database!!.endTransaction()
    }
  }


  /**
   * date and time are stored as plain integers exactly as given; nothing here checks their range.
   */
  fun insertAnniversaryNotification(date: Int, time: Int) {

    val contentValues = ContentValues()
    contentValues.put("date", date)
    contentValues.put("time", time)

    database!!.beginTransaction()
    try {
      database!!.insert("defaultNotificationAnniversary", null, contentValues)
      database!!.setTransactionSuccessful()
    }
    catch (ignored: SQLException) {}
    finally {
      database!!.endTransaction()
    }
  }

  /**
   * Guards every handle use with a null check, like insertDailySchedule. method is stored beside
   * time, and getScheduleNotifications later returns these rows by ascending time.
   */
  fun insertScheduleNotification(time: Int, method: Int) {

    val contentValues = ContentValues()
    contentValues.put("time", time)
    contentValues.put("method", method)

    if (database != null)
        database!!.beginTransaction()

    try {
      if (database != null) {
         database!!.insert("defaultNotificationSchedule", null, contentValues)
      }
      if (database != null) {
         database!!.setTransactionSuccessful()
      }
    } catch (ignored: SQLException) {
    } finally {
      if (database != null) {
         database!!.endTransaction()
      }
    }
  }

  /**
   * The AA task table stores only a time per row, and deleteAATaskNotifications clears it as a
   * whole.
   */
  fun insertAATaskNotification(time: Int) {

    val contentValues = ContentValues()
    contentValues.put("time", time)

    database!!.beginTransaction()
    try {
      database!!.insert("defaultNotificationScheduleForAATaskCalendar", null, contentValues)
      database!!.setTransactionSuccessful()
    }
    catch (ignored: SQLException) {}
    finally {
      database!!.endTransaction()
    }
  }

  /**
   * color is the primary key, so inserting a color that is already stored fails inside insert,
   * returns -1 and leaves the old registeredDate unchanged. To refresh it, call
   * updateRegisteredDate.
   */
  fun insertRegisteredColor(color: Int, registeredDate: Long) {
    val contentValues = ContentValues()
    contentValues.put("color", color)
    contentValues.put("registeredDate", registeredDate)

    database!!.beginTransaction()
    try {
      database!!.insert("registeredCustomColorHistory", null, contentValues)
      database!!.setTransactionSuccessful()
    }
    catch (ignored: SQLException) {}
    finally {
      database!!.endTransaction()
    }

  }

  /**
   * Writes visible explicitly, while calendarColor stays NULL and hasCustomColor stays 0. It does
   * not check whether the calendar already has a row.
   */
  fun insertShowCalendar(calendarId: Int, visible: Int) {

    val contentValues = ContentValues()
    contentValues.put("calendarId", calendarId)
    contentValues.put("visible", visible)

    if (database != null)
        database!!.beginTransaction()

    try {
      if (database != null) {
         database!!.insert("showCalendar", null, contentValues)
      }
      if (database != null) {
         database!!.setTransactionSuccessful()
      }
    } catch (ignored: SQLException) {
    } finally {
      if (database != null) {
         database!!.endTransaction()
      }
    }
  }

  /**
   * Takes a Long id, which fits SQLite's 64-bit integer column. visible defaults to 1 and no color
   * is set.
   */
  fun insertShowCalendarById(calendarId: Long) {
    val contentValues = ContentValues()
      contentValues.put("calendarId", calendarId)

    database!!.beginTransaction()

    try {
      database!!.insert("showCalendar", null, contentValues)
      database!!.setTransactionSuccessful()
    }
    catch (ignored: SQLException) {}
    finally {
      database!!.endTransaction()
    }
  }

  /**
   * Removes every appWidgetList row for the widget and returns true when at least one existed.
   */
  fun deleteAppWidget(appWidgetId: Int): Boolean {
    return database!!.delete("appWidgetList", "appWidgetId=$appWidgetId", null) > 0
  }

  fun deleteDailySchedule(appWidgetId: Int): Boolean {
    return database!!.delete("appWidgetScheduleDaily", "appWidgetId=$appWidgetId", null) > 0
  }

  fun deleteMonthlySchedule(appWidgetId: Int): Boolean {
    return database!!.delete("appWidgetScheduleMonthly", "appWidgetId=$appWidgetId", null) > 0
  }

  fun deleteCustomTheme(appWidgetId: Int): Boolean {
    return database!!.delete("appWidgetThemeCustom", "appWidgetId=$appWidgetId", null) > 0
  }

  /**
   * A null where clause empties the whole table; the result is true when at least one row was
   * deleted.
   */
  fun deleteBackupHistory(): Boolean {
     return database!!.delete("backupHistory", null,null) > 0
  }

  /**
   * Empties the table, so a caller replacing the anniversary defaults deletes first and then
   * inserts the new set.
   */
  fun deleteAnniversaryNotifications(): Boolean {
     return database!!.delete("defaultNotificationAnniversary", null, null) > 0
  }

  fun deleteScheduleNotifications(): Boolean {
    return database!!.delete("defaultNotificationSchedule", null,null) > 0
  }

  fun deleteAATaskNotifications(): Boolean {
    return database!!.delete("defaultNotificationScheduleForAATaskCalendar", null, null) > 0
  }

  /**
   * Dereferences the handle directly, so calling it before getInstance throws. The cursor holds
   * the widget's type rows from appWidgetList.
   */
  fun getAppWidget(appWidgetId: Int): Cursor? {
      val cursor: Cursor? = database!!.query(false, "appWidgetList", arrayOf("appWidgetId", "appWidgetType"),
                          "appWidgetId=$appWidgetId", null, null, null, null, null)
      if (cursor != null)
         cursor.moveToFirst()

      return cursor
  }

  /**
   * Unlike the monthly and daily getters, this one includes folderId. insertMemo never sets
   * folderId, so it reads -1 on rows created through insertMemo.
   */
  fun getMemo(appWidgetId: Int): Cursor? {
     val cursor: Cursor?

     if (database != null)
        cursor = database!!.query(false, "appWidgetMemo", arrayOf("appWidgetId",
                               "folderId",
                               "folderState",
                               "folderTitle"),
                               "appWidgetId=$appWidgetId", null,null, null, null, null)
     else
        cursor = null

    if (cursor != null)
       cursor.moveToFirst()

    return cursor
  }

  /**
   * Opens setting.db at schema version 47. SQLite gets the application context, while the given
   * context is kept for resources, SharedPreferences, the content resolver and permission checks
   * during creation and upgrades.
   */
  private class SettingOpenHelper(private val context: Context) :
      SQLiteOpenHelper(context.applicationContext, "setting.db", null,
              47) {

    /**
     * Seeds the single setting row for a new file and tries to pick a default calendar. Only
     * calendars where this user holds owner access are considered. If the query or any step after
     * it throws a RuntimeException, the row is written without a default account.
     */
    private fun insertDefaultSetting(sqLiteDatabase: SQLiteDatabase) {

      val cursor: Cursor?

      var defaultCalendarAccountId: String? = null
      var counter = 0
      var hasAccountCalendar = false
      var i: Int
      val projection = arrayOf<String?>(
          CalendarContract.Calendars._ID,
          CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
      )

      try {

        // Without calendar permission the provider throws SecurityException, which is a
        // RuntimeException, and the catch below absorbs it. A null cursor fails on the !! that
        // follows and is absorbed the same way.
        cursor = context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            projection,
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " = " +
                    CalendarContract.Calendars.CAL_ACCESS_OWNER,
            null, null
        )
        counter = cursor!!.count
        val arrayOfInt = IntArray(counter)
        val arrayOfString = arrayOfNulls<String>(counter)

        // Copies ids and display names into two arrays of the same length, so index i refers to
        // the same calendar in both.
        if (cursor.moveToFirst()) {
          i = 0

          do {
            arrayOfInt[i] = cursor.getInt(0)
            arrayOfString[i] = cursor.getString(1)
            ++i
          } while (cursor.moveToNext())
        }
        cursor.close()
        if (counter > 0) {
          // Prefer the first calendar whose display name looks like an account ("name@host"),
          // otherwise fall back to the first calendar.
          i = 0
          while (i < counter) {
            // A name split on "@" gives two or more parts only when it contains at least one "@".
            // A name without one gives a single part. A null display name throws here, and the
            // catch then leaves the default account unset.
            if (arrayOfString[i]!!.split("@").toTypedArray().size >= 2) {
              hasAccountCalendar = true
              defaultCalendarAccountId = arrayOfInt[i].toString()
              break
            }
            ++i
          }
          if (!hasAccountCalendar) {
            defaultCalendarAccountId = arrayOfInt[0].toString()
          }
        }
      } catch (ignored: RuntimeException) {}

      // With no owner calendar, calendarCategory is stored as 0 and defaultCalendarAccountId stays
      // NULL. With one, calendarCategory is 1 and the chosen id is stored.
      if (defaultCalendarAccountId == null) {
        sqLiteDatabase.execSQL(
            "insert into setting(language, password, widgetStatusTask, widgetTheme, alarmStyle, alarmSound, taskPosition, calendarCategory) values" +
                    "('Default', '', 1, 'white', 0, 'default', 0," +
                    0 + ");"
        )
      }
      else {
        sqLiteDatabase.execSQL(
            "insert into setting(language, password, widgetStatusTask, widgetTheme, alarmStyle, alarmSound, taskPosition, calendarCategory,defaultCalendarAccountId" +
                    ") values('Default', '', 1, 'white', 0, 'default', 0,1,$defaultCalendarAccountId" +
                    ");"
        )
      }
    }

    /**
     * Fills showCalendar with one row per device calendar, but only when READ_CALENDAR is granted;
     * otherwise the table stays empty. visible, calendarColor and hasCustomColor take their column
     * defaults.
     */
    private fun insertCalendarsFromDevice(ctx: Context, sqLiteDatabase: SQLiteDatabase) {
      val permission = "android.permission.READ_CALENDAR"

      if (ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED) {

        val projection = arrayOf<String?>(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
        )
        val cursor: Cursor?

        try {

          // Skips calendars whose owner account contains "holiday" but keeps calendars with no
          // owner account, because NOT LIKE on NULL gives NULL and would otherwise drop them.
          cursor = ctx.contentResolver.query(
              CalendarContract.Calendars.CONTENT_URI,
              projection,
              CalendarContract.Calendars.OWNER_ACCOUNT + " not like '%holiday%'" +
                      " or " + CalendarContract.Calendars.OWNER_ACCOUNT + " is null",
              null, null
          )
          // One ContentValues is reused and only calendarId changes per row. Each insert still
          // creates a separate row, since the id is autoincrement.
          val contentValues = ContentValues()

          if (cursor!!.count > 0) {

            cursor.moveToFirst()

            do {
              contentValues.put(
                  "calendarId",
                  cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Calendars._ID))
              )
              sqLiteDatabase.insert("showCalendar", null, contentValues)
            } while (cursor.moveToNext())
          }
          cursor.close()
        }
        catch (ignored: NullPointerException) {}
        catch (ignored: IllegalArgumentException) {}
      }
    }

    /**
     * Builds appWidgetThemeCustom. The default for colorBackgroundBoxOfItem is read from
     * R.color.default_event_box_color when the table is created, so later resource changes do not
     * alter it. It is called from onCreate and from upgrade step 26.
     */
    private fun createCustomThemeTable(sqLiteDatabase: SQLiteDatabase)  {

      sqLiteDatabase.execSQL(
         "CREATE TABLE appWidgetThemeCustom(" +
                 "id integer primary key autoincrement," +
                 "appWidgetId integer not null," +
                 "colorTitleArea integer not null," +
                 "colorTodayArea integer not null," +
                 "colorIteamArea integer not null," +
                 "independenceCell integer not null," +
                 "moreTransparentAnotherMonthItemCell integer not null," +
                 "opacityBackground integer not null," +
                 "cornerRadius integer not null," +
                 "colorTitle integer not null," +
                 "colorTitleIcon integer not null," +
                 "colorWeekTitle integer not null," +
                 "colorWeekTitleSaturday integer not null," +
                 "colorWeekTitleSunday integer not null," +
                 "colorDay integer not null," +
                 "colorSaturday integer not null," +
                 "colorSunday integer not null," +
                 "colorBackgroundBoxOfItem INTEGER NOT NULL DEFAULT " + context.resources.getColor(
                     R.color.default_event_box_color) + "," +
                 "colorItem integer not null," +
                 "colorLunarDate integer not null," +
                 "colorBottomButton integer not null," +
                 "titleStyle integer not null," +
                 "opacityFontAndIcon integer not null," +
                 "fontSizeOfMenu integer not null," +
                 "fontSizeOfItem integer not null," +
                 "colorLineSplit integer not null," +
                 "visibilityLineVertical integer not null," +
                 "visibilityLineHorizontal integer not null," +
                 "colorLineBottomOfWeek integer not null," +
                 "visibilityLineBottomOfWeek integer not null," +
                 "opacityLine integer not null);")
    }

    /**
     * The composite primary key allows each event_id and calendar_alerts_id pair only once.
     */
    private fun createDismissedAlertsTable(sqLiteDatabase: SQLiteDatabase) {
      sqLiteDatabase.execSQL(
            "create table dismissedCalendarAlerts(event_id integer not null," +
                    "calendar_alerts_id integer not null," +
                    "primary key(event_id,calendar_alerts_id));")
    }

    /**
     * Builds the IN list from the ids. For example, [3, 7] gives "appWidgetId IN (3,7)". SQLite
     * accepts an empty list, so no placed widgets gives an empty cursor. Returns null only when
     * the handle passed in is null.
     */
    private fun queryMonthlySchedulesByIds(
        appWidgetIds: IntArray,
        sqLiteDatabase: SQLiteDatabase?
    ): Cursor? {
        val cursor: Cursor?

        if (sqLiteDatabase != null)
           cursor = sqLiteDatabase.query(false, "appWidgetScheduleMonthly",
                            arrayOf("appWidgetId","date","theme", "showItemsCount", "kindOfAppWidget"),
                            "appWidgetId IN (" + appWidgetIds.joinToString(",") + ")",
                            null, null, null, null, null)
        else
           cursor = null

        cursor?.moveToFirst()

        return cursor
    }

    /**
     * Same columns as getCustomTheme, but run on the handle passed into onUpgrade, because the
     * companion handle is not open while the helper is upgrading.
     */
    private fun queryCustomThemeByAppWidget(appWidgetId: Int, sqLiteDatabase: SQLiteDatabase): Cursor? {

        val cursor = sqLiteDatabase.query(false,"appWidgetThemeCustom",arrayOf("id",
                  "appWidgetId",
                  "colorTitleArea",
                  "colorTodayArea",
                  "colorIteamArea",
                  "independenceCell",
                  "moreTransparentAnotherMonthItemCell",
                  "opacityBackground",
                  "cornerRadius",
                  "colorTitle",
                  "colorTitleIcon",
                  "colorWeekTitle",
                  "colorWeekTitleSaturday",
                  "colorWeekTitleSunday",
                  "colorDay",
                  "colorSaturday",
                  "colorSunday",
                  "colorBackgroundBoxOfItem",
                  "colorItem",
                  "colorLunarDate",
                  "colorBottomButton",
                  "titleStyle",
                  "opacityFontAndIcon",
                  "fontSizeOfMenu",
                  "fontSizeOfItem",
                  "visibilityLineVertical",
                  "visibilityLineHorizontal",
                  "colorLineSplit",
                  "colorLineBottomOfWeek",
                  "visibilityLineBottomOfWeek",
                  "opacityLine"
        ),"appWidgetId=$appWidgetId",
                null, null, null, null, null)
        cursor?.moveToFirst()

        return cursor
    }

    /**
     * Reports whether a table already has a column, so ALTER TABLE steps can be skipped instead of
     * failing on a duplicate column.
     */
    private fun hasColumn(sqLiteDatabase: SQLiteDatabase, table: String?, column: String?): Boolean {

        var hasColumn = false
        var cursor: Cursor? = null
        var columnIndex: Int

        try {
            // Selecting the column by name fails while the statement is prepared if the column or
            // the table is missing. The SQLiteException is caught and the result stays false. On
            // an empty table, the cursor still carries the column name, so the result is true.
            cursor = sqLiteDatabase.rawQuery("SELECT $column FROM $table", null)
            columnIndex = cursor.getColumnIndex(column)
            if (columnIndex != -1)
               hasColumn = true

        } catch (ignored: SQLiteException) {
        } finally {
            cursor?.close()
        }

        return hasColumn
    }

    /**
     * Runs once for a new file and creates every table in its current layout, so no upgrade step
     * runs for that file. The defaults declared here are the values rows get when an insert leaves
     * a column out.
     */
    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
      // The setting table has autoincrement ids. onCreate inserts one row, and the setters that
      // use "id=1" rely on it being id 1.
      sqLiteDatabase.execSQL(
      "create table setting(" +
              "id integer primary key autoincrement, " +
              "language text not null default 'Default'," +
              "password text not null," +
              "widgetStatusTask boolean," +
              "widgetTheme text," +
              "alarmStyle integer," +
              "alarmSound text," +
              "taskPosition integer," +
              "calendarCategory integer," +
              "defaultCalendarAccountId integer," +
              "alarmType integer not null default 1," +
              "alarmRepeatStyle integer not null default 0," +
              "inAppTheme integer not null default 1," +
              "searchCategory integer not null default 16," +
              "searchScheduleSortWay integer not null default 0," +
              "allDayDefaultCheck integer not null default 0," +
              "passwordQuestion text," +
              "passwordAnswer text," +
              "useGoogleCalendarColor integer not null default 1," +
              "autoPopupWhenOpenAddOrSearchActivity integer not null default 1," +
              "autoPopupWhenOpenEditActivity integer not null default 0," +
              "autoPopupWhenOpenNumberPickerDialog integer not null default 0);")
      // calendarColor may be NULL, which means no custom color, while visible defaults to 1 and
      // hasCustomColor to 0.
      sqLiteDatabase.execSQL(
              "create table showCalendar(" +
              "id integer primary key autoincrement, " +
              "calendarId integer not null," +
              "calendarColor integer," +
              "visible integer not null default 1," +
              "hasCustomColor integer not null default 0);")
      sqLiteDatabase.execSQL(
              "create table appWidgetList(" +
              "id integer primary key autoincrement, " +
              "appWidgetId integer not null," +
              "appWidgetType integer not null default 0);")
      sqLiteDatabase.execSQL(
              "create table appWidgetScheduleDaily(" +
              "id integer primary key autoincrement," +
              "appWidgetId integer not null," +
              "date integer not null default -1);")
      // Defaults of date -1, theme -2, showItemsCount 16 and kind 0 apply only when an insert
      // leaves those columns out.
      sqLiteDatabase.execSQL(
              "create table appWidgetScheduleMonthly(" +
              "id integer primary key autoincrement," +
              "appWidgetId integer not null," +
              "date integer not null default -1," +
              "theme integer not null default -2," +
              "showItemsCount integer not null default 16," +
              "kindOfAppWidget integer not null default 0);")
      // folderId defaults to -1 and folderState to 1. folderTitle may be NULL.
      sqLiteDatabase.execSQL(
              "create table appWidgetMemo(" +
              "id integer primary key autoincrement," +
              "appWidgetId integer not null," +
              "folderId integer not null default-1," +
              "folderState integer not null default 1," +
              "folderTitle text);")
      // color as the primary key keeps one history row per color value.
      sqLiteDatabase.execSQL(
              "create table registeredCustomColorHistory(" +
              "color integer primary key," +
              "registeredDate integer not null);")
      sqLiteDatabase.execSQL(
              "create table defaultNotificationSchedule(" +
              "id integer primary key autoincrement," +
              "time integer not null," +
              "method INTEGER NOT NULL DEFAULT 0);")
      sqLiteDatabase.execSQL(
              "create table defaultNotificationAnniversary(" +
              "id integer primary key autoincrement," +
              "date integer not null," +
              "time integer not null);")
      sqLiteDatabase.execSQL(
              "create table defaultNotificationScheduleForAATaskCalendar(" +
              "id integer primary key autoincrement," +
              "time integer not null);"
      )
      sqLiteDatabase.execSQL(
              "create table syncedTimeList(" +
              "accountName text not null primary key,"+
              "lastSyncedTime integer not null default 0);"
      )
      sqLiteDatabase.execSQL(
              "CREATE TABLE backupHistory(" +
              "id INTEGER PRIMARY KEY AUTOINCREMENT," +
              "fileName text not null," +
              "account text not null," +
              "datetime integer not null);"
      )

      // The seeding calls come last because they write into setting and showCalendar, which must
      // already exist.
      createCustomThemeTable(sqLiteDatabase)
      createDismissedAlertsTable(sqLiteDatabase)
      insertDefaultSetting(sqLiteDatabase)
      insertCalendarsFromDevice(context, sqLiteDatabase)
    }

    /**
     * Applies each migration step in ascending order, starting from the stored version. Each
     * branch of the when moves the layout from that version to the next one. For example, going
     * from 44 to 47 runs branches 44, 45 and 46. Versions without a branch (1, 6, 13, 17, 18, 23
     * and 34) pass through unchanged.
     */
    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

      var version = oldVersion

      // The loop stops at newVersion without running it, because branch N prepares the file for
      // version N+1.
      while (version < newVersion) {
        when (version) {
          // Moves the lock settings out of the setting table into the "preference"
          // SharedPreferences. It runs only when a non-empty password is stored. The setting
          // columns are read but not cleared.
          46 -> {
              val passwordCursor = sqLiteDatabase.rawQuery("SELECT password, passwordQuestion, passwordAnswer FROM setting", null)
              if (passwordCursor != null) {
                if (passwordCursor.count > 0) {
                  passwordCursor.moveToFirst()
                  val passwordIndex = passwordCursor.getColumnIndexOrThrow("password")
                  var passwordValue: String? = if (passwordCursor.isNull(passwordIndex)) null else passwordCursor.getString(passwordIndex)
                  if (passwordValue != null) {
                      if (passwordValue.isNotEmpty()) {

                          val preferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                          val editor = preferences.edit()

                          // passwordInputMethod is set to 1 together with the copied password, for
                          // every password that is migrated.
                          editor.putInt("passwordInputMethod", 1)
                          editor.putString("password", passwordValue)

                          val questionIndex = passwordCursor.getColumnIndexOrThrow("passwordQuestion")
                          var questionValue: String? = if (passwordCursor.isNull(questionIndex)) null else passwordCursor.getString(questionIndex)
                          val answerIndex = passwordCursor.getColumnIndexOrThrow("passwordAnswer")
                          var answerValue: String? = if (passwordCursor.isNull(answerIndex)) null else passwordCursor.getString(answerIndex)

                          if (questionValue != null) {
                              // The question is carried over only when both the question and the
                              // answer are non-empty; otherwise only the password moves.
                              if (questionValue.isNotEmpty() && answerValue != null && answerValue.isNotEmpty()) {
                                  val questions = context.resources.getStringArray(R.array.password_questions)
                                  // A question that matches an entry of R.array.password_questions
                                  // is stored as its index. Any other text is stored as
                                  // directInputPasswordQuestion, with the last index as the
                                  // marker; with five entries, that index is 4.
                                  if (questions.contains(questionValue))
                                         editor.putInt("passwordQuestionIndex", questions.indexOf(questionValue))
                                  else {
                                      editor.putInt("passwordQuestionIndex", questions.size - 1)
                                      editor.putString("directInputPasswordQuestion", questionValue)
                                  }
                                  editor.putString("passwordAnswer", answerValue)
                              }
                          }

                          // commit writes synchronously, so the values are on disk before the
                          // upgrade continues.
                          editor.commit()
                      }
                  }
              }
              passwordCursor.close()
            }
          }

          // Converts every placed WidgetCalendar_44 widget's monthly row into a
          // ScheduleMonthlyTheme entity in the Room database. Widgets with no monthly row are
          // skipped, because the IN query simply does not return them.
          45 -> {
                val appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, WidgetCalendar_44::class.java))
                val cursor: Cursor? = queryMonthlySchedulesByIds(appWidgetIds, sqLiteDatabase)

                if (cursor != null && cursor.count > 0) {

                  val themeProvider = ScheduleThemeProvider(context)
                  val calendar = Calendar.getInstance()

                  do {
                      val oldTheme = cursor.getInt(cursor.getColumnIndexOrThrow("theme"))
                      val appWidgetId = cursor.getInt(cursor.getColumnIndexOrThrow("appWidgetId"))

                      val time = cursor.getLong(cursor.getColumnIndexOrThrow("date"))

                      calendar.timeInMillis = time

                      val year = calendar.get(Calendar.YEAR)
                      // Calendar.MONTH is zero-based, so month is one-based here for
                      // selectedMonth. createTheme is given month - 1, which is zero-based again;
                      // for example, March gives MONTH 2, month 3, and createTheme gets 2.
                      val month = calendar.get(Calendar.MONTH) + 1

                      val theme: ScheduleMonthlyTheme
                      // Theme 0 means the widget's look is stored in appWidgetThemeCustom. Without
                      // a custom row, or with a null cursor, it falls back to createTheme with
                      // preset 0.
                      if (oldTheme == 0) {
                          val customCursor = queryCustomThemeByAppWidget(appWidgetId, sqLiteDatabase)
                          if (customCursor != null) {
                              if (customCursor.count > 0) {
                                val titleStyle = customCursor.getInt(customCursor.getColumnIndexOrThrow("titleStyle"))
                                // Copies the custom columns field by field. The today outline
                                // color comes from R.color.today_outline rather than from
                                // colorTodayArea, and a titleStyle other than 1 becomes
                                // headerStyle 0.
                                theme = ScheduleMonthlyTheme(
                                    theme = -1,
                                    isIndependentArea = customCursor.getInt(customCursor.getColumnIndexOrThrow("independenceCell")) == 1,
                                    widgetCornerRadius = customCursor.getInt(customCursor.getColumnIndexOrThrow("cornerRadius")),
                                    headerColor = customCursor.getInt(customCursor.getColumnIndexOrThrow("colorTitleArea")),
                                    dateAreaColor = customCursor.getInt(customCursor.getColumnIndexOrThrow("colorIteamArea")),
                                    isMoreTransparentBeforeNextMonthArea = customCursor.getInt(customCursor.getColumnIndexOrThrow("moreTransparentAnotherMonthItemCell")) == 1,
                                    backgroundOpacity = customCursor.getInt(customCursor.getColumnIndexOrThrow("opacityBackground")),
                                    showLineBottomOfHeader = customCursor.getInt(customCursor.getColumnIndexOrThrow("visibilityLineBottomOfWeek")) == 1,
                                    lineBottomOfHeaderColor = customCursor.getInt(customCursor.getColumnIndexOrThrow("colorLineBottomOfWeek")),
                                    dateAreaBorderColor = customCursor.getInt(customCursor.getColumnIndexOrThrow("colorLineSplit")),
                                    todayOutlineColor = ResourcesCompat.getColor(context.resources, R.color.today_outline, null),
                                    lineOpacity = customCursor.getInt(customCursor.getColumnIndexOrThrow("opacityLine")),
                                    headerStyle = if (titleStyle == 1) 1 else 0,
                                    headerTextColor = customCursor.getInt(customCursor.getColumnIndexOrThrow("colorTitle")),
                                    headerIconColor = customCursor.getInt(customCursor.getColumnIndexOrThrow("colorTitleIcon")),
                                    dayOfWeekWeekdayTextColor = customCursor.getInt(customCursor.getColumnIndexOrThrow("colorWeekTitle")),
                                    dayOfWeekSaturdayTextColor = customCursor.getInt(customCursor.getColumnIndexOrThrow("colorWeekTitleSaturday")),
                                    dayOfWeekSundayTextColor = customCursor.getInt(customCursor.getColumnIndexOrThrow("colorWeekTitleSunday")),
                                    weekdayTextColor = customCursor.getInt(customCursor.getColumnIndexOrThrow("colorDay")),
                                    saturdayTextColor = customCursor.getInt(customCursor.getColumnIndexOrThrow("colorSaturday")),
                                    sundayTextColor = customCursor.getInt(customCursor.getColumnIndexOrThrow("colorSunday")),
                                    eventCountAndLunarDateColor = customCursor.getInt(customCursor.getColumnIndexOrThrow("colorLunarDate")),
                                    bottomButtonColor = customCursor.getInt(customCursor.getColumnIndexOrThrow("colorBottomButton")),
                                    textAndIconOpacity = customCursor.getInt(customCursor.getColumnIndexOrThrow("opacityFontAndIcon")),
                                    menuTextSize = customCursor.getInt(customCursor.getColumnIndexOrThrow("fontSizeOfMenu")),
                                    contentTextSize = customCursor.getInt(customCursor.getColumnIndexOrThrow("fontSizeOfItem")),
                                    appWidgetId = appWidgetId,
                                    selectedYear = year,
                                    selectedMonth = month
                                )
                            } else
                                   theme = themeProvider.createTheme(0, appWidgetId, year, month - 1, 1)

                            // The custom cursor is closed only on the non-null path, which is the
                            // only path where one exists.
                            customCursor.close()
                          } else
                                 theme = themeProvider.createTheme(0, appWidgetId, year, month - 1, 1)
                      } else {

                        // Maps the stored negative theme to a preset index: -2 gives 0, -5 gives 3
                        // and -10 gives 8.
                        val defaultThemeId = (oldTheme * -1) - 2
                        theme = themeProvider.createTheme(defaultThemeId, appWidgetId, year, month - 1, 1)
                      }

                      // Shrinks the text size by 10 but never below 50. For example, 70 becomes
                      // 60, and 55 becomes 45 and is then raised to 50.
                      theme.contentTextSize = theme.contentTextSize - 10

                      if (theme.contentTextSize < 50) theme.contentTextSize = 50

                      // From Android 12 (S) on, the corner radius follows the system widget
                      // radius. The dimension is in pixels and is divided by density to get dp;
                      // for example, 42 px at density 2.0 stores 21.
                      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                          val cornerRadius = context.resources.getDimension(android.R.dimen.system_app_widget_background_radius)
                          theme.widgetCornerRadius = (cornerRadius / context.resources.displayMetrics.density).toInt()
                      }

                      // -1 is the theme value that the custom branch above also builds with. The
                      // field is set to -1 here for presets too, before saving.
                      theme.theme = -1

                      MyRoomDatabase.getDatabase(context).getMonthlyThemeDao().insert(theme)

                  } while (cursor.moveToNext())
                }
                cursor?.close()
          }

        // Adds the method column that step 35 left out, with existing schedule defaults getting 0.
        // The edit extension with no commit argument applies the preference asynchronously.
        44 -> {
            sqLiteDatabase.execSQL("ALTER TABLE defaultNotificationSchedule ADD method INTEGER NOT NULL DEFAULT 0")
            context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                .edit {
                   putBoolean("editScheduleAdvanceModeEnabled", true)
                 }
        }
        43 ->  {

            val preferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE)

            // Writes maxLinesOfEvent as 1 only when the key is absent, so a value the user already
            // chose is kept.
            if (!preferences.contains("maxLinesOfEvent"))
               preferences.edit(commit = true) { putInt("maxLinesOfEvent",1) }
        }

        42 ->  {

            val preferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
            // Traced mapping: a stored 1, or a missing key (read as 1), becomes 0, and 0 stays 0.
            // Any other value, such as 5, becomes 1.
            val widgetTheme = preferences.getInt("widgetTheme", 1)

            preferences.edit(commit = true) {
              if (widgetTheme != 0 && widgetTheme != 1)
                 putInt("widgetTheme", 1)
              else putInt("widgetTheme", 0)
           }
        }

        41 -> {
            // The hasColumn guard skips the ALTER when the table already has the column. The
            // default color is taken from resources when this step runs.
            if (!hasColumn(sqLiteDatabase, "appWidgetThemeCustom", "colorBackgroundBoxOfItem"))
                sqLiteDatabase.execSQL(
                    "ALTER TABLE appWidgetThemeCustom ADD colorBackgroundBoxOfItem INTEGER NOT NULL DEFAULT " + ResourcesCompat.getColor(
                        context.resources,
                        R.color.default_event_box_color, null
                    ) + ";"
                )
        }

        40 -> {

            // Pushes each stored visible flag into the system calendar's "visible" column,
            // matching rows by _id. Without WRITE_CALENDAR the step does nothing and the flags
            // stay only in showCalendar.
            val permission = "android.permission.WRITE_CALENDAR"
            if (ContextCompat.checkSelfPermission(
                    context,
                    permission
                ) == PackageManager.PERMISSION_GRANTED
            ) {

                var calendarId: Long
                val cursor2 = sqLiteDatabase.query(
                    false, "showCalendar", arrayOf(
                        "calendarId",
                        "visible"
                    ), null, null, null, null, null, null
                )
                if (cursor2.count > 0) {
                    cursor2.moveToFirst()
                    do {
                        val cv = ContentValues()
                        val visible = cursor2.getInt(cursor2.getColumnIndexOrThrow("visible"))
                        cv.put("visible", visible)
                        calendarId = cursor2.getInt(cursor2.getColumnIndexOrThrow("calendarId")).toLong()
                        context.contentResolver.update(
                            CalendarContract.Calendars.CONTENT_URI,
                            cv, "_id = $calendarId", null
                        )
                    } while (cursor2.moveToNext())
                }
                cursor2.close()
            }
        }

            // Creates backupHistory in the same layout that onCreate uses.
            39 -> {
                sqLiteDatabase.execSQL(
                    "CREATE TABLE backupHistory(" +
                            "id integer PRIMARY KEY AUTOINCREMENT," +
                            "fileName text not null," +
                            "account text not null," +
                            "datetime integer not null);"
                )
            }

            38 -> {
                sqLiteDatabase.execSQL(
                    "create table syncedTimeList(" +
                            "accountName text not null primary key," +
                            "lastSyncedTime integer not null default 0);"
                )
            }

            // Adds the two folder columns only when missing, then fills them from the memo folders
            // known to CalendarDatabase.
            37 -> {
            if (!hasColumn(sqLiteDatabase, "appWidgetMemo", "folderState"))
                sqLiteDatabase.execSQL("alter table appWidgetMemo add folderState integer not null default 1;")

            if (!hasColumn(sqLiteDatabase, "appWidgetMemo", "folderTitle"))
                sqLiteDatabase.execSQL("alter table appWidgetMemo add folderTitle text;")

            val memoCursor = sqLiteDatabase.query(
                false, "appWidgetMemo", arrayOf(
                    "folderId"
                ), null, null, null, null, null, null
            )

            if (memoCursor.count > 0) {

                memoCursor.moveToFirst()

                do {
                    // The CalendarDatabase instance is fetched again for each memo row. A null
                    // instance leaves c null, and that row is skipped.
                    val db = CalendarDatabase.getInstance(context)
                    var c: Cursor? = null
                    if (db != null) {
                        val folderId = memoCursor.getLong(memoCursor.getColumnIndexOrThrow("folderId"))
                        c = db.getMemoFolderById(folderId)
                    }
                    if (c != null) {
                        if (c.count > 0) {
                            val cv = ContentValues()
                            // Rows whose folder is found get folderState 2 and the folder's title.
                            // Rows whose folder is missing keep the default folderState 1.
                            cv.put("folderState", 2)
                            cv.put("folderTitle", c.getString(c.getColumnIndexOrThrow("title")))
                            // The update matches by folderId through a bound argument. Every
                            // widget row pointing at the same folder gets the title, not only the
                            // row under the cursor.
                            sqLiteDatabase.update("appWidgetMemo", cv, "folderId = ?",
                                arrayOf(memoCursor.getLong(memoCursor.getColumnIndexOrThrow("folderId")).toString()))
                        }
                        c.close()
                    }
                } while (memoCursor.moveToNext())
            }

            memoCursor.close()
        }

        // Creates the AA task defaults table in the same layout that onCreate uses.
        36 -> {
            sqLiteDatabase.execSQL(
                "create table defaultNotificationScheduleForAATaskCalendar(" +
                        "id integer primary key autoincrement," +
                        "time integer not null);"
            )
        }

        // The three auto-popup columns are added with defaults 1, 0 and 1. A new file declares
        // autoPopupWhenOpenNumberPickerDialog with default 0, so upgraded and new installs can
        // start with different values for it.
        35 -> {
            if (!hasColumn(sqLiteDatabase, "setting", "autoPopupWhenOpenAddOrSearchActivity"))
                sqLiteDatabase.execSQL("alter table setting add autoPopupWhenOpenAddOrSearchActivity integer not null default 1;")

            if (!hasColumn(sqLiteDatabase, "setting", "autoPopupWhenOpenEditActivity"))
                sqLiteDatabase.execSQL("alter table setting add autoPopupWhenOpenEditActivity integer not null default 0;")

            if (!hasColumn(sqLiteDatabase, "setting", "autoPopupWhenOpenNumberPickerDialog"))
                sqLiteDatabase.execSQL("alter table setting add autoPopupWhenOpenNumberPickerDialog integer not null default 1;")

            // The schedule table is created here without its method column, which step 44 adds
            // later.
            sqLiteDatabase.execSQL(
                "create table defaultNotificationSchedule(" + "id integer primary key autoincrement," + "time integer not null);"
            )

            sqLiteDatabase.execSQL(
                "create table defaultNotificationAnniversary(" + "id integer primary key autoincrement," + "date integer not null," + "time integer not null);"
            )
        }

        33 -> {
            sqLiteDatabase.execSQL(
                "create table registeredCustomColorHistory(" +
                        "color integer primary key," +
                        "registeredDate integer not null);"
            )

            // Sets useGoogleCalendarColor to 0 on every setting row after the color history table
            // is created.
            var contentValues = ContentValues()
            contentValues.put("useGoogleCalendarColor", 0)
            sqLiteDatabase.update("setting", contentValues, null, null)
        }

        // Repeats the showCalendar column checks from step 31. Because of hasColumn, a file that
        // step 31 already updated passes through here unchanged.
        32 -> {
            if (!hasColumn(sqLiteDatabase, "showCalendar", "calendarColor"))
                sqLiteDatabase.execSQL("alter table showCalendar add calendarColor integer;")

            if (!hasColumn(sqLiteDatabase, "showCalendar", "visible"))
                sqLiteDatabase.execSQL("alter table showCalendar add visible integer not null default 1;")

            if (!hasColumn(sqLiteDatabase, "showCalendar", "hasCustomColor"))
                sqLiteDatabase.execSQL("alter table showCalendar add hasCustomColor integer not null default 0;")
        }

        31 -> {
            // Unguarded ALTER: if setting already has this column, execSQL throws and the upgrade
            // fails. Existing rows get 0.
            sqLiteDatabase.execSQL("alter table setting add useGoogleCalendarColor integer not null default 0")

            if (!hasColumn(sqLiteDatabase, "showCalendar", "calendarColor"))
                sqLiteDatabase.execSQL("alter table showCalendar add calendarColor integer;")

            if (!hasColumn(sqLiteDatabase, "showCalendar", "visible"))
                sqLiteDatabase.execSQL("alter table showCalendar add visible integer not null default 1;")

            if (!hasColumn(sqLiteDatabase, "showCalendar", "hasCustomColor"))
                sqLiteDatabase.execSQL("alter table showCalendar add hasCustomColor integer not null default 0;")
        }

        // Creates the memo table with only its folderId column. Step 37 adds folderState and
        // folderTitle.
        30 -> {
            sqLiteDatabase.execSQL(
                "create table appWidgetMemo(" +
                        "id integer primary key autoincrement," +
                        "appWidgetId integer not null," +
                        "folderId integer not null default-1);"
            )
        }

        // Replaces textual theme names in each WidgetCalendar_44 widget's monthly rows with
        // numeric ids. The integer column kept the text because SQLite cannot convert words to
        // integers. A row that is already numeric, such as "-2", matches no name and is left
        // alone.
        29 -> {
            val appWidgetIds = AppWidgetManager.getInstance(context.applicationContext).getAppWidgetIds(
                    ComponentName(context, WidgetCalendar_44::class.java)
                )
            var themeId: Int

            for (index in appWidgetIds.indices) {
                val cursor: Cursor? = sqLiteDatabase.query(
                    false, "appWidgetScheduleMonthly", arrayOf(
                        "appWidgetId",
                        "date",
                        "theme",
                        "showItemsCount",
                        "kindOfAppWidget"
                    ), "appWidgetId=" + appWidgetIds[index], null, null, null, null, null
                )

                if (cursor != null) cursor.moveToFirst()

                if (cursor!!.count > 0) {

                    // -10000 marks that no name has matched yet. It is set once per widget before
                    // the row loop, and only a match leads to an update.
                    themeId = -10000

                    do {
                        val theme = cursor.getString(cursor.getColumnIndexOrThrow("theme"))
                        if (theme != null)
                            when (theme) {
                                "white_transparent" -> themeId = -3
                                "white" -> themeId = -2
                                "transparent" -> themeId = -9
                                "white_transparent2" -> themeId = -4
                                "black_default" -> themeId = -5
                                "black_transparent" -> themeId = -6
                                "black_transparent2" -> themeId = -7
                                "black_transparent3" -> themeId = -8
                                "transparent2" -> themeId = -10
                            }

                        if (themeId != -10000) {
                            val cv = ContentValues()
                            cv.put("theme", themeId)
                            sqLiteDatabase.update(
                                "appWidgetScheduleMonthly", cv,
                                "appWidgetId=" + cursor.getInt(cursor.getColumnIndexOrThrow("appWidgetId")),
                                null
                            )
                        }
                    } while (cursor.moveToNext())
                }

                cursor.close()
            }
        }

        // Reads the setting row's widgetTheme name and uses it to create monthly rows for every
        // placed widget. Only widgetTheme is used from the columns selected here, so all of those
        // columns must already exist by this step.
        28 -> {
            val cursor: Cursor? = sqLiteDatabase.query(
                false, "setting", arrayOf(
                    "id",
                    "language",
                    "password",
                    "widgetStatusTask",
                    "widgetTheme",
                    "calendarCategory",
                    "defaultCalendarAccountId",
                    "alarmType",
                    "alarmStyle",
                    "alarmSound",
                    "alarmRepeatStyle",
                    "taskPosition",
                    "inAppTheme",
                    "searchCategory",
                    "searchScheduleSortWay",
                    "allDayDefaultCheck",
                    "passwordQuestion",
                    "passwordAnswer"
                ), null, null, null, null, null, null
            )

            if (cursor != null) cursor.moveToFirst()

            if (cursor!!.count > 0) {

                val widgetTheme = cursor.getString(cursor.getColumnIndexOrThrow("widgetTheme"))
                // -2 is the id used when the name is NULL or not listed; every other listed name
                // maps to the same id that step 29 uses.
                var themeId = -2
                if (widgetTheme != null)
                    when (widgetTheme) {
                        "white_transparent" -> themeId = -3
                        "transparent" -> themeId = -9
                        "black_transparent" -> themeId = -6
                        "transparent2" -> themeId = -10
                        "black_transparent2" -> themeId = -7
                        "black_transparent3" -> themeId = -8
                        "white_transparent2" -> themeId = -4
                        "black_default" -> themeId = -5
                    }

                val appWidgetManager = AppWidgetManager.getInstance(context.applicationContext)
                val instance = Calendar.getInstance()

                // Every row created in this step gets today's local midnight as its date.
                instance.set(Calendar.HOUR_OF_DAY, 0)
                instance.set(Calendar.MINUTE, 0)
                instance.set(Calendar.SECOND, 0)
                instance.set(Calendar.MILLISECOND, 0)

                val widgetIds1x1 = appWidgetManager.getAppWidgetIds(
                    ComponentName(context, WidgetProviderDailyAndMemo::class.java)
                )
                var widgetType = 0

                for (index in widgetIds1x1.indices) {
                    widgetType = 0

                    var cursor2 = sqLiteDatabase.query(
                        false, "appWidgetList", arrayOf(
                            "appWidgetId",
                            "appWidgetType"
                        ), "appWidgetId=" + widgetIds1x1[index], null, null, null, null, null
                    )
                    if (cursor2 != null) cursor2.moveToFirst()

                    if (cursor2.count > 0) {

                        val appWidgetType = cursor2.getInt(cursor2.getColumnIndexOrThrow("appWidgetType"))

                        // appWidgetList type 1 becomes kind 2, and 0 stays 0. Other values, such
                        // as 3, are copied as they are; a widget with no appWidgetList row gets 0.
                        when (appWidgetType) {
                            0 -> widgetType = 0
                            1 -> widgetType = 2
                            else -> widgetType = appWidgetType
                        }
                    }
                    cursor2.close()

                    // Each daily-and-memo widget gets a new monthly row with showItemsCount fixed
                    // at 16, without checking for an existing row.
                    var cv = ContentValues()
                    cv.put("appWidgetId", widgetIds1x1[index])
                    cv.put("date", instance.timeInMillis)
                    cv.put("theme", themeId)
                    cv.put("showItemsCount", 16)
                    cv.put("kindOfAppWidget", widgetType)

                    sqLiteDatabase.beginTransaction()
                    try {
                        sqLiteDatabase.insert("appWidgetScheduleMonthly", null, cv)
                        sqLiteDatabase.setTransactionSuccessful()
                    } catch (ignored: SQLException) {} finally {
                        sqLiteDatabase.endTransaction()
                    }
                }

                val widgetIds4x4 = appWidgetManager.getAppWidgetIds(
                    ComponentName(context, WidgetCalendar_44::class.java)
                )
                val preferences = context.getSharedPreferences("preference", Context.MODE_PRIVATE)
                val showItemsCount = preferences.getInt("showItemsCountForBackgroundMonthlyWidget", 16)
                val colorOfTodayArea = preferences.getInt("colorOfTodayAreaForBackgroundMonthlyWidget", 0)

                for (index in widgetIds4x4.indices) {

                    // When the user had set a custom today color (preference value 1), a full
                    // appWidgetThemeCustom row is built from the preset's CalendarWidgetStyle,
                    // with only the today color replaced.
                    if (colorOfTodayArea == 1) {
                        val widgetStyle = CalendarWidgetStyle(context, themeId)
                        val todayColor = preferences.getInt(
                            "colorValueOfTodayAreaForBackgroundMonthlyWidget",
                            widgetStyle.todayAreaColor
                        )
                        var cv = ContentValues()
                        cv.put("appWidgetId", widgetIds4x4[index])
                        cv.put("colorTitleArea", widgetStyle.titleAreaColor)
                        cv.put("colorTodayArea", todayColor)
                        cv.put("colorIteamArea", widgetStyle.itemAreaColor)
                        cv.put("independenceCell", widgetStyle.independentCell)
                        cv.put("moreTransparentAnotherMonthItemCell", widgetStyle.enabled)
                        cv.put("opacityBackground", widgetStyle.backgroundOpacity)
                        cv.put("cornerRadius", widgetStyle.cornerRadius)
                        cv.put("colorTitle", widgetStyle.titleColor)
                        cv.put("colorTitleIcon", widgetStyle.titleIconColor)
                        cv.put("colorWeekTitle", widgetStyle.weekTitleColor)
                        cv.put("colorWeekTitleSaturday", widgetStyle.weekTitleSaturdayColor)
                        cv.put("colorWeekTitleSunday", widgetStyle.weekTitleSundayColor)
                        cv.put("colorDay", widgetStyle.dayColor)
                        cv.put("colorSaturday", widgetStyle.saturdayColor)
                        cv.put("colorSunday", widgetStyle.sundayColor)
                        cv.put("colorBackgroundBoxOfItem", widgetStyle.itemBoxBackgroundColor)
                        cv.put("colorItem", widgetStyle.itemColor)
                        cv.put("colorLunarDate", widgetStyle.lunarDateColor)
                        cv.put("colorBottomButton", widgetStyle.bottomButtonColor)
                        cv.put("titleStyle", widgetStyle.titleStyle)
                        cv.put("opacityFontAndIcon", widgetStyle.fontAndIconOpacity)
                        cv.put("fontSizeOfMenu", widgetStyle.menuFontSize)
                        cv.put("fontSizeOfItem", widgetStyle.itemFontSize)
                        cv.put("colorLineSplit", widgetStyle.splitLineColor)
                        cv.put("visibilityLineVertical", widgetStyle.verticalLineVisibility)
                        cv.put("visibilityLineHorizontal", widgetStyle.horizontalLineVisibility)
                        cv.put("colorLineBottomOfWeek", widgetStyle.bottomOfWeekLineColor)
                        cv.put("visibilityLineBottomOfWeek", widgetStyle.bottomOfWeekLineVisibility)
                        cv.put("opacityLine", widgetStyle.lineOpacity)

                        sqLiteDatabase.beginTransaction()
                        try {
                            sqLiteDatabase.insert(
                                "appWidgetThemeCustom",
                                null,
                                cv
                            )
                            sqLiteDatabase.setTransactionSuccessful()
                        } catch (ignored: SQLException) {} finally {
                            sqLiteDatabase.endTransaction()
                        }
                    }

                    var cv = ContentValues()
                    cv.put("appWidgetId", widgetIds4x4[index])
                    cv.put("date", instance.timeInMillis)
                    // Theme 0 tells readers such as step 45 to use the custom row just inserted.
                    if (colorOfTodayArea == 1)
                        cv.put("theme", 0)
                    else cv.put("theme", themeId)
                    cv.put("showItemsCount", showItemsCount)
                    cv.put("kindOfAppWidget", 1)

                    val cursor3 = sqLiteDatabase.query(
                        false, "appWidgetScheduleMonthly", arrayOf(
                            "appWidgetId",
                            "date",
                            "theme",
                            "showItemsCount",
                            "kindOfAppWidget"
                        ), "appWidgetId=" + widgetIds4x4[index], null, null, null, null, null
                    )

                    if (cursor3 != null) cursor3.moveToFirst()

                    // When a monthly row already exists, only its theme is set, and it is set to
                    // themeId even when a custom row was inserted above. The prepared cv is used
                    // only when no row exists.
                    if (cursor3.count > 0) {
                        cv = ContentValues()
                        cv.put("theme", themeId)
                        sqLiteDatabase.update("appWidgetScheduleMonthly", cv, "appWidgetId="+widgetIds4x4[index], null)
                    } else {
                        sqLiteDatabase.beginTransaction()
                        try {
                            sqLiteDatabase.insert("appWidgetScheduleMonthly", null, cv)
                            sqLiteDatabase.setTransactionSuccessful()
                        } catch (ignored: SQLException) {} finally {
                            sqLiteDatabase.endTransaction()
                        }
                    }

                    cursor3.close()
                }
            }
            // Closed after the count check, so an empty setting table still releases the cursor.
            cursor.close()
        }

        // The try absorbs the duplicate-column error when appWidgetScheduleMonthly already has
        // kindOfAppWidget.
        27 -> {
            try {
              sqLiteDatabase.execSQL("alter table appWidgetScheduleMonthly add kindOfAppWidget integer not null default 0")
            } catch (ignored: SQLiteException) {}
        }

        26 -> {
            createCustomThemeTable(sqLiteDatabase)
        }

        // Both ALTERs share one try, so if the first fails the second is not attempted.
        25 -> {
            try {
              sqLiteDatabase.execSQL("alter table appWidgetScheduleMonthly add theme integer not null default -2")
              sqLiteDatabase.execSQL("alter table appWidgetScheduleMonthly add showItemsCount integer not null default 16")
            } catch (ignored: SQLiteException) {}
        }

        24 -> {
            // Step 22 already creates this table, so when both steps run, this CREATE fails and
            // the try swallows the error.
            try {
              sqLiteDatabase.execSQL("create table appWidgetScheduleMonthly(" +
              "id integer primary key autoincrement," +
              "appWidgetId integer not null," +
              "date integer not null default -1);")
            } catch (ignored: SQLiteException) {}

            Log.d("dummy","a")
        }

        22 -> {
            sqLiteDatabase.execSQL(
            "create table appWidgetScheduleMonthly(" +
            "id integer primary key autoincrement," +
            "appWidgetId integer not null," +
            "date integer not null default -1);"
            )
        }

        // Sets startOfWeek to 1 unconditionally and overwrites any earlier value; commit writes it
        // synchronously.
        21 -> {
            val editor = context.getSharedPreferences("preference", Context.MODE_PRIVATE).edit()

            editor.putInt("startOfWeek", 1)
            editor.commit()
        }

        20 -> {
            sqLiteDatabase.execSQL(
               "create table appWidgetScheduleDaily(" +
               "id integer primary key autoincrement," +
               "appWidgetId integer not null," +
               "date integer not null default -1);"
            )
        }

        19 -> {
            sqLiteDatabase.execSQL(
              "create table appWidgetList(" +
              "id integer primary key autoincrement, " +
              "appWidgetId integer not null," +
              "appWidgetType integer not null default 0);"
            )
        }

        // Copies the first setting row's calendarCategory into the preference currentCalendar,
        // when a setting row exists.
        16 -> {

          val cursor1 = sqLiteDatabase.query(
              "setting",
              arrayOf("calendarCategory"),
              null,
              null,
              null,
              null,
              null
          )

          if (cursor1.count > 0) {
            cursor1.moveToFirst()
            val editor = context.getSharedPreferences("preference", Context.MODE_PRIVATE).edit()

            editor.putInt(
                "currentCalendar",
                cursor1.getInt(
                    cursor1.getColumnIndexOrThrow("calendarCategory")
                )
            )
            editor.commit()
          }

          cursor1.close()
        }

        // Sets searchCategory to 16 on every setting row; step 11 does the same.
        15 -> {
            try {
              sqLiteDatabase.execSQL("update setting set searchCategory = 16")
            } catch (ignored: SQLiteException) {}
        }

        // Both password columns share one try, so if the first ALTER fails the second is skipped.
        14 -> {
            try {
              sqLiteDatabase.execSQL("alter table setting add passwordQuestion text")
              sqLiteDatabase.execSQL("alter table setting add passwordAnswer text")
            } catch (ignored: SQLiteException) {}
        }

        12 -> {
            try {
              sqLiteDatabase.execSQL("alter table setting add allDayDefaultCheck integer not null default 0;")
            } catch (ignored: SQLiteException) {}
        }

        11 -> {
            try {
              sqLiteDatabase.execSQL("update setting set searchCategory = 16")
            } catch (ignored: SQLiteException) {}
        }

        // Both search columns share one try; an error on the first leaves the second unadded.
        10 -> {
            try {
              sqLiteDatabase.execSQL("alter table setting add searchCategory integer not null default 16")
              sqLiteDatabase.execSQL("alter table setting add searchScheduleSortWay integer not null default 0")
            } catch (ignored: SQLiteException) {}
        }

        9 -> {
            try {
              sqLiteDatabase.execSQL("update setting set inAppTheme = 1")
            } catch (ignored: SQLiteException) {}
        }

        8 -> {
            try {
              sqLiteDatabase.execSQL("alter table setting add inAppTheme integer not null default 1")
            } catch (ignored: SQLiteException) {}
        }

        // Adds alarmStyle if it is missing, then sets it to 4 on every row whether or not the
        // ALTER succeeded.
        7 -> {

            var cursor: Cursor? = null

            try {
                sqLiteDatabase.execSQL("alter table setting add alarmStyle integer")
            } catch (ignored: SQLiteException) {}

            sqLiteDatabase.execSQL("update setting set alarmStyle = 4;")

            try {
              cursor = sqLiteDatabase.query("showCalendar", null, null, null, null, null, null)

              // Fills showCalendar from the device only when the table is empty. Any exception,
              // such as a missing table, is swallowed and the cursor is still closed.
              if (cursor.count == 0) insertCalendarsFromDevice(context, sqLiteDatabase)

            } catch (ignored: Exception) {} finally {
              cursor?.close()
            }
        }

        // Unguarded ALTER with default 1. A new file declares alarmRepeatStyle with default 0.
        5 -> {
            sqLiteDatabase.execSQL("alter table setting add alarmRepeatStyle integer not null default 1")
        }

        4 -> {
            try {
              sqLiteDatabase.execSQL("alter table setting add alarmType integer not null default 1")
            } catch (ignored: SQLiteException) {}
        }

        // Creates showCalendar with only id and calendarId, then fills it. Step 32 or 31 later
        // adds the visibility and color columns.
        3 -> {
            sqLiteDatabase.execSQL("create table showCalendar(id integer primary key autoincrement, calendarId integer not null);")
            insertCalendarsFromDevice(context, sqLiteDatabase)
        }

        // Adds the category and default account columns and sets calendarCategory to 0 on every
        // existing row.
        2 -> {
            sqLiteDatabase.execSQL("alter table setting add calendarCategory integer;")
            sqLiteDatabase.execSQL("alter table setting add defaultCalendarAccountId integer")
            sqLiteDatabase.execSQL("update setting set calendarCategory = 0;")
        }

      }
      // Moving to the next version after each branch makes the steps run in order, so every step
      // can rely on the columns and tables that earlier steps created.
      version++
    }
  }
}
}
