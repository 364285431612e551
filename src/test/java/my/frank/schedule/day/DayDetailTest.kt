package my.frank.schedule.day

import androidx.appcompat.app.AlertDialog
import android.Manifest
import android.content.DialogInterface
import android.os.Looper
import android.provider.CalendarContract
import app.dorrofen.DayEventViewHolder
import app.dorrofen.DeleteSchedulesDialog
import app.dorrofen.RecurrenceItemAdapter
import app.events.DayInfo
import app.calendar3.DateTextFormatter
import calendarprovider.CalendarProviderStandIn
import my.Frank.Frank
import my.Frank.R
import my.db.CalendarDatabase
import my.db.TestDatabases
import my.frank.AddTaskMaterial
import my.frank.BaseCalendarActivity
import my.frank.schedule.monthly.view.ScheduleMonthlyPageFragment
import my.frank.schedule.monthly.view.ScheduleMonthlySelectAndShortcutView
import my.frank.schedule.day.ScheduleDailyDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Frank on the device calendar: the provider stand-in holds one Google calendar of the given access level. */
private fun deviceCalendar(name: String, account: String, accessLevel: Int): CalendarProviderStandIn {
    val app = RuntimeEnvironment.getApplication()
    // The shadow application gets both calendar permissions here, before any activity is built,
    // because Frank is only built after this helper returns.
    shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
    // commit writes synchronously, so the values are stored before Frank starts. currentCalendar
    // is 1 here, while the tests that use the app's own database write 0.
    app.getSharedPreferences("preference", 0).edit().putBoolean("firstOpenedAATask", false).putInt("currentCalendar", 1).commit()
    // The selection lives on BaseCalendarActivity itself rather than on an instance, so it is
    // reset here before a new provider is registered.
    BaseCalendarActivity.clearCalendarSelection()
    val provider = Robolectric.setupContentProvider(CalendarProviderStandIn::class.java, CalendarContract.AUTHORITY)
    provider.db.execSQL("insert into calendars values(1, '$name', -16776961, null, 1, '$account', 'com.google', $accessLevel, 1, '$account', 'UTC')")
    // The provider is returned so that tests can insert events into its db and query that db
    // directly.
    return provider
}

/** The day detail (J3) a day tap opens: rows of the day's events, check, expand, add, delete, go to a date, delete all. */
@RunWith(RobolectricTestRunner::class)
class DayDetailTest {
    /**
     * Runs after each test whether it passed or failed.
     */
    @After fun tearDown() = TestDatabases.reset()
    /**
     * Advances the paused main looper by the given virtual time, running the tasks posted or due
     * within that window. The default is 100 ms.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Polls cond, alternating a 100 ms looper idle with a 20 ms real sleep, until cond returns
     * true or the wall-clock timeout passes. runCatching turns an exception into false, so a null
     * adapter or a missing fragment early on just retries.
     */
    private fun waitFor(what: String, timeoutMs: Long = 10000, cond: () -> Boolean) {
        // The deadline is measured in wall-clock time, so the limit holds even though each pass
        // also advances virtual looper time.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // The real sleep gives background threads time to run between idles.
            idle(); if (runCatching(cond).getOrDefault(false)) return; Thread.sleep(20)
        }
        // This is reached only if cond never returned true; the label names what was awaited.
        throw AssertionError("timed out: $what")
    }

    @Test
    fun dayDetail() {
        val app = RuntimeEnvironment.getApplication()
        // No provider is registered in this test, and currentCalendar 0 is written. The schedule
        // goes into the app's own CalendarDatabase.
        app.getSharedPreferences("preference", 0).edit().putBoolean("firstOpenedAATask", false).putInt("currentCalendar", 0).commit()
        // Today at 10:00:00.000 local time. Zeroing the seconds and milliseconds makes
        // timeInMillis exact, which the checkedList match below relies on.
        val start = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        val db = CalendarDatabase.getInstance(app)!!
        // A one-hour schedule: 3600_000 ms is 60 minutes, so it runs from 10:00 to 11:00 today.
        db.insertSchedule("", "Dentist", start.timeInMillis, start.timeInMillis + 3600_000L, null, null, 0, null, null, null, null)
        // Reads back the generated id by title; Dentist is the only row with that title.
        val id = db.getSchedules("title = 'Dentist'")!!.use { it.moveToFirst(); it.getInt(it.getColumnIndexOrThrow("id")) }

        val frank = Robolectric.buildActivity(Frank::class.java).setup().get()
        idle(500)
        val y = start[Calendar.YEAR]; val m = start[Calendar.MONTH]; val d = start[Calendar.DAY_OF_MONTH]
        // Calendar.MONTH is zero-based while openScheduleDialog takes months 1 to 12, so a
        // Calendar month of 2 is passed as 3.
        frank.openScheduleDialog(y, m + 1, d)     // the month view's day tap
        // Robolectric does not start the next activity itself. The captured intent is popped here
        // and built by hand below.
        val intent = shadowOf(frank).nextStartedActivity
        assertEquals(ScheduleDailyDialog::class.java.name, intent.component!!.className)

        val dialog = Robolectric.buildActivity(ScheduleDailyDialog::class.java, intent).setup().get()
        val fmt = DateTextFormatter(dialog)
        // The action bar title must equal DateTextFormatter's text for the same year, 1-based
        // month and day.
        assertEquals(fmt.formatDate(y, m + 1, d), dialog.supportActionBar!!.title)
        // The tag has FragmentPagerAdapter's android:switcher:<pager id>:<item id> form. Every
        // test uses this item id to reach the page for the date passed to openScheduleDialog.
        val page = dialog.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.infiniteViewPager}:125000") as DayInfo
        // Rows are polled for rather than read once, because the adapter is not filled by the time
        // setup returns.
        waitFor("row shown") { page.getEventsAdapter()!!.items.any { it.title == "Dentist" } }
        val rv = page.binding!!.recyclerView
        val decor = dialog.window.decorView
        // Robolectric does not lay out views on its own. Measuring and laying out the decor at
        // exactly 1080x1920 makes the RecyclerView create and bind its holders, so
        // findViewHolderForAdapterPosition can find one.
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920); idle()
        // Position 0 is the only row on this page.
        val holder = rv.findViewHolderForAdapterPosition(0) as DayEventViewHolder
        assertEquals("Dentist", holder.binding.textViewTitle.text.toString())

        // check
        holder.binding.checkBox.performClick()
        // The check is stored in the schedule's checkedList column as text containing the
        // occurrence's begin in epoch milliseconds. That is why the begin had to be exact to the
        // millisecond.
        waitFor("the check is stored with the occurrence's begin") {
            db.getScheduleById(id)!!.use { it.getString(it.getColumnIndexOrThrow("checkedList")) }?.contains(start.timeInMillis.toString()) == true
        }
        // The adapter's item for the row must carry the checked flag as well, not only the
        // database.
        assertTrue(page.getEventsAdapter()!!.items.first().checked)

        // expand
        holder.binding.layoutCollapse.performClick(); idle(1000)
        // Expanding adds the details view as a second child of rootLayout, which the delete step
        // below reads at index 1.
        assertTrue(holder.binding.rootLayout.childCount > 1)

        // add button -> AddTaskMaterial
        dialog.findViewById<android.view.View>(R.id.textViewAdd).performClick()
        val add = shadowOf(dialog).nextStartedActivity
        assertEquals(AddTaskMaterial::class.java.name, add.component!!.className)
        // The add button starts AddTaskMaterial in add mode, as the addOrModify extra shows.
        assertEquals("add", add.getStringExtra("addOrModify"))

        // delete
        val details = holder.binding.rootLayout.getChildAt(1)
        details.findViewById<android.view.View>(R.id.imageViewDelete).performClick(); idle(300)
        // single() also asserts that exactly one DeleteSchedulesDialog is attached to the
        // activity.
        val del = dialog.supportFragmentManager.fragments.filterIsInstance<DeleteSchedulesDialog>().single()
        // The positive button is waited for because it is not necessarily enabled as soon as the
        // dialog shows.
        waitFor("delete button enabled") { (del.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled }
        (del.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(1000)
        // Deletion is soft: the row stays in the database with its deleted column set to 1.
        waitFor("row marked deleted in data.db") { db.getScheduleById(id)!!.use { it.getInt(it.getColumnIndexOrThrow("deleted")) == 1 } }
        // The open page drops the row without being reopened.
        waitFor("row gone from the open page") { page.getEventsAdapter()!!.items.none { it.title == "Dentist" } }

        // close after the delete: OK, so Frank reloads
        dialog.findViewById<android.view.View>(R.id.textViewClose).performClick()
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(dialog).resultCode)
    }

    @Test
    fun monthlyRuleOnAPlainWeekdayIsDescribedWhenExpanded() {
        val app = RuntimeEnvironment.getApplication()
        // One Google calendar with id 1 at access level 700, which the event below is inserted
        // into.
        val provider = deviceCalendar("Work", "me@example.com", 700)
        val start = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes both the
        // BYDAY codes and the weekday strings. For example, Wednesday is 4, giving index 3 and the
        // code WE.
        val dow = start[Calendar.DAY_OF_WEEK] - 1
        // every <today's weekday> of the month (a weekday with no ordinal), from today
        provider.db.execSQL("insert into events(calendar_id, title, dtstart, duration, eventTimezone, rrule) values(1, 'Book club', ${start.timeInMillis}, 'P3600S', " +
            "'${TimeZone.getDefault().id}', 'FREQ=MONTHLY;BYDAY=${arrayOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")[dow]}')")
        // Frank is built only after the event is in the provider, so its first load already sees
        // the rule.
        val frank = Robolectric.buildActivity(Frank::class.java).setup().get()
        idle(500)
        frank.openScheduleDialog(start[Calendar.YEAR], start[Calendar.MONTH] + 1, start[Calendar.DAY_OF_MONTH])
        val dialog = Robolectric.buildActivity(ScheduleDailyDialog::class.java, shadowOf(frank).nextStartedActivity).setup().get()
        val page = dialog.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.infiniteViewPager}:125000") as DayInfo
        waitFor("row shown") { page.getEventsAdapter()!!.items.any { it.title == "Book club" } }
        val decor = dialog.window.decorView
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920); idle()
        val holder = page.binding!!.recyclerView.findViewHolderForAdapterPosition(0) as DayEventViewHolder
        holder.binding.layoutCollapse.performClick(); idle(1000)
        // The expected text is the monthly label, a space, then on_nWeeks filled with the bare
        // weekday name. This is the description of a BYDAY value that has no ordinal prefix.
        val weekday = app.getString(arrayOf(R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday)[dow])
        assertEquals(app.getString(R.string.monthly) + " " + app.getString(R.string.on_nWeeks, weekday),
            holder.binding.rootLayout.getChildAt(1).findViewById<android.widget.TextView>(R.id.textViewRepeat).text.toString())
    }

    @Test
    fun deviceCalendarOccurrencesDeletedFromTheDayDetail() {
        val app = RuntimeEnvironment.getApplication()
        val provider = deviceCalendar("Work", "me@example.com", 700)
        // Weekly from the 1st at 10:00
        val first = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // A weekly, open-ended one-hour series starting on the 1st at 10:00 in the default time
        // zone.
        provider.db.execSQL("insert into events(calendar_id, title, dtstart, duration, eventTimezone, rrule) values(1, 'Standup', ${first.timeInMillis}, 'P3600S', '${TimeZone.getDefault().id}', 'FREQ=WEEKLY')")
        val frank = Robolectric.buildActivity(Frank::class.java).setup().get()
        idle(500)
        // A year-month prefix with a trailing dash, compared against the start of the month items'
        // date strings. The last two characters of those strings are the day.
        val month = SimpleDateFormat("yyyy-MM-", Locale.US).format(first.time)
        // Gathers the items of every attached month page, since neighbouring months may be
        // attached too. It keeps only the days in the first's month that list a Standup event and
        // returns those day numbers as a set.
        fun monthDays() = frank.monthlyFragment.childFragmentManager.fragments.filterIsInstance<ScheduleMonthlyPageFragment>()
            .mapNotNull { it.view?.findViewById<ScheduleMonthlySelectAndShortcutView>(R.id.scheduleMonthlySelectAndShortcutView)?.items }.flatten()
            .filter { it.date.startsWith(month) && it.eventList.any { e -> e.title == "Standup" } }.map { it.date.takeLast(2).toInt() }.toSet()
        // Weekly from the 1st means days 1, 8, 15, 22 and, in months of 29 days or more, 29. A
        // 30-day month gives {1, 8, 15, 22, 29} and a 28-day month gives {1, 8, 15, 22}.
        val all = (1..first.getActualMaximum(Calendar.DAY_OF_MONTH) step 7).toSet()
        // The month view must show exactly the expected days before anything is deleted.
        waitFor("month: every occurrence") { monthDays() == all }

        // A day tap's detail: expand the occurrence, delete it in the scope chosen, close; Frank reloads
        fun deleteOn(day: Int, scope: Int) {
            // day is a day of the month of first, so the dialog opens on that occurrence's date.
            frank.openScheduleDialog(first[Calendar.YEAR], first[Calendar.MONTH] + 1, day)
            val intent = shadowOf(frank).nextStartedActivity
            val dialog = Robolectric.buildActivity(ScheduleDailyDialog::class.java, intent).setup().get()
            val page = dialog.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.infiniteViewPager}:125000") as DayInfo
            waitFor("the day's page shows the occurrence") { page.getEventsAdapter()!!.items.any { it.title == "Standup" } }
            val decor = dialog.window.decorView
            decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY))
            decor.layout(0, 0, 1080, 1920); idle()
            val holder = page.binding!!.recyclerView.findViewHolderForAdapterPosition(0) as DayEventViewHolder
            holder.binding.layoutCollapse.performClick(); idle(1000)
            holder.binding.rootLayout.getChildAt(1).findViewById<android.view.View>(R.id.imageViewDelete).performClick(); idle(300)
            // The scope list and the OK button both live on the fragment's AlertDialog.
            val del = dialog.supportFragmentManager.fragments.filterIsInstance<DeleteSchedulesDialog>().single().dialog as AlertDialog
            waitFor("delete button enabled") { del.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled }
            val choices = del.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewSingleChoiceItems)!!
            // The scope is located by the index of its label in the adapter's items, so the test
            // does not depend on the order of the options.
            val choice = (choices.adapter as RecurrenceItemAdapter).items.indexOf(app.getString(scope))
            (choices.findViewHolderForAdapterPosition(choice) as RecurrenceItemAdapter.RecurrenceViewHolder).binding.checkedTextView.performClick()
            // OK applies whichever scope was ticked on the line before.
            del.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor("gone from the day's page") { page.getEventsAdapter()!!.items.none { it.title == "Standup" } }
            dialog.findViewById<android.view.View>(R.id.textViewClose).performClick()
            // Results do not flow between these hand-built activities. The dialog's result code is
            // therefore handed to Frank with receiveResult on the intent that opened the dialog.
            shadowOf(frank).receiveResult(intent, shadowOf(dialog).resultCode, android.content.Intent())
        }
        // Only the 8th is removed, so every later week stays in the month.
        deleteOn(8, R.string.only_this_event)
        waitFor("month: the 8th without it, the next weeks with it") { monthDays() == all - 8 }
        // Following events from the 22nd ends the series before that day. In a 30-day month, {1,
        // 15, 22, 29} becomes {1, 15}; the 8th was already removed.
        deleteOn(22, R.string.following_events)
        waitFor("month: only the 1st and the 15th") { monthDays() == setOf(1, 15) }
    }

    @Test
    fun deleteAllStepsThroughEachSeriesWithItsOwnChoice() {
        val app = RuntimeEnvironment.getApplication()
        val provider = deviceCalendar("Work", "me@example.com", 700)
        // On the 8th: Standup (weekly from the 1st, 9:00) offers three scopes, Review (weekly from the 8th, 11:00) two
        val first = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // A clone of first, so first keeps its own day and hour. The review series starts on the
        // 8th at 11:00.
        val eighth = (first.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 8); set(Calendar.HOUR_OF_DAY, 11) }
        provider.db.execSQL("insert into events(calendar_id, title, dtstart, duration, eventTimezone, rrule) values(1, 'Standup', ${first.timeInMillis}, 'P3600S', '${TimeZone.getDefault().id}', 'FREQ=WEEKLY')")
        provider.db.execSQL("insert into events(calendar_id, title, dtstart, duration, eventTimezone, rrule) values(1, 'Review', ${eighth.timeInMillis}, 'P3600S', '${TimeZone.getDefault().id}', 'FREQ=WEEKLY')")
        val frank = Robolectric.buildActivity(Frank::class.java).setup().get()
        idle(500)
        // The 8th is the one day on which both series occur.
        frank.openScheduleDialog(first[Calendar.YEAR], first[Calendar.MONTH] + 1, 8)
        val dialog = Robolectric.buildActivity(ScheduleDailyDialog::class.java, shadowOf(frank).nextStartedActivity).setup().get()
        val page = dialog.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.infiniteViewPager}:125000") as DayInfo
        waitFor("both rows") { page.getEventsAdapter()!!.items.map { it.title }.toSet() == setOf("Standup", "Review") }

        // Menu item 1 opens delete-all, which is hosted as a child fragment of the page.
        shadowOf(dialog).clickMenuItem(1); idle(300)
        // The fragment is looked up in the page's childFragmentManager, not in the activity's.
        val da = page.childFragmentManager.fragments.filterIsInstance<app.dorrofen.DeleteAllSchedulesDialogFragment>().single()
        // The button is fetched afresh on every call rather than held in a variable.
        val yes = { (da.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE) }
        // The test waits both for the button to be enabled and for its click listener to be a
        // class whose name starts with DeleteAllSchedulesDialogFragment, its own or a nested or
        // lambda class. Only then does the click reach the fragment's handler.
        waitFor("delete-all ready") { yes().isEnabled && shadowOf(yes()).onClickListener?.javaClass?.name?.startsWith("app.dorrofen.DeleteAllSchedulesDialogFragment") == true }
        yes().performClick()
        // For recurring events a RecurrenceDeleteDialog is opened as a child of the delete-all
        // fragment and steps through the series one by one.
        waitFor("the series dialog") { da.childFragmentManager.fragments.any { it is app.dorrofen.RecurrenceDeleteDialog } }
        val rd = da.childFragmentManager.fragments.filterIsInstance<app.dorrofen.RecurrenceDeleteDialog>().single().dialog as AlertDialog
        // A depth-first search that returns the first RecyclerView in the tree, or null if there
        // is none.
        fun find(v: android.view.View): androidx.recyclerview.widget.RecyclerView? = v as? androidx.recyclerview.widget.RecyclerView
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The choice list is found by walking the recurrence dialog's own window, not by an id.
        val choices = find(rd.window!!.decorView)!!
        // This adapter reference is kept on purpose: after the first OK, the same adapter is
        // expected to hold the next series' options.
        val adapter = choices.adapter as RecurrenceItemAdapter
        // Standup: following events
        assertEquals(3, adapter.items.size)
        (choices.findViewHolderForAdapterPosition(adapter.items.indexOf(app.getString(R.string.following_events))) as RecurrenceItemAdapter.RecurrenceViewHolder).binding.checkedTextView.performClick()
        // The idle lets the dialog move on to the second series before its options are checked.
        rd.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        // Review: its list has no "following", so OK takes the first scope shown, only this event
        assertEquals(listOf(app.getString(R.string.only_this_event), app.getString(R.string.all_events)), adapter.items)
        rd.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("Standup gone from the page") { page.getEventsAdapter()!!.items.none { it.title == "Standup" } }
        // Reads the master row of the series. The original_id filter leaves out exception rows,
        // which point back to their series through that column.
        fun rrule(title: String) = provider.db.rawQuery("select rrule from events where title = ? and original_id is null", arrayOf(title)).use { it.moveToFirst(); it.getString(0) }
        // Following events ends the Standup series by adding an UNTIL clause to its rule.
        assertTrue(rrule("Standup").contains("UNTIL="))
        // Review keeps its later weeks; only the 8th is cut out
        assertEquals("FREQ=WEEKLY", rrule("Review"))
        // After both series are handled, the page reloads and shows no rows.
        waitFor("page reloaded empty") { page.getEventsAdapter()!!.items.isEmpty() }
    }

    @Test
    fun acceptingOneInvitationLeavesTheSameGuestInOtherEvents() {
        // The calendar's account is also the organizer and the only attendee of both events below.
        val provider = deviceCalendar("Work", "me@example.com", 700)
        val start = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // Both events have fixed _ids 1 and 2 and start 1 and 2 hours after 10:00, that is at
        // 11:00 and 12:00. Each lasts 30 minutes.
        for ((id, title) in listOf(1 to "Kickoff", 2 to "Retro")) {
            provider.db.execSQL("insert into events(_id, calendar_id, title, dtstart, duration, eventTimezone, organizer, hasAttendeeData) values($id, 1, '$title', ${start.timeInMillis + id * 3600_000L}, 'P1800S', '${TimeZone.getDefault().id}', 'me@example.com', 1)")
            // Each event gets one attendee row with status 0, which event 2 is later expected to
            // keep.
            provider.db.execSQL("insert into attendees(event_id, attendeeEmail, attendeeName, attendeeStatus, attendeeRelationship) values($id, 'me@example.com', 'Me', 0, 1)")
        }
        val frank = Robolectric.buildActivity(Frank::class.java).setup().get()
        idle(500)
        frank.openScheduleDialog(start[Calendar.YEAR], start[Calendar.MONTH] + 1, start[Calendar.DAY_OF_MONTH])
        val dialog = Robolectric.buildActivity(ScheduleDailyDialog::class.java, shadowOf(frank).nextStartedActivity).setup().get()
        val page = dialog.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.infiniteViewPager}:125000") as DayInfo
        // Comparing a list rather than a set also checks the order, with Kickoff at 11:00 ahead of
        // Retro at 12:00.
        waitFor("both rows") { page.getEventsAdapter()!!.items.map { it.title } == listOf("Kickoff", "Retro") }
        val decor = dialog.window.decorView
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920); idle()
        val holder = page.binding!!.recyclerView.findViewHolderForAdapterPosition(0) as DayEventViewHolder
        // Expands Kickoff, event 1, without idling; see the comment on the polling below.
        holder.binding.layoutCollapse.performClick()
        // The guest row's accept button; the organizer row above it keeps its buttons hidden
        fun accept(v: android.view.View): android.view.View? = if (v.id == R.id.buttonAccept && v.isShown) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { accept(g.getChildAt(it)) } }
        accept(holder.binding.rootLayout)!!.performClick()
        // Reads the status from an event's attendee row; each event has exactly one.
        fun status(eventId: Int) = provider.db.rawQuery("select attendeeStatus from attendees where event_id = ?", arrayOf("$eventId")).use { it.moveToFirst(); it.getInt(0) }
        // Polled without idling the main looper: each idle here redraws the expanded row's buttons, which takes over a minute under Robolectric
        val end = System.currentTimeMillis() + 10000
        // The loop ends either when event 1 is accepted or when the 10-second wall-clock deadline
        // passes.
        while (status(1) != CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED, status(1))
        // Event 2's row shares the same attendee but must still be 0, so the change applies to one
        // event id only.
        assertEquals(0, status(2))
    }
}

/**
 * Tests of the day detail's toolbar date picker, its menu items, the edit round trip and
 * delete-all, using the same looper-driven polling as DayDetailTest.
 */
@RunWith(RobolectricTestRunner::class)
class DayDetailMenuTest {
    @After fun tearDown() = TestDatabases.reset()
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun waitFor(what: String, timeoutMs: Long = 10000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle(); if (runCatching(cond).getOrDefault(false)) return; Thread.sleep(20)
        }
        throw AssertionError("timed out: $what")
    }
    /**
     * A depth-first search for a TextView whose text equals text exactly. Only the view's own
     * visibility is checked, not its ancestors', and the first match in child order is returned.
     */
    private fun findText(view: android.view.View, text: String): android.view.View? {
        if (view is android.widget.TextView && view.text.toString() == text && view.visibility == android.view.View.VISIBLE) return view
        if (view is android.view.ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun pickerPagesKeepTheirTitlesWhenAYearIsTyped() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("preference", 0).edit().putBoolean("firstOpenedAATask", false).putInt("currentCalendar", 0).commit()
        val frank = Robolectric.buildActivity(Frank::class.java).setup().get()
        idle(500)
        val today = Calendar.getInstance()
        frank.openScheduleDialog(today[Calendar.YEAR], today[Calendar.MONTH] + 1, today[Calendar.DAY_OF_MONTH])
        val dialog = Robolectric.buildActivity(ScheduleDailyDialog::class.java, shadowOf(frank).nextStartedActivity).setup().get()
        // Tapping the toolbar opens a date picker as a material DialogFragment. last() takes the
        // most recently added one.
        dialog.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).performClick(); idle()
        val picker = dialog.supportFragmentManager.fragments.filterIsInstance<com.rey.material.app.DialogFragment>().last().dialog as my.frank.pickers.DatePickerDialogMaterial
        val pager = picker.findViewById<androidx.viewpager.widget.ViewPager>(R.id.infiniteViewPagerMonthDay)
        // Each pager page tags its title TextView with textViewYearMonth followed by the page
        // index.
        fun title(page: Int) = pager.findViewWithTag<android.widget.TextView>("textViewYearMonth$page").text.toString()
        // one page back (the pager builds the page before it), then a year typed: each page shows its own month
        pager.setCurrentItem(pager.currentItem - 1, false); idle()
        // After the year is typed, the month is read back from the month field rather than
        // assumed.
        picker.findViewById<android.widget.EditText>(R.id.editTextYear).setText("2030"); idle()
        val month = picker.findViewById<android.widget.EditText>(R.id.editTextMonth).text.toString().toInt()
        // clear() drops any leftover fields before the first of that month is set and one month is
        // subtracted. A month of 1 therefore rolls back into month 12 of the previous year, which
        // the previous page's title must show.
        val before = Calendar.getInstance().apply { clear(); set(2030, month - 1, 1); add(Calendar.MONTH, -1) }
        val fmt = DateTextFormatter(picker.context)
        assertEquals(fmt.formatLunarYearMonth(2030, month, false), title(pager.currentItem))
        assertEquals(fmt.formatLunarYearMonth(before[Calendar.YEAR], before[Calendar.MONTH] + 1, false), title(pager.currentItem - 1))
    }

    @Test
    fun pickerDeleteAllAndFrankRoutes() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("preference", 0).edit().putBoolean("firstOpenedAATask", false).putInt("currentCalendar", 0).commit()
        val db = CalendarDatabase.getInstance(app)!!
        val start = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // Today1 runs from 10:00 to 11:00. Today2 starts 7200_000 ms (2 hours) later and ends at
        // 9000_000 ms (2.5 hours), giving 12:00 to 12:30.
        db.insertSchedule("", "Today1", start.timeInMillis, start.timeInMillis + 3600_000L, null, null, 0, null, null, null, null)
        db.insertSchedule("", "Today2", start.timeInMillis + 7200_000L, start.timeInMillis + 9000_000L, null, null, 0, null, null, null, null)
        // A clone taken 40 days ahead, so start stays on today.
        val other = (start.clone() as Calendar).apply { add(Calendar.DATE, 40) }
        db.insertSchedule("", "Later", other.timeInMillis, other.timeInMillis + 3600_000L, null, null, 0, null, null, null, null)
        // a yearly anniversary on that day, reminded at 12:44 (its alarm text is no number of minutes)
        db.insertAnniversary("Wedding day", 0, 0, String.format("%02d-%02d", other[Calendar.MONTH] + 1, other[Calendar.DAY_OF_MONTH]), false, 0, "12:44", null, null)

        val frank = Robolectric.buildActivity(Frank::class.java).setup().get()
        idle(500)
        frank.findViewById<android.view.View>(R.id.floatingActionButtonAdd).performClick() // the FAB adds to the own calendar
        assertEquals(AddTaskMaterial::class.java.name, shadowOf(frank).nextStartedActivity.component!!.className)

        frank.openScheduleDialog(start[Calendar.YEAR], start[Calendar.MONTH] + 1, start[Calendar.DAY_OF_MONTH])
        val dialog = Robolectric.buildActivity(ScheduleDailyDialog::class.java, shadowOf(frank).nextStartedActivity).setup().get()
        // The same page tag is reused after each date change, since the date changes through the
        // page's own reload.
        val tag = "android:switcher:${R.id.infiniteViewPager}:125000"
        val page = dialog.supportFragmentManager.findFragmentByTag(tag) as DayInfo
        waitFor("two rows") { page.getEventsAdapter()!!.items.map { it.title }.toSet() == setOf("Today1", "Today2") }

        // go-to-date through the toolbar date picker
        dialog.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).performClick(); idle()
        val pf = dialog.supportFragmentManager.fragments.filterIsInstance<com.rey.material.app.DialogFragment>().last()
        val picker = pf.dialog as my.frank.pickers.DatePickerDialogMaterial
        // setDate is given Calendar's zero-based month unchanged.
        picker.getCurrentDate().setDate(other[Calendar.YEAR], other[Calendar.MONTH], other[Calendar.DAY_OF_MONTH])
        // The picker's OK button is found by its visible label in the picker window, then clicked.
        findText(picker.window!!.decorView, dialog.getString(R.string.ok))!!.performClick(); idle()
        // The picked day shows both the anniversary and the schedule that was moved 40 days ahead.
        waitFor("picked day's rows") { page.getEventsAdapter()!!.items.map { it.title }.toSet() == setOf("Wedding day", "Later") }

        // go to today (item 3)
        shadowOf(dialog).clickMenuItem(3)
        // The same page goes back to today's two rows.
        waitFor("today's rows again") { page.getEventsAdapter()!!.items.map { it.title }.toSet() == setOf("Today1", "Today2") }

        // a row's edit (request 27) saved: the page reloads
        val decor = dialog.window.decorView
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920); idle()
        val holder = page.binding!!.recyclerView.findViewHolderForAdapterPosition(0) as app.dorrofen.DayEventViewHolder
        holder.binding.layoutCollapse.performClick(); idle(1000)
        holder.binding.rootLayout.getChildAt(1).findViewById<android.view.View>(R.id.imageViewEdit).performClick()
        // nextStartedActivityForResult returns both the intent and the request code the row's edit
        // was started with.
        val edit = shadowOf(dialog).nextStartedActivityForResult
        assertEquals(27, edit.requestCode)
        // The id is taken from the adapter, so it matches the row the edit was opened for.
        val id1 = page.getEventsAdapter()!!.items.first { it.title == "Today1" }.eventId
        // Moves Today1 to 10:30 to 11:30 directly in the database, standing in for what the edit
        // screen would have saved.
        db.updateScheduleTime(id1, start.timeInMillis + 1800_000L, start.timeInMillis + 5400_000L)
        // RESULT_OK is delivered to the dialog, and the page must then show the new begin.
        shadowOf(dialog).receiveResult(edit.intent, android.app.Activity.RESULT_OK, android.content.Intent())
        waitFor("edited row reloaded") { page.getEventsAdapter()!!.items.first { it.title == "Today1" }.begin == start.timeInMillis + 1800_000L }

        // delete all (item 1)
        shadowOf(dialog).clickMenuItem(1); idle(300)
        val da = page.childFragmentManager.fragments.filterIsInstance<app.dorrofen.DeleteAllSchedulesDialogFragment>().single()
        // The dialog may be either an appcompat or a framework AlertDialog, so both types are
        // handled.
        waitFor("delete-all ready") {
            val d = da.dialog
            val b = if (d is androidx.appcompat.app.AlertDialog) d.getButton(DialogInterface.BUTTON_POSITIVE) else (d as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
            b.isEnabled && shadowOf(b).onClickListener?.javaClass?.name?.startsWith("app.dorrofen.DeleteAllSchedulesDialogFragment") == true
        }
        val d = da.dialog
        (if (d is androidx.appcompat.app.AlertDialog) d.getButton(DialogInterface.BUTTON_POSITIVE) else (d as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick()
        // Soft delete: both Today rows stay in the table with deleted = 1.
        waitFor("both rows marked deleted") { db.getSchedules("title like 'Today%' and deleted = 1")!!.use { it.count == 2 } }
        waitFor("page reloaded empty") { page.getEventsAdapter()!!.items.isEmpty() }
    }

    @Test
    fun deleteAllLeavesOutAReadOnlyCalendarsPublicEvent() {
        val app = RuntimeEnvironment.getApplication()
        // a calendar shared with read access only (CAL_ACCESS_READ, 200); its event is marked public (ACCESS_PUBLIC, 3)
        val provider = deviceCalendar("Team", "team@example.com", 200)
        val start = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
        // A single event with an explicit dtend rather than a duration, and no rule.
        provider.db.execSQL("insert into events(calendar_id, title, dtstart, dtend, eventTimezone, accessLevel) values(1, 'Review', ${start.timeInMillis}, ${start.timeInMillis + 3600_000L}, '${TimeZone.getDefault().id}', 3)")
        val frank = Robolectric.buildActivity(Frank::class.java).setup().get()
        idle(500)
        frank.openScheduleDialog(start[Calendar.YEAR], start[Calendar.MONTH] + 1, start[Calendar.DAY_OF_MONTH])
        val dialog = Robolectric.buildActivity(ScheduleDailyDialog::class.java, shadowOf(frank).nextStartedActivity).setup().get()
        val page = dialog.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.infiniteViewPager}:125000") as DayInfo
        waitFor("row shown") { page.getEventsAdapter()!!.items.any { it.title == "Review" } }

        // delete all (item 1): nothing of a read-only calendar is offered for deletion
        shadowOf(dialog).clickMenuItem(1); idle(300)
        val da = page.childFragmentManager.fragments.filterIsInstance<app.dorrofen.DeleteAllSchedulesDialogFragment>().single()
        // The message must say that there is nothing to delete, because the read-only calendar's
        // event is not offered.
        waitFor("nothing to delete") {
            da.dialog!!.findViewById<android.widget.TextView>(R.id.textViewMessage).text.toString() == app.getString(R.string.there_are_no_events_available_for_deletion)
        }
        // The provider still holds exactly one Review row.
        provider.db.rawQuery("select count(*) from events where title = 'Review'", null).use { it.moveToFirst(); assertEquals(1, it.getInt(0)) }
    }
}
