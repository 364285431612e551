/*
 * Room-backed database for the yearly, monthly and weekly widget theme tables at schema version 5.
 * The open helper built in createOpenHelper creates the three tables, each with a unique
 * appWidgetId index, and records the identity hash in room_master_table. On create, migrate or
 * open it checks the live schema against hard-coded TableInfo descriptions and rejects the file on
 * any difference. DAO getters lazily build one implementation per database instance, each sharing
 * this object. The invalidation tracker, clearAllTables, dropAllTables and the validation code
 * each name the same three tables, so a table added or renamed must be changed in all of them.
 */
package my.db;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import app.schedule.theme.ScheduleMonthlyThemeDao;
import app.schedule.theme.ScheduleMonthlyThemeDaoImpl;
import app.schedule.ScheduleWeeklyThemeDao;
import app.schedule.ScheduleWeeklyThemeDaoImpl;
import app.widget.db.ScheduleYearlyThemeDao;
import app.widget.db.ScheduleYearlyThemeDao_Impl;

public final class MyRoomDatabase_Impl extends MyRoomDatabase {
  /**
   * Cached yearly DAO; volatile so a thread that sees it non-null through the unlocked read in
   * getYearlyThemeDao also sees the fully built object.
   */
  private volatile ScheduleYearlyThemeDao _yearlyThemeDao;

  /**
   * Cached monthly DAO, published the same way as the yearly one.
   */
  private volatile ScheduleMonthlyThemeDao _monthlyThemeDao;

  /**
   * Cached weekly DAO, published the same way as the yearly one.
   */
  private volatile ScheduleWeeklyThemeDao _weeklyThemeDao;

  /**
   * Double-checked lazy creation: after the first call the unlocked read serves every call, and
   * the second null check inside the lock stops two threads that both saw null from building two
   * DAO instances; the DAO receives this database, so it lives as long as this object.
   */
  @Override
  public ScheduleYearlyThemeDao getYearlyThemeDao() {
    if (_yearlyThemeDao != null) {
      return _yearlyThemeDao;
    } else {
      synchronized(this) {
        if(_yearlyThemeDao == null) {
          _yearlyThemeDao = new ScheduleYearlyThemeDao_Impl(this);
        }
        return _yearlyThemeDao;
      }
    }
  }

  /**
   * Same double-checked pattern as getYearlyThemeDao, locking on the same monitor (this), so the
   * three getters contend only while a DAO is still missing.
   */
  @Override
  public ScheduleMonthlyThemeDao getMonthlyThemeDao() {
    if (_monthlyThemeDao != null) {
      return _monthlyThemeDao;
    } else {
      synchronized(this) {
        if(_monthlyThemeDao == null) {
          _monthlyThemeDao = new ScheduleMonthlyThemeDaoImpl(this);
        }
        return _monthlyThemeDao;
      }
    }
  }

  /**
   * Weekly counterpart of the two getters above; any new DAO getter needs its own volatile field
   * and the same two null checks.
   */
  @Override
  public ScheduleWeeklyThemeDao getWeeklyThemeDao() {
    if (_weeklyThemeDao != null) {
      return _weeklyThemeDao;
    } else {
      synchronized(this) {
        if(_weeklyThemeDao == null) {
          _weeklyThemeDao = new ScheduleWeeklyThemeDaoImpl(this);
        }
        return _weeklyThemeDao;
      }
    }
  }

  /**
   * Both maps are empty because the schema has no FTS shadow tables and no views; only writes to
   * the three listed tables notify observers, so a new table left out here would never trigger
   * refreshes.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ScheduleYearlyTheme", "ScheduleMonthlyTheme", "ScheduleWeeklyTheme");
  }

  /**
   * Deletes every row of the three theme tables in one transaction, then checkpoints the
   * write-ahead log and vacuums so the freed pages are given back.
   */
  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread, since deleting, checkpointing and vacuuming block
    // on disk I/O.
    super.assertNotMainThread();
    // The writable connection is fetched up front so the same handle runs the deletes and, after
    // endTransaction, the checkpoint and vacuum.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Deleting inside one transaction means either all three tables are emptied or, when a
      // statement throws, none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ScheduleYearlyTheme`");
      _db.execSQL("DELETE FROM `ScheduleMonthlyTheme`");
      _db.execSQL("DELETE FROM `ScheduleWeeklyTheme`");
      super.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure; if setTransactionSuccessful was not reached, this rolls
      // the deletes back.
      super.endTransaction();
      // The cursor is closed at once because only the checkpoint's side effect, copying the log
      // back into the main file, is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so when the caller still holds an outer
      // transaction the vacuum is skipped and only the deletes and checkpoint take effect.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 5 passed to the delegate is the schema version Room compares with the file's stored
    // version to decide whether to create, migrate or simply open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column except appWidgetId, selectedYear, selectedQuarterIndex and id is NOT NULL
        // with no default, so inserts must supply them; selectedYear defaults to the local
        // calendar year from strftime, which INTEGER affinity stores as a number.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ScheduleYearlyTheme` (`theme` INTEGER NOT NULL, `quarterMode` INTEGER NOT NULL, `widgetCornerRadius` INTEGER NOT NULL, `headerColor` INTEGER NOT NULL, `monthAreaColor` INTEGER NOT NULL, `todayOutlineColor` INTEGER NOT NULL, `priorityOpacity` INTEGER NOT NULL, `backgroundOpacity` INTEGER NOT NULL, `showLineBottomOfHeader` INTEGER NOT NULL, `lineBottomOfHeaderColor` INTEGER NOT NULL, `monthAreaBorderColor` INTEGER NOT NULL, `lineOpacity` INTEGER NOT NULL, `headerTextColor` INTEGER NOT NULL, `headerIconColor` INTEGER NOT NULL, `dayTextColor` INTEGER NOT NULL, `saturdayTextColor` INTEGER NOT NULL, `sundayTextColor` INTEGER NOT NULL, `textAndIconOpacity` INTEGER NOT NULL, `textSize` INTEGER NOT NULL, `contentSize` INTEGER NOT NULL, `appWidgetId` INTEGER NOT NULL DEFAULT -1, `selectedYear` INTEGER NOT NULL DEFAULT (strftime('%Y','now', 'localtime')), `selectedQuarterIndex` INTEGER NOT NULL DEFAULT 0, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // The unique index allows at most one theme row per appWidgetId; because the column
        // defaults to -1, a second row inserted without an id collides with the first.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ScheduleYearlyTheme_appWidgetId` ON `ScheduleYearlyTheme` (`appWidgetId`)");
        // strftime('%m') yields zero-padded text such as '03', which INTEGER affinity stores as 3,
        // so a defaulted selectedMonth runs from 1 to 12.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ScheduleMonthlyTheme` (`theme` INTEGER NOT NULL, `isIndependentArea` INTEGER NOT NULL, `widgetCornerRadius` INTEGER NOT NULL, `headerColor` INTEGER NOT NULL, `dateAreaColor` INTEGER NOT NULL, `isMoreTransparentBeforeNextMonthArea` INTEGER NOT NULL, `backgroundOpacity` INTEGER NOT NULL, `showLineBottomOfHeader` INTEGER NOT NULL, `lineBottomOfHeaderColor` INTEGER NOT NULL, `dateAreaBorderColor` INTEGER NOT NULL, `todayOutlineColor` INTEGER NOT NULL, `lineOpacity` INTEGER NOT NULL, `headerStyle` INTEGER NOT NULL, `headerTextColor` INTEGER NOT NULL, `headerIconColor` INTEGER NOT NULL, `dayOfWeekWeekdayTextColor` INTEGER NOT NULL, `dayOfWeekSaturdayTextColor` INTEGER NOT NULL, `dayOfWeekSundayTextColor` INTEGER NOT NULL, `weekdayTextColor` INTEGER NOT NULL, `saturdayTextColor` INTEGER NOT NULL, `sundayTextColor` INTEGER NOT NULL, `eventCountAndLunarDateColor` INTEGER NOT NULL, `bottomButtonColor` INTEGER NOT NULL, `textAndIconOpacity` INTEGER NOT NULL, `menuTextSize` INTEGER NOT NULL, `contentTextSize` INTEGER NOT NULL, `appWidgetId` INTEGER NOT NULL DEFAULT -1, `selectedYear` INTEGER NOT NULL DEFAULT (strftime('%Y', 'now', 'localtime')), `selectedMonth` INTEGER NOT NULL DEFAULT (strftime('%m', 'now', 'localtime')), `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ScheduleMonthlyTheme_appWidgetId` ON `ScheduleMonthlyTheme` (`appWidgetId`)");
        // selectedWeekOfYear is NOT NULL with no default, unlike selectedYear, so every weekly
        // insert has to provide it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ScheduleWeeklyTheme` (`theme` INTEGER NOT NULL, `widgetCornerRadius` INTEGER NOT NULL, `headerColor` INTEGER NOT NULL, `cell1Color` INTEGER NOT NULL, `cell2Color` INTEGER NOT NULL, `todayAreaColor` INTEGER NOT NULL, `backgroundOpacity` INTEGER NOT NULL, `showLineBottomOfHeader` INTEGER NOT NULL, `lineBottomOfHeaderColor` INTEGER NOT NULL, `lineOpacity` INTEGER NOT NULL, `headerTitleTextColor` INTEGER NOT NULL, `headerSubtitleTextColor` INTEGER NOT NULL, `headerIconColor` INTEGER NOT NULL, `weekdayTextColor` INTEGER NOT NULL, `saturdayTextColor` INTEGER NOT NULL, `sundayTextColor` INTEGER NOT NULL, `eventCountColor` INTEGER NOT NULL, `bottomButtonColor` INTEGER NOT NULL, `textAndIconOpacity` INTEGER NOT NULL, `menuTextSize` INTEGER NOT NULL, `contentTextSize` INTEGER NOT NULL, `selectedWeekOfYear` INTEGER NOT NULL, `appWidgetId` INTEGER NOT NULL DEFAULT -1, `selectedYear` INTEGER NOT NULL DEFAULT (strftime('%Y', 'now', 'localtime')), `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ScheduleWeeklyTheme_appWidgetId` ON `ScheduleWeeklyTheme` (`appWidgetId`)");
        // Room's bookkeeping table; its single row, id 42, holds the identity hash that later
        // opens compare against.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed to RoomOpenHelper below, otherwise Room
        // treats the file as holding a different schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ed4eb07ba2973f033fbb84b726cc23d2')");
      }

      // Used when Room destroys data instead of migrating; room_master_table is not dropped here,
      // and registered callbacks are told only after the three theme tables are gone.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ScheduleYearlyTheme`");
        _db.execSQL("DROP TABLE IF EXISTS `ScheduleMonthlyTheme`");
        _db.execSQL("DROP TABLE IF EXISTS `ScheduleWeeklyTheme`");
        // mCallbacks is null when no callbacks were registered on the builder, hence the guard
        // before each loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs for a fresh file once the tables exist, letting registered callbacks seed data; it
      // does no schema work itself.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Order matters: mDatabase is set first, then the invalidation tracker is initialised
      // against this connection, then the user callbacks run, so each step sees an open database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes FTS synchronisation triggers before migrations run so they cannot fire on
      // half-migrated tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is restored after migrating, in line with the schema having no FTS tables.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // For each table, builds the expected TableInfo from hard-coded column, foreign-key and
      // index sets, reads the actual one with TableInfo.read, and returns at the first mismatch in
      // the order yearly, monthly, weekly with both descriptions in the message; only when all
      // three match is the result valid.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Capacity 24 equals the yearly column count; each Column gives name, declared type, NOT
        // NULL flag, primary-key position (0 for none), default expression text and origin.
        final HashMap<String, TableInfo.Column> _columnsScheduleYearlyTheme = new HashMap<String, TableInfo.Column>(24);
        _columnsScheduleYearlyTheme.put("theme", new TableInfo.Column("theme", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("quarterMode", new TableInfo.Column("quarterMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("widgetCornerRadius", new TableInfo.Column("widgetCornerRadius", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("headerColor", new TableInfo.Column("headerColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("monthAreaColor", new TableInfo.Column("monthAreaColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("todayOutlineColor", new TableInfo.Column("todayOutlineColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("priorityOpacity", new TableInfo.Column("priorityOpacity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("backgroundOpacity", new TableInfo.Column("backgroundOpacity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("showLineBottomOfHeader", new TableInfo.Column("showLineBottomOfHeader", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("lineBottomOfHeaderColor", new TableInfo.Column("lineBottomOfHeaderColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("monthAreaBorderColor", new TableInfo.Column("monthAreaBorderColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("lineOpacity", new TableInfo.Column("lineOpacity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("headerTextColor", new TableInfo.Column("headerTextColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("headerIconColor", new TableInfo.Column("headerIconColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("dayTextColor", new TableInfo.Column("dayTextColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("saturdayTextColor", new TableInfo.Column("saturdayTextColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("sundayTextColor", new TableInfo.Column("sundayTextColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("textAndIconOpacity", new TableInfo.Column("textAndIconOpacity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("textSize", new TableInfo.Column("textSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("contentSize", new TableInfo.Column("contentSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Default texts must stay in step with the DEFAULT clauses in createAllTables, since the
        // comparison with the live table includes default values.
        _columnsScheduleYearlyTheme.put("appWidgetId", new TableInfo.Column("appWidgetId", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("selectedYear", new TableInfo.Column("selectedYear", "INTEGER", true, 0, "(strftime('%Y','now', 'localtime'))", TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleYearlyTheme.put("selectedQuarterIndex", new TableInfo.Column("selectedQuarterIndex", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // id is the only column with primary-key position 1, matching the single-column PRIMARY
        // KEY in the CREATE statement.
        _columnsScheduleYearlyTheme.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScheduleYearlyTheme = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScheduleYearlyTheme = new HashSet<TableInfo.Index>(1);
        // Unique ascending index on appWidgetId, matching the CREATE UNIQUE INDEX statement; no
        // foreign keys are expected, so the set above stays empty.
        _indicesScheduleYearlyTheme.add(new TableInfo.Index("index_ScheduleYearlyTheme_appWidgetId", true, Arrays.asList("appWidgetId"), Arrays.asList("ASC")));
        final TableInfo _infoScheduleYearlyTheme = new TableInfo("ScheduleYearlyTheme", _columnsScheduleYearlyTheme, _foreignKeysScheduleYearlyTheme, _indicesScheduleYearlyTheme);
        // Reads the live columns, foreign keys and indices from SQLite, so the check sees the file
        // as it really is, including any changes made by migrations.
        final TableInfo _existingScheduleYearlyTheme = TableInfo.read(_db, "ScheduleYearlyTheme");
        // Returning here stops at the first bad table; RoomOpenHelper then refuses to open the
        // database and reports the Expected and Found text.
        if (!_infoScheduleYearlyTheme.equals(_existingScheduleYearlyTheme)) {
          return new RoomOpenHelper.ValidationResult(false, "ScheduleYearlyTheme(my.db.appWidget.yearly.ScheduleYearlyTheme).\n"
                  + " Expected:\n" + _infoScheduleYearlyTheme + "\n"
                  + " Found:\n" + _existingScheduleYearlyTheme);
        }
        // Monthly table, 30 columns: selectedYear and selectedMonth carry strftime defaults and
        // appWidgetId defaults to -1.
        final HashMap<String, TableInfo.Column> _columnsScheduleMonthlyTheme = new HashMap<String, TableInfo.Column>(30);
        _columnsScheduleMonthlyTheme.put("theme", new TableInfo.Column("theme", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("isIndependentArea", new TableInfo.Column("isIndependentArea", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("widgetCornerRadius", new TableInfo.Column("widgetCornerRadius", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("headerColor", new TableInfo.Column("headerColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("dateAreaColor", new TableInfo.Column("dateAreaColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("isMoreTransparentBeforeNextMonthArea", new TableInfo.Column("isMoreTransparentBeforeNextMonthArea", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("backgroundOpacity", new TableInfo.Column("backgroundOpacity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("showLineBottomOfHeader", new TableInfo.Column("showLineBottomOfHeader", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("lineBottomOfHeaderColor", new TableInfo.Column("lineBottomOfHeaderColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("dateAreaBorderColor", new TableInfo.Column("dateAreaBorderColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("todayOutlineColor", new TableInfo.Column("todayOutlineColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("lineOpacity", new TableInfo.Column("lineOpacity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("headerStyle", new TableInfo.Column("headerStyle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("headerTextColor", new TableInfo.Column("headerTextColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("headerIconColor", new TableInfo.Column("headerIconColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("dayOfWeekWeekdayTextColor", new TableInfo.Column("dayOfWeekWeekdayTextColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("dayOfWeekSaturdayTextColor", new TableInfo.Column("dayOfWeekSaturdayTextColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("dayOfWeekSundayTextColor", new TableInfo.Column("dayOfWeekSundayTextColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("weekdayTextColor", new TableInfo.Column("weekdayTextColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("saturdayTextColor", new TableInfo.Column("saturdayTextColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("sundayTextColor", new TableInfo.Column("sundayTextColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("eventCountAndLunarDateColor", new TableInfo.Column("eventCountAndLunarDateColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("bottomButtonColor", new TableInfo.Column("bottomButtonColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("textAndIconOpacity", new TableInfo.Column("textAndIconOpacity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("menuTextSize", new TableInfo.Column("menuTextSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("contentTextSize", new TableInfo.Column("contentTextSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("appWidgetId", new TableInfo.Column("appWidgetId", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("selectedYear", new TableInfo.Column("selectedYear", "INTEGER", true, 0, "(strftime('%Y', 'now', 'localtime'))", TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("selectedMonth", new TableInfo.Column("selectedMonth", "INTEGER", true, 0, "(strftime('%m', 'now', 'localtime'))", TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleMonthlyTheme.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScheduleMonthlyTheme = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScheduleMonthlyTheme = new HashSet<TableInfo.Index>(1);
        _indicesScheduleMonthlyTheme.add(new TableInfo.Index("index_ScheduleMonthlyTheme_appWidgetId", true, Arrays.asList("appWidgetId"), Arrays.asList("ASC")));
        final TableInfo _infoScheduleMonthlyTheme = new TableInfo("ScheduleMonthlyTheme", _columnsScheduleMonthlyTheme, _foreignKeysScheduleMonthlyTheme, _indicesScheduleMonthlyTheme);
        final TableInfo _existingScheduleMonthlyTheme = TableInfo.read(_db, "ScheduleMonthlyTheme");
        if (!_infoScheduleMonthlyTheme.equals(_existingScheduleMonthlyTheme)) {
          return new RoomOpenHelper.ValidationResult(false, "ScheduleMonthlyTheme(my.db.appWidget.monthly.ScheduleMonthlyTheme).\n"
                  + " Expected:\n" + _infoScheduleMonthlyTheme + "\n"
                  + " Found:\n" + _existingScheduleMonthlyTheme);
        }
        // Weekly table, 25 columns: selectedWeekOfYear expects no default, unlike selectedYear.
        final HashMap<String, TableInfo.Column> _columnsScheduleWeeklyTheme = new HashMap<String, TableInfo.Column>(25);
        _columnsScheduleWeeklyTheme.put("theme", new TableInfo.Column("theme", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("widgetCornerRadius", new TableInfo.Column("widgetCornerRadius", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("headerColor", new TableInfo.Column("headerColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("cell1Color", new TableInfo.Column("cell1Color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("cell2Color", new TableInfo.Column("cell2Color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("todayAreaColor", new TableInfo.Column("todayAreaColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("backgroundOpacity", new TableInfo.Column("backgroundOpacity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("showLineBottomOfHeader", new TableInfo.Column("showLineBottomOfHeader", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("lineBottomOfHeaderColor", new TableInfo.Column("lineBottomOfHeaderColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("lineOpacity", new TableInfo.Column("lineOpacity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("headerTitleTextColor", new TableInfo.Column("headerTitleTextColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("headerSubtitleTextColor", new TableInfo.Column("headerSubtitleTextColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("headerIconColor", new TableInfo.Column("headerIconColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("weekdayTextColor", new TableInfo.Column("weekdayTextColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("saturdayTextColor", new TableInfo.Column("saturdayTextColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("sundayTextColor", new TableInfo.Column("sundayTextColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("eventCountColor", new TableInfo.Column("eventCountColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("bottomButtonColor", new TableInfo.Column("bottomButtonColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("textAndIconOpacity", new TableInfo.Column("textAndIconOpacity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("menuTextSize", new TableInfo.Column("menuTextSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("contentTextSize", new TableInfo.Column("contentTextSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("selectedWeekOfYear", new TableInfo.Column("selectedWeekOfYear", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("appWidgetId", new TableInfo.Column("appWidgetId", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("selectedYear", new TableInfo.Column("selectedYear", "INTEGER", true, 0, "(strftime('%Y', 'now', 'localtime'))", TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleWeeklyTheme.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScheduleWeeklyTheme = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScheduleWeeklyTheme = new HashSet<TableInfo.Index>(1);
        _indicesScheduleWeeklyTheme.add(new TableInfo.Index("index_ScheduleWeeklyTheme_appWidgetId", true, Arrays.asList("appWidgetId"), Arrays.asList("ASC")));
        final TableInfo _infoScheduleWeeklyTheme = new TableInfo("ScheduleWeeklyTheme", _columnsScheduleWeeklyTheme, _foreignKeysScheduleWeeklyTheme, _indicesScheduleWeeklyTheme);
        final TableInfo _existingScheduleWeeklyTheme = TableInfo.read(_db, "ScheduleWeeklyTheme");
        if (!_infoScheduleWeeklyTheme.equals(_existingScheduleWeeklyTheme)) {
          return new RoomOpenHelper.ValidationResult(false, "ScheduleWeeklyTheme(my.db.appWidget.weekly.ScheduleWeeklyTheme).\n"
                  + " Expected:\n" + _infoScheduleWeeklyTheme + "\n"
                  + " Found:\n" + _existingScheduleWeeklyTheme);
        }
        // Reached only when all three tables matched, so the valid result carries no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ed4eb07ba2973f033fbb84b726cc23d2", "e171884bbadcdab1b82297472dd72aa9");
    // File name and context come from the Room builder's configuration; passing the RoomOpenHelper
    // as callback is what routes create, upgrade and open events into the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory is whatever the builder configured, so the concrete SQLite helper is chosen
    // outside this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Returns four Migration instances that Room adds to the builder's migrations when finding a
   * path up to version 5; they are constructed directly and the spec map argument is not read.
   */
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList(new Migration[]{new my.db.CreateMonthlyThemeMigration(), new my.db.YearlyThemeRebuildMigration(),
        new my.db.EmptyMigration3To4(), new my.db.CreateWeeklyThemeMigration()});
  }

  /**
   * Empty set: no AutoMigrationSpec instance has to be supplied to the builder for the migrations
   * above.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports, letting Room
   * check when the database is built that every required converter was supplied.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ScheduleYearlyThemeDao.class, ScheduleYearlyThemeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ScheduleMonthlyThemeDao.class, ScheduleMonthlyThemeDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ScheduleWeeklyThemeDao.class, ScheduleWeeklyThemeDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
