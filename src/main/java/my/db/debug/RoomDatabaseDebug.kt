/*
 * Keeps one Room database, room-data-debug.db, for debug log entries and returns it from a
 * synchronized getDatabase that builds it only on the first call.
 */
package my.db.debug

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import debuglog.DebugLogDao

abstract class RoomDatabaseDebug : RoomDatabase() {
    abstract fun getDebugDao() : DebugLogDao

    companion object {
        private var instance: RoomDatabaseDebug? = null

        @Synchronized
        fun getDatabase(context: Context): RoomDatabaseDebug {
            instance?.let {
                return it
            } ?: synchronized(RoomDatabaseDebug::class) {
                val builder = Room.databaseBuilder(context.applicationContext,
                    RoomDatabaseDebug::class.java, "room-data-debug.db")
                // On a schema version change Room drops and recreates the tables instead of
                // needing a migration, so stored log rows are lost.
                builder.fallbackToDestructiveMigration()
                val instance = builder.build()
                this.instance = instance
                return instance
            }
        }
    }
}
