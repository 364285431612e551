package my.db

import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase
import my.db.debug.RoomDatabaseDebug

/**
 * The app keeps its open databases in static singletons, which outlive one Robolectric test (each test gets a fresh
 * application and files folder). Tests call this after each run so the next one opens its own files.
 */
object TestDatabases {
    fun reset() {
        // Loaders a test started on background threads may still be running; they finish on the open handle first,
        // instead of reopening the file after it is closed here (a late reopen can hold a lock the next test meets).
        Thread.sleep(300)
        for (type in listOf(CalendarDatabase::class.java, SettingDatabase::class.java, RoomDatabaseNonBackupData::class.java,
            MyRoomDatabase::class.java, RoomDatabaseDebug::class.java)) {
            for (field in type.declaredFields) {
                if (!java.lang.reflect.Modifier.isStatic(field.modifiers) || field.type.isPrimitive) continue
                if (field.name !in setOf("database", "instance", "instanceRef", "INSTANCE")) continue
                field.isAccessible = true
                when (val value = field.get(null)) {
                    is SQLiteDatabase -> value.close()
                    is RoomDatabase -> value.close()
                }
                field.set(null, null)
            }
        }
    }
}
