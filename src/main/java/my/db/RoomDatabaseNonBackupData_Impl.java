/*
 * Room database implementation for four local tables: a task checked list, text input history,
 * active event notifications and attendee input history. It lazily creates one DAO of each kind
 * and registers the four tables with the invalidation tracker. It also builds the open helper,
 * whose delegate creates, drops and validates the version 5 schema. On open, RoomOpenHelper
 * compares the identity hash stored in the file with the one passed here. The migrations available
 * to it include the three auto migration objects returned below.
 */
package my.db;

import app.data.ActiveEventNotificationDao;
import app.data.ActiveEventNotificationDaoImpl;
import app.data.AttendeeInputHistoryDao;
import app.data.AttendeeInputHistoryDaoImpl;
import app.data.TaskCheckedListDao;
import app.data.TaskCheckedListDaoImpl;
import app.data.TextInputHistoryDao;
import app.data.TextInputHistoryDaoImpl;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each DAO getter caches its instance in a volatile field and builds it under a lock on this
 * object. All tables are reached through the helper from createOpenHelper.
 */
public final class RoomDatabaseNonBackupData_Impl extends RoomDatabaseNonBackupData {
    /**
     * Cached DAO, created on the first call to getTaskCheckedListDao. volatile lets the getter's
     * unlocked first check see an instance fully built by another thread.
     */
    private volatile TaskCheckedListDao checkedListDao = null;

    @Override
    public ActiveEventNotificationDao getEventDao() {
        // Double-checked locking: the fast path returns the cached DAO without locking. The second
        // check inside the lock stops two threads that both saw null from each building a DAO. The
        // lock is this database object, shared by all four getters.
        if (activeEventNotificationDao != null) return activeEventNotificationDao;
        synchronized (this) {
            if (activeEventNotificationDao != null) return activeEventNotificationDao;
            // The DAO is given this database, through which it runs its queries.
            activeEventNotificationDao = new ActiveEventNotificationDaoImpl(this);
            return activeEventNotificationDao;
        }
    }

    private volatile ActiveEventNotificationDao activeEventNotificationDao =null;

    @Override
    public AttendeeInputHistoryDao getAttendeeInputHistoryDao() {
        // Same double-checked pattern, so at most one attendee history DAO exists per database
        // object.
        if (attendeeInputHistoryDao != null) return attendeeInputHistoryDao;
        synchronized (this) {
            if (attendeeInputHistoryDao != null) return attendeeInputHistoryDao;
            attendeeInputHistoryDao = new AttendeeInputHistoryDaoImpl(this);
            return attendeeInputHistoryDao;
        }
    }
    private volatile TextInputHistoryDao textInputHistoryDao;

    private volatile AttendeeInputHistoryDao attendeeInputHistoryDao;

    @Override
    public TaskCheckedListDao getTaskCheckedListDao() {
        // Same pattern, which keeps a single checked-list DAO even under concurrent first calls.
        if (checkedListDao != null) return checkedListDao;
        synchronized (this) {
            if (checkedListDao != null) return checkedListDao;
            checkedListDao = new TaskCheckedListDaoImpl(this);
            return checkedListDao;
        }
    }
    @Override
    public TextInputHistoryDao getTextInputHistoryDao() {
        // Same pattern, which keeps a single text input history DAO.
        if (textInputHistoryDao != null) return textInputHistoryDao;
        synchronized (this) {
            if (textInputHistoryDao != null) return textInputHistoryDao;
            textInputHistoryDao = new TextInputHistoryDaoImpl(this);
            return textInputHistoryDao;
        }
    }



    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
        // Lists the four tables whose changes the tracker reports to observers. The two maps are
        // empty because there are no shadow tables or views.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "taskCheckedListForGoogleCalendar","TextInputHistory","ActiveEventNotification","AttendeeInputHistory");
    }

    /**
     * Deletes every row of the four tables in one transaction, then compacts the file.
     */
    @Override
    public void clearAllTables() {
        // assertNotMainThread rejects calls made from the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        try {
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            if (_supportsDeferForeignKeys) {
                // defer_foreign_keys is set after the transaction starts because SQLite clears it
                // when a transaction ends.
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // Validation below expects no foreign keys on any of these tables, so the order of the
            // deletes has no effect on constraint checks.
            _db.execSQL("DELETE FROM `taskCheckedListForGoogleCalendar`");
            _db.execSQL("DELETE FROM `TextInputHistory`");
            _db.execSQL("DELETE FROM `ActiveEventNotification`");
            _db.execSQL("DELETE FROM `AttendeeInputHistory`");
            // Without this mark, endTransaction rolls back, so a failing DELETE leaves every table
            // as it was.
            super.setTransactionSuccessful();
        } finally {
            // Runs whether or not a DELETE threw. The transaction is always closed, and on old API
            // levels foreign keys are switched back on.
            super.endTransaction();
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // A FULL checkpoint writes the write-ahead log's pages into the main file before
            // VACUUM. The cursor is closed at once because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds
            // one around this call.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Delegate(5) is the schema version this code creates and validates. The first hash string
        // after the delegate must equal the one createAllTables writes into room_master_table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // For a new file, the version 5 tables are created directly and no migrations run.
                // IF NOT EXISTS avoids an error if a table is already present.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `taskCheckedListForGoogleCalendar` (`event_id` INTEGER NOT NULL, `checked` INTEGER NOT NULL DEFAULT 0, `customColor` INTEGER, `startDateTime` INTEGER, `hasCustomColor` INTEGER NOT NULL DEFAULT 0, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `TextInputHistory` (`text` TEXT NOT NULL, `category` INTEGER NOT NULL, `lastUsedDate` INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP, `count` INTEGER NOT NULL, PRIMARY KEY(`text`, `category`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ActiveEventNotification` (`notificationId` INTEGER NOT NULL, `notificationTimeInMillis` INTEGER NOT NULL, `eventTitle` TEXT NOT NULL, `eventSummary` TEXT NOT NULL, `priority` TEXT, `eventId` INTEGER NOT NULL, `eventDate` TEXT NOT NULL, `calendarAccountCategory` INTEGER NOT NULL, `eventColor` INTEGER NOT NULL, `eventBegin` INTEGER NOT NULL, `allDay` INTEGER NOT NULL, `location` TEXT, `description` TEXT, PRIMARY KEY(`notificationId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `AttendeeInputHistory` (`email` TEXT NOT NULL, `name` TEXT, `contactId` INTEGER, `photoUri` TEXT, `lastUsedDate` INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP, `count` INTEGER NOT NULL, PRIMARY KEY(`email`))");
                // room_master_table holds the schema identity hash. The value written here must
                // stay identical to the first hash passed to RoomOpenHelper, or later opens treat
                // the file as a different schema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2249129d273f6a21075e09f099a9a310')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used for destructive migration. It removes the four tables and then tells each
                // registered callback, so callbacks see the schema already emptied.
                _db.execSQL("DROP TABLE IF EXISTS `taskCheckedListForGoogleCalendar`");
                _db.execSQL("DROP TABLE IF EXISTS `TextInputHistory`");
                _db.execSQL("DROP TABLE IF EXISTS `ActiveEventNotification`");
                _db.execSQL("DROP TABLE IF EXISTS `AttendeeInputHistory`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Forwards creation to each callback in list order. The null check covers a
                // database built with no callback list.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open handle is set and the invalidation tracker prepared before any
                // callback's onOpen runs, so callbacks find tracking ready.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Nothing needs to happen before migration steps run.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Runs after every migration step and drops Room's FTS sync triggers. None of the
                // four tables here is an FTS table.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected layout of each table and compares it with what
                // TableInfo.read finds in the file. It returns at the first mismatch, with both
                // layouts in the message. Column arguments are name, type affinity, not-null flag,
                // position in the primary key (0 when not part of it), default expression and
                // origin.
                final HashMap<String, TableInfo.Column> _columnsTaskCheckedlist = new HashMap<String, TableInfo.Column>(6);
                _columnsTaskCheckedlist.put("event_id", new TableInfo.Column("event_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskCheckedlist.put("checked", new TableInfo.Column("checked", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskCheckedlist.put("customColor", new TableInfo.Column("customColor", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskCheckedlist.put("startDateTime", new TableInfo.Column("startDateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTaskCheckedlist.put("hasCustomColor", new TableInfo.Column("hasCustomColor", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                // id is the only primary key column, so its position is 1.
                _columnsTaskCheckedlist.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTaskCheckedlist = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTaskCheckedlist = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTaskCheckedlist = new TableInfo("taskCheckedListForGoogleCalendar", _columnsTaskCheckedlist, _foreignKeysTaskCheckedlist, _indicesTaskCheckedlist);
                final TableInfo _existingTaskCheckedlist = TableInfo.read(_db, "taskCheckedListForGoogleCalendar");
                // TableInfo equality covers columns, foreign keys and indices. A missing, extra or
                // retyped column therefore fails here.
                if (!_infoTaskCheckedlist.equals(_existingTaskCheckedlist)) {
                    return new RoomOpenHelper.ValidationResult(false, "taskCheckedListForGoogleCalendar(my.db.nonBackupData.TaskCheckedListForGoogleCalendar).\n"
                            + " Expected:\n" + _infoTaskCheckedlist + "\n"
                            + " Found:\n" + _existingTaskCheckedlist);
                }
                final HashMap<String, TableInfo.Column> _columnsTextInputHistory = new HashMap<String, TableInfo.Column>(4);
                // text and category are positions 1 and 2 of the composite key, matching PRIMARY
                // KEY(`text`, `category`) in createAllTables. Swapping them in either place makes
                // validation fail.
                _columnsTextInputHistory.put("text", new TableInfo.Column("text", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTextInputHistory.put("category", new TableInfo.Column("category", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                // The default must match the DDL's CURRENT_TIMESTAMP text, since defaults take
                // part in the comparison.
                _columnsTextInputHistory.put("lastUsedDate", new TableInfo.Column("lastUsedDate", "INTEGER", true, 0, "CURRENT_TIMESTAMP", TableInfo.CREATED_FROM_ENTITY));
                _columnsTextInputHistory.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTextInputHistory = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTextInputHistory = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTextInputHistory = new TableInfo("TextInputHistory", _columnsTextInputHistory, _foreignKeysTextInputHistory, _indicesTextInputHistory);
                final TableInfo _existingTextInputHistory = TableInfo.read(_db, "TextInputHistory");
                if (!_infoTextInputHistory.equals(_existingTextInputHistory)) {
                    return new RoomOpenHelper.ValidationResult(false, "TextInputHistory(my.db.nonBackupData.TextInputHistory).\n"
                            + " Expected:\n" + _infoTextInputHistory + "\n"
                            + " Found:\n" + _existingTextInputHistory);
                }
                final HashMap<String, TableInfo.Column> _columnsActiveEventNotification = new HashMap<String, TableInfo.Column>(13);
                // notificationId alone is the primary key. The 13 columns listed must match the
                // CREATE statement one for one.
                _columnsActiveEventNotification.put("notificationId", new TableInfo.Column("notificationId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActiveEventNotification.put("notificationTimeInMillis", new TableInfo.Column("notificationTimeInMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActiveEventNotification.put("eventTitle", new TableInfo.Column("eventTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActiveEventNotification.put("eventSummary", new TableInfo.Column("eventSummary", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActiveEventNotification.put("priority", new TableInfo.Column("priority", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActiveEventNotification.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActiveEventNotification.put("eventDate", new TableInfo.Column("eventDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActiveEventNotification.put("calendarAccountCategory", new TableInfo.Column("calendarAccountCategory", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActiveEventNotification.put("eventColor", new TableInfo.Column("eventColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActiveEventNotification.put("eventBegin", new TableInfo.Column("eventBegin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActiveEventNotification.put("allDay", new TableInfo.Column("allDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActiveEventNotification.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsActiveEventNotification.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysActiveEventNotification = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesActiveEventNotification = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoActiveEventNotification = new TableInfo("ActiveEventNotification", _columnsActiveEventNotification, _foreignKeysActiveEventNotification, _indicesActiveEventNotification);
                final TableInfo _existingActiveEventNotification = TableInfo.read(_db, "ActiveEventNotification");
                if (!_infoActiveEventNotification.equals(_existingActiveEventNotification)) {
                    return new RoomOpenHelper.ValidationResult(false, "ActiveEventNotification(my.db.nonBackupData.ActiveEventNotification).\n"
                            + " Expected:\n" + _infoActiveEventNotification + "\n"
                            + " Found:\n" + _existingActiveEventNotification);
                }
                final HashMap<String, TableInfo.Column> _columnsAttendeeInputHistory = new HashMap<String, TableInfo.Column>(6);
                // email is the sole key, so each address has a single history row. name, contactId
                // and photoUri may be null.
                _columnsAttendeeInputHistory.put("email", new TableInfo.Column("email", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAttendeeInputHistory.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAttendeeInputHistory.put("contactId", new TableInfo.Column("contactId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAttendeeInputHistory.put("photoUri", new TableInfo.Column("photoUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAttendeeInputHistory.put("lastUsedDate", new TableInfo.Column("lastUsedDate", "INTEGER", true, 0, "CURRENT_TIMESTAMP", TableInfo.CREATED_FROM_ENTITY));
                _columnsAttendeeInputHistory.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAttendeeInputHistory = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAttendeeInputHistory = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAttendeeInputHistory = new TableInfo("AttendeeInputHistory", _columnsAttendeeInputHistory, _foreignKeysAttendeeInputHistory, _indicesAttendeeInputHistory);
                final TableInfo _existingAttendeeInputHistory = TableInfo.read(_db, "AttendeeInputHistory");
                if (!_infoAttendeeInputHistory.equals(_existingAttendeeInputHistory)) {
                    return new RoomOpenHelper.ValidationResult(false, "AttendeeInputHistory(my.db.nonBackupData.AttendeeInputHistory).\n"
                            + " Expected:\n" + _infoAttendeeInputHistory + "\n"
                            + " Found:\n" + _existingAttendeeInputHistory);
                }
                // Reached only when all four tables match the expected layouts.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "2249129d273f6a21075e09f099a9a310", "1119273dce50d21cfcd669c75fac6ce4");
        // Combines the app context, the file name and the callback above. The factory taken from
        // the configuration decides which SQLite helper backs the database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public List<Migration> getAutoMigrations(
            @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // Room adds these steps to its migration set. The spec map is not read because no auto
        // migration here needs a spec.
        return Arrays.asList(new TextInputHistoryMigration1To2(), new ActiveEventNotificationMigration3To4(), new AttendeeInputHistoryMigration4To5());
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Returned empty because no auto migration requires a spec class.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Maps each DAO interface to the list its implementation's static method returns. Room
        // checks the listed converter classes against the converters supplied to the builder.
        _typeConvertersMap.put(TaskCheckedListDao.class, TaskCheckedListDaoImpl.getEmptyList());
        _typeConvertersMap.put(TextInputHistoryDao.class, TextInputHistoryDaoImpl.getEmptyList());
        _typeConvertersMap.put(ActiveEventNotificationDao.class, ActiveEventNotificationDaoImpl.emptyList());
        _typeConvertersMap.put(AttendeeInputHistoryDao.class, AttendeeInputHistoryDaoImpl.emptyList());
        return _typeConvertersMap;
    }
}
