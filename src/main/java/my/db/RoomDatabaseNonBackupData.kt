/*
 * Owns the process-wide Room database stored in nonBackupData2.db, which holds notification,
 * input-history and checked-task DAOs. getDatabase builds it under a lock on first use and applies
 * the 2-to-3 migration. When that file did not exist before the first build, it copies every row
 * of the task table in the legacy nonBackupData.db into the new database through the checked-task
 * DAO.
 */
package my.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.core.database.getIntOrNull
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.data.ActiveEventNotificationDao
import app.data.AttendeeInputHistoryDao
import app.data.TaskCheckedListDao
import app.data.TaskCheckedListForGoogleCalendar
import app.data.TextInputHistoryDao

abstract class RoomDatabaseNonBackupData : RoomDatabase() {
    abstract fun getEventDao() : ActiveEventNotificationDao
    abstract fun getTextInputHistoryDao() : TextInputHistoryDao
    abstract fun getAttendeeInputHistoryDao() : AttendeeInputHistoryDao
    abstract fun getTaskCheckedListDao() : TaskCheckedListDao

    companion object {
        /**
         * Moving from schema 2 to 3 only renames the history table; its columns and rows are kept
         * as they are.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE InputTextHistory RENAME TO TextInputHistory")
            }
        }

        @Volatile
        private var instance: RoomDatabaseNonBackupData? = null

        fun getDatabase(context: Context): RoomDatabaseNonBackupData {
            val isNewDb: Boolean
            val instance = synchronized(this) {
                // Decided inside the lock and before the builder runs: true only for the first
                // call in this process while the new file is absent, so later calls skip the copy,
                // as does a later launch once the import has opened and created the file.
                isNewDb = this.instance == null && !context.getDatabasePath("nonBackupData2.db").exists()
                val instance = this.instance ?: Room.databaseBuilder(context.applicationContext,
                    RoomDatabaseNonBackupData::class.java, "nonBackupData2.db")
                        .allowMainThreadQueries()
                        .addMigrations(MIGRATION_2_3)
                        .build()
                this.instance = instance
                instance
            }

            // Copy the checked tasks from the old database into the newly created one
            if (isNewDb) {
                val legacy = context.getDatabasePath("nonBackupData.db")
                if (legacy.exists()) {
                    val old = SQLiteDatabase.openDatabase(legacy.path, null, SQLiteDatabase.OPEN_READWRITE)
                    // Each legacy row becomes one insert; customColor goes through getIntOrNull so
                    // a NULL column stays null instead of turning into 0.
                    val cursor = old.rawQuery("SELECT * FROM taskCheckedListForGoogleCalendar", null)
                    while (cursor.moveToNext()) {
                        instance.getTaskCheckedListDao().insertEvent(
                            TaskCheckedListForGoogleCalendar(
                                cursor.getInt(cursor.getColumnIndexOrThrow("event_id")),
                                cursor.getInt(cursor.getColumnIndexOrThrow("checked")),
                                cursor.getIntOrNull(cursor.getColumnIndexOrThrow("customColor")),
                                cursor.getLong(cursor.getColumnIndexOrThrow("startDateTime")),
                                cursor.getInt(cursor.getColumnIndexOrThrow("hasCustomColor"))
                            )
                        )
                    }
                    cursor.close()
                    old.close()
                }
            }

            return instance
        }
    }
}
