/*
 * Keeps one Room database, file room-data.db, for the whole process and hands out its yearly,
 * monthly and weekly theme DAOs. Callers go through getDatabase, which builds the database on the
 * first call and returns the same object afterwards.
 */
package my.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.schedule.ScheduleWeeklyThemeDao
import app.schedule.theme.ScheduleMonthlyThemeDao
import app.widget.db.ScheduleYearlyThemeDao
import java.lang.ref.WeakReference

abstract class MyRoomDatabase : RoomDatabase() {
    abstract fun getYearlyThemeDao() : ScheduleYearlyThemeDao
    abstract fun getMonthlyThemeDao() : ScheduleMonthlyThemeDao
    abstract fun getWeeklyThemeDao() : ScheduleWeeklyThemeDao

    companion object {
        @Volatile
        private var instance: MyRoomDatabase? = null
        private var contextRef: WeakReference<Context>? = null

        @Synchronized
        fun getDatabase(context: Context): MyRoomDatabase {
            // Once built, the cached instance is returned without touching the builder or the
            // given context.
            instance?.let {
                return it
            } ?: synchronized(MyRoomDatabase::class) {
                val builder = Room.databaseBuilder(context.applicationContext,
                    MyRoomDatabase::class.java, "room-data.db")
                contextRef = WeakReference(context.applicationContext)
                // Main-thread queries are allowed, so the DAOs of this database can be called from
                // UI code without Room throwing.
                val instance = builder.allowMainThreadQueries().build()
                this.instance = instance
                return instance
            }
        }
    }
}
