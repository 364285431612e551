package my.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.data.TextInputHistory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

/** The data layer's jobs through the program's own database classes: data.db, setting.db and the Room databases. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = CalendarDatabase.getInstance(app)!!

    @After
    fun closeDatabases() = TestDatabases.reset()

    private fun <T> Cursor?.rows(read: Cursor.() -> T): List<T> {
        val out = ArrayList<T>()
        this?.use { c -> if (c.moveToFirst()) do out.add(c.read()) while (c.moveToNext()) }
        return out
    }
    private fun Cursor.str(column: String) = getString(getColumnIndexOrThrow(column))
    private fun Cursor.int(column: String) = getInt(getColumnIndexOrThrow(column))

    @Test
    fun eventsAreInsertedUpdatedAndSoftDeleted() {
        db.insertSchedule("1", "Dentist", 1_700_000_000_000, 1_700_003_600_000, null, null, 0, null, null, null, null)
        val id = db.getSchedules("deleted = 0").rows { int("id") }.single()
        db.updateSchedule(id.toLong(), "2", "Dentist at 9", 1_700_000_000_000, 1_700_003_600_000, null, null, 0, null, null, null, -1)
        assertEquals(listOf("Dentist at 9" to "2"), db.getSchedules("deleted = 0").rows { str("title") to str("priority") })
        db.deleteSchedule(id)
        assertTrue(db.getSchedules("deleted = 0").rows { int("id") }.isEmpty())
        assertEquals(listOf(1), db.getSchedules("id = $id").rows { int("deleted") })
    }

    @Test
    fun memosObjectivesAndValues() {
        db.insertMemo("Buy milk", "2024-05-01", "09:00", 0, 1, null, false, 0, 0, null, null, 0, 0)
        val memoId = db.searchMemo("milk").rows { int("id") }.single()
        assertTrue(db.updateMemo(memoId, "Buy oat milk", "2024-05-01", "09:00", 1, null))
        assertEquals(listOf("Buy oat milk"), db.getMemoById(memoId).rows { str("text") })
        assertTrue(db.deleteMemo(memoId))
        assertTrue(db.getMemoById(memoId).rows { str("text") }.isEmpty())

        db.insertPurpose("Run a marathon", "B", "2024-05-01", false, 0, null, null, 0, 0)
        val purposeId = db.getAllPurposes().rows { int("id") }.single()
        assertTrue(db.updatePurpose(purposeId, "Run a half marathon", "A"))
        assertTrue(db.updatePurposeChecked(purposeId, true))
        assertEquals(listOf("Run a half marathon|A|1"), db.getAllPurposes().rows { "${str("text")}|${str("rank")}|${int("checked")}" })
        assertTrue(db.deletePurpose(purposeId))
        assertTrue(db.getAllPurposes().rows { int("id") }.isEmpty())

        db.insertWorth("Honesty", "2024-05-01", 0, null, null, 0, 0)
        val worthId = db.getAllWorth().rows { int("id") }.single()
        assertTrue(db.updateWorth(worthId, "Kindness", "2024-05-02"))
        assertEquals(listOf("Kindness"), db.getWorthById(worthId).rows { str("text") })
        assertTrue(db.markWorthDeleted(worthId))
        assertTrue(db.getAllWorth().rows { int("id") }.isEmpty())
    }

    @Test
    fun anniversaries() {
        val id = db.insertAnniversary("Wedding", 0, 0, "2010-06-12", false, 0, null, null, null)
        assertEquals(listOf("Wedding"), db.getAnniversaryById(id).rows { str("text") })
        db.updateAnniversaryDate(id, "2011-06-12")
        assertEquals(listOf("2011-06-12"), db.getAllAnniversaries().rows { str("date") })
        db.deleteAnniversary(id)
        assertTrue(db.getAllAnniversaries().rows { int("id") }.isEmpty())
    }

    @Test
    fun anOccurrenceDeletedInTheLaterYearStaysDeleted() {
        val id = db.insertAnniversary("Wedding", 0, 0, "06-12", false, -1, "", null, null)
        val june12th2025 = Calendar.getInstance().apply { clear(); set(2025, Calendar.JUNE, 12) }.timeInMillis
        db.insertAnniversaryDeleted(id, june12th2025)
        assertEquals(listOf("2024-06-12"), db.queryInstances("2024-01-01", "2025-12-31", null, app).rows { str("date") })
    }

    @Test
    fun upgradeFromVersion34KeepsRows() {
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(CalendarDatabase.DATABASE_NAME).apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("create table anniversary(id integer primary key autoincrement, text text, calendarCategory integer, " +
                "dateState integer, date text, leapMonth integer, alarmDay integer, alarm text, checkedList text, deletedList text)")
            it.execSQL("insert into anniversary(text, calendarCategory, dateState, date, leapMonth, alarmDay) values('Birthday', 0, 0, '1990-01-02', 0, 0)")
            it.version = 34
        }
        val rows = db.getAllAnniversaries().rows { str("text") }
        assertEquals(listOf("Birthday"), rows)
        assertEquals(1, db.getLocalCalendarAccount().rows { 1 }.size) // step 34 creates the local calendar account
        db.insertAnniversary("Party", 0, 0, "2024-01-01", false, 0, null, null, 1) // step 35 added originalId
    }

    @Test
    fun settingsInSettingDatabase() {
        val settings = SettingDatabase.getInstance(app)!!
        assertTrue(settings.setAllDayDefaultCheck(true))
        assertEquals(listOf(1), settings.getSettings().rows { int("allDayDefaultCheck") })
        settings.insertScheduleNotification(10, 1)
        assertEquals(listOf(10 to 1), settings.getScheduleNotifications().rows { int("time") to int("method") })
        assertTrue(settings.deleteScheduleNotifications())
        assertTrue(settings.getScheduleNotifications().rows { 1 }.isEmpty())
    }

    @Test
    fun roomInputHistoryCountsRepeatedText() {
        val dao = RoomDatabaseNonBackupData.getDatabase(app).getTextInputHistoryDao()
        dao.upsertByText(TextInputHistory("Gym", 1))
        dao.upsertByText(TextInputHistory("Gym", 1))
        dao.upsertByText(TextInputHistory("", 1))
        assertEquals(2, dao.findByTextAndCategory("Gym", 1)!!.count)
        dao.deleteByCategory(1)
        assertNull(dao.findByTextAndCategory("Gym", 1))
    }

    @Test
    fun legacyCheckedTasksAreCopiedIntoRoom() {
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("nonBackupData.db").apply { parentFile!!.mkdirs() }, null).use {
            it.execSQL("create table taskCheckedListForGoogleCalendar(id integer primary key, event_id integer, checked integer, " +
                "customColor integer, startDateTime integer, hasCustomColor integer)")
            it.execSQL("insert into taskCheckedListForGoogleCalendar(event_id, checked, customColor, startDateTime, hasCustomColor) values(42, 1, null, 1000, 0)")
        }
        val found = RoomDatabaseNonBackupData.getDatabase(app).getTaskCheckedListDao().findByEventAndStart(42, 1000)
        assertNotNull(found)
        assertEquals(1, found!!.checked)
        assertFalse(found.hasCustomColor == 1)
    }
}
