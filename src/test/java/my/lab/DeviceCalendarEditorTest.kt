/*
 * Exercises the event editor that writes to the Android calendar provider, using Robolectric
 * activities and direct SQL on the provider's database. Each test first calls workCalendar, which
 * grants calendar permissions, selects calendar 1 in the app preferences and registers a provider
 * that holds that calendar. The editor is then started with intent extras, filled through its
 * views and saved with the add view. The test then queries the events, reminders and attendees
 * tables to check what was written. Some tests reach the editor from the main screen and the day
 * detail, passing activity results back by hand. TestDatabases.reset runs after every test, and
 * waitFor polls conditions that depend on background loading.
 */
package my.lab

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import app.dorrofen.DayEventViewHolder
import app.events.DayInfo
import com.rey.material.app.Dialog
import datetime.pager.DatePagerAdapter
import my.Frank.R
import my.db.SettingDatabase
import calendarprovider.CalendarProviderStandIn
import my.db.TestDatabases
import my.frank.BaseCalendarActivity
import my.frank.schedule.day.ScheduleDailyDialog
import my.frank.schedule.edit.view.DialogFragmentSetRepeat
import my.frank.schedule.monthly.view.ScheduleMonthlyPageFragment
import my.frank.schedule.monthly.view.ScheduleMonthlySelectAndShortcutView
import my.widget.MaterialSpinner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** The device-calendar event editor (J5): CalendarContract Events, Reminders and Attendees. */
@RunWith(RobolectricTestRunner::class)
class DeviceCalendarEditorTest {
    /**
     * A getter, so each use returns the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Runs after every test so app databases carry no rows into the next one.
     */
    @After fun reset() = TestDatabases.reset()

    /**
     * Drains the main looper; saves and dialogs post work there, so assertions come after an idle.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The device calendar 'Work' (id 1, a synced account) in the registered provider, chosen as the app's calendar. */
    private fun workCalendar(): CalendarProviderStandIn {
        // Granted first, since the editor both reads and writes the provider.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // currentCalendar 1 points the app at the row inserted below, and both values are stored
        // with commit before any activity starts.
        app.getSharedPreferences("preference", 0).edit().putBoolean("firstOpenedAATask", false).putInt("currentCalendar", 1).commit()
        // Registered under CalendarContract.AUTHORITY, so resolver calls for calendar URIs reach
        // its db, which the tests also query directly.
        val provider = Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
        // The insert is positional, so the values must follow the column order of the provider's
        // calendars table; id 1 matches the preference set above.
        provider.db.execSQL("insert into calendars values(1, 'Work', -16776961, null, 1, 'me@example.com', 'com.google', 700, 1, 'me@example.com', 'UTC')")
        return provider
    }

    @Test
    fun newEventIsSavedWithRemindersAndGuests() {
        val provider = workCalendar()
        // one default reminder of the device calendar: 10 minutes before
        SettingDatabase.getInstance(app)!!.insertScheduleNotification(10, 1)

        // Month 4 is May, because Calendar months count from 0; the event runs 10:00 to 11:30 in
        // the default zone.
        val start = Calendar.getInstance().apply { clear(); set(2024, 4, 10, 10, 0) }.timeInMillis
        val end = Calendar.getInstance().apply { clear(); set(2024, 4, 10, 11, 30) }.timeInMillis
        // isModify false opens the editor for a new event; the date string and the two millisecond
        // extras give its day and times.
        val intent = Intent(app, AddScheduleForGoogleCalendarLab::class.java)
            .putExtra("isModify", false).putExtra("savedTaskDate", "2024-05-10")
            .putExtra("savedDateTime", start).putExtra("savedEndDateTime", end)
        val activity = Robolectric.buildActivity(AddScheduleForGoogleCalendarLab::class.java, intent).setup().get()
        idle()
        activity.findViewById<EditText>(R.id.editTextContents).setText("Dentist")
        val guest = activity.findViewById<AutoCompleteTextView>(R.id.guestInput)
        guest.setText("bob@example.com")
        // The done action commits the typed address as a guest entry.
        guest.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        activity.findViewById<View>(R.id.textViewAdd).performClick()
        idle()

        // One event, in calendar 1, with the typed title and the given times; hasAlarm is 1
        // because the calendar's default reminder was applied.
        provider.db.rawQuery("select _id, calendar_id, title, dtstart, dtend, hasAlarm from events", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst()
            assertEquals(1, c.getInt(1)); assertEquals("Dentist", c.getString(2))
            assertEquals(start, c.getLong(3)); assertEquals(end, c.getLong(4)); assertEquals(1, c.getInt(5))
        }
        // The default reminder becomes one row of 10 minutes with method 1,
        // CalendarContract.Reminders.METHOD_ALERT.
        provider.db.rawQuery("select event_id, minutes, method from reminders", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst(); assertEquals(10, c.getInt(1)); assertEquals(1, c.getInt(2))
        }
        provider.db.rawQuery("select attendeeEmail from attendees", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst(); assertEquals("bob@example.com", c.getString(0))
        }
        // A new event leaves the editor open and empty for the next one
        assertEquals("", activity.findViewById<EditText>(R.id.editTextContents).text.toString())
        // Saving a new event does not finish the activity.
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun emailReminderKeepsItsMethodWhenSavedAndEditedAgain() {
        val provider = workCalendar()
        val start = Calendar.getInstance().apply { clear(); set(2024, 4, 10, 10, 0) }.timeInMillis
        // Builds and sets up an editor for the given extras, forcing its class, and idles before
        // returning it.
        fun editor(intent: Intent) = Robolectric.buildActivity(AddScheduleForGoogleCalendarLab::class.java, intent
            .setClass(app, AddScheduleForGoogleCalendarLab::class.java)).setup().get().also { idle() }
        // Asserts there is exactly one reminder attached to an existing event and returns its
        // minutes and method.
        fun reminder() = provider.db.rawQuery("select minutes, method from reminders where event_id in (select _id from events)", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst(); listOf(c.getInt(0), c.getInt(1)) }
        val add = editor(Intent().putExtra("isModify", false).putExtra("savedDateTime", start).putExtra("savedEndDateTime", start + 3600_000L))
        add.findViewById<EditText>(R.id.editTextContents).setText("Dentist")
        add.findViewById<View>(R.id.textViewAddNotification).performClick(); idle()
        // The reminder dialog is a framework AlertDialog, reached as the latest dialog shown.
        val d = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // One hour in the hour picker gives 60 minutes.
        d.findViewById<NumberPicker>(R.id.numberPickerHour).value = 1
        // Method 2 below is CalendarContract.Reminders.METHOD_EMAIL.
        d.findViewById<View>(R.id.buttonEmail).performClick()
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        add.findViewById<View>(R.id.textViewAdd).performClick(); idle()
        assertEquals(listOf(60, 2), reminder())
        // Reads back the id the provider gave the new event so that it can be reopened.
        val id = provider.db.rawQuery("select _id from events", null).use { it.moveToFirst(); it.getLong(0) }
        // Reopens the event and saves it unchanged; the reminder must still be 60 minutes by
        // email, so the method read from the row survives the round trip.
        editor(Intent().putExtra("isModify", true).putExtra("eventId", id).putExtra("updateRepeatEventCategory", -1)
            .putExtra("eventDateTimeDtstartInMillis", start).putExtra("eventDateTimeDtendInMillis", start + 3600_000L))
            .findViewById<View>(R.id.textViewAdd).performClick(); idle()
        assertEquals(listOf(60, 2), reminder())
    }

    @Test
    fun mainScreenAddButtonOpensTheEditorForTheDeviceCalendar() {
        val provider = workCalendar()
        val frank = Robolectric.buildActivity(my.Frank.Frank::class.java).setup().get()
        idle()
        // The floating add button must start the device-calendar editor, which is read back as the
        // next started activity.
        frank.findViewById<View>(R.id.floatingActionButtonAdd).performClick()
        val started = shadowOf(frank).nextStartedActivity
        assertEquals(AddScheduleForGoogleCalendarLab::class.java.name, started.component!!.className)
        // The editor is built from the started intent as is, so it gets exactly what the main
        // screen put in it.
        val editor = Robolectric.buildActivity(AddScheduleForGoogleCalendarLab::class.java, started).setup().get()
        idle()
        editor.findViewById<EditText>(R.id.editTextContents).setText("Standup")
        editor.findViewById<View>(R.id.textViewAdd).performClick()
        idle()
        provider.db.rawQuery("select title, calendar_id from events", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst(); assertEquals("Standup", c.getString(0)); assertEquals(1, c.getInt(1))
        }
        // the day detail's add (J3) opens it too
        val today = Calendar.getInstance()
        // openScheduleDialog takes a month counted from 1, hence the plus one on Calendar's
        // 0-based month.
        frank.openScheduleDialog(today[Calendar.YEAR], today[Calendar.MONTH] + 1, today[Calendar.DAY_OF_MONTH])
        // The day detail is built from the intent the main screen started, and its add view must
        // start the editor too.
        val day = Robolectric.buildActivity(ScheduleDailyDialog::class.java, shadowOf(frank).nextStartedActivity).setup().get()
        day.findViewById<View>(R.id.textViewAdd).performClick()
        assertEquals(AddScheduleForGoogleCalendarLab::class.java.name, shadowOf(day).nextStartedActivity.component!!.className)
    }

    @Test
    fun editingAnEventRewritesItsRowRemindersAndGuests() {
        val provider = workCalendar()
        val start = Calendar.getInstance().apply { clear(); set(2024, 4, 10, 10, 0) }.timeInMillis
        val end = start + 3600_000L
        // The stored title carries a [B][!] suffix; the editor shows only the part before it and
        // must add it back on save.
        provider.db.execSQL("insert into events(_id, calendar_id, title, dtstart, dtend, eventTimezone, allDay, hasAlarm) values(5, 1, 'Dentist [B][!]', $start, $end, 'UTC', 0, 1)")
        provider.db.execSQL("insert into reminders(event_id, minutes, method) values(5, 30, 1)")
        provider.db.execSQL("insert into attendees(event_id, attendeeEmail) values(5, 'bob@example.com')")
        // isModify with eventId 5 loads that row, together with its reminder and guest.
        val intent = Intent(app, AddScheduleForGoogleCalendarLab::class.java)
            .putExtra("isModify", true).putExtra("eventId", 5L).putExtra("updateRepeatEventCategory", -1)
            .putExtra("eventDateTimeDtstartInMillis", start).putExtra("eventDateTimeDtendInMillis", end)
        val activity = Robolectric.buildActivity(AddScheduleForGoogleCalendarLab::class.java, intent).setup().get()
        idle()
        val title = activity.findViewById<EditText>(R.id.editTextContents)
        assertEquals("Dentist", title.text.toString())
        title.setText("Dentist at 10")
        activity.findViewById<View>(R.id.textViewAdd).performClick()
        idle()
        // Unlike adding, saving an edit finishes the editor.
        assertTrue(activity.isFinishing)
        val newId: Long
        // The id is read back rather than assumed to be 5, and reminders and guests are looked up
        // by it, so the check holds whether the row is updated or written anew.
        provider.db.rawQuery("select _id, title from events", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst(); newId = c.getLong(0); assertEquals("Dentist at 10 [B][!]", c.getString(1))
        }
        // The 30-minute reminder is carried over to the saved event.
        provider.db.rawQuery("select minutes from reminders where event_id = $newId", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst(); assertEquals(30, c.getInt(0))
        }
        provider.db.rawQuery("select attendeeEmail from attendees where event_id = $newId", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst(); assertEquals("bob@example.com", c.getString(0))
        }
    }

    @Test
    fun repeatingEventEditedForOneOccurrenceThenForAllFromTheDayDetail() {
        // Clears the calendar selection held on BaseCalendarActivity's class, so a choice left by
        // an earlier test does not apply.
        BaseCalendarActivity.clearCalendarSelection()
        val provider = workCalendar()
        // A weekly series from today at 10:00 with a guest, added with the editor (the account's sync gives it a _sync_id)
        val d0 = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        // Seven days of 86400000 ms, used to step from the first occurrence to later ones.
        val week = 7 * 86400_000L
        val add = Robolectric.buildActivity(AddScheduleForGoogleCalendarLab::class.java, Intent(app, AddScheduleForGoogleCalendarLab::class.java)
            .putExtra("isModify", false).putExtra("savedDateTime", d0).putExtra("savedEndDateTime", d0 + 3600_000L)).setup().get()
        idle()
        add.findViewById<EditText>(R.id.editTextContents).setText("Standup")
        add.findViewById<AutoCompleteTextView>(R.id.guestInput).apply { setText("bob@example.com"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        // Position 0 of the editor's repeat spinner opens the repeat dialog, where weekly is then
        // picked.
        add.onItemClick(add.findViewById(R.id.spinnerRepeat), null, 0, 0); idle() // "Set...", then weekly
        // single() fails unless exactly one repeat dialog fragment is present.
        val repeat = add.supportFragmentManager.fragments.filterIsInstance<DialogFragmentSetRepeat>().single().mDialog
        repeat.findViewById<MaterialSpinner>(R.id.spinnerRepeats).setSelection(1)
        // Confirming hands the weekly rule back to the editor before the save below.
        repeat.findViewById<View>(Dialog.ACTION_POSITIVE).performClick()
        add.findViewById<View>(R.id.textViewAdd).performClick(); idle()
        // The main screen is started only after the save, so it loads the new series.
        val frank = Robolectric.buildActivity(my.Frank.Frank::class.java).setup().get()
        idle()
        // The day detail of an occurrence: its row's edit, the scope asked, then the editor saves a new title
        fun edit(begin: Long, scope: Int, title: String): ScheduleDailyDialog {
            val day = Calendar.getInstance().apply { timeInMillis = begin }
            frank.openScheduleDialog(day[Calendar.YEAR], day[Calendar.MONTH] + 1, day[Calendar.DAY_OF_MONTH])
            val dialog = Robolectric.buildActivity(ScheduleDailyDialog::class.java, shadowOf(frank).nextStartedActivity).setup().get()
            // The page is found by the tag FragmentPagerAdapter gives its items, built from the
            // pager id and the item id 125000.
            val page = dialog.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.infiniteViewPager}:125000") as DayInfo
            // Events load in the background, so the test waits until the page's adapter has rows.
            waitFor { page.getEventsAdapter()!!.items.isNotEmpty() }
            // The window is laid out at a fixed size so the list creates the row views the next
            // lookup needs.
            dialog.window.decorView.apply { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 1920) }
            idle()
            // Position 0 is the only event added, the Standup occurrence.
            val row = page.binding!!.recyclerView.findViewHolderForAdapterPosition(0) as DayEventViewHolder
            // After expanding, the looper is advanced by one second so timed work finishes before
            // the edit icon is clicked.
            row.binding.layoutCollapse.performClick(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            row.binding.rootLayout.getChildAt(1).findViewById<View>(R.id.imageViewEdit).performClick(); idle()
            val scopes = ShadowDialog.getLatestDialog() as AlertDialog
            // Finds the scope by its text rather than its position, so the test does not depend on
            // the order of the choices.
            val at = (0 until scopes.listView.adapter.count).first { scopes.listView.adapter.getItem(it) == app.getString(scope) }
            // performItemClick needs a view, so one is made from the adapter for that position.
            scopes.listView.performItemClick(scopes.listView.adapter.getView(at, null, scopes.listView), at, at.toLong())
            scopes.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
            // The day detail starts the editor for a result, and the editor is built from that
            // same intent.
            val started = shadowOf(dialog).nextStartedActivityForResult
            val editor = Robolectric.buildActivity(AddScheduleForGoogleCalendarLab::class.java, started.intent).setup().get()
            idle()
            val contents = editor.findViewById<EditText>(R.id.editTextContents)
            assertEquals("Standup", contents.text.toString())
            // Whatever the scope, the editor opens with the original title and a single guest row.
            assertEquals(1, editor.binding.container.childCount) // the guest
            contents.setText(title)
            editor.findViewById<View>(R.id.textViewAdd).performClick()
            idle()
            // The editor's result code and intent are handed to the day detail, as the system
            // would on return.
            shadowOf(dialog).receiveResult(started.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
            return dialog
        }

        // First, only the second occurrence is retitled.
        edit(d0 + week, R.string.only_this_event, "Standup off")
        // An exception row replaces that occurrence
        provider.db.rawQuery("select title, original_id, originalInstanceTime, rrule from events where _id != 1", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst()
            // The exception points at the series through original_id 1, records the occurrence's
            // start as originalInstanceTime, and has no rule of its own.
            assertEquals("Standup off", c.getString(0)); assertEquals(1, c.getLong(1)); assertEquals(d0 + week, c.getLong(2)); assertTrue(c.isNull(3))
        }
        // Then all events are edited, starting from the third occurrence.
        val dialog = edit(d0 + 2 * week, R.string.all_events, "Standup at 10")
        // All: the series is written anew, and its exception goes with the old one
        provider.db.rawQuery("select e.title, e.rrule, a.attendeeEmail from events e left join attendees a on a.event_id = e._id", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst()
            // The left join gives one row per attendee. A count of one therefore means a single
            // event remains, the rewritten weekly series with its one guest, and the exception is
            // gone.
            assertEquals("Standup at 10", c.getString(0)); assertTrue(c.getString(1).startsWith("FREQ=WEEKLY")); assertEquals("bob@example.com", c.getString(2))
        }
        // Closing the day detail and passing its result to the main screen leads the month view to
        // reload.
        dialog.findViewById<View>(R.id.textViewClose).performClick()
        shadowOf(frank).receiveResult(shadowOf(frank).nextStartedActivityForResult.intent, shadowOf(dialog).resultCode, shadowOf(dialog).resultIntent)
        // The first four weekly dates from d0, formatted like the dates on the month view's items.
        val dates = (0..3).map { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d0 + it * week) }.toSet()
        // Waits until the month pages show Standup on all four dates and every such day lists only
        // the new title, so the exception's title no longer appears.
        waitFor {
            val days = frank.monthlyFragment.childFragmentManager.fragments.filterIsInstance<ScheduleMonthlyPageFragment>().mapNotNull {
                it.view?.findViewById<ScheduleMonthlySelectAndShortcutView>(R.id.scheduleMonthlySelectAndShortcutView)?.items
            }.flatten().filter { it.eventList.any { e -> e.title.startsWith("Standup") } }
            days.map { it.date }.containsAll(dates) && days.all { it.eventList.filter { e -> e.title.startsWith("Standup") }.map { e -> e.title } == listOf("Standup at 10") }
        }
    }

    @Test
    fun repeatingEventSavedWestOfUtcKeepsItsLastOccurrence() {
        val zone = TimeZone.getDefault()
        // New York is behind UTC, so a 20:00 local start falls on the next day in UTC, which is
        // where each UNTIL points.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            val provider = workCalendar()
            // 20:00 in New York from Wednesday 2024-01-03: every 2nd Wednesday up to 2025-01-01 (the 27th), and daily up to
            // 2024-01-10; each UNTIL is that last start in UTC, the next day there
            val start = Calendar.getInstance().apply { clear(); set(2024, 0, 3, 20, 0) }.timeInMillis
            // Each pair is a rule to store and the UNTIL value that must still be in the rule
            // after the editor saves it unchanged.
            for ((rule, last) in listOf("FREQ=WEEKLY;UNTIL=20250102T010000Z;INTERVAL=2;BYDAY=WE" to "20250102T010000Z",
                                        "FREQ=DAILY;UNTIL=20240111T010000Z" to "20240111T010000Z")) {
                // Emptying the table lets each rule be stored as row 5 on its own.
                provider.db.execSQL("delete from events")
                // Series rows use a duration instead of dtend; P3600S is one hour.
                provider.db.execSQL("insert into events(_id, calendar_id, title, dtstart, duration, eventTimezone, allDay, rrule) values(5, 1, 'Review', $start, 'P3600S', 'America/New_York', 0, '$rule')")
                // the whole series is opened in the editor and saved unchanged
                Robolectric.buildActivity(AddScheduleForGoogleCalendarLab::class.java, Intent(app, AddScheduleForGoogleCalendarLab::class.java)
                    .putExtra("isModify", true).putExtra("eventId", 5L).putExtra("updateRepeatEventCategory", 2)
                    .putExtra("eventDateTimeDtstartInMillis", start).putExtra("eventDateTimeDtendInMillis", start + 3600_000L)).setup().get()
                    .findViewById<View>(R.id.textViewAdd).performClick()
                idle()
                // The appended semicolon lets UNTIL match as a whole part whether or not it ends
                // the rule; the rule text is the failure message.
                provider.db.rawQuery("select rrule from events", null).use { c ->
                    assertEquals(1, c.count); c.moveToFirst(); assertTrue(c.getString(0), "${c.getString(0)};".contains("UNTIL=$last;"))
                }
            }
        } finally { TimeZone.setDefault(zone) }
    }

    @Test
    fun endDatePickedBeforeTheStartPullsTheStartBackToIt() {
        val provider = workCalendar()
        // 10 May 10:00 to 11 May 9:00; the end date is then picked as 9 May, so the start must move to 9 May 9:00
        val start = Calendar.getInstance().apply { clear(); set(2024, 4, 10, 10, 0) }.timeInMillis
        // The event spans 23 hours, from 10:00 on one day to 9:00 on the next.
        val end = Calendar.getInstance().apply { clear(); set(2024, 4, 11, 9, 0) }.timeInMillis
        val editor = Robolectric.buildActivity(AddScheduleForGoogleCalendarLab::class.java, Intent(app, AddScheduleForGoogleCalendarLab::class.java)
            .putExtra("isModify", false).putExtra("savedDateTime", start).putExtra("savedEndDateTime", end)).setup().get()
        idle()
        editor.findViewById<EditText>(R.id.editTextContents).setText("Dentist")
        (editor.findViewById<ViewPager>(R.id.infiniteViewPagerEndDate).adapter as DatePagerAdapter).onDateSelected(2024, 4, 9)
        idle()
        editor.findViewById<View>(R.id.textViewAdd).performClick(); idle()
        // An end date picked on the day before the start moves the start to the new end instant,
        // 9:00 on that day, so both columns hold the same time.
        val nine = Calendar.getInstance().apply { clear(); set(2024, 4, 9, 9, 0) }.timeInMillis
        provider.db.rawQuery("select dtstart, dtend from events", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst(); assertEquals(nine, c.getLong(0)); assertEquals(nine, c.getLong(1))
        }
    }

    @Test
    fun savingOnCloseWhatCannotBeSavedYetKeepsTheEditorOpen() {
        val provider = workCalendar()
        // a weekly series the account has not synced yet (no _sync_id): one occurrence cannot be saved
        val start = Calendar.getInstance().apply { clear(); set(2024, 4, 10, 10, 0) }.timeInMillis
        val week = 7 * 86400_000L
        // A weekly series of one-hour events, inserted with no sync id value.
        provider.db.execSQL("insert into events(_id, calendar_id, title, dtstart, duration, eventTimezone, allDay, rrule) values(5, 1, 'Standup', $start, 'P3600S', 'UTC', 0, 'FREQ=WEEKLY')")
        // Opened for the occurrence one week after the start, with matching start and end extras.
        val editor = Robolectric.buildActivity(AddScheduleForGoogleCalendarLab::class.java, Intent(app, AddScheduleForGoogleCalendarLab::class.java)
            .putExtra("isModify", true).putExtra("eventId", 5L).putExtra("updateRepeatEventCategory", 0)
            .putExtra("eventDateTimeDtstartInMillis", start + week).putExtra("eventDateTimeDtendInMillis", start + week + 3600_000L)).setup().get()
        idle()
        editor.findViewById<EditText>(R.id.editTextContents).setText("Standup off")
        // Closing with an edited title asks whether to save; the positive action of the last
        // material dialog fragment is clicked.
        editor.findViewById<View>(R.id.imageViewClose).performClick(); idle()
        editor.supportFragmentManager.fragments.filterIsInstance<com.rey.material.app.DialogFragment>().last()
            .dialog!!.findViewById<View>(Dialog.ACTION_POSITIVE).performClick()
        idle()
        // The save that cannot go through keeps the editor open with the typed title, and the
        // stored title stays unchanged.
        assertTrue(!editor.isFinishing)
        assertEquals("Standup off", editor.findViewById<EditText>(R.id.editTextContents).text.toString())
        provider.db.rawQuery("select title from events", null).use { c -> assertEquals(1, c.count); c.moveToFirst(); assertEquals("Standup", c.getString(0)) }
    }

    @Test
    fun singleEventMadeAllDayStartsAtUtcMidnightOfItsDate() {
        val provider = workCalendar()
        val start = Calendar.getInstance().apply { clear(); set(2024, 4, 10, 10, 0) }.timeInMillis
        // A one-hour timed event at 10:00 in the default zone, stored with UTC as its zone.
        provider.db.execSQL("insert into events(_id, calendar_id, title, dtstart, dtend, eventTimezone, allDay) values(5, 1, 'Dentist', $start, ${start + 3600_000L}, 'UTC', 0)")
        // the whole event (the default scope) is opened, made all-day and saved
        val editor = Robolectric.buildActivity(AddScheduleForGoogleCalendarLab::class.java, Intent(app, AddScheduleForGoogleCalendarLab::class.java)
            .putExtra("isModify", true).putExtra("eventId", 5L)
            .putExtra("eventDateTimeDtstartInMillis", start).putExtra("eventDateTimeDtendInMillis", start + 3600_000L)).setup().get()
        idle()
        // Turns all-day on before saving.
        editor.findViewById<View>(R.id.checkBoxAllDay).performClick()
        editor.findViewById<View>(R.id.textViewAdd).performClick(); idle()
        // The expected start is midnight UTC of the event's date, and the end is one day of
        // 86400000 ms later.
        val day = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { clear(); set(2024, 4, 10) }.timeInMillis
        provider.db.rawQuery("select dtstart, dtend, allDay from events", null).use { c ->
            assertEquals(1, c.count); c.moveToFirst()
            assertEquals(day, c.getLong(0)); assertEquals(day + 86400_000L, c.getLong(1)); assertEquals(1, c.getInt(2))
        }
    }

    /**
     * Polls cond for up to ten seconds; an exception counts as false, so the condition may touch
     * views or adapters that are not ready yet.
     */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!runCatching(cond).getOrDefault(false)) {
            // Fails with the message timed out once the ten seconds have passed.
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Advances the main looper's clock by 100 ms, then sleeps briefly so background
            // threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20)
        }
    }
}
